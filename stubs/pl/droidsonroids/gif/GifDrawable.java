// Stands in for the GIF library (pl.droidsonroids.gif), whose native decoder cannot run here: the GIF file decoded by the platform, animated where the platform animates it, else its first frame.
package pl.droidsonroids.gif;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageDecoder;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.DrawableWrapper;

import java.io.File;
import java.io.IOException;

public class GifDrawable extends DrawableWrapper implements Animatable {

	public GifDrawable(String filePath) throws IOException {
		super(decode(filePath));
		start();
	}

	private static Drawable decode(String filePath) throws IOException {
		File file = new File(filePath);
		if (!file.isFile()) {
			throw new IOException("No file " + filePath);
		}
		try {
			return ImageDecoder.decodeDrawable(ImageDecoder.createSource(file));
		} catch (IOException | RuntimeException e) {
			Bitmap bitmap = BitmapFactory.decodeFile(filePath);
			if (bitmap == null) {
				throw new IOException("Cannot decode " + filePath, e);
			}
			return new BitmapDrawable(null, bitmap);
		}
	}

	@Override
	public void start() {
		if (getDrawable() instanceof Animatable) {
			((Animatable) getDrawable()).start();
		}
	}

	@Override
	public void stop() {
		if (getDrawable() instanceof Animatable) {
			((Animatable) getDrawable()).stop();
		}
	}

	@Override
	public boolean isRunning() {
		return getDrawable() instanceof Animatable && ((Animatable) getDrawable()).isRunning();
	}
}
