/*
 * Shows the game list. initView starts a loader thread when a network is available and otherwise
 * shows a network error. The loader fetches the Android game list over HTTP and, for each entry,
 * posts a map with image, text and downloadurl keys. A Handler appends each map to list and
 * rebuilds the adapter on the main thread, and load failures post LOADERROR, which shows the
 * network error message.
 */
package com.fendato.magicwand_X.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.WebImageView;

import com.drabeno.util.Tools;
import com.fendato.magicwand_X.MagicWandApplication;
import com.fendato.magicwand_X.R;
import com.fendato.magicwand_X.adapter.MagicWandGameAdapter;
import com.fendato.magicwand_X.http.MagicWandHttpClient;

import java.io.IOException;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 游戏
 **/
public class MagicWandGameFragment extends Fragment {
	private WebImageView title;
	private ListView listview;
	private List<HashMap<String ,String > > list;
	private MagicWandGameAdapter adapter;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.magicwand_game_framgnet, null);
		initView(view);
		return view;
	}
	public void initView(View view){
		title = (WebImageView) view.findViewById(R.id.magicwand_game_title);
		listview = (ListView) view.findViewById(R.id.magicwand_game_list);
		// A fresh list is created on each initView, so a recreated view starts empty.
		list = new ArrayList<HashMap<String,String>>();
		boolean wang = Tools.checkNetWorkStatus(getActivity());
		if(wang){
			new Thread(new myThread()).start();
		}else{ 
			Tools.showNetWorkErrorMsg(getActivity());
		}
	}
	/**
	 * 加载游戏列表
	 */
	class myThread implements Runnable{private static final int GETGAME = 0;private static final int LOADERROR = 1;
	@Override
	public void run() {
		// Each game is posted as its own message, so the list grows one row at a time as the
		// handler receives them.
		String url = "http://api.training.example/index.php/index/getGameList"+"?sort=android"+"&oauth_token="+MagicWandApplication.sp.getString("access_token", "");
		try {
			JSONObject json = MagicWandHttpClient.get(url);
			// Only state 1 is read; any other state posts nothing, which leaves the list empty
			// with no error message.
			if(json.getInt("state") == 1){
				JSONObject data = json.getJSONObject("data");
				JSONArray array = data.getJSONArray("datas");
				int length = array.length();
				for(int i=0;i<length;i++){
					JSONObject item = array.getJSONObject(i);
					
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("image", item.getString("icon"));
					map.put("text", item.getString("name"));
					map.put("downloadurl", item.getString("downloadurl"));
					myHandler.obtainMessage(GETGAME, map).sendToTarget();
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
			myHandler.obtainMessage(LOADERROR).sendToTarget();
		} catch (JSONException e) {
			e.printStackTrace();
			myHandler.obtainMessage(LOADERROR).sendToTarget();
		} catch (URISyntaxException e) {
			e.printStackTrace();
			myHandler.obtainMessage(LOADERROR).sendToTarget();
		}
	}

	
	/**
	 * This Handler is built when myThread is constructed in initView, which runs on the main
	 * thread from onCreateView, so it is bound to the main looper.
	 */
	Handler myHandler = new Handler(){
		
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case GETGAME:
				// A new adapter is created for every row, so the ListView is re-bound once for
				// each game received.
				list.add((HashMap<String, String>) msg.obj);
				adapter = new MagicWandGameAdapter(getActivity(), list);
				listview.setAdapter(adapter);
				break;
			case LOADERROR:
				Tools.showNetWorkErrorMsg(getActivity());
				break;
			default:
				break;
			}
		}
	};}
	

}
