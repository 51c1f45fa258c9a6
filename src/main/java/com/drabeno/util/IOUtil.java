package com.drabeno.util;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;

import com.fendato.magicwand_X.MagicWandApplication;
import com.fendato.magicwand_X.data.MagicWandApi;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.UUID;

public class IOUtil {

	/** Where photos taken or prepared for upload go: the app's picture folder. */
	public static String IMAGEPATH = MagicWandApi.PICTURE;

	public interface CacheCompleteListener {
		/** fileName is the local copy, or null when the download failed (then msg says why). */
		void onCacheComplete(String fileName, boolean success, String msg, Object tag);
	}

	/** Makes the folder of downloaded files. */
	public static void init() {
		new File(getCacheFilePath()).mkdirs();
	}

	public static String getCacheFilePath() {
		return new File(MagicWandApplication.getContext().getCacheDir(), "url").getPath();
	}

	public static String generateRandomFilename() {
		return UUID.randomUUID().toString().replace("-", "");
	}

	public static boolean fileExists(String path) {
		return path != null && new File(path).exists();
	}

	/** Saves the bitmap as a JPEG under IMAGEPATH, named name or a random name when null. */
	public static File makeLocalImage(Bitmap bitmap, String name) throws IOException {
		new File(IMAGEPATH).mkdirs();
		File file = new File(IMAGEPATH, (name == null ? generateRandomFilename() : name) + ".jpg");
		try (OutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		return file;
	}

	/** The rotation (0, 90, 180 or 270) that the photo's EXIF orientation asks for. */
	public static int rotateBitmapDegreeIfNeed(String path) {
		try {
			switch (new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				return 90;
			case ExifInterface.ORIENTATION_ROTATE_180:
				return 180;
			case ExifInterface.ORIENTATION_ROTATE_270:
				return 270;
			default:
				return 0;
			}
		} catch (IOException | RuntimeException e) {
			return 0;
		}
	}

	public static Bitmap rotateBitmapByDegree(Bitmap bitmap, int degree) {
		Matrix matrix = new Matrix();
		matrix.postRotate(degree);
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}

	/** The picture at path, decoded at about width x height or larger. */
	public static Bitmap getLocalImage(String path, int width, int height) throws IOException {
		if (!fileExists(path)) {
			throw new FileNotFoundException(path);
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		options.inSampleSize = 1;
		while (options.outWidth / (options.inSampleSize * 2) >= width && options.outHeight / (options.inSampleSize * 2) >= height) {
			options.inSampleSize *= 2;
		}
		options.inJustDecodeBounds = false;
		Bitmap bitmap = BitmapFactory.decodeFile(path, options);
		if (bitmap == null) {
			throw new IOException("not a picture: " + path);
		}
		return bitmap;
	}

	/** The file path behind a picked picture's uri, or null. */
	public static String getImageAbsolutePath(Context context, Uri uri) {
		if ("file".equals(uri.getScheme())) {
			return uri.getPath();
		}
		try (Cursor c = context.getContentResolver().query(uri, new String[] {MediaStore.Images.Media.DATA}, null, null, null)) {
			return c != null && c.moveToFirst() ? c.getString(0) : null;
		}
	}

	/**
	 * Fetches url into the cache folder (at the place UrlLocalUtil gives it), unless it is there
	 * already and refresh is false; the listener hears on the main thread.
	 */
	public static void downloadAndCacheFile(final String url, final boolean refresh, final CacheCompleteListener listener) {
		final Handler main = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			@Override
			public void run() {
				String path = null;
				String msg = url;
				try {
					path = download(url, refresh);
				} catch (IOException e) {
					msg = e.toString();
				}
				final String fileName = path;
				final String message = msg;
				main.post(new Runnable() {
					@Override
					public void run() {
						listener.onCacheComplete(fileName, fileName != null, message, null);
					}
				});
			}
		}).start();
	}

	private static String download(String url, boolean refresh) throws IOException {
		String[] local = UrlLocalUtil.getLocalPath(url);
		if (local == null) {
			throw new IOException("not an http url: " + url);
		}
		File file = new File(local[0], local[1]);
		if (file.exists() && !refresh) {
			return file.getPath();
		}
		file.getParentFile().mkdirs();
		File part = new File(file.getPath() + ".part");
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(part)) {
			byte[] buffer = new byte[8192];
			for (int n; (n = in.read(buffer)) > 0;) {
				out.write(buffer, 0, n);
			}
		} finally {
			conn.disconnect();
		}
		if (!part.renameTo(file)) {
			throw new IOException("cannot write " + file);
		}
		return file.getPath();
	}
}
