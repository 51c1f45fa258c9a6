/*
 * Answers two app-state questions: whether the most recent task's top activity belongs to this
 * app's package, and what PackageUtil.checkAPP reports for that same package name.
 */
package com.drabeno.util;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

public class StartUtils {
	@SuppressWarnings("deprecation")
	public static boolean isTopActivity(Context context) {
		boolean status = false;
		ActivityManager activityManager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		// Only the most recently active task is requested; an empty list leaves the result false.
		List<ActivityManager.RunningTaskInfo> tasksInfo = activityManager.getRunningTasks(1);
		if (tasksInfo.size() > 0) {
			if ("com.fendato.magicwand_X".equals(tasksInfo.get(0).topActivity
					.getPackageName())) {
				status = true;
			}
		}
		return status;
	}

	/**
	 * 
	 * 检查应用包是否已安装
	 * 
	 * @param cxt
	 * @return
	 */
	public static boolean checkBrowser(Context cxt) {
		return PackageUtil.checkAPP(cxt, "com.fendato.magicwand_X");
	}
}
