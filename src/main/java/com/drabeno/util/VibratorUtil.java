package com.drabeno.util;

import android.content.Context;
import android.os.Vibrator;

/**
 * Vibrates once, briefly, when made: the new-message alert.
 */
public class VibratorUtil {

	public VibratorUtil(Context context) {
		Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
		if (vibrator != null) {
			vibrator.vibrate(new long[] {0, 200, 100, 200}, -1);
		}
	}
}
