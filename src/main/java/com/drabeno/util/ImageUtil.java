/*
 * Decodes image bytes to fit a box, first by a power-of-two sample size and then by exact scaling,
 * and sends bitmaps through a JPEG round trip.
 */
package com.drabeno.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;

public class ImageUtil {

	/** Decodes the image, scaled down to fit maxW x maxH and keeping its proportions. */
	public static Bitmap PicZoom2(byte[] data, int maxW, int maxH) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeByteArray(data, 0, data.length, options);
		options.inSampleSize = 1;
		// The sample size doubles while either side, halved again, still reaches its limit. For
		// example, 4000x3000 into 1000x1000 goes 1, 2, 4 and stops at 4, because 500x375 fails the
		// test. It decodes at about 1000x750.
		while (options.outWidth / (options.inSampleSize * 2) >= maxW || options.outHeight / (options.inSampleSize * 2) >= maxH) {
			options.inSampleSize *= 2;
		}
		options.inJustDecodeBounds = false;
		Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
		if (bitmap == null) {
			return null;
		}
		// Capped at 1, so an image already inside the box comes back as decoded.
		float scale = Math.min(1f, Math.min((float) maxW / bitmap.getWidth(), (float) maxH / bitmap.getHeight()));
		if (scale >= 1f) {
			return bitmap;
		}
		return Bitmap.createScaledBitmap(bitmap, Math.max(1, (int) (bitmap.getWidth() * scale)), Math.max(1, (int) (bitmap.getHeight() * scale)), true);
	}

	/** The bitmap after a round through JPEG at the given quality (0-100). */
	public static Bitmap compressImage(Bitmap bitmap, int quality) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
		byte[] data = out.toByteArray();
		return BitmapFactory.decodeByteArray(data, 0, data.length);
	}
}
