package android.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.squareup.picasso.Picasso;

/**
 * The app's own ImageView that shows a picture from a URL: setImageUrl loads it in the
 * background (Picasso) and shows it when it arrives. An empty URL clears the picture.
 */
public class WebImageView extends ImageView {

	public WebImageView(Context context) {
		super(context);
	}

	public WebImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setImageUrl(String url) {
		Picasso.with(getContext()).load(TextUtils.isEmpty(url) ? null : url).into(this);
	}
}
