/*
 * Shows a pull-to-refresh grid of "ad" topics and plays a topic's video when it is tapped. On
 * creation, and on each pull, myThread fetches the list off the main thread. It stores it in the
 * shared list field and sends VALUE to myHandler, which passes the list to the adapter and ends
 * the refresh. Offline, the list comes from the SQLite cache instead. A tap fetches the topic
 * detail on a new thread, and a video URL comes back as message 1. The handler then starts
 * MagicWandVideoAdvertisement, first asking for confirmation when off Wi-Fi and the "wifi"
 * preference is false.
 */
package com.fendato.magicwand_X.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import com.drabeno.util.Tools;
import com.drabeno.widget.YMDialog;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.fendato.magicwand_X.MagicWandApplication;
import com.fendato.magicwand_X.R;
import com.fendato.magicwand_X.activity.MagicWandVideoAdvertisement;
import com.fendato.magicwand_X.adapter.MagicWandMenuAdapter;
import com.fendato.magicwand_X.data.MagicWandTopicListData;
import com.fendato.magicwand_X.db.MySQLiteStatement;
import com.fendato.magicwand_X.http.MagicWandHttpClient;
import com.fendato.magicwand_X.http.MagicWandHttpCorner;

import java.io.IOException;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MagicWandAdvertisementFragment extends Fragment{
	private PullToRefreshGridView gridview;
	private ImageView title;
	private Dialog dialog;
	private MagicWandMenuAdapter adapter;
	private MySQLiteStatement mysql;
	private List<MagicWandTopicListData> list = new ArrayList<MagicWandTopicListData>();
	/**
	 * what code for "list loaded". Video URLs use what 1, and any other code is ignored.
	 */
	private static final int VALUE = 0;
	/**
	 * Used in the list URL and the cache query. The detail request hardcodes sort=ad separately.
	 */
	private String sort = "ad";
	/**
	 * Reloaded from the "wifi" preference on every message 1, so a choice made in the confirmation
	 * dialog lasts only until the next tap.
	 */
	private boolean isWifiPay = false;
	AdapterView.OnItemClickListener itemclick = new AdapterView.OnItemClickListener(){
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			MagicWandTopicListData listdata = (MagicWandTopicListData) parent.getItemAtPosition(position);
			final String id_a = listdata.getTb_id();
			boolean wan = Tools.checkNetWorkStatus(getActivity());
    		if(!wan){
    		    Toast.makeText(getActivity(), "当前无网络服务，请检查网络", Toast.LENGTH_LONG).show();
    		}else{
    			// Shown before the request starts. The finally block below posts its dismissal
    			// whatever the outcome.
    			dialog.show();
    			new Thread(new Runnable(){
					public void run(){
						String accessToken = MagicWandApplication.sp.getString("access_token", "");
		    			String url = "http://api.vendor.example/index.php/index/getTopicDetail?tb_id="+id_a+"&sort=ad&oauth_token="+accessToken;
    			        try {
    				        // A play URL is produced only when "state" exists, is not null and
    				        // equals 1. It is taken from data.tb_content_attach[0]. An empty array
    				        // makes getJSONObject(0) throw JSONException, which is caught, so
    				        // nothing plays.
    				        JSONObject data = MagicWandHttpClient.get(url);
    				        if(data != null && data.has("state")){
    					        if(!data.isNull("state")){
    						        int state = data.getInt("state");
    						        if(state == 1){
    							        JSONArray arr = data.getJSONObject("data").getJSONArray("tb_content_attach");
                                        JSONObject item = arr.getJSONObject(0);
                                        String is_msg = item.getString("is_img");
                                        String url_a = item.getString("url");
                                        // only attachments of type "2" are played as video
                                        if(is_msg.equals("2")){
                                        	// The URL travels as msg.obj to case 1 of myHandler,
                                        	// which runs on the main thread.
                                        	myHandler.obtainMessage(1, url_a).sendToTarget();
                                        }
    						        }
    					        }
    				        }
    			        } catch (IOException e) {
    				        e.printStackTrace();
    			        } catch (JSONException e) {
    				        e.printStackTrace();
    			        } catch (URISyntaxException e) {
    				        e.printStackTrace();
    			        } finally {
    			        	// Posted to the main thread because the dialog may only be touched
    			        	// there. Case 1 may already have dismissed it, hence the isShowing
    			        	// check.
    			        	myHandler.post(new Runnable(){
    			        		public void run(){
    			        			if(dialog != null && dialog.isShowing()){
    			        				dialog.dismiss();
    			        			}
    			        		}
    			        	});
    			        }
    			}
    		}).start();
    	}
    }
	};
	
	Handler myHandler = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case VALUE:
				if(dialog != null && dialog.isShowing()){
					dialog.dismiss();
				}
				// list is whatever myThread or the cache query last assigned; reading it here,
				// after the message, keeps the read on the main thread.
				adapter.addList(list);
				// Stops the pull-to-refresh indicator, which otherwise keeps spinning.
				gridview.onRefreshComplete();
				break;
            case 1:	
        		if(dialog != null && dialog.isShowing()){
					dialog.dismiss();
				}
				final String url = (String)msg.obj;
    			// Checked again because the network may have dropped while the detail request ran.
    			boolean wan = Tools.checkNetWorkStatus(getActivity());
    			if(wan){
        			isWifiPay = MagicWandApplication.sp.getBoolean("wifi", false);
        			// ask before playing over mobile data unless the user already allowed it
        	    	if(!isWifiPay && !Tools.isWifiConnection(getActivity())){
        				    final YMDialog ym = new YMDialog(getActivity(), 3);
        				    ym.setTitle("提示").setHintMsg(getResources().getString(R.string.wifi_hint)).
        					setCloseButton("取消", new View.OnClickListener(){
        				    public void onClick(View v) {
        					    isWifiPay = false;
        				    	ym.dismiss();
        					}
        			    }).setConfigButton("确定", new View.OnClickListener() {					
        				    public void onClick(View v) {
        				    	ym.dismiss();
        				    	isWifiPay = true;
        				    	Intent intent = new Intent(getActivity(), MagicWandVideoAdvertisement.class);
      	    		            intent.putExtra("url", url);
      	    		            startActivity(intent);
        				    }
        			    });
        	    	}else{
        	    		    Intent intent = new Intent(getActivity(), MagicWandVideoAdvertisement.class);
    	    		        intent.putExtra("url", url);
    	    		        startActivity(intent);
        	    	}
    			}
    			break;
            default:
            	break;
		}
	}};
	PullToRefreshBase.OnRefreshListener<GridView> listener = new PullToRefreshBase.OnRefreshListener<GridView>() {

		@Override
		public void onRefresh(PullToRefreshBase<GridView> refreshView) {
			// Without network no thread starts, so the refresh must be completed here or the
			// indicator would never stop.
			boolean wan = Tools.checkNetWorkStatus(getActivity());
    		if(wan){
    			new Thread(new myThread()).start();
    		}else{
    			Tools.showNetWorkErrorMsg(getActivity());
    			gridview.onRefreshComplete();
    		}
			
		}
		
	};
	/**
	 * Runs on a worker thread. It replaces the list field and then messages VALUE so the main
	 * thread picks it up. On any of the three caught exceptions the list keeps its previous value
	 * and loadFailed resets the UI.
	 */
	class myThread implements Runnable{
		public void run(){
			String url = "http://api.vendor.example/index.php/index/getTopicList?sort="+sort+"&oauth_token="+MagicWandApplication.sp.getString("access_token", "");
		    try {
				list = MagicWandHttpCorner.getActionID(url, sort, getActivity());
				myHandler.obtainMessage(VALUE).sendToTarget();
			} catch (IOException e) {
				e.printStackTrace();
				loadFailed();
			} catch (JSONException e) {
				e.printStackTrace();
				loadFailed();
			} catch (URISyntaxException e) {
				e.printStackTrace();
				loadFailed();
			}
		}
	}
	
	/**
	 * Posts its work because the failure is reported from the worker thread and views may only be
	 * changed on the main thread.
	 */
	private void loadFailed(){
		myHandler.post(new Runnable(){
			public void run(){
				if(dialog != null && dialog.isShowing()){
					dialog.dismiss();
				}
				gridview.onRefreshComplete();
			}
		});
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.magicwand_advertisement_fragment, null);
		gridview = (PullToRefreshGridView)view.findViewById(R.id.magicwand_advertisement_gridview);
		gridview.setOnRefreshListener(listener);
		gridview.setOnItemClickListener(itemclick);
		// The adapter starts with the current list, empty on first creation; later loads reach it
		// through addList in myHandler.
		adapter = new MagicWandMenuAdapter(getActivity(), list);
		adapter.setIsChangeTextColor(false);
		gridview.setAdapter(adapter);
		title = (ImageView)view.findViewById(R.id.magicwand_advertisement_title);
		Tools.setImageViewResource(getActivity(), R.drawable.adv_bg, title);
		mysql = new MySQLiteStatement(getActivity());
		boolean wan = Tools.checkNetWorkStatus(getActivity());
		// Created before the worker starts so that VALUE, or loadFailed, always finds a dialog to
		// dismiss.
		dialog = Tools.showLoadingDialog(getActivity());
		if(wan){
			new Thread(new myThread()).start();
		}else{
			// offline: show the cached list
			list = mysql.queryCache1(sort);
			// Queued rather than handled inline, so the cached list reaches the adapter only after
			// onCreateView has returned the view.
			myHandler.obtainMessage(VALUE).sendToTarget();
		}
		return view;
	}
}
