/*
 * Shows a legal notice for a channel and, once the user confirms, asks the server to switch the
 * user's channel, refreshes the user and returns to the home screen. The channel comes from the
 * intent's "data" extra: the WebView renders its legal text, and its ids feed the request.
 * Confirming shows a loading dialog and starts myThread, which calls the update endpoint and
 * reports back through myHandler. Code 0 shows a toast. Code 1 saves the channel and refreshes the
 * user on a second thread, which then posts code 2 to open the home screen. The "user" preferences
 * and the dialog are shared across these steps.
 */
package com.fendato.magicwand_X.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.Toast;

import com.fendato.magicwand_X.R;
import com.fendato.magicwand_X.data.MagicWandChannelData;
import com.fendato.magicwand_X.http.MagicWandHttpClient;
import com.fendato.magicwand_X.http.MagicWandHttpCorner;
import com.fendato.magicwand_X.util.MagicWandCloseActivity;
import com.fendato.magicwand_X.util.Tools;
import com.umeng.analytics.MobclickAgent;

import io.vov.vitamio.utils.Log;

import java.io.IOException;
import java.net.URISyntaxException;

import org.json.JSONException;
import org.json.JSONObject;

public class MagicWandXiuGaiItems extends Activity implements View.OnClickListener{
	
	private TextView text;
	private WebView webview;
	private MagicWandChannelData data;
	private Dialog dialog;
	private SharedPreferences sp;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The "user" preferences hold session values: "area" picks the layout, "access_token"
		// authorises the request, and "ub_to_channel" and "area" are rewritten after success.
		sp = getSharedPreferences("user", MODE_APPEND);
		System.out.println("reslut====>user");
		Log.i("relust","name  state====>user",MODE_APPEND);	
		// Only an area value of "1" selects the alternate layout; any other value, including the
		// default "0" when unset, uses the standard one.
		if(sp.getString("area", "0").equals("1")){
			setContentView(R.layout.magicwand_vip_xuanzhe_item_cafard);
		}else{
			setContentView(R.layout.magicwand_vip_xuanzhe_item);
		}
		
		initView();		
	}
 
    @Override  
    public void onResume() {  
        super.onResume();
        
       
        MobclickAgent.onResume(this); // 采集基本性能  
    }  
   
    @Override  
    public void onPause() {  
        super.onPause();
       
        MobclickAgent.onPause(this);
    }  
	
	private void initView(){
		// The extra must be present, since its legal text, channel id and area are read by the
		// page, the cancel button and the worker thread.
		data = (MagicWandChannelData) getIntent().getSerializableExtra("data");
		
		text = (TextView) findViewById(R.id.maicwand_vip_xuanzhe_item_title);
		text.setText("法律声明");
		webview = (WebView) findViewById(R.id.magicwand_vip_xuanzhe_item_webview);
		
		findViewById(R.id.magicwand_vip_xuanzhe_item_run).setOnClickListener(this);
		findViewById(R.id.magicwand_vip_xuanzhe_item_queding).setOnClickListener(this);
		findViewById(R.id.magicwand_landing_run).setOnClickListener(this);
	
		WebSettings settings = webview.getSettings();
		settings.setLoadWithOverviewMode(true);
		settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		// Prepending this rule scales images in the legal HTML down to the WebView width;
		// SINGLE_COLUMN and overview mode keep the text within the same width.
		String style = "<style type='text/css'>img{max-width:100%;}</style>";
		webview.getSettings().setDefaultTextEncodingName("UTF-8");
		webview.loadDataWithBaseURL(
								null, 
								style + data.getLegal(), 
								"text/html", 
								"UTF-8", 
								null);
		
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.magicwand_landing_run://返回
			finish();
			break;
		// Cancel reopens MagicWandXiuGaiItem with the same channel and finishes this screen, so
		// going back does not land here again.
		case R.id.magicwand_vip_xuanzhe_item_run://取消
			Intent intent = new Intent(MagicWandXiuGaiItems.this, MagicWandXiuGaiItem.class);
			intent.putExtra("data", data);
			startActivity(intent);
			finish();
			break;
		case R.id.magicwand_vip_xuanzhe_item_queding://确定
			// Offline, the error is shown before any dialog or thread exists, so nothing needs
			// dismissing.
			if(!Tools.checkNetWorkStatus(MagicWandXiuGaiItems.this)){
				Tools.showNetWorkErrorMsg(MagicWandXiuGaiItems.this);
				break;
			}
			// The dialog is assigned before the thread starts because handler cases 0 and 2
			// dismiss it.
			dialog = Tools.showLoadingDialog(MagicWandXiuGaiItems.this);
			dialog.show();
			new Thread(new myThread()).start();
			break;
		}
	}

	/**
	 * Created during construction on the main thread, so messages run where views and toasts may
	 * be touched: 0 carries a failure text, 1 means accepted, 2 means the user refresh finished.
	 */
	Handler myHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
					String msgs = (String) msg.obj;
					Toast.makeText(MagicWandXiuGaiItems.this, msgs, Toast.LENGTH_SHORT).show();
					dialog.dismiss();
				break;
			case 1:
					String msgText = (String) msg.obj;
					// The channel id is stored locally only after the server accepted it; the
					// worker has already stored the new area.
					sp.edit().putString("ub_to_channel", data.getCb_id()).commit();
					
					// The refresh runs off the main thread, and the dialog stays up until code 2
					// arrives.
					th = new Thread(new Runnable() {
						@Override
						public void run() {
							MagicWandHttpCorner.refreshUser(MagicWandXiuGaiItems.this);
							myHandler.obtainMessage(2, "刷新用户的信息").sendToTarget();
							if(th.isInterrupted()){
								th.isInterrupted();
							}
							
						}
					});
					th.start();		
				break;
			case 2:
					Intent intent = new Intent(MagicWandXiuGaiItems.this,MagicWandHomeMain.class);
					startActivity(intent);
					// The home screen is started before the exit call and before this activity
					// finishes.
					MagicWandCloseActivity.getInstance().exit();
					dialog.dismiss();
					finish();
				break;
			}
		}
	};
	Thread th = null;
	
	class myThread implements Runnable{
		@Override
		public void run() {
			SharedPreferences sp = getSharedPreferences("user", MODE_APPEND);
			// The token defaults to an empty string when no "access_token" is stored.
			String url = "http://api.service.example/index.php/user/updateUserInfo?field=ub_to_channel&value="+data.getCb_id()+"&oauth_token="+sp.getString("access_token", "");
			JSONObject json;
			try {
				json = MagicWandHttpClient.get(url);
				int state = json.getInt("state");
				String msg = json.getString("msg");
				
				// State 1 stores the channel's area so later screens pick the matching layout; any
				// other state sends the server's message to case 0 as a toast.
				if(state == 1){
					sp.edit().putString("area", data.getCb_to_area()).commit();
					myHandler.obtainMessage(1,msg).sendToTarget();
				}else{
					sp.edit().putString("ab_id", sp.getString("area", "")).commit();
					myHandler.obtainMessage(0,msg).sendToTarget();
				}
			} catch (IOException e) {
				e.printStackTrace();
				myHandler.obtainMessage(0,"网络异常，请稍后重试").sendToTarget();
			} catch (JSONException e) {
				e.printStackTrace();
				myHandler.obtainMessage(0,"数据解析失败，请稍后重试").sendToTarget();
			} catch (URISyntaxException e) {
				e.printStackTrace();
				myHandler.obtainMessage(0,"请求地址错误").sendToTarget();
			}
		}
		
	}
	

}
