/*
 * Shows a news list. On create it picks one of two layouts from the "area" preference, registers
 * with MagicWandCloseActivity and, when the network check passes, runs getNews on a background
 * thread. getNews parses up to 100 topics and hands them to myHandler. On the main thread,
 * myHandler replaces the list field and the adapter and stops the refresh indicator.
 * Pull-to-refresh repeats the fetch, and tapping a row opens MagicWandAnnouncementDetails with
 * that topic's tb_id as the "id" extra.
 */
package com.fendato.magicwand_X.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;

import com.fendato.magicwand_X.R;
import com.fendato.magicwand_X.adapter.MagicWandListdataAdapter;
import com.fendato.magicwand_X.data.MagicWandTopicListData;
import com.fendato.magicwand_X.http.MagicWandHttpClient;
import com.fendato.magicwand_X.util.MagicWandCloseActivity;
import com.fendato.magicwand_X.util.Tools;
import com.fendato.magicwand_X.view.MagicWandListView;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.net.URISyntaxException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 *资讯界面
 *
 */
public class MagicWandInformationDynamic extends Activity implements View.OnClickListener, MagicWandListView.IXListViewListener{
	private List<MagicWandTopicListData> list;
	private MagicWandListView listview;
	private SharedPreferences sp;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		sp=getSharedPreferences("user", Context.MODE_APPEND);
        // An "area" value of "1" selects the alternate layout; a missing value defaults to "0" and
        // so to the standard one. Both layouts must hold the view ids looked up in initView.
        if (sp.getString("area", "0").equals("1"))
        {
        	setContentView(R.layout.magicwand_information_dynamic_cafard);
        }
        else
        {
        	setContentView(R.layout.magicwand_information_dynamic);
        }
        MagicWandCloseActivity.getInstance().addActivity(MagicWandInformationDynamic.this);
		initView();
	}
	public void onResume() {  
		super.onResume();  
		MobclickAgent.onResume(this);
	}
	public void onPause() {
	       super.onPause();
	       MobclickAgent.onPause(this);
	}
	private void initView() {
		list=new ArrayList<MagicWandTopicListData>();
		findViewById(R.id.magicwand_landing_run).setOnClickListener(this);
		listview=(MagicWandListView) findViewById(R.id.magicwand_main_list);
		listview.setOnItemClickListener(listener);
		listview.setXListViewListener(this);
		// Without a network only the error message shows, and the list stays empty until a refresh
		// succeeds.
		if (Tools.checkNetWorkStatus(MagicWandInformationDynamic.this)) {
			getNews();
		}
		else {
			Tools.showNetWorkErrorMsg(MagicWandInformationDynamic.this);
		}
	}
	AdapterView.OnItemClickListener listener=new AdapterView.OnItemClickListener()
	{
		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			Intent intent=new Intent(MagicWandInformationDynamic.this,MagicWandAnnouncementDetails.class);
			// The row object is read through the list view, so it comes from whichever adapter
			// myHandler set last.
			MagicWandTopicListData map=(MagicWandTopicListData) parent.getItemAtPosition(position);
			intent.putExtra("id", map.getTb_id());
			startActivity(intent);
		}
	};
	public void getNews()
	{
		new Thread(new Runnable() 
		{
			@Override
			public void run() 
			{
				// Each request fills its own list, which message 1 hands to the UI thread, so a
				// failed request leaves the shown list as it was.
				List<MagicWandTopicListData> list=new ArrayList<MagicWandTopicListData>();
				String str="http://api.appservice.example/index.php/index/getTopicList?sort=news&count=100";
				JSONObject jsonObject,jsonData;
				int state;
				try 
				{
					jsonObject = MagicWandHttpClient.get(str);
					state=jsonObject.getInt("state");
					// Any state other than 1 posts nothing, which leaves the current list on
					// screen.
					if (state==1)
					{
						jsonData=jsonObject.getJSONObject("data");
						JSONArray jArray=jsonData.getJSONArray("datas");
						int length=jArray.length();
						for (int i=0;i<length;i++)
						{
							MagicWandTopicListData map = new MagicWandTopicListData();
							JSONObject json=jArray.getJSONObject(i);
							// Every item needs all four keys. A missing one throws, which drops
							// the items parsed so far and posts no message.
							String tb_id=json.getString("tb_id");
							String tb_title=json.getString("tb_title");
							String tb_time_post=json.getString("tb_time_post");
							String tb_image=json.getString("tb_image");
							map.setTb_id(tb_id);
							map.setTb_title(tb_title);
							map.setTb_time_post(tb_time_post);
							map.setTb_image(tb_image);
							list.add(map);
						}
						myHandler.obtainMessage(1, list).sendToTarget();
					}
				}
				catch (IOException | JSONException | URISyntaxException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}
	/**
	 * Message 1 carries a freshly built list. A new adapter is set on each load rather than the
	 * old one being updated, and stopRefresh ends an indicator that onLoad may already have
	 * stopped.
	 */
	Handler myHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
            case 1:
    			list = (List<MagicWandTopicListData>) msg.obj;
    			listview.setAdapter(new MagicWandListdataAdapter(
    					MagicWandInformationDynamic.this, list));
    			listview.stopRefresh();
                break;

            default:
                break;
            }
        };
    };
	@Override
	public void onClick(View v) {
		switch (v.getId())
		{
			case R.id.magicwand_landing_run:
				finish();
				break;
		}
	}
	/**
	 * onLoad runs right away, not after the fetch. The indicator stops and the time is stamped
	 * even when the fetch later fails or there is no network.
	 */
	public void onRefresh() {
		if (Tools.checkNetWorkStatus(MagicWandInformationDynamic.this)) {
			getNews();
		}
		onLoad();
	}
	@Override
	public void onLoadMore() {
		
	}
	private void onLoad() {
		// The refresh time shows month-day and 24-hour hour:minute in the device's default locale.
		SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd HH:mm");
		listview.stopRefresh();
		listview.setRefreshTime(dateFormat.format(new Date(System.currentTimeMillis())));
	}
}
