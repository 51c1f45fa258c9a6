/*
 * Entry screen for continuing without an account: the access button works only when the agreement
 * box is checked, and then shows a dialog offering to register or to continue. The screen's
 * controls and both dialog buttons share one onClick, which picks a target activity, closes the
 * dialog and starts it. The activity registers itself with DrabenoService on creation.
 */
package com.fendato.magicwand_X.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;

import com.fendato.magicwand_X.R;
import com.fendato.magicwand_X.activity.start.MagicWandBindingShouji;
import com.fendato.magicwand_X.service.DrabenoService;
import com.umeng.analytics.MobclickAgent;

public class MagicWandTouristLanding extends Activity implements
		OnClickListener {

	private ImageButton run;
	private Button access;
	private CheckBox agreeCheckBox;
	/**
	 * Dialog from the latest accepted access click; onClick dismisses it before navigating.
	 */
	private Dialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.magicwand_touristlanding);
		DrabenoService.getInstance().appendActivity(this);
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
		access = (Button) findViewById(R.id.tourist_button_access);
		agreeCheckBox = (CheckBox) findViewById(R.id.tourist_checkbox);
		access.setOnClickListener(this);
		run.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Stays null for the cases that do not navigate, so only the zhuce and jixu buttons reach
		// startActivity.
		Intent intent = null;
		switch (v.getId()) {
		case R.id.magicwand_landing_run:
			finish();
			break;
		case R.id.tourist_button_access:
			// With the box unchecked the click does nothing.
			if (agreeCheckBox.isChecked()) {
				dialog = new Dialog(this);
				dialog.setTitle("提示");
				View dialogView = LayoutInflater.from(this).inflate(
						R.layout.magicwand_tishi_layout, null);
				dialogView.findViewById(R.id.magicwand_tishi_jixu)
						.setOnClickListener(this);
				dialogView.findViewById(R.id.magicwand_tishi_zhuce)
						.setOnClickListener(this);
				dialog.setContentView(dialogView);
				dialog.show();
			}
			break;
		case R.id.magicwand_tishi_zhuce:
			intent = new Intent(this, MagicWandBindingShouji.class);
			break;
		case R.id.magicwand_tishi_jixu:
			intent = new Intent(this, MagicWandCallerLanding.class);
			break;
		default:
			break;
		}
		if (intent != null) {
			// Checked because dialog stays null if access was never accepted.
			if (dialog != null) {
				dialog.dismiss();
			}
			startActivity(intent);
		}
	}
}
