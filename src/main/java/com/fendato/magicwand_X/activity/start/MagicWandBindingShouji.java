/*
 * Takes a phone number for registration and asks the server to send a verification code. The
 * confirm click checks the network, shows the loading dialog and starts setbindPhone on a
 * background thread. That thread reports back to myhandler on the main thread: what 0 carries the
 * code and phone to MagicWandBindingCaptcha and closes this screen, what 1 shows the server's
 * message, and what 2 reports a failed request or an unreadable reply. The dialog created in
 * initView is shared by the click handler and myhandler.
 */
package com.fendato.magicwand_X.activity.start;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.drabeno.util.MagicWandPhoneInfo;
import com.drabeno.util.ToastMakeText;
import com.drabeno.util.Tools;
import com.fendato.magicwand_X.BasicActivity;
import com.fendato.magicwand_X.R;
import com.fendato.magicwand_X.activity.MagicWandBindingCaptcha;
import com.fendato.magicwand_X.http.MagicWandHttpClient;
import com.fendato.magicwand_X.view.ViewUtils;

import java.io.IOException;
import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class MagicWandBindingShouji extends BasicActivity implements View.OnClickListener {
	private Dialog dialog;
	private EditText edit;
	private TextView tishi;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.magicwand_binding_shouji);
		initView();

		ViewUtils.setLayoutColor(
				this.findViewById(R.id.tv_title_head_hint), "c21a9e9", "size");
		ViewUtils.setLayoutImage(
				this.findViewById(R.id.magicwand_binding_shouji_edit),
				"icon_phone", "left");
		ViewUtils.setLayoutImage(this.findViewById(R.id.magicwand_binding_queding),
				"button_blue_selector", "back");
	}

	public void initView() {
		// Created once here; it is shown on each confirm and dismissed by myhandler.
		dialog = Tools.showLoadingDialog(this);
		edit = (EditText) findViewById(R.id.magicwand_binding_shouji_edit);
		tishi = (TextView) findViewById(R.id.magicwand_binding_tishi);

		findViewById(R.id.magicwand_binding_queding).setOnClickListener(this);

		setTitle("注册");
		setBack(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}

		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.magicwand_binding_queding:
			// Without a network connection no request is made and the dialog stays hidden.
			if (Tools.checkNetWorkStatus(this)) {
				dialog.show();
				setbindPhone();
			} else {
				Tools.showNetWorkErrorMsg(this);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Requests a verification code for the entered phone number.
	 */
	public void setbindPhone() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Spaces are removed before sending; for example, "123 456" becomes "123456".
				String phones = edit.getText().toString().replace(" ", "");
				try {
					// Only the phone number is URL-encoded; the device values from
					// MagicWandPhoneInfo are appended as they are.
					String ur = "http://api.service.example/index.php/user/getPhoneCode?phone=" + URLEncoder.encode(phones, "UTF-8") + "&step=1&uniqueId="+MagicWandPhoneInfo.getUDID()+"&v=2.0&checkcode="+MagicWandPhoneInfo.getMd5();
					JSONObject json = MagicWandHttpClient.get(ur);
					// A null response is handled like the exceptions below and ends as what 2.
					if (json == null) {
						myhandler.sendEmptyMessage(2);
					} else {
						int state = json.getInt("state");
						// The reply's state must equal 1 for success; a missing state, code or
						// phone key throws JSONException and also ends as what 2.
						if (state == 1) {
							String code = json.getString("code");
							String phone = json.getString("phone");
							HashMap<String, String> map = new HashMap<String, String>();
							map.put("code", code);
							map.put("phone", phone);
							// Results go through the handler because the worker thread must not
							// touch the views or start activities.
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

	/**
	 * Built while the activity is constructed on the main thread, so handleMessage runs on the UI
	 * thread.
	 */
	Handler myhandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				HashMap<String, String> map = (HashMap<String, String>) msg.obj;
				Intent intent = new Intent(MagicWandBindingShouji.this,
						MagicWandBindingCaptcha.class);
				intent.putExtra("phone", map.get("phone"));
				intent.putExtra("code", map.get("code"));
				startActivity(intent);
				// The dialog is dismissed before finish so it does not outlive the closing
				// activity.
				if (dialog.isShowing()) {
					dialog.dismiss();
				}
				finish();
				break;
			case 1:
				new ToastMakeText(_this).toast(msg.obj.toString());
				if (dialog.isShowing()) {
					dialog.dismiss();
				}
				break;
			case 2:
				// Unlike the other cases, this one dismisses without first checking isShowing.
				dialog.dismiss();
				Toast.makeText(getApplicationContext(), "服务器出问题，请检查后重试！",
						Toast.LENGTH_LONG).show();
				break;
			default:
				break;
			}

		}
	};
}
