/*
 * About screen that shows the app name followed by the installed package's versionName.
 */
package com.fendato.magicwand_X.activity.setting;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.fendato.magicwand_X.BasicActivity;
import com.fendato.magicwand_X.R;

/**
 * 关于: the app's name and version.
 */
public class MagicWandSystemzAnenst extends BasicActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.magicwand_systemz_anenst);
		setTitle(getResources().getString(R.string.systemz_set_about));
		setBack(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Stays empty if the package lookup fails, so the text is just the app name and a space.
		String version = "";
		try {
			version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		((TextView) findViewById(R.id.tv_version)).setText(getResources().getString(R.string.app_name) + " " + version);
	}
}
