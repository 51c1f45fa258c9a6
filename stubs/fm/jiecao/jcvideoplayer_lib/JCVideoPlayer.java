// Stands in for the jiecao video player library (fm.jiecao.jcvideoplayer_lib): an inline player over the platform's VideoView; one plays at a time.
package fm.jiecao.jcvideoplayer_lib;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.VideoView;

public abstract class JCVideoPlayer extends FrameLayout {

	private static JCVideoPlayer playing;

	private String url;
	private VideoView videoView;

	public JCVideoPlayer(Context context) {
		super(context);
	}

	public JCVideoPlayer(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** Sets the video to play; the player shows its cover until it is tapped. */
	public boolean setUp(String url, Object... objects) {
		release();
		this.url = url;
		return true;
	}

	/** Plays this player's video, stopping any other. */
	protected void play() {
		if (url == null || url.length() == 0) {
			return;
		}
		releaseAllVideos();
		playing = this;
		videoView = new VideoView(getContext());
		videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				release();
			}
		});
		videoView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (videoView.isPlaying()) {
					videoView.pause();
				} else {
					videoView.start();
				}
			}
		});
		addView(videoView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		videoView.setVideoURI(Uri.parse(url));
		videoView.start();
		onStateChanged(true);
	}

	/** Stops the video and shows the cover again. */
	protected void release() {
		if (videoView != null) {
			videoView.stopPlayback();
			removeView(videoView);
			videoView = null;
			onStateChanged(false);
		}
		if (playing == this) {
			playing = null;
		}
	}

	/** Called when the video starts or stops. */
	protected abstract void onStateChanged(boolean isPlaying);

	public static void releaseAllVideos() {
		if (playing != null) {
			playing.release();
		}
	}
}
