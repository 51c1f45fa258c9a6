/*
 * Finishes registration for the phone number passed on by the earlier step. A submit first checks
 * the password length and the network; it then posts the phone, password, trimmed invitation code
 * and client fields to user/register on a background thread while the loading dialog shows. On
 * success the answer is stored the way a login stores it, push info is sent and the home screen
 * replaces this one. Any failure ends as a toast.
 */
package com.fendato.magicwand_X.activity;

import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.drabeno.framework.DB.DrabenoDBHelper;
import com.drabeno.framework.xmpp.entity.Chat;
import com.drabeno.framework.xmpp.entity.Friend;
import com.drabeno.util.Tools;
import com.drabeno.util.activity.ActivityTools;
import com.fendato.magicwand_X.BasicActivity;
import com.fendato.magicwand_X.MagicWandApplication;
import com.fendato.magicwand_X.R;
import com.fendato.magicwand_X.activity.start.MagicWandLanding;
import com.fendato.magicwand_X.http.MagicWandHttpClient;
import com.fendato.magicwand_X.service.DrabenoService;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * Register step 3: the verified phone ("phone") gets a password and, if the user has one, the
 * invitation code of the friend who invited them. The answer has the login's shape, so the new
 * user is logged in as the login screen does it and the home screen opens.
 */
public class MagicWandRegister extends BasicActivity implements View.OnClickListener {

	private EditText password, yqm;
	private String phone;
	/**
	 * Built once in onCreate, shown on each submit that passes the checks, and dismissed in
	 * onPostExecute on both outcomes.
	 */
	private Dialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.magicwand_register);
		setTitle(getResources().getString(R.string.magocwamd_register));
		setBack(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Without the extra the phone is the empty string, which is both shown and posted.
		phone = getIntent().hasExtra("phone") ? getIntent().getStringExtra("phone") : "";
		((TextView) findViewById(R.id.magicwand_register_text)).setText(
				getResources().getString(R.string.magicwand_register_text) + phone);
		password = (EditText) findViewById(R.id.magicwand_register_edittext_password);
		yqm = (EditText) findViewById(R.id.magicwand_register_edittext_yqm);
		findViewById(R.id.magicwand_register_but).setOnClickListener(this);
		dialog = Tools.showLoadingDialog(this);
	}

	@Override
	public void onClick(View v) {
		final String pass = password.getText().toString();
		// Length is counted in chars, both ends included: a 5-char password is rejected, 6 and 16
		// pass, 17 is rejected. Nothing is sent when it fails.
		if (pass.length() < 6 || pass.length() > 16) {
			toast(getResources().getString(R.string.passwand_length));
			return;
		}
		if (!Tools.checkNetWorkStatus(this)) {
			Tools.showNetWorkErrorMsg(this);
			return;
		}
		dialog.show();
		// Final so the background task can read it.
		final List<NameValuePair> list = new ArrayList<NameValuePair>();
		list.add(new BasicNameValuePair("phone", phone));
		list.add(new BasicNameValuePair("password", pass));
		list.add(new BasicNameValuePair("invitation_code", yqm.getText().toString().trim()));
		list.add(new BasicNameValuePair("client_id", "YOUR_CLIENT_ID"));
		list.add(new BasicNameValuePair("client_secret", "YOUR_CLIENT_SECRET"));
		list.add(new BasicNameValuePair("grant_type", "password"));
		// The task's result is null on success, otherwise the message to toast.
		new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... params) {
				try {
					JSONObject json = MagicWandHttpClient.post(list, "user/register");
					if (json == null) {
						// No parsed answer at all gives the fixed retry message.
						return "注册失败,请重试!";
					}
					// Any state other than 1 shows the server's own msg.
					if (json.getInt("state") != 1) {
						return json.getString("msg");
					}
					// The phone is stored as the username in the shared "user" preferences before
					// initClass receives the answer and the same preferences.
					MagicWandApplication.sp.edit().putString("username", phone).commit();
					MagicWandLanding.initClass(_this, json, MagicWandApplication.sp);
					new DrabenoDBHelper<Chat>(Chat.class);
					new DrabenoDBHelper<Friend>(Friend.class);
					return null;
				} catch (Exception e) {
					e.printStackTrace();
					return "注册失败,请重试!";
				}
			}

			@Override
			protected void onPostExecute(String error) {
				// Runs on the UI thread, so the dialog closes whether registration failed or not.
				dialog.dismiss();
				if (error != null) {
					toast(error);
					return;
				}
				// Reached only when doInBackground returned null.
				DrabenoService.getInstance().pushInfo(true);
				ActivityTools.startActivity(_this, MagicWandHomeMain.class);
				// Finishing keeps the back key from returning to the form.
				finish();
			}
		}.execute();
	}
}
