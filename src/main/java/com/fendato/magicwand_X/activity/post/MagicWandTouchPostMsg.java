/*
 * Shows two tabs of post notifications, replies to the user and mentions of the user, in one
 * shared pull-to-refresh list, and lets the user answer an item from a reply box at the bottom of
 * the screen. Each tab has its own adapter and page counter, and selectIndex decides which tab may
 * change the list and empty-view visibility. The reply box takes text and emoticons and sends
 * through pubPostReplay, using the target ids that replyFocus stored. A picked photo is uploaded
 * first, and the returned pa_id is then sent as the reply's attachment. Unread badges are read
 * again on each "chat_new_message_action" broadcast, from registration in onCreate until
 * onDestroy.
 */
package com.fendato.magicwand_X.activity.post;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.TextView;

import com.drabeno.entity.DrabenoEntity_I;
import com.drabeno.entity.DrabenoManager_I.OnAsynGetJsonObjectListener;
import com.drabeno.entity.DrabenoManager_I.OnAsynGetListListener;
import com.drabeno.entity.DrabenoManager_I.OnAsynUpdateListener;
import com.drabeno.util.DimensionUtility;
import com.drabeno.util.DrabenoAlertDialog;
import com.drabeno.util.IOUtil;
import com.drabeno.util.ImageUtil;
import com.drabeno.util.MagicWandCleanSP;
import com.drabeno.util.Tools;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.RequestParams;
import com.fendato.magicwand_X.BasicActivity;
import com.fendato.magicwand_X.MagicWandApplication;
import com.fendato.magicwand_X.R;
import com.fendato.magicwand_X.activity.MagicWandChat.xmlData;
import com.fendato.magicwand_X.adapter.MagicWandChatGridViewAdapter;
import com.fendato.magicwand_X.adapter.Main_PaperAdapter;
import com.fendato.magicwand_X.adapter.post.MagicWandTouchPostMsgAdaper;
import com.fendato.magicwand_X.http.data.PostManage;
import com.fendato.magicwand_X.http.data.PostReplyManage;
import com.photoselector.model.PhotoModel;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class MagicWandTouchPostMsg extends BasicActivity {
	private PullToRefreshListView lv_view;
	private MagicWandTouchPostMsgAdaper adapterReplay;
	private MagicWandTouchPostMsgAdaper adapterItem;
	private RadioGroup rg_select;
	private DisplayMetrics dm;
	private View i_no_data;
	/**
	 * Unread counts loaded in _initNoReadMsg; they only decide whether the two badge images are
	 * shown.
	 */
	private int reply_me_count = 0, at_me_count = 0;
	private TextView tv_head_right;

	/**********表情********************/
	private LayoutInflater inflater;
	/**
	 * The reply-box views are assigned in _initReplyBox, which initView calls last;
	 * onCheckedChanged, onKeyDown and replyFocus use magicwand_chat_layout_1 and
	 * magicwand_chat_text directly, so they rely on that call having run.
	 */
	private ViewPager magicwand_chat_viewpager;
	private LinearLayout magicwand_chat_layout_1;
	private EditText magicwand_chat_text;
	private Button magicwand_chat_send;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		dm = DimensionUtility.getDm(_this);
		// The receiver is registered before the layout exists; its onReceive calls _initNoReadMsg,
		// which looks up the badge views.
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("chat_new_message_action");
		registerReceiver(receiver, intentFilter);
		// onCreate runs on the UI thread, so runOnUiThread runs this block at once, and the layout
		// and initView are in place before onCreate returns.
		runOnUiThread(new Runnable() {
			public void run() {
				setContentView(R.layout.magicwand_post_touch_post_msg);
				initView();
			}
		});
	}

	private void initView() {
		setTitle("消息");
		setBack(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				_this.finish();
			}
		});
		rg_select = (RadioGroup) findViewById(R.id.rg_select);
		rg_select.setOnCheckedChangeListener(onCheckedChangeListener);
		lv_view = (PullToRefreshListView) findViewById(R.id.lv_view);
		i_no_data = findViewById(R.id.i_no_data);
		// BOTH enables a pull-down, which reloads page 1, and a pull-up, which fetches the next
		// page; the labels below are set only on the end (footer) loading layout.
		lv_view.setMode(Mode.BOTH);
		lv_view.getLoadingLayoutProxy(false, true).setPullLabel(getString(R.string.pull_to_load));
		lv_view.getLoadingLayoutProxy(false, true).setRefreshingLabel(getString(R.string.loading));
		lv_view.getLoadingLayoutProxy(false, true).setReleaseLabel(getString(R.string.release_to_load));
		lv_view.setOnRefreshListener(new OnRefreshListener2<ListView>() {
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Only acts once the list has entered the refreshing state, and hands off to
				// _loadData for whichever tab is selected.
				if (lv_view.isRefreshing())
					_loadData(true);
			}

			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				if (lv_view.isRefreshing())
					_loadData(false);
			}
		});
		// Adapters must exist before _loadReplayData attaches one; setSps(0, "reply_me") is called
		// before _initNoReadMsg reads "reply_me", because the reply tab opens first.
		_initMsg();
		_loadReplayData();
		new MagicWandCleanSP(_this).setSps(0, "reply_me");
		_initNoReadMsg();
		_initReplyBox();
	}

	private void _initNoReadMsg() {
		// Missing keys read as 0, and a badge shows only for a count above zero.
		reply_me_count = MagicWandApplication.sp.getInt("reply_me", 0);
		at_me_count = MagicWandApplication.sp.getInt("at_me", 0);
		findViewById(R.id.iv_replay_me).setVisibility(reply_me_count > 0 ? View.VISIBLE : View.GONE);
		findViewById(R.id.iv_it_me).setVisibility(at_me_count > 0 ? View.VISIBLE : View.GONE);
	}

	/**
	 * Two separate adapters (types 1 and 2) keep each tab's loaded pages when the tab is switched,
	 * because switching only swaps the list's adapter.
	 */
	private void _initMsg() {
		adapterReplay = new MagicWandTouchPostMsgAdaper(_this);
		adapterReplay.setType(1);
		adapterReplay.removeAll();
		adapterItem = new MagicWandTouchPostMsgAdaper(_this);
		adapterItem.setType(2);
		adapterItem.removeAll();
	}

	/**
	 * true restarts at page 1 and false asks for the next one; for example, thisPageByReplay 3
	 * plus a pull-up gives 4, and getReplyMeList sends thisPage 4. Any selectIndex other than 0 or
	 * 1 loads nothing.
	 */
	private void _loadData(boolean bool) {
		switch (selectIndex) {
		case 0:
			thisPageByReplay = bool ? 1 : thisPageByReplay + 1;
			getReplyMeList();
			break;
		case 1:
			thisPageByIT = bool ? 1 : thisPageByIT + 1;
			getAtMePostList();
			break;
		}
	}
	/**
	 * Shows the list, attaches the reply adapter and fetches page 1 with a loading dialog only
	 * when the adapter is empty, so going back to a tab that already has data sends no request.
	 */
	private void _loadReplayData() {
		if (lv_view.getVisibility() == View.GONE)
			lv_view.setVisibility(View.VISIBLE);
		i_no_data.setVisibility(View.GONE);
		lv_view.setAdapter(adapterReplay);
		if (adapterReplay.getCount() <= 0) {
			thisPageByReplay = 1;
			DrabenoAlertDialog.loadDialog(_this);
			getReplyMeList();
		}
	}
	/**
	 * Page of the reply tab; it is raised before the request and lowered again if the request
	 * fails.
	 */
	int thisPageByReplay = 1;
	private void getReplyMeList() {
		RequestParams params = new RequestParams();
		params.put("thisPage", thisPageByReplay);
		params.put("ab_id", MagicWandApplication.sp.getString("area", ""));
		params.put("us_week", MagicWandApplication.sp.getString("us_week", ""));
		PostReplyManage.getInstance().getReplyMeList(params, new OnAsynGetListListener() {
			// A failed next page is rolled back, so page 4 failing leaves 3 and the next pull-up
			// asks for 4 again; page 1 never drops below 1.
			public void OnAsynRequestFail(String paramInt, String paramString) {
				toast(paramString);
				if (thisPageByReplay > 1)
					thisPageByReplay--;
				DrabenoAlertDialog.closeDialog();
				lv_view.onRefreshComplete();
			}

			public void OnGetListDone(ArrayList<DrabenoEntity_I> paramArrayList) {
				DrabenoAlertDialog.closeDialog();
				lv_view.onRefreshComplete();
				// Only a page-1 result clears the adapter and stamps the refresh time; later pages
				// are appended to what is there.
				if (thisPageByReplay == 1) {
					initRefreshTime();
					adapterReplay.removeAll();
					// The answer can arrive after the user has switched tabs; the adapter is still
					// refilled, but the shared list and empty view are left to the visible tab.
					if (selectIndex != 0) {
						// the other tab now owns the shared list and empty views
					} else if (paramArrayList != null && paramArrayList.size() > 0) {
						i_no_data.setVisibility(View.GONE);
						lv_view.setVisibility(View.VISIBLE);
					} else {
						i_no_data.setVisibility(View.VISIBLE);
						lv_view.setVisibility(View.GONE);
					}
				}
				// After the removeAll above, page 1 replaces the list's contents; other pages
				// append.
				adapterReplay.addList(paramArrayList, false);
			}
		});
	}
	int thisPageByIT = 1;
	/**
	 * Same flow as _loadReplayData, for the mentions tab and its adapter.
	 */
	private void _loadItemData() {
		if (lv_view.getVisibility() == View.GONE)
			lv_view.setVisibility(View.VISIBLE);
		i_no_data.setVisibility(View.GONE);
		lv_view.setAdapter(adapterItem);
		if (adapterItem.getCount() <= 0) {
			thisPageByIT = 1;
			DrabenoAlertDialog.loadDialog(_this);
			getAtMePostList();
		}
	}
	/**
	 * Mirrors getReplyMeList, but calls PostManage and keeps its own counter, thisPageByIT, with
	 * the same rollback on failure.
	 */
	private void getAtMePostList() {
		RequestParams params = new RequestParams();
		params.put("thisPage", thisPageByIT);
		params.put("ab_id", MagicWandApplication.sp.getString("area", ""));
		params.put("us_week", MagicWandApplication.sp.getString("us_week", ""));
		PostManage.getInstance().getAtMePostList(params, new OnAsynGetListListener() {
			public void OnAsynRequestFail(String paramInt, String paramString) {
				toast(paramString);
				if (thisPageByIT > 1)
					thisPageByIT--;
				DrabenoAlertDialog.closeDialog();
				lv_view.onRefreshComplete();
			}

			public void OnGetListDone(ArrayList<DrabenoEntity_I> paramArrayList) {
				DrabenoAlertDialog.closeDialog();
				lv_view.onRefreshComplete();
				if (thisPageByIT == 1) {
					initRefreshTime();
					adapterItem.removeAll();
					if (selectIndex != 1) {
						// the other tab now owns the shared list and empty views
					} else if (paramArrayList != null && paramArrayList.size() > 0) {
						i_no_data.setVisibility(View.GONE);
						lv_view.setVisibility(View.VISIBLE);
					} else {
						i_no_data.setVisibility(View.VISIBLE);
						lv_view.setVisibility(View.GONE);
					}
				}
				adapterItem.addList(paramArrayList, false);
			}
		});
	}

	/**
	 * Label is the resource text followed by the current time as month-day hour:minute; it is set
	 * on the default loading layout proxy.
	 */
	private void initRefreshTime() {
		String update = getResources().getString(R.string.xlistview_header_last_time);
		String time = new SimpleDateFormat("MM-dd HH:mm").format(new Date());
		lv_view.getLoadingLayoutProxy().setLastUpdatedLabel(update + time);
	}

	/**
	 * 0 is the reply tab and 1 is the mentions tab; it picks the loader in _loadData and gates the
	 * visibility changes in both list callbacks.
	 */
	int selectIndex = 0;
	/**
	 * On a tab change: record the index, load that tab if empty, zero its stored unread count,
	 * redraw both badges and hide the reply box.
	 */
	RadioGroup.OnCheckedChangeListener onCheckedChangeListener = new OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(RadioGroup ra, int index) {
			MagicWandCleanSP mwcsp = new MagicWandCleanSP(_this);
			switch (index) {
			case R.id.rb_replay_me:
				selectIndex = 0;
				_loadReplayData();
				mwcsp.setSps(0, "reply_me");
				break;
			case R.id.rb_it_me:
				selectIndex = 1;
				_loadItemData();
				mwcsp.setSps(0, "at_me");
				break;
			}
			_initNoReadMsg();
			magicwand_chat_layout_1.setVisibility(View.GONE);
		}
	};

	/********************** 表情 ***********************/
	private void _initReplyBox() {
		inflater = LayoutInflater.from(_this);
		magicwand_chat_layout_1 = (LinearLayout) findViewById(R.id.magicwand_chat_layout_1);
		ImageButton magicwand_chat_voice = (ImageButton) findViewById(R.id.magicwand_chat_voice);
		ImageButton magicwand_chat_phiz = (ImageButton) findViewById(R.id.magicwand_chat_phiz);
		magicwand_chat_text = (EditText) findViewById(R.id.magicwand_chat_text);
		magicwand_chat_send = (Button) findViewById(R.id.magicwand_chat_send);
		magicwand_chat_viewpager = (ViewPager) findViewById(R.id.magicwand_chat_viewpager);
		View biaoqing_view_1 = inflater.inflate(R.layout.magicwand_chat_gridview_biaoqing, null);
		GridView gridView_1 = (GridView) biaoqing_view_1.findViewById(R.id.magicwand_chat_gridview);
		View biaoqing_view_2 = inflater.inflate(R.layout.magicwand_chat_gridview_biaoqing, null);
		GridView gridView_2 = (GridView) biaoqing_view_2.findViewById(R.id.magicwand_chat_gridview);
		View biaoqing_view_3 = inflater.inflate(R.layout.magicwand_chat_gridview_biaoqing, null);
		GridView gridView_3 = (GridView) biaoqing_view_3.findViewById(R.id.magicwand_chat_gridview);
		gridView_1.setOnItemClickListener(listener);
		gridView_2.setOnItemClickListener(listener);
		gridView_3.setOnItemClickListener(listener);

		List<xmlData> persons = Tools.getXmlData(this);
		if (persons != null) {
			List<xmlData> paper_1 = new ArrayList<xmlData>();
			// The first two pages take exactly 40 entries each and the third takes the rest; for
			// example, 105 entries split into 40, 40 and 25.
			for (int i = 0; i < 40; i++) {
				paper_1.add(persons.get(i));
			}
			MagicWandChatGridViewAdapter adapter_1 = new MagicWandChatGridViewAdapter(this, paper_1);
			gridView_1.setAdapter(adapter_1);

			List<xmlData> paper_2 = new ArrayList<xmlData>();
			for (int i = 40; i < 80; i++) {
				paper_2.add(persons.get(i));
			}
			MagicWandChatGridViewAdapter adapter_2 = new MagicWandChatGridViewAdapter(this, paper_2);
			gridView_2.setAdapter(adapter_2);

			List<xmlData> paper_3 = new ArrayList<xmlData>();
			for (int i = 80; i < persons.size(); i++) {
				paper_3.add(persons.get(i));
			}
			MagicWandChatGridViewAdapter adapter_3 = new MagicWandChatGridViewAdapter(this, paper_3);
			gridView_3.setAdapter(adapter_3);

			ArrayList<View> papers = new ArrayList<View>();
			papers.add(biaoqing_view_1);
			papers.add(biaoqing_view_2);
			papers.add(biaoqing_view_3);
			Main_PaperAdapter main_pa = new Main_PaperAdapter(papers);
			magicwand_chat_viewpager.setAdapter(main_pa);
		}
		// The magicwand_chat_voice button shows or hides the emoticon pager.
		magicwand_chat_voice.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (magicwand_chat_viewpager.getVisibility() == View.VISIBLE)
					magicwand_chat_viewpager.setVisibility(View.GONE);
				else
					magicwand_chat_viewpager.setVisibility(View.VISIBLE);
			}
		});
		// The magicwand_chat_phiz button only shows a toast.
		magicwand_chat_phiz.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				toast("评论不能发图");
			}
		});
		magicwand_chat_send.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// An empty attachment makes this a text reply, so pubPostReplay requires typed
				// text.
				pubPostReplay("");
			}
		});
		magicwand_chat_text.setOnKeyListener(new OnKeyListener() {
			@Override
			public boolean onKey(View v, int i, KeyEvent event) {
				// Handles only a DEL key-down with a caret after position 0 and no selection; all
				// other keys return false and get default handling.
				if (i == KeyEvent.KEYCODE_DEL) {
					if (event.getAction() == KeyEvent.ACTION_DOWN) {
						int selectionStart = magicwand_chat_text.getSelectionStart();// 获取光标的位置
						if (selectionStart > 0 && selectionStart == magicwand_chat_text.getSelectionEnd()) {
							String sss = magicwand_chat_text.getText().toString();
							// text2 runs from the character before the caret to the end, so it
							// equals "]" only when the caret is at the end right after a "]"; with
							// the caret in mid-text a single character is deleted.
							String text2 = sss.substring(selectionStart - 1);
							// a trailing "]" ends an emoticon tag, which is deleted as a whole
							if ("]".equals(text2) && sss.lastIndexOf("[") >= 0) {
								int startIndex = sss.lastIndexOf("[");
								magicwand_chat_text.getText().delete(startIndex, selectionStart);
								return true;
							} else {
								magicwand_chat_text.getText().delete(selectionStart - 1, selectionStart);
								return true;
							}
						}
					}
				}
				return false;
			}
		});
	}
	AdapterView.OnItemClickListener listener = new OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Appends the item's getId() string to the end of the current text, wherever the caret
			// was, then moves the caret to the end.
			xmlData xmldata = (xmlData) parent.getItemAtPosition(position);
			String text = xmldata.getId();
			String edit = magicwand_chat_text.getText().toString();
			magicwand_chat_text.setText(edit + text);
			magicwand_chat_text.setSelection(magicwand_chat_text.getText().length());// 光标移动到最后
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 10002:
			if (resultCode == Activity.RESULT_OK && data != null && data.getExtras() != null) {
				@SuppressWarnings("unchecked")
				ArrayList<PhotoModel> photos = (ArrayList<PhotoModel>) data.getExtras().getSerializable("photos");
				if (photos != null && !photos.isEmpty()) {
					PhotoModel photoModel = photos.get(0);
					final RequestParams params = new RequestParams();
					params.put("ispubpost", 1);
					params.put("pa_to_pb_id", "tiezi id");
					final File picture = new File(photoModel.getOriginalPath());
					// Stops with a toast before any reading if the picked path has no file.
					if (!IOUtil.fileExists(photoModel.getOriginalPath())) {
						toast("发送图片失败");
						return;
					}
					params.put("type", "0");
					FileInputStream fis = null;
					Bitmap oBitMap = null;
					File oFile = null;
					try {
						fis = new FileInputStream(picture);
						byte[] buffer = new byte[fis.available()];
						fis.read(buffer);
						oBitMap = ImageUtil.PicZoom2(buffer, 800, 800);
						int degree = IOUtil.rotateBitmapDegreeIfNeed(picture.getAbsolutePath());
						if (degree > 0) {
							oBitMap = IOUtil.rotateBitmapByDegree(oBitMap, degree);
						}
						oFile = IOUtil.makeLocalImage(oBitMap, null);
					} catch (Exception e) {
						// Any failure while reading, scaling, rotating or writing leaves oFile
						// null.
						oFile = null;
					} finally {
						try {
							if (fis != null) {
								fis.close();
							}

							// The bitmap is needed only to write oFile, so it is recycled in
							// finally on both the success and the failure path.
							if (oBitMap != null && !oBitMap.isRecycled()) {
								oBitMap.recycle();

							}
							System.gc();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					try {
						// RequestParams.put with a File declares FileNotFoundException, hence the
						// catch below.
						params.put("file", oFile);
						DrabenoAlertDialog.loadDialog(_this);
						PostManage.getInstance().upload(params, new OnAsynGetJsonObjectListener() {
							
							@Override
							public void OnAsynRequestFail(String paramInt, String paramString) {
								toast(paramString);
								DrabenoAlertDialog.closeDialog();
							}
							@Override
							public void OnGetJSONObjectDone(JSONObject jo) {
								DrabenoAlertDialog.closeDialog();
								try {
									// A response without "pa_id" throws JSONException and ends in
									// the failure toast instead of sending a reply.
									String pa_id = jo.getString("pa_id");
									pubPostReplay(pa_id);
								} catch (JSONException e) {
									e.printStackTrace();
									toast("发送图片失败");
								}
							}
						});
					} catch (FileNotFoundException e) {
						e.printStackTrace();
						toast("发送图片失败");
					}
				}
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Reply target ids are set by replyFocus and sent by pubPostReplay; they are zeroed after a
	 * successful send and when the back key closes the box.
	 */
	private long reply_ub_id = 0L, reply_pr_id = 0L, reply_pt_id = 0L, reply_pd_id = 0L;

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// On each touch-down, the keyboard is hidden if the touch falls outside the focused
		// EditText; other actions go to the window first and then to onTouchEvent.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			View v = getCurrentFocus();
			if (isShouldHideInput(v, ev)) {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				if (imm != null && v != null) {
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				}
			}
			return super.dispatchTouchEvent(ev);
		}
		if (getWindow().superDispatchTouchEvent(ev)) {
			return true;
		}
		return onTouchEvent(ev);

	}

	/**
	 * Returns false only when v is an EditText and the touch lies strictly inside its window
	 * bounds, and in that case also hides the emoticon pager. Example: a field at top 1500 and
	 * height 120 counts y 1550 as inside (false) and y 1400 as outside (true). A null or
	 * non-EditText focus returns true.
	 */
	public boolean isShouldHideInput(View v, MotionEvent event) {
		if (v != null && (v instanceof EditText)) {
			int[] leftTop = { 0, 0 };
			v.getLocationInWindow(leftTop);
			int left = leftTop[0], top = leftTop[1], bottom = top + v.getHeight(), right = left + v.getWidth();
			if (event.getX() > left && event.getX() < right && event.getY() > top && event.getY() < bottom) {
				if (magicwand_chat_viewpager != null && magicwand_chat_viewpager.getVisibility() == View.VISIBLE)
					magicwand_chat_viewpager.setVisibility(View.GONE);
				return false;
			} else {
				return true;
			}
		}
		return true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// With the reply box open, back closes it and clears the target ids, and the key is
		// consumed; otherwise normal back handling runs.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			if (magicwand_chat_layout_1.getVisibility() == View.VISIBLE) {
				magicwand_chat_layout_1.setVisibility(View.GONE);
				reply_ub_id = reply_pr_id = reply_pt_id = reply_pd_id = 0L;
				return true;
			} else {
				return super.onKeyDown(keyCode, event);
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Opens the reply box for one target and stores the ids that pubPostReplay will send;
	 * replyText becomes the field's hint.
	 */
	public void replyFocus(final long reply_ub_id, final long reply_pr_id, final long reply_pt_id, final long reply_pd_id, String replyText) {
		magicwand_chat_layout_1.setVisibility(View.VISIBLE);
		this.reply_ub_id = reply_ub_id;
		this.reply_pr_id = reply_pr_id;
		this.reply_pt_id = reply_pt_id;
		this.reply_pd_id = reply_pd_id;
		magicwand_chat_text.setHint(replyText);
		magicwand_chat_text.setSelection(0);
		magicwand_chat_text.setFocusable(true);
		magicwand_chat_text.setFocusableInTouchMode(true);
		magicwand_chat_text.requestFocus();
		// The keyboard is requested after 500 ms on the Timer's thread, and cancel() inside run
		// ends the timer after that single run.
		final Timer timer = new Timer();
		timer.schedule(new TimerTask() {

			@Override
			public void run() {
				timer.cancel();
				InputMethodManager inputManager = (InputMethodManager) magicwand_chat_text.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				inputManager.showSoftInput(magicwand_chat_text, 0);
			}
		}, 500);
	}

	@SuppressWarnings("deprecation")
	private void pubPostReplay(final String pr_attach) {
		String text = magicwand_chat_text.getText().toString().trim();
		if (pr_attach.equals("") && text.length() <= 0) {
			toast("请输入回复内容");
		} else {
			RequestParams rp = new RequestParams();
			rp.put("reply_ub_id", reply_ub_id);
			rp.put("reply_pr_id", reply_pr_id);
			rp.put("pr_attach", pr_attach);
			rp.put("pd_id", reply_pd_id);
			rp.put("pr_content", pr_attach.equals("") ? text : "");
			rp.put("pt_id", reply_pt_id);
			rp.put("ab_id", MagicWandApplication.sp.getString("area", ""));

			DrabenoAlertDialog.loadDialog(_this);
			PostReplyManage.getInstance().pubPostReplay(rp, new OnAsynUpdateListener() {

				@Override
				public void OnAsynRequestFail(String paramInt, String paramString) {
					DrabenoAlertDialog.closeDialog();
					toast(paramString);
				}

				@Override
				public void onUpdateDone(String id) {
					DrabenoAlertDialog.closeDialog();
					// On success the field is cleared, the box hidden and all four target ids
					// reset to 0.
					reply_ub_id = reply_pr_id = 0L;
					magicwand_chat_text.setText("");
					toast("回复成功");
					magicwand_chat_layout_1.setVisibility(View.GONE);
					reply_ub_id = reply_pr_id = reply_pt_id = reply_pd_id = 0L;
				}
			});

		}
	}

	/**
	 * Only the badges are refreshed; neither list is reloaded.
	 */
	BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			_initNoReadMsg();
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registerReceiver call in onCreate.
		if (receiver != null)
			unregisterReceiver(receiver);
	}
}
