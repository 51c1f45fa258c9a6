/*
 * Hosts a sliding-menu screen whose content area shows one fragment from an entry list chosen by
 * the "sort" intent extra, with MenuFragment in the behind view for switching entries. onCreate
 * reads "select" (default 0) and "sort" (default 1), then initData builds the list and initView
 * places entry select in the content container, installs MenuFragment in the menu view and
 * configures the SlidingMenu. initData must run before initView, which indexes the list, and
 * before MenuFragment reads getDataList and getSelect. The back key closes the activity unless the
 * help fragment can step back itself.
 */
package com.fendato.magicwand_X.slidingCommon;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;

import com.cn.daming.deskclock.DeskClockMainActivity;
import com.drabeno.util.DimensionUtility;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;
import com.fendato.magicwand_X.R;
import com.fendato.magicwand_X.activity.MagicWandRecommend;
import com.fendato.magicwand_X.activity.setting.MagicWandInformationDynamic;
import com.fendato.magicwand_X.activity.setting.MagicWandSystemzHelp;
import com.fendato.magicwand_X.activity.setting.MagicWandSystemzSet;
import com.fendato.magicwand_X.activity.setting.MagicWandSystemzSetCache;
import com.fendato.magicwand_X.view.ViewUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class SlidingMenuCommonActivity extends SlidingFragmentActivity implements View.OnClickListener {

	/**
	 * 设置是哪个（推荐或是设置等）
	 */
	
	private int sort;
	
	private SlidingMenuCommonActivity _this = this;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.magicwand_menu_context);
		Intent intent = getIntent();
		select = intent.getIntExtra("select", 0);
		sort = intent.getIntExtra("sort", 1);
		// On the main thread this runs immediately, keeping initData ahead of initView.
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				initData();
				initView();
			}
		});
	}

	/**
	 * Index of the entry shown first; it must lie in the built list, 0 to 1 for sort 1 and 0 to 3
	 * for sort 2, or dataList.get throws IndexOutOfBoundsException.
	 */
	private int select;
	
	/**
	 * Assigned only in initView to the first content fragment; onKeyDown inspects it to decide
	 * whether back is handled by the help page.
	 */
	private Fragment fragment;
	
	public  void initView() {
		fragment = dataList.get(select).fragment;
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction transaction = fm.beginTransaction();
		transaction.replace(R.id.magicwand_menu_context, fragment).commit();

		// 设置视图（到底是哪个视图）
		setBehindContentView(R.layout.magicwand_menu_activity);
		FragmentTransaction menuTransaction = fm.beginTransaction();
		MenuFragment menuFragment = new MenuFragment();
		// The menu fragment goes into the behind view set just above, and its transaction is
		// recorded on the back stack.
		menuTransaction.replace(R.id.magicwand_menu_activity,
				menuFragment).addToBackStack(null).commit();
		SlidingMenu sm = getSlidingMenu();
		sm.setTouchModeAbove(1);
		sm.setShadowWidth(50);
		// The content keeps a 200 dp strip, converted to pixels, visible when the menu is open.
		sm.setBehindOffset(DimensionUtility.dip2px(this, 200));	
		// 设置淡入淡出效果多少。偏移量
		sm.setFadeDegree(0.35f);
		sm.setMode(1);

		sm.setOnTouchCallbackListener(new SlidingMenu.OnTouchCallbackListener() {

			@Override
			public void onTouchCallback() {
				// Whenever the sliding menu reports this touch callback, the whole activity
				// closes.
				_this.finish();
			}
		});
		ViewUtils.setLayoutColor(findViewById(R.id.magicwand_menu_activity), "cF4F4F4", "back");
	}
		
	/**
	 * Each call creates fresh fragment instances, so entries never share a fragment object with a
	 * previous list.
	 */
	void initData(){
		switch (sort) {
			case 1:
				dataList = new ArrayList<FragmentCommon>();
				//推荐
				FragmentCommon fragment1 = new FragmentCommon();
				fragment1.fragment = new MagicWandRecommend();
				fragment1.name = getResources().getString(R.string.tuijian);
				fragment1.resource = "ch_tuijian";
				dataList.add(fragment1);
				
				//定时
				FragmentCommon fragment2 = new FragmentCommon();
				fragment2.fragment =  new DeskClockMainActivity();
				fragment2.name = getResources().getString(R.string.timing);
				fragment2.resource = "ch_dingshi";
				dataList.add(fragment2);
				break;
			case 2:
				dataList = new ArrayList<FragmentCommon>();
				//系统设置
				FragmentCommon fragment21= new FragmentCommon();
				fragment21.fragment = new MagicWandSystemzSet();
				fragment21.name = "\u7cfb\u7edf\u8bbe\u7f6e";
				fragment21.resource = "ch_system";
				dataList.add(fragment21);
				
				//缓存管理
				FragmentCommon fragment22 = new FragmentCommon();
				fragment22.fragment = new MagicWandSystemzSetCache();
				fragment22.name = "\u7f13\u5b58\u7ba1\u7406";
				fragment22.resource = "ch_cache";
				dataList.add(fragment22);
				
				//使用帮助
				FragmentCommon fragment23 = new FragmentCommon();
				fragment23.fragment = new MagicWandSystemzHelp();
				fragment23.name = "\u4f7f\u7528\u5e2e\u52a9";
				fragment23.resource = "ch_help";
				dataList.add(fragment23);
				
				//信息动态
				FragmentCommon fragment24 = new FragmentCommon();
				fragment24.fragment = new MagicWandInformationDynamic();
				fragment24.name = "\u4fe1\u606f\u52a8\u6001";
				fragment24.resource = "ch_info";
				dataList.add(fragment24);
				break;
		}
	}
	
	private ArrayList<FragmentCommon> dataList;
	/**
	 * Returns the field itself, so MenuFragment reads the same list this activity built.
	 */
	public ArrayList<FragmentCommon> getDataList() {
		return dataList;
	}
	
	public int getSelect() {
		return select;
	}
	

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		
		}

	}
	@Override
	public void onResume() {
		super.onResume();
		// Analytics session tracking, paired with the onPause call below.
		MobclickAgent.onResume(this);// 统计
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// For example, back on a help page that can go back calls goBack and returns true,
		// consuming the key; back elsewhere finishes and returns false; other keys return false
		// untouched.
		boolean isCanGoBack = false;
		if (fragment != null && fragment instanceof MagicWandSystemzHelp
				&& keyCode == KeyEvent.KEYCODE_BACK) {
			if (((MagicWandSystemzHelp) fragment).canGoBack()) {
				((MagicWandSystemzHelp) fragment).goBack();
				isCanGoBack = true;
			}
		}
		// 帮助页已回退时不关闭页面
		if (keyCode == KeyEvent.KEYCODE_BACK && !isCanGoBack) {
			finish();
		}
		return isCanGoBack;
	}
}
