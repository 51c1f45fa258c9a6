/*
 * Shows a dropdown list anchored under a view, one row per string, and lets the caller mark rows,
 * clear marks, attach a click listener and dismiss it. The constructor builds the rows and shows
 * the popup straight away, so the other methods act on a list that is already on screen. Rows and
 * thin dividers alternate in one LinearLayout, which is why row n is looked up at child index 2 *
 * n.
 */
package com.drabeno.widget;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.drabeno.util.DimensionUtility;
import com.fendato.magicwand_X.MagicWandApplication;
import com.fendato.magicwand_X.R;

/**
 * 类描述：弹窗
 */
public class PopupWindowWidget {

	private LayoutInflater inflater;
	private PopupWindow popupWindow;
	private LinearLayout ll_list_item_box;

	/**
	 * Display metrics used to turn dp values into pixels: dp times density, truncated to int.
	 */
	private DisplayMetrics dm = DimensionUtility.getDm(MagicWandApplication.getContext());

	/**
	 * x and y are offsets in dp from the anchor's bottom-left corner; a null or empty pl gives an
	 * empty list.
	 */
	public PopupWindowWidget(View v, int x, int y, String[] pl) {
		inflater = LayoutInflater.from(MagicWandApplication.getContext());
		View popView = inflater.inflate(R.layout.widget_popupwindow_list_layout, null);
		popupWindow = new PopupWindow(popView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// A non-null background, here transparent, together with focus and outside touch lets a
		// tap outside the popup dismiss it.
		popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.update();

		// 初始化PopupWindow弹窗的数量
		ll_list_item_box = (LinearLayout) popView.findViewById(R.id.ll_list_item_box);
		if (pl != null && pl.length > 0) {
			for (int i = 0; i < pl.length; i++) {
				TextView tv = new TextView(MagicWandApplication.getContext());
				tv.setText(pl[i] + "");
				tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
				tv.setTextColor(MagicWandApplication.getContext().getResources().getColor(R.color.white));
				tv.setGravity(Gravity.CENTER);
				tv.setBackgroundResource(R.drawable.item_select_click_popupwindow);

				// Each row is 30 dp high: at density 3.0 that is (int)(3.0 * 30) = 90 pixels.
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) (dm.density * 30));
				params.gravity = Gravity.CENTER;
				tv.setPadding(10, 0, 10, 0);
				// The tag holds the row's index in pl, so a single shared click listener can tell
				// which row was tapped.
				tv.setTag(i);
				ll_list_item_box.addView(tv, params);
				// A divider follows every row but the last: three strings give row, divider, row,
				// divider, row, five children in all.
				if (i < pl.length - 1) {// 判断是否是最后组列数量
					View view = new View(MagicWandApplication.getContext());
					view.setBackgroundResource(R.drawable.item_select_popupwindow_push);
					// The divider is 0.5 dp: at density 2.0 that is 1 pixel, while at 1.0 the cast
					// truncates 0.5 to 0 pixels.
					LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) (dm.density * 0.5));
					ll_list_item_box.addView(view, params1);
				}

			}
		}
		popupWindow.showAsDropDown(v, (int) (dm.density * x), (int) (dm.density * y));
	}

	/**
	 * 设置未读消息标识
	 * 
	 * @param position
	 */
	public void setTextViewRedHint(int position) {
		// Row n sits at child index 2 * n; getChildAt returns null for an index out of range, so a
		// position past the last row does nothing.
		if (ll_list_item_box != null && ll_list_item_box.getChildCount() > 0 && ll_list_item_box.getChildAt(2 * position) != null) {
			TextView tv = (TextView) ll_list_item_box.getChildAt(2 * position);
			Drawable drawable = MagicWandApplication.getContext().getResources().getDrawable(R.drawable.post_msg_no_read);
			/// 这一步必须要做,否则不会显示. 
			drawable.setBounds(
					0, 
					0, 
					drawable.getMinimumWidth() / 2, 
					drawable.getMinimumHeight() / 2);
			tv.setCompoundDrawables(null, null, drawable, null);
		}
	}

	/**
	 * 清除未读消息标识
	 * 
	 * @param position
	 */
	public void clearTextViewRedHint(int position) {
		// Removing all compound drawables clears the mark; the same index rule and range check as
		// in setTextViewRedHint apply.
		if (ll_list_item_box != null && ll_list_item_box.getChildCount() > 0 && ll_list_item_box.getChildAt(2 * position) != null) {
			TextView tv = (TextView) ll_list_item_box.getChildAt(2 * position);
			tv.setCompoundDrawables(null, null, null, null);
		}
	}

	/**
	 * 关闭弹窗
	 */
	public void dismiss() {
		if (popupWindow != null && popupWindow.isShowing()) {
			popupWindow.dismiss();
		}
	}

	/**
	 * 设置文本标签事件
	 * 
	 * @param onClickListener
	 */
	public void setOnClickListener(View.OnClickListener onClickListener) {
		// Dividers are plain Views and are skipped, so only rows get the listener; the rows exist
		// only after construction.
		if (onClickListener != null && ll_list_item_box != null) {
			// 判断弹窗的items是否有子视图并且判断子视图类型为textview
			for (int i = 0; i < ll_list_item_box.getChildCount(); i++) {
				View v = ll_list_item_box.getChildAt(i);
				if (v instanceof TextView) {
					v.setOnClickListener(onClickListener);
				}
			}
		}
	}
}
