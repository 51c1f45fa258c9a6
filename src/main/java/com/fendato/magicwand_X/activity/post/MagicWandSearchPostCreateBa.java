/*
 * Form for creating a bar. The description field is capped at length characters and shows a live
 * count, while the title is required. Confirm sends pb_name and pb_descriptin to
 * BarManage.createBar. On success it toasts the returned id and closes the screen; on failure it
 * toasts the error message and stays open.
 */
package com.fendato.magicwand_X.activity.post;

import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.Selection;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.drabeno.entity.DrabenoManager_I;
import com.drabeno.util.DimensionUtility;
import com.drabeno.util.DrabenoAlertDialog;
import com.drabeno.util.ToastMakeText;
import com.loopj.android.http.RequestParams;
import com.fendato.magicwand_X.BasicActivity;
import com.fendato.magicwand_X.R;
import com.fendato.magicwand_X.http.data.BarManage;

public class MagicWandSearchPostCreateBa extends BasicActivity {
	private EditText et_ba_title;
	private EditText et_ba_des;
	private TextView tv_gxqm_lenght_hint;
	/**
	 * Maximum description length, shared by the counter text, the truncation in the text watcher,
	 * and the confirm check.
	 */
	private int length = 100;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DimensionUtility.getDm(_this);

		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				setContentView(R.layout.magicwand_post_search_create_ba);
				initView();
			}
		});
	}

	private void initView() {
		setTitle("创建碰吧");
		setBack(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				_this.finish();
			}
		});

		et_ba_title = (EditText) findViewById(R.id.et_ba_title);
		et_ba_des = (EditText) findViewById(R.id.et_ba_des);
		tv_gxqm_lenght_hint = (TextView) findViewById(R.id.tv_gxqm_lenght_hint);
		tv_gxqm_lenght_hint.setText(Html
				.fromHtml("<font color='#F42300'>" + "0" + "</font>" + "/"
						+ length));

		et_ba_des.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// When an edit exceeds the limit, the text is cut to the first length characters.
				// The resulting setText fires this watcher again with len equal to length, and
				// that second pass updates the counter through the else branch. Example: pasting
				// to 105 characters with the cursor at 105 leaves 100 characters with the cursor
				// moved to 100.
				Editable editable = et_ba_des.getText();
				int len = editable.length();

				if (len > length) {
					int selEndIndex = Selection.getSelectionEnd(editable);
					String str = editable.toString();
					// 截取新字符串
					String newStr = str.substring(0, length);
					et_ba_des.setText(newStr);
					editable = et_ba_des.getText();

					// 新字符串的长度
					int newLen = editable.length();
					// 旧光标位置超过字符串长度
					if (selEndIndex > newLen) {
						selEndIndex = editable.length();
					}
					// 设置新光标所在的位置
					Selection.setSelection(editable, selEndIndex);

				} else {
					tv_gxqm_lenght_hint.setText(Html
							.fromHtml("<font color='#F42300'>" + len
									+ "</font>" + "/" + length));
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		findViewById(R.id.bt_comfir).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The description may be empty; only the title is required, and both
						// values are trimmed before checking and sending.
						String et_ba_des_val = et_ba_des.getText().toString()
								.trim();
						if (et_ba_des_val.length() > length) {
							new ToastMakeText(_this).toast("吧描述大于"+length+"个字符");
							return;
						}

						String et_ba_title_val = et_ba_title.getText()
								.toString().trim();
						if (et_ba_title_val.length() <= 0) {
							new ToastMakeText(_this).toast("吧名称不能为空");
							return;
						}

						RequestParams params = new RequestParams();
						params.put("pb_name", et_ba_title_val);
						params.put("pb_descriptin", et_ba_des_val);

						DrabenoAlertDialog.loadDialog(_this);
						// The loading dialog opened just above is closed in both callbacks.
						BarManage.getInstance().createBar(params, new DrabenoManager_I.OnAsynUpdateListener() {
							@Override
							public void OnAsynRequestFail(String errorCode,
									String errorMsg) {
								new ToastMakeText(_this).toast(errorMsg);
								DrabenoAlertDialog.closeDialog();
							}

							@Override
							public void onUpdateDone(String id) {
								DrabenoAlertDialog.closeDialog();
								new ToastMakeText(_this).toast(id);
								_this.finish();
							}
						});
					}
				});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
