/*
 * Binds a phone number in two steps against one bindPhone endpoint. Step 1 asks the server to send
 * a code to the typed number, and step 2 submits the number with the typed code. Each button
 * writes the shared url field and then starts myThread, which fetches url and posts the outcome to
 * myHandler. While a code request runs, setButText starts a ticker thread that posts what 2 every
 * second, and the handler counts down on the button. A server or network error (what 3) clears
 * counting, which stops the ticker, and re-enables the button.
 */
package com.fendato.magicwand_X.activity.vip;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.drabeno.util.Tools;
import com.fendato.magicwand_X.BasicActivity;
import com.fendato.magicwand_X.MagicWandApplication;
import com.fendato.magicwand_X.R;
import com.fendato.magicwand_X.http.MagicWandHttpClient;
import com.fendato.magicwand_X.view.ViewUtils;

import java.io.IOException;
import java.net.URISyntaxException;

import org.json.JSONException;
import org.json.JSONObject;

public class MagicWandVipSetShouji extends BasicActivity implements
		View.OnClickListener {
	/**
	 * The number shown on the next tick. Only the handler decrements it, on the UI thread.
	 */
	private int secondsLeft;// 剩余时间
	/**
	 * Read by the ticker thread after each sleep. Setting it to false makes the ticker stop
	 * posting ticks.
	 */
	private boolean counting;// 是否正在计时
	/**
	 * Holds the code field from any successful response, whether from step 1 or step 2.
	 */
	private String code;
	private EditText number;
	private EditText captcha;
	private Button identifying;
	/**
	 * Set by the click handler just before myThread starts, so the thread fetches whichever
	 * request was chosen last.
	 */
	private String url;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.secondsLeft = 59;
		this.counting = false;
		setContentView(R.layout.magicwand_vip_set_shouji_cafard);
		setTitle("绑定手机");
		setBack(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				_this.finish();
			}
		});
		initView();
	}

	public void initView() {
		TextView yuanlaid = (TextView) findViewById(R.id.vip_set_shouji_yuanlaid);
		// Shows the stored bound phone, or the 未绑定手机 placeholder when none is saved.
		yuanlaid.setText("原绑定手机："
				+ MagicWandApplication.sp.getString("ub_phone", "未绑定手机"));
		number = (EditText) findViewById(R.id.vip_set_shouji_no_);
		captcha = (EditText) findViewById(R.id.vip_set_shouji_Captcha);
		identifying = (Button) findViewById(R.id.vip_set_shouji_identifying);
		identifying.setOnClickListener(this);
		findViewById(R.id.vip_set_shouji_queding).setOnClickListener(this);
		findViewById(R.id.magicwand_landing_run).setOnClickListener(this);
		ViewUtils.setLayoutImage(findViewById(R.id.vip_set_shouji_queding), "button_blue_selector", "back");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.magicwand_landing_run:
			finish();
			break;
		case R.id.vip_set_shouji_identifying:// 获取验证码
			// Step 1 requests a verification code. Phone and token are appended as they are, with
			// no URL encoding.
			url = "http://api.service.example/index.php/user/bindPhone?step=1&phone="
					+ number.getText().toString() + "&oauth_token="
					+ MagicWandApplication.sp.getString("access_token", "");
			boolean netWorkStatus = Tools.checkNetWorkStatus(this);
			if (netWorkStatus) {
				// Stays unclickable until the countdown reaches zero or a what 3 error resets it.
				v.setClickable(false);
				// Restarts the countdown at 59 and starts a fresh ticker before the request goes
				// out.
				secondsLeft = 59;
				counting = true;
				setButText();
				Thread thread = new Thread(new myThread());
				thread.start();
			} else {
				Tools.showNetWorkErrorMsg(this);
			}
			break;
		case R.id.vip_set_shouji_queding:
			// Step 2 submits the number together with the code the user typed.
			url = "http://api.service.example/index.php/user/bindPhone?step=2&phone="
					+ number.getText().toString() + "&code="
					+ captcha.getText().toString() + "&oauth_token="
					+ MagicWandApplication.sp.getString("access_token", "");
			boolean netWorkStatus1 = Tools.checkNetWorkStatus(this);
			if (netWorkStatus1) {
				Thread thread = new Thread(new myThread());
				thread.start();
			} else {
				Tools.showNetWorkErrorMsg(this);
			}
			break;
		default:
			break;
		}
	}

	class myThread implements Runnable {

		@Override
		public void run() {
			try {
				JSONObject json=MagicWandHttpClient.get(url);
				int state = json.getInt("state");
				String msg = json.getString("msg");
				if (state == 1) {
					// Success requires a code field in both steps. If it is absent, getString
					// throws JSONException and the user sees the network-error toast.
					code = json.getString("code");
					myHandler.obtainMessage(0, msg).sendToTarget();
				} else {
					// Any state other than 1 resets the countdown button through what 3.
					myHandler.obtainMessage(3, msg).sendToTarget();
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

	Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				String msgs = (String) msg.obj;
				Toast.makeText(MagicWandVipSetShouji.this, msgs, Toast.LENGTH_SHORT)
						.show();
				// A step 1 success keeps the screen open. Only the exact text 绑定成功 closes it.
				if (msgs.equals("绑定成功")) {
					finish();
				}
				break;
			case 1:
				String msga = (String) msg.obj;
				Toast.makeText(MagicWandVipSetShouji.this, msga, Toast.LENGTH_SHORT)
						.show();
				break;
			case 2:
				identifying.setText(
						new StringBuilder().append(secondsLeft).append("秒")
								.toString());
				// The first tick shows 59秒 and leaves 58. After the tick that shows 0秒 the value
				// drops to -1, which triggers the reset below.
				secondsLeft--;
				// reset once the shown value has reached 0
				if (secondsLeft < 0) {
					// Restores the gray button and its label, re-enables it and rearms 59.
					// counting stays true, but the ticker has run its 60 iterations by then.
					identifying
							.setBackgroundResource(R.drawable.button_gray_selector);
					identifying.setText(getResources().getString(
							R.string.captcha_huoqu));
					identifying.setClickable(true);
					secondsLeft = 59;
				}
				break;
			case 3:
				String msgf = (String) msg.obj;
				identifying.setBackgroundResource(R.drawable.button_gray_selector);
				identifying.setText(getResources().getString(
						R.string.binding_captcha_huoqu));
				identifying.setClickable(true);
				// Makes the ticker break on its next wake-up, before it posts another tick.
				counting = false;
				Toast.makeText(MagicWandVipSetShouji.this, msgf, Toast.LENGTH_SHORT)
				.show();
				break;
			}
		}

	};

	/**
	 * Starts a short-lived thread that drives the countdown by posting what 2 messages to
	 * myHandler.
	 */
	public void setButText() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				// Sixty one-second iterations post at most 60 ticks, one for each displayed value
				// from 59 down to 0.
				int seconds = 60;
				while (seconds-- > 0) {
					try {
						Thread.sleep(1000);
						// Checked after the sleep, so a stop takes effect within about one second.
						if (!counting) {
							break;
						}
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
