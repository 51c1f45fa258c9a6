/*
 * Fragment that lists news topics in a pull-to-refresh list. onCreateView inflates the layout and
 * runs the setup, and initView attaches an adapter to an empty list, wires the listeners and calls
 * getNews when the network is up. getNews requests up to 100 news topics asynchronously and parses
 * each entry into a MagicWandTopicListData in a fresh list. It then sends message 1 so the handler
 * passes that list to the adapter and ends the refresh. Tapping an item opens
 * MagicWandAnnouncementDetails with the item's tb_id as the "id" extra. Every failure path shows a
 * toast and ends the refresh.
 */
package com.fendato.magicwand_X.activity.setting;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.drabeno.http.DrabenoException;
import com.drabeno.http.HttpUtil;
import com.drabeno.http.Response;
import com.drabeno.util.ToastMakeText;
import com.drabeno.util.Tools;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.fendato.magicwand_X.R;
import com.fendato.magicwand_X.adapter.MagicWandListdataAdapter;
import com.fendato.magicwand_X.data.MagicWandTopicListData;
import com.fendato.magicwand_X.view.ViewUtils;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 魔杖X 系统资讯
 */
public class MagicWandInformationDynamic extends Fragment implements
		View.OnClickListener {

	private View view;
	private MagicWandListdataAdapter magicWandListdataAdapter;
	/**
	 * Replaced in initView and again on each successful fetch. The handler hands whichever list is
	 * current to the adapter.
	 */
	private List<MagicWandTopicListData> list = new ArrayList<MagicWandTopicListData>();
	// 资讯列表
	private PullToRefreshListView listview;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// With a null root, the layout_ parameters on the inflated root element are not applied.
		view = inflater.inflate(R.layout.magicwand_information_dynamic_cafard,
				null);
		// onCreateView runs on the main thread, and runOnUiThread executes the Runnable
		// immediately when called there. The setup therefore finishes before the view is returned.
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// 返回
				view.findViewById(R.id.magicwand_landing_run)
						.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View arg0) {
								getActivity().finish();
							}
						});
				ViewUtils.setLayoutColor(view.findViewById(R.id.rl_background),
						"c21a9e9", "back");
				Tools.setImageViewResource(getActivity(), R.drawable.bug_infor,
						(ImageView) view.findViewById(R.id.iv_img));
				view.findViewById(R.id.tv_title).setVisibility(View.GONE);

				initView();

			}
		});
		return view;
	}

	private void initView() {
		list = new ArrayList<MagicWandTopicListData>();
		listview = (PullToRefreshListView) view
				.findViewById(R.id.magicwand_main_list);
		// Both listener fields are initialised when the fragment is constructed, so they are
		// non-null here.
		listview.setOnItemClickListener(listener);
		listview.setOnRefreshListener(pushlistener);
		magicWandListdataAdapter = new MagicWandListdataAdapter(getActivity(),
				list);
		listview.setAdapter(magicWandListdataAdapter);

		// 获取资讯列表
		boolean wan = Tools.checkNetWorkStatus(getActivity());
		// When offline, only the error message is shown and the list stays empty until a
		// pull-to-refresh succeeds.
		if (wan) {
			getNews();
		} else {
			Tools.showNetWorkErrorMsg(getActivity());
		}
	}

	AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> adapter, View arg1, int position,
				long arg3) {
			Intent intent = new Intent(getActivity(),
					MagicWandAnnouncementDetails.class);
			// Reading the item through the AdapterView, not the list field, maps the position past
			// any header views the refreshable list places before the data rows.
			MagicWandTopicListData map = (MagicWandTopicListData) adapter
					.getItemAtPosition(position);
			intent.putExtra("id", map.getTb_id());
			startActivity(intent);
		}
	};

	/**
	 * Only message 1 is handled. It is sent once the new list is fully built, so the adapter never
	 * receives a partly parsed list.
	 */
	Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// 列表
				magicWandListdataAdapter.addList(list);
				listview.onRefreshComplete();
				break;

			default:
				break;
			}
		}

	};
	/**
	 * 下拉刷新
	 */
	PullToRefreshBase.OnRefreshListener<ListView> pushlistener = new PullToRefreshBase.OnRefreshListener<ListView>() {

		@Override
		public void onRefresh(PullToRefreshBase<ListView> refreshView) {
			boolean wan = Tools.checkNetWorkStatus(getActivity());
			if (wan) {
				getNews();
			} else {
				// getNews is not called on this path, so the refresh must be ended here or the
				// indicator would stay visible.
				Tools.showNetWorkErrorMsg(getActivity());
				listview.onRefreshComplete();
			}
		}
	};

	/**
	 * 获取资讯列表
	 */
	public void getNews() {
		RequestParams params = new RequestParams();
		// count=100 caps a single fetch at 100 topics.
		HttpUtil.get("index/getTopicList?sort=news&count=100", false, params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int i, Header[] headers,
							byte[] responseBody) {
						try {
							Response res = new Response(new String(
									responseBody));
							// 实例化返回的json数据
							JSONObject json = res.asJSONObject();
							int state = json.getInt("state");
							// Each entry must have all four keys. For example, with three entries
							// where the second lacks tb_image, the field list holds only the first
							// entry when getJSONObject/getString throws, message 1 is never sent,
							// and the adapter keeps its old contents.
							if (state == 1) {
								JSONArray datas = json.getJSONObject("data")
										.getJSONArray("datas");
								list = new ArrayList<MagicWandTopicListData>();

								for (int j = 0, l = datas.length(); j < l; j++) {
									MagicWandTopicListData map = new MagicWandTopicListData();
									JSONObject data = datas.getJSONObject(j);
									String tb_id = data.getString("tb_id");
									String tb_title = data
											.getString("tb_title");
									String tb_time_post = data
											.getString("tb_time_post");
									String tb_image = data
											.getString("tb_image");
									map.setTb_id(tb_id);
									map.setTb_title(tb_title);
									map.setTb_time_post(tb_time_post);
									map.setTb_image(tb_image);
									list.add(map);
								}
								// The adapter update and onRefreshComplete both go through
								// myHandler, and the refresh only ends once the handler runs.
								myHandler.obtainMessage(1).sendToTarget();
							} else {
								new ToastMakeText(getActivity()).toast("获取失败");
								listview.onRefreshComplete();
							}
						} catch (DrabenoException | JSONException e) {
							new ToastMakeText(getActivity()).toast("获取失败");
							listview.onRefreshComplete();
						}
					}

					@Override
					public void onFailure(int i, Header[] headers,
							byte[] responseBody, Throwable error) {
						// Covers HTTP errors and failed connections. Ending the refresh here
						// clears the pull indicator.
						new ToastMakeText(getActivity()).toast("获取失败");
						listview.onRefreshComplete();
					}
				});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		}
	}
}
