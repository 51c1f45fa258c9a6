/*
 * Lists channels from the local database that match the stored region, age band and sex, and opens
 * a detail screen for the tapped channel. onCreate creates the loading dialog before initView,
 * because initView shows it and then calls getChannel. getChannel runs on the UI thread: it
 * queries, binds the adapter and dismisses that same dialog.
 */
package com.fendato.magicwand_X.activity.channel;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.drabeno.util.Tools;
import com.fendato.magicwand_X.BasicActivity;
import com.fendato.magicwand_X.MagicWandApplication;
import com.fendato.magicwand_X.R;
import com.fendato.magicwand_X.adapter.MagicWandXiugaiAdapter;
import com.fendato.magicwand_X.data.MagicWandChannelData;
import com.fendato.magicwand_X.db.MySQLiteStatement;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * 修改频道列表页面
 */
public class MagicWandXiuGai extends BasicActivity implements View.OnClickListener {

	private GridView listview;
	private Dialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.magicwand_vip_xuanzhe_cafard);
		setTitle("频道选择");
		setBack(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				_this.finish();
			}
		});
		// Must be assigned before initView, which calls show() on it.
		dialog = Tools.showLoadingDialog(MagicWandXiuGai.this);
		initView();

	}

	/**
	 * listview点击事件
	 */
	AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

			// The adapter's item is passed as the Serializable "data" extra, which
			// MagicWandXiuGaiItem reads back with getSerializableExtra.
			MagicWandChannelData data = (MagicWandChannelData) parent
					.getItemAtPosition(position);

			Intent intent = new Intent(MagicWandXiuGai.this, MagicWandXiuGaiItem.class);
			intent.putExtra("data", data);
			MagicWandXiuGai.this.startActivity(intent);
		}
	};

	/**
	 * 获取频道数据
	 */
	public void getChannel() {

		// 按年龄段、性别和地区查询频道
		int ageType = 0;// 年龄类型：超过50岁为2，否则为1
		int sex = 0;// 性别
		String user_time = MagicWandApplication.sp.getString("ub_birthday", "");
		// Takes the year before the first "-" of the stored birthday. Without a "-", including the
		// empty default, it uses the current year, so the age difference is 0 and ageType becomes
		// 1.
		String nian = user_time.contains("-") ? user_time.substring(0, user_time.indexOf("-")) : new SimpleDateFormat("yyyy").format(new Date());
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		String date = sdf.format(new Date(System.currentTimeMillis()));
		String xian = date.substring(0, date.indexOf("-"));

		// Compares calendar years only, ignoring month and day. A gap of 51 gives ageType 2, and
		// exactly 50 gives 1. parseInt throws if either prefix is not numeric.
		int days = Integer.parseInt(xian) - Integer.parseInt(nian);
		if (days > 50) {
			ageType = 2;
		} else {
			ageType = 1;
		}

		String ub_sex = MagicWandApplication.sp.getString("ub_sex", "");
		// Any other value, including the empty default, maps to sex 2.
		if (ub_sex.equals("男")) {
			sex = 1;
		} else {
			sex = 2;
		}
		// 地区
		int dq = Integer.parseInt(MagicWandApplication.sp.getString("ab_id", "3"));
		MySQLiteStatement mysql = new MySQLiteStatement(MagicWandXiuGai.this);
		List<MagicWandChannelData> list = mysql.queryChannelItem(dq, ageType, sex);

		MagicWandXiugaiAdapter adapter = new MagicWandXiugaiAdapter(MagicWandXiuGai.this, list);

		listview.setAdapter(adapter);
		// Closes the dialog shown in initView once the adapter is bound.
		dialog.dismiss();
	}

	/**
	 * 初始化布局
	 */
	public void initView() {

		listview = (GridView) findViewById(R.id.magicwand_vip_xiugai_list);
		listview.setOnItemClickListener(listener);
		dialog.show();
		getChannel();

	}

	/**
	 * 点击事件
	 */
	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		default:
			break;
		}
	}
}
