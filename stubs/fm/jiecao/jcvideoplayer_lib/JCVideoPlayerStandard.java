// Stands in for the jiecao video player library (fm.jiecao.jcvideoplayer_lib): the player with a cover image and a play button.
package fm.jiecao.jcvideoplayer_lib;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public class JCVideoPlayerStandard extends JCVideoPlayer {

	public ImageView thumbImageView;
	private TextView startButton;

	public JCVideoPlayerStandard(Context context) {
		super(context);
		init(context);
	}

	public JCVideoPlayerStandard(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	/**
	 * Unlike the library's standard player, which also adds a title, a seek bar and a full-screen
	 * button, this stub shows only the cover and a play mark, and tapping either of them calls
	 * play().
	 */
	private void init(Context context) {
		setBackgroundColor(Color.BLACK);
		thumbImageView = new ImageView(context);
		thumbImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		addView(thumbImageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		startButton = new TextView(context);
		startButton.setText("\u25B6");
		startButton.setTextColor(Color.WHITE);
		startButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 36);
		addView(startButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		OnClickListener start = new OnClickListener() {
			@Override
			public void onClick(View v) {
				play();
			}
		};
		startButton.setOnClickListener(start);
		thumbImageView.setOnClickListener(start);
	}

	@Override
	protected void onStateChanged(boolean isPlaying) {
		int cover = isPlaying ? View.GONE : View.VISIBLE;
		thumbImageView.setVisibility(cover);
		startButton.setVisibility(cover);
	}
}
