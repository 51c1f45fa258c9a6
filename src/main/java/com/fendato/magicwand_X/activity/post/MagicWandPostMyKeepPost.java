/*
 * Shows the user's saved posts in a paged pull-to-refresh list, with an edit toggle in the header.
 * initView sets up the list and adapter, opens a loading dialog and requests page 1 through
 * UserManage. Pulling down reloads page 1 and pulling up asks for the next page. The thisPage
 * field is shared by the refresh handlers and the response callback, which uses it to decide
 * whether to replace or append rows and to roll the page back when nothing comes back.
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
import com.fendato.magicwand_X.adapter.post.MagicWandPostMyKeepPostAdaper;
import com.fendato.magicwand_X.http.UserManage;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class MagicWandPostMyKeepPost extends BasicActivity{
	private PullToRefreshListView lv_view;
	private MagicWandPostMyKeepPostAdaper adapter;
	private TextView tv_head_right;
	/**
	 * Taken from the intent extra "from", and 1 when that extra is absent.
	 */
	private int from = 1;
	/**
	 * 1-based page number sent as "thisPage"; raised before each pull-up request and lowered again
	 * when that page comes back empty or fails.
	 */
	private int thisPage = 1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Intent intent = getIntent();
		/*保存方式1 1个人 2 TA人
		 */
		from = intent.hasExtra("from")?intent.getIntExtra("from", 1):1;
		
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				setContentView(R.layout.magicwand_post_my_release_post);
				
				initView();
			}
		});
	}
	
	private void initView(){
		setTitle("我收藏的帖子");
		setBack(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				_this.finish();
			}
		});
		
		tv_head_right = (TextView) findViewById(R.id.tv_head_right);
		tv_head_right.setText("编辑");
		tv_head_right.setVisibility(View.VISIBLE);
		tv_head_right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The button's tag holds the toggle: null or 0 means not editing. On the first
				// click index is 0, the tag becomes 1, the adapter gets state 1 and the label
				// reads 取消; the next click reads 1 and restores tag 0, state 0 and 编辑.
				int index = arg0.getTag()==null?0:(Integer)arg0.getTag();
				arg0.setTag(index<=0?1:0);
				adapter.setState(index>0?0:1);
				tv_head_right.setText(index<=0?"取消":"编辑");
			}
		});
		
		lv_view = (PullToRefreshListView) findViewById(R.id.lv_view);

		lv_view.setMode(PullToRefreshBase.Mode.BOTH);
		// 加载数据方式设置
		lv_view.getLoadingLayoutProxy(false, true).setPullLabel(
				getString(R.string.pull_to_load));
		lv_view.getLoadingLayoutProxy(false, true).setRefreshingLabel(
				getString(R.string.loading));
		lv_view.getLoadingLayoutProxy(false, true).setReleaseLabel(
				getString(R.string.release_to_load));
		lv_view.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				if (lv_view.isRefreshing()) {
					thisPage = 1;
					getUserCollectPostList();
				}
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				if (lv_view.isRefreshing()) {
					thisPage = thisPage + 1;
					getUserCollectPostList();
				}
			}
		});
		

		adapter = new MagicWandPostMyKeepPostAdaper(_this);
		lv_view.setAdapter(adapter);
		
		// The loading dialog opened for this first load is closed by whichever response callback
		// runs.
		DrabenoAlertDialog.loadDialog(_this);
		getUserCollectPostList();
	}
	
	/**
	 * 初始化刷新时间显示
	 */
	private void initRefreshTime() {
		// Called only after a successful page-1 load, so the label shows when the list was last
		// fully reloaded, as month-day and 24-hour time.
		lv_view.getLoadingLayoutProxy()
				.setLastUpdatedLabel(
						"" + getResources().getString(R.string.xlistview_header_last_time)
								+ new SimpleDateFormat("MM-dd HH:mm").format(new Date()));
	}
	
	//我收藏的帖子
	private void getUserCollectPostList(){
		RequestParams params = new RequestParams();
		params.put("thisPage", thisPage);
		UserManage.getInstance().getUserCollectPostList(params, new DrabenoManager_I.OnAsynGetListListener() {
			@Override
			public void OnGetListDone(final ArrayList<DrabenoEntity_I> ls) {
				DrabenoAlertDialog.closeDialog();
				lv_view.onRefreshComplete();
				if (ls!=null && ls.size()>0) {
					// Page 1 replaces the current rows, while later pages are appended to them.
					if (thisPage == 1) {
						initRefreshTime();
						adapter.removeAllNoRefresh();
					}
					adapter.addList(ls, false);
				}else{
					// An empty page 1 clears the list. An empty later page undoes the pull-up's
					// increment, so the next pull-up asks for the same page again: if page 3 comes
					// back empty, thisPage returns to 2.
					if (thisPage == 1) {
						adapter.removeAllNoRefresh();
						adapter.addList(new ArrayList<DrabenoEntity_I>(), false);
					} else {
						thisPage = thisPage - 1;
					}
					new ToastMakeText(_this).toast("没有数据");
				}
			}

			@Override
			public void OnAsynRequestFail(String code, String errorWord) {
				DrabenoAlertDialog.closeDialog();
				lv_view.onRefreshComplete();
				// A failed request never rolls the page below 1; a failed later page steps back so
				// the next pull-up retries it.
				if (thisPage > 1) {
					thisPage = thisPage - 1;
				}
				toast(errorWord);
			}
		});
	}

}
