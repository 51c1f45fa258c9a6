/*
 * Lets the user edit their email address. The layout is chosen from the "area" preference, and the
 * field is prefilled from the stored ub_mail. Saving requires non-empty text and a passing network
 * check; myThread then sends the value with the stored access_token to updateUserInfo. It posts
 * the server's msg to myHandler as 1 for success or 0 otherwise, and a fixed text on exceptions.
 * Only on 1 is the address written to preferences before the screen finishes.
 */
package com.fendato.magicwand_X.activity.vip;

import android.app.Activity;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.fendato.magicwand_X.R;
import com.fendato.magicwand_X.http.MagicWandHttpClient;
import com.drabeno.util.Tools;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.net.URISyntaxException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class MagicWandEmal extends Activity implements View.OnClickListener {
	private ImageButton run;
	private EditText edit;
	private Button but;
	private SharedPreferences sp;
	private SharedPreferences.Editor editor;
	private Dialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		sp = getSharedPreferences("user", MODE_APPEND);
		// Same rule as the other screens: "1" selects the alternate layout.
		if (sp.getString("area", "").equals("1")) {
			setContentView(R.layout.magicwand_emal_cafard);
		} else {
			setContentView(R.layout.magicwand_emal);
		}
		// The editor is kept so that myHandler can store the address after the server accepts it.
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

	public void initView() {
		run = (ImageButton) findViewById(R.id.magicwand_landing_run);
		but = (Button) findViewById(R.id.magicwand_emal_but);
		edit = (EditText) findViewById(R.id.magicwand_emal_edit);
		String mail = sp.getString("ub_mail", "");
		// A stored literal "null" is shown as an empty field rather than as the word.
		if (mail.equals("null")) {
			mail = "";
		}
		edit.setText(mail);
		run.setOnClickListener(this);
		but.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.magicwand_emal_but:
			// Only an exactly empty field is refused; text made only of spaces still gets sent.
			if ("".equals(edit.getText().toString())) {
				Toast.makeText(this, R.string.emal_Toast, Toast.LENGTH_SHORT).show();
			} else {
				if (Tools.checkNetWorkStatus(MagicWandEmal.this)) {
					new Thread(new myThread()).start();
				}
			}
			break;
		case R.id.magicwand_landing_run:
			finish();
			break;
		default:
			break;
		}
	}

	class myThread implements Runnable {
		public void run() {
			SharedPreferences sp = getSharedPreferences("user", MODE_APPEND);
			try {
				// An absent token is sent as an empty string; both the address and the token are
				// URL-encoded.
				String url = "http://api.service.example/index.php/user/updateUserInfo?field=ub_mail&value=" + URLEncoder.encode(edit.getText().toString(), "UTF-8") + "&oauth_token=" + URLEncoder.encode(sp.getString("access_token", ""), "UTF-8");
				JSONObject json = MagicWandHttpClient.get(url);
				// If the response is null, no message is posted, so the user sees no result.
				if (json != null) {
					int state = json.getInt("state");
					// msg is read before state is checked, so a response without msg throws
					// JSONException and shows the failure toast even when state is 1.
					String msg = json.getString("msg");
					if (state == 1) {
						myHandler.obtainMessage(1, msg).sendToTarget();
					} else {
						myHandler.obtainMessage(0, msg).sendToTarget();
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
				myHandler.obtainMessage(0, "邮箱保存失败，请稍后重试").sendToTarget();
			} catch (JSONException e) {
				e.printStackTrace();
				myHandler.obtainMessage(0, "邮箱保存失败，请稍后重试").sendToTarget();
			} catch (URISyntaxException e) {
				e.printStackTrace();
				myHandler.obtainMessage(0, "邮箱保存失败，请稍后重试").sendToTarget();
			}
		}
	}

	Handler myHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0:
				String msgs = (String) msg.obj;
				Toast.makeText(MagicWandEmal.this, msgs, Toast.LENGTH_SHORT).show();
				break;
			case 1:
				String msga = (String) msg.obj;
				// The local ub_mail is updated only after server success, so initView prefills the
				// confirmed address next time.
				editor.putString("ub_mail", edit.getText().toString()).commit();
				Toast.makeText(MagicWandEmal.this, msga, Toast.LENGTH_LONG).show();
				finish();
				break;
			default:
				break;
			}
		};
	};
}
