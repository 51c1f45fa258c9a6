/*
 * Sets a password for a user, reusing the password-change layout ids but without an old-password
 * field. initView relabels the hints and the button, and the old password is taken directly from
 * the "ub_passwd" intent extra. Validation, the worker thread and the handler protocol are the
 * same as in MagicWandVipSetPassword: code 1 shows the server message and closes, and code 0 shows
 * a message and clears both entry fields. Every local failure produces the same generic retry
 * message.
 */
package com.fendato.magicwand_X.activity;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.fendato.magicwand_X.R;
import com.fendato.magicwand_X.http.MagicWandHttpClient;
import com.fendato.magicwand_X.util.Tools;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.net.URISyntaxException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class MagicWandVipSetPasswordcopy extends Activity implements View.OnClickListener {

	private EditText news;
	private EditText queren;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		SharedPreferences sp = getSharedPreferences("user",
				Context.MODE_APPEND);
		// An "area" of exactly "1" chooses set_psw_cafar, and anything else chooses set_psw; both
		// must contain the ids bound in initView.
		if (sp.getString("area", "").equals("1")) {
			setContentView(R.layout.set_psw_cafar);
		} else {
			setContentView(R.layout.set_psw);
		}
		initView();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	public void initView() {
		findViewById(R.id.magicwand_vip_set_password_confirm)
				.setOnClickListener(this);
		findViewById(R.id.magicwand_landing_run).setOnClickListener(this);
		news = (EditText) findViewById(R.id.magicwand_vip_set_password_new);
		// Hints and button text are replaced at runtime, so the layout's own labels are
		// overridden.
		news.setHint("请设置您的密码");
		queren = (EditText) findViewById(R.id.magicwand_vip_set_password_queren);
		queren.setHint("确认您设置的密码");
		Button button = (Button)findViewById(R.id.magicwand_vip_set_password_confirm);
		button.setText("设置密码");
	}

	@Override
	public void onClick(View v) {
		boolean wan;
		String text;
		switch (v.getId()) {
		case R.id.magicwand_vip_set_password_confirm:
			wan = Tools.checkNetWorkStatus(this);
			text = news.getText().toString();
			if (wan) {
				// Same rules as the change screen: network first, then 6 to 16 characters
				// inclusive, then an exact match with the confirmation.
				if(text.length()>=6 && text.length()<=16){
					if (text.equals(queren.getText().toString())) {
						new Thread(new myThread()).start();
					} else {
						Toast.makeText(this, "两次密码不一致!!!",
								Toast.LENGTH_SHORT).show();
					}
				}else{
					Toast.makeText(this, "密码长度错误，由6-16个英文或数字组成",
							Toast.LENGTH_SHORT).show();
				}
			} else {
				Tools.showNetWorkErrorMsg(this);
			}
			break;
		case R.id.magicwand_landing_run:
			finish();
			break;
		default:
			break;
		}
	}

	Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			String msgs;
			switch (msg.what) {
			case 1:// 设置密码成功
				msgs = (String) msg.obj;
				Toast.makeText(MagicWandVipSetPasswordcopy.this, msgs,
						Toast.LENGTH_LONG).show();
				finish();
				break;
			case 0:
				msgs = (String) msg.obj;
				Toast.makeText(MagicWandVipSetPasswordcopy.this, msgs,
						Toast.LENGTH_SHORT).show();
				// On failure both entry fields are cleared, so the user retypes the new password
				// and its confirmation.
				queren.setText("");
				news.setText("");
				break;
			}
		}
	};

	/**
	 * Runs on a background thread and reads the new password and the intent extra when it
	 * executes.
	 */
	class myThread implements Runnable {// 设置密码

		@Override
		public void run() {
			SharedPreferences sp = getSharedPreferences("user",
					Context.MODE_APPEND);
			try {
			// newpass is UTF-8 URL-encoded, but the extra is concatenated as is; if the extra is
			// absent, string concatenation inserts the literal text "null".
			String str = "http://api.service.example/index.php/"
					+ "user/updatePass?newpass="
					+ URLEncoder.encode(news.getText().toString(), "UTF-8")
					+ "&oldpass="
					+ getIntent().getStringExtra("ub_passwd")
					+ "&oauth_token="
					+ sp.getString("access_token", "");
				JSONObject json = MagicWandHttpClient.get(str);
				int state = json.getInt("state");
				String msg = json.getString("msg");
				// A state of 1 counts as success, and any other state forwards the server's msg as
				// a failure.
				if (state == 1) {
					// 修改成功
					myHandler.obtainMessage(1, msg).sendToTarget();
				} else {
					myHandler.obtainMessage(0, msg).sendToTarget();
				}
			} catch (IOException e) {
				e.printStackTrace();
				myHandler.obtainMessage(0, "设置密码失败，请稍后重试").sendToTarget();
			} catch (JSONException e) {
				e.printStackTrace();
				myHandler.obtainMessage(0, "设置密码失败，请稍后重试").sendToTarget();
			} catch (URISyntaxException e) {
				e.printStackTrace();
				myHandler.obtainMessage(0, "设置密码失败，请稍后重试").sendToTarget();
			}
		}
	}
}
