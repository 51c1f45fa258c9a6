package com.drabeno.widget;

import android.app.Dialog;
import android.content.Context;
import android.text.Html;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.fendato.magicwand_X.R;

/**
 * The app's message and input dialog, shown as soon as it is made. type 1 has one button, 3 a
 * confirm and a cancel button, 2 a text field (an amount), 4 a number field, 5 a page number.
 * Until a button gets its own listener, it closes the dialog.
 */
public class YMDialog {

	private final Dialog dialog;
	private final TextView tv_title;
	private final TextView dialog_message;
	private final TextView tv_tips;
	private final EditText yqm_et_id;
	private final Button bt_comfir;
	private final Button btn_cancel;

	public YMDialog(Context context, int type) {
		this(context, type, true);
	}

	/**
	 * @param isOutSide whether the back key or a touch outside closes the dialog
	 */
	public YMDialog(Context context, int type, boolean isOutSide) {
		dialog = new Dialog(context, R.style.dialog_load1);
		dialog.setContentView(R.layout.activity_ym_dialog);
		tv_title = (TextView) dialog.findViewById(R.id.tv_title);
		dialog_message = (TextView) dialog.findViewById(R.id.dialog_message);
		tv_tips = (TextView) dialog.findViewById(R.id.tv_tips);
		yqm_et_id = (EditText) dialog.findViewById(R.id.yqm_et_id);
		bt_comfir = (Button) dialog.findViewById(R.id.bt_comfir);
		btn_cancel = (Button) dialog.findViewById(R.id.btn_cancel);
		View.OnClickListener close = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		};
		bt_comfir.setOnClickListener(close);
		btn_cancel.setOnClickListener(close);
		btn_cancel.setVisibility(type == 1 ? View.GONE : View.VISIBLE);
		yqm_et_id.setVisibility(type == 2 || type == 4 || type == 5 ? View.VISIBLE : View.GONE);
		if (type == 4 || type == 5) {
			setYqmInputType();
		}
		dialog.setCancelable(isOutSide);
		dialog.setCanceledOnTouchOutside(isOutSide);
		dialog.show();
	}

	public YMDialog setTitle(String title) {
		tv_title.setText(title);
		return this;
	}

	/** msg may hold HTML, such as a font colour. */
	public YMDialog setHintMsg(String msg) {
		dialog_message.setText(Html.fromHtml(msg));
		dialog_message.setVisibility(View.VISIBLE);
		return this;
	}

	/** With hide the message line is taken away; else as setHintMsg(msg). */
	public YMDialog setHintMsg(boolean hide, String msg) {
		if (hide) {
			dialog_message.setVisibility(View.GONE);
			return this;
		}
		return setHintMsg(msg);
	}

	public YMDialog setConfigButton(String text, View.OnClickListener listener) {
		bt_comfir.setText(text);
		bt_comfir.setOnClickListener(listener);
		return this;
	}

	public YMDialog setCloseButton(String text, View.OnClickListener listener) {
		btn_cancel.setText(text);
		btn_cancel.setOnClickListener(listener);
		btn_cancel.setVisibility(View.VISIBLE);
		return this;
	}

	/** The label over the text field, shown only when show is true. */
	public void setEtTitle(String title, boolean show) {
		tv_tips.setText(title);
		tv_tips.setVisibility(show ? View.VISIBLE : View.GONE);
	}

	public String getYqm() {
		return yqm_et_id.getText().toString().trim();
	}

	public void setYqm(String text) {
		yqm_et_id.setText(text);
	}

	public String getPageNum() {
		return getYqm();
	}

	/** The text field takes digits only. */
	public void setYqmInputType() {
		yqm_et_id.setInputType(InputType.TYPE_CLASS_NUMBER);
	}

	/** The amount is typed in the middle of the field. */
	public void setRewardStyle() {
		yqm_et_id.setGravity(Gravity.CENTER);
	}

	public void dismiss() {
		// A repeated call, or a call after the user cancelled, does nothing.
		if (dialog.isShowing()) {
			dialog.dismiss();
		}
	}
}
