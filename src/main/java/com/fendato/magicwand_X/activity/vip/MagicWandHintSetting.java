/*
 * Settings page with two rows. One opens account management and the other opens account safety.
 * Its back button closes it.
 */
package com.fendato.magicwand_X.activity.vip;

import android.os.Bundle;
import android.view.View;

import com.drabeno.util.activity.ActivityTools;
import com.fendato.magicwand_X.BasicActivity;
import com.fendato.magicwand_X.R;
import com.fendato.magicwand_X.activity.setting.MagicWandSystemzAccountManage;
import com.fendato.magicwand_X.activity.setting.MagicWandSystemzAccountSafe;

/**
 * 设置界面 of the settings tab: the account (phone, logout) and its safety (phone, e-mail, password).
 */
public class MagicWandHintSetting extends BasicActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.magicwand_vip_hint_setting);
		setTitle("设置");
		setBack(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Both rows share this activity's onClick, which tells them apart by view id.
		findViewById(R.id.rl_account_manage).setOnClickListener(this);
		findViewById(R.id.rl_account_safe).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Each row starts its screen on top of this one without finishing it, so back returns
		// here.
		case R.id.rl_account_manage:
			ActivityTools.startActivity(_this, MagicWandSystemzAccountManage.class);
			break;
		case R.id.rl_account_safe:
			ActivityTools.startActivity(_this, MagicWandSystemzAccountSafe.class);
			break;
		}
	}
}
