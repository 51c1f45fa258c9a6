package com.drabeno.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class DateUtil {

	/**
	 * A short label for a moment (milliseconds): 刚刚 within a minute, minutes or hours ago on the
	 * same day, month and day in the same year, else the full date.
	 */
	public static String getShortTime(long millis) {
		Calendar now = Calendar.getInstance();
		Calendar then = Calendar.getInstance();
		then.setTimeInMillis(millis);
		long diff = now.getTimeInMillis() - millis;
		boolean sameYear = now.get(Calendar.YEAR) == then.get(Calendar.YEAR);
		if (diff >= 0 && diff < 60 * 1000L) {
			return "刚刚";
		} else if (diff >= 0 && diff < 3600 * 1000L) {
			return diff / 60000 + "分钟前";
		} else if (diff >= 0 && sameYear && now.get(Calendar.DAY_OF_YEAR) == then.get(Calendar.DAY_OF_YEAR)) {
			return diff / 3600000 + "小时前";
		}
		return new SimpleDateFormat(sameYear ? "MM-dd HH:mm" : "yyyy-MM-dd", Locale.CHINA).format(then.getTime());
	}
}
