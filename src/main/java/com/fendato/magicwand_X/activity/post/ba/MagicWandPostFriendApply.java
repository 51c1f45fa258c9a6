/*
 * Shows a form for applying to a bar role and sends the entered reason, the role type and the bar
 * id through BarManage.applyBarRole. onCreate runs the layout and initView on the UI thread.
 * initView reads the "type" and "pb_id" extras, sets labels by type, and wires the confirm button.
 * Its listener checks the reason, shows a loading dialog, and closes that dialog in either
 * callback. Success toasts the returned string and finishes the screen; failure toasts the error
 * and keeps the form open for another try.
 */
package com.fendato.magicwand_X.activity.post.ba;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.drabeno.entity.DrabenoManager_I;
import com.drabeno.util.DrabenoAlertDialog;
import com.drabeno.util.ToastMakeText;
import com.loopj.android.http.RequestParams;
import com.fendato.magicwand_X.BasicActivity;
import com.fendato.magicwand_X.R;
import com.fendato.magicwand_X.http.data.BarManage;

/**
 * 申请管理员或者申请吧主
 * 
*/
public class MagicWandPostFriendApply extends BasicActivity {
	private Button bt_comfir;
	private EditText et_apply_reason;
	private TextView tv_apply_job;
	private TextView tv_apply_job_des;
	private int type; // 类型 :
						// 1：吧主
						// 2：管理员
	private long pb_id;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// onCreate already runs on the UI thread, so this runnable executes at once, before
		// onCreate returns.
		runOnUiThread(new Runnable() {
			public void run() {
				setContentView(R.layout.magicwand_post_apply);
				initView();
			}
		});
	}

	private void initView() {
		// Missing extras fall back to type 1 and pb_id 0. Any type other than 1 gets the second
		// set of labels, but its raw value is still sent as pr_id.
		type = getIntent().getIntExtra("type", 1);
		pb_id = getIntent().getLongExtra("pb_id", 0);
		setTitle(type == 1 ? "申请吧主" : "申请管理");
		setBack(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				_this.finish();
			}
		});

		tv_apply_job = (TextView) findViewById(R.id.tv_apply_job);
		tv_apply_job.setText(type == 1 ? "申请吧主职位" : "申请管理职位");

		tv_apply_job_des = (TextView) findViewById(R.id.tv_apply_job_des);
		tv_apply_job_des.setText(type == 1 ? "注：管理权限：删帖，禁言，管理审批" : "注：管理权限：删帖，禁言，处理事务");

		et_apply_reason = (EditText) findViewById(R.id.et_apply_reason);
		bt_comfir = (Button) findViewById(R.id.bt_comfir);
		bt_comfir.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				String et_apply_reasonVal = et_apply_reason.getText().toString().trim();
				// The reason is trimmed first, so input of only spaces counts as empty and no
				// request is sent.
				if (et_apply_reasonVal.length() <= 0) {
					new ToastMakeText(_this).toast("请填写申请理由！");
				} else {
					// Both callbacks close this dialog, so each path must keep its closeDialog
					// call or the dialog stays up.
					DrabenoAlertDialog.loadDialog(_this);
					RequestParams params = new RequestParams();
					params.put("pr_id", type); // 1：吧主 2：管理员
					params.put("pb_id", pb_id);
					params.put("reson", et_apply_reasonVal);
					BarManage.getInstance().applyBarRole(params, new DrabenoManager_I.OnAsynUpdateListener() {
						@Override
						public void OnAsynRequestFail(String errorCode, String errorMsg) {
							DrabenoAlertDialog.closeDialog();
							new ToastMakeText(_this).toast(errorMsg);
						}

						@Override
						public void onUpdateDone(String id) {
							DrabenoAlertDialog.closeDialog();
							// The string passed to onUpdateDone is shown as the toast text as it
							// is, then the activity closes.
							new ToastMakeText(_this).toast(id);
							_this.finish();
						}
					});
				}
			}
		});
	}

	protected void onDestroy() {
		super.onDestroy();
	}

}
