/*
 * Shows the user's current channel. It reads the "ub_to_channel" id from shared preferences
 * (default "0"), loads that channel's record through MySQLiteStatement, and renders its title and
 * HTML content. The update link asks for confirmation in a warning dialog and opens the
 * MagicWandTest quiz only if the user confirms.
 */
package com.fendato.magicwand_X.activity.vip;

import android.content.Intent;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import com.drabeno.widget.YMDialog;
import com.fendato.magicwand_X.BasicActivity;
import com.fendato.magicwand_X.MagicWandApplication;
import com.fendato.magicwand_X.R;
import com.fendato.magicwand_X.data.MagicWandChannelData;
import com.fendato.magicwand_X.db.MySQLiteStatement;

public class MagicWandTestCurr extends BasicActivity implements OnClickListener {
	private TextView tv_channel_update;
	private TextView tv_channel_val;
	private WebView webview;
	private MagicWandChannelData data;
	private Editor edit;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		edit = MagicWandApplication.sp.edit();
		setContentView(R.layout.magicwand_test_curr);
		setTitle("当前频道");
		setBack(new OnClickListener() {
			@Override
			public void onClick(View v) {
				_this.finish();
			}
		});
		String ub_to_channel = MagicWandApplication.sp.getString("ub_to_channel", "0");
		MySQLiteStatement mysql = new MySQLiteStatement(_this);
		// data must be loaded before initView, which reads its title and content.
		data = mysql.queryChannelItems(ub_to_channel);
		initView();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	public void initView() {
		tv_channel_update = (TextView) _this.findViewById(R.id.tv_channel_update);
		tv_channel_update.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				YMDialog ym = new YMDialog(_this, 3);
				ym.setTitle("警告").setHintMsg("执行本操作将清除现有数据!!").setConfigButton("确定", new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Confirm dismisses the dialog and then starts the quiz; cancel only
						// dismisses.
						ym.dismiss();
						Intent intent = new Intent(_this, MagicWandTest.class);
						startActivity(intent);
					}
				}).setCloseButton("取消", new OnClickListener() {
					@Override
					public void onClick(View v) {
						ym.dismiss();
					}
				});
			}
		});
		tv_channel_val = (TextView) _this.findViewById(R.id.tv_channel_val);
		tv_channel_val.setText(data.getCb_title());

		webview = (WebView) _this.findViewById(R.id.magicwand_vip_xuanzhe_item_webview);

		WebSettings settings = webview.getSettings();
		settings.setLoadWithOverviewMode(true);
		settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		webview.getSettings().setDefaultTextEncodingName("UTF-8");
		// A CSS rule capping images at the view width is prepended to the HTML, so wide images
		// scale down together with the overview-mode and single-column settings.
		String style = "<style type='text/css'>img{max-width:100%;}</style>";
		// With a null base URL, the string is loaded as inline HTML decoded as UTF-8.
		webview.loadDataWithBaseURL(null, style + data.getCb_content(), "text/html", "UTF-8", null);
	}

	@Override
	public void onClick(View v) {
	}
}
