// Stand-in for ExoPlayer's demo EventLogger: logs a player's state changes and errors with the time since its session started.
package com.google.android.exoplayer.demo;

import android.os.SystemClock;
import android.util.Log;

import com.google.android.exoplayer.demo.player.DemoPlayer;

/**
 * Logs state changes, errors and video sizes, each stamped with milliseconds since startSession.
 */
public class EventLogger implements DemoPlayer.Listener, DemoPlayer.InfoListener,
        DemoPlayer.InternalErrorListener {

    private static final String TAG = "EventLogger";

    private long sessionStartMs;

    public void startSession() {
        sessionStartMs = SystemClock.elapsedRealtime();
        Log.d(TAG, "start [0]");
    }

    public void endSession() {
        Log.d(TAG, "end [" + sessionTime() + "]");
    }

    @Override
    public void onStateChanged(boolean playWhenReady, int playbackState) {
        Log.d(TAG, "state [" + sessionTime() + ", " + playWhenReady + ", " + playbackState + "]");
    }

    @Override
    public void onError(Exception e) {
        Log.e(TAG, "playerFailed [" + sessionTime() + "]", e);
    }

    @Override
    public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
        Log.d(TAG, "videoSizeChanged [" + width + ", " + height + "]");
    }

    private long sessionTime() {
        return SystemClock.elapsedRealtime() - sessionStartMs;
    }
}
