/*
 * Runs the first step of password recovery. The user picks the phone or email tab, and the entered
 * value is checked against that tab's regex. A worker thread then sends a forgetPass request with
 * step=1, and the result is posted to myHandler. myHandler runs on the main thread: it dismisses
 * the loading dialog and shows a toast. On a phone reply whose state is "1", it also opens
 * MagicWandPasswordRetrieveTwo. The views, the shared dialog and which radio button is checked are
 * state that onClick, the worker threads and the handler all rely on.
 */
package com.fendato.magicwand_X.activity.start;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;

import com.drabeno.util.ToastMakeText;
import com.drabeno.util.Tools;
import com.fendato.magicwand_X.BasicActivity;
import com.fendato.magicwand_X.R;
import com.fendato.magicwand_X.http.MagicWandHttpClient;
import com.fendato.magicwand_X.view.ViewUtils;

import java.io.IOException;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/*
 * 魔棒找回登录密码
 */

public class MagicWandPasswordRetrieve extends BasicActivity implements View.OnClickListener{
	private RadioButton rb_shouji;
	private RadioButton rb_youxiang;
	/**
	 * Lets the anonymous listener, the Runnables and the Handler refer to this activity without
	 * qualifying this.
	 */
	private MagicWandPasswordRetrieve _this = this;
	private Dialog dialog = null;
	private EditText text;
	/**
	 * Message codes for myHandler; failures use a separate what value of 18, which neither
	 * constant equals.
	 */
	private static final int GETYXFORGETPASS = 0;
	private static final int GETSJFORGETPASS = 1;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.magicwand_password_retrieve);
		initView();
	}
	/**
	 * 初始化控件
	 */
	public void initView(){
		setTitle("找回密码");
		setBack(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				_this.finish();
			}
		});
		rb_shouji = (RadioButton) findViewById(R.id.magicwand_password_retrieve_shouji);
		rb_youxiang = (RadioButton) findViewById(R.id.magicwand_password_retrieve_youxiang);
		text = (EditText) findViewById(R.id.magicwand_password_retrieve_edit);
		rb_shouji.setOnClickListener(this);
		rb_youxiang.setOnClickListener(this);
		findViewById(R.id.magicwand_password_retrieve_xiayibu).setOnClickListener(this);
		// The single loading dialog is created here and reused for every request; onClick shows it
		// and myHandler dismisses it.
		dialog = Tools.showLoadingDialog(this);
		//设置页面布局
		ViewUtils.setLayoutImage(findViewById(R.id.magicwand_password_retrieve_shouji), "button_tab_left_selector", "back");
		ViewUtils.setLayoutImage(findViewById(R.id.magicwand_password_retrieve_youxiang), "button_tab_right_selector", "back");
		ViewUtils.setLayoutImage(findViewById(R.id.magicwand_password_retrieve_xiayibu), "button_blue_selector", "back");
		ViewUtils.setLayoutImage(text, "icon_phone", "left");//设置左边图片样式
		ViewUtils.setLayoutColor(rb_youxiang, "c21a9e9", "size");
	}

	@SuppressLint("ResourceAsColor") 
	@Override
	public void onClick(View v) {
		Drawable drawable;
		switch(v.getId()){
			// Phone tab: both radio buttons are checked by hand and their text colours swapped,
			// the field switches to numeric input, and the phone icon is set as the left drawable.
			case R.id.magicwand_password_retrieve_shouji:
				rb_shouji.setChecked(true);
				rb_youxiang.setChecked(false);
				rb_shouji.setTextColor(_this.getResources().getColor(R.color.white));
				rb_youxiang.setTextColor(_this.getResources().getColor(R.color.c0190d4));
				text.setHint(R.string.binding_shouji_edit_hint);//更改Edittext提示
				text.setInputType(InputType.TYPE_CLASS_NUMBER);//设置输入栏手机号格式
				drawable= getResources().getDrawable(R.drawable.icon_phone);//获取drawable
				// setCompoundDrawables draws with the drawable's current bounds, so they are set
				// to its minimum size first, otherwise the icon would have no size.
				drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
				text.setCompoundDrawables(drawable, null, null, null);
				ViewUtils.setLayoutImage(text, "icon_phone", "left");
				ViewUtils.setLayoutColor(rb_youxiang, "c21a9e9", "size");
				break;
			// Email tab: the mirror of the phone case, with email input type, the email hint and
			// the email icon.
			case R.id.magicwand_password_retrieve_youxiang:
				rb_shouji.setChecked(false);
				rb_youxiang.setChecked(true);
				rb_shouji.setTextColor(_this.getResources().getColor(R.color.c0190d4));
				rb_youxiang.setTextColor(_this.getResources().getColor(R.color.white));
				text.setHint(R.string.binding_youxiang_edit_hint);//更改Edittext提示
			    text.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);//设置输入栏邮箱提示
				drawable= getResources().getDrawable(R.drawable.email);//获取drawable
				drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
				text.setCompoundDrawables(drawable, null, null, null);
				ViewUtils.setLayoutImage(text, "email", "left");
				ViewUtils.setLayoutColor(rb_shouji, "c21a9e9", "size");
				break;
			// Checks run in order: network, then empty input, then format; each failure shows a
			// toast and returns before the dialog is shown.
			case R.id.magicwand_password_retrieve_xiayibu:
				if (!Tools.checkNetWorkStatus(this)) {
					Tools.showNetWorkErrorMsg(this);
					return;
				}
				// The emptiness test trims, but the regex sees the raw text, so "  " counts as
				// empty and a phone number with surrounding spaces fails the pattern, while the
				// email pattern allows spaces at either end through \s*.
				String val = text.getText().toString();
				if ("".equals(text.getText().toString().trim())) {
					new ToastMakeText(_this).toast(rb_shouji.isChecked()?"手机号码不能为空":"邮箱地址不能为空");
					return;
				}
					
				if (rb_shouji.isChecked()) { //判断是手机号码
					// Accepts a 1, two digits, then 7 or 8 digits, so 10 or 11 digits in all; for
					// example "13812345678" is 1 + "38" + "12345678".
					String str = "^1[0-9]{2}\\d{7,8}$";
					Pattern p = Pattern.compile(str);
					Matcher m = p.matcher(val);
					
					if (!m.matches()) {
						new ToastMakeText(_this).toast("手机号码格式错误");
						return;
					}
					
					// The dialog is shown only if it is not already showing.
					if (dialog != null
							&& !dialog.isShowing()) {
						dialog.show();
					}
					getSJforgetPass();//获取验证码
				} else { //判断是邮箱
					String str = "^\\s*\\w+(?:\\.{0,1}[\\w-]+)*@[a-zA-Z0-9]+(?:[-.][a-zA-Z0-9]+)*\\.[a-zA-Z]+\\s*$";
					Pattern p = Pattern.compile(str);
					Matcher m = p.matcher(val);
					
					if (!m.matches()) {
						new ToastMakeText(_this).toast("邮箱地址格式错误");
						return;
					}
					
					if (dialog != null
							&& !dialog.isShowing()) {
						dialog.show();
					}
					getYXforgetPass();//获取验证码
				}
				
				break;
		}
	}
	
	/**
	 * 通过邮箱找回密码
	 */
	private void getYXforgetPass() {
		// The request runs off the main thread; all results go back through myHandler so that the
		// toasts and dialog changes happen on the main thread.
		new Thread(new Runnable() {

			@Override
			public void run() {
				
				String url = "http://api.magicwand.example/index.php/user/forgetPass?phone="
						+ text.getText().toString() + "&step=1";
				
				try {
					JSONObject json = MagicWandHttpClient.get(url);
					
					// A null response and each of the three exceptions all end as message 18, the
					// generic server-error toast.
					if (json == null) {
						myHandler.sendEmptyMessage(18);
					} else {
						String state = json.getString("state");
						String msg = json.getString("msg");
						
						// The email path passes only state and msg to the handler.
						HashMap<String, String> map = new HashMap<String, String>();
						map.put("state", state);
						map.put("msg", msg);
						
						myHandler.obtainMessage(GETYXFORGETPASS,
								map).sendToTarget();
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
	 * 通过手机找回密码
	 */
	private void getSJforgetPass() {
		// The phone variant also reads "code"; org.json's getString throws JSONException when a
		// key is missing, so a reply without code ends as message 18.
		new Thread(new Runnable() {

			@Override
			public void run() {
				String url = "http://api.magicwand.example/index.php/user/forgetPass?phone="
						+ text.getText().toString() + "&step=1";
				try {
					JSONObject json = MagicWandHttpClient.get(url);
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
						
						myHandler.obtainMessage(GETSJFORGETPASS,
								map).sendToTarget();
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
	 * A Handler built with no arguments binds to the looper of the thread that creates it; this
	 * field is set while the activity is constructed, which is on the main thread.
	 */
	Handler myHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			// Dismissed first for every message, so the loading dialog never outlives a response.
			dialog.dismiss();
			switch (msg.what) {
			case 18:
				new ToastMakeText(_this).toast("服务器出了问题，请检查后重试！");
				break;
			// For email, the server's msg is shown whatever the state, and the activity stays on
			// this screen.
			case GETYXFORGETPASS:
				HashMap<String, String> map = (HashMap<String, String>)msg.obj;
				String msg2 = map.get("msg");
				new ToastMakeText(_this).toast(msg2);
				break;
			case GETSJFORGETPASS:
				map = (HashMap<String, String>)msg.obj;
				String msg3 = map.get("msg");
				
				String state = map.get("state");
				String s = map.get("code");
				String sj_msg = map.get("msg");
				
				// State "1" opens the second step, passing the entered number as extra "hm", which
				// that screen reads. This activity is not finished, so Back returns here.
				if (state.equals("1")) {
					Intent intent = new Intent(_this, MagicWandPasswordRetrieveTwo.class);
					intent.putExtra("hm", text.getText().toString());
					startActivity(intent);
					new ToastMakeText(_this).toast(sj_msg);
				} else {
					new ToastMakeText(_this).toast(msg3);
				}
				break;
			}
		};
	};
}
