package com.drabeno.util;

import com.fendato.magicwand_X.MagicWandApplication;

/**
 * Whether one of the app's screens is in front: StartUtils.isTopActivity on the app's context.
 */
public class AppUtils {

	public static boolean isAppOnForeground() {
		return StartUtils.isTopActivity(MagicWandApplication.getContext());
	}
}
