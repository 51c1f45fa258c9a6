/*
 * Thin wrappers that build an explicit Intent from the calling Activity to the given Activity
 * class and start it, optionally copying a Bundle into the extras or asking for a result with a
 * request code.
 */
package com.drabeno.util.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class ActivityTools {

	public static void startActivity(Activity _this,Class<? extends Activity> clazz){
		Intent i=new Intent(_this,clazz);
		_this.startActivity(i);
	}

	public static void startActivity(Activity _this,Class<? extends Activity> clazz,Bundle bundle){
		Intent i=new Intent(_this,clazz);
		// putExtras copies the bundle's entries into the Intent's extras.
		i.putExtras(bundle);
		_this.startActivity(i);
	}

	public static void startActivityForResult(Activity _this,Class<? extends Activity> clazz,int requestCode){
		Intent i=new Intent(_this,clazz);
		_this.startActivityForResult(i, requestCode);
	}

	public static void startActivityForResult(Activity _this,Class<?extends Activity> clazz,int requestCode,Bundle bundle){
		Intent i=new Intent(_this,clazz);
		i.putExtras(bundle);
		_this.startActivityForResult(i, requestCode);
	}
}
