/*
 * Shows the coach contact list, a fixed entry followed by chat contacts, plus an optional banner
 * built from the stored "ub_alert" preference. onCreateView inflates the layout and calls
 * initView, which sets up the list and adapter and then starts getContactList, getUserList and
 * ubAlert. getUserList asks ChatManage for the "teach" user list; on success it reloads contacts
 * through getContactList, which fetches them in the background, puts the getFirstItem entry at
 * index 0 and replaces the adapter's contents. A receiver registered in onCreateView also reloads
 * contacts on each "chat_new_message_action" broadcast, and onDestroy unregisters it.
 */
package com.fendato.magicwand_X.fragment;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drabeno.entity.DrabenoEntity_I;
import com.drabeno.entity.DrabenoManager_I;
import com.drabeno.entity.PageList;
import com.drabeno.framework.xmpp.entity.Friend;
import com.drabeno.util.ToastMakeText;
import com.drabeno.util.Tools;
import com.drabeno.widget.YMDialog;
import com.fendato.magicwand_X.MagicWandApplication;
import com.fendato.magicwand_X.R;
import com.fendato.magicwand_X.activity.MagicWandChat;
import com.fendato.magicwand_X.activity.MagicWandHomeMain;
import com.fendato.magicwand_X.activity.MagicWandSelfMotion;
import com.fendato.magicwand_X.adapter.MagicWandTouchAdapter;
import com.fendato.magicwand_X.http.ChatManage;
import com.fendato.magicwand_X.http.UserManage;
import com.fendato.magicwand_X.view.DTListViewListener;
import com.fendato.magicwand_X.view.MagicWandListView;
import com.fendato.magicwand_X.view.ViewUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class MagicWandCoachFragment extends Fragment implements DTListViewListener, OnClickListener {
	/**
	 * Cached by newInstance, so every call after the first returns this same object instead of a
	 * new fragment.
	 */
	private static MagicWandCoachFragment fragment;
	private MagicWandListView listview;
	private MagicWandTouchAdapter adapter;
	private Thread fudaochuangthread = null;
	/**
	 * Used as the list listener inside initView's anonymous Runnable, where a plain this would
	 * refer to the Runnable instead of the fragment.
	 */
	private MagicWandCoachFragment _this = this;
	private Dialog dialog;
	public static String TARGET_UID = "target_uid";
	public static String TARGET_NICKNAME = "target_nickname";
	private LinearLayout magicwand_correct_layout;
	private ImageView magicwand_correct_run;
	private IntentFilter filter;
	private TextView magicwand_correct_information_text;
	public static MagicWandCoachFragment newInstance() {
		if (fragment != null) {
			return fragment;
		} else {
			fragment = new MagicWandCoachFragment();
			return fragment;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.magicwand_coach_cafard, null);
		view.findViewById(R.id.magicwand_landing_run).setVisibility(View.GONE);
		TextView title = (TextView) view.findViewById(R.id.tv_title);
		title.setText(R.string.radiobutton_coach);
		ViewUtils.setLayoutColor(view.findViewById(R.id.rl_background), "c21a9e9", "back");
		magicwand_correct_layout = (LinearLayout) view.findViewById(R.id.magicwand_correct_layout);
		magicwand_correct_information_text = (TextView) view.findViewById(R.id.magicwand_correct_information_text);
		magicwand_correct_run = (ImageView) view.findViewById(R.id.magicwand_correct_run);
		initView(view);
		
		filter = new IntentFilter();
		filter.addAction("chat_new_message_action");
		getActivity().registerReceiver(bookShelfBroadcastReceiver, filter);
		
		// The dialog is assigned after initView has run, but ubAlert's click listener reads this
		// field only when clicked, by which time it is set.
		dialog = Tools.showLoadingDialog(getActivity());
		return view;
	}
	
	void getContactList(){
		// Built on the calling thread before the task starts, because getFirstItem reads resources
		// through getActivity().
		final Friend first = getFirstItem();
		new AsyncTask<Integer, Integer, PageList>() {
			@Override
			protected PageList doInBackground(Integer... params) {
				PageList pl=new PageList();
				ArrayList<Friend> contact = ChatManage.getInstance().getContactList(1);
				if(null!=contact&&contact.size()>0){
					pl.addAll(contact);
				}
				// Inserted at index 0 even when the contact list is null or empty, so the list
				// always holds at least the fixed entry.
				pl.add(0,first);
				return pl;
			}
			
			@Override
			protected void onPostExecute(final PageList result) {
				if (getActivity()==null) return;
				getActivity().runOnUiThread(new Runnable() {
					public void run() {
						// Clears and then refills the adapter so a reload replaces the list
						// instead of appending duplicates; onLoad then ends any pull-to-refresh in
						// progress.
						adapter.removeAllNoRefresh();
						adapter.addList(result,false);
						onLoad();
					}
				});
			};
		}.execute(0);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if(fudaochuangthread!=null&&!fudaochuangthread.isInterrupted()){
			fudaochuangthread.interrupt();
		}
		// Pairs with the registerReceiver call in onCreateView.
		getActivity().unregisterReceiver(bookShelfBroadcastReceiver);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	public void initView(final View view) {
		getActivity().runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				listview = (MagicWandListView) view.findViewById(R.id.magicwand_coach_listview);
				listview.setPullLoadEnable(false);
				listview.setOnItemClickListener(itemclick);
				listview.setXListViewListener(_this);
				listview.setPullLoadEnable(false);
				adapter = new MagicWandTouchAdapter(getActivity());
				listview.setAdapter(adapter);
				getContactList();
				getUserList();
				ubAlert();
			}
		});
	}
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if(!hidden){
			ubAlert();
		}
	}
	public void ubAlert(){
		final String ub_alert = MagicWandApplication.sp.getString("ub_alert", "");
		// Both an empty value and the literal text "null" count as having no alert, and either one
		// hides the banner.
		if("".equals(ub_alert)||"null".equals(ub_alert)){
			magicwand_correct_layout.setVisibility(View.GONE);
		}else{
			magicwand_correct_layout.setVisibility(View.VISIBLE);
			magicwand_correct_information_text.setText(ub_alert);
			magicwand_correct_run.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if(!dialog.isShowing()){
						dialog.show();
					}
					// On failure only the loading dialog is closed and the banner stays. On
					// success the banner is hidden and the stored value is set to empty, so later
					// ubAlert calls keep it hidden.
					UserManage.getInstance().clearReport(new DrabenoManager_I.OnAsynUpdateListener() {
						
						@Override
						public void OnAsynRequestFail(String errorCode, String errorMsg) {
							if(dialog.isShowing()){
								dialog.dismiss();
							}
						}
						
						@Override
						public void onUpdateDone(String id) {
							if(dialog.isShowing()){
								dialog.dismiss();
							}
							magicwand_correct_layout.setVisibility(View.GONE);
							MagicWandApplication.sp.edit().putString("ub_alert", "").commit();
						}
					});
				}
			});
			
			magicwand_correct_information_text.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Shows the whole alert text in a dialog whose single button only closes it.
					final YMDialog ym = new YMDialog(getActivity(), 1);
					ym.setTitle("举报信息").setHintMsg(ub_alert).setConfigButton("确定", new OnClickListener() {
						@Override
						public void onClick(View v) {
							ym.dismiss();
						}
					});
				}
			});
		}
	}
	Friend getFirstItem(){
		Friend friend = new Friend();
		Resources res = getActivity().getResources();
		friend.ub_name="zidongdayi";
		// An "area" value of exactly "2" selects the first drawable, and any other value,
		// including a missing one, selects the second; ub_id carries a drawable resource id here
		// instead of a user id.
		if(MagicWandApplication.sp.getString("area","").equals("2")) {
			friend.ub_id = R.drawable.zidongdayi;
		}else{
			friend.ub_id = R.drawable.zidongdayi_yuqu;
		}
		friend.ub_nickname=res.getString(R.string.zidongdayi);

		friend.ub_time_register= res.getString(R.string.content);
		return friend;
	}

	@Override
	public void onDTListRefresh() {
		// With no network the refresh indicator is stopped here at once; otherwise getUserList
		// stops it through onLoad on either outcome.
		boolean wan = Tools.checkNetWorkStatus(getActivity());
		if(wan) {
			getUserList();
		} else{
			Tools.showNetWorkErrorMsg(getActivity());
			listview.stopRefresh();
		}
	}

	@Override
	public void onDTListLoadMore() {
	}

	AdapterView.OnItemClickListener itemclick = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
			// The position is reduced by one before the adapter lookup, so list position 1 maps to
			// adapter item 0, the fixed entry from getFirstItem.
			Friend friend = (Friend) adapter.getItem(position-1);
			if (friend != null) {
				// The fixed entry is recognised only by this name, which must match the ub_name
				// set in getFirstItem.
				if ("zidongdayi".equals(friend.ub_name)) {
					Intent intent = new Intent(getActivity(), MagicWandSelfMotion.class);
					startActivity(intent);
				} else {
					// Marks the friend's messages read off the main thread, then clears the unread
					// badge on the tapped row, refreshes the host's hint and opens the chat screen
					// with the friend under the "friend" key.
					new AsyncTask<Friend, Integer, Friend>() {
						@Override
						protected Friend doInBackground(Friend... params) {
							ChatManage.getInstance().updateIsRead(params[0]);
							return params[0];
						}

						@Override
						protected void onPostExecute(final Friend friend) {
							if (getActivity()==null) return;
							getActivity().runOnUiThread(new Runnable() {
								public void run() {
									MagicWandTouchAdapter.Hv hv = adapter.getHv(view);
									hv.tishi.setVisibility(View.GONE);
									hv.tishi.setText("");
									hv.xiaoxishu.setText("未读消息:0条");
									// The cast assumes the host activity is MagicWandHomeMain.
									MagicWandHomeMain m = (MagicWandHomeMain) getActivity();
									m.msgHint();
								};
							});
							Intent intent = new Intent(getActivity(), MagicWandChat.class);
							Bundle bundle = new Bundle();
							bundle.putSerializable("friend", friend);
							intent.putExtras(bundle);
							startActivity(intent);
						};
					}.execute(friend);
				}
			}
		}
	};

	@Override
	public void onClick(View v) {
		// No case matches any id, so every click reaches default and nothing happens.
		int id = v.getId();
		switch (id) {
			default:break;
		}
	}

	//消息通知
	BroadcastReceiver bookShelfBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Only the local contact reload runs here; the remote user list is not fetched again.
			if("chat_new_message_action".equals(action)){
				getContactList();
			}
		}
	};
	void getUserList(){
		// 批量更新用户数据
		ChatManage.getInstance().getUserList("teach", new DrabenoManager_I.OnAsynGetListListener() {
			// The toast shows the server's error message, and onLoad still stops the refresh
			// indicator.
			@Override
			public void OnAsynRequestFail(String errorCode, String errorMsg) {
				if (getActivity()==null) return;
				new ToastMakeText(getActivity()).toast(errorMsg);
				onLoad();
			}
			@Override
			public void OnGetListDone(ArrayList<DrabenoEntity_I> list) {
				if (getActivity()==null) return;
				// The contact reload runs after the remote user list has been updated, so the rows
				// reflect the refreshed user data.
				onLoad();
				//批量更新用户列表成功,获取联系人
				getContactList();
				MagicWandHomeMain m = (MagicWandHomeMain) getActivity();
				m.msgHint();
			}
		});
	}

	/**
	 * Skipped when the fragment is detached; otherwise it stops the refresh animation and stamps
	 * the current time as month-day hour:minute.
	 */
	private void onLoad() {

		if (getActivity()!=null){

			getActivity().runOnUiThread(new Runnable() {
					public void run() {
					SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd HH:mm");

					listview.stopRefresh();
					listview.setRefreshTime(dateFormat.format(new Date(System.currentTimeMillis())));
				}
			});
		}
	}

}
