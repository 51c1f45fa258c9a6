/*
 * Shows one announcement. onCreate sets the layout and back button, then initView binds the views,
 * configures the WebView and calls getTopicDetail with the "id" intent extra. A background thread
 * fetches the topic, packs title, post time and content into a HashMap, and posts message 1 to
 * myHandler. A state other than 1, or an IOException, JSONException or URISyntaxException, posts
 * message 2 instead. The handler runs on the main thread and either fills the views and loads the
 * content as HTML, or shows a failure toast.
 */
package com.fendato.magicwand_X.activity.setting;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.Toast;

import com.fendato.magicwand_X.BasicActivity;
import com.fendato.magicwand_X.R;
import com.fendato.magicwand_X.http.MagicWandHttpClient;

import java.io.IOException;
import java.net.URISyntaxException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 魔杖X 公告详情
 */
public class MagicWandAnnouncementDetails extends BasicActivity implements
		View.OnClickListener {

	/**
	 * These three views are bound in initView before the fetch thread starts, so they are set by
	 * the time the handler uses them.
	 */
	private TextView timing;
	private TextView title;
	private WebView content;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.magicwand_announcemetn_details_cafard);
		findViewById(R.id.tv_title).setVisibility(View.GONE);
		setTitle("");
		setBack(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});

		initView();
		
	}

	public void initView() {
		title = (TextView) findViewById(R.id.magicwand_announcement_details_titile);
		timing = (TextView) findViewById(R.id.magicwand_announcement_details_timing);
		content = (WebView) findViewById(R.id.magicwand_announcement_details_content);
		// If the extra is missing, tb_id is null and the URL ends in the text "null".
		final String tb_id = getIntent().getStringExtra("id");
		
		  /* 设置WebView对象 */ 
		WebSettings settings = content.getSettings(); 
        // Overview mode plus single-column layout scale and reflow the page to fit the view's
        // width.
        settings.setLoadWithOverviewMode(true);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);  
	
	
		// 获取公告详情
		getTopicDetail(tb_id);
	}
	/**
	 * 显示详情
	 */
	Handler myHandler = new Handler() {
		// A Handler created without a Looper binds to the thread that builds the activity, the
		// main thread, so the view updates below run there.
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				HashMap<String, String> map = (HashMap<String, String>) msg.obj;
				title.setText(map.get("tb_title"));
				timing.setText(map.get("tb_time_post"));
				String tb_content= map.get("tb_content");
				content.getSettings().setDefaultTextEncodingName("UTF-8");  
				// Prepending this CSS caps every image at the WebView's width, so wide images in
				// the content shrink to fit.
				String html = "<style type='text/css'>img{max-width:100%;}</style>";
				// With a null base URL, the content has no origin for resolving relative links.
				content.loadDataWithBaseURL(null, html+tb_content, "text/html", "UTF-8", null);  
				break;
			case 2:
				Toast.makeText(MagicWandAnnouncementDetails.this, "公告加载失败，请稍后重试", Toast.LENGTH_SHORT).show();
				break;

			default:
				break;
			}
		}
	};

	/**
	 * 获取详情
	 */
	public void getTopicDetail(final String tb_id) {
		new Thread(new Runnable() {
			@Override
			public void run() {

				String url = "http://api.service.example/index.php/index/getTopicDetail?isTags=0&tb_id=" + tb_id;
				JSONObject json;
				try {
					json = MagicWandHttpClient.get(url);
					// Only state 1 counts as success. Any other value falls through to message 2.
					int state = json.getInt("state");
					if (state == 1) {

						JSONObject data = json.getJSONObject("data");
						String tb_title = data.getString("tb_title");
						String tb_time_post = data.getString("tb_time_post");
						String tb_content = data.getString("tb_content");

						HashMap<String, String> map = new HashMap<String, String>();
						map.put("tb_title", tb_title);
						map.put("tb_time_post", tb_time_post);
						map.put("tb_content", tb_content);

						// 1 标识
						myHandler.obtainMessage(1, map).sendToTarget();
					} else {
						myHandler.sendEmptyMessage(2);
					}

				} catch (IOException e) {
					// Each of the three catch blocks posts message 2, so a failed fetch still ends
					// with a toast and not a silent blank page.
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

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		}
	}
}
