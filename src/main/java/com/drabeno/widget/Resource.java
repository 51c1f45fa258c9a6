/*
 * Looks up resources by name at runtime and applies them to views: images as background, image
 * source or compound drawables, and colors as background or text color. The lookups go through
 * getResourceId, which searches the package named by PackageUtil; the setters then pick what to do
 * from a mode string.
 */
package com.drabeno.widget;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.drabeno.util.PackageUtil;
import com.fendato.magicwand_X.MagicWandApplication;

/**
 * 主题静态类
 */
public class Resource {

	/**
	 * Returns 0 when the package cannot be found, and getIdentifier itself returns 0 when no
	 * resource has that name and type.
	 */
	public static int getResourceId(Context context, String key, String type) {
		PackageManager pm = context.getPackageManager();
		try {
			Resources mThemeResources = pm.getResourcesForApplication(PackageUtil
					.getPackageName());
			return mThemeResources.getIdentifier(key, type, PackageUtil
					.getPackageName());
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return 0;
	}

	/**
	 * Same lookup as the overload above, using the application context.
	 */
	public static int getResourceId(String key, String type) {
		PackageManager pm = MagicWandApplication.getContext()
				.getPackageManager();
		try {
			Resources mThemeResources = pm.getResourcesForApplication(PackageUtil
					.getPackageName());
			return mThemeResources.getIdentifier(key, type, PackageUtil
					.getPackageName());
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return 0;
	}

	public static void setLayoutImage(View view, String keyName, String model) {
		Context context = MagicWandApplication.getContext();
		int id = 0;
		// A null or empty key leaves id at 0, which clears the background, image or compound
		// drawable instead of setting one.
		if (keyName != null && !keyName.equals("")) {
			id = getResourceId(context, keyName, "drawable");
		}
		if (model.equals("back")) {
			// Padding is saved and restored because setting a background resource can replace the
			// view's padding with the drawable's own.
			int bottom = view.getPaddingBottom();
			int top = view.getPaddingTop();
			int right = view.getPaddingRight();
			int left = view.getPaddingLeft();
			view.setBackgroundResource(id);
			view.setPadding(left, top, right, bottom);
		} else if (model.equals("src")) {
			((ImageView) view).setImageResource(id);
		} else if (model.equals("top") || model.equals("left")
				|| model.equals("right") || model.equals("buttom")) {
			Drawable d = null;
			// Only a found id is loaded; bounds must be set for setCompoundDrawables to draw it,
			// here at the drawable's minimum size.
			if (id > 0) {
				Resources res = context.getResources();
				d = res.getDrawable(id);
				d.setBounds(0, 0, d.getMinimumWidth(), d.getMinimumHeight());
			}
			if (model.equals("left")) {
				((TextView) view).setCompoundDrawables(d, null, null, null);
			}
			if (model.equals("top")) {
				((TextView) view).setCompoundDrawables(null, d, null, null);
			}
			if (model.equals("right")) {
				((TextView) view).setCompoundDrawables(null, null, d, null);
			}
			if (model.equals("buttom")) {
				((TextView) view).setCompoundDrawables(null, null, null, d);
			}
		}
	}

	public static void setLayoutColor(View view, String keyName, String model) {
		Context context = MagicWandApplication.getContext();
		int color = 0;
		// A key starting with # is parsed as a literal color such as #FF0000; anything else is
		// looked up as a color resource name.
		if (keyName.startsWith("#")) {
			color = Color.parseColor(keyName);
		} else {
			int id = getResourceId(context, keyName, "color");
			Resources res = context.getResources();
			color = res.getColor(id);
		}
		// back sets the background color; size sets the text color and needs a TextView; any other
		// mode has no effect.
		if (model.equals("back")) {
			view.setBackgroundColor(color);
		} else if (model.equals("size")) {
			((TextView) view).setTextColor(color);
		}
	}

	/**
	 * Applies a color state list found by name as the text color; the model argument is not read.
	 */
	public static void setLayoutColorState(View view, String keyName,
			String model) {
		Context context = MagicWandApplication.getContext();
		int id = getResourceId(context, keyName, "color");
		Resources res = context.getResources();
		ColorStateList color = res.getColorStateList(id);
		((TextView) view).setTextColor(color);
	}

}
