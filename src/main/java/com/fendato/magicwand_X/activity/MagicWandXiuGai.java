/*
 * Lists channel items from the local SQLite database in a grid and opens MagicWandXiuGaiItem for
 * the tapped item. onCreate picks a layout from "area", registers with MagicWandCloseActivity,
 * creates a loading dialog, and calls initView, which shows the dialog and runs getChannel.
 * getChannel builds the query filters from stored preferences: the "ab_id" value, an age group
 * from the birth year, and sex. It fills the grid and then dismisses the dialog, all on the UI
 * thread during onCreate.
 */
package com.fendato.magicwand_X.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;

import com.fendato.magicwand_X.R;
import com.fendato.magicwand_X.adapter.MagicWandXiugaiAdapter;
import com.fendato.magicwand_X.data.MagicWandChannelData;
import com.fendato.magicwand_X.db.MySQLiteStatement;
import com.fendato.magicwand_X.util.MagicWandCloseActivity;
import com.fendato.magicwand_X.util.Tools;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class MagicWandXiuGai extends Activity implements View.OnClickListener {

	private GridView listview;
	private ImageButton run;
	private SharedPreferences sp;
	private Dialog dialog;

	@Override
	protected void onDestroy() {
		super.onDestroy();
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

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		sp = getSharedPreferences("user", Context.MODE_APPEND);
		if (sp.getString("area", "").equals("1")) {
			setContentView(R.layout.magicwand_vip_xuanzhe_cafard);
		} else {
			setContentView(R.layout.magicwand_vip_xuanzhe);
		}
		MagicWandCloseActivity.getInstance().addActivity(this);
		// Must run before initView, which calls dialog.show() and then getChannel, which dismisses
		// it.
		dialog = Tools.showLoadingDialog(this);
		initView();

	}

	public void getChannel() {
		String user_time = sp.getString("ub_birthday", "");
		// The birth year is the text before the first "-" in ub_birthday. Without a "-", as with
		// the empty default, the current year is used, so the age is 0.
		String nian = user_time.contains("-") ? user_time.substring(0, user_time.indexOf("-")) : new SimpleDateFormat("yyyy").format(new Date());
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		String sqltime = sdf.format(new Date(System.currentTimeMillis()));
		String xian = sqltime.substring(0, sqltime.indexOf("-"));
		int s = 1;
		// Age group 2 only when the year difference exceeds 50: a birth year 51 years back gives
		// 2, exactly 50 gives 1. A non-numeric year part throws NumberFormatException.
		if (Integer.parseInt(xian) - Integer.parseInt(nian) > 50) {
			s = 2;
		}

		int sex;
		// Only the exact text "男" gives 1; anything else, including a missing value, gives 2.
		if (sp.getString("ub_sex", "").equals("男")) {
			sex = 1;
		} else {
			sex = 2;
		}
		MySQLiteStatement mysql = new MySQLiteStatement(this);
		// "ab_id" defaults to "3" when absent and must parse as an integer.
		List<MagicWandChannelData> list = mysql.queryChannelItem(Integer
				.parseInt(sp.getString("ab_id", "3")), s, sex);
		MagicWandXiugaiAdapter adapter = new MagicWandXiugaiAdapter(this, list);
		listview.setAdapter(adapter);
		dialog.dismiss();

	}

	public void initView() {
		listview = (GridView) findViewById(R.id.magicwand_vip_xiugai_list);
		listview.setOnItemClickListener(listener);
		run = (ImageButton) findViewById(R.id.magicwand_landing_run);
		run.setOnClickListener(this);
		dialog.show();
		getChannel();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.magicwand_landing_run:
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * Initialised with the instance, before onCreate, so it is already non-null when initView
	 * registers it.
	 */
	AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {
			// Assumes the adapter's items are MagicWandChannelData. The item is sent as the "data"
			// extra, which MagicWandXiuGaiItem reads back with getSerializableExtra. No "xianshi"
			// extra is set, so its optional layout stays visible.
			MagicWandChannelData map = (MagicWandChannelData) arg0
					.getItemAtPosition(arg2);
			Intent intent = new Intent(MagicWandXiuGai.this,
					MagicWandXiuGaiItem.class);
			intent.putExtra("data", map);
			startActivity(intent);
		}
	};

}
