/*
 * Runs the second step of password recovery. The user enters the verification code and a new
 * password twice. If the two passwords match and the network is up, myThread sends both, plus the
 * number received as the "hm" extra, with step=2. myHandler shows the server message: state 1
 * opens MagicWandLanding and closes this screen, any other state just shows the message, and IO,
 * JSON or URI errors show the network error message.
 */
package com.fendato.magicwand_X.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.EditText;
import android.widget.Toast;

import com.fendato.magicwand_X.R;
import com.fendato.magicwand_X.http.MagicWandHttpClient;
import com.fendato.magicwand_X.util.MagicWandCloseActivity;
import com.fendato.magicwand_X.util.Tools;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.net.URISyntaxException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 找回密码第二个界面
 */
public class MagicWandPasswordRetrieveTwo extends Activity implements
		OnClickListener {
	private EditText yzm;
	private EditText xin_mm;
	private EditText queren_mm;
	/**
	 * Distinct values for myHandler.what: YES for state 1, NO for any other state, ERROR for
	 * caught exceptions.
	 */
	private final static int NO = 1;
	private final static int YES = 0;
	private final static int ERROR = 2;
	/**
	 * The number that the first screen passed as the "hm" extra; it is set in initView.
	 */
	private String hm;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.magicwand_password_retrieve_two);

		MagicWandCloseActivity.getInstance().addActivity(this);
		initView();
	}

	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	public void initView() {
		this.findViewById(R.id.magicwand_landing_run).setOnClickListener(this);
		this.findViewById(R.id.password_retrieve_two_queren)
				.setOnClickListener(this);

		this.yzm = (EditText) this.findViewById(R.id.password_retrieve_two_yzm);
		this.xin_mm = (EditText) this.findViewById(R.id.password_retrieve_two_xmm);
		this.queren_mm = (EditText) this.findViewById(R.id.password_retrieve_two_qrmm);
		Intent intent = this.getIntent();
		// Requires the activity to be started with extras, as the first screen's intent provides;
		// otherwise getExtras() returns null.
		hm = intent.getExtras().getString("hm");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.magicwand_landing_run:
			this.finish();
			break;
		case R.id.password_retrieve_two_queren:
			// These locals shadow the fields of the same name; the fields stay the EditTexts.
			String yzm = this.yzm.getText().toString();
			String mm = this.xin_mm.getText().toString();
			String queren_mm = this.queren_mm.getText().toString();
			// This is an exact string comparison, so two empty entries count as a match and are
			// sent.
			if (mm.equals(queren_mm)) {
				if (Tools.checkNetWorkStatus(this)) {
					// The values are copied into the Runnable now, so edits made after the tap
					// don't change the request.
					new Thread(new myThread(yzm, mm, hm)).start();
				} else {
					Tools.showNetWorkErrorMsg(this);
				}
			} else {
				Toast.makeText(this, "\u4e24\u6b21\u8f93\u5165\u5bc6\u7801\u4e0d\u4e00\u81f4!", Toast.LENGTH_SHORT).show();;
			}
			break;
		}
	}

	/**
	 * Carries a snapshot of the code, password and number into the worker thread.
	 */
	class myThread implements Runnable {
		private String yzm;
		private String mm;
		private String hm;

		public myThread(String yzm, String mm, String hm) {
			this.yzm = yzm;
			this.mm = mm;
			this.hm = hm;
		}

		public void run() {
			try {
				// Each value is URL-encoded. String.valueOf turns a null hm into the text "null",
				// so the request is still built.
				String str = "http://api.service.example/index.php/user/forgetPass?passwd="
						+ URLEncoder.encode(mm, "UTF-8")
						+ "&phone=" + URLEncoder.encode(String.valueOf(hm), "UTF-8")
						+ "&code=" + URLEncoder.encode(yzm, "UTF-8") + "&step=2";
				JSONObject json = MagicWandHttpClient.get(str);
				// A missing "state" or "msg" throws JSONException and is reported as ERROR.
				int state = json.getInt("state");
				String msg = json.getString("msg");
				if (state == 1) {
					myHandler.obtainMessage(YES, msg).sendToTarget();
				} else {
					myHandler.obtainMessage(NO, msg).sendToTarget();
				}
			} catch (IOException e) {
				e.printStackTrace();
				myHandler.obtainMessage(ERROR).sendToTarget();
			} catch (JSONException e) {
				e.printStackTrace();
				myHandler.obtainMessage(ERROR).sendToTarget();
			} catch (URISyntaxException e) {
				e.printStackTrace();
				myHandler.obtainMessage(ERROR).sendToTarget();
			}
		}
	};

	Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case YES:
				String str = (String) msg.obj;
				Toast.makeText(MagicWandPasswordRetrieveTwo.this, str,
						Toast.LENGTH_SHORT).show();
				Intent intent = new Intent(MagicWandPasswordRetrieveTwo.this,
						MagicWandLanding.class);
				MagicWandPasswordRetrieveTwo.this.startActivity(intent);
				// Finishing after starting the landing screen removes this screen from the back
				// stack.
				MagicWandPasswordRetrieveTwo.this.finish();
				break;
			case NO:
				String text = (String) msg.obj;
				Toast.makeText(MagicWandPasswordRetrieveTwo.this, text, Toast.LENGTH_SHORT)
						.show();
				break;
			case ERROR:
				// Reused for every caught exception, including JSON errors, so a malformed reply
				// shows the same message as a network failure.
				Tools.showNetWorkErrorMsg(MagicWandPasswordRetrieveTwo.this);
				break;
			}
		};
	};
}
