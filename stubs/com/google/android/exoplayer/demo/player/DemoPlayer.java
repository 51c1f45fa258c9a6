// Stand-in for ExoPlayer's demo DemoPlayer: a playback state machine that decodes nothing; listeners hear each change on the main looper.
package com.google.android.exoplayer.demo.player;

import android.os.Handler;
import android.os.Looper;
import android.view.Surface;

import com.google.android.exoplayer.ExoPlayer;
import com.google.android.exoplayer.text.Cue;
import com.google.android.exoplayer.util.PlayerControl;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class DemoPlayer {

    public static final int STATE_IDLE = ExoPlayer.STATE_IDLE;
    public static final int STATE_PREPARING = ExoPlayer.STATE_PREPARING;
    public static final int STATE_BUFFERING = ExoPlayer.STATE_BUFFERING;
    public static final int STATE_READY = ExoPlayer.STATE_READY;
    public static final int STATE_ENDED = ExoPlayer.STATE_ENDED;

    /** Builds the renderers for one source; the stand-in player builds none. */
    public interface RendererBuilder {
    }

    public interface Listener {
        void onStateChanged(boolean playWhenReady, int playbackState);

        void onError(Exception e);

        void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio);
    }

    public interface CaptionListener {
        void onCues(List<Cue> cues);
    }

    public interface Id3MetadataListener {
        void onId3Metadata(Map<String, Object> metadata);
    }

    public interface InfoListener {
    }

    public interface InternalErrorListener {
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final CopyOnWriteArrayList<Listener> listeners = new CopyOnWriteArrayList<Listener>();
    private final PlayerControl playerControl = new PlayerControl(this);
    private int playbackState = STATE_IDLE;
    private boolean playWhenReady;
    private boolean backgrounded;
    private boolean released;
    private long positionMs;

    /**
     * The renderer builder is ignored here, while the demo player keeps it and builds an ExoPlayer
     * from it.
     */
    public DemoPlayer(RendererBuilder rendererBuilder) {
    }

    public PlayerControl getPlayerControl() {
        return playerControl;
    }

    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    /**
     * Caption listeners are dropped in this stub, unlike the demo player, which passes cues on to
     * the one it is given.
     */
    public void setCaptionListener(CaptionListener listener) {
    }

    public void setMetadataListener(Id3MetadataListener listener) {
    }

    public void setInfoListener(InfoListener listener) {
    }

    public void setInternalErrorListener(InternalErrorListener listener) {
    }

    /** Goes to PREPARING now and to READY on the main looper. */
    public void prepare() {
        if (released || playbackState != STATE_IDLE) {
            return;
        }
        setState(STATE_PREPARING);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!released && playbackState == STATE_PREPARING) {
                    setState(STATE_READY);
                }
            }
        });
    }

    /** Nothing is decoded, so nothing is drawn on the surface. */
    public void setSurface(Surface surface) {
    }

    public void blockingClearSurface() {
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        if (this.playWhenReady != playWhenReady) {
            this.playWhenReady = playWhenReady;
            notifyListeners(playbackState);
        }
    }

    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    public boolean getBackgrounded() {
        return backgrounded;
    }

    /**
     * Only recorded here, while the demo player also turns off the video track while it is
     * backgrounded.
     */
    public void setBackgrounded(boolean backgrounded) {
        this.backgrounded = backgrounded;
    }

    /** Without media the duration is unknown (0), so a seek target is kept as it is. */
    public void seekTo(long positionMs) {
        this.positionMs = Math.max(0, positionMs);
    }

    public int getPlaybackState() {
        return playbackState;
    }

    public long getCurrentPosition() {
        return positionMs;
    }

    /**
     * Always 0 here, while the demo player returns the duration of the media being played.
     */
    public long getDuration() {
        return 0;
    }

    /** Back to IDLE; listeners hear nothing more from this player. */
    public void release() {
        released = true;
        playbackState = STATE_IDLE;
        listeners.clear();
    }

    private void setState(int state) {
        playbackState = state;
        notifyListeners(state);
    }

    private void notifyListeners(final int state) {
        final boolean playing = playWhenReady;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (released) {
                    return;
                }
                for (Listener listener : listeners) {
                    listener.onStateChanged(playing, state);
                }
            }
        });
    }
}
