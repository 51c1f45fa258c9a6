package com.drabeno.util;

import android.app.Dialog;
import android.content.Context;
import android.content.res.XmlResourceParser;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.media.MediaRecorder;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.widget.ImageView;
import android.widget.Toast;

import com.fendato.magicwand_X.MagicWandApplication;
import com.fendato.magicwand_X.R;
import com.fendato.magicwand_X.data.MagicWandApi;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class Tools {

	/** An emoji code in text, such as [emoji_1]. */
	private static final Pattern EMOJI_CODE = Pattern.compile("\\[[^\\[\\]]+\\]");

	public static boolean checkNetWorkStatus(Context context) {
		NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public static boolean checkNetWorkStatus() {
		return checkNetWorkStatus(MagicWandApplication.getContext());
	}

	public static boolean isWifiConnection(Context context) {
		NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	public static void showNetWorkErrorMsg(Context context) {
		showMsg(context, "网络错误，请重试");
	}

	public static void showMsg(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	/** A loading dialog, not shown yet; the caller shows and dismisses it. */
	public static Dialog showLoadingDialog(Context context) {
		Dialog dialog = new Dialog(context, R.style.dialog_load1);
		dialog.setContentView(R.layout.drabeno_alert_dialog_loading);
		dialog.setCanceledOnTouchOutside(false);
		return dialog;
	}

	public static void setImageViewUrl(Context context, String url, ImageView imageView) {
		// Picasso refuses an empty path; null only clears the view.
		Picasso.with(context).load(TextUtils.isEmpty(url) ? null : url).into(imageView);
	}

	public static void setImageViewResource(Context context, int resId, ImageView imageView) {
		Picasso.with(context).load(resId).into(imageView);
	}

	public static void setImageViewFile(Context context, String path, ImageView imageView) {
		Picasso.with(context).load(new File(path)).into(imageView);
	}

	/**
	 * Deletes every file under the folder. With withFolders the emptied sub-folders go too; the
	 * folder itself stays, so later writes into it still find it.
	 */
	public static void deleteFolderFile(String path, boolean withFolders) throws IOException {
		File[] files = new File(path).listFiles();
		if (files == null) {
			return;
		}
		for (File file : files) {
			if (file.isDirectory()) {
				deleteFolderFile(file.getPath(), withFolders);
				if (withFolders && !file.delete()) {
					throw new IOException("cannot delete " + file);
				}
			} else if (!file.delete()) {
				throw new IOException("cannot delete " + file);
			}
		}
	}

	/** The size of everything under the folder, in megabytes. */
	public static double getFolderSize(File folder) {
		return bytes(folder) / 1048576.0;
	}

	private static long bytes(File file) {
		File[] files = file.listFiles();
		if (files == null) {
			return file.length();
		}
		long size = 0;
		for (File f : files) {
			size += bytes(f);
		}
		return size;
	}

	/**
	 * The emoji list of res/xml/emoji.xml as MagicWandChat.xmlData items: id is the code put into
	 * text, str the drawable name. The items are made by name, so that this class does not wait
	 * for the chat screen to build; T is MagicWandChat.xmlData at every caller. Null when the
	 * list cannot be read.
	 */
	@SuppressWarnings("unchecked")
	public static <T> List<T> getXmlData(Context context) {
		List<String[]> emoji = readEmoji(context);
		if (emoji == null) {
			return null;
		}
		List<T> list = new ArrayList<T>();
		try {
			Class<?> type = Class.forName("com.fendato.magicwand_X.activity.MagicWandChat$xmlData");
			for (String[] e : emoji) {
				Object data = type.newInstance();
				type.getMethod("setId", String.class).invoke(data, e[0]);
				type.getMethod("setStr", String.class).invoke(data, e[1]);
				list.add((T) data);
			}
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
		return list;
	}

	/** Emoji code to drawable name. */
	public static HashMap<String, String> getEmojiMap(Context context) {
		HashMap<String, String> map = new HashMap<String, String>();
		List<String[]> emoji = readEmoji(context);
		if (emoji != null) {
			for (String[] e : emoji) {
				map.put(e[0], e[1]);
			}
		}
		return map;
	}

	/** The pairs (code, drawable name) of res/xml/emoji.xml. */
	private static List<String[]> readEmoji(Context context) {
		List<String[]> list = new ArrayList<String[]>();
		// Looked up by name: the first commit's R table has no entry for this list.
		XmlResourceParser parser = context.getResources().getXml(
				context.getResources().getIdentifier("emoji", "xml", context.getPackageName()));
		try {
			for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
				if (event == XmlPullParser.START_TAG && "item".equals(parser.getName())) {
					list.add(new String[] {parser.getAttributeValue(null, "id"), parser.getAttributeValue(null, "str")});
				}
			}
		} catch (XmlPullParserException | IOException e) {
			return null;
		} finally {
			parser.close();
		}
		return list;
	}

	/** Shows each emoji code of the text as its picture. */
	public static SpannableString getExpressionString(Context context, SpannableString text) {
		HashMap<String, String> map = getEmojiMap(context);
		int size = DimensionUtility.dip2px(context, 20);
		Matcher m = EMOJI_CODE.matcher(text);
		while (m.find()) {
			String name = map.get(m.group());
			int resId = name == null ? 0 : context.getResources().getIdentifier(name, "drawable", context.getPackageName());
			if (resId != 0) {
				Drawable drawable = context.getResources().getDrawable(resId);
				drawable.setBounds(0, 0, size, size);
				text.setSpan(new ImageSpan(drawable), m.start(), m.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
		return text;
	}

	/** The time now as yyyyMMddHHmmss, used as a file name. */
	public static String getStringDate() {
		return new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA).format(new Date());
	}

	/**
	 * A recorder set up for a voice clip at MagicWandApi.TAPE/name.amr, not yet prepared: "mr" is
	 * the MediaRecorder, "name" the clip name.
	 */
	public static HashMap<String, Object> startRecording(Context context) {
		new File(MagicWandApi.TAPE).mkdirs();
		String name = String.valueOf(System.currentTimeMillis());
		MediaRecorder mr = new MediaRecorder();
		mr.setAudioSource(MediaRecorder.AudioSource.MIC);
		mr.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
		mr.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
		mr.setOutputFile(MagicWandApi.TAPE + "/" + name + ".amr");
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("mr", mr);
		map.put("name", name);
		return map;
	}

	/** A picture fetched from the given address. */
	public static Bitmap getBitmap(String url) throws IOException {
		try (InputStream in = new URL(url).openStream()) {
			return BitmapFactory.decodeStream(in);
		}
	}

	/** The folder where a recorded video is put together before it is posted. */
	public static String videoCachePath() {
		return new File(MagicWandApplication.getContext().getCacheDir(), "video").getPath();
	}
}
