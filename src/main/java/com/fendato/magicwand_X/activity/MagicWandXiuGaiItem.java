/*
 * Shows the detail of one channel item passed as the "data" extra: its title in a TextView and its
 * HTML content in a WebView. An optional "xianshi" extra of "1" hides one linear layout. The
 * confirm button forwards the same item to MagicWandXiuGaiItems and closes this screen, and both
 * back buttons simply finish.
 */
package com.fendato.magicwand_X.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fendato.magicwand_X.R;
import com.fendato.magicwand_X.data.MagicWandChannelData;
import com.umeng.analytics.MobclickAgent;

public class MagicWandXiuGaiItem extends Activity implements View.OnClickListener {

	private TextView text;
	private WebView webview;
	private MagicWandChannelData data;
	private SharedPreferences sp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		sp = getSharedPreferences("user", Context.MODE_APPEND);
		// The default here is "0" rather than "", but either way only an exact "1" chooses the
		// _cafard layout.
		if (sp.getString("area", "0").equals("1")) {
			setContentView(R.layout.magicwand_vip_xuanzhe_item_cafard);
		} else {
			setContentView(R.layout.magicwand_vip_xuanzhe_item);
		}
		initView();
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

	private void initView() {
		LinearLayout layout;
		Intent intent = getIntent();
		// The launching intent must carry extras, because getExtras() is dereferenced directly;
		// callers that set "data" satisfy this.
		String xianshi = intent.getExtras().getString("xianshi");
		layout = (LinearLayout) findViewById(R.id.magicwand_vip_xuanzhe_item_linearlayout);
		// Only the exact string "1" hides the layout; an absent extra or any other value shows it.
		if (xianshi != null && xianshi.equals("1")) {
			layout.setVisibility(View.GONE);
		} else {
			layout.setVisibility(View.VISIBLE);
		}

		// "data" must be present, since its title and content are read immediately.
		data = (MagicWandChannelData) intent.getSerializableExtra("data");
		text = (TextView) findViewById(R.id.maicwand_vip_xuanzhe_item_title);
		text.setText(data.getCb_title());

		webview = (WebView) findViewById(R.id.magicwand_vip_xuanzhe_item_webview);
		findViewById(R.id.magicwand_vip_xuanzhe_item_run)
				.setOnClickListener(this);
		findViewById(R.id.magicwand_vip_xuanzhe_item_queding)
				.setOnClickListener(this);
		findViewById(R.id.magicwand_landing_run).setOnClickListener(this);
		WebSettings webSettings = webview.getSettings();
		// Overview mode with single-column layout makes the HTML fit the screen width.
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		webview.getSettings().setDefaultTextEncodingName("UTF-8");
		// The CSS prefix caps image width at the view's width; the content is loaded with no base
		// URL as UTF-8 HTML.
		String css = "<style type='text/css'>img{max-width:100%;}</style>";
		webview.loadDataWithBaseURL(null, css + data.getCb_content(),
				"text/html", "UTF-8", null);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.magicwand_vip_xuanzhe_item_run:
			finish();
			break;
		case R.id.magicwand_vip_xuanzhe_item_queding:
			Intent intent = new Intent(MagicWandXiuGaiItem.this,
					MagicWandXiuGaiItems.class);
			intent.putExtra("data", data);
			startActivity(intent);
			// This screen finishes after starting the next one, so going back from
			// MagicWandXiuGaiItems skips this screen.
			finish();
			break;
		case R.id.magicwand_landing_run:
			finish();
			break;
		default:
			break;
		}
	}

}
