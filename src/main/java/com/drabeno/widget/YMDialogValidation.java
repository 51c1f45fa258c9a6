/*
 * Shows a verification dialog pinned to the bottom of the screen as soon as it is constructed. It
 * loads a verification image, takes a typed code and passes the trimmed code to the listener set
 * through setOnValidationCallBackListener. The submit path calls that listener directly, so the
 * setter is expected to run before the user can submit. Tapping the refresh view reloads the image
 * and notifies the listener.
 */
package com.drabeno.widget;

import android.app.Dialog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.drabeno.adapter.OptionAdapter;
import com.drabeno.util.ToastMakeText;
import com.drabeno.util.Tools;
import com.fendato.magicwand_X.MagicWandApplication;
import com.fendato.magicwand_X.R;

public class YMDialogValidation {
	private Dialog dialog;
	private YMDialogValidation _this = this;
	
	private ListViewNoScroll list_view;
	private OptionAdapter optionAdapter;
	private TextView tv_item1;
	private TextView tv_item2;
	private TextView tv_item3;
	
	private ImageView iv_error_dialog;
	private Button button_validation;
	private EditText et_validation;

	/**
	 * 当前上下文context
	 */
	private Context context;

	public YMDialogValidation(final Context context) {
		dialog = new Dialog(context, R.style.dialog_load1);
		dialog.setContentView(R.layout.activity_ym_dialog_validation);
		
		et_validation = (EditText) dialog.findViewById(R.id.et_validation);
		
		button_validation = (Button) dialog.findViewById(R.id.button_validation);
		button_validation.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only the untrimmed length is checked, so input made only of spaces passes here
				// and reaches the listener as an empty string after trim.
				if (et_validation.getText().length()<=0) {
					new ToastMakeText(context).toast("验证码未填写");
				}else {
					onValidationCallBackListener.onSubmitValidation(et_validation.getText().toString().trim());
				}
			}
		});
		dialog.findViewById(R.id.tv_validation).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The current time is appended as a query string so each reload asks for a
				// distinct URL rather than reusing a cached image; the id comes from the stored
				// ub_id preference, or "0" if it is absent.
				Tools.setImageViewUrl(context, "http://api.company.example/index.php/posts/verify/mid/" + MagicWandApplication.sp.getString("ub_id", "0") + "?"+System.currentTimeMillis(), iv_error_dialog);
				if (onValidationCallBackListener != null) {
					onValidationCallBackListener.onRefreshValidation();
				}
			}
		});
		// This is assigned after the refresh listener above is registered, which works because the
		// listener reads the field only when clicked.
		iv_error_dialog = (ImageView) dialog.findViewById(R.id.iv_error_dialog);
		
		Tools.setImageViewUrl(context, "http://api.company.example/index.php/posts/verify/mid/" + MagicWandApplication.sp.getString("ub_id", "0") + "?"+System.currentTimeMillis(), iv_error_dialog);

		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		// Full screen width, and a height of 160 dp converted to pixels; for example a density of
		// 2.0 gives 320 px.
		dialog.getWindow().setLayout(dm.widthPixels, (int) (160 * dm.density));
		dialog.getWindow().setGravity(Gravity.BOTTOM);
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(true);
		
		dialog.show();
	}

	private OnValidationCallBackListener onValidationCallBackListener;

	public void setOnValidationCallBackListener(OnValidationCallBackListener onValidationCallBackListener) {
		this.onValidationCallBackListener = onValidationCallBackListener;
	}

	/**
	 * 设置验证码图片
	 * 
	 * @param imgUrl
	 */
	public void setValidationImage(String imgUrl) {
	}

	/**
	 * Guarded so that calling it again after the dialog has closed does nothing.
	 */
	public void dismiss() {
		if (dialog != null) {
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
		}
	}

	/**
	 * Implemented by the owner of the dialog: one method receives the submitted code, the other is
	 * told that the image was reloaded.
	 */
	public interface OnValidationCallBackListener {
		/**
		 * 验证码被提交事件
		 * 
		 * @param code
		 *            验证码公式输出的结果
		 */
		void onSubmitValidation(String code);

		/**
		 * 验证码被刷新
		 */
		void onRefreshValidation();
	}
}
