package com.drabeno.util;

import android.app.Activity;
import android.app.Dialog;

/**
 * The one loading dialog of the app: loadDialog shows it over a screen, closeDialog takes it away.
 */
public class DrabenoAlertDialog {

	private static Dialog dialog;

	public static void loadDialog(Activity activity) {
		closeDialog();
		if (!activity.isFinishing()) {
			dialog = Tools.showLoadingDialog(activity);
			dialog.show();
		}
	}

	public static void closeDialog() {
		if (dialog != null && dialog.isShowing()) {
			try {
				dialog.dismiss();
			} catch (IllegalArgumentException e) {
				// its screen is already gone
			}
		}
		dialog = null;
	}
}
