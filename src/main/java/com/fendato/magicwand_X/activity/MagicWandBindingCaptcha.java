/*
 * Second screen of a step-by-step phone binding, where the user enters the verification code for
 * the phone number passed in the intent. The typed text is first compared locally with the
 * expected code, which comes from the intent or from a resend. On a match, compareCaptcha confirms
 * step 2 with the server, and on success the registration screen opens with the phone number. The
 * resend button stays disabled during a 60-second countdown: a background thread posts one tick
 * per second to myhandler, which also shows server messages. Network calls run on worker threads,
 * and UI changes go through the handler.
 */
package com.fendato.magicwand_X.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.drabeno.util.MagicWandPhoneInfo;
import com.drabeno.util.Tools;
import com.fendato.magicwand_X.BasicActivity;
import com.fendato.magicwand_X.R;
import com.fendato.magicwand_X.http.MagicWandHttpClient;
import com.fendato.magicwand_X.view.ViewUtils;

import java.io.IOException;
import java.net.URISyntaxException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改绑定验证码
 */
public class MagicWandBindingCaptcha extends BasicActivity implements
		View.OnClickListener {

	private EditText edit;
	private TextView text;
	private String phone;
	private String code;
	private Button but;

	/**
	 * Seconds left on the resend button; each tick decrements it on the main thread, and it is
	 * reset to 59 before each new countdown.
	 */
	private int i = 59;
	private int cishu = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.magicwand_binding_captcha);
		initView();
		setTitle("输入验证码");
		setBack(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				_this.finish();

			}
		});
		ViewUtils.setLayoutColor(text, "c21a9e9", "size");
		ViewUtils.setLayoutImage(findViewById(R.id.magicwand_binding_captcha_edit),
				"icon_yanzheng", "left");
		ViewUtils.setLayoutImage(findViewById(R.id.magicwand_captcha_tijiao),
				"button_blue_selector", "back");

	}

	public void initView() {
		edit = (EditText) findViewById(R.id.magicwand_binding_captcha_edit);
		text = (TextView) findViewById(R.id.magicwand_binding_captcha_shoujihao);

		findViewById(R.id.magicwand_captcha_tijiao).setOnClickListener(this);
		but = (Button) findViewById(R.id.magicwand_captcha_huoqu);
		but.setOnClickListener(this);
		// Disabled until the countdown started at the end of initView runs out.
		but.setClickable(false);

		Intent intent = getIntent();
		// Missing extras become empty strings, so without a "code" extra only empty input passes
		// the local check.
		phone = intent.hasExtra("phone") ? intent.getStringExtra("phone") : "";
		code = intent.hasExtra("code") ? intent.getStringExtra("code") : "";

		text.setText(getResources().getString(R.string.binding_shoujihao)
				+ phone);

		setButText();

	}

	/**
	 * 改变Button
	 */
	public void setButText() {

		new Thread(new Runnable() {

			@Override
			public void run() {
				// Sends 60 ticks, one per second, and stops early if interrupted; this loop's i is
				// local and separate from the field the handler decrements.
				for (int i = 0; i < 60; i++) {
					try {
						Thread.sleep(1000);
						myhandler.obtainMessage(2).sendToTarget();
					} catch (InterruptedException e) {
						e.printStackTrace();
						break;
					}
				}

			}
		}).start();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.magicwand_captcha_tijiao:
			// The comparison is local; only a match leads to the server call.
			if (edit.getText().toString().equals(code)) {
				if (Tools.checkNetWorkStatus(this)) {
					compareCaptcha();
				} else {
					Tools.showNetWorkErrorMsg(this);
				}

			} else {
				Toast.makeText(this, "验证码错误!", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.magicwand_captcha_huoqu:
			if (Tools.checkNetWorkStatus(this)) {
				// Disabled at once to block repeated requests; a new code is then requested, the
				// counter is reset and a fresh countdown thread starts.
				v.setClickable(false);
				setbindPhone();
				this.i = 59;
				setButText();
			} else {
				Tools.showNetWorkErrorMsg(this);
			}

			break;
		}
	}

	/**
	 * =====================================
	 * 
	 * "按步骤绑定手机"中的第二步
	 * 
	 * =====================================
	 */
	public void compareCaptcha() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				// Sends the expected code rather than the typed text, which is equal to it at this
				// point.
				String vf = "http://api.service.example/index.php/user/getPhoneCode?phone="
						+ phone + "&step=2&code=" + code;
				try {
					JSONObject json = MagicWandHttpClient.get(vf);
					// state 1 means confirmed and sends message 0; any other state forwards the
					// server's msg as a toast via message 1.
					int state = json.getInt("state");
					if (state == 1) {
						myhandler.obtainMessage(0).sendToTarget();
					} else {
						String msg = json.getString("msg");
						myhandler.obtainMessage(1, msg).sendToTarget();
					}

				} catch (IOException e) {
					e.printStackTrace();
					// This runs on the worker thread, so the error is shown through the handler's
					// main-thread queue; malformed JSON or a bad URL is only logged and the screen
					// stays unchanged.
					myhandler.post(new Runnable() {
						@Override
						public void run() {
							Tools.showNetWorkErrorMsg(MagicWandBindingCaptcha.this);
						}
					});
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (URISyntaxException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	Handler myhandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				Intent intent = new Intent(MagicWandBindingCaptcha.this, MagicWandRegister.class);
				intent.putExtra("phone", phone);
				startActivity(intent);
				finish();
				break;
			case 1:
				String str = (String) msg.obj;
				Toast.makeText(MagicWandBindingCaptcha.this, str, Toast.LENGTH_SHORT).show();
				break;

			case 2:
				// Example: tick 1 shows 59 and leaves i at 58; tick 60 shows 0 and leaves i at -1,
				// so that same message then restores the plain label and re-enables the button.
				but.setText(getResources().getString(
						R.string.binding_captcha_huoqu)
						+ "(" + i-- + ")秒");
				if (i < 0) {
					but.setText(getResources().getString(
							R.string.binding_captcha_huoqu));
					but.setClickable(true);
					break;
				}

			}
		}
	};

	/**
	 * ====================================================
	 * 
	 * "按步骤绑定手机"中的第一步
	 * 
	 * ===================================================
	 */
	public void setbindPhone() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				// The step 1 request adds the device's unique id and checksum from
				// MagicWandPhoneInfo plus v=2.0.
				String vf = "http://api.service.example/index.php/user/getPhoneCode?phone="
						+ phone
						+ "&step=1&uniqueId="
						+ MagicWandPhoneInfo.getUDID()
						+ "&v=2.0&checkcode=" + MagicWandPhoneInfo.getMd5();
				try {
					JSONObject json = MagicWandHttpClient.get(vf);
					int state = json.getInt("state");
					if (state == 1) {
						// The new code replaces the expected one; it is written on the worker
						// thread and read when submit is tapped, and no message is sent, so the
						// countdown already running is the only visible feedback.
						code = json.getString("code");
					} else {
						String msg = json.getString("msg");
						myhandler.obtainMessage(1, msg).sendToTarget();
					}

				} catch (IOException e) {
					e.printStackTrace();
					myhandler.post(new Runnable() {
						@Override
						public void run() {
							Tools.showNetWorkErrorMsg(MagicWandBindingCaptcha.this);
						}
					});
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (URISyntaxException e) {
					e.printStackTrace();
				}
			}
		}).start();

	}
}
