/*
 * Lets a signed-in user change their password. The screen prefills the current password from the
 * launching intent. onClick checks the network, the new password's length and its confirmation on
 * the UI thread, and only then starts myThread. myThread sends old, new and token as one GET
 * request and posts the outcome to myHandler: what 1 shows the server message and closes the
 * screen, what 0 shows the message and clears the fields. All toasts and field changes happen in
 * myHandler.
 */
package com.fendato.magicwand_X.activity.vip;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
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

public class MagicWandVipSetPassword extends BasicActivity implements
		View.OnClickListener {
	/**
	 * Bound in initView: ancient is the current password, news the new one and queren its
	 * confirmation.
	 */
	private EditText ancient;
	private EditText news;
	private EditText queren;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.magicwand_vip_set_password_cafard);
		setTitle("修改密码");
		setBack(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				_this.finish();
			}
		});
		initView();
	}

	public void initView() {
		findViewById(R.id.magicwand_vip_set_password_confirm).setOnClickListener(this);
		ancient = (EditText) findViewById(R.id.magicwand_vip_set_password_ancient);
		// Prefilled from the "ub_passwd" extra. If the intent lacks it, getStringExtra returns
		// null and the field shows empty.
		ancient.setText(getIntent().getStringExtra("ub_passwd"));
		news = (EditText) findViewById(R.id.magicwand_vip_set_password_new);
		queren = (EditText) findViewById(R.id.magicwand_vip_set_password_queren);
		ViewUtils.setLayoutImage(findViewById(R.id.magicwand_vip_set_password_confirm), "button_blue_selector", "back");
		ViewUtils.setLayoutImage(findViewById(R.id.magicwand_vip_set_password_ancient),"open_lock", "left");
		ViewUtils.setLayoutImage(findViewById(R.id.magicwand_vip_set_password_new),"icon_lock", "left");
		ViewUtils.setLayoutImage(findViewById(R.id.magicwand_vip_set_password_queren),"icon_lock", "left");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.magicwand_vip_set_password_confirm:
			boolean netWorkStatus = Tools.checkNetWorkStatus(this);
			String str = news.getText().toString();
			if (netWorkStatus) {
				// Length is counted in chars, so "abc123" (6) passes and a 17-char entry is
				// rejected.
				if (str.length()>=6&&str.length()<=16) {
					// On a mismatch with the confirmation field, nothing is sent and only a toast
					// appears.
					if (str.equals(queren.getText().toString())) {
						Thread thread = new Thread(new myThread());
						thread.start();
					}else {
						Toast.makeText(this, "两次密码不一致!!!", Toast.LENGTH_SHORT)
						.show();
					}
				}else {
					Toast.makeText(this, "密码长度错误，由6-16个英文或数字组成", Toast.LENGTH_SHORT)
					.show();
				}
				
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
			// Each value is URL-encoded as UTF-8, so a password containing & or + stays one query
			// parameter. The token comes from the app's shared preferences.
			String url = "http://api.service.example/index.php/user/updatePass?newpass="
					+ URLEncoder.encode(news.getText().toString(), "UTF-8") + "&oldpass="
					+ URLEncoder.encode(ancient.getText().toString(), "UTF-8") + "&oauth_token="
					+ URLEncoder.encode(MagicWandApplication.sp.getString("access_token", ""), "UTF-8");
				JSONObject json=MagicWandHttpClient.get(url);
				// If state or msg is missing, getInt or getString throws JSONException, which ends
				// in the generic failure message below.
				int state = json.getInt("state");
				String msg = json.getString("msg");
				// Only state 1 counts as success. Any other value forwards the server's msg as a
				// failure.
				if (state == 1) {
					myHandler.obtainMessage(1, msg).sendToTarget();
				} else {
					myHandler.obtainMessage(0, msg).sendToTarget();
				}
			} catch (IOException e) {
				e.printStackTrace();
				myHandler.obtainMessage(0, "修改密码失败").sendToTarget();
			} catch (JSONException e) {
				e.printStackTrace();
				myHandler.obtainMessage(0, "修改密码失败").sendToTarget();
			} catch (URISyntaxException e) {
				e.printStackTrace();
				myHandler.obtainMessage(0, "修改密码失败").sendToTarget();
			}
		}

	}

	/**
	 * Created while the activity is constructed on the main thread, so handleMessage runs there
	 * and may show toasts and edit views.
	 */
	Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				String msgs = (String) msg.obj;
				Toast.makeText(MagicWandVipSetPassword.this, msgs, Toast.LENGTH_SHORT)
						.show();
				// Failure clears the old and new password fields but leaves the confirmation field
				// as it was.
				ancient.setText("");
				news.setText("");
				break;
			case 1:
				String msga = (String) msg.obj;
				Toast.makeText(MagicWandVipSetPassword.this, msga, Toast.LENGTH_LONG)
						.show();
				// Success shows the server message for the long duration and then closes the
				// screen.
				finish();
				break;
			}
		}
	};

}
