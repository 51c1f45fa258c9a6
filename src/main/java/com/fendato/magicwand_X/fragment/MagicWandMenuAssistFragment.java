/*
 * Shows a pull-to-refresh grid of topics and, when one is tapped, opens a viewer activity chosen
 * by the topic's is_img value. With a network connection, the list and topic details are fetched
 * on background threads. Offline, they come from the SQLite cache through MySQLiteStatement.
 * Worker threads never touch views: each posts one message code to myHandler, which fills the
 * adapter, starts MagicWandVideoParticulars or MagicWandVideoWanzi, ends the refresh and dismisses
 * the shared loading dialog. initView must run first, because it creates the dialog, adapter and
 * cache helper that the listeners and handler use.
 */
package com.fendato.magicwand_X.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.drabeno.util.Tools;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.fendato.magicwand_X.MagicWandApplication;
import com.fendato.magicwand_X.R;
import com.fendato.magicwand_X.activity.MagicWandVideoParticulars;
import com.fendato.magicwand_X.activity.MagicWandVideoWanzi;
import com.fendato.magicwand_X.adapter.MagicWandMenuAdapter;
import com.fendato.magicwand_X.data.MagicWandApi;
import com.fendato.magicwand_X.data.MagicWandTopicDetail;
import com.fendato.magicwand_X.data.MagicWandTopicListData;
import com.fendato.magicwand_X.db.MySQLiteStatement;
import com.fendato.magicwand_X.http.MagicWandHttpCorner;
import com.fendato.magicwand_X.view.ViewUtils;

import java.io.File;
import java.io.IOException;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;

