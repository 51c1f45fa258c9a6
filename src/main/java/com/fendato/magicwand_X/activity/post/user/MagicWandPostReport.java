/*
 * Lets the user report another user by typing a reason and submitting it to the server. onCreate
 * reads the target id, inflates the layout and calls initView, which relabels a text field as the
 * reason input and turns the header's right button into a submit action. Submitting sends the id
 * and trimmed reason through UserManage.userReport while a loading dialog is shown.
 */
package com.fendato.magicwand_X.activity.post.user;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.drabeno.entity.DrabenoManager_I;
import com.drabeno.util.DrabenoAlertDialog;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.RequestParams;
import com.fendato.magicwand_X.BasicActivity;
import com.fendato.magicwand_X.R;
import com.fendato.magicwand_X.adapter.post.MagicWandRequestedAdapter;
import com.fendato.magicwand_X.http.UserManage;

public class MagicWandPostReport extends BasicActivity {

	private PullToRefreshListView lv_view;
	private MagicWandRequestedAdapter adapter;
	/**
	 * Id of the reported user; the launching intent must carry an int "fid" extra, and getInt
	 * yields 0 if the key is absent.
	 */
	private int fid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		fid = this.getIntent().getExtras().getInt("fid");

		// onCreate already runs on the UI thread, so this Runnable runs at once; initView must
		// follow setContentView because it looks up views in that layout.
		this.runOnUiThread(new Runnable() {
			public void run() {
				setContentView(R.layout.magicwand_post_add_friend);
				initView();
			}
		});
	}

	private void initView() {
		setTitle("举报用户");
		setBack(new View.OnClickListener() {
			public void onClick(View v) {
				_this.finish();
			}
		});
		((TextView) findViewById(R.id.tv_validation)).setText("输入举报理由，等待管理员处理！");
		final EditText et_validation = (EditText) findViewById(R.id.et_validation);
		et_validation.setText("");
		et_validation.setHint("输入举报理由");

		TextView tv_head_right = (TextView) findViewById(R.id.tv_head_right);
		tv_head_right.setVisibility(View.VISIBLE);
		tv_head_right.setText("提交");
		tv_head_right.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// An empty reason is not rejected and is sent as an empty string.
				String notes = et_validation.getText().toString().trim();
				RequestParams params = new RequestParams();
				params.put("fid", fid);
				params.put("content", notes);
				// The loading dialog opened here is closed in both callbacks.
				DrabenoAlertDialog.loadDialog(_this);
				UserManage.getInstance().userReport(params,
						new DrabenoManager_I.OnAsynUpdateListener() {
							public void OnAsynRequestFail(String errorCode,
									String errorMsg) {
								DrabenoAlertDialog.closeDialog();
								toast(errorMsg);
							}

							@Override
							public void onUpdateDone(String i) {
								DrabenoAlertDialog.closeDialog();
								toast("举报成功，等待处理");
								// The activity closes only on success, so after a failure the text
								// stays for another attempt.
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
