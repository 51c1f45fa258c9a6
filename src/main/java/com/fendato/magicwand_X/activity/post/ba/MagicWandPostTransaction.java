/*
 * Lists a bar's affairs page by page in a pull-to-refresh list, loaded from
 * BarManage.getPostbarWorkList with the "pb_id" extra and the current page. thisPage is shared
 * state: pulling down resets it to 1 and pulling up advances it. The callbacks roll it back when a
 * later page fails or comes back empty, so the next pull-up asks for that page again. Page 1
 * results replace the adapter's rows and later pages append. Every response closes the loading
 * dialog and ends the refresh animation.
 */
package com.fendato.magicwand_X.activity.post.ba;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.drabeno.entity.DrabenoEntity_I;
import com.drabeno.entity.DrabenoManager_I;
import com.drabeno.util.DrabenoAlertDialog;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.RequestParams;
import com.fendato.magicwand_X.BasicActivity;
import com.fendato.magicwand_X.R;
import com.fendato.magicwand_X.adapter.post.MagicWandPostTransactionAdaper;
import com.fendato.magicwand_X.http.data.BarManage;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * 帖吧事务线
 * 
*/
public class MagicWandPostTransaction extends BasicActivity {
	private PullToRefreshListView lv_view;
	private MagicWandPostTransactionAdaper adapter;
	/**
	 * The page counter is 1-based and is changed before each request is made, not after it
	 * returns.
	 */
	private int thisPage = 1;
	private long pb_id;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Bundle.getLong returns 0 when the key is absent.
		pb_id = this.getIntent().getExtras().getLong("pb_id");
		runOnUiThread(new Runnable() {
			public void run() {
				setContentView(R.layout.magicwand_post_transaction);
				initView();
			}
		});
	}

	private void initView() {
		setTitle("吧内事务");
		setBack(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				_this.finish();
			}
		});

		lv_view = (PullToRefreshListView) findViewById(R.id.lv_view);
		// BOTH enables pulling down at the top and pulling up at the bottom. The labels below pass
		// (false, true), so they change only the bottom, load-more indicator.
		lv_view.setMode(PullToRefreshBase.Mode.BOTH);
		lv_view.getLoadingLayoutProxy(false, true).setPullLabel(getString(R.string.pull_to_load));
		lv_view.getLoadingLayoutProxy(false, true).setRefreshingLabel(getString(R.string.loading));
		lv_view.getLoadingLayoutProxy(false, true).setReleaseLabel(getString(R.string.release_to_load));
		lv_view.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// A request is made only while the list is actually in the refreshing state.
				if (lv_view.isRefreshing()) {
					thisPage = 1;
					getPostbarWorkList();
				}
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				if (lv_view.isRefreshing()) {
					// For example, while showing page 2, a pull-up requests page 3. If that page
					// is empty or fails, the callback sets thisPage back to 2.
					thisPage = thisPage + 1;
					getPostbarWorkList();
				}
			}
		});
		adapter = new MagicWandPostTransactionAdaper(_this);
		lv_view.setAdapter(adapter);

		// The dialog appears only for the first load. Later pulls rely on the list's own
		// indicator, and the callbacks' closeDialog runs for them too.
		DrabenoAlertDialog.loadDialog(_this);
		getPostbarWorkList();
	}

	/**
	 * Reloads page 1 without showing the loading dialog.
	 */
	public void refreshData() {
		thisPage = 1;
		getPostbarWorkList();
	}

	/**
	 * 初始化下拉刷新的时间
	 */
	private void initRefreshTime() {
		// The last-updated stamp changes only when page 1 returns data.
		lv_view.getLoadingLayoutProxy().setLastUpdatedLabel(getResources().getString(R.string.xlistview_header_last_time) + new SimpleDateFormat("MM-dd HH:mm").format(new Date()));
	}

	// 加载当前页的“事务”列表数据
	private void getPostbarWorkList() {
		RequestParams params = new RequestParams();
		params.put("pb_id", pb_id);
		params.put("thisPage", thisPage);
		BarManage.getInstance().getPostbarWorkList(params, new DrabenoManager_I.OnAsynGetListListener() {
			@Override
			public void OnAsynRequestFail(String errorCode, String errorMsg) {
				DrabenoAlertDialog.closeDialog();
				lv_view.onRefreshComplete();
				// A failure on page 1 keeps the rows already shown.
				if (thisPage > 1) {
					thisPage = thisPage - 1;
				}
				toast(errorMsg);
			}

			@Override
			public void OnGetListDone(ArrayList<DrabenoEntity_I> list) {
				DrabenoAlertDialog.closeDialog();
				lv_view.onRefreshComplete();
				if (list != null && list.size() > 0) {
					if (thisPage == 1) {
						initRefreshTime();
						// Old rows are cleared before page 1 is added, so a pull-down replaces
						// entries instead of duplicating them.
						adapter.removeAllNoRefresh();
					}
					adapter.addList(list, false);
				} else {
					if (thisPage == 1) {
						// An empty page 1 clears the list entirely, while an empty later page
						// leaves the existing rows in place.
						adapter.removeAll();
					}
					if (thisPage > 1) {
						thisPage = thisPage - 1;
					}
					toast("没有数据");
				}
			}
		});
	}

	protected void onDestroy() {
		super.onDestroy();
	}

}
