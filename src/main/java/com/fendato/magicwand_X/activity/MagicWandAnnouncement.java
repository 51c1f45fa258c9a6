/*
 * Loads a list of board topics from the remote API and shows it in a pull-to-refresh list, opening
 * a details screen for the tapped topic. The first load in initView and each pull-to-refresh both
 * start a myThread worker. The worker fetches into the shared list field and then reports success
 * or failure to its handler. The handler runs on the main thread, where it installs a fresh
 * adapter, ends the refresh animation and dismisses the loading dialog. Without a network
 * connection no request is made and an error message is shown instead.
 */
package com.fendato.magicwand_X.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.drabeno.util.Tools;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.fendato.magicwand_X.BasicActivity;
import com.fendato.magicwand_X.MagicWandApplication;
import com.fendato.magicwand_X.R;
import com.fendato.magicwand_X.activity.setting.MagicWandAnnouncementDetails;
import com.fendato.magicwand_X.adapter.MagicWandListdataAdapter;
import com.fendato.magicwand_X.data.MagicWandTopicListData;
import com.fendato.magicwand_X.http.MagicWandHttpCorner;

import java.io.IOException;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * 公告
 */
public class MagicWandAnnouncement extends BasicActivity {
	/**
	 * Replaced as a whole by each successful fetch on the worker thread; an adapter is built from
	 * it only after the success message reaches the main thread.
	 */
	private List<MagicWandTopicListData> list = new ArrayList<MagicWandTopicListData>();
	private PullToRefreshListView listview;
	/**
	 * Shown only before the first load, but dismissed after every fetch, refreshes included,
	 * whenever it is non-null.
	 */
	private Dialog dialog; 
	private String sort = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.magicwand_announcement_cafard);
		findViewById(R.id.tv_title).setVisibility(View.GONE);
		setTitle("");
		setBack(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				_this.finish();
			}
		});
		initView();
	}

	public void initView() {
		listview = (PullToRefreshListView) findViewById(R.id.magicwand_announcement_list);
		listview.setOnRefreshListener(listener);
		listview.setOnItemClickListener(itemclick);

		dialog = Tools.showLoadingDialog(this);
		boolean wan = Tools.checkNetWorkStatus(this);
		if (wan) {
			dialog.show();
			new Thread(new myThread()).start();
		} else {
			Tools.showNetWorkErrorMsg(this);
		}
	}

	/**
	 * 
	 * 点击进入详情页面
	 */
	AdapterView.OnItemClickListener itemclick = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Intent intent = new Intent(MagicWandAnnouncement.this,
					MagicWandAnnouncementDetails.class);
			// The tapped item's tb_id is passed under the "id" extra to the details screen.
			intent.putExtra("id", ((MagicWandTopicListData) parent.getItemAtPosition(position)).getTb_id());
			startActivity(intent);
		}
	};

	/**
	 * PullToRefreshListView 的刷新事件
	 */
	PullToRefreshBase.OnRefreshListener<ListView> listener = new PullToRefreshBase.OnRefreshListener<ListView>() {

		@Override
		public void onRefresh(PullToRefreshBase<ListView> refreshView) {
			boolean wan = Tools.checkNetWorkStatus(MagicWandAnnouncement.this);
			if (wan) {
				new Thread(new myThread()).start();
			} else {
				Tools.showNetWorkErrorMsg(MagicWandAnnouncement.this);
				// Completion is posted to the list's queue rather than called directly inside the
				// refresh callback, so the pull gesture still ends when offline.
				listview.post(new Runnable() {
					@Override
					public void run() {
						listview.onRefreshComplete();
					}
				});
			}

		}
	};

	class myThread implements Runnable {

		@Override
		public void run() {
			// Requests a single page of up to 100 topics sorted by board; if no access_token is
			// stored, the token parameter is sent empty.
			String getnowfocus_streamurl = "http://api.service.example/index.php/index/getTopicList?sort=board&count=100&thisPage=1&oauth_token="
					+ MagicWandApplication.sp.getString("access_token", "");
			// On an IOException, JSONException or URISyntaxException the list keeps its previous
			// contents and FAIL is sent, so the refresh indicator and dialog still close.
			try {
				list = MagicWandHttpCorner.getActionID(getnowfocus_streamurl,
						"board", MagicWandAnnouncement.this);
				myHandler.obtainMessage(LING).sendToTarget();
			} catch (IOException e) {
				e.printStackTrace();
				myHandler.obtainMessage(FAIL).sendToTarget();
			} catch (JSONException e) {
				e.printStackTrace();
				myHandler.obtainMessage(FAIL).sendToTarget();
			} catch (URISyntaxException e) {
				e.printStackTrace();
				myHandler.obtainMessage(FAIL).sendToTarget();
			}
		}

		private static final int LING = 0;
		private static final int FAIL = 1;

		/**
		 * Created when a myThread is constructed, which happens in initView or onRefresh on the
		 * main thread, so its messages are handled there and may touch the views.
		 */
		Handler myHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case LING:
					// A new adapter is set each time because list now refers to a different object
					// than the one any earlier adapter holds.
					listview.setAdapter(new MagicWandListdataAdapter(
							MagicWandAnnouncement.this, list));
					listview.onRefreshComplete();
					if (dialog != null) {
						dialog.dismiss();
					}
					break;
				case FAIL:
					listview.onRefreshComplete();
					if (dialog != null) {
						dialog.dismiss();
					}
					break;
				}
			}
		};
	}

}
