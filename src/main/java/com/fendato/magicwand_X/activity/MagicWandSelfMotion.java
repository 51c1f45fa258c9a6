/*
 * Searches FAQ topics for the typed text and lists the matches, and tapping one opens
 * MagicWandSelfMotionItem with its topic id. The confirm button starts a myThread on a new thread,
 * which builds the request from the edit text and access token. That thread parses data.datas into
 * MagicWandTopicListData items and posts them to myHandler, which replaces the list adapter and
 * closes the loading dialog. The text watcher only recolours the confirm button depending on
 * whether the field is empty.
 */
package com.fendato.magicwand_X.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;

import com.drabeno.util.Tools;
import com.fendato.magicwand_X.BasicActivity;
import com.fendato.magicwand_X.MagicWandApplication;
import com.fendato.magicwand_X.R;
import com.fendato.magicwand_X.adapter.MagicWandSelfMotionAdapter;
import com.fendato.magicwand_X.data.MagicWandTopicListData;
import com.fendato.magicwand_X.http.MagicWandHttpClient;
import com.fendato.magicwand_X.view.DTListViewListener;
import com.fendato.magicwand_X.view.MagicWandListView;
import com.fendato.magicwand_X.view.ViewUtils;

import java.io.IOException;
import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MagicWandSelfMotion extends BasicActivity implements
		View.OnClickListener, DTListViewListener {

	private EditText edit;
	private MagicWandListView listview;
	private Button magicwand_self_motion_confirm;
	
	private Dialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.magicwand_self_motion_cafard);
		
		dialog = Tools.showLoadingDialog(this);

		setTitle("自动答疑");
		setBack(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				_this.finish();
			}
		});

		initView();

		edit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {

				// With text present, the colour depends on the stored area setting: "2" uses the
				// c0190d4 resource and any other value goes through ViewUtils.setLayoutColor; an
				// empty field returns it to white.
				if (s.length() > 0) {
					
					if (MagicWandApplication.sp.getString("area", "").equals("2")) {
						magicwand_self_motion_confirm.setTextColor(_this
								.getResources().getColor(
										R.color.c0190d4));
					} else {
						ViewUtils.setLayoutColor(
								magicwand_self_motion_confirm,
								"c21a9e9", "size");
					}

				} else {
					magicwand_self_motion_confirm.setTextColor(_this
							.getResources().getColor(R.color.white));
				}

			}
		});

	}

	public void initView() {
		edit = (EditText) findViewById(R.id.magicwand_self_motion_edit);
		listview = (MagicWandListView) findViewById(R.id.magicwand_self_motion_listview);
		// Load-more is disabled, and pull refresh only reaches onDTListRefresh, which stops the
		// indicator without fetching again.
		listview.setPullLoadEnable(false);
		magicwand_self_motion_confirm = (Button) findViewById(R.id.magicwand_self_motion_confirm);
		magicwand_self_motion_confirm.setOnClickListener(this);

		listview.setOnItemClickListener(listener);
		listview.setXListViewListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.magicwand_self_motion_confirm:
			// Network status is read first, but empty text skips both the request and the network
			// message.
			boolean wan = Tools.checkNetWorkStatus(this);// 判断是否连接网络
			if (edit.getText().toString() != null
					&& !"".equals(edit.getText().toString())) {
				if (wan) {
					dialog.show();
					new Thread(new myThread()).start();
				} else {
					Tools.showNetWorkErrorMsg(this);
				}
			}

			break;

		default:
			break;
		}
	}

	/**
	 * Each click creates a new instance and with it a new myHandler; because the handler is built
	 * on the main thread during the click, handleMessage runs there while run executes on the
	 * worker thread.
	 */
	class myThread implements Runnable {
		private static final int TOPIC = 0;
		private static final int ERROR = 1;
		Handler myHandler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case TOPIC:
					// A fresh adapter is built per result, so each search replaces the previous
					// list instead of appending to it.
					List<MagicWandTopicListData> datas = (List<MagicWandTopicListData>) msg.obj;
					MagicWandSelfMotionAdapter adapter = new MagicWandSelfMotionAdapter(
							MagicWandSelfMotion.this, datas);
					listview.setAdapter(adapter);
					dialog.dismiss();
					break;
				case ERROR:
					dialog.dismiss();
					Tools.showNetWorkErrorMsg(MagicWandSelfMotion.this);
					break;

				}
			}
		};

		@Override
		public void run() {
			// The EditText is read when run starts, so the searched text is whatever the field
			// holds at that moment.
			String search = edit.getText().toString();

			try {
				// Fixed to the first page of ten faq-sorted results; the search text is
				// URL-encoded as UTF-8, so a space becomes +.
				String uri = "http://api.magicwand.example/index.php/index/getTopicList?isTags=0&sort=faq&count=10&thisPage=1"
						+ "&oauth_token=" + MagicWandApplication.sp.getString("access_token", "")
						+ "&search=" + URLEncoder.encode(search, "UTF-8");
				JSONObject obj = MagicWandHttpClient.get(uri);

				JSONArray datas = obj.getJSONObject("data").getJSONArray(
						"datas");
				int size = datas.length();
				// 数据
				List<MagicWandTopicListData> list = new ArrayList<MagicWandTopicListData>();
				// Every listed key must be present, because a missing one throws JSONException and
				// the whole search reports ERROR, discarding items already parsed.
				for (int i = 0; i < size; i++) {

					JSONObject da = datas.getJSONObject(i);
					MagicWandTopicListData data = new MagicWandTopicListData();
					// 话题贴id
					data.setTb_id(da.getString("tb_id"));
					// 话题贴标题
					data.setTb_title(da.getString("tb_title"));
					// 话题贴发帖人昵称
					data.setTb_content_name(da.getString("tb_content_name"));
					// 话题贴内容
					data.setTb_content(da.getString("tb_content"));
					// 话题贴发帖人头像
					data.setTb_image(da.getString("tb_image"));
					// 话题贴发帖时间
					data.setTb_time_post(da.getString("tb_time_post"));
					// 话题贴回复时间
					data.setTb_to_week(da.getString("tb_to_week"));

					list.add(data);
				}
				myHandler.obtainMessage(TOPIC, list).sendToTarget();
			} catch (IOException e) {
				// Every caught failure kind posts ERROR, which closes the dialog and shows the
				// network error message.
				e.printStackTrace();
				myHandler.sendEmptyMessage(ERROR);
			} catch (JSONException e) {
				e.printStackTrace();
				myHandler.sendEmptyMessage(ERROR);
			} catch (URISyntaxException e) {
				e.printStackTrace();
				myHandler.sendEmptyMessage(ERROR);
			}
		}
	}

	AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			Intent intent = new Intent(MagicWandSelfMotion.this,
					MagicWandSelfMotionItem.class);
			MagicWandTopicListData data = (MagicWandTopicListData) parent
					.getItemAtPosition(position);
			// Only the topic id is passed, under the extra key id; the detail screen fetches the
			// rest itself.
			String tb_id = data.getTb_id();
			intent.putExtra("id", tb_id);
			startActivity(intent);

		}
	};

	private void onLoad() {
		// Formats the last refresh time as two-digit month and day followed by 24-hour hours and
		// minutes.
		SimpleDateFormat format = new SimpleDateFormat("MM-dd HH:mm");
		listview.stopRefresh();
		listview.setRefreshTime(format.format(new Date(System
				.currentTimeMillis())));
	}

	@Override
	public void onDTListRefresh() {
		onLoad();
	}

	@Override
	public void onDTListLoadMore() {
	}

}
