package com.drabeno.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class StringUtil {

	/** A path or URL of a GIF image; a query after the name is ignored. */
	public static boolean isGif(String url) {
		return url != null && url.toLowerCase().split("[?#]")[0].endsWith(".gif");
	}

	/** 2-16中文或者英文字符或数字 */
	public static boolean isNickname(String nickname) {
		return nickname != null && nickname.matches("[\\u4e00-\\u9fa5A-Za-z0-9]{2,16}");
	}

	public static boolean isEmail(String email) {
		return email != null && email.matches("[\\w.%+-]+@[\\w-]+(\\.[\\w-]+)+");
	}

	/** The lower-case hex MD5 of the text's UTF-8 bytes. */
	public static String MD5(String text) {
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
