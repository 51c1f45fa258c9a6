/*
 * Keyword search screen with three tabs (bars, posts, people) that share one pull-to-refresh list.
 * The search button stores the trimmed keyword and calls _initSearch, which clears all three
 * adapters and resets their page counters. It then attaches the current tab's adapter and requests
 * page 1 for that tab only. Switching tabs swaps in that tab's adapter and fetches only if the
 * adapter is still empty. Pull-down reloads page 1 and pull-up requests the next page; each
 * request callback decrements the page on failure, and on page 1 clears the adapter and switches
 * between the list and an empty-state view.
 */
package com.fendato.magicwand_X.activity.post;

import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.drabeno.adapter.BasicAdapter;
import com.drabeno.entity.DrabenoEntity_I;
import com.drabeno.entity.DrabenoManager_I;
import com.drabeno.framework.xmpp.entity.Bar;
import com.drabeno.framework.xmpp.entity.Friend;
import com.drabeno.framework.xmpp.entity.Post;
import com.drabeno.util.DimensionUtility;
import com.drabeno.util.DrabenoAlertDialog;
import com.drabeno.util.ToastMakeText;
import com.drabeno.util.activity.ActivityCommonDataProcess;
import com.drabeno.util.activity.ActivityTools;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.RequestParams;
import com.fendato.magicwand_X.BasicActivity;
import com.fendato.magicwand_X.MagicWandApplication;
import com.fendato.magicwand_X.R;
import com.fendato.magicwand_X.adapter.post.MagicWandPersonAdaper;
import com.fendato.magicwand_X.adapter.post.MagicWandTopPostAdaper;
import com.fendato.magicwand_X.adapter.post.MagicWandTopPostPostAdaper;
import com.fendato.magicwand_X.http.data.BarManage;
import com.fendato.magicwand_X.http.data.PostManage;
import com.fendato.magicwand_X.view.ViewUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * 搜索
 */
public class MagicWandSearchPost extends BasicActivity {
	private RadioGroup rg_select;
	private EditText et_key;
	private TextView tv_head_right;

	private PullToRefreshListView lv_view;
	private MagicWandTopPostAdaper adapterBa;
	private MagicWandPersonAdaper adapterPerson;
	private MagicWandTopPostPostAdaper adapterPost;

	/**
	 * Tab selector used by _initSearch and _loadData: 1 = bars, 2 = posts, 3 = people; it starts
	 * at 1, so the first search queries bars.
	 */
	private int selectTabIndex = 1;

	/**
	 * Stays empty until the search button is pressed with non-blank text; the tab and refresh
	 * listeners treat an empty value as "no search yet".
	 */
	protected String search = "";

	/**
	 * i_no_data is the empty view for posts and people; i_no_data_ba is the bar empty view, and
	 * tapping it opens the create-bar screen.
	 */
	private View i_no_data,i_no_data_ba;
	/**
	 * Per-tab page counters are 1-based and sent as thisPage; _loadData increments them before a
	 * pull-up request, and the fail callbacks decrement them again.
	 */
	public int baPage = 1;

	public int personPage = 1;

	public int postPage = 1;

	private TextView baNoTitle,baNoContent;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DimensionUtility.getDm(_this);

