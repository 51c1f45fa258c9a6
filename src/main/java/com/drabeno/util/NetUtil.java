package com.drabeno.util;

/**
 * Network check for code without a context; the same check as Tools.checkNetWorkStatus().
 */
public class NetUtil {

	public static boolean isNetworkAvailable() {
		return Tools.checkNetWorkStatus();
	}
}
