/*
 * Runs the log-in screen. On start it fills the account and password fields from the "user"
 * preference file when the matching remember flags are set. A login attempt posts the typed
 * credentials to "user/login" on a worker thread. The reply comes back through mHandler on the UI
 * thread. On success the remember choices are saved, initClass stores the token and profile
 * through the shared static sp and editor, and the home screen opens. The other links finish this
 * screen and open the password-retrieve or registration screens.
 */
package com.fendato.magicwand_X.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.fendato.magicwand_X.R;
import com.fendato.magicwand_X.data.MagicWandUserData;
import com.fendato.magicwand_X.http.MagicWandHttpClient;
import com.fendato.magicwand_X.util.MagicWandCloseActivity;
import com.fendato.magicwand_X.util.Tools;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class MagicWandLanding extends Activity implements View.OnClickListener {

	/**
	 * Static so that the static initClass writes through the same fields; onCreate must set them
	 * before anything uses them, and initClass swaps editor for a fresh one on each call.
	 */
	private static SharedPreferences sp;
	private static SharedPreferences.Editor editor;
	private ImageButton run;
	private TextView register;
	private CheckBox cb_name;
	private CheckBox cb_passwand;
	private EditText account;// 账号
	private EditText password;// 密码
	// 判断是否记住名字和密码
	private boolean boo_name = false;
	/**
	 * Track the two check boxes on every click but reach preferences only after a reply with state
	 * 1, so a failed login leaves the stored choice as it was.
	 */
	private boolean boo_passwand = false;
	// 记录记住的帐号密码
	private String memory_name = null;
	private String memory_passwand = null;
	/**
	 * Filled by the login worker thread and read later by mHandler; index 0 holds the typed name
	 * and index 1 the password, and the success branch reads them by those positions.
	 */
	private List<NameValuePair> list;
	private static final int LANDING = 1;// 登录返回
	/**
	 * Created once in initView, shown when an attempt starts, and dismissed on the empty-field,
	 * error and reply paths.
	 */
	private Dialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.magicwand_landing);
		MagicWandCloseActivity.getInstance().addActivity(this);
		// The "user" file holds the remembered credentials, the access token and the profile
		// values written by initClass.
		sp = getSharedPreferences("user", MODE_PRIVATE);
		editor = sp.edit();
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

	// 初始化控件
	public void initView() {
		cb_name = (CheckBox) findViewById(R.id.magicwand_landing_cb_memoryName);
		cb_passwand = (CheckBox) findViewById(R.id.magicwand_landing_cb_memoryPasswand);
		run = (ImageButton) findViewById(R.id.magicwand_landing_run);
		register = (TextView) findViewById(R.id.magicwand_landing_text_register);
		account = (EditText) findViewById(R.id.magicwand_landing_edittext_account);
		password = (EditText) findViewById(R.id.magicwand_landing_edittext_password);
		findViewById(R.id.magicwand_landing_text_find).setOnClickListener(this);
		register.setOnClickListener(this);
		run.setOnClickListener(this);
		dialog = Tools.showLoadingDialog(this);
		cb_name.setOnClickListener(this);
		cb_passwand.setOnClickListener(this);
		// 获取是否需要记住密码
		memory_name = sp.getString("memory_name", null);
		// With nothing stored the default is null; when a flag is false the field is cleared
		// rather than filled.
		memory_passwand = sp.getString("memory_passwand", null);
		boo_name = sp.getBoolean("boo_name", false);
		boo_passwand = sp.getBoolean("boo_passwand", false);
		// 判断是否已经记住密码来设置状态
		if (boo_name) {
			account.setText(memory_name);
			cb_name.setChecked(true);
		} else {
			account.setText("");
			cb_name.setChecked(false);
		}
		if (boo_passwand) {
			password.setText(memory_passwand);
			cb_passwand.setChecked(true);
		} else {
			password.setText("");
			cb_passwand.setChecked(false);
		}
	}

	// 点击事件
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.magicwand_landing_run:
			// This button only closes the screen; it does not start a login.
			finish();
			break;
		case R.id.magicwand_landing_cb_memoryName:
			if (cb_name.isChecked()) {
				boo_name = true;
			} else {
				boo_name = false;
			}
			break;
		case R.id.magicwand_landing_cb_memoryPasswand:
			if (cb_passwand.isChecked()) {
				boo_passwand = true;
			} else {
				boo_passwand = false;
			}
			break;
		case R.id.magicwand_landing_but_landing:
			// The network check comes before the dialog, so an offline attempt only shows the
			// error message.
			if (!Tools.checkNetWorkStatus(this)) {
				Tools.showNetWorkErrorMsg(this);
				break;
			}
			// The dialog appears before the empty-field check, so the empty branch must dismiss it
			// itself.
			dialog.show();
			final String pass = password.getText().toString();
			final String name = account.getText().toString();
			// For example, account "abc" with an empty password shows the R.string.landing toast
			// and sends nothing.
			if ("".equals(name) || "".equals(pass)) {
				Toast.makeText(this, getResources().getString(R.string.landing),
						Toast.LENGTH_SHORT).show();
				dialog.dismiss();
			} else {
				// The request runs off the UI thread; results return through mHandler and failures
				// through showLoginError, so views are only touched on the UI thread.
				new Thread(new Runnable() {
					@Override
					public void run() {
						// Order matters here, because the handler reads the name at index 0 and
						// the password at index 1.
						list = new ArrayList<NameValuePair>();
						list.add(new BasicNameValuePair("username", name));
						list.add(new BasicNameValuePair("password", pass));
						list.add(new BasicNameValuePair("client_id",
								"YOUR_CLIENT_ID"));
						list.add(new BasicNameValuePair("client_secret",
								"YOUR_CLIENT_SECRET"));

						list.add(new BasicNameValuePair("grant_type",
								"password"));
						JSONObject json;
						try {
							// An IOException or JSONException here skips the message, and
							// showLoginError dismisses the dialog instead.
							json = MagicWandHttpClient.post(list, "user/login");
							Message msg = mHandler.obtainMessage(LANDING);
							msg.obj = json;
							mHandler.sendMessage(msg);
						} catch (IOException e) {
							e.printStackTrace();
							showLoginError();
						} catch (JSONException e) {
							e.printStackTrace();
							showLoginError();
						}
					}
				}).start();
			}
			break;
		case R.id.magicwand_landing_text_find:
			Intent intent = new Intent(MagicWandLanding.this,
					MagicWandPasswordRetrieve.class);
			startActivity(intent);
			// Finishing removes this screen, so pressing back on the next screen does not return
			// here.
			finish();
			break;
		case R.id.magicwand_landing_text_register:
			Intent intent1 = new Intent(MagicWandLanding.this,
					MagicWandBindingShouji.class);
			startActivity(intent1);
			finish();
			break;
		}
	}

	/**
	 * Runs on the worker thread. Posting to mHandler moves the dialog dismissal and error message
	 * onto the UI thread.
	 */
	private void showLoginError() {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				dialog.dismiss();
				Tools.showNetWorkErrorMsg(MagicWandLanding.this);
			}
		});
	}

	/**
	 * Built while the activity is constructed, so it binds to the main looper and handleMessage
	 * runs on the UI thread.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case LANDING:// 登录返回
				JSONObject json = (JSONObject) msg.obj;
				try {
					// A missing "state" or "msg" key throws JSONException and lands in the catch
					// below.
					int state = json.getInt("state");
					String json_msg = json.getString("msg");
					// 判断返回是否合法
					if (state == 1) {
						// 判断是否需要记住密码
						if (boo_name) {
							// The flags reflect the check boxes at the moment the reply arrives,
							// not when the request was sent.
							editor.putString("memory_name", account.getText()
									.toString()).commit();
							editor.putBoolean("boo_name", true).commit();
						} else {
							editor.putString("memory_name", null).commit();
							editor.putBoolean("boo_name", false).commit();
						}
						if (boo_passwand) {
							editor.putString("memory_passwand", password
									.getText().toString()).commit();
							editor.putBoolean("boo_passwand", true).commit();
						} else {
							editor.putString("memory_passwand", null).commit();
							editor.putBoolean("boo_passwand", false).commit();
						}
						// These values are committed before initClass runs. initClass then
						// overwrites "username" with the server's ub_name, so typed "abc" with
						// ub_name "Abc" ends up stored as "Abc". When the password is not
						// remembered, null is put under "password".
						editor.putString("username", list.get(0).getValue());
						editor.putString("password", boo_passwand ? list.get(1).getValue() : null);
						editor.commit();

						// 获取数据
						initClass(MagicWandLanding.this, json, sp);
						Intent intent = new Intent(MagicWandLanding.this,
								MagicWandHomeMain.class);
						startActivity(intent);
						// The dismiss after the try still runs once finish has been called.
						finish();
					} else {

						Toast.makeText(MagicWandLanding.this, json_msg,
								Toast.LENGTH_SHORT).show();
						// Only the password field is cleared; the toast shows the server's msg
						// text.
						password.setText("");
					}
				} catch (JSONException e) {

					e.printStackTrace();
					// A fresh editor drops any puts that a failed initClass left uncommitted, so a
					// later commit cannot save them.
					editor = sp.edit();
					Tools.showNetWorkErrorMsg(MagicWandLanding.this);
				} catch (URISyntaxException e) {

					// This case is only logged, with no message, but the dialog is still dismissed
					// below.
					e.printStackTrace();
				}
				dialog.dismiss();
				break;
			}
		}
	};

	/*
	 * 方法概要：登录成功之后需要初始化的内容
	 * 
	 * @param context
	 * 
	 * @throws JSONException
	 * 
	 * @throws URISyntaxException 返回类型 void
	 */
	public static void initClass(Context context, JSONObject json,
			SharedPreferences sp) throws JSONException, URISyntaxException {

		// "data", "user_info" and "vip" are required. A missing key throws before the single
		// commit at the end, so none of this method's writes are saved.
		JSONObject data = json.getJSONObject("data");
		// Replaces the shared static editor, so the activity's later writes go through this one.
		editor = sp.edit();
		// 判断access_token是否为空
		if (data.has("token") && !data.isNull("token")) {
			JSONObject access = data.getJSONObject("token");
			String access_token = access.getString("access_token");
			editor.putString("access_token", access_token);
		}
		JSONObject data_user = data.getJSONObject("user_info");
		// 得到私聊时需要的ac
		String ac = data_user.getString("ac");
		editor.putString("ac", ac);
		// 判断用户是否为vip
		JSONObject vip = data_user.getJSONObject("vip");
		boolean isVip = vip.getBoolean("isVip");
		editor.putBoolean("isvip", isVip);
		MagicWandUserData userdata = new MagicWandUserData();
		// 判断区域是否为空
		if (data_user.has("area_base") && !data_user.isNull("area_base")) {
			try {
				JSONObject area_base = data_user.getJSONObject("area_base");
				String area_id = area_base.getString("ab_id");
				editor.putString("area", area_id);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// Each field below is required, and a missing one throws JSONException before the commit.
		userdata.setUb_id(data_user.getString("ub_id"));
		userdata.setUb_birthday(data_user.getString("ub_birthday"));
		userdata.setUb_chat(data_user.getInt("ub_chat"));
		userdata.setUb_class(data_user.getInt("ub_class"));
		userdata.setUb_invitation_code(data_user
				.getString("ub_invitation_code"));
		userdata.setUb_lock(data_user.getInt("ub_lock"));
		userdata.setUb_mail(data_user.getString("ub_mail"));
		userdata.setUb_mail_test(data_user.getString("ub_mail_test"));
		userdata.setUb_manager_channel(data_user.getString("ub_manager_channel"));
		userdata.setUb_name(data_user.getString("ub_name"));
		userdata.setUb_nickname(data_user.getString("ub_nickname"));
		userdata.setUb_one_code(data_user.getString("ub_one_code"));
		userdata.setUb_online(data_user.getInt("ub_online"));
		userdata.setUb_phone(data_user.getString("ub_phone"));
		userdata.setUb_invitation_code(data_user
				.getString("ub_invitation_code"));
		userdata.setUb_register_end(data_user.getInt("ub_register_end"));
		userdata.setUb_robot(data_user.getString("ub_robot"));
		userdata.setUb_sex(data_user.getString("ub_sex"));
		userdata.setUb_status(data_user.getInt("ub_status"));
		userdata.setUb_teach_exp(data_user.getString("ub_teach_exp"));
		userdata.setUb_time_active(data_user.getString("ub_time_active"));
		userdata.setUb_time_register(data_user.getString("ub_time_register"));
		userdata.setUb_to_channel(data_user.getString("ub_to_channel"));
		userdata.setUb_to_degree(data_user.getInt("ub_to_degree"));
		userdata.setUb_vip_time(data_user.getString("ub_vip_time"));
		userdata.setUs_week(data_user.getString("us_week"));
		userdata.setUser_week_day(data_user.getString("user_week_day"));
		Log.e("----------888888--------", "---------88888888----");
		userdata.setWeek_count(data_user.getString("week_count"));
		userdata.setAvatar(data_user.getString("avatar"));
		Log.e("----------33333--------", "---------333333333----");
		// Only part of the parsed profile is copied into preferences; "avatar" is written twice
		// with the same value.
		editor.putString("ub_id", userdata.getUb_id());
		editor.putString("ub_nickname", userdata.getUb_nickname());
		editor.putString("avatar", userdata.getAvatar());
		editor.putString("ub_vip_time", userdata.getUb_vip_time());
		editor.putString("ub_birthday", userdata.getUb_birthday());
		editor.putString("ub_sex", userdata.getUb_sex());
		editor.putInt("ub_to_degree", userdata.getUb_to_degree());
		editor.putString("ub_phone", userdata.getUb_phone());
		editor.putString("ub_to_channel", userdata.getUb_to_channel());
		editor.putString("ub_name", userdata.getUb_name());
		editor.putString("us_week", userdata.getUs_week());
		editor.putString("user_week_day", userdata.getUser_week_day());
		editor.putString("week_count", userdata.getWeek_count());
		editor.putString("avatar", userdata.getAvatar());
		editor.putString("ub_time_register", userdata.getUb_time_register());
		// This replaces the typed name the handler stored under "username" with the server's
		// ub_name.
		editor.putString("username", userdata.getUb_name());
		editor.putString("ub_mail", userdata.getUb_mail());
		editor.putString("ub_invitation_code", userdata.getUb_invitation_code());
		// One commit saves all of this method's puts together, including the token, "ac", "isvip"
		// and "area".
		editor.commit();
	}
}
