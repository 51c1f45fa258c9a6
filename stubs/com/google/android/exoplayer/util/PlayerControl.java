// Stand-in for ExoPlayer's PlayerControl: start, pause and seek on the stand-in DemoPlayer, times in milliseconds.
package com.google.android.exoplayer.util;

import com.google.android.exoplayer.demo.player.DemoPlayer;

public class PlayerControl {

    private final DemoPlayer player;

    public PlayerControl(DemoPlayer player) {
        this.player = player;
    }

    public void start() {
        player.setPlayWhenReady(true);
    }

    public void pause() {
        player.setPlayWhenReady(false);
    }

    public int getCurrentPosition() {
        return (int) player.getCurrentPosition();
    }

    public int getDuration() {
        return (int) player.getDuration();
    }

    public void seekTo(int timeMillis) {
        player.seekTo(timeMillis);
    }
}
