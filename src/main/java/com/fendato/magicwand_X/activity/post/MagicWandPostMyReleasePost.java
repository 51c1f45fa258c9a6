/*
 * Lists the posts a user has published in a paged pull-to-refresh list, either the signed-in
 * user's own posts or another user's, as chosen by the intent. onCreate reads the "from" and "fid"
 * extras. initView then adds the edit toggle only for the own-posts case, sets up the list and
 * adapter, and loads page 1 through PostManage. Pulling down reloads page 1 and pulling up
 * requests the next page, and the shared thisPage field tells the response callback whether to
 * replace or append rows.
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
import com.fendato.magicwand_X.MagicWandApplication;
import com.fendato.magicwand_X.R;
import com.fendato.magicwand_X.adapter.post.MagicWandPostMyReleasePostAdaper;
import com.fendato.magicwand_X.http.data.PostManage;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class MagicWandPostMyReleasePost  extends  BasicActivity{
	private PullToRefreshListView lv_view;
	private MagicWandPostMyReleasePostAdaper adapter;
	private TextView tv_head_right;
	/**
	 * 1 selects the current user's posts and turns on editing; any other value sends fid as the
	 * user id.
	 */
	private int from = 1;
	/**
	 * User id for the other-user case; read with getInt and widened to long, and left at 0 when
	 * the extra is missing.
	 */
	private long fid = 0;
	private int thisPage = 1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		// When there are no extras, both fields keep their defaults, which gives the own-posts
		// view.
		if(bundle !=null){
			/*保存方式1 1个人 2 TA人
			 */
			from = bundle.containsKey("from")?bundle.getInt("from"):1;
			fid = bundle.containsKey("fid")?bundle.getInt("fid"):0;
		}
	
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				setContentView(R.layout.magicwand_post_my_release_post);
				
				initView();
			}
		});
	}
	
	private void initView(){
		setTitle("发布的帖子");
		setBack(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				_this.finish();
			}
		});
		
		// Only the own-posts view gets the edit button, so tv_head_right stays null in the other
		// case and must not be used outside this block.
		if (from == 1) {
			tv_head_right = (TextView) findViewById(R.id.tv_head_right);
			tv_head_right.setText("编辑");
			tv_head_right.setVisibility(View.VISIBLE);
			tv_head_right.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// Same toggle as the saved-posts screen: a null or 0 tag switches the adapter
					// to state 1 with the label 取消, and a tag of 1 switches back to state 0 with
					// 编辑.
					int index = arg0.getTag()==null?0:(Integer)arg0.getTag();
					arg0.setTag(index<=0?1:0);
					adapter.setState(index>0?0:1);
					tv_head_right.setText(index<=0?"取消":"编辑");
				}
			});
		}
		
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
					_loadData();
				}
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				if (lv_view.isRefreshing()) {
					thisPage = thisPage + 1;
					_loadData();
				}
			}
		});
		

		adapter = new MagicWandPostMyReleasePostAdaper(_this);
		lv_view.setAdapter(adapter);
		
		DrabenoAlertDialog.loadDialog(_this);
		// The first load runs under the loading dialog, which both response callbacks close.
		_loadData();
	}
	
	/**
	 * 初始化刷新时间显示
	 */
	private void initRefreshTime() {
		lv_view.getLoadingLayoutProxy()
				.setLastUpdatedLabel(
						"" + getResources().getString(R.string.xlistview_header_last_time)
								+ new SimpleDateFormat("MM-dd HH:mm").format(new Date()));
	}
	
	//请求数据
	private void _loadData(){
		RequestParams params = new RequestParams();
		params.put("thisPage", thisPage);
		
		// The casts give the ternary the type Object, so one put call sends either the stored
		// ub_id string (default "0") or the boxed Long fid.
		params.put("fid", from==1?(Object)MagicWandApplication.sp.getString("ub_id", "0"):(Object)Long.valueOf(fid));
		
		PostManage.getInstance().getUserPubPostList(params, new DrabenoManager_I.OnAsynGetListListener() {
			@Override
			public void OnGetListDone(final ArrayList<DrabenoEntity_I> ls) {
				DrabenoAlertDialog.closeDialog();
				lv_view.onRefreshComplete();
				if (ls!=null && ls.size()>0) {
					// Page 1 replaces the rows and updates the refresh-time label; later pages are
					// appended.
					if (thisPage == 1) {
						initRefreshTime();
						adapter.removeAllNoRefresh();
					}
					adapter.addList(ls, false);
				}else{
					// An empty page 1 clears the rows left from the previous load.
					if (thisPage == 1) {
						adapter.removeAllNoRefresh();
						adapter.addList(new ArrayList<DrabenoEntity_I>(), false);
					}
					new ToastMakeText(_this).toast("没有数据");
				}
			}

			@Override
			public void OnAsynRequestFail(String code, String errorWord) {
				DrabenoAlertDialog.closeDialog();
				lv_view.onRefreshComplete();
				// Only later pages are stepped back on failure, so the next pull-up retries the
				// page that failed; page 1 stays at 1.
				if (thisPage > 1) {
					thisPage--;
				}
				toast(errorWord);
			}
		});
	}
}
