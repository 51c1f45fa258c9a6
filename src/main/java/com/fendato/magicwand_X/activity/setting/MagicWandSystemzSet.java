/*
 * Settings screen fragment with three on/off toggles, stored as booleans in the app's shared
 * preferences, plus rows that open other screens or the app store. onCreateView inflates the
 * layout and, through runOnUiThread, wires the back button and title. It then chooses the toggle
 * icon set, creates the preferences editor and only then calls initView, which depends on both.
 * Each toggle listener reads the stored value, commits its opposite and swaps the icon, and the
 * push toggle also starts or stops the push service. Taps on the other rows go through onClick,
 * which switches on the view id.
 */
package com.fendato.magicwand_X.activity.setting;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.drabeno.widget.GroupItemWidget;
import com.igexin.sdk.PushManager;
import com.fendato.magicwand_X.MagicWandApplication;
import com.fendato.magicwand_X.R;
import com.fendato.magicwand_X.slidingCommon.SlidingMenuCommonActivity;
import com.fendato.magicwand_X.view.ViewUtils;
import com.umeng.fb.FeedbackAgent;
import com.umeng.message.PushAgent;

public class MagicWandSystemzSet extends Fragment implements View.OnClickListener {

	private View view;

	private final String LOGINTYPE="YOUR_LOGIN_TYPE";
	private final String LOGINVALUE="YOUR_LOGIN_VALUE";
	private FeedbackAgent agent;
	private SharedPreferences.Editor editor;
	/**
	 * Toggle icons. onCreateView replaces them with the alternative set unless the stored area is
	 * "2", and does so before initView reads them.
	 */
	private int icon_toggle_btn_on=R.drawable.icon_toggle_btn_on;
	private int icon_toggle_btn_off=R.drawable.icon_toggle_btn_off;
	private PushAgent mPushAgent;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated with a null parent, so layout params from the container are not applied to the
		// root view.
		view = inflater.inflate(R.layout.magicwand_systemz_set_cafard, null);
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				view.findViewById(R.id.magicwand_landing_run).setOnClickListener(
						new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								getActivity().finish();
							}
						});

				((TextView) view.findViewById(R.id.tv_title)).setText("系统设置");
				ViewUtils.setLayoutColor(view.findViewById(R.id.rl_background),"c21a9e9","back");
				// A missing area key reads as "", which is not "2", so it also selects the
				// alternative icons.
				if (!MagicWandApplication.sp.getString("area", "").equals("2"))
				{
					icon_toggle_btn_on=R.drawable.icon_toggle_btn_on_yuqu;
					icon_toggle_btn_off=R.drawable.icon_toggle_btn_off_yuqu;
				}
				// The editor must exist before initView runs, since every toggle listener writes
				// through it.
				editor=MagicWandApplication.sp.edit();
				agent = new FeedbackAgent(getActivity());
				initView();
			}
		});
		return view;
	}
    
	
	private GroupItemWidget tb_push;
	private GroupItemWidget tb_update;
	private GroupItemWidget wifi;
	private View.OnClickListener wifiListener;
	/**
	 * Listeners are held in fields so each one can pass itself back to setImageLeft when it swaps
	 * the icon, keeping the widget's click handler unchanged after every toggle.
	 */
	View.OnClickListener pushListener = null;
	View.OnClickListener versionListener = null;
	public void initView()
	{
		mPushAgent = PushAgent.getInstance(getActivity());
		view.findViewById(R.id.magicwand_systemz_set_cache).setOnClickListener(this);
		tb_push=(GroupItemWidget)view.findViewById(R.id.magicwand_systemz_set_push);
		pushListener=new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The default true matches the initial display, so on a fresh install push shows
				// on. The first tap stores false and stops the push service.
				if (!MagicWandApplication.sp.getBoolean("push", true)) {
					editor.putBoolean("push", true).commit();
					PushManager.getInstance().initialize(getActivity()); 
					tb_push.setImageLeft(icon_toggle_btn_on,pushListener);
				} else {
					editor.putBoolean("push", false).commit();
					PushManager.getInstance().stopService(getActivity());
					tb_push.setImageLeft(icon_toggle_btn_off,pushListener);
				}
			}
		};
		tb_push.setImageArr(false)
		       .setImageLeft(MagicWandApplication.sp.getBoolean("push", true)?icon_toggle_btn_on:icon_toggle_btn_off,pushListener);
		
		versionListener=new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!MagicWandApplication.sp.getBoolean("update", true)) {
					editor.putBoolean("update", true).commit();
					tb_update.setImageLeft(icon_toggle_btn_on,versionListener);
				} else {
					editor.putBoolean("update", false).commit();
					tb_update.setImageLeft(icon_toggle_btn_off,versionListener);
				}
			}
		};
		tb_update=(GroupItemWidget)view.findViewById(R.id.magicwand_systemz_set_update);
		tb_update
		 .setImageArr(false)
		 .setImageLeft(MagicWandApplication.sp.getBoolean("update", true)?icon_toggle_btn_on:icon_toggle_btn_off,versionListener);
		
		view.findViewById(R.id.magicwand_systemz_set_grade).setOnClickListener(this);
		view.findViewById(R.id.magicwand_systemz_set_about).setOnClickListener(this);
		view.findViewById(R.id.magicwand_systemz_set_help).setOnClickListener(this);
		view.findViewById(R.id.magicwand_systemz_set_msg).setOnClickListener(this);
		wifiListener=new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Unlike push and update, wifi defaults to false, so an unset preference shows off
				// and the first tap stores true.
				if (!MagicWandApplication.sp.getBoolean("wifi", false)) {
					editor.putBoolean("wifi", true).commit();
					wifi.setImageLeft(icon_toggle_btn_on,wifiListener);
				} else {
					editor.putBoolean("wifi", false).commit();
					wifi.setImageLeft(icon_toggle_btn_off,wifiListener);
				}
			}
		};
		
		wifi = (GroupItemWidget)view.findViewById(R.id.magicwand_systemz_set_wifi);
		wifi.setImageArr(false)
		    .setImageLeft(MagicWandApplication.sp.getBoolean("wifi", false)?icon_toggle_btn_on:icon_toggle_btn_off,wifiListener);
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		// Cache and help open the same activity, told apart by the select extra (1 or 2), with
		// sort 2 in both.
		case R.id.magicwand_systemz_set_cache:
			Intent intent=new Intent(getActivity(),SlidingMenuCommonActivity.class);
			intent.putExtra("select", 1);
			intent.putExtra("sort", 2);
			startActivity(intent);
			break;
		
		case R.id.magicwand_systemz_set_msg:
			Intent isetmsg = new Intent(getActivity(),
					MagicWandSystemzSetMsg.class);
			startActivity(isetmsg);
			break;
		case R.id.magicwand_systemz_set_grade:
			// Builds a market URI for this app's package name. If no installed app handles it,
			// startActivity throws ActivityNotFoundException and a toast reports that the store
			// cannot be launched.
			Uri uri = Uri.parse("market://details?id="+getActivity().getPackageName()); 
			Intent intent1 = new Intent(Intent.ACTION_VIEW, uri);
			try {  
			    startActivity(intent1);  
			} catch (ActivityNotFoundException e) {  
			    Toast.makeText(getActivity(), "无法启动市场!", Toast.LENGTH_SHORT).show();
			}  
			break;
		case R.id.magicwand_systemz_set_about:
			Intent about = new Intent(getActivity(),
					MagicWandSystemzAnenst.class);
			startActivity(about);
			break;
		case R.id.magicwand_systemz_set_help:
			Intent ihelp=new Intent(getActivity(),SlidingMenuCommonActivity.class);
			ihelp.putExtra("select", 2);
			ihelp.putExtra("sort", 2);
			startActivity(ihelp);
			break;
		default:
			break;
		}

	}


}
