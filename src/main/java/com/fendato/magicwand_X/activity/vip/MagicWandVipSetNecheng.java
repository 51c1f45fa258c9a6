/*
 * Lets the user change their nickname. A confirm tap checks the network and a length of 2 to 16
 * characters, then a background thread sends the new value to the server. The reply comes back
 * through myHandler on the main thread. On success, the nickname is stored under "ub_nickname" in
 * shared preferences and the screen closes; on failure, a toast is shown.
 */
package com.fendato.magicwand_X.activity.vip;

import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.Toast;

import com.drabeno.util.Tools;
import com.fendato.magicwand_X.BasicActivity;
import com.fendato.magicwand_X.MagicWandApplication;
import com.fendato.magicwand_X.R;
import com.fendato.magicwand_X.http.MagicWandHttpClient;
import com.fendato.magicwand_X.view.ViewUtils;

import java.io.IOException;
import java.net.URISyntaxException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class MagicWandVipSetNecheng extends BasicActivity implements OnClickListener{
	private Editor editor;
	private EditText necheng;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.magicwand_vip_set_necheng_cafard);
		setTitle("修改昵称");
		setBack(new OnClickListener() {
			@Override
			public void onClick(View v) {
				_this.finish();
			}
		});
		editor = MagicWandApplication.sp.edit();
		initView();
	}
	Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// what 0 means failure and carries a message to show; what 1 means success.
			case 0:
				String msgs = (String) msg.obj;
				Toast.makeText(MagicWandVipSetNecheng.this, msgs,
						Toast.LENGTH_SHORT).show();
				break;
			case 1:
				String msga = (String) msg.obj;
				// The local copy is written only after the server reports state 1, using the
				// field's text as read when the reply arrives.
				editor.putString("ub_nickname",necheng.getText().toString()).commit();
				Toast.makeText(MagicWandVipSetNecheng.this, msga,
						Toast.LENGTH_LONG).show();
				MagicWandVipSetNecheng.this.finish();
				break;
			}
		};
	};
	class myThread implements Runnable {
		public void run() {
			try {
				// The nickname is URL-encoded as UTF-8 so spaces and non-ASCII characters survive
				// in the query string.
				String uri = "http://api.service.example/index.php/user/updateUserInfo?field=ub_nickname&value="
						+ URLEncoder.encode(necheng.getText().toString(), "UTF-8")+"&oauth_token=" + MagicWandApplication.sp.getString("access_token", "");
				JSONObject json = MagicWandHttpClient.get(uri);
				// Any state other than 1 shows the server's msg. I/O, JSON and URI errors all map
				// to one fixed retry message.
				int state = json.getInt("state");
				String msg = json.getString("msg");
				if (state == 1) {
					myHandler.obtainMessage(1, msg).sendToTarget();
				} else {
					myHandler.obtainMessage(0, msg).sendToTarget();
				}
			} catch (IOException e) {
				e.printStackTrace();
				myHandler.obtainMessage(0, "修改失败，请稍后重试").sendToTarget();
			} catch (JSONException e) {
				e.printStackTrace();
				myHandler.obtainMessage(0, "修改失败，请稍后重试").sendToTarget();
			} catch (URISyntaxException e) {
				e.printStackTrace();
				myHandler.obtainMessage(0, "修改失败，请稍后重试").sendToTarget();
			}
		}
	}
	public void initView() {
		necheng=(EditText)findViewById(R.id.magicwand_vip_set_necheng);
		findViewById(R.id.magicwand_vip_set_necheng_confirm).setOnClickListener(this);
		ViewUtils.setLayoutImage(findViewById(R.id.magicwand_vip_set_necheng_confirm),
				"button_blue_selector", "back");
		ViewUtils.setLayoutImage(necheng, "user_info_nickname", "left");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.magicwand_vip_set_necheng_confirm:
			// Without a network, no request is made and the network error message is shown.
			boolean wan = Tools.checkNetWorkStatus(this);
			if (wan) {
				// Length counts UTF-16 chars. "ab" (2) is accepted, while an empty field or a
				// 17-character name is rejected with a toast and nothing is sent.
				int length =necheng.getText().toString().length();
				if(length<2||length>16){
					Toast.makeText(this, "长度错误，由2-16个中文、英文或数字，不能为空", Toast.LENGTH_SHORT).show();
				}else{
				new Thread(new myThread()).start();
				}
			} else {
				Tools.showNetWorkErrorMsg(this);
			}
			break;
		}
		
	}
}