public class MagicWandMenuAssistFragment extends Fragment implements View.OnClickListener {
	/**
	 * Message codes for myHandler's what field; each worker posts one and the handler switches on
	 * it.
	 */
	private static final int SUCCEED = 1;
	private static final int INTENT = 2;
	private static final int TUPIAN = 3;
	private static final int WANGZI = 4;
	private static final int INTENT1 = 5;
	private static final int FAILED = 6;
	private MagicWandMenuAdapter adapter;
	private PullToRefreshGridView mGridView;
	/**
	 * Item clicks index this field, so it holds the most recently assigned list, whether it came
	 * from the offline cache or from a SUCCEED message.
	 */
	private List<MagicWandTopicListData> list = new ArrayList<MagicWandTopicListData>();
	/**
	 * Passed only to the cache query; both request URLs hard-code sort=aid themselves.
	 */
	private String sort = "aid";
	private MySQLiteStatement mysql;
	/**
	 * Shown before network work or a click lookup, and dismissed by the handler or an error
	 * branch.
	 */
	private Dialog dialog;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.magicwand_menu_fragment_cafard_assist, null);
		initView(view);
		view.findViewById(R.id.magicwand_landing_run).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				getActivity().finish();
			}

		});
		((TextView)view.findViewById(R.id.tv_title)).setText(getResources().getString(R.string.assist));
		ViewUtils.setLayoutColor(view.findViewById(R.id.rl_background), "c21a9e9", "back");
		return view;
	}

	/**
	 * Builds the adapter around the current list before loading anything, then starts either the
	 * network fetch or the cache load.
	 */
	public void initView(View view) {
		mysql = new MySQLiteStatement(getActivity());
		mGridView = (PullToRefreshGridView) view.findViewById(R.id.magicwand_menu_fragment_assist_gridview);
		mGridView.setOnRefreshListener(listener);
		adapter = new MagicWandMenuAdapter(getActivity(), list);
		mGridView.setAdapter(adapter);
		mGridView.setOnItemClickListener(itemclick);
		// Created before the network check because both branches end in a handler message that may
		// dismiss it.
		dialog = Tools.showLoadingDialog(getActivity());
		boolean wan = Tools.checkNetWorkStatus(getActivity());
		if (wan) {
			dialog.show();
			new Thread(new myThread()).start();
		} else {
			// Offline, the cached rows replace the list field, and a SUCCEED message with no obj
			// makes the handler add that same list to the adapter.
			list = mysql.queryCache1(sort);
			myHandler.obtainMessage(SUCCEED).sendToTarget();
			Tools.showNetWorkErrorMsg(getActivity());
		}
	}

	@Override
	public void onClick(View v) {
		v.getId();
	}

	AdapterView.OnItemClickListener itemclick = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			dialog.show();
			// The id is read on the main thread before any worker starts.
			final String tb_id = list.get(position).getTb_id();
			boolean wan = Tools.checkNetWorkStatus(getActivity());
			if (!wan) {
				// A null result means this topic's detail was never cached, so offline there is
				// nothing to open.
				MagicWandTopicDetail detail = mysql.queryCache2(tb_id);
				if (detail == null) {
					dialog.dismiss();
					Tools.showNetWorkErrorMsg(getActivity());
				} else {
					String url = detail.getUrl();
					String state = detail.getIs_img();

					// Values 1 and 3 post the url for MagicWandVideoWanzi, and 2 takes the video
					// path; any other value posts nothing.
					switch (Integer.parseInt(state)) {
					case 1:
						myHandler.obtainMessage(TUPIAN, url).sendToTarget();
						break;
					case 2:
						// offline playback only works if the video was cached locally
						int i = detail.getUrl().lastIndexOf("/");
						String videoStr = detail.getUrl().substring(i);
						String videoUrl = MagicWandApi.VIDEO + videoStr;
						File file = new File(videoUrl);
						if (!file.exists()) {
							dialog.dismiss();
							Tools.showNetWorkErrorMsg(getActivity());
						} else {
							// The whole detail is passed so the handler can read its url, content
							// and image for the video screen.
							myHandler.obtainMessage(INTENT1, detail).sendToTarget();
						}
						break;
					case 3:
						myHandler.obtainMessage(WANGZI, url).sendToTarget();
						break;
					default:
						break;
					}
				}
			} else {
				// The request carries tb_id and the stored access_token, which falls back to an
				// empty string when none is saved.
				final String str = "https://api.service.example/index.php/index/getTopicDetail?isTags=0&client=mobile&tb_id=" + tb_id + "&sort=aid&oauth_token="
						+ MagicWandApplication.sp.getString("access_token", "");
				// Captured on the main thread so the worker passes this activity to the HTTP call
				// without calling getActivity itself.
				final FragmentActivity activity = getActivity();
				new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							HashMap<String, String> map = MagicWandHttpCorner.getTopicDetail(str, tb_id, activity);
							String url = map.get("url");
							String state = map.get("is_img");
							switch (Integer.parseInt(state)) {
							case 1:
								myHandler.obtainMessage(TUPIAN, url).sendToTarget();
								break;
							case 2:
								// The whole map is sent because INTENT reads url, video_content,
								// tb_content_3 and video_logo from it.
								myHandler.obtainMessage(INTENT, map).sendToTarget();
								break;
							case 3:
								myHandler.obtainMessage(WANGZI, url).sendToTarget();
								break;
							default:
								break;
							}
						} catch (IOException e) {
							// Each of the three failures posts FAILED, which dismisses the dialog,
							// ends the refresh and shows the network error.
							e.printStackTrace();
							myHandler.obtainMessage(FAILED).sendToTarget();
						} catch (JSONException e) {
							e.printStackTrace();
							myHandler.obtainMessage(FAILED).sendToTarget();
						} catch (URISyntaxException e) {
							e.printStackTrace();
							myHandler.obtainMessage(FAILED).sendToTarget();
						}
					}
				}).start();
			}
		}
	};

	/**
	 * Offline, no handler message will arrive, so the refresh indicator must be stopped here
	 * directly.
	 */
	PullToRefreshBase.OnRefreshListener<GridView> listener = new PullToRefreshBase.OnRefreshListener<GridView>() {

		@Override
		public void onRefresh(PullToRefreshBase<GridView> refreshView) {
			boolean wan = Tools.checkNetWorkStatus(getActivity());
			if (wan) {
				new Thread(new myThread()).start();
			} else {
				Tools.showNetWorkErrorMsg(getActivity());
				mGridView.onRefreshComplete();
			}
		}
	};

	/**
	 * Fetches the topic list; the activity field is captured when the runnable is constructed on
	 * the main thread, before run executes on the worker.
	 */
	class myThread implements Runnable {
		private final FragmentActivity activity = getActivity();

		@Override
		public void run() {
			String str = "https://api.service.example/index.php/index/getTopicList?sort=aid&oauth_token="
					+ MagicWandApplication.sp.getString("access_token", "");
			try {
				List<MagicWandTopicListData> result = MagicWandHttpCorner.getActionID(str, "aid", activity);
				myHandler.obtainMessage(SUCCEED, result).sendToTarget();
			} catch (IOException e) {
				e.printStackTrace();
				myHandler.obtainMessage(FAILED).sendToTarget();
			} catch (JSONException e) {
				e.printStackTrace();
				myHandler.obtainMessage(FAILED).sendToTarget();
			} catch (URISyntaxException e) {
				e.printStackTrace();
				myHandler.obtainMessage(FAILED).sendToTarget();
			}

		}

	}

	Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Messages can arrive after the fragment has detached; with no activity, they are
			// dropped.
			if (getActivity() == null) {
				return;
			}
			switch (msg.what) {
			case SUCCEED:
				// obj is null on the offline path, which keeps the cached list already assigned.
				if (msg.obj != null) {
					list = (List<MagicWandTopicListData>) msg.obj;
				}
				if (list != null && list.size() > 0) {
					// A null or empty result adds nothing, but the dialog and refresh are still
					// finished below.
					adapter.addList(list);
				}
				if (dialog != null) {
					dialog.dismiss();
				}
				// Also called after the first load, even when no pull was in progress.
				mGridView.onRefreshComplete();
				break;
			case INTENT:
				HashMap<String, String> map = (HashMap<String, String>) msg.obj;
				Intent intent = new Intent(getActivity(), MagicWandVideoParticulars.class);
				intent.putExtra("url", map.get("url"));
				intent.putExtra("content", map.get("video_content"));
				intent.putExtra("tb_content_3", map.get("tb_content_3"));
				intent.putExtra("video_logo", map.get("video_logo"));
				getActivity().startActivity(intent);
				if (dialog.isShowing()) {
					dialog.dismiss();
				}
				break;
			// Offline video: the extras come from the cached detail, and no tb_content_3 extra is
			// sent.
			case INTENT1:
				MagicWandTopicDetail detail = (MagicWandTopicDetail) msg.obj;
				Intent intent1 = new Intent(getActivity(), MagicWandVideoParticulars.class);
				intent1.putExtra("url", detail.getUrl());
				intent1.putExtra("content", detail.getTb_content());
				intent1.putExtra("video_logo", detail.getTb_image());
				getActivity().startActivity(intent1);
				if (dialog.isShowing()) {
					dialog.dismiss();
				}
				break;
			// TUPIAN and WANGZI both open MagicWandVideoWanzi with just the url.
			case TUPIAN:
				String url = (String) msg.obj;
				Intent intent2 = new Intent(getActivity(), MagicWandVideoWanzi.class);
				intent2.putExtra("url", url);
				getActivity().startActivity(intent2);
				if (dialog.isShowing()) {
					dialog.dismiss();
				}
				break;
			case WANGZI:
				String url2 = (String) msg.obj;
				Intent intent3 = new Intent(getActivity(), MagicWandVideoWanzi.class);
				intent3.putExtra("url", url2);
				getActivity().startActivity(intent3);
				if (dialog.isShowing()) {
					dialog.dismiss();
				}
				break;
			case FAILED:
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
				mGridView.onRefreshComplete();
				Tools.showNetWorkErrorMsg(getActivity());
				break;

			default:
				break;
			}
		}
	};
}
