/*
 * A single-choice dialog that lists DrabenoEntity_I items through OptionAdapter, with the current
 * choice passed in. The constructor shows it at once. A press on a row is forwarded to the
 * listener set with setSelectListener, and then the dialog closes. setTitle and setSelectListener
 * return the same object for chaining after construction.
 */
package com.drabeno.widget;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.drabeno.adapter.OptionAdapter;
import com.drabeno.entity.DrabenoEntity_I;
import com.fendato.magicwand_X.R;

import java.util.ArrayList;

/**
 * 展示一个列表选择的dialog,list实体建议实现GezitechEntity_I 减少type
 *
 */
public class YMDialogRadio {
	private Context context;
	private Dialog dialog;
	private ArrayList<DrabenoEntity_I> list;
	private DrabenoEntity_I selectItem;
	private OnSelectListener onSelectListener;
	private TextView tv_item1, tv_item2, tv_item3, tv_title;
	private ListViewNoScroll list_view;
	private OptionAdapter optionAdapter;
	/**
	 * Lets the adapter's anonymous callback reach this dialog's dismiss method.
	 */
	private YMDialogRadio _this = this;

	/**
	 * 展示一个dialog
	 * 
	 * @param context
	 *            上下文对象
	 * @param isOutSide
	 *            设置点击外围是否可以消失
	 * @param list
	 *            展示列表
	 * @param selectItem
	 *            选中对象
	 */
	public YMDialogRadio(Context context, boolean isOutSide,
			ArrayList<DrabenoEntity_I> list, DrabenoEntity_I selectItem) {
		this.list = list;
		this.selectItem = selectItem;

		// Construction builds and shows the dialog in one step, so there is no separate show
		// method.
		dialog = new Dialog(context, R.style.dialog_load1);

		dialog.setContentView(R.layout.activity_ym_dialog_private_seeting);
		tv_title = (TextView) dialog.findViewById(R.id.tv_title);
		list_view = (ListViewNoScroll) dialog.findViewById(R.id.list_view);
		optionAdapter = new OptionAdapter(context, list, selectItem);
		list_view.setAdapter(optionAdapter);
		// The listener field is read when a row is pressed, not when the callback is created, so a
		// listener set after construction still takes effect.
		optionAdapter.setOnClickDataPress(new OptionAdapter.OnClickDataPress() {

			@Override
			public void onDataPress(DrabenoEntity_I item) {
				// With no listener set, a press neither reports the item nor closes the dialog.
				if (onSelectListener != null) {
					onSelectListener.onSelect(item);
					_this.dismiss();

				}
			}
		});

		// One flag controls both back-key cancelling and closing on an outside touch.
		dialog.setCancelable(isOutSide);
		dialog.setCanceledOnTouchOutside(isOutSide);
		dialog.show();

	}

	/**
	 * 展示一个dialog
	 * 
	 * @param context
	 *            上下文对象
	 * 
	 * @param list
	 *            展示列表
	 * @param selectItem
	 *            选中对象
	 */
	public YMDialogRadio(Context context, ArrayList<DrabenoEntity_I> list,
			DrabenoEntity_I selectItem) {
		// This shorter form always allows closing by back key or outside touch.
		this(context, true, list, selectItem);
	}

	public YMDialogRadio setTitle(String str) {
		tv_title.setText(str);
		return this;
	}

	public void dismiss() {
		// Checks that the dialog is showing, so calling dismiss a second time, or after the user
		// closed the dialog, does nothing.
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}

	public YMDialogRadio setSelectListener(OnSelectListener onSelectListener) {
		this.onSelectListener = onSelectListener;
		return this;
	}

	/**
	 * 返回结果
	 */
	public interface OnSelectListener {
		public void onSelect(DrabenoEntity_I result);
	}
}
