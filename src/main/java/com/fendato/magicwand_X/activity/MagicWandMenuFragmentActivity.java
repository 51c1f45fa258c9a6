/*
 * Hosts a SlidingMenu activity whose main pane shows one of four content fragments, chosen by the
 * int extra "item", and whose behind pane shows a MagicWandMenuFragment. initView builds both
 * panes, sets up the menu, and finishes the activity when the menu reports its touch callback.
 * onResume and onPause forward lifecycle events to MobclickAgent.
 */
package com.fendato.magicwand_X.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.drabeno.util.DimensionUtility;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;
import com.fendato.magicwand_X.R;
import com.fendato.magicwand_X.fragment.MagicWandMenuAssistFragment;
import com.fendato.magicwand_X.fragment.MagicWandMenuFragment;
import com.fendato.magicwand_X.fragment.MagicWandMenuMovementFragment;
import com.fendato.magicwand_X.fragment.MagicWandMenuNeuroFragment;
import com.fendato.magicwand_X.fragment.MagicWandMenuNotifyFragment;
import com.fendato.magicwand_X.view.ViewUtils;
import com.umeng.analytics.MobclickAgent;

public class MagicWandMenuFragmentActivity extends SlidingFragmentActivity
		implements View.OnClickListener {
	private MagicWandMenuFragmentActivity activity = this;
	private int select = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.magicwand_menu_context);
		// Runs immediately on the UI thread, after setContentView, so the fragment container
		// already exists when initView replaces into it.
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				initView();
			}
		});

	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Paired with the onPause call so MobclickAgent sees matching resume and pause events.
		MobclickAgent.onResume(this);
	}
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	public void initView() {
		Intent intent = this.getIntent();
		// Bundle.getInt yields 0 when "item" is absent, which selects the movement fragment.
		select = intent.getExtras().getInt("item");
		Fragment fragment = null;
		// 0 movement, 1 neuro, 2 assist, 3 notify; any other value falls back to the same fragment
		// as 0.
		switch (select) {
		case 0:
			fragment = new MagicWandMenuMovementFragment();
			break;
		case 1:
			fragment = new MagicWandMenuNeuroFragment();
			break;
		case 2:
			fragment = new MagicWandMenuAssistFragment();
			break;
		case 3:
			fragment = new MagicWandMenuNotifyFragment();
			break;
		default:
			fragment = new MagicWandMenuMovementFragment();
			break;
		}
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.magicwand_menu_context, fragment).commit();
		// Must come before the menu fragment transaction, because its container
		// R.id.magicwand_menu_activity lives in this behind layout.
		setBehindContentView(R.layout.magicwand_menu_activity);
		getSupportFragmentManager()
				.beginTransaction()
				.replace(R.id.magicwand_menu_activity, new MagicWandMenuFragment())
				.commit();
		SlidingMenu menu = getSlidingMenu();
		menu.setTouchModeAbove(1);
		menu.setShadowWidth(50);
		// 200 dp is converted to pixels so the offset scales with screen density.
		menu.setBehindOffset(DimensionUtility.dip2px(this, 200f));
		menu.setFadeDegree(0.35f);
		menu.setMode(1);
		menu.setOnTouchCallbackListener(new SlidingMenu.OnTouchCallbackListener() {

			@Override
			public void onTouchCallback() {
				activity.finish();
			}
		});
		ViewUtils.setLayoutColor(findViewById(R.id.magicwand_menu_activity), "cF4F4F4", "back");
	}
	/**
	 * Returns the raw extra value, not the shown fragment: an item of 7 returns 7 while the
	 * movement fragment is on screen.
	 */
	public int getSelect(){
		return select;
	}
	@Override
	public void onClick(View v) {
		v.getId();
	}
}
