/*
 * Runs a one-to-one chat screen. It loads history from ChatManage in pages and shows it through
 * MagicWandChatAdapter. It sends text, emoji, photo and voice messages through
 * DrabenoService.sendMessage, and photos and voice clips are first uploaded by HTTP POST, with the
 * returned file id becoming the message body. New messages, status changes, history deletion and
 * friend changes arrive as broadcasts that update the adapter or reload the friend's profile. The
 * press-and-hold voice recorder shares mr, time, file and three flags between its touch listener
 * and two Handler runnables that refresh the elapsed time and the level meter until release.
 */
package com.fendato.magicwand_X.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaRecorder;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.drabeno.entity.FieldVal;
import com.drabeno.entity.DrabenoEntity_I;
import com.drabeno.entity.DrabenoManager_I;
import com.drabeno.entity.PageList;
import com.drabeno.framework.xmpp.Constant;
import com.drabeno.framework.xmpp.XmppConnectionManager;
import com.drabeno.framework.xmpp.entity.Chat;
import com.drabeno.framework.xmpp.entity.Friend;
import com.drabeno.image.ImageShow;
import com.drabeno.util.DrabenoAlertDialog;
import com.drabeno.util.ToastMakeText;
import com.drabeno.util.Tools;
import com.drabeno.util.activity.ActivityTools;
import com.drabeno.util.photo.PicCallBackUtils;
import com.drabeno.widget.VoiceToolWidget;
import com.drabeno.widget.YMDialog;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.fendato.magicwand_X.BasicActivity;
import com.fendato.magicwand_X.MagicWandApplication;
import com.fendato.magicwand_X.R;
import com.fendato.magicwand_X.activity.post.MagicWandPostAddFriend;
import com.fendato.magicwand_X.adapter.MagicWandChatAdapter;
import com.fendato.magicwand_X.adapter.MagicWandChatGridViewAdapter;
import com.fendato.magicwand_X.adapter.Main_PaperAdapter;
import com.fendato.magicwand_X.data.MagicWandApi;
import com.fendato.magicwand_X.http.ChatManage;
import com.fendato.magicwand_X.http.UserManage;
import com.fendato.magicwand_X.service.DrabenoService;
import com.fendato.magicwand_X.view.ViewUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Random;
import java.util.Timer;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 魔法棒 聊天
 * 消息页面
 *
 */
public class MagicWandChat extends BasicActivity implements View.OnClickListener {

	/**
	 * The chat partner, first read from the launching intent's "friend" extra and replaced by
	 * getUserInfo whenever a fresh profile arrives.
	 */
	private Friend friend;
	
	/**
	 * The signed-in user's id, parsed from the "ub_id" preference in initView; getChatList's
	 * background work and sendMsg both read it.
	 */
	protected long uid;

	protected ImageButton ib_head_right;

	private MagicWandChatAdapter adapter;
	private PullToRefreshListView listview;
	
	
	private ViewPager viewpager;
	private ImageButton yuyin, jianpan, run;
	private Button send;
	private EditText edittext;
	private GridView gridview, gridview2, gridview3;
	private InputMethodManager imm;
	private Dialog dl;
	/**
	 * 0 while the emoji ViewPager is hidden, 1 while it is shown; onClick and onKeyDown read and
	 * reset it.
	 */
	private int rb = 0;
	/**
	 * Message code telling myHandler the typed text was empty; SHIBAI, POST_NO and CHAT_AUTH below
	 * are its other codes.
	 */
	private static final int NULL = 4;
	
	/**
	 * Holds the recording start in milliseconds during a voice press, then the clip length after
	 * release; e.g. start 10000, release 12500 gives 2500.
	 */
	private long time = 0;
	private MediaRecorder mr;
	/**
	 * True when the last showSoftInput call reported the keyboard shown, so the emoji toggle knows
	 * to hide it.
	 */
	private boolean bool = false;
	private Dialog dialog;
	private Timer mTimer;
	
	private static final int SHIBAI =3;
	private static final int USER_SETTING_MORE=10005;
	private static final int ZHAOXIANGJI = 10003;
	private static final int XIANGCHE = 10004;
	private static final int CHAT_AUTH = 7;
	private static final int POST_NO = 6;
	
	private VoiceToolWidget voice_box = null;
	/**
	 * Base name of the current recording, returned by Tools.startRecording; the clip lives at
	 * MagicWandApi.TAPE + "/" + file + ".amr".
	 */
	private String file;
	private String ImageName;

	/**
	 * Gesture flags for the voice box: longs marks a press in progress, isStartVoice a recorder
	 * that was started, isDelState a finger currently over the delete area. Release resets all
	 * three.
	 */
	private boolean longs = false;
	private boolean isStartVoice = false;
	private boolean isDelState = false;

	private MagicWandChat _this = this;
	
