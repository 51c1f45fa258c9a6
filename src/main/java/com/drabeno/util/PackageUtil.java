package com.drabeno.util;

import android.content.Context;
import android.content.pm.PackageManager;

import com.fendato.magicwand_X.MagicWandApplication;

public class PackageUtil {

	/** The app's own package, for resource lookups by name. */
	public static String getPackageName() {
		return MagicWandApplication.getContext().getPackageName();
	}

	/**
	 * 检查应用包是否已安装
	 */
	@SuppressWarnings("deprecation")
	public static boolean checkAPP(Context cxt, String packageName) {
		try {
			// The lookup throws NameNotFoundException when the package is unknown.
			cxt.getPackageManager().getApplicationInfo(packageName, PackageManager.GET_UNINSTALLED_PACKAGES);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
}
