/*
 * Shows either a remote web page or an inline HTML snippet, both taken from the launching intent's
 * "url" extra, under a title from the "title" extra. An http or https value is loaded as a page: a
 * WebChromeClient sends load progress through mhandle to the progress bar and replaces the title
 * with the page's own, and a WebViewClient closes the loading dialog on page finish and keeps
 * clicked links inside this WebView. Any other value is treated as HTML markup. The back control
 * and the hardware back key step back through the WebView history first and finish the activity
 * only when none is left; the close button finishes at once.
 */
package com.fendato.magicwand_X.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.drabeno.util.DrabenoAlertDialog;
import com.fendato.magicwand_X.BasicActivity;
import com.fendato.magicwand_X.R;

public class MagicWandCommonWebView extends BasicActivity {
	/**
	 * Kept so anonymous listeners and clients can reach the activity (finish, url field) without a
	 * qualified this.
	 */
	private MagicWandCommonWebView activity = this;
	private String title, url;
	private ProgressBar pb_view;
	private WebView wb_view,content;
	/**
	 * Built with the activity on the main thread, so progress messages sent from the chrome client
	 * update the bar there; returning false lets the Handler's own handleMessage run too, which
	 * this Handler does not override.
	 */
	Handler mhandle = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				int progress = msg.arg1;
				// At 100 the bar is hidden; any lower value shows it again, so a later navigation
				// brings the bar back.
				if(progress == 100){
					pb_view.setVisibility(View.GONE);
				}else{
					pb_view.setVisibility(View.VISIBLE);
					pb_view.setProgress(progress);
				}
				
				break;
			default:
				break;
			}
			return false;
		}
	});

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = getIntent().getExtras();
		// Both extras are optional: a missing title gets a fixed placeholder text, and a missing
		// url becomes empty, which fails the http check and loads only the style block as HTML.
		title = bundle.containsKey("title") ? bundle.getString("title") : "加载中...";
		url = bundle.containsKey("url") ? bundle.getString("url") : "";
		// onCreate already runs on the UI thread, so this runnable executes at once; the layout
		// must be set before initView looks up its views.
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				setContentView(R.layout.magicwand_common_webview);
				setTitle(title);
				setBack(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// The back control pops WebView history first, so a user who followed
						// links returns page by page before leaving.
						if(wb_view != null && wb_view.canGoBack()){
							wb_view.goBack();
						}else{
							activity.finish();
						}
					}
				});
				findViewById(R.id.magicwand_close).setVisibility(View.VISIBLE);
				findViewById(R.id.magicwand_close).setOnClickListener(
						new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								activity.finish();
							}
						});
				initView();
			}
		});

	}

	public void initView() {
	    pb_view = (ProgressBar) activity.findViewById(R.id.pb_view);
		wb_view = (WebView) findViewById(R.id.magicwand_announcement_details_content);
		wb_view.getSettings().setDefaultTextEncodingName("UTF-8");
		wb_view.getSettings().setPluginState(WebSettings.PluginState.ON);
		wb_view.getSettings().setJavaScriptEnabled(true);
		wb_view.getSettings().setSupportZoom(true);
		wb_view.getSettings().setBuiltInZoomControls(true);
		wb_view.getSettings().setUseWideViewPort(true);
		wb_view.getSettings().setLoadWithOverviewMode(false);
		wb_view.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		wb_view.setInitialScale(2);
		if(url.startsWith("http://") || url.startsWith("https://")){
			wb_view.setWebViewClient(new WebViewClient() {

	            @Override
	            public void onPageFinished(WebView view, String url) {
	                super.onPageFinished(view, url);
	                DrabenoAlertDialog.closeDialog();
	            }

	            @Override
	            public boolean shouldOverrideUrlLoading(WebView view, String url) {
	            	// The parameter shadows the field, hence activity.url; returning true after
	            	// loading it here keeps navigation in this WebView instead of handing the link
	            	// to another app.
	            	activity.url = url;
	                wb_view.loadUrl(url);
	                return true;
	            }
	            
	            @Override
	            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
	                super.onReceivedError(view, errorCode, description,
	                        failingUrl);
	            }
	        });
			WebChromeClient wvcc = new WebChromeClient() {
	            @Override
	            public void onReceivedTitle(WebView view, String title) {
	                super.onReceivedTitle(view, title);
	                // Once the page reports its title, it replaces the one passed in the extras.
	                setTitle(title);
	            }

	            @Override
	            public void onProgressChanged(WebView view, int newProgress) {
	                super.onProgressChanged(view, newProgress);
	                Message msg = new Message();
	                msg.arg1 = newProgress;
	                // Sends what=1 with the progress in arg1, matching case 1 in mhandle; for
	                // example 45 shows the bar at 45, and 100 hides it.
	                mhandle.obtainMessage(1, newProgress, newProgress).sendToTarget();
	            }
	        };
	        wb_view.setWebChromeClient(wvcc);
	        // Shown only on the URL path, and closed again from onPageFinished.
	        DrabenoAlertDialog.loadDialog(activity);
			wb_view.loadUrl(url);
		}else{
			// Caps images at the view width so large pictures in the snippet do not overflow; the
			// base URL is null.
			String style = "<style type='text/css'>img{max-width:100%;}</style>";
			wb_view.loadDataWithBaseURL(null, style + url, "text/html", "UTF-8", null);
		}
	}
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean flag = false;
        // Back with history goes back and returns true to consume the key; back without history
        // finishes the activity; every other key returns false, reporting it unhandled.
        if (keyCode == KeyEvent.KEYCODE_BACK && wb_view.canGoBack()) { // 表示按返回键
            // 时的操作
            wb_view.goBack(); // 后退
            flag = true;
        }else if(keyCode == KeyEvent.KEYCODE_BACK ){
        	this.finish();
        }
        return flag;
    }
}
