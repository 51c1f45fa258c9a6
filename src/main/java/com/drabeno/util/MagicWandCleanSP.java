package com.drabeno.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Arrays;

/**
 * The logged-in user's preferences, the same "user" file as MagicWandApplication.sp.
 */
public class MagicWandCleanSP {

	/** The remembered login name and password outlive a logout. */
	private static final String[] KEPT = {"memory_name", "memory_passwand", "boo_name", "boo_passwand"};

	private final SharedPreferences sp;

	public MagicWandCleanSP(Context context) {
		sp = context.getSharedPreferences("user", Context.MODE_PRIVATE);
	}

	/** Forgets the user on logout. */
	public void cleanSP() {
		SharedPreferences.Editor editor = sp.edit();
		for (String key : sp.getAll().keySet()) {
			if (!Arrays.asList(KEPT).contains(key)) {
				editor.remove(key);
			}
		}
		editor.commit();
	}

	public void setSps(int value, String key) {
		sp.edit().putInt(key, value).commit();
	}

	public void setSps(String value, String key) {
		sp.edit().putString(key, value).commit();
	}

	/** The value of key as setSps stored it: an Integer or a String. */
	public Object getSp(Class<?> type, String key) {
		return type == Integer.class ? (Object) sp.getInt(key, 0) : sp.getString(key, "");
	}
}
