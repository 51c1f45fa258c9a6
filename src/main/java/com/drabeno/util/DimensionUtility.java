package com.drabeno.util;

import android.content.Context;
import android.util.DisplayMetrics;

public class DimensionUtility {

	/**
	 * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
	 */
	public static int dip2px(Context context, float dpValue) {
		// Adding 0.5 rounds to the nearest pixel.
		return (int) (dpValue * getDm(context).density + 0.5f);
	}

	public static DisplayMetrics getDm(Context context) {
		return context.getResources().getDisplayMetrics();
	}
}
