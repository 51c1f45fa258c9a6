/*
 * Hosts two tabs chosen by a radio group: a friend list with swipe menus and a pull-to-refresh
 * list of requests. Each tab builds its adapter and listeners the first time it is shown, then
 * loads its data. A broadcast receiver registered in onCreate reloads the friend list on
 * "delete_friend" and "chat_new_message_action". onDestroy unregisters the receiver and nulls both
 * adapters, and the response callbacks check for null before updating them. The friend response is
 * a set of JSON objects keyed by group name. getFriendList flattens these into one adapter list
 * and inserts header rows marked with ub_id -1, which the swipe menu actions skip.
 */
package com.fendato.magicwand_X.activity.post;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.drabeno.entity.DrabenoEntity_I;
import com.drabeno.entity.DrabenoManager_I;
import com.drabeno.entity.PageList;
import com.drabeno.framework.xmpp.entity.Entity;
import com.drabeno.framework.xmpp.entity.Friend;
import com.drabeno.http.DrabenoException;
import com.drabeno.http.Response;
import com.drabeno.util.DimensionUtility;
import com.drabeno.util.DrabenoAlertDialog;
import com.drabeno.util.activity.ActivityCommonDataProcess;
import com.drabeno.widget.YMDialog;
import com.drabeno.widget.swipe.SwipeMenu;
import com.drabeno.widget.swipe.SwipeMenuCreator;
import com.drabeno.widget.swipe.SwipeMenuItem;
import com.drabeno.widget.swipe.SwipeMenuListView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.RequestParams;
import com.fendato.magicwand_X.BasicActivity;
import com.fendato.magicwand_X.R;
import com.fendato.magicwand_X.adapter.post.MagicWandMyFriendAdapter;
import com.fendato.magicwand_X.adapter.post.MagicWandRequestedAdapter;
import com.fendato.magicwand_X.http.data.FriendManage;
import com.fendato.magicwand_X.view.ViewUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MagicWandPostMyFriend extends BasicActivity {
	private RadioGroup rg_select;
	private RadioButton rb_requested, rb_friend;
	private View i_magicwand_post_requested, i_magicwand_post_my_firend_list;
	private PullToRefreshListView list_view_requested;
	private SwipeMenuListView list_view_friend;
	private MagicWandRequestedAdapter magicWandRequestedAdapter;
	private MagicWandMyFriendAdapter magicWandMyFriendAdapter;
	private EditText et_keyword;
	private TextView tv_head_right;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		

		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("delete_friend");
		intentFilter.addAction("chat_new_message_action");
		// This registration is paired with unregisterReceiver in onDestroy. Unregistering a
		// receiver that was never registered throws, so the two calls must stay matched.
		registerReceiver(bookShelfBroadcastReceiver, intentFilter);
		
		runOnUiThread(new Runnable() {
			public void run() {
				setContentView(R.layout.magicwand_post_my_friend);
				initView();
			}
		});
	}

	private void initView() {
		ViewUtils.setLayoutColor(findViewById(R.id.rl_background), "c21a9e9", "back");
		
		findViewById(R.id.magicwand_landing_run).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				_this.finish();
			}
		});
		
		et_keyword = (EditText) findViewById(R.id.et_keyword);
		tv_head_right = (TextView) findViewById(R.id.tv_head_right);
		// The header button reruns the friend query with the current text in et_keyword, so it
		// acts as the search trigger.
		tv_head_right.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				DrabenoAlertDialog.loadDialog(_this);
				getFriendList();
			}
		});
		
		rg_select = (RadioGroup) findViewById(R.id.rg_select);
		rb_requested = (RadioButton) findViewById(R.id.rb_requested);
		rb_friend = (RadioButton) findViewById(R.id.rb_friend);
		// Each _init method does its work only while its adapter is null. Switching back to a tab
		// that was already opened only changes visibility and does not reload it.
		rg_select.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (R.id.rb_requested == checkedId) {
					i_magicwand_post_requested.setVisibility(View.VISIBLE);
					i_magicwand_post_my_firend_list.setVisibility(View.GONE);

					_initRequestList();
				} else {
					i_magicwand_post_requested.setVisibility(View.GONE);
					i_magicwand_post_my_firend_list.setVisibility(View.VISIBLE);

					_initMyFriendList();
				}
			}
		});

		// These lookups come after the radio listener is set. This is fine because the listener
		// reads the views only when the checked tab changes, which happens after initView returns.
		// The friend panel is made visible here, and the request panel keeps its layout visibility
		// until that tab is chosen.
		list_view_friend = (SwipeMenuListView) findViewById(R.id.list_view_friend);
		i_magicwand_post_my_firend_list = findViewById(R.id.i_magicwand_post_my_firend_list);
		list_view_requested = (PullToRefreshListView) findViewById(R.id.list_view_requested);
		i_magicwand_post_requested = findViewById(R.id.i_magicwand_post_requested);

		i_magicwand_post_my_firend_list.setVisibility(View.VISIBLE);

		_initMyFriendList();
	}

	/**
	 * 初始化我的好友列表
	 */
	private void _initMyFriendList() {
		// Because of this null check, the menu creator, listeners, adapter binding and first load
		// happen once per activity.
		if (magicWandMyFriendAdapter == null) {
			magicWandMyFriendAdapter = new MagicWandMyFriendAdapter(_this);

			SwipeMenuCreator creator = new SwipeMenuCreator() {
				public void create(SwipeMenu menu) {
					// create "open" item
					SwipeMenuItem openItem = new SwipeMenuItem(getApplicationContext());
					// set item background
					openItem.setBackground(R.color.cF9B242);
					// set item width
					openItem.setWidth((int) (80 * DimensionUtility.getDm(_this).density));
					// set item title
					openItem.setTitle("发送信息");
					// set item title fontsize
					openItem.setTitleSize(14);
					// set item title font color
					openItem.setTitleColor(Color.WHITE);
					// add to menu
					menu.addMenuItem(openItem);
					// create "delete" item
					SwipeMenuItem deleteItem = new SwipeMenuItem(getApplicationContext());
					// set item background
					deleteItem.setBackground(R.color.cF72B2B);
					// set item width
					deleteItem.setWidth((int) (80 * DimensionUtility.getDm(_this).density));
					deleteItem.setTitle("不在关注");
					deleteItem.setTitleSize(14);
					deleteItem.setTitleColor(Color.WHITE);
					// add to menu
					menu.addMenuItem(deleteItem);
				}
			};
			// set creator
			list_view_friend.setMenuCreator(creator);
			list_view_friend.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
				public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
					// Header rows are Friend objects in the same adapter, so rows with ub_id -1
					// are skipped here.
					final Friend f = (Friend) magicWandMyFriendAdapter.getItem(position);
					if (f != null && f.ub_id != -1) {
						// index follows the order in which items were added in the creator: 0 is
						// the "发送信息" chat item and 1 is the unfollow item.
						switch (index) {
						case 0:
							ActivityCommonDataProcess.startChat(f, _this);
							break;
						case 1:
							// Deletion first asks for confirmation. On confirm, the friend's ub_id
							// is sent as "fid" to delFriendShip, and a successful reply reloads
							// the whole friend list with the current keyword.
							final YMDialog ym = new YMDialog(_this, 3);
							ym.setCloseButton("取消", new View.OnClickListener() {
								public void onClick(View v) {
									ym.dismiss();
								}
							}).setHintMsg("确定删除好友").setConfigButton("确定", new View.OnClickListener() {
								public void onClick(View v) {
									ym.dismiss();
									RequestParams params = new RequestParams();
									params.put("fid", f.ub_id);
									DrabenoAlertDialog.loadDialog(_this);
									FriendManage.getInstance().delFriendShip(params, new DrabenoManager_I.OnAsynUpdateListener() {
										public void onUpdateDone(String temp) {
											DrabenoAlertDialog.closeDialog();
											getFriendList();
										}

										public void OnAsynRequestFail(String errorCode, String errorMsg) {
											DrabenoAlertDialog.closeDialog();
											toast(errorMsg);
										}
									});
								}
							});
							break;
						}
					}
					return false;
				}
			});
			// 侧滑执行动作
			list_view_friend.setOnSwipeListener(new SwipeMenuListView.OnSwipeListener() {
				public void onSwipeStart(int position) {
				}

				public void onSwipeEnd(int position) {
				}
			});

			list_view_friend.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				}
			});
			list_view_friend.setAdapter(magicWandMyFriendAdapter);

			DrabenoAlertDialog.loadDialog(_this);
			getFriendList();
		}
	}

	/**
	 * 初始化请求列表
	 */
	private void _initRequestList() {
		if (magicWandRequestedAdapter == null) {
			magicWandRequestedAdapter = new MagicWandRequestedAdapter(_this);

			// Both pull directions call the same request, which has no page parameter. A pull-up
			// therefore reloads and replaces the whole list instead of appending to it.
			list_view_requested.setMode(PullToRefreshBase.Mode.BOTH);
			list_view_requested.getLoadingLayoutProxy(false, true).setPullLabel(getString(R.string.pull_to_load));
			list_view_requested.getLoadingLayoutProxy(false, true).setRefreshingLabel(getString(R.string.loading));
			list_view_requested.getLoadingLayoutProxy(false, true).setReleaseLabel(getString(R.string.release_to_load));
			list_view_requested.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
				public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
					if(list_view_requested.isRefreshing()){
						_getMyPubRequestList();
					}
				}

				public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
					if(list_view_requested.isRefreshing()){
						_getMyPubRequestList();
					}
				}
			});

			list_view_requested.setAdapter(magicWandRequestedAdapter);

			DrabenoAlertDialog.loadDialog(_this);
			_getMyPubRequestList();
		}
	}
	
	private void initRefreshTime(){
		list_view_requested.getLoadingLayoutProxy().setLastUpdatedLabel(getResources().getString(
				R.string.xlistview_header_last_time)
				+ new SimpleDateFormat("MM-dd HH:mm").format(new Date()));
	}

	/**
	 * 请求列表
	 */
	private void _getMyPubRequestList() {
		// No parameters are set; the request list is not paged or filtered here.
		RequestParams params = new RequestParams();
		FriendManage.getInstance().getMyPubRequestList(params, new DrabenoManager_I.OnAsynGetListListener() {
			public void OnAsynRequestFail(String errorCode, String errorMsg) {
				toast(errorMsg);
				// The last-updated label is stamped on failure as well as on success.
				initRefreshTime();
				DrabenoAlertDialog.closeDialog();
				list_view_requested.onRefreshComplete();
			}

			public void OnGetListDone(ArrayList<DrabenoEntity_I> temp) {
				DrabenoAlertDialog.closeDialog();
				list_view_requested.onRefreshComplete();
				initRefreshTime();
				// A non-empty result replaces the rows. An empty one clears the previous rows and
				// shows a toast. The adapter is null after onDestroy, so a late response is dropped.
				if (temp != null && temp.size() > 0) {
					if (magicWandRequestedAdapter != null) {
						magicWandRequestedAdapter.removeAllNoRefresh();
						magicWandRequestedAdapter.addList(temp, false);
					}
				}else{
					if (magicWandRequestedAdapter != null) {
						magicWandRequestedAdapter.removeAll();
					}
					toast("没有数据");
				}
			}
		});
	}

	/**
	 * 得到我好友列表
	 */
	private void getFriendList() {
		RequestParams params = new RequestParams();
		// The trimmed keyword is sent with every friend query, including reloads after a delete or
		// a broadcast.
		params.put("keyword", et_keyword.getText().toString().trim());
		FriendManage.getInstance().getFriendList(params, new DrabenoManager_I.OnAsynGetListListener() {
			public void OnAsynRequestFail(String errorCode, String errorMsg) {
				toast(errorMsg);
				// The friend list is not a pull-to-refresh view, so unlike the request list this
				// path has only a dialog to close.
				DrabenoAlertDialog.closeDialog();
			}

			public void OnGetListDone(ArrayList<DrabenoEntity_I> temp) {
				DrabenoAlertDialog.closeDialog();
    			if (temp != null && temp.size() > 0) {
    				PageList pl = new PageList();
    				for (int i = 0; i < temp.size(); i++) {
    					// Each returned entity wraps raw data, which is parsed as a JSON object.
    					// Each key maps to an array of friend objects.
    					Response res = new Response(((Entity) temp.get(i)).data);
    					try {
    						@SuppressWarnings("unchecked")
							JSONObject jo = res.asJSONObject();
    						@SuppressWarnings("unchecked")
							Iterator<String> it = jo.keys();
    						// 每个键对应一组好友，组非空时先插入一个以键名为昵称的分组项
    						while (it.hasNext()) {
    							String key = it.next();
    							// If a key's value is not an array, getJSONArray throws. The
    							// remaining keys of that entity are skipped, but rows already
    							// added to pl stay.
    							JSONArray array = jo.getJSONArray(key);
    							// For example, key "A" with two friends and key "B" with an empty
    							// array gives a header row "A", then two friend rows, and nothing
    							// for "B".
    							if (array.length() > 0) {
    								Friend f = new Friend();
    								f.ub_id = -1;
    								f.ub_nickname = key;
    		    					pl.add(f);
    							}
    							for (int j = 0; j < array.length(); j++) {
    		    					JSONObject jsonobject = array.getJSONObject(j);
    		    					Friend f = new Friend(jsonobject);
    		    					pl.add(f);
    							}
    						}
    					} catch (DrabenoException e) {
    						e.printStackTrace();
    					} catch (JSONException e) {
    						e.printStackTrace();
    					}
    				}
    
    				// The flattened list replaces the old rows. It is dropped if the activity was
    				// destroyed before the response arrived.
    				if (magicWandMyFriendAdapter != null) {
    					magicWandMyFriendAdapter.removeAllNoRefresh();
    			        magicWandMyFriendAdapter.addList(pl, false);
    				}
    			} else {
    				if (magicWandMyFriendAdapter != null) {
    					magicWandMyFriendAdapter.removeAll();
    				}
    				// An empty result clears the old rows, so a search with no matches shows an
    				// empty list.
    				toast("你还没有好友");
    			}
			}
		});
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// Pending callbacks can still run after this point. The null checks keep them from
		// updating the adapters, but they still close the dialog and show toasts.
		magicWandMyFriendAdapter = null;
		magicWandRequestedAdapter = null;
		
		unregisterReceiver(bookShelfBroadcastReceiver);
	}
	
	/**
	 * 监听删除好友与新消息广播，刷新好友列表
	 */
	BroadcastReceiver bookShelfBroadcastReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Both actions trigger the same reload of the friend list with the current keyword.
			if ("delete_friend".equals(action)) {
				getFriendList();
			}else if ("chat_new_message_action".equals(action)) {
				getFriendList();
			}
		}

	};
}
