package com.fendato.magicwand_X.data;

import com.fendato.magicwand_X.MagicWandApplication;

/**
 * num[n] is the picture of the number n (0 to 24: weeks and days of the plan), the drawable
 * num_n, or 0 while that picture is missing.
 */
public class Config {

	public static int[] num = new int[25];

	static {
		for (int i = 0; i < num.length; i++) {
			num[i] = MagicWandApplication.getContext().getResources().getIdentifier("num_" + i, "drawable",
					MagicWandApplication.getContext().getPackageName());
		}
	}
}
