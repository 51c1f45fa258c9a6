/*
 * Shows one announcement by id. onCreate picks a layout from the stored "area" preference and then
 * calls initView, which reads the "id" extra, sets up the WebView and starts getTopicDetail. That
 * method fetches the announcement on a worker thread and hands the result to myHandler as message
 * 1, or as message 2 on any failure. Because myHandler runs on the main thread, it is the only
 * place the title, time and HTML body are written to the views. The back control finishes the
 * activity, and resume and pause are reported to the analytics agent.
 */
package com.fendato.magicwand_X.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.Toast;

import com.fendato.magicwand_X.R;
import com.fendato.magicwand_X.http.MagicWandHttpClient;
import com.fendato.magicwand_X.util.MagicWandCloseActivity;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 公告页面
 *
 */
public class MagicWandAnnouncementDetails extends Activity implements View.OnClickListener {
	/**
	 * Filled once in initView; myHandler is the only code that writes to them afterwards.
	 */
	private TextView title, timing;
	private WebView content;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// An "area" value of "1" selects the alternate layout; any other value uses the standard
		// one, including the empty default when the key is missing.
		String area = getSharedPreferences("user", MODE_APPEND).getString("area", "");
		if ("1".equals(area)) {
			setContentView(R.layout.magicwand_announcemetn_details_cafard);
		} else {
			setContentView(R.layout.magicwand_announcemetn_details);
		}
		MagicWandCloseActivity.getInstance().addActivity(this);
		initView();
	}

	public void initView() {
		title = (TextView) findViewById(R.id.magicwand_announcement_details_titile);
		timing = (TextView) findViewById(R.id.magicwand_announcement_details_timing);
		content = (WebView) findViewById(R.id.magicwand_announcement_details_content);
		findViewById(R.id.magicwand_landing_run).setOnClickListener(this);
		// If the extra is absent this is null, and String.valueOf then yields the text "null",
		// which is what gets sent as tb_id.
		String tb_id = getIntent().getStringExtra("id");
		WebSettings mWebSettings = content.getSettings();
		// Overview mode together with single-column layout makes the WebView fit the announcement
		// body to the screen width.
		mWebSettings.setLoadWithOverviewMode(true);
		mWebSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		getTopicDetail(tb_id);
	}

	/**
	 * 获取公告详细内容
	 * 
	 * @param tb_id
	 */
	public void getTopicDetail(final String tb_id) {
		// Runs the request off the main thread; results reach the UI only as myHandler messages, 1
		// carrying the field map and 2 for failure.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					String url = "http://api.service.example/index.php/index/getTopicDetail?isTags=0&tb_id=" + URLEncoder.encode(String.valueOf(tb_id), "UTF-8");
					JSONObject json = MagicWandHttpClient.get(url);
					// Only state 1 counts as success. Any other state sends message 2, and so do a
					// missing key (JSONException), an IOException or a URISyntaxException.
					int state = json.getInt("state");
					if (state == 1) {
						JSONObject object = json.getJSONObject("data");
						String tb_title = object.getString("tb_title");
						String tb_time_post = object.getString("tb_time_post");
						String tb_content = object.getString("tb_content");
						// The map keys match the JSON field names so that case 1 in myHandler can
						// read them back directly.
						HashMap<String, String> map = new HashMap<String, String>();
						map.put("tb_title", tb_title);
						map.put("tb_time_post", tb_time_post);
						map.put("tb_content", tb_content);
						myHandler.obtainMessage(1, map).sendToTarget();
					} else {
						myHandler.sendEmptyMessage(2);
					}
				} catch (IOException e) {
					e.printStackTrace();
					myHandler.sendEmptyMessage(2);
				} catch (JSONException e) {
					e.printStackTrace();
					myHandler.sendEmptyMessage(2);
				} catch (URISyntaxException e) {
					e.printStackTrace();
					myHandler.sendEmptyMessage(2);
				}

			}
		}).start();
	}

	/**
	 * The Handler is created together with the activity on the main thread, so handleMessage runs
	 * where views may be touched.
	 */
	Handler myHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:
				HashMap<String, String> map = (HashMap<String, String>) msg.obj;
				title.setText(map.get("tb_title"));
				timing.setText(map.get("tb_time_post"));
				String body = map.get("tb_content");
				content.getSettings().setDefaultTextEncodingName("UTF-8") ;
				final String mimeType = "text/html" ;
		        final String encoding = "UTF-8" ;
		        // The style is prepended to the body so no image is wider than the WebView; for
		        // example, a 1200px image in a 400px-wide view is drawn 400px wide.
		        String css = "<style type='text/css'>img{max-width:100%;}</style>";
		        // With a null base URL, relative links inside the body have nothing to resolve
		        // against.
		        content.loadDataWithBaseURL(null, css+body, mimeType, encoding, null) ;
				break;
			case 2:
				Toast.makeText(MagicWandAnnouncementDetails.this, "公告加载失败", Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		};
	};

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

	@Override
	public void onResume() {
		super.onResume();
		// Paired with onPause so the analytics agent sees each visible session of this screen.
		MobclickAgent.onResume(this);
	}

	/**
	 * 友盟
	 */
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
