/*
 * Runs the second step of password recovery, in which the verification code and new password are
 * submitted for the number or address passed in as extra "hm". On confirm, onClick checks that
 * both password fields match and that a network is available. It then shows the loading dialog and
 * starts myThread, which sends a forgetPass request with step=2 and posts YES or NO with the
 * server's message to myHandler. myHandler dismisses the dialog and shows the message. On YES it
 * also opens MagicWandLanding and finishes this screen.
 */
package com.fendato.magicwand_X.activity.start;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.drabeno.util.Tools;
import com.fendato.magicwand_X.BasicActivity;
import com.fendato.magicwand_X.R;
import com.fendato.magicwand_X.http.MagicWandHttpClient;
import com.fendato.magicwand_X.view.ViewUtils;

import java.io.IOException;
import java.net.URISyntaxException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

/*
 * 找回密码  重设密码
 */

public class MagicWandPasswordRetrieveTwo extends BasicActivity implements View.OnClickListener{
	private EditText yzm;//验证码输入框
	private EditText xin_mm;//密码输入框
	private EditText queren_mm;//确认密码输入框
	/**
	 * Stays "" when the launching intent has no "hm" extra.
	 */
	private String hm = "";//传递过来的手机号码
	private static final int YES = 0;
	private static final int NO = 1;
	private Dialog dialog;//加载图标对话框
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set before initView because the back listener finishes the activity through _this.
		_this = this;
		setContentView(R.layout.magicwand_password_retrieve_two);//设置相应布局管理文件
		dialog = Tools.showLoadingDialog(this);//设置加载框
		initView();//初始化控件
		ViewUtils.setLayoutImage(findViewById(R.id.password_retrieve_two_yzm), "icon_yanzheng", "left");//设置左侧图标
		ViewUtils.setLayoutImage(findViewById(R.id.password_retrieve_two_xmm), "icon_lock", "left");//设置左侧图标
		ViewUtils.setLayoutImage(findViewById(R.id.password_retrieve_two_qrmm), "icon_lock", "left");//设置左侧图标
		ViewUtils.setLayoutImage(findViewById(R.id.password_retrieve_two_queren), "button_blue_selector", "back");//设置确认按钮背景图样式
		ViewUtils.setLayoutColor(findViewById(R.id.tv_title_head_hint), "c21a9e9", "size");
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
		findViewById(R.id.password_retrieve_two_queren).setOnClickListener(this);
		yzm = (EditText)findViewById(R.id.password_retrieve_two_yzm);
		xin_mm = (EditText)findViewById(R.id.password_retrieve_two_xmm);
		queren_mm = (EditText)findViewById(R.id.password_retrieve_two_qrmm);
		Intent intent = getIntent(); // 获得意图对象
		// Expects the intent to carry an extras bundle; the first step provides one by putting
		// "hm".
		hm = (intent.getExtras().containsKey("hm"))?intent.getExtras().getString("hm"):""; // 上一界面传递过来的号码
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.password_retrieve_two_queren:
				String yzm = this.yzm.getText().toString();
				String mm = xin_mm.getText().toString();
				String queren_mm = this.queren_mm.getText().toString();
				// Only equality is checked, with no length or emptiness rule; "abc"/"abc"
				// proceeds, while "abc"/"abd" shows the mismatch toast.
				if(mm.equals(queren_mm)){
					if (Tools.checkNetWorkStatus(this)) {// 判断是否有网络
						dialog.show();
						// The values are captured into myThread at click time, so later edits to
						// the fields do not change the request.
						new Thread(new myThread(yzm,mm,hm)).start();// 提交数据
					} else {
						Tools.showNetWorkErrorMsg(this);
					}
				}else{
					Toast.makeText(this, "两次输入密码不一致!", Toast.LENGTH_SHORT).show();
				}
				break;
		}
	}

	/**
	 * 提交重设密码的线程
	 * 
	 */
	class myThread implements Runnable {
		private String yzm;//验证码
		private String mm;//密码
		private String hm;//手机或邮箱号

		public myThread(String yzm,String mm,String hm) {// 封装数据
			this.yzm = yzm;
			this.mm = mm;
			this.hm = hm;
		}

		@Override
		public void run() {// 执行线程
			try {
					// Each value is URL-encoded as UTF-8, so, for example, a password "a b&c" is
					// sent as "a+b%26c" and its & cannot split the query.
					String str = "http://api.magicwand.example/index.php/user/forgetPass?passwd="+URLEncoder.encode(mm, "UTF-8")+"&phone="+URLEncoder.encode(hm, "UTF-8")+"&code="+URLEncoder.encode(yzm, "UTF-8")+"&step=2";
					JSONObject json = MagicWandHttpClient.get(str);
					// getInt throws JSONException if state is missing or not a number, which turns
					// into a NO with the network message.
					int state = json.getInt("state");
					String msg = json.getString("msg");
					// State 1 is success; any other state sends the server's msg as a NO.
					if(state==1){//判断是否重置成功
						myHandler.obtainMessage(YES, msg).sendToTarget();
					}else{
						myHandler.obtainMessage(NO, msg).sendToTarget();
					}
				} catch (IOException e) {
					e.printStackTrace();
					myHandler.obtainMessage(NO, "网络异常,请稍后重试").sendToTarget();
				} catch (JSONException e) {
					e.printStackTrace();
					myHandler.obtainMessage(NO, "网络异常,请稍后重试").sendToTarget();
				} catch (URISyntaxException e) {
					e.printStackTrace();
					myHandler.obtainMessage(NO, "网络异常,请稍后重试").sendToTarget();
				}
		}
	}

	/**
	 * 重设密码返回消息
	 */
	@SuppressLint("HandlerLeak")
	Handler myHandler = new Handler() {
		// Both branches dismiss the dialog. NO leaves the entered values in place for another try.
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case YES:
				dialog.dismiss();
				String str = (String) msg.obj;
				Toast.makeText(MagicWandPasswordRetrieveTwo.this, str, Toast.LENGTH_SHORT).show();
				Intent intent = new Intent(MagicWandPasswordRetrieveTwo.this,MagicWandLanding.class);
				startActivity(intent);
				// Finishing removes this screen, so Back from the landing screen does not return
				// to it.
				finish();
				break;
			case NO:
				dialog.dismiss();
				String text = (String) msg.obj;
				Toast.makeText(MagicWandPasswordRetrieveTwo.this, text, Toast.LENGTH_SHORT).show();
				break;
			}
		};
	};
}
