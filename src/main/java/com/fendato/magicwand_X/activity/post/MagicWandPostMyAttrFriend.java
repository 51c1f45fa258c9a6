/*
 * Shows the paged list of members followed by one user, with a header count of how many are
 * followed. The optional "from" and "fid" extras choose whose list loads: from 1, the default,
 * sends the ub_id stored in the app's shared preferences, and any other value sends fid. initView
 * sets up the list and loads page 1; pull-down reloads page 1 and pull-up fetches the next page,
 * both through _loadData, whose callbacks clear the adapter on page 1 and add rows on later pages.
 */
package com.fendato.magicwand_X.activity.post;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.drabeno.entity.DrabenoEntity_I;
import com.drabeno.entity.DrabenoManager_I;
import com.drabeno.entity.PageList;
import com.drabeno.util.DrabenoAlertDialog;
import com.drabeno.util.ToastMakeText;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.RequestParams;
import com.fendato.magicwand_X.BasicActivity;
import com.fendato.magicwand_X.MagicWandApplication;
import com.fendato.magicwand_X.R;
import com.fendato.magicwand_X.adapter.post.MagicWandAttrPersonAdaper;
import com.fendato.magicwand_X.http.data.MemberManage;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class MagicWandPostMyAttrFriend extends BasicActivity {

	/**
	 * 关注人数
	 */
	private TextView tv_attr_friend_person_count;
	/**
	 * 关注列表
	 */
	private PullToRefreshListView lv_view;
	/**
	 * Defaults used when the intent has no extras or lacks these keys.
	 */
	private int from = 1;
	private int fid = 0;
	private MagicWandAttrPersonAdaper adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		if(bundle != null){
			from = bundle.containsKey("from") ? bundle.getInt("from") : 1;
			fid = bundle.containsKey("fid") ? bundle.getInt("fid") : 0;
		}
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				setContentView(R.layout.magicwand_post_my_attr_friend);
				initView();
			}
		});
	}
	private void initView() {
		setTitle("关注的人");
		setBack(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				_this.finish();
			}
		});
		tv_attr_friend_person_count = (TextView) this.findViewById(R.id.tv_attr_friend_person_count);
		lv_view = (PullToRefreshListView) this.findViewById(R.id.lv_view);
		lv_view.setMode(PullToRefreshBase.Mode.BOTH);
		lv_view.getLoadingLayoutProxy(false, true).setPullLabel(getString(R.string.pull_to_load));
		lv_view.getLoadingLayoutProxy(false, true).setRefreshingLabel(getString(R.string.loading));
		lv_view.getLoadingLayoutProxy(false, true).setReleaseLabel(getString(R.string.release_to_load));
		lv_view.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				if(lv_view.isRefreshing()){
					thisPage = 1;
					_loadData();
				}
			}
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				if(lv_view.isRefreshing()){
					thisPage++;
					_loadData();
				}
			}
		});
		adapter = new MagicWandAttrPersonAdaper(_this);
		adapter.setFrom(from);
		lv_view.setAdapter(adapter);
		DrabenoAlertDialog.loadDialog(_this);
		_loadData();
	}
	
	private int thisPage = 1;
	/**
	 * 刷新时间
	 */
	private void initRefreshTime(){
		// Stamps the last-updated label with the current month-day hour:minute after a non-empty
		// first page.
		lv_view.getLoadingLayoutProxy()
		.setLastUpdatedLabel(
				new StringBuilder(getResources().getString(R.string.xlistview_header_last_time))
				.append(new SimpleDateFormat("MM-dd HH:mm")
				.format(new Date())).toString()
				);
	}
	
	/**
	 * 加载关注列表
	 */
	private void _loadData(){
		RequestParams params = new RequestParams();
		params.put("thisPage", thisPage);
		// Both branches are cast to Object so the conditional has type Object whichever is chosen;
		// e.g. from=2 with fid=7 sends the Integer 7, while from=1 sends the stored string, or "0"
		// if none is stored.
		params.put("fid", from == 1 ? (Object) MagicWandApplication.sp.getString("ub_id", "0") : (Object) Integer.valueOf(fid));
		MemberManage.getInstance().getUserFollowMemberList(params, new DrabenoManager_I.OnAsynGetListListener() {			
			@Override
			public void OnAsynRequestFail(String errorCode, String errorMsg) {
				DrabenoAlertDialog.closeDialog();
				lv_view.onRefreshComplete();
				// A failed next-page fetch steps the counter back so the next pull-up asks for the
				// same page; page 1 stays 1.
				if(thisPage > 1){
					thisPage--;
				}
				MagicWandPostMyAttrFriend.this.toast(errorMsg);
			}
			@Override
			public void OnGetListDone(final ArrayList<DrabenoEntity_I> result) {
				DrabenoAlertDialog.closeDialog();
				lv_view.onRefreshComplete();
				int dataCount = 0;
				if(result != null && result.size() > 0){
					if(thisPage == 1){
						initRefreshTime();
						adapter.removeAllNoRefresh();
						// The total comes from the result itself, which must be a PageList here or
						// the cast throws ClassCastException.
						dataCount = ((PageList)result).getDataCount();
					}
					adapter.addList(result, false);					
				}else{					
					// An empty first page still clears the old rows, so a reload that returns
					// nothing shows an empty list.
					if(thisPage == 1){
						adapter.removeAllNoRefresh();
						adapter.addList(new ArrayList<DrabenoEntity_I>(), false);
					}
					new ToastMakeText(_this).toast("没有数据");
				}
				// the total is only known from the first page
				if(thisPage == 1){
					// dataCount stays 0 when page 1 comes back empty, so the header then reads a
					// count of 0.
					tv_attr_friend_person_count.setText("关注" + dataCount + "个人");
				}
			}
		});	
	}
}
