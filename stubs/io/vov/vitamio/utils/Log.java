// Stands in for the Vitamio player's logger (io.vov.vitamio.utils.Log), the only part of it the app calls: writes to android.util.Log.
package io.vov.vitamio.utils;

import java.util.IllegalFormatException;

public class Log {

	private static final String TAG = "Vitamio";

	/** Logs msg, formatted with args when there are any. */
	public static void i(String msg, Object... args) {
		String text = msg;
		if (args != null && args.length > 0) {
			try {
				text = String.format(msg, args);
			} catch (IllegalFormatException e) {
				text = msg;
			}
		}
		android.util.Log.i(TAG, String.valueOf(text));
	}
}
