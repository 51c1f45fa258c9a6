/*
 * Builds a toast from an inflated layout and shows it in the vertical middle of the screen for the
 * short duration. Each public method inflates its layout and adjusts the child views it needs. It
 * then hands the root view to the private helper, which creates the Toast and shows it.
 */
package com.drabeno.widget;

import android.app.Activity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.fendato.magicwand_X.R;

/**
 * 自定义Toast
 */
public class MyToast {

	private MyToast self = this;

	/**
	 * 自定义通用Toast
	 * 
	 * @param context
	 */
	public static void showCustomToast(Activity context) {
		LayoutInflater inflater = context.getLayoutInflater();
		View layout = inflater.inflate(
				R.layout.activity_my_toast_dialog,
				(ViewGroup) context.findViewById(R.id.toast_layout_root));
		ImageView iv_img = (ImageView) layout.findViewById(R.id.iv_img);
		TextView tv_toast_des = (TextView) layout.findViewById(R.id.tv_toast_des);
		// Only the image is forced visible here; the description keeps whatever visibility and
		// text the layout gives it.
		iv_img.setVisibility(View.VISIBLE);
		
		toast(context, layout);

	}
	
	/**
	 * 自定义通用Toast
	 * 
	 * @param context
	 * @param tv_toast_des_val
	 *            提示文字
	 */
	public static void showCustomToast(Activity context, String tv_toast_des_val) {
		LayoutInflater inflater = context.getLayoutInflater();
		View layout = inflater.inflate(
				R.layout.activity_my_toast_dialog,
				(ViewGroup) context.findViewById(R.id.toast_layout_root));
		ImageView iv_img = (ImageView) layout.findViewById(R.id.iv_img);
		TextView tv_toast_des = (TextView) layout.findViewById(R.id.tv_toast_des);
		iv_img.setVisibility(View.VISIBLE);
		// Both the image and the text are forced visible so the passed string shows, whatever
		// visibility the layout declares for them.
		tv_toast_des.setVisibility(View.VISIBLE);
		tv_toast_des.setText(tv_toast_des_val);
		
		toast(context, layout);

	}
	
	/**
	 * Shows a second layout exactly as inflated, without looking up or changing any of its child
	 * views.
	 */
	public static void showCustomToastLevel(Activity context){
		LayoutInflater inflater = context.getLayoutInflater();
		View layout = inflater.inflate(
				R.layout.activity_my_toast_dialog_level,
				(ViewGroup) context.findViewById(R.id.toast_layout_root));
		
		toast(context, layout);
	}
	
	/**
	 * Toast显示
	 * @param context Activity
	 * @param layout 布局对象
	 */
	private static void toast(Activity context, View layout){
		Toast toast = new Toast(context);
		toast.setDuration(Toast.LENGTH_SHORT);
		// CENTER_VERTICAL with both offsets at zero places the toast at the vertical middle with
		// no extra shift.
		toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
		toast.setView(layout);
		toast.show();
	}
	
}
