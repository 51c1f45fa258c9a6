/*
 * Shows a short toast of a message through the context given when it was built.
 */
package com.drabeno.util;

import android.content.Context;
import android.widget.Toast;

public class ToastMakeText {

	private final Context context;

	public ToastMakeText(Context context) {
		this.context = context;
	}

	public void toast(String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}
}
