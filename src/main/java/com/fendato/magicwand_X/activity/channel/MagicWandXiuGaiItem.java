/*
 * Shows one channel's title and HTML content from the "data" extra. It hides a button row when the
 * "xianshi" extra is "1". The "run" button closes the screen. The "queding" button opens the legal
 * page MagicWandXiuGaiItems with the same channel and finishes this screen.
 */
package com.fendato.magicwand_X.activity.channel;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fendato.magicwand_X.BasicActivity;
import com.fendato.magicwand_X.MagicWandApplication;
import com.fendato.magicwand_X.R;
import com.fendato.magicwand_X.data.MagicWandChannelData;

/**
 * 包含修改频道项目的详情页面
 */
public class MagicWandXiuGaiItem extends BasicActivity implements View.OnClickListener {

	private WebView webview;
	private TextView text;
	private MagicWandChannelData data;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String area = MagicWandApplication.sp.getString("area", "0");

		setContentView(R.layout.magicwand_vip_xuanzhe_item_cafard);
		if (area.equals("1")) {
			setTitle("频道详情");
		} else {
			setTitle("频道详情");
		}
		setBack(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				_this.finish();
			}
		});
		initView();
	}

	private void initView() {

		Intent intent = this.getIntent();
		// getExtras() assumes the intent carries extras, which shown callers provide through
		// "data". They never set "xianshi", so for them end is null and the row stays visible.
		String end = intent.getExtras().getString("xianshi");
		LinearLayout linear = (LinearLayout) this
				.findViewById(R.id.magicwand_vip_xuanzhe_item_linearlayout);
		if (end != null && end.equals("1")) {
			linear.setVisibility(View.GONE);
		} else {
			linear.setVisibility(View.VISIBLE);
		}

		// The same Serializable object that the list or legal screen put under "data".
		data = (MagicWandChannelData) intent.getSerializableExtra("data");
		text = (TextView) this.findViewById(R.id.maicwand_vip_xuanzhe_item_title);
		text.setText(data.getCb_title());
		webview = (WebView) this.findViewById(R.id.magicwand_vip_xuanzhe_item_webview);

		this.findViewById(R.id.magicwand_vip_xuanzhe_item_run).setOnClickListener(MagicWandXiuGaiItem.this);
		this.findViewById(R.id.magicwand_vip_xuanzhe_item_queding).setOnClickListener(
				MagicWandXiuGaiItem.this);

		WebSettings webSettings = webview.getSettings();
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		webview.getSettings().setDefaultTextEncodingName("UTF-8");
		// Prepended CSS limits images to the view width. Together with SINGLE_COLUMN and overview
		// mode, wide content fits without horizontal scrolling.
		String style = "<style type='text/css'>img{max-width:100%;}</style>";

		// Loads the channel's HTML string directly with a null base URL, as UTF-8 text/html.
		webview.loadDataWithBaseURL(null, style + data.getCb_content(), "text/html", "UTF-8", null);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.magicwand_vip_xuanzhe_item_run:
			MagicWandXiuGaiItem.this.finish();
			break;
		case R.id.magicwand_vip_xuanzhe_item_queding:
			Intent intent = new Intent(MagicWandXiuGaiItem.this, MagicWandXiuGaiItems.class);
			intent.putExtra("data", data);
			MagicWandXiuGaiItem.this.startActivity(intent);
			// Finishing here means the legal page does not stack on top of this screen. Its back
			// action reopens a fresh detail screen instead.
			MagicWandXiuGaiItem.this.finish();
			break;
		default:
			break;
		}
	}
}
