/*
 * Shows a paged, pull-to-refresh list of followed bars loaded through BarManage.getMyFollowBar.
 * onCreate reads the optional "from" and "fid" extras, and initView builds the list and its
 * refresh handlers, then makes the first request under a loading dialog. thisPage is shared by the
 * refresh handlers and the response callback. A pull-down resets it to 1 and a pull-up advances
 * it; page 1 results replace the rows, later pages append to them, and a failed request steps the
 * page back. When from is 1, a header button switches the adapter between two states.
 */
package com.fendato.magicwand_X.activity.post;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.drabeno.entity.DrabenoEntity_I;
import com.drabeno.entity.DrabenoManager_I;
import com.drabeno.util.DrabenoAlertDialog;
import com.drabeno.util.ToastMakeText;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.RequestParams;
import com.fendato.magicwand_X.BasicActivity;
import com.fendato.magicwand_X.R;
import com.fendato.magicwand_X.adapter.post.MagicWandAttrBaAdaper;
import com.fendato.magicwand_X.http.data.BarManage;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * 我关注的吧
 */
public class MagicWandPostMyAttrPostBa extends BasicActivity {
	private PullToRefreshListView lv_view;
	private TextView tv_head_right;
	private MagicWandAttrBaAdaper adapter;
	
	/**
	 * fid of 0 means no "fid" parameter is sent; thisPage is the 1-based page most recently
	 * requested.
	 */
	private int from=1,fid = 0,thisPage=1;//from 为 1 时显示编辑/取消按钮
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		if(bundle!=null){
			// A missing key keeps the field default, so an intent without these extras behaves
			// like from=1 and fid=0.
			from = bundle.containsKey("from")?bundle.getInt("from"):1;
			fid = bundle.containsKey("fid")?bundle.getInt("fid"):0;
		}
		
		runOnUiThread(new Runnable() {
			public void run() {
				setContentView(R.layout.magicwand_post_my_release_post);
				initView();	
			}
		});
		
	}
	
	private void initView(){
		setTitle("关注的吧");
		setBack(new View.OnClickListener() {
			public void onClick(View v) {
				_this.finish();
			}
		});
		
		if(from==1){
			tv_head_right = (TextView) findViewById(R.id.tv_head_right);
			tv_head_right.setText("编辑");
			tv_head_right.setVisibility(View.VISIBLE);
			tv_head_right.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// The view tag holds the toggle: null or 0 means off. With tag 0 a tap stores
					// 1, passes 1 to setState and shows "取消"; the next tap stores 0, passes 0 and
					// shows "编辑" again.
					int tag = v.getTag()==null?0:(Integer)v.getTag();
					v.setTag(tag<=0?1:0);
					
					adapter.setState((tag>0?0:1));
					tv_head_right.setText(tag>0?"编辑":"取消");
				}
			});
		}
		
		lv_view = (PullToRefreshListView) findViewById(R.id.lv_view);
		lv_view.setMode(PullToRefreshBase.Mode.BOTH);
		lv_view.getLoadingLayoutProxy(false, true).setPullLabel(getString(R.string.pull_to_load));// 刚上拉时，显示的提示
		lv_view.getLoadingLayoutProxy(false, true).setRefreshingLabel(getString(R.string.loading));// 刷新时
		lv_view.getLoadingLayoutProxy(false, true).setReleaseLabel(getString(R.string.release_to_load));// 上拉达到一定距离时，显示的提示
		lv_view.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// A request is made only while the view reports it is refreshing.
				if(lv_view.isRefreshing()){
					thisPage = 1;
					getUserCollectPostList();
				}
			}

			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				if(lv_view.isRefreshing()){
					// The page is advanced before the request, and the failure callback undoes
					// this.
					thisPage++;
					getUserCollectPostList();
				}
			}
		});
		
		adapter = new MagicWandAttrBaAdaper(_this);
		lv_view.setAdapter(adapter);
		
		DrabenoAlertDialog.loadDialog(_this);
		getUserCollectPostList();
	}
	
	private void initRefreshTime(){
		// The label is the resource prefix followed by the current time in month-day hour:minute
		// form.
		lv_view.getLoadingLayoutProxy().setLastUpdatedLabel(getResources().getString(
				R.string.xlistview_header_last_time)
				+ new SimpleDateFormat("MM-dd HH:mm").format(new Date()));
	}
	
	private void getUserCollectPostList(){
		RequestParams params = new RequestParams();
        params.put("thisPage", thisPage);
        if(fid>0)params.put("fid", fid);
        
        BarManage.getInstance().getMyFollowBar(params, new DrabenoManager_I.OnAsynGetListListener() {
			public void OnAsynRequestFail(String errorCode, String errorMsg) {
				// A failed pull-up from page 2 to 3 returns thisPage to 2, so the next pull-up
				// asks for page 3 again; page 1 never drops below 1.
				if(thisPage>1)thisPage--;
				DrabenoAlertDialog.closeDialog();
    			lv_view.onRefreshComplete();
				toast(errorMsg);
			}

			public void OnGetListDone(ArrayList<DrabenoEntity_I> temp) {
				DrabenoAlertDialog.closeDialog();
    			lv_view.onRefreshComplete();
    			// An empty result on a later page keeps the shown rows and does not roll back
    			// thisPage. For example, if page 3 comes back empty, the next pull-up requests
    			// page 4.
    			if(temp!=null&&temp.size()>0){
    				// Page 1 replaces the rows and stamps the refresh time.
    				if(thisPage==1){
    					initRefreshTime();
    					adapter.removeAllNoRefresh();
    				}
    				adapter.addList(temp,false);
    			}else{
    				if(thisPage==1) adapter.removeAll();
    				new ToastMakeText(_this).toast("没有数据");
    			}
			}
		});
	}
}