		// onCreate already runs on the UI thread, so this runnable executes immediately rather
		// than being queued.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				setContentView(R.layout.magicwand_post_search_post);
				initView();
			}
		});
	}

	private void initView() {
		ViewUtils.setLayoutColor(findViewById(R.id.rl_background),
				"c21a9e9", "back");
		findViewById(R.id.magicwand_landing_run).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				_this.finish();
			}
		});

		et_key = (EditText) findViewById(R.id.et_key);

		tv_head_right = (TextView) findViewById(R.id.tv_head_right);
		tv_head_right.setText("搜索");
		tv_head_right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The keyword is trimmed, so a blank entry only shows a toast and leaves the
				// previous keyword and results in place.
				search = et_key.getText().toString().trim();
				if (search.equals("")) {
					new ToastMakeText(_this).toast("输入关键词");
					return;
				}
				_initSearch();
			}
		});

		rg_select = (RadioGroup) findViewById(R.id.rg_select);
		rg_select.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (checkedId == R.id.rb_search_post_ba) {
					// The swap is a no-op before the first search because adapters do not exist
					// yet. For example, after searching "cat" on the bar tab, switching to posts
					// finds adapterPost empty (it was cleared in _initSearch) and fetches post
					// page 1 with "cat". A tab that already has rows just hides both empty views.
					_loadSearchBaData();
					if (!search.equals("") && adapterBa != null
							&& adapterBa.getCount() <= 0) {
						DrabenoAlertDialog.loadDialog(_this);
						searchBar();
					} else {
						i_no_data.setVisibility(View.GONE);
						i_no_data_ba.setVisibility(View.GONE);
					}
					selectTabIndex = 1;
				} else if (checkedId == R.id.rb_search_post_post) {
					_loadSearchPostData();
					if (!search.equals("") && adapterPost != null
							&& adapterPost.getCount() <= 0) {
						DrabenoAlertDialog.loadDialog(_this);
						searchPost();
					} else {
						i_no_data.setVisibility(View.GONE);
						i_no_data_ba.setVisibility(View.GONE);
					}
					selectTabIndex = 2;
				} else if (checkedId == R.id.rb_search_post_person) {
					_loadSearchPersonData();
					if (!search.equals("") && adapterPerson != null
							&& adapterPerson.getCount() <= 0) {
						DrabenoAlertDialog.loadDialog(_this);
						searchMember();
					} else {
						i_no_data.setVisibility(View.GONE);
						i_no_data_ba.setVisibility(View.GONE);
					}
					selectTabIndex = 3;
				}
			}
		});

		lv_view = (PullToRefreshListView) findViewById(R.id.lv_view);
		i_no_data = findViewById(R.id.i_no_data);
		i_no_data_ba = findViewById(R.id.i_no_data_ba);
		i_no_data_ba.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ActivityTools.startActivity(_this, MagicWandSearchPostCreateBa.class);
			}
		});
		// Both labels sit inside the bar empty view and are filled with the keyword by searchBar
		// when page 1 returns nothing.
		baNoTitle = (TextView) i_no_data_ba.findViewById(R.id.tv_no_data_content);
		baNoContent = (TextView) i_no_data_ba.findViewById(R.id.tv_no_data_content2);

		// BOTH enables pull-down (reload) and pull-up (next page); the labels below are set only
		// on the end (pull-up) loading layout.
		lv_view.setMode(PullToRefreshBase.Mode.BOTH);
		lv_view.getLoadingLayoutProxy(false, true).setPullLabel(
				getString(R.string.pull_to_load));
		lv_view.getLoadingLayoutProxy(false, true).setRefreshingLabel(
				getString(R.string.loading));
		lv_view.getLoadingLayoutProxy(false, true).setReleaseLabel(
				getString(R.string.release_to_load));

		lv_view.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				if (refreshView.isRefreshing()) {
					// Without a keyword there is nothing to load, so the refresh is completed at
					// once to stop the spinner.
					if (search.equals("")) {
						refreshView.onRefreshComplete();
						return;
					}
					_loadData(true);
				}
			}
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				if (refreshView.isRefreshing()) {
					if (search.equals("")) {
						refreshView.onRefreshComplete();
						return;
					}
					_loadData(false);
				}
			}
		});
	}

	/**
	 * Reuses existing adapters rather than recreating them, and reattaches their click handlers,
	 * which cast each item to Bar, Friend or Post to open its detail screen.
	 */
	private void _initSearch() {
		i_no_data.setVisibility(View.GONE);
		i_no_data_ba.setVisibility(View.GONE);
		baPage = 1;
		personPage = 1;
		postPage = 1;

		if (adapterBa == null) {
			adapterBa = new MagicWandTopPostAdaper(_this);
		}
		adapterBa.setType(3);
		adapterBa.removeAll();
		adapterBa.setOnClickDataPress(new BasicAdapter.OnClickDataPress() {
			@Override
			public void onDataPress(DrabenoEntity_I item, int position) {
				ActivityCommonDataProcess.startBarDetail(((Bar) item).pb_id,
						_this);
			}
		});
		adapterBa.setSearch(search);
		
		if (adapterPerson == null) {
			adapterPerson = new MagicWandPersonAdaper(_this);
		}
		adapterPerson.setType(2);
		adapterPerson.removeAll();
		adapterPerson.setOnClickDataPress(new BasicAdapter.OnClickDataPress() {
			@Override
			public void onDataPress(DrabenoEntity_I item, int position) {
				ActivityCommonDataProcess.startFriend(((Friend) item).ub_id,_this);
			}
		});
		
		if (adapterPost == null) {
			adapterPost = new MagicWandTopPostPostAdaper(_this);
		}
		adapterPost.removeAll();
		adapterPost.setOnClickDataPress(new BasicAdapter.OnClickDataPress() {
			@Override
			public void onDataPress(DrabenoEntity_I item, int position) {
				ActivityCommonDataProcess.startPostDetail(((Post) item).pt_id,
						_this);
			}
		});
		adapterPost.setSearch(search);

		// The dialog is closed by whichever callback the request ends in.
		DrabenoAlertDialog.loadDialog(_this);
		if (selectTabIndex == 1) {
			_loadSearchBaData();
		} else if (selectTabIndex == 2) {
			_loadSearchPostData();
		} else {
			_loadSearchPersonData();
		}
		// Only the selected tab is queried now; the other tabs load when they are next selected,
		// because their adapters were just emptied.
		_loadData(true);
	}

	/**
	 * Example: on the bar tab with baPage 2, a pull-up makes it 3 and calls searchBar; if that
	 * fails, the callback sets it back to 2.
	 */
	private void _loadData(boolean isRefresh) {
		switch (selectTabIndex) {
		case 1:
			if (!isRefresh) {
				baPage++;
			} else {
				baPage = 1;
			}
			searchBar();
			break;
		case 2:
			if (!isRefresh) {
				postPage++;
			} else {
				postPage = 1;
			}
			searchPost();
			break;
		case 3:
			if (!isRefresh) {
				personPage++;
			} else {
				personPage = 1;
			}
			searchMember();
			break;
		default:
			break;
		}
	}

	/**
	 * Besides swapping adapters, this restores the list if an earlier empty result hid it.
	 */
	private void _loadSearchBaData() {
		if (adapterBa != null) {
			if (lv_view.getVisibility() == View.GONE) {
				lv_view.setVisibility(View.VISIBLE);
			}
			lv_view.setAdapter(adapterBa);
		}
	}

	private void _loadSearchPostData() {
		if (adapterPost != null) {
			if (lv_view.getVisibility() == View.GONE) {
				lv_view.setVisibility(View.VISIBLE);
			}
			lv_view.setAdapter(adapterPost);
		}
	}

	private void _loadSearchPersonData() {
		if (adapterPerson != null) {
			if (lv_view.getVisibility() == View.GONE) {
				lv_view.setVisibility(View.VISIBLE);
			}
			lv_view.setAdapter(adapterPerson);
		}
	}
	

	/**
	 * Sends the keyword, the bar page, and the area id stored in shared preferences, which
	 * defaults to "" if unset.
	 */
	private void searchBar() {
		RequestParams params = new RequestParams();
		params.put("keyword", search);
		params.put("thisPage", baPage);
		params.put("ab_id",MagicWandApplication.sp.getString("area", ""));
		
		BarManage.getInstance().searchBar(params, new DrabenoManager_I.OnAsynGetListListener() {
			@Override
			public void OnAsynRequestFail(String errorCode, String errorMsg) {
				lv_view.onRefreshComplete();
				DrabenoAlertDialog.closeDialog();
				// The rollback lets the next pull-up retry the same page; page 1 is never
				// decremented.
				if (baPage > 1) {
					baPage--;
				}
			}
			
			@Override
			public void OnGetListDone(ArrayList<DrabenoEntity_I> list) {
				lv_view.onRefreshComplete();
				DrabenoAlertDialog.closeDialog();
				
				// Page 1 means a new search or a pull-down, so old rows are dropped and the empty
				// state is recalculated. An empty result hides the list and shows the bar empty
				// view with the keyword in red.
				if (baPage == 1) {
					// 记录刷新时间
					initRefreshTime();
					adapterBa.removeAll();
					
					i_no_data.setVisibility(View.GONE);
					if (list != null && list.size() > 0) {
						i_no_data_ba.setVisibility(View.GONE);
						lv_view.setVisibility(View.VISIBLE);
					} else {
						i_no_data_ba.setVisibility(View.VISIBLE);
						lv_view.setVisibility(View.GONE);
						
						baNoTitle.setText(Html.fromHtml("未找到 “<font color=\"#F44A4A\">"+search+"</font>” 吧"));
						baNoContent.setText(Html.fromHtml("<font color=\"#7F8185\">+</font>创建 “<font color=\"#F44A4A\">"+search+"</font>” 相关的吧"));
					}
				}
				
				// addList appends, so on later pages an empty result adds nothing and leaves the
				// empty views unchanged.
				adapterBa.addList(list, false);
			}
		});
	}

	/**
	 * Same flow as searchBar but for people; an empty page 1 shows the generic i_no_data view and
	 * always hides the bar view.
	 */
	private void searchMember() {
		RequestParams params = new RequestParams();
		params.put("keyword", search);
		params.put("thisPage", personPage);
		params.put("ab_id",MagicWandApplication.sp.getString("area", ""));
		
		BarManage.getInstance().searchMember(params, new DrabenoManager_I.OnAsynGetListListener() {
			@Override
			public void OnAsynRequestFail(String errorCode, String errorMsg) {
				lv_view.onRefreshComplete();
				DrabenoAlertDialog.closeDialog();
				if (personPage > 1) {
					personPage--;
				}
			}
			
			@Override
			public void OnGetListDone(ArrayList<DrabenoEntity_I> list) {
				lv_view.onRefreshComplete();
				DrabenoAlertDialog.closeDialog();
				if (personPage == 1) {
					// 记录刷新时间
					initRefreshTime();
					adapterPerson.removeAll();
					i_no_data_ba.setVisibility(View.GONE);
					
					if (list != null && list.size() > 0) {
						i_no_data.setVisibility(View.GONE);
						lv_view.setVisibility(View.VISIBLE);
					} else {
						i_no_data.setVisibility(View.VISIBLE);
						lv_view.setVisibility(View.GONE);
					}
				}
				adapterPerson.addList(list, false);
			}
		});
	}

	/**
	 * Same flow as searchMember but for posts, using postPage and PostManage.
	 */
	private void searchPost() {
		RequestParams params = new RequestParams();
		params.put("keyword", search);
		params.put("thisPage", postPage);
		params.put("ab_id",MagicWandApplication.sp.getString("area", ""));
		PostManage.getInstance().searchPosts(params,
				new DrabenoManager_I.OnAsynGetListListener() {
					@Override
					public void OnAsynRequestFail(String errorCode,
							String errorMsg) {
						lv_view.onRefreshComplete();
						DrabenoAlertDialog.closeDialog();
						if (postPage > 1) {
							postPage--;
						}
					}

					@Override
					public void OnGetListDone(ArrayList<DrabenoEntity_I> list) {
						lv_view.onRefreshComplete();
						DrabenoAlertDialog.closeDialog();
						if (postPage == 1) {
							// 记录刷新时间
							initRefreshTime();
							adapterPost.removeAll();
							i_no_data_ba.setVisibility(View.GONE);
							
							if (list != null && list.size() > 0) {
								i_no_data.setVisibility(View.GONE);
								lv_view.setVisibility(View.VISIBLE);
							} else {
								i_no_data.setVisibility(View.VISIBLE);
								lv_view.setVisibility(View.GONE);
							}
						}
						adapterPost.addList(list, false);
					}
				});
	}

	/**
	 * Builds the last-updated label from the string resource plus the current time formatted as
	 * "MM-dd HH:mm", for example "03-07 14:05" appended to the prefix.
	 */
	private void initRefreshTime() {
		lv_view.getLoadingLayoutProxy().setLastUpdatedLabel(
				new StringBuilder().append(
						getResources().getString(
								R.string.xlistview_header_last_time))
						.append(new SimpleDateFormat("MM-dd HH:mm")
								.format(new Date())).toString());
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
