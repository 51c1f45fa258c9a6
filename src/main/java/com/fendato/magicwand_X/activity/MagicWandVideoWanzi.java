/*
 * Shows the HTML passed in the "url" intent extra in a WebView, titled with the "title" extra; a
 * prepended style rule caps images at the view's width, and the back button finishes the activity.
 */
package com.fendato.magicwand_X.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.fendato.magicwand_X.BasicActivity;
import com.fendato.magicwand_X.R;

public class MagicWandVideoWanzi extends BasicActivity implements OnClickListener {
	private WebView webview;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.magicwand_video_wanzi_cafardi);

		setBack(new OnClickListener() {
			@Override
			public void onClick(View v) {
				_this.finish();
			}
		});
		webview = (WebView) findViewById(R.id.magicwand_video_wanzi_webview);

		WebSettings webSettings = webview.getSettings();
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		Intent intent = getIntent();
		// The "url" extra carries the HTML body to display
		String url = intent.getExtras().getString("url");
		String title = intent.getExtras().getString("title");
		setTitle(title);
		String css = "<style type='text/css'>img{max-width:100%;}</style>";
		webview.getSettings().setDefaultTextEncodingName("UTF-8");
		// With a null base URL, relative paths in the HTML have no site to resolve against.
		webview.loadDataWithBaseURL(null, css + url, "text/html", "UTF-8", null);
	}

	@Override
	public void onClick(View v) {
		v.getId();
	}
}
