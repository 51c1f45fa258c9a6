/*
 * Shows one FAQ topic by id. initView reads the id extra, sets the WebView to overview mode with a
 * single-column layout, and calls getTopicDetail. That method fetches the topic on a new thread
 * and posts code 1 with a map of title, post time and content, or code 2 when an exception is
 * caught. myHandler runs on the main thread, sets the title and renders the content HTML with an
 * image-width style block in front; the timing view is hidden, so the post time in the map is not
 * displayed.
 */
package com.fendato.magicwand_X.activity;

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

public class MagicWandSelfMotionItem extends BasicActivity implements View.OnClickListener {

	//标题
	private TextView title;
	//时间
	private TextView timing;
	//内容
	private WebView content;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.magicwand_announcemetn_details_cafard);

		setTitle("自动答疑详情");
		setBack(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				_this.finish();
			}
		});

		initView();
		
	}

	public void initView() {
		title = (TextView) findViewById(R.id.magicwand_announcement_details_titile);
		timing = (TextView) findViewById(R.id.magicwand_announcement_details_timing);
		timing.setVisibility(View.GONE);
		content = (WebView) findViewById(R.id.magicwand_announcement_details_content);
		
		// The id extra carries the tb_id chosen on the list screen and is appended to the query as
		// is.
		String tb_id = getIntent().getStringExtra("id");
		
		WebSettings mWebSettings=content.getSettings();  
        mWebSettings.setLoadWithOverviewMode(true);  
        mWebSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		
		getTopicDetail(tb_id);
	}
	
	Handler myHandler = new Handler(){
		public void handleMessage(Message msg) {
			switch(msg.what){
			// Code 1 carries the map built in getTopicDetail; code 2 only shows the load-failed
			// toast.
			case 1:
				@SuppressWarnings("unchecked")
				HashMap<String, String> map = (HashMap<String, String>)msg.obj;
				title.setText(map.get("tb_title"));
				String contents = map.get("tb_content");
				content.getSettings().setDefaultTextEncodingName("UTF-8");  
			    // 限制图片宽度不超过屏幕
			    String data = "<style type='text/css'>img{max-width:100%;}</style>"; 
			    // A null base URL is used, and the style block is concatenated in front of the
			    // server content before loading it as UTF-8 HTML.
			    content.loadDataWithBaseURL(null, data+contents, "text/html", "UTF-8", null );
				break;
			case 2:
				Toast.makeText(MagicWandSelfMotionItem.this, "加载失败", Toast.LENGTH_SHORT).show();
				break;
				
			}
		};
		
	};
	
	public void getTopicDetail(final String tb_id){
		
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				
				
				String uri = "http://api.magicwand.example/index.php/index/getTopicDetail?isTags=0&tb_id=" + tb_id;
				try {
					JSONObject obj = MagicWandHttpClient.get(uri);
					// A state other than 1 posts no message, so the screen stays blank without the
					// failure toast.
					int state = obj.getInt("state");
					//如果返回状态码为1，代表接口访问成功。
					if(state == 1){
						JSONObject data = obj.getJSONObject("data");
						String tb_title = data.getString("tb_title");
						String tb_time_post = data.getString("tb_time_post");
						String tb_content = data.getString("tb_content");
						HashMap<String , String> map = new HashMap<String, String>();
						map.put("tb_title", tb_title);
						map.put("tb_time_post", tb_time_post);
						map.put("tb_content", tb_content);
						myHandler.obtainMessage(1, map).sendToTarget();
					}
				} catch (IOException e) {
					e.printStackTrace();
					myHandler.obtainMessage(2).sendToTarget();
				} catch (JSONException e) {
					e.printStackTrace();
					myHandler.obtainMessage(2).sendToTarget();
				} catch (URISyntaxException e) {
					e.printStackTrace();
					myHandler.obtainMessage(2).sendToTarget();
				}
			}
		}).start();
	
	}

	/**
	 * Required by View.OnClickListener; the switch has only a default branch, so every click is
	 * ignored.
	 */
	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		default:
			break;
		}
		
	}

}
