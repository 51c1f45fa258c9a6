/*
 * Activity for choosing friends to mention: it loads the friend list from FriendManage and shows
 * it in a pull-to-refresh list. Each returned entity's data is a JSON object mapping group names
 * to arrays of friends. These are flattened into one PageList, with a group-title Friend placed
 * before each non-empty group. Pulling in either direction reloads the whole list. "完成" returns
 * the friends whose isSelected is positive under "atFriend" with result code 1.
 */
package com.fendato.magicwand_X.activity.post.action;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.drabeno.entity.DrabenoEntity_I;
import com.drabeno.entity.DrabenoManager_I;
import com.drabeno.entity.PageList;
import com.drabeno.framework.xmpp.entity.Entity;
import com.drabeno.framework.xmpp.entity.Friend;
import com.drabeno.http.DrabenoException;
import com.drabeno.http.Response;
import com.drabeno.util.DrabenoAlertDialog;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.RequestParams;
import com.fendato.magicwand_X.BasicActivity;
import com.fendato.magicwand_X.R;
import com.fendato.magicwand_X.adapter.post.MagicWandPostAtFriendtAdaper;
import com.fendato.magicwand_X.http.data.FriendManage;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MagicWandPostThemeAt extends BasicActivity  {
	private TextView tv_head_right;
    private PullToRefreshListView lv_view;
    private MagicWandPostAtFriendtAdaper adapter;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				setContentView(R.layout.magicwand_post_my_release_post);
				initView();
			}
		});

	}

	private void initView() {
		setTitle("选择好友");
		setBack(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				_this.finish();
			}
		});
		tv_head_right=(TextView) findViewById(R.id.tv_head_right);
		tv_head_right.setText("完成");
		tv_head_right.setVisibility(View.VISIBLE);
		tv_head_right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The selection is read back from the adapter's entries, so the isSelected flags
				// must be kept on those Friend objects.
				ArrayList<DrabenoEntity_I> list = adapter.getList();
				ArrayList<DrabenoEntity_I> atlist =new ArrayList<DrabenoEntity_I>();
				if(list!=null&&list.size()>0){
					for(int i=0;i<list.size();i++){
						if(((Friend)list.get(i)).isSelected>0){
							atlist.add(list.get(i));
						}
					}
				}
				Intent intent = new Intent();
		        Bundle bundle = new Bundle();
		        bundle.putSerializable("atFriend", atlist);
		        intent.putExtras(bundle);

		        // Result code 1 is used, not RESULT_OK (-1), so the caller must test for 1.
		        setResult(1, intent);
				finish();
			}
		});

		lv_view = (PullToRefreshListView) findViewById(R.id.lv_view);
		// Both pull directions call the same full reload with empty params, so pulling up reloads
		// everything rather than fetching a next page.
		lv_view.setMode(PullToRefreshBase.Mode.BOTH);
		lv_view.getLoadingLayoutProxy(false, true).setPullLabel(
				getString(R.string.pull_to_load));
		lv_view.getLoadingLayoutProxy(false, true).setRefreshingLabel(
				getString(R.string.loading));
		lv_view.getLoadingLayoutProxy(false, true).setReleaseLabel(
				getString(R.string.release_to_load));
		lv_view.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// Loading only starts while the view reports it is refreshing.
				if(lv_view.isRefreshing()){
					getFriendList();
				}
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				if(lv_view.isRefreshing()){
					getFriendList();
				}
			}
			
		});
		adapter = new MagicWandPostAtFriendtAdaper(_this);
		lv_view.setAdapter(adapter);
		// The blocking dialog is shown only for this first load; pulls rely on the list's own
		// indicator.
		DrabenoAlertDialog.loadDialog(_this);
		getFriendList();
	}
	/**
	 * Sets the "last updated" label to the current time in month-day hour:minute form.
	 */
	private void initRefreshTime() {
		lv_view.getLoadingLayoutProxy().setLastUpdatedLabel(
				getResources().getString(
						R.string.xlistview_header_last_time)
						+ new SimpleDateFormat("MM-dd HH:mm")
								.format(new Date()));
	}
	private void getFriendList() {
		
		RequestParams params = new RequestParams();

		FriendManage.getInstance().getFriendList(params, new DrabenoManager_I.OnAsynGetListListener(){

			@Override
			public void OnAsynRequestFail(String errorCode, String errorMsg) {
				toast(errorMsg);
				DrabenoAlertDialog.closeDialog();
				initRefreshTime();
				// Failure also ends the refresh, so the spinner does not stay visible.
				lv_view.onRefreshComplete();
			}

			@Override
			public void OnGetListDone(ArrayList<DrabenoEntity_I> list) {
				DrabenoAlertDialog.closeDialog();
				initRefreshTime();
				lv_view.onRefreshComplete();
				// A null or empty result only shows a toast and leaves the current list untouched.
				if(list != null && list.size() > 0){
					PageList pl = new PageList();
					for(int i=0;i<list.size();i++)
					{
						// A parse error skips the rest of that entity's groups, but entries
						// already added to pl are kept.
						Response res = new Response(((Entity)list.get(i)).data);
				        try {

				        	  // 将最外层的JSON转为JSONObject
			              JSONObject jo;
							jo = res.asJSONObject();
							Iterator<String> it = jo.keys();
			                
			                // 遍历各分组，将分组标题与其中的好友加入列表
			                while (it.hasNext()) {
			                    String key = it.next();
			                    JSONArray array = jo.getJSONArray(key);
			                    if(array.length() > 0){
			                    	// ub_id 为 -1 的条目作为分组标题
			                    	Friend f = new Friend();
			                    	f.ub_id = -1;
			                    	f.ub_nickname = key;	
			                    	pl.add(f);
			                    }
			                    
			                    // Example: {"G":[a,b],"H":[]} yields title G, then a and b, while
			                    // H adds nothing.
			                    for(int j=0;j<array.length();j++){
			                    	JSONObject jsonobject = array.getJSONObject(j);
			                    	pl.add(new Friend(jsonobject));
			                    }
			                }
						} catch (DrabenoException e) {
							e.printStackTrace();
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					// The old entries are dropped before the new list is added, so a reload
					// replaces the list rather than duplicating it.
					adapter.removeAllNoRefresh();
					adapter.addList(pl, false);
				}
				else{
					toast("没有相关数据");
				}
			}
			
		});
	}
}
