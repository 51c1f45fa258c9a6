/*
 * Runs the first step of password recovery. The user picks phone or email with two radio buttons
 * and types the value into one shared field. The "next" button checks the network, then starts a
 * background thread that sends the value with step=1 and posts the parsed reply to myHandler on
 * the main thread. For the phone path, a state of "1" opens MagicWandPasswordRetrieveTwo with the
 * typed value. A null reply, or an IO, JSON or URI error on either path, posts message 18, which
 * shows a fixed toast.
 */
package com.fendato.magicwand_X.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.EditText;
import android.widget.RadioButton;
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

/**
 * 找回密码
 */
public class MagicWandPasswordRetrieve extends Activity implements
		OnClickListener {
	/**
	 * onClick sets both buttons by hand, and getting the next step depends only on
	 * rb_shouji.isChecked(). If neither is checked, the email request is sent.
	 */
	private RadioButton rb_shouji;
	private RadioButton rb_youxiang;
	/**
	 * Read once on the worker thread to build the request, and again in the handler when the
	 * second screen is opened.
	 */
	private EditText text;
	/**
	 * Message codes for myHandler; failures from both request paths use the literal 18 instead.
	 */
	private final static int GETYXFORGETPASS = 0;
	private final static int GETSJFORGETPASS = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.magicwand_password_retrieve);

		MagicWandCloseActivity.getInstance().addActivity(this);
		initView();
	}

	public void onResume() {
		super.onResume();
		// Paired with the onPause call so the analytics agent sees each foreground period.
		MobclickAgent.onResume(this);
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * 控件初始化方法
	 */
	public void initView() {
		this.findViewById(R.id.magicwand_landing_run).setOnClickListener(this);

		rb_shouji = (RadioButton) this
				.findViewById(R.id.magicwand_password_retrieve_shouji);
		rb_youxiang = (RadioButton) this
				.findViewById(R.id.magicwand_password_retrieve_youxiang);
		text = (EditText) this
				.findViewById(R.id.magicwand_password_retrieve_edit);
		rb_shouji.setOnClickListener(this);
		rb_youxiang.setOnClickListener(this);

		this.findViewById(R.id.magicwand_password_retrieve_xiayibu)
				.setOnClickListener(this);
	}

	@SuppressLint("ResourceAsColor")
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.magicwand_landing_run:
			this.finish();
			break;
		// Selects phone: the chosen button's text turns white and the other takes the theme color,
		// and the field switches to a number keyboard with the phone hint.
		case R.id.magicwand_password_retrieve_shouji:
			rb_shouji.setChecked(true);
			rb_youxiang.setChecked(false);
			rb_shouji.setTextColor(getResources().getColor(R.color.white));
			rb_youxiang.setTextColor(getResources().getColor(R.color.zhutise));
			text.setHint(R.string.binding_shouji_edit_hint);
			text.setInputType(InputType.TYPE_CLASS_NUMBER);
			break;
		// Mirror of the phone case: the field takes text with the email-address variation, which
		// gives an email keyboard.
		case R.id.magicwand_password_retrieve_youxiang:
			rb_shouji.setChecked(false);
			rb_youxiang.setChecked(true);
			rb_shouji.setTextColor(getResources().getColor(R.color.zhutise));
			rb_youxiang.setTextColor(getResources().getColor(R.color.white));
			text.setHint(R.string.binding_youxiang_edit_hint);
			text.setInputType(InputType.TYPE_CLASS_TEXT
					| InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
			break;
		case R.id.magicwand_password_retrieve_xiayibu:
			// When offline no thread is started and only the network error message is shown.
			if (Tools.checkNetWorkStatus(MagicWandPasswordRetrieve.this)) {
				if (rb_shouji.isChecked()) {
					getSJforgetPass();
				} else {
					getYXforgetPass();
				}
			} else {
				Tools.showNetWorkErrorMsg(MagicWandPasswordRetrieve.this);
			}
			break;
		}
	}

	/**
	 * 由邮箱得到找回密码的信息
	 */
	@SuppressWarnings("unchecked")
	private void getYXforgetPass() {
		// Network I/O runs off the main thread, and the thread touches the UI only through
		// myHandler.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// The typed value is URL-encoded as UTF-8, so "a b@x" is sent as "a+b%40x".
					String str = "http://api.service.example/index.php/user/forgetPass?phone="
							+ URLEncoder.encode(text.getText().toString(), "UTF-8") + "&step=1";
					JSONObject json = MagicWandHttpClient.get(str);
					// A null reply is handled the same way as the caught exceptions.
					if (json == null) {
						myHandler.sendEmptyMessage(18);
					} else {
						// getString throws JSONException when a key is missing, which lands in the
						// catch below and posts 18.
						String state = json.getString("state");
						String msg = json.getString("msg");
						HashMap<String, String> map = new HashMap<String, String>();
						map.put("state", state);
						map.put("msg", msg);
						// The map crosses to the UI thread as msg.obj; the handler reads only
						// "msg" for this code.
						myHandler.obtainMessage(GETYXFORGETPASS, map).sendToTarget();
					}
				} catch (IOException e) {
					e.printStackTrace();
					myHandler.sendEmptyMessage(18);
				} catch (JSONException e) {
					e.printStackTrace();
					myHandler.sendEmptyMessage(18);
				} catch (URISyntaxException e) {
					e.printStackTrace();
					myHandler.sendEmptyMessage(18);
				}
			}
		}).start();
	}

	/**
	 * 由手机号得到找回密码的信息
	 */
	private void getSJforgetPass() {
		// Same request as the email path, but the reply must also contain "code". A reply without
		// it throws JSONException and ends up as message 18.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					String str = "http://api.service.example/index.php/user/forgetPass?phone="
							+ URLEncoder.encode(text.getText().toString(), "UTF-8") + "&step=1";
					Log.i("name  orgetpass===>" + str);
					JSONObject json = MagicWandHttpClient.get(str);
					if (json == null) {
						myHandler.sendEmptyMessage(18);
					} else {
						String state = json.getString("state");
						String code = json.getString("code");
						String msg = json.getString("msg");
						HashMap<String, String> map = new HashMap<String, String>();
						map.put("state", state);
						map.put("code", code);
						map.put("msg", msg);
						myHandler.obtainMessage(GETSJFORGETPASS, map)
								.sendToTarget();
					}
				} catch (IOException e) {
					e.printStackTrace();
					myHandler.sendEmptyMessage(18);
				} catch (JSONException e) {
					e.printStackTrace();
					myHandler.sendEmptyMessage(18);
				} catch (URISyntaxException e) {
					e.printStackTrace();
					myHandler.sendEmptyMessage(18);
				}
			}
		}).start();
	}

	/**
	 * 处理找回密码请求的结果
	 */
	Handler myHandler = new Handler() {
		// Runs on the main thread because the Handler is created with the activity and bound to
		// its looper, so toasts and startActivity are allowed here.
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case GETYXFORGETPASS:// 由邮箱得到找回密码
				HashMap<String, String> yx_map = (HashMap<String, String>) msg.obj;
				String yx_msg = yx_map.get("msg");
				Toast.makeText(MagicWandPasswordRetrieve.this, yx_msg,
						Toast.LENGTH_SHORT).show();
				break;
			case GETSJFORGETPASS:// 由手机号得到找回密码
				HashMap<String, String> sj_map = (HashMap<String, String>) msg.obj;
				String state = sj_map.get("state");
				String s = sj_map.get("code");
				String sj_msg1 = sj_map.get("msg");
				// Only the exact string "1" moves on. The number passed as "hm" is read from the
				// field now, so edits made while the request ran are what is passed. The server
				// message is shown in both branches.
				if (state.equals("1")) {
					Intent intent = new Intent(MagicWandPasswordRetrieve.this,
							MagicWandPasswordRetrieveTwo.class);
					intent.putExtra("hm", text.getText().toString());
					startActivity(intent);
					Toast.makeText(MagicWandPasswordRetrieve.this, sj_msg1,
							Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(MagicWandPasswordRetrieve.this, sj_msg1,
							Toast.LENGTH_SHORT).show();
				}
				break;
			case 18:
				// A fixed message for every failure reported with code 18.
				Toast.makeText(MagicWandPasswordRetrieve.this,
						"\u670d\u52a1\u5668\u51fa\u4e86\u95ee\u9898\uff0c\u8bf7\u68c0\u67e5\u540e\u91cd\u8bd5\uff01",
						Toast.LENGTH_SHORT).show();
				break;
			}
		};
	};

}
