/*
 * Shows a pull-to-refresh grid of topics for the "action" sort and opens a tapped topic in a
 * viewer activity. When the network is up, the first load shows the loading dialog and fetches the
 * list on a myThread worker; otherwise it reads the cached list from MySQLiteStatement. Item taps
 * also pick between cache and network, then hand the result to myHandler. The handler starts
 * MagicWandVideoWanzi for is_img 1 or 3 and MagicWandVideoParticulars for 2, then closes the
 * shared dialog. Worker threads never touch views; they report only through handler messages or
 * posted runnables.
 */
package com.fendato.magicwand_X.fragment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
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

public class MagicWandMenuMovementFragment extends Fragment implements
		View.OnClickListener {
	private PullToRefreshGridView mGridView;
	private MySQLiteStatement mysql;
	private Dialog dialog;
	private MagicWandMenuAdapter adapter;
	/**
	 * Backs the grid and is read by position on item click; cache reads and SUCCEED messages
	 * replace the whole list.
	 */
	private List<MagicWandTopicListData> list = new ArrayList<MagicWandTopicListData>();
	/**
	 * Category key for the offline cache query; the network paths write the same value into their
	 * request strings.
	 */
	private String sort = "action";
	/**
	 * Handler codes: SUCCEED carries a list or nothing, TUPIAN and WANGZI a URL string, INTENT a
	 * detail map, INTENT1 a cached MagicWandTopicDetail.
	 */
	private static final int SUCCEED = 1, INTENT = 2, TUPIAN = 3, WANGZI = 4,
			INTENT1 = 5;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(
				R.layout.magicwand_menu_fragment_cafard_manner, null);
		initView(view);
		// The back control finishes the hosting activity.
		view.findViewById(R.id.magicwand_landing_run).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						getActivity().finish();

					}
				});
		((TextView) view.findViewById(R.id.tv_title)).setText(getResources()
				.getString(R.string.movement));
		ViewUtils.setLayoutColor(view.findViewById(R.id.rl_background),
				"c21a9e9", "back");
		return view;

	}

	/**
	 * Builds the dialog once and wires the adapter, item and refresh listeners before the first
	 * load, because every handler case uses adapter, mGridView or dialog.
	 */
	public void initView(View view) {
		mysql = new MySQLiteStatement(getActivity());
		mGridView = (PullToRefreshGridView) view
				.findViewById(R.id.magicwand_menu_fragment_manner_gridview);
		mGridView.setOnRefreshListener(listener);
		adapter = new MagicWandMenuAdapter(getActivity(), list);
		mGridView.setAdapter(adapter);
		mGridView.setOnItemClickListener(itemclick);
		dialog = Tools.showLoadingDialog(getActivity());
		boolean wan = Tools.checkNetWorkStatus(getActivity());
		if (wan) {
			dialog.show();
			new Thread(new myThread()).start();
		} else {
			// Offline start: the cached list goes into the field and SUCCEED is sent without an
			// object, so the handler keeps this list and passes it to the adapter.
			list = mysql.queryCache1(sort);
			myHandler.obtainMessage(SUCCEED).sendToTarget();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		default:
			break;
		}

	}

	// /每一条的点击事件
	AdapterView.OnItemClickListener itemclick = new AdapterView.OnItemClickListener() {

		// Shows the dialog first; each route below ends in a handler message or an explicit
		// dismiss.
		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				final int position, long id) {
			dialog.show();
			final String tb_id =  list.get(
					position).getTb_id();				
			
			if (!Tools.checkNetWorkStatus(getActivity())) {
				MagicWandTopicDetail detail = mysql.queryCache2(tb_id);
				if (detail == null) {
					dialog.dismiss();
					Tools.showNetWorkErrorMsg(getActivity());
				} else {
					String url = detail.getUrl();
					String state = detail.getIs_img();
					// is_img picks the viewer. Integer.parseInt throws NumberFormatException on a
					// null or non-numeric value.
					switch (Integer.parseInt(state)) {
					case 1:
						myHandler.obtainMessage(TUPIAN, url).sendToTarget();
						break;
					case 2:
						// Keeps the last URL segment with its slash, so a URL ending in /clip.mp4
						// becomes MagicWandApi.VIDEO + "/clip.mp4".
						int i = detail.getUrl().lastIndexOf("/");
						String videoStr = detail.getUrl().substring(i);
						String videoUrl = MagicWandApi.VIDEO + videoStr;
						File file = new File(videoUrl);
						// Offline, only a video that already exists on local storage can be
						// opened; otherwise the dialog closes and the network error shows.
						if (!file.exists()) {
							dialog.dismiss();
							Tools.showNetWorkErrorMsg(getActivity());
						} else {
							myHandler.obtainMessage(INTENT1, detail)
									.sendToTarget();
						}
						break;
					case 3:
						myHandler.obtainMessage(WANGZI, url).sendToTarget();
						break;
					}
				}
			} else {

				// Detail request for the tapped tb_id, the action sort and the stored access
				// token, which is an empty string if none is saved.
				final String str = "http://api.magicwand.example/index.php/index/getTopicDetail?isTags=0&client=mobile&tb_id="
						+ list.get(position).getTb_id()
						+ "&sort=action"
						+ "&oauth_token=" + MagicWandApplication.sp.getString("access_token", "");
				new Thread(new Runnable() {

					@Override
					public void run() {
						try {
							// Runs off the main thread, so the result is only passed on to
							// myHandler.
							HashMap<String, String> map = MagicWandHttpCorner.getTopicDetail(str, tb_id, getActivity());
							String url = map.get("url");
							String state = map.get("is_img");
							switch (Integer.parseInt(state)) {
							case 1:
								myHandler.obtainMessage(TUPIAN, url)
										.sendToTarget();
								break;
							case 2:
								myHandler.obtainMessage(INTENT, map)
										.sendToTarget();
								break;
							case 3:
								myHandler.obtainMessage(WANGZI, url)
										.sendToTarget();
								break;
							}

						} catch (IOException e) {
							// For all three failures the dialog is closed on the handler's thread,
							// and no error message is shown.
							e.printStackTrace();
							myHandler.post(dismissDialog);
						} catch (JSONException e) {
							e.printStackTrace();
							myHandler.post(dismissDialog);
						} catch (URISyntaxException e) {
							e.printStackTrace();
							myHandler.post(dismissDialog);
						}

					}
				}).start();
			}
		}

	};

	/**
	 * Bound to the thread that builds the fragment. The getActivity() check drops messages that
	 * arrive after detach, because every case needs the activity.
	 */
	@SuppressLint("HandlerLeak")
	Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (getActivity() == null) {
				return;
			}
			switch (msg.what) {
			case SUCCEED:
				// A null obj (offline start) keeps the current list; a fetched list replaces it
				// first.
				if (msg.obj != null) {
					list = (List<MagicWandTopicListData>) msg.obj;
				}
				adapter.addList(list);;
				// Also ends a pull gesture started through listener.
				mGridView.onRefreshComplete();
				if (dialog != null) {
					dialog.dismiss();
				}
				break;
			case TUPIAN:
				String url = (String) msg.obj;
				Intent intent = new Intent(getActivity(),
						MagicWandVideoWanzi.class);
				intent.putExtra("url", url);
				getActivity().startActivity(intent);
				if (dialog.isShowing()) {
					dialog.dismiss();
				}
				break;
			// Extras come from the network detail map; tb_content_3 exists only on this route, not
			// on the cached INTENT1 route.
			case INTENT:

				HashMap<String, String> map = (HashMap<String, String>) msg.obj;

				Intent intent1 = new Intent(getActivity(),
						MagicWandVideoParticulars.class);
				intent1.putExtra("url", map.get("url"));
				intent1.putExtra("content", map.get("video_content"));
				intent1.putExtra("tb_content_3", map.get("tb_content_3"));
				intent1.putExtra("video_logo", map.get("video_logo"));
				getActivity().startActivity(intent1);
				if (dialog.isShowing()) {
					dialog.dismiss();
				}
				break;
			case WANGZI:
				String url2 = (String) msg.obj;
				Intent intent2 = new Intent(getActivity(),
						MagicWandVideoWanzi.class);
				intent2.putExtra("url", url2);
				getActivity().startActivity(intent2);
				if (dialog.isShowing()) {
					dialog.dismiss();
				}
				break;
			case INTENT1:

				// Cached detail fields go under the same extra keys the INTENT case uses.
				MagicWandTopicDetail detail = (MagicWandTopicDetail) msg.obj;

				Intent intent6 = new Intent(getActivity(),
						MagicWandVideoParticulars.class);
				intent6.putExtra("url", detail.getUrl());
				intent6.putExtra("content", detail.getTb_content());
				intent6.putExtra("video_logo", detail.getTb_image());
				getActivity().startActivity(intent6);

				if (dialog.isShowing()) {
					dialog.dismiss();
				}

				break;
			}
		}
	};

	/**
	 * Posted after a failed detail request; the checks make it harmless when the dialog is already
	 * closed.
	 */
	private final Runnable dismissDialog = new Runnable() {
		@Override
		public void run() {
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
		}
	};

	/**
	 * Posted after a failed list load. It ends the refresh indicator as well as the dialog, so
	 * both the first load and a pull-to-refresh recover.
	 */
	private final Runnable loadFailed = new Runnable() {
		@Override
		public void run() {
			mGridView.onRefreshComplete();
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
		}
	};

	// /异步刷新
	PullToRefreshBase.OnRefreshListener<GridView> listener = new PullToRefreshBase.OnRefreshListener<GridView>() {
		@Override
		public void onRefresh(PullToRefreshBase<GridView> refreshView) {
			// Refresh uses the network only; offline it shows the error and ends the pull at once,
			// without reading the cache.
			boolean wan = Tools.checkNetWorkStatus(getActivity());
			if (wan) {
				new Thread(new myThread()).start();
			} else {
				Tools.showNetWorkErrorMsg(getActivity());
				mGridView.onRefreshComplete();
			}
		}
	};

	// 加载数据的线程
	class myThread implements Runnable {
		@Override
		public void run() {
			// Fetches the action list and sends it as SUCCEED; any of the three checked failures
			// posts loadFailed instead.
			String str = "http://api.magicwand.example/index.php/index/getTopicList?sort=action&oauth_token=" + MagicWandApplication.sp.getString("access_token", "");
			try {
				List<MagicWandTopicListData> result = MagicWandHttpCorner
						.getActionID(str, "action", getActivity());
				myHandler.obtainMessage(SUCCEED, result).sendToTarget();
			} catch (IOException e) {
				e.printStackTrace();
				myHandler.post(loadFailed);
			} catch (JSONException e) {
				e.printStackTrace();
				myHandler.post(loadFailed);
			} catch (URISyntaxException e) {
				e.printStackTrace();
				myHandler.post(loadFailed);
			}
		}

	}

}
