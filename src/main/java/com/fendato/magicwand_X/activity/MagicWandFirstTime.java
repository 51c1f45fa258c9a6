/*
 * Shows the first-run layout and registers this activity with DrabenoService's shared instance. It
 * reads a first-time flag, defaulting to true, from its own preference file and writes true back
 * when the flag is set. Both branches load the same layout. Resume and pause are reported to the
 * analytics agent.
 */
package com.fendato.magicwand_X.activity;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.Gallery;

import com.fendato.magicwand_X.R;
import com.fendato.magicwand_X.service.DrabenoService;
import com.umeng.analytics.MobclickAgent;

public class MagicWandFirstTime extends Activity {
	private Gallery gallery;
	/**
	 * Preference file name and flag key, kept separate from the "user" preferences that the other
	 * screens use.
	 */
	private final static String MAGICWAND = "magicwand_sp";
	private final static String FIRSTTIME = "firsttime_sp";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SharedPreferences sp = getSharedPreferences(MAGICWAND, 0);
		// 默认是true，也就是说程序第一次运行
		boolean booleansp = sp.getBoolean(FIRSTTIME, true);
		if (booleansp) {
			setContentView(R.layout.magicwand_firsttime);
			sp.edit().putBoolean(FIRSTTIME, true).commit();
		} else {
			setContentView(R.layout.magicwand_firsttime);
		}
		DrabenoService.getInstance().appendActivity(this);
	}

	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	public void initView() {
		// Looks up the gallery view in the first-run layout.
		gallery = (Gallery) findViewById(R.id.main_gallery);
		int arr[] = new int[] { R.drawable.ico, R.drawable.ico, R.drawable.ico };
	}

}
