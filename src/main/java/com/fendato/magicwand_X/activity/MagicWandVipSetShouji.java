/*
 * Binds a new phone number in two server steps that share one worker Runnable. Step one requests a
 * verification code and starts a 60-second countdown on the code button, and step two submits the
 * phone number and the code. onClick writes the request URL into the field str before starting
 * myThread, which reads it, so the URL is the state shared between the click and the worker.
 * Results come back through myHandler: code 0 is success, 2 is a countdown tick, and 3 is failure,
 * which resets the button and stops the countdown.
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
import android.widget.TextView;
import android.widget.Toast;

import com.fendato.magicwand_X.R;
import com.fendato.magicwand_X.http.MagicWandHttpClient;
import com.fendato.magicwand_X.util.Tools;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.net.URISyntaxException;

import org.json.JSONException;
import org.json.JSONObject;

public class MagicWandVipSetShouji extends Activity implements View.OnClickListener {

	private Button identifying;
	private EditText number;
	private EditText captcha;
	/**
	 * Written on the UI thread just before each worker starts and read by that worker; a second
	 * tap before the worker reads it replaces the URL.
	 */
	private String str;
	/**
	 * Filled by the worker from the "code" field of a successful response.
	 */
	private String code;
	/** 60秒定时要用 */
	private int i = 59;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Must be set before initView, which reads ub_phone from it; the field itself is declared
		// further down.
		sp = getSharedPreferences("user", Context.MODE_APPEND);
		if (sp.getString("area", "").equals("1")) {
			setContentView(R.layout.magicwand_vip_set_shouji_cafard);
		} else {
			setContentView(R.layout.magicwand_vip_set_shouji);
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
		TextView text = (TextView) findViewById(R.id.vip_set_shouji_yuanlaid);
		// Shows the stored ub_phone, or the fallback text when none is stored.
		text.setText("原绑定手机：" + sp.getString("ub_phone", "未绑定手机"));
		number = (EditText) findViewById(R.id.vip_set_shouji_no_);
		captcha = (EditText) findViewById(R.id.vip_set_shouji_Captcha);
		identifying = (Button) findViewById(R.id.vip_set_shouji_identifying);
		identifying.setOnClickListener(this);
		findViewById(R.id.vip_set_shouji_queding).setOnClickListener(this);
		findViewById(R.id.magicwand_landing_run).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.vip_set_shouji_identifying:// 获取验证码
			// The phone number is appended to the query without URL encoding.
			str = "http://api.service.example/index.php/" + "user/bindPhone?step=1&phone="
					+ number.getText().toString() + "&oauth_token="
					+ sp.getString("access_token", "");
			if (Tools.checkNetWorkStatus(this)) {
				// The button is disabled and the countdown started before the server replies; a
				// failure reply (code 3) re-enables it.
				v.setClickable(false);
				v.setBackgroundResource(R.drawable.time_bg);
				i = 59;
				// Must be true before setButText's thread checks it after its first one-second
				// sleep, or the countdown would stop immediately.
				countingDown = true;// 开始倒计时
				setButText();
				new Thread(new myThread()).start();
			}else{
				Tools.showNetWorkErrorMsg(this);
			}
			break;
		case R.id.vip_set_shouji_queding:// 绑定手机
			str = "http://api.service.example/index.php/" + "user/bindPhone?step=2&phone="
					+ number.getText().toString() + "&code="
					+ captcha.getText().toString() + "&oauth_token="
					+ sp.getString("access_token", "");
			if (Tools.checkNetWorkStatus(this)) {
				new Thread(new myThread()).start();
			}else{
				Tools.showNetWorkErrorMsg(this);
			}
			break;
		case R.id.magicwand_landing_run:
			finish();
			break;
		}
	}

	Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			String tip;
			String str;
			switch (msg.what) {
			case 0:// 获取验证码与绑定手机成功
				str = (String) msg.obj;
				Toast.makeText(MagicWandVipSetShouji.this, str,
						Toast.LENGTH_SHORT).show();
				// Code 0 serves both steps; the screen closes only when the server message equals
				// this exact text, so a successful code request keeps it open.
				if (str.equals("绑定成功")) {
					finish();
				}
				break;
			case 1:
				tip = (String) msg.obj;
				Toast.makeText(MagicWandVipSetShouji.this, tip,
						Toast.LENGTH_SHORT).show();
				break;
			case 2:
				// Shows i and then decrements it. Starting at 59 the button reads "59秒" down to
				// "0秒" over 60 ticks, and on the tick where i was 0 the button is restored and i
				// reset to 59. The timer thread sends at most 60 ticks, so that last tick is the
				// one that resets.
				identifying.setText(i + "秒");
				if (i-- <= 0) {
					identifying
							.setBackgroundResource(R.drawable.header);
					identifying.setText(getResources().getString(R.string.captcha_huoqu));
					identifying.setClickable(true);
					i = 59;
				}
				break;
			// Used for failures in both steps, so a failed bind also resets the code button and
			// stops any running countdown.
			case 3:// 获取验证码与绑定手机失败
				str = (String) msg.obj;
				identifying
				.setBackgroundResource(R.drawable.header);
				identifying.setText(getResources().getString(R.string.binding_captcha_huoqu));
				identifying.setClickable(true);
				countingDown = false;
				Toast.makeText(MagicWandVipSetShouji.this, str,
						Toast.LENGTH_SHORT).show();
				
			default:
				break;
			}
		}
	};
	private SharedPreferences sp;
	private boolean countingDown = false;

	class myThread implements Runnable {// 获取验证码或绑定手机

		@Override
		public void run() {
			try {
				JSONObject json = MagicWandHttpClient.get(str);
				int msg = json.getInt("state");
				String msg2 = json.getString("msg");
				if (msg == 1) {
					// On success a missing "code" key throws JSONException, which reports a
					// failure (code 3) even though the server returned state 1.
					code = json.getString("code");
					myHandler.obtainMessage(0, msg2).sendToTarget();
				} else {
					myHandler.obtainMessage(3, msg2).sendToTarget();
				}
			} catch (IOException e) {
				e.printStackTrace();
				myHandler.obtainMessage(3, "网络异常，请稍后重试").sendToTarget();
			} catch (JSONException e) {
				e.printStackTrace();
				myHandler.obtainMessage(3, "网络异常，请稍后重试").sendToTarget();
			} catch (URISyntaxException e) {
				e.printStackTrace(); 
				myHandler.obtainMessage(3, "网络异常，请稍后重试").sendToTarget();
			}
		}
	}

	/**
	 * Starts a thread that sleeps one second before each tick, so the first update appears after a
	 * second. It checks countingDown after each sleep, so a failure stops the ticks within one
	 * second, and it sends at most 60 ticks.
	 */
	public void setButText() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				for (int k = 0; k < 60; k++) {
					try {
						Thread.sleep(1000);
						if (!countingDown) break;
						myHandler.obtainMessage(2).sendToTarget();
					} catch (InterruptedException e) {
						e.printStackTrace();
						break;
					}
				}
			}
		}).start();
	}
}
