/*
 * Activity whose static startActivity opens it from the given context with a plain intent that
 * carries no extras.
 */
package com.fendato.magicwand_X.activity.post.action;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.fendato.magicwand_X.BasicActivity;

public class MagicWandVideoFullPlay extends BasicActivity{

	public static void startActivity(Context context, String url, View v) {
		final Intent intent = new Intent(context, MagicWandVideoFullPlay.class);
		context.startActivity(intent);
	}
}
