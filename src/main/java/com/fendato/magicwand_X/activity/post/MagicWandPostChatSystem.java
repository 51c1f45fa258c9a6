/*
 * Shows the paged message list for one platform account, passed in as a serialized "friend" extra,
 * and lets the header button open that account's detail screen. onCreate stores the account id in
 * MagicWandApplication.currUid and builds the views; initView wires the list, shows a loading
 * dialog and requests page 1. Every fetch goes through _initLoadPostData, whose callbacks clear
 * the list on page 1 and append on later pages, and a "chat_new_message_action" broadcast reloads
 * page 1. onDestroy resets currUid to 0 and unregisters the receiver, so the id is set only while
 * this screen exists.
 */
package com.fendato.magicwand_X.activity.post;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.drabeno.entity.DrabenoEntity_I;
import com.drabeno.entity.DrabenoManager_I;
import com.drabeno.framework.xmpp.entity.Friend;
import com.drabeno.util.DrabenoAlertDialog;
import com.drabeno.util.ToastMakeText;
import com.drabeno.util.activity.ActivityTools;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.RequestParams;
import com.fendato.magicwand_X.BasicActivity;
import com.fendato.magicwand_X.MagicWandApplication;
import com.fendato.magicwand_X.R;
import com.fendato.magicwand_X.adapter.post.MagicWandPostChatSystemAdapter;
import com.fendato.magicwand_X.http.data.FriendManage;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class MagicWandPostChatSystem extends BasicActivity {

	private MagicWandPostChatSystemAdapter adapter;
	private Friend friend;
	private PullToRefreshListView lv_view;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The intent must carry a serialized Friend under "friend"; a missing bundle or entry
		// fails on this line or the next.
		friend = (Friend) this.getIntent().getExtras().getSerializable("friend");
		MagicWandApplication.currUid = friend.ub_id;
		runOnUiThread(new Runnable(){
			@Override
			public void run() {
				setContentView(R.layout.magicwand_post_chat_system);
				initView();
			}			
		});
	}
	
	private void initView(){
		setTitle(friend.getUserNotes());
		setBack(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				_this.finish();
			}
		});
		TextView tv_head_right = (TextView) findViewById(R.id.tv_head_right);
		tv_head_right.setVisibility(View.VISIBLE);
		tv_head_right.setText("更多");
		tv_head_right.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				bundle.putSerializable("friend", friend);
				ActivityTools.startActivity(_this, MagicWandPostChatSystemDetail.class, bundle);
			}
		});
		lv_view = (PullToRefreshListView) findViewById(R.id.lv_view);
		lv_view.setMode(PullToRefreshBase.Mode.BOTH);
		lv_view.getLoadingLayoutProxy(false, true).setPullLabel(getString(R.string.pull_to_load));
		lv_view.getLoadingLayoutProxy(false, true).setRefreshingLabel(getString(R.string.loading));
		lv_view.getLoadingLayoutProxy(false, true).setReleaseLabel(getString(R.string.release_to_load));
		lv_view.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Pulling down moves to the next page number, while pulling up below resets to
				// page 1; each handler fetches only while the list reports it is refreshing.
				if(lv_view.isRefreshing()){
					thisPage++;
					_initLoadPostData();
				}
			}
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				if(lv_view.isRefreshing()){
					thisPage = 1;
					_initLoadPostData();
				}
			}
		});
		adapter = new MagicWandPostChatSystemAdapter(_this);
		lv_view.setAdapter(adapter);
		runOnUiThread(new Runnable() {			
			@Override
			public void run() {
				DrabenoAlertDialog.loadDialog(_this);
			}
		});
		// Page 1 is requested right away, and its success callback clears the adapter before
		// adding rows.
		thisPage = 1;
		_initLoadPostData();	
		
		IntentFilter filter = new IntentFilter();
		filter.addAction("chat_new_message_action");
		this.registerReceiver(receiver, filter);
	}
	
	/**
	 * Created as a field initializer, so it already exists when initView registers it; each
	 * broadcast resets the counter to 1 and refetches, which replaces the shown rows.
	 */
	BroadcastReceiver receiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			thisPage = 1;
			_initLoadPostData();
		}
	};
	/**
	 * Page counter shared by both pull handlers, the broadcast receiver and the fetch callbacks.
	 */
	private int thisPage = 1;
	/**
	 * 刷新时间
	 */
	private void initRefreshTime(){
		// Sets the last-updated label to the resource prefix followed by the current time as
		// month-day hour:minute.
		lv_view.getLoadingLayoutProxy()
		.setLastUpdatedLabel(
				new StringBuilder(getResources().getString(R.string.xlistview_header_last_time))
				.append(new SimpleDateFormat("MM-dd HH:mm")
				.format(new Date())).toString()
				);
	}
	private void _initLoadPostData() {
		RequestParams params = new RequestParams();
		params.put("plat_ub_id", friend.ub_id);
		// Asks for 20 rows per page.
		params.put("num", 20);
		params.put("thisPage", thisPage);
		// Captures the requested page so the callbacks act on what this request asked for, even if
		// thisPage changes before the reply arrives.
		final int page = thisPage;
		FriendManage.getInstance().getPlatformMessageList(params, new DrabenoManager_I.OnAsynGetListListener() {
			
			@Override
			public void OnAsynRequestFail(String errorCode, final String errorMsg) {
				runOnUiThread(new Runnable() {					
					@Override
					public void run() {
						DrabenoAlertDialog.closeDialog();
						lv_view.onRefreshComplete();
						// Rolls the counter back only when this request was beyond page 1 and no
						// later request has changed thisPage; e.g. a failed page 3 fetch sets it
						// back to 2, while a failed page 1 fetch leaves it at 1.
						if(page > 1 && thisPage == page){
							thisPage = page - 1;
						}
						new ToastMakeText(_this).toast(errorMsg);
					}
				});
			}
			
			@Override
			public void OnGetListDone(final ArrayList<DrabenoEntity_I> result) {
				runOnUiThread(new Runnable() {					
					@Override
					public void run() {
						DrabenoAlertDialog.closeDialog();
						lv_view.onRefreshComplete();
						// Null or empty results only show a toast and leave the current rows
						// untouched.
						if(result != null && result.size() > 0){
							if(page == 1){
								initRefreshTime();
								adapter.removeAllNoRefresh();
							}
							// The second argument tells the adapter whether this page follows
							// earlier ones, true for page 2 and up.
							adapter.addList(result, page > 1);
							// Selects the row at index result.size() - 1, e.g. row 19 after a full
							// 20-row page.
							lv_view.getRefreshableView().setSelection(result.size() - 1);
							lv_view.getRefreshableView().invalidate();
						}else{
							new ToastMakeText(_this).toast("没有数据");
						}
					}
				});				
			}
		});
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the id set in onCreate.
		MagicWandApplication.currUid = 0;
		if(receiver != null)unregisterReceiver(receiver);
	}

}
