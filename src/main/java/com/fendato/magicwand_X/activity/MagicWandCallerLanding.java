/*
 * Guest landing screen with a back button and one button that opens the first demo lesson screen,
 * MagicWandCallerVideo0.
 */
package com.fendato.magicwand_X.activity;

import android.os.Bundle;
import android.view.View;

import com.drabeno.util.activity.ActivityTools;
import com.fendato.magicwand_X.BasicActivity;
import com.fendato.magicwand_X.R;

/**
 * The guest's entry: opens the demo lessons. Their "back to login" then returns below this screen.
 */
public class MagicWandCallerLanding extends BasicActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.magicwand_caller_landing);
		setTitle(getResources().getString(R.string.caller_landing_title));
		setBack(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.magicwand_caller_landing_but).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ActivityTools.startActivity(_this, MagicWandCallerVideo0.class);
				// Closing this screen after starting the lesson means the back stack holds the
				// lesson screen in its place, not on top of it.
				finish();
			}
		});
	}
}
