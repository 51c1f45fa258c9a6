// Stands in for the afinal library (net.tsz.afinal): image loading, handed on to Picasso.
package net.tsz.afinal;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

public class FinalBitmap {

	private final Context context;

	private FinalBitmap(Context context) {
		this.context = context;
	}

	public static FinalBitmap create(Context context) {
		return new FinalBitmap(context);
	}

	/** Loads the image at uri into an ImageView. */
	public void display(View imageView, String uri) {
		if (imageView instanceof ImageView) {
			Picasso.with(context).load(TextUtils.isEmpty(uri) ? null : uri).into((ImageView) imageView);
		}
	}

	/** Drops the cached image of uri, so the next display loads it again. */
	public void clearCache(String uri) {
		if (!TextUtils.isEmpty(uri)) {
			Picasso.with(context).invalidate(uri);
		}
	}
}
