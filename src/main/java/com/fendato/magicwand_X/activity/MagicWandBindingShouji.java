/*
 * Asks the server to send a verification code to the entered phone number. A tap on confirm checks
 * the network, shows the loading dialog and starts setbindPhone on a worker thread. That thread
 * reports one of three outcomes to myhandler: 0 with the code and phone, 1 with the server's
 * refusal text, or 2 for a null or unreadable response. On 0 the screen starts
 * MagicWandBindingCaptcha with both values and finishes; on 1 it shows the text inline and stays
 * open for another try.
 */
package com.fendato.magicwand_X.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.fendato.magicwand_X.R;
import com.fendato.magicwand_X.http.MagicWandHttpClient;
import com.fendato.magicwand_X.util.MagicWandCloseActivity;
import com.fendato.magicwand_X.util.Tools;
import com.umeng.analytics.MobclickAgent;

import io.vov.vitamio.utils.Log;

import java.io.IOException;
import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class MagicWandBindingShouji extends Activity implements View.OnClickListener {
	private EditText edit;
	private Dialog dialog;
	private TextView tishi;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.magicwand_binding_shouji);
		MagicWandCloseActivity.getInstance().addActivity(this);
		initView();
	}

	/**
	 * 友盟
	 */
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	/**
	 * 友盟
	 */
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	public void initView() {
		// The dialog is created once here; onClick shows it and myhandler closes it, so initView
		// must run before any click.
		dialog = Tools.showLoadingDialog(this);
		edit = (EditText) findViewById(R.id.magicwand_binding_shouji_edit);
		tishi = (TextView) findViewById(R.id.magicwand_binding_tishi);
		findViewById(R.id.magicwand_binding_queding).setOnClickListener(this);
		findViewById(R.id.magicwand_landing_run).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.magicwand_binding_queding:
			// Without network no request is sent and the dialog is never shown.
			if (Tools.checkNetWorkStatus(this)) {
				dialog.show();
				setbindPhone();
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

	/**
	 * 发送验证码
	 */
	public void setbindPhone() {
		new Thread(new Runnable() {
			public void run() {
				getSharedPreferences("user", MODE_APPEND);
				// 发送验证码的服务器地址
				try {
					// The EditText is read on the worker thread and its text is URL-encoded;
					// step=1 is sent as a fixed value.
					String url = "http://api.service.example/index.php/user/getPhoneCode?phone=" + URLEncoder.encode(edit.getText().toString(), "UTF-8") + "&step=1";
					JSONObject json = MagicWandHttpClient.get(url);
					// A null response is handled the same way as a thrown exception: message 2.
					if (json == null) {
						myhandler.sendEmptyMessage(2);// 给主线程发消息，网络异常的处理
					} else {
						int state = json.getInt("state");
						if (state == 1) {
							// The phone number and code passed on to the next screen are both
							// taken from the response, not from the input field.
							String code = json.getString("code");
							String phone = json.getString("phone");
							HashMap<String, String> map = new HashMap<String, String>();
							map.put("code", code);
							map.put("phone", phone);
							myhandler.obtainMessage(0, map).sendToTarget();
						} else {
							String msg = json.getString("msg");
							myhandler.obtainMessage(1, msg).sendToTarget();
						}
					}
				} catch (IOException e) {
					e.printStackTrace();
					myhandler.sendEmptyMessage(2);
				} catch (JSONException e) {
					e.printStackTrace();
					myhandler.sendEmptyMessage(2);
				} catch (URISyntaxException e) {
					e.printStackTrace();
					myhandler.sendEmptyMessage(2);
				}
			}
		}).start();
	}

	Handler myhandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0:
				HashMap<String, String> map = (HashMap<String, String>) msg.obj;
				Intent intent = new Intent(MagicWandBindingShouji.this, MagicWandBindingCaptcha.class);
				intent.putExtra("phone", map.get("phone"));
				intent.putExtra("code", map.get("code"));
				startActivity(intent);
				// The dialog is dismissed before finish so it does not stay attached to a closing
				// activity.
				if (dialog.isShowing()) {
					dialog.dismiss();
				}
				finish();
				break;
			case 1:
				// The server's message is shown in the hint view and the screen stays open so the
				// user can correct the number.
				tishi.setText(msg.obj.toString());
				if (dialog.isShowing()) {
					dialog.dismiss();
				}
				Log.i("name==验证码==>+" + msg.obj.toString());
				break;
			case 2:
				// Unlike cases 0 and 1, this dismisses without checking isShowing first.
				dialog.dismiss();
				Toast.makeText(getApplicationContext(), "服务器出问题，请检查后重试！", Toast.LENGTH_LONG).show();
				break;
			default:
				break;
			}
		};
	};
}