	/**
	 * Undoes onCreate and initView: clears the current-chat id set in initView, drops the receiver
	 * registered in onCreate, stops audio playback in the adapter, and removes the two recorder
	 * runnables so they stop re-posting themselves every 300 ms and 1 s.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		
		if (mTimer != null) {
			mTimer.cancel();
		}
		
		MagicWandApplication.currUid = 0;
		unregisterReceiver(bookShelfBroadcastReceiver);
		if (adapter != null) {
			adapter.stopAudio();
		}
		
		if (mHandler != null) {
			if (mPollTask != null) {
				mHandler.removeCallbacks(mPollTask);
			}
			if (count_down_voice_time != null) {
				mHandler.removeCallbacks(count_down_voice_time);
			}
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		// Reconnects the XMPP session when there is no connection or it dropped while the screen
		// was away.
		if (XmppConnectionManager.getInstance().getConnection() == null || !XmppConnectionManager.getInstance().getConnection().isConnected()) {
			XmppConnectionManager.getInstance().login(null);
		}
		
		register();
	}
	
	@Override
	public void onPause() {
        super.onPause();
        
        unRegister();
    }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		_this = this;
		super.onCreate(savedInstanceState);
		setContentView(R.layout.magicwand_chat_cafard);
 
		ViewUtils.setLayoutImage(findViewById(R.id.magicwand_chat_send), "button_blue_selector", "back");
		
		imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		
		// These four actions are exactly the ones bookShelfBroadcastReceiver handles.
		IntentFilter filter = new IntentFilter(); // 创建IntentFilter对象
		filter.addAction("chat_new_message_action");
		filter.addAction("delete_chat_content");
		filter.addAction("delete_friend");
		filter.addAction("chat_content_status");
		registerReceiver(bookShelfBroadcastReceiver, filter); // 注册Broadcast Receiver
		
		initView();
		
	}
	
	
	public void initView() {
		// onCreate runs on the UI thread, so runOnUiThread executes this block at once rather than
		// queueing it.
		this.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Intent intent = getIntent();
				Bundle bundle = intent.getExtras();
		        friend = bundle.containsKey("friend") ? (Friend) bundle.getSerializable("friend") : null;
		        // This loading dialog is shared by history loading and by the photo and voice
		        // uploads; each shows it only when not already showing and dismisses it when done.
		        dialog = Tools.showLoadingDialog(_this);
		        
		        jianpan = (ImageButton) findViewById(R.id.magicwand_chat_jianpan);
		        jianpan.setOnClickListener(_this);
		        
		        
		        voice_box = (VoiceToolWidget) findViewById(R.id.voice_box);
		        yuyin = (ImageButton) findViewById(R.id.magicwand_chat_yiyin);
		        yuyin.setOnClickListener(_this);
		        
		        voice_box.setOnTouchListener(touch);
				
				setBack(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						_this.finish();
					}
				});
				
				// Users whose ub_class is 1 get no profile button; for others it fetches a fresh
				// profile and opens MagicWandChatSetting with request code USER_SETTING_MORE.
				if(friend.ub_class != 1){
					ib_head_right = (ImageButton) findViewById(R.id.ib_head_right);
					ib_head_right.setVisibility(View.VISIBLE);
					ib_head_right.setImageResource(R.drawable.button_userinfo_person_selector);
					ib_head_right.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							UserManage.getInstance().getUserInfo(friend.ub_id, new DrabenoManager_I.OnAsynGetOneListener() {
								@Override
								public void OnAsynRequestFail(String errorCode, String errorMsg) {
								}
								@Override
								public void OnGetOneDone(DrabenoEntity_I entity) {
									
									if (entity != null) {
										Bundle bundle = new Bundle();
										bundle.putSerializable("friend", entity);
										
										ActivityTools.startActivityForResult(_this, MagicWandChatSetting.class, USER_SETTING_MORE, bundle);
									}
								}
							});
						}
					});
				}
				
				
				send = (Button) findViewById(R.id.magicwand_chat_send);
				send.setOnClickListener(_this);
				findViewById(R.id.magicwand_chat_phiz).setOnClickListener(_this);
				findViewById(R.id.magicwand_chat_voice).setOnClickListener(_this);
				viewpager = (ViewPager) findViewById(R.id.magicwand_chat_viewpager);
				LayoutInflater inflater = getLayoutInflater();
				// Three pages are inflated from the same layout; setList fills each grid with a
				// slice of the emoji list.
				View view = inflater.inflate(R.layout.magicwand_chat_gridview_biaoqing, null);
				gridview = (GridView) view.findViewById(R.id.magicwand_chat_gridview);

				View view2 = inflater.inflate(R.layout.magicwand_chat_gridview_biaoqing, null);
				gridview2 = (GridView) view2.findViewById(R.id.magicwand_chat_gridview);

				View view3 = inflater.inflate(R.layout.magicwand_chat_gridview_biaoqing, null);
				gridview3 = (GridView) view3.findViewById(R.id.magicwand_chat_gridview);

				gridview.setOnItemClickListener(listener);
				gridview2.setOnItemClickListener(listener);
				gridview3.setOnItemClickListener(listener);
				// setList must run after the three grids are found, since it sets their adapters.
				setList();
				ArrayList<View> viewlist = new ArrayList<View>();
				viewlist.add(view);
				viewlist.add(view2);
				viewlist.add(view3);
				Main_PaperAdapter main_pa = new Main_PaperAdapter(viewlist);
				viewpager.setAdapter(main_pa);
				edittext = (EditText) findViewById(R.id.magicwand_chat_text);
				edittext.addTextChangedListener(watcher);
				edittext.setOnFocusChangeListener(focus);
				edittext.setOnClickListener(_this);
				listview = (PullToRefreshListView) findViewById(R.id.magicwand_chat_listview);
				// The adapter must exist before getChatList below, whose result is added to it.
				adapter = new MagicWandChatAdapter(MagicWandChat.this, friend, listview.getRefreshableView());
				listview.setAdapter(adapter);
				listview.getRefreshableView().setSelector(android.R.color.transparent);
				
				listview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

					@Override
					public void onRefresh(PullToRefreshBase<ListView> refreshView) {
						// Pull-down passes the ctime of the adapter's first item as the cursor;
						// with an empty list it loads with 0, as on open.
						if (listview.isRefreshing()) {
							Chat chat = adapter.getCount() > 0 ? (Chat) adapter.getItemList(0) : null;
							
							if (chat == null) {
								getChatList(0);
							} else {
								getChatList(chat.ctime);
							}
						}
					}
				});
				
				//设置当前聊天的ID
				MagicWandApplication.currUid = friend.ub_id;
				// uid must be read before getChatList below, whose background query uses it.
				uid = Long.valueOf(MagicWandApplication.sp.getString("ub_id", ""));
				
				setTitle(friend.getUserNotes());
				
				if (dialog != null && !dialog.isShowing()) {
					dialog.show();
				} 
				
				// Loads the newest page of history, then refreshes the friend's profile to decide
				// whether to show the add-friend bar.
				getChatList(0);
				getUserInfo();
				
			}
		});
	}

	/**
	 * 是否是好友
	 */
	private void isFriend(){

		// The add-friend bar is hidden once isFriend is positive and shown otherwise, with a
		// button opening MagicWandPostAddFriend for this friend's id; users with ub_class 1 are
		// skipped.
		if(friend.ub_class != 1){
		RelativeLayout rl_is_friend = (RelativeLayout) findViewById(R.id.rl_is_friend);

			rl_is_friend.setVisibility(friend.isFriend > 0 ? View.GONE : View.VISIBLE);
			findViewById(R.id.bt_addfriend).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Bundle bundle = new Bundle();
					bundle.putInt("fid", friend.ub_id);
					ActivityTools.startActivity(_this, MagicWandPostAddFriend.class, bundle);
				}
			});
		}
	}
	
	/**
	 * 获取聊天记录
	 * @param lastid 条件
	 */
	void getChatList(long lastid) {
		// Fetches one page of history in the background with lastid as the cursor (0 for the
		// newest page) and wraps it in a PageList, empty when nothing came back.
		new AsyncTask<Long, Integer, PageList>() {
			@Override
			protected PageList doInBackground(Long... params) {
				ArrayList<Chat> chatList = ChatManage.getInstance().getChatList(uid, friend.ub_id, params[0]);
				PageList pl = new PageList();
				
				if (chatList != null && chatList.size() > 0) {
					pl.addAll(chatList);
				}
				
				return pl;
			}

			@Override
			protected void onPostExecute(final PageList result) {
				_this.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (dialog != null && dialog.isShowing()) {
			            	dialog.dismiss();
			            }
						
						adapter.addList(result, true);
						listview.onRefreshComplete();
						
						// After a cursor load the list stops auto-scrolling and jumps to position
						// result.size(), the count just loaded; e.g. a page of 20 selects row 20.
						if (lastid > 0) {
							listview.getRefreshableView().setTranscriptMode(ListView.TRANSCRIPT_MODE_DISABLED);
							listview.getRefreshableView().setSelection(result.size());
							listview.getRefreshableView().invalidate();
						}
					}
				});
			}
		}.execute(lastid);
	}

	/**
	 * Turns off transcript auto-scroll so a redraw keeps the current scroll position.
	 */
	public void listViewRefresh() {
		listview.getRefreshableView().setTranscriptMode(ListView.TRANSCRIPT_MODE_DISABLED);
		listview.getRefreshableView().invalidate();
	}
	
	/**
	 * Loads the chat list with the extra argument 1, builds the trimmed message bodies into a URL
	 * array and opens the viewer at currImgUrl's index. liCount always equals i; if several bodies
	 * match, the last wins, and 0 is used when none matches.
	 */
	public void getAllPostPicurl(final String currImgUrl) {
		new AsyncTask<Integer, Integer, Integer>() {
			@Override
			protected void onPreExecute() {
				DrabenoAlertDialog.loadDialog(_this);
			}
			@Override
			protected Integer doInBackground(Integer... params1) {
				ArrayList<Chat> chatList = ChatManage.getInstance().getChatList(uid, friend.ub_id, 0, 1);
				// A null list ends the task without opening the viewer; the load dialog still
				// closes in onPostExecute.
				if (chatList == null) {
					return null;
				}
				int liCount = 0;
				int liCurrPosition = 0;
				String[] picurls=new String[chatList.size()];
				for(int i=0;i<chatList.size();i++){
					picurls[i]=chatList.get(i).body.trim();
					if (picurls[i].equals(currImgUrl)) {
						liCurrPosition = liCount;
					}
					liCount++;
				}
				ImageShow.jumpDisplayPic(picurls, liCurrPosition, _this);
				return null;
			}

			@Override
			protected void onPostExecute(final Integer result) {
				
				DrabenoAlertDialog.closeDialog();
			}
		}.execute(0);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) { 
		case R.id.magicwand_chat_voice:
			// The emoji button toggles the pager; opening it also hides the keyboard if bool says
			// it is up. The voice box is hidden either way.
			if (rb == 0) {
				viewpager.setVisibility(View.VISIBLE);
				rb = rb + 1;
				
				if (bool) {
					imm.hideSoftInputFromWindow(edittext.getWindowToken(), 0);
					bool = false;
				}
			} else {
				viewpager.setVisibility(View.GONE);
				rb = 0;
			}
			voice_box.setVisibility(View.GONE);
			break;
		case R.id.magicwand_chat_phiz: {
			// The picture button builds a bottom sheet each time with gallery, camera and cancel
			// choices; each choice dismisses the sheet after starting its picker.
			dl = new Dialog(this);
			dl.requestWindowFeature(Window.FEATURE_NO_TITLE);
			LinearLayout view = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.vip_user_details_image_dialog, null);
			view.findViewById(R.id.vip_user_details_image_dialog_xiangji).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					PicCallBackUtils.toPhoto(null, _this, false);
					dl.dismiss();
				}
			});
			view.findViewById(R.id.vip_user_details_image_dialog_paizhao).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					PicCallBackUtils.toCamera(null, _this, false);
					dl.dismiss();
				}
			});
			view.findViewById(R.id.vip_user_details_image_dialog_run).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dl.dismiss();
				}
			});
			dl.setContentView(view);
			dl.setCanceledOnTouchOutside(true);
			Window window = dl.getWindow();
			window.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			window.setGravity(Gravity.BOTTOM);
			dl.show();
		}
			break;
		case R.id.magicwand_chat_text:
			// Tapping the text box asks for the keyboard, records whether it appeared, and closes
			// the emoji pager and voice box.
			bool = imm.showSoftInput(v, InputMethodManager.SHOW_FORCED);
			if (rb != 0) {
				rb = 0;
				viewpager.setVisibility(View.GONE);
			}
			voice_box.setVisibility(View.GONE);
			break;
		case R.id.magicwand_chat_send:
			// Sending checks the network first; offline it shows the network error and ends any
			// refresh in progress.
			final boolean wan = Tools.checkNetWorkStatus(this);
			if (wan) {
				new AsyncTask<Integer, Integer, Integer>() {
					protected void onPreExecute() {
						super.onPreExecute();
						
						// Send is swapped for the voice button before the text is cleared in
						// onPostExecute, matching what the TextWatcher shows for an empty box.
						send.setVisibility(View.GONE);
						yuyin.setVisibility(View.VISIBLE);
					};
					
					@Override
					protected Integer doInBackground(Integer... params) {
						String edit = edittext.getText().toString().trim();
						
						// Trimmed empty text posts NULL to myHandler for a toast instead of
						// sending, so text of only spaces counts as empty.
						if ("".equals(edit)) {
							myHandler.obtainMessage(NULL).sendToTarget();
						} else {
							sendMsg(Constant.MSG_TYPE_TEXT, edit, 0);
						}
						
						return null;
					}
					
					@Override
					protected void onPostExecute(Integer result) {
						super.onPostExecute(result);

						if (edittext != null) {
							edittext.setText("");
						}
					}
				}.execute(0);
			} else {
				Tools.showNetWorkErrorMsg(this);
				listview.onRefreshComplete();
			}
			break;
		case R.id.magicwand_chat_yiyin:
			
			// Voice mode hides the keyboard, the emoji pager and the send and voice buttons, and
			// shows the hold-to-talk box with the keyboard button to go back.
			yuyin.setVisibility(View.GONE);
			send.setVisibility(View.GONE);
			voice_box.setVisibility(View.VISIBLE);
			jianpan.setVisibility(View.VISIBLE);
			imm.hideSoftInputFromWindow(edittext.getWindowToken(), 0);
			bool = false;
			viewpager.setVisibility(View.GONE);
			break;
		case R.id.magicwand_chat_jianpan:
			// Back to keyboard mode: shows the voice button and hides the recorder; send stays
			// hidden until text is typed.
			yuyin.setVisibility(View.VISIBLE);
			send.setVisibility(View.GONE);
			jianpan.setVisibility(View.GONE);
			voice_box.setVisibility(View.GONE);
			break;
		default:
			break;
		}
	}
	/**
	 * Builds a string from the current time as yyyyMMddHHmmss followed by ten random numbers from
	 * 0 to 99 written one after another, so the suffix is 10 to 20 digits long.
	 */
	public static String getStringToday() {
		Date currentTime = new Date();
		SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
		String dateString = formatter.format(currentTime);
		
		String s="";
		Random ran = new Random(System.currentTimeMillis());
		for(int j = 0; j < 10; j ++){  
			s += ran.nextInt(100); 
		}
		return dateString+s;
	}

	/**
	 * Handles the four actions registered in onCreate. New messages and status updates are applied
	 * only when the chat's fromUid is this friend or the user, so messages from other
	 * conversations are not added here.
	 */
	BroadcastReceiver bookShelfBroadcastReceiver = new BroadcastReceiver() { // 创建了一个内部类
		@Override
		public void onReceive(Context context, final Intent intent) { // 很好理解，就是收到广播后的处理
			String action = intent.getAction();
			if ("chat_new_message_action".equals(action)) {
				//新消息
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Chat chat = null;
						
						Bundle bundle = intent.getExtras();
						if (bundle != null && !bundle.isEmpty() && bundle.containsKey("chat")) {
							chat = (Chat) bundle.getSerializable("chat");
						}
						
						if (chat != null) {
							if (chat.fromUid == friend.ub_id || chat.fromUid == uid) {
								adapter.addItem(chat, false);
								
								// Always-scroll transcript mode makes the list jump to the bottom
								// for the new item, undoing the disabled mode set after loading
								// older history.
								listview.getRefreshableView().setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
								listview.getRefreshableView().invalidate();
							}
						}
						
						//获取主人的相关信息
						getUserInfo();
					}
				});
			} else if ("delete_chat_content".equals(action)) {
				//删除消息
				if (adapter != null) {
					// A history-deletion broadcast empties the adapter without reloading anything.
					adapter.removeAll();
				}
			} else if ("delete_friend".equals(action)) {
				getUserInfo();
			} else if ("chat_content_status".equals(action)) {
				//刷新消息状态
				Chat chat = null;
				
				Bundle bundle = intent.getExtras();
				if (bundle != null && !bundle.isEmpty() && bundle.containsKey("chat")) {
					chat = (Chat) bundle.getSerializable("chat");
				}
				
				if (chat != null) {
					if (chat.fromUid == friend.ub_id || chat.fromUid == uid) {
						// Status broadcasts update the matching item through the adapter instead
						// of adding a new one.
						adapter.refreshTimer(chat);
					}
				}
			}
		}
	};
	

	/**
	 * Gaining focus in the text box redraws the list items.
	 */
	View.OnFocusChangeListener focus = new View.OnFocusChangeListener() {
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			if (hasFocus) {
				adapter.notifyDataSetChanged();// 刷新ListView中的item
			}
		}
	};

	/**
	 * Keeps exactly one of send or voice visible: empty text shows voice, and any text shows send
	 * and hides the recorder and keyboard button.
	 */
	TextWatcher watcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			if (edittext.getText().toString().equals("")) {
				send.setVisibility(View.GONE);
				yuyin.setVisibility(View.VISIBLE);

			} else {
				send.setVisibility(View.VISIBLE);
				yuyin.setVisibility(View.GONE);
				voice_box.setVisibility(View.GONE);
				jianpan.setVisibility(View.GONE);
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	};
	// 表情的点击事件
	AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {
		// An emoji tap appends the item's id to the end of the typed text, not at the cursor.
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
			xmlData xmldata = (xmlData) arg0.getItemAtPosition(arg2);
			String text = xmldata.getId();
			String edit = edittext.getText().toString();
			edittext.setText(edit + text);

		}

	};

	/**
	 * Created on the main thread along with the activity, so messages posted from background tasks
	 * and HTTP callbacks show their toasts there. SHIBAI shows the given failure text and clears
	 * the input if visible; POST_NO only shows its text.
	 */
	Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case NULL:
				Toast.makeText(MagicWandChat.this, "消息内容不能为空!", Toast.LENGTH_SHORT).show();
				break;
			case SHIBAI:
				if( edittext.getVisibility() == View.VISIBLE){
					edittext.setText("");
				}
				String str = (String) msg.obj;
				Toast.makeText(MagicWandChat.this, str, Toast.LENGTH_SHORT).show();
				break;
			
			case POST_NO: {
				String strs = (String) msg.obj;
				Toast.makeText(MagicWandChat.this, strs, Toast.LENGTH_SHORT).show();
				break;
			}
			// Posted by sendMsg when the area and week check blocks a message; it builds a
			// one-button YMDialog whose button closes it.
			case CHAT_AUTH: {
				YMDialog ym = new YMDialog(_this, 1);
				ym.setHintMsg("还不能聊天，您等级不够")
				.setTitle("温馨提示")
				.setConfigButton("确定", new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						ym.dismiss();
					}
				});
				break;
			}
			default:
				break;
			}
		}
	};

	/**
	 * One emoji entry from Tools.getXmlData; its id is the text inserted into the message box.
	 */
	public static class xmlData implements Serializable {
		private static final long serialVersionUID = 1L;
		String id, str;
		public String getId() {
			return id;
		}
		public void setId(String id) {
			this.id = id;
		}
		public String getStr() {
			return str;
		}
		public void setStr(String str) {
			this.str = str;
		}

	}

	/**
	 * Splits the emoji list across the three pages: items 0 to 39, 40 to 79, and 80 to the end.
	 * Nothing is set when getXmlData returns null.
	 */
	public void setList() {
		List<xmlData> persons = Tools.getXmlData(MagicWandChat.this);

		if (persons != null) {
			List<xmlData> xmldata = new ArrayList<xmlData>();

			for (int j = 0; j < 40; j++) {
				xmldata.add(persons.get(j));
			}
			MagicWandChatGridViewAdapter adapter = new MagicWandChatGridViewAdapter(this, xmldata);
			gridview.setAdapter(adapter);

			List<xmlData> xmldata2 = new ArrayList<xmlData>();
			for (int j = 40; j < 80; j++) {
				xmldata2.add(persons.get(j));
			}
			MagicWandChatGridViewAdapter adapter2 = new MagicWandChatGridViewAdapter(this, xmldata2);
			gridview2.setAdapter(adapter2);

			List<xmlData> xmldata3 = new ArrayList<xmlData>();
			for (int j = 80; j < persons.size(); j++) {
				xmldata3.add(persons.get(j));
			}
			MagicWandChatGridViewAdapter adapter3 = new MagicWandChatGridViewAdapter(this, xmldata3);
			gridview3.setAdapter(adapter3);

		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean z = false;
		// Back first closes an open emoji pager and consumes the key; only otherwise does the
		// usual back handling run.
		if (keyCode == KeyEvent.KEYCODE_BACK && rb != 0) {
			viewpager.setVisibility(View.GONE);
			rb = 0;
			z = true;
		} else {
			z = super.onKeyDown(keyCode, event);
		}
		return z;
	}

	// VoiceTalk
	Thread th = null;
	/**
	 * Runs the two recorder runnables; both re-post themselves, so removing them from this handler
	 * is what stops them.
	 */
	private Handler mHandler = new Handler();

	View.OnTouchListener touch = new View.OnTouchListener() {
		@SuppressLint({ "ResourceAsColor", "ClickableViewAccessibility" })
		@Override
		public boolean onTouch(View v, MotionEvent event) {

			// Release or cancel ends a press that DOWN started; the recorder is stopped only if it
			// was started, and it is reset and released in finally even when stop throws.
			if ((event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) && longs) {
				if (mr != null && isStartVoice) {
					try {
						mr.setOnErrorListener(null);
						mr.setOnInfoListener(null);
						mr.setPreviewDisplay(null);
						mr.stop();
					} catch (RuntimeException e1) {
						Log.i("Exception", Log.getStackTraceString(e1));
					} catch (Exception e) {
						Log.i("Exception", Log.getStackTraceString(e));
					} finally {
						mr.reset();
						mr.release();
					}
				}

				// 停止所有Runnable
				if (count_down_voice_time != null) {
					mHandler.removeCallbacks(count_down_voice_time);
				}

				if (mPollTask != null) {
					mHandler.removeCallbacks(mPollTask);
				}

				// time turns from the start stamp into the clip length; e.g. pressed at 10000 ms
				// and released at 12500 ms gives 2500.
				time = System.currentTimeMillis() - time;
				
				String files = MagicWandApi.TAPE + "/" + file + ".amr";
				
				// Releasing over the delete area discards the clip; otherwise a started clip under
				// 1000 ms is deleted with a toast, and longer ones are uploaded.
				if (isDelState) {
					try {
						if (new File(files).exists()) {
							new File(files).delete();
						}
					} catch (Exception e1) {
					}
				} else if (isStartVoice){
					if(time < 1000){
						new ToastMakeText(_this).toast("语音太短，请重新发布");
						try {
							if (new File(files).exists()) {
								new File(files).delete();
							}
						} catch (Exception e1) {
						}
					}else{
						// Voice uploads use type "1" with the user's access token. On state 1 the
						// returned file id and the clip length in ms are sent as a voice message;
						// otherwise the server's msg or a failure text goes to myHandler.
						AjaxParams params = new AjaxParams();
						try {
							params.put("file", new File(files));
						} catch (FileNotFoundException e1) {
							e1.printStackTrace();
						}
						params.put("oauth_token", MagicWandApplication.sp.getString("access_token", ""));
						params.put("type", "1");
						FinalHttp fh = new FinalHttp();
						if (dialog != null && !dialog.isShowing()) {
							dialog.show();
						}
						fh.post("http://api.chatapp.example/index.php/chat/upload", params, new AjaxCallBack<String>() {
							@Override
							public void onLoading(long count, long current) {
							}
							@Override
							public void onFailure(Throwable t, int errorNo, String strMsg) {
								myHandler.obtainMessage(SHIBAI, "发送失败").sendToTarget();
								if (dialog != null && dialog.isShowing()) {
									dialog.dismiss();
								}
							}

							@Override
							public void onSuccess(String t) {
								if (dialog != null && dialog.isShowing()) {
									dialog.dismiss();
								}
								try {
									JSONObject json = new JSONObject(t);
									int state = json.getInt("state");
									String msg = json.getString("msg");
									if (state == 1) {

										String files = json.getJSONObject("data").getString("file");
										sendMsg(Constant.MSG_TYPE_VOICE, files, (int) time);
									} else {
										myHandler.obtainMessage(SHIBAI, msg).sendToTarget();
									}
								} catch (JSONException e) {
									e.printStackTrace();
									myHandler.obtainMessage(SHIBAI, "发送失败").sendToTarget();
								}
							}
						});
					}
				}
				// Resets the widget and all three flags so the next press starts fresh.
				longs = false;
				_this.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						voice_box.setVoiceTalk(0);
						voice_box.setVoiceDel(0);
						voice_box.setVoiceTimelength("00:00");
						voice_box.startOrEndVoice(0);
					}
				});
				isStartVoice = false;
				isDelState = false;
			} else if (event.getAction() == MotionEvent.ACTION_DOWN && !longs){
				longs = true;
				float x = event.getX();
				float y = event.getY();
				boolean isVoiceScope = voice_box.getVoiceTalk(x, y);

				if (isVoiceScope && !isStartVoice) {
					isStartVoice = true;
					voice_box.setVoiceTalk(1);
					voice_box.startOrEndVoice(1);
					// Tools.startRecording returns the recorder under "mr" and the clip name under
					// "name"; the start time is stamped before prepare.
					HashMap<String, Object> map = Tools.startRecording(MagicWandChat.this);
					mr = (MediaRecorder) map.get("mr");
					time = System.currentTimeMillis();
					
					try {
						mr.prepare();
					} catch (IllegalStateException e1) {
						e1.printStackTrace();
						// If prepare fails, the recorder is released and isStartVoice cleared, so
						// the later release skips stop and upload.
						abortRecording();
						return true;
					} catch (IOException e1) {
						e1.printStackTrace();
						abortRecording();
						return true;
					}
					mr.start();
					file = (String) map.get("name");
					// Start音量监听的Runnble
					mHandler.postDelayed(mPollTask, 300);
					// The level meter is polled every 300 ms and the clock every second until
					// release removes both.
					mHandler.postDelayed(count_down_voice_time, 1000);
				}
			} else if(event.getAction() == MotionEvent.ACTION_MOVE && longs){
				// 移动时触发的事件
				float x = event.getX();
				float y = event.getY();
				if (isStartVoice) {
					// While recording, moving onto the delete area marks the clip for discard and
					// highlights it; moving away clears the mark.
					boolean isVoiceDel = voice_box.getVoiceDel(x, y);

					if (isVoiceDel) {
						isDelState = true;
						voice_box.setVoiceDel(1);
					} else {
						isDelState = false;
						voice_box.setVoiceDel(0);
					}
				}
			}
			// Returning true for every event keeps the rest of the gesture coming to this
			// listener.
			return true;
		}
	};

	/**
	 * Shows elapsed time as mm:ss; e.g. 75300 ms gives 75 s, shown as "01:15". It re-posts itself
	 * every second.
	 */
	private Runnable count_down_voice_time = new Runnable() {
		public void run() {
			
			_this.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					long curr = System.currentTimeMillis();
					
					int miao = (int) (curr - time) / 1000;
					
					String showtime = String.format("%02d:%02d", miao / 60, miao % 60);  
					
					voice_box.setVoiceTimelength(showtime);
					
					mHandler.postDelayed(count_down_voice_time, 1000);
				}
			});
		}
	};

	private Runnable mPollTask = new Runnable() {
		@Override
		public void run() {
			
			_this.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					double amp = 0;

					if (mr != null) {
						// Scales the recorder's peak amplitude since the last poll by 2700; e.g.
						// 8100 gives 3.0.
						amp = mr.getMaxAmplitude() / 2700.0;
					}
					
					updateDisplay(amp);
				}
			});
			
			// Schedules the next poll 300 ms later.
			mHandler.postDelayed(mPollTask, 300);
			
		}
	};

	private void abortRecording() {
		mr.release();
		mr = null;
		isStartVoice = false;
	}

	/**
	 * Picks the meter level from the integer part: 0 gives 1, 1 gives 2, 2 to 3 give 3, 4 to 9
	 * give 4, and 10 or more give 5. The amplitude tops out at 32767, about 12.1, which shows 5.
	 */
	private void updateDisplay(double signalEMA) {

		switch ((int) signalEMA) {
		case 0:
			voice_box.setVoiceAmplitude(1);
			break;
		case 1:
			voice_box.setVoiceAmplitude(2);
			break;
		case 2:
		case 3:
			voice_box.setVoiceAmplitude(3);
			break;
		case 4:
		case 5:
		case 6:
			voice_box.setVoiceAmplitude(4);
			break;
		case 7:
		case 8:
		case 9:
			voice_box.setVoiceAmplitude(4);
			break;
		default:
			voice_box.setVoiceAmplitude(5);
			break;
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only successful results are handled. ZHAOXIANGJI goes through the camera processor and
		// XIANGCHE needs the returned URI; each uploads the processed file or shows a toast when
		// no file comes back.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case ZHAOXIANGJI: {
				new PicCallBackUtils().processCameraBackData(new PicCallBackUtils.ImageProcessBack() {
					@Override
					public void onImageProcessBack(File file) {
						if (file == null) {
							new ToastMakeText(_this).toast("拍照出错，请重试！");
						} else {
							getUpload(file.getPath(), 0);
						}
					}
				});
			}
				break;
			case XIANGCHE: {
				if (data != null) {
					new PicCallBackUtils().processPhotoBackData(data.getData(), new PicCallBackUtils.ImageProcessBack() {
						@Override
						public void onImageProcessBack(File file) {
							if (file == null) {
								new ToastMakeText(_this).toast("选择图片出错，请重试！");
							} else {
								getUpload(file.getPath(), 0);
							}
						}
					});
				}
			}
				break;

			default:
				break;
			}
		}

	}

	/**
	 * 图片上传
	 */
	private void getUpload(final String url, final int type) {
		// Uploads a picture file with the user's access token and the given type (0 from
		// onActivityResult); on state 1 the returned file id is sent as an image message. The
		// loading dialog is dismissed on every outcome.
		AjaxParams params = new AjaxParams();
		try {
			params.put("file", new File(url));
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
		}
		params.put("oauth_token", MagicWandApplication.sp.getString("access_token", ""));
		params.put("type", type + "");
		if (dialog != null && !dialog.isShowing()) {
			dialog.show();
		}
		FinalHttp fh = new FinalHttp();
		fh.post("http://api.chatapp.example/index.php/chat/upload", params, new AjaxCallBack<String>() {
			@Override
			public void onLoading(long count, long current) {
			}

			@Override
			public void onSuccess(String t) {
				try {
					JSONObject json = new JSONObject(t);
					int state = json.getInt("state");
					String msg = json.getString("msg");
					if (state == 1) {

						String files = json.getJSONObject("data").getString("file");
						sendMsg(Constant.MSG_TYPE_IMG, files, 0);
					} else {
						myHandler.obtainMessage(SHIBAI, msg).sendToTarget();
					}
					if (dialog != null && dialog.isShowing()) {
						dialog.dismiss();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					myHandler.obtainMessage(SHIBAI, "发送失败").sendToTarget();
					if (dialog != null && dialog.isShowing()) {
						dialog.dismiss();
					}
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				myHandler.obtainMessage(SHIBAI, "发送失败").sendToTarget();
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
			}

		});

	}
	/**
	 * Sends a message unless the stored area equals the friend's cb_to_area and us_week is below
	 * 12, in which case CHAT_AUTH is posted instead. us_week is 0 when FieldVal.value of the
	 * stored string equals "", otherwise the string is parsed.
	 */
	void sendMsg(int msgType ,String id,int len) {
		final String us_weekStr = MagicWandApplication.sp.getString("us_week","0");
		int us_week = 0 ;
		if(FieldVal.value(us_weekStr).equals("")){
			us_week = 0;
		}else{
			us_week = Integer.valueOf(us_weekStr);
		}
		if(MagicWandApplication.sp.getString("area","").equals(friend.cb_to_area+"")&& us_week < 12){
			myHandler.obtainMessage(CHAT_AUTH).sendToTarget();
			
		}else{
			String s1 ;
			
			if(msgType == Constant.MSG_TYPE_VOICE){
				// Voice bodies carry length and file id as JSON with backslash-escaped quotes;
				// e.g. len 2500 and id a.amr give
				// {\"audiolength\":\"2500\",\"audiourl\":\"a.amr\"}, with the backslashes kept in
				// the string.
				s1 = "{\\\"audiolength\\\":\\\""+len+"\\\",\\\"audiourl\\\":\\\""+id+"\\\"}";
			}else{
				s1 = id;
			}
			// Success needs no work here; errors post to sendMsgHandle for a reconnect toast.
			DrabenoService.sendMessage(uid, friend.ub_id, msgType, s1, new DrabenoService.OnAsynChatListener() {
				@Override
				public void OnChatDone(Chat chat) {
				}
				@Override
				public void OnError() {
					sendMsgHandle.obtainMessage().sendToTarget();
				}
			});
		}
	}
	
	/**
	 * Shows the send-failure toast for any message it receives.
	 */
	Handler sendMsgHandle = new Handler(new Handler.Callback() {
		public boolean handleMessage(Message msg) {
			new ToastMakeText(_this).toast("发送消息失败，正在连接服务器...");
			return false;
		}
	});
	
	
	/**
	 * 获取主人用户信息
	 */
	void getUserInfo() {
		// Reloads the friend's profile; on success it replaces friend, updates the add-friend bar
		// and sets the title from the notes. Failures are ignored.
		UserManage.getInstance().getUserInfo(friend.ub_id, new DrabenoManager_I.OnAsynGetOneListener() {
			@Override
			public void OnAsynRequestFail(String errorCode, String errorMsg) {
			}
			@Override
			public void OnGetOneDone(DrabenoEntity_I entity) {
				if (entity != null) {
					friend = (Friend) entity;
					isFriend();
					setTitle(friend.getUserNotes());
				}
			}
		});
	}
}
