/*
 * Builds a screen for composing and publishing a themed forum post with a title, body text,
 * @-mentioned friends, up to nine images, one voice note and an optional place. Tapping the post
 * button checks the text and, when the bar asks for it, a check code, then posts a Runnable to a
 * background HandlerThread. That Runnable queues each attachment through InQueue one second apart.
 * InQueue hands upload work to uploadHandler on the main looper, which sends the uploads and
 * collects the returned attachment ids. When every queued item is marked complete, _pubVotePost
 * sends the post with the collected ids and closes the screen on success.
 */
package com.fendato.magicwand_X.activity.post.action;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.View.OnTouchListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drabeno.adapter.BasicAdapter;
import com.drabeno.entity.DrabenoEntity_I;
import com.drabeno.entity.DrabenoManager_I.OnAsynGetJsonObjectListener;
import com.drabeno.entity.DrabenoManager_I.OnAsynUpdateListener;
import com.drabeno.entity.PageList;
import com.drabeno.framework.xmpp.entity.Bar;
import com.drabeno.framework.xmpp.entity.Friend;
import com.drabeno.util.ClickSpanUtil.OnSpanClickListener;
import com.drabeno.util.DimensionUtility;
import com.drabeno.util.DrabenoAlertDialog;
import com.drabeno.util.IOUtil;
import com.drabeno.util.ImageUtil;
import com.drabeno.util.StringUtil;
import com.drabeno.util.ToastMakeText;
import com.drabeno.util.Tools;
import com.drabeno.util.activity.ActivityTools;
import com.drabeno.widget.DragGridView;
import com.drabeno.widget.DragGridViewAdapter;
import com.drabeno.widget.MyToast;
import com.drabeno.widget.Resource;
import com.drabeno.widget.VoiceToolWidget2;
import com.drabeno.widget.YMDialog;
import com.drabeno.widget.YMDialogValidation;
import com.drabeno.widget.YMDialogValidation.OnValidationCallBackListener;
import com.loopj.android.http.RequestParams;
import com.fendato.magicwand_X.BasicActivity;
import com.fendato.magicwand_X.MagicWandApplication;
import com.fendato.magicwand_X.R;
import com.fendato.magicwand_X.activity.MagicWandChat;
import com.fendato.magicwand_X.activity.MagicWandChat.xmlData;
import com.fendato.magicwand_X.adapter.MagicWandChatGridViewAdapter;
import com.fendato.magicwand_X.adapter.Main_PaperAdapter;
import com.fendato.magicwand_X.data.MagicWandApi;
import com.fendato.magicwand_X.http.data.PostManage;
import com.photoselector.model.PhotoModel;
import com.photoselector.ui.PhotoSelectorActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class MagicWandPostTheme extends BasicActivity {
	private Bar bar;
	private DisplayMetrics dm;
	// @ 的好友列表
	private ArrayList<DrabenoEntity_I> atFriendList = new ArrayList<DrabenoEntity_I>();
	private GridView gridview2;
	private GridView gridview3;
	private GridView gridview;
	private Handler mCheckMsgHandler;
	private HandlerThread mCheckMsgThread;
	private ViewPager viewpager;
	private EditText et_apply_reason, et_post_title;
	private TextView iv_select_img_hint, iv_select_img_count;
	private DragGridView ll_photo_select;
	private VoiceToolWidget2 voice_box;
	/**
	 * Cap on attached images; it sets the "n/9" hint and how many more the photo picker may
	 * return.
	 */
	private int MAX_IMAGE = 9;
	/**
	 * Picked images in display order, kept index-aligned with moveAdapter minus its trailing
	 * add-placeholder.
	 */
	private ArrayList<DrabenoEntity_I> selected = new ArrayList<DrabenoEntity_I>();
	private TextView tv_post_gps;
	private LinearLayout ll_post_img_box;
	/**
	 * The trimmed title, body and check code are copied here at submit time so the background
	 * upload and the later publish read fixed values.
	 */
	protected String et_post_titleVal = "";
	protected String validationNumberVal = "";
	protected String et_apply_reasonVal = "";
	/**
	 * Request code for the location picker; 10002 and 10005 are used for the photo and @-friend
	 * pickers.
	 */
	private final int GPS_SELECT = 10000;
	/**
	 * Tapping an expression cell appends that cell's id text to the body and moves the cursor to
	 * the end.
	 */
	AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			MagicWandChat.xmlData xmldata = (MagicWandChat.xmlData) parent
					.getItemAtPosition(position);
			String text = xmldata.getId();
			et_apply_reason.append(text);
			et_apply_reason.setFocusable(true);
			et_apply_reason.setSelection(et_apply_reason.getText().length());
		}
	};
	private DragGridViewAdapter moveAdapter = null;

	/**
	 * file holds the bare recording name from Tools.startRecording; files holds the full path
	 * built from it when recording stops.
	 */
	private String file = null;
	private String files = null;
	/**
	 * Set once the voice note has been uploaded, so a retry does not queue it again; cleared when
	 * the recording is cancelled.
	 */
	private boolean isVoiceUpload = false;
	/**
	 * Target bar id, sent with each attachment upload and with the post itself.
	 */
	private long pb_id;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// State is restored only when "selected" was saved. Fields without a saved key fall back
		// to "", false or 0.
		if (savedInstanceState != null) {
			if (savedInstanceState.containsKey("selected")) {
				selected = (ArrayList<DrabenoEntity_I>) savedInstanceState
						.getSerializable("selected");
				atFriendList = (ArrayList<DrabenoEntity_I>) savedInstanceState
						.getSerializable("atFriendList");
				pt_adsress = savedInstanceState.containsKey("pt_adsress") ? savedInstanceState
						.getString("pt_adsress") : "";
				pt_long = savedInstanceState.containsKey("pt_long") ? savedInstanceState
						.getString("pt_long") : "";
				pt_lat = savedInstanceState.containsKey("pt_lat") ? savedInstanceState
						.getString("pt_lat") : "";
				file = savedInstanceState.containsKey("file") ? savedInstanceState
						.getString("file") : "";
				files = savedInstanceState.containsKey("files") ? savedInstanceState
						.getString("files") : "";
				isVoiceUpload = savedInstanceState
						.containsKey("isVoiceUpload") ? savedInstanceState
						.getBoolean("isVoiceUpload") : false;
				time = savedInstanceState.containsKey("time") ? savedInstanceState
						.getLong("time") : 0;
			}
		}
		// Background looper on which the upload Runnable runs, so its one-second sleeps between
		// items do not block the UI.
		mCheckMsgThread = new HandlerThread("check-message-coming");
		mCheckMsgThread.start();
		mCheckMsgHandler = new Handler(mCheckMsgThread.getLooper()) {
			@Override
			public void handleMessage(Message msg) {
				toast("callback");
			}
		};
		// The starting Intent must carry extras with "pb_id" and "bar"; without extras getExtras()
		// returns null and this line throws.
		pb_id = getIntent().getExtras().getLong("pb_id");
		bar = (Bar) getIntent().getExtras().getSerializable("bar");
		// onCreate already runs on the UI thread, so runOnUiThread runs initView at once, before
		// onCreate returns.
		_this.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				setContentView(R.layout.magicwand_post_theme);
				initView();
			}
		});
	}

	/**
	 * Wires the header, text fields, toolbar buttons and the three input panels; the panels are
	 * built by the __init methods before switchDisplay(4) touches them.
	 */
	private void initView() {
		dm = DimensionUtility.getDm(_this);
		setTitle("主题帖");
		setBack(new OnClickListener() {
			@Override
			public void onClick(View view) {
				_this.finish();
			}
		});
		TextView tv_head = (TextView) this.findViewById(R.id.tv_head_right);
		tv_head.setVisibility(View.VISIBLE);
		tv_head.setText("发帖");
		// Post button: requires a non-empty trimmed title and body, then starts the upload chain,
		// showing a loading dialog that closeThread(1) or the publish result later closes.
		tv_head.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				et_post_titleVal = et_post_title.getText().toString().trim();
				if (et_post_titleVal.length() <= 0) {
					new ToastMakeText(_this).toast("请填写标题");
					return;
				}
				et_apply_reasonVal = et_apply_reason.getText().toString().trim();
				if (et_apply_reasonVal.length() <= 0) {
					new ToastMakeText(_this).toast("请填写内容");
					return;
				}
				// A positive show_checkcode routes submission through the validation dialog; its
				// submit stores the entered code and starts the same upload as the else branch.
				if (bar.show_checkcode > 0) {
					final YMDialogValidation ymdialog = new YMDialogValidation(
							_this);
					ymdialog.setOnValidationCallBackListener(new OnValidationCallBackListener() {
						@Override
						public void onSubmitValidation(String validationNumber) {
							ymdialog.dismiss();
							validationNumberVal = validationNumber;
							if (mCheckMsgHandler != null && runnable != null) {
								DrabenoAlertDialog.loadDialog(_this);
								mCheckMsgHandler.post(runnable);
							}
						}

						@Override
						public void onRefreshValidation() {
						}
					});
				} else {
					if (mCheckMsgHandler != null && runnable != null) {
						DrabenoAlertDialog.loadDialog(_this);
						mCheckMsgHandler.post(runnable);
					}
				}
			}
		});

		et_apply_reason = (EditText) this.findViewById(R.id.et_apply_reason);
		et_post_title = (EditText) findViewById(R.id.et_post_title);
		this.heightLightatShow();
		et_apply_reason.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				switchDisplay(4);
			}
		});

		et_apply_reason.addTextChangedListener(new TextWatcher() {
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
			}
		});

		// Custom delete handling for the body: a delete with no text selected removes a whole
		// @mention or bracketed token at once instead of one character.
		et_apply_reason.setOnKeyListener(new OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_DEL
						&& event.getAction() == KeyEvent.ACTION_DOWN) {
					int selectionStart = et_apply_reason.getSelectionStart();
					// Only a collapsed cursor past the first character is handled; a range
					// selection or a cursor at the start falls through to the default key
					// handling.
					if (selectionStart > 0
							&& selectionStart == et_apply_reason.getSelectionEnd()) {
						String fullStr = et_apply_reason.getText().toString();
						for (int i = 0; i < atFriendList.size(); i++) {
							String words = "@"
									+ ((Friend) atFriendList.get(i)).getUser();
							// Only the last occurrence of each friend's "@name" is checked.
							// Example: "hi @Ann" with the cursor at 7 gives lastPos 3 and length
							// 4, so 7 is within 3..7 and "@Ann" is removed, leaving "hi ".
							int lastPos = fullStr.lastIndexOf(words);
							if (lastPos != -1) {
								if (selectionStart == 0) {
									continue;
								}
								if ((selectionStart >= lastPos)
										&& (selectionStart <= (lastPos + words
												.length()))) {
									fullStr = fullStr.substring(0, lastPos)
											+ fullStr.substring(lastPos
													+ words.length());
									SpannableString ss = new SpannableString(
											fullStr);
									// The friend is dropped from atFriendList as well, so it is
									// left out of pt_at and no longer highlighted; the remaining
									// mentions are then re-highlighted.
									atFriendList.remove(i);
									et_apply_reason.setSelection(lastPos);
									et_apply_reason.setText(ss);
									heightLightatShow();
									return true;
								}
							}
						}
						// Holds everything from the character before the cursor to the end. It
						// equals "]" only when the cursor is at the end and the text ends with
						// "]". In that case the text from the last "[", if any, is deleted as one
						// bracketed token.
						String text2 = fullStr.substring(selectionStart - 1);
						if ("]".equals(text2) && fullStr.lastIndexOf("[") != -1) {
							int start = fullStr.lastIndexOf("[");
							et_apply_reason.getText().delete(start,
									selectionStart);
						} else {
							et_apply_reason.getText().delete(
									selectionStart - 1, selectionStart);
						}
						return true;
					}
				}
				return false;
			}
		});

		et_post_title.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				switchDisplay(4);
			}
		});
		// Toolbar buttons each toggle one panel: opening one through switchDisplay hides the other
		// two, and tapping again just hides it.
		this.findViewById(R.id.iv_post_img).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View view) {
						if (ll_post_img_box.getVisibility() == View.GONE) {
							switchDisplay(1);
						} else {
							ll_post_img_box.setVisibility(View.GONE);
						}
					}
				});

		this.findViewById(R.id.iv_post_expression).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View view) {
						if (viewpager.getVisibility() == View.GONE) {
							switchDisplay(2);
						} else {
							viewpager.setVisibility(View.GONE);
						}

					}
				});

		this.findViewById(R.id.iv_post_talk).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View view) {
						if (voice_box.getVisibility() == View.GONE) {
							switchDisplay(3);
						} else {
							voice_box.setVisibility(View.GONE);
						}

					}
				});

		// Opens the @-friend picker; its reply comes back in onActivityResult under 10005.
		this.findViewById(R.id.iv_post_at).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View view) {
						_this.startActivityForResult(new Intent(_this,
								MagicWandPostThemeAt.class), 10005);
					}
				});

		tv_post_gps = (TextView) this.findViewById(R.id.tv_post_gps);
		// Tapping the place label clears any earlier place before opening the picker, so backing
		// out of the picker leaves no place set.
		tv_post_gps.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				pt_lat = pt_long = pt_adsress = "";
				tv_post_gps.setText("选择地点");
				tv_post_gps.setTextColor(getResources()
						.getColor(R.color.caaadb2));
				Resource.setLayoutImage(tv_post_gps, "post_gps_nor", "left");
				ActivityTools.startActivityForResult(_this,
						MagicWandPostGPS.class, GPS_SELECT);
			}
		});
		iv_select_img_count = (TextView) this
				.findViewById(R.id.iv_select_img_count);
		this.__initPhotoSelect();
		this.__initVoice();
		this.__initExpression();
		this.switchDisplay(4);
	}

	private void heightLightatShow() {
		_this.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (atFriendList == null || atFriendList.size() <= 0) {
					return;
				}
				SpannableString ss = new SpannableString(
						et_apply_reason.getText());
				for (int i = 0; i < atFriendList.size(); i++) {
					Friend atFriend = (Friend) atFriendList.get(i);
					// Pattern.quote makes user names containing regex characters match literally.
					Pattern p1 = Pattern.compile("@" + Pattern.quote(atFriend.getUser()));
					int ub_id = atFriend.ub_id;
					ss = setKeywordClickable(et_apply_reason, ss, p1,
							R.color.c3768B2, new OnSpanClickListener() {
								@Override
								public void spanClickListener(Object key) {
								}
							});
				}
				// Replacing the text moves the cursor, so it is put back at the end;
				// LinkMovementMethod lets the clickable spans receive taps.
				et_apply_reason.setText(ss);
				et_apply_reason.setSelection(ss.length());
				et_apply_reason.setCompoundDrawablesWithIntrinsicBounds(0, 0,
						0, 0);
				et_apply_reason.setMovementMethod(LinkMovementMethod
						.getInstance());
			}
		});
	}

	/**
	 * Shows at most one input panel: 1 images, 2 expressions, 3 voice, 4 none; any other value
	 * changes nothing.
	 */
	private void switchDisplay(int type) {
		switch (type) {
			case 1:
				ll_post_img_box.setVisibility(View.VISIBLE);
				viewpager.setVisibility(View.GONE);
				voice_box.setVisibility(View.GONE);
				break;
			case 2:
				ll_post_img_box.setVisibility(View.GONE);
				viewpager.setVisibility(View.VISIBLE);
				voice_box.setVisibility(View.GONE);
				break;
			case 3:
				ll_post_img_box.setVisibility(View.GONE);
				viewpager.setVisibility(View.GONE);
				voice_box.setVisibility(View.VISIBLE);
				break;
			case 4:
				ll_post_img_box.setVisibility(View.GONE);
				viewpager.setVisibility(View.GONE);
				voice_box.setVisibility(View.GONE);
				break;
		}
	}

	/**
	 * Three copies of the same grid layout become the pages of the expression ViewPager, all
	 * sharing the same click listener.
	 */
	private void __initExpression() {
		viewpager = (ViewPager) this.findViewById(R.id.vp_post_expression_box);
		LayoutInflater inflater = getLayoutInflater();
		ArrayList<View> viewlist;
		View view = inflater.inflate(R.layout.magicwand_chat_gridview_biaoqing,
				null);
		gridview = (GridView) view.findViewById(R.id.magicwand_chat_gridview);
		View view2 = inflater.inflate(R.layout.magicwand_chat_gridview_biaoqing,
				null);
		gridview2 = (GridView) view2.findViewById(R.id.magicwand_chat_gridview);
		View view3 = inflater.inflate(R.layout.magicwand_chat_gridview_biaoqing,
				null);
		gridview3 = (GridView) view3.findViewById(R.id.magicwand_chat_gridview);
		gridview.setOnItemClickListener(listener);
		gridview2.setOnItemClickListener(listener);
		gridview3.setOnItemClickListener(listener);
		setList();
		viewlist = new ArrayList<View>();
		viewlist.add(view);
		viewlist.add(view2);
		viewlist.add(view3);
		Main_PaperAdapter main_pa = new Main_PaperAdapter(viewlist);
		viewpager.setAdapter(main_pa);
	}

	/**
	 * Splits the expression list into pages of items 0 to 39, 40 to 79 and 80 to the end; the
	 * fixed loops need at least 80 entries, and a null list leaves the grids without adapters.
	 */
	public void setList() {
		List<xmlData> persons = Tools.getXmlData(this);
		if (persons == null) {
			return;
		}
		List<xmlData> xmldata = new ArrayList<xmlData>();
		for (int j = 0; j < 40; j++) {
			xmldata.add(persons.get(j));
		}
		MagicWandChatGridViewAdapter adapter = new MagicWandChatGridViewAdapter(
				this, xmldata);
		gridview.setAdapter(adapter);
		List<xmlData> xmldata2 = new ArrayList<xmlData>();
		for (int j = 40; j < 80; j++) {
			xmldata2.add(persons.get(j));
		}
		MagicWandChatGridViewAdapter adapter2 = new MagicWandChatGridViewAdapter(
				this, xmldata2);
		gridview2.setAdapter(adapter2);
		List<xmlData> xmldata3 = new ArrayList<xmlData>();
		for (int j = 80; j < persons.size(); j++) {
			xmldata3.add(persons.get(j));
		}
		MagicWandChatGridViewAdapter adapter3 = new MagicWandChatGridViewAdapter(
				this, xmldata3);
		gridview3.setAdapter(adapter3);
	}

	/**
	 * 第一步：初始化选择图片
	 */
	private void __initPhotoSelect() {
		// Binds the drag grid of picked images; the adapter list is the selected images followed
		// by one placeholder item whose path is "post_image_select".
		ll_post_img_box = (LinearLayout) this
				.findViewById(R.id.ll_post_img_box);
		ll_photo_select = (DragGridView) this
				.findViewById(R.id.ll_photo_select);
		iv_select_img_hint = (TextView) this
				.findViewById(R.id.iv_select_img_hint);
		moveAdapter = new DragGridViewAdapter(_this);
		// Mirrors a drag onto selected: a reference to the item at getIndex is inserted at
		// addIndex, then the entry at deleteIndex is removed, deleteIndex being read against the
		// list after that insert.
		moveAdapter.setOnMoveCallBack(new DragGridViewAdapter.OnMoveCallBack() {
			@Override
			public void moveChange(int addIndex, int getIndex, int deleteIndex) {
				selected.add(addIndex, selected.get(getIndex));
				selected.remove(deleteIndex);
			}
		});
		ll_photo_select.setAdapter(moveAdapter);
		ll_photo_select.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				PhotoModel selectImage = (PhotoModel) moveAdapter
						.getItem(position);
				if (selectImage != null) {
					if (selectImage.getOriginalPath() != null
							&& selectImage.getOriginalPath().equals(
									"post_image_select")) {
						// Only the placeholder opens the photo picker, allowing the remaining
						// slots: with 3 images chosen, key_max is 9 - 3 = 6.
						Intent intent = new Intent(_this,
								PhotoSelectorActivity.class);
						intent.putExtra("key_max", MAX_IMAGE - selected.size());
						intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
						_this.startActivityForResult(intent, 10002);
					}
				}
			}
		});
		moveAdapter
				.setOnClickDataPress(new BasicAdapter.OnClickDataPress() {
					@Override
					public void onDataPress(DrabenoEntity_I item,
							int position) {
						// Removing the same position from adapter and selected works because the
						// placeholder is last, so image positions match in both lists.
						moveAdapter.remove(position);
						selected.remove(position);
						updateSelectImageCount();
					}
				});
		// On a restored instance the saved selection is shown again before the placeholder is
		// appended.
		PageList pl = new PageList();
		if (selected != null && selected.size() > 0) {
			pl.addAll(selected);
		}
		pl.add(getAddItem());
		moveAdapter.addList(pl, false);
		updateSelectImageCount();
	}

	private PhotoModel getAddItem() {
		PhotoModel pm = new PhotoModel();
		pm.setOriginalPath("post_image_select");
		return pm;
	}

	/**
	 * 更新已选图片数量
	 */
	public void updateSelectImageCount() {
		// Shows "count/9" as the hint and a badge with the count, e.g. 4 images give "4/9" and
		// badge "4"; the badge is hidden at zero.
		_this.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				int count = selected.size();
				iv_select_img_hint.setText(selected.size() + "/" + MAX_IMAGE);
				if (count > 0) {
					iv_select_img_count.setVisibility(View.VISIBLE);
					iv_select_img_count.setText(selected.size() + "");
				} else {
					iv_select_img_count.setVisibility(View.GONE);
				}
			}
		});
	}

	/**
	 * 初始化语音配置
	 */
	private void __initVoice() {
		// Sets up the voice panel: press-and-hold recording through touch, a play/stop toggle, and
		// a cancel that discards the recording.
		voice_box = (VoiceToolWidget2) findViewById(R.id.voice_box);
		voice_box.setTalkOnTouchListener(touch);
		voice_box.setVoicePlayListener(new OnClickListener() {
			@Override
			public void onClick(final View view) {
				// The view's tag tracks playback: "start" while playing, so a tap then stops it;
				// any other tag, including none, starts playback.
				String tag = (String) view.getTag();
				if (tag != null && tag.equals("start")) {
					view.setTag("stop");
					voice_box.startOrEndVoice(4);
					mediaPlayerStop();
				} else {
					view.setTag("start");
					voice_box.startOrEndVoice(3);
					// Playback needs a finished recording path in files; any earlier player is
					// released first so only one plays at a time.
					if (files != null && !files.equals("")) {
						mediaPlayerStop();
						mediaPlayer = new MediaPlayer();
						try {
							mediaPlayer.setDataSource(files);
							mediaPlayer.prepare();
							mediaPlayer.start();
						} catch (IllegalArgumentException e1) {
							e1.printStackTrace();
							onPlayFailed(view);
							return;
						} catch (SecurityException e1) {
							e1.printStackTrace();
							onPlayFailed(view);
							return;
						} catch (IllegalStateException e1) {
							e1.printStackTrace();
							onPlayFailed(view);
							return;
						} catch (IOException e1) {
							e1.printStackTrace();
							onPlayFailed(view);
							return;
						}
						// When playback ends the tag and widget return to the stopped state, so
						// the next tap plays again.
						mediaPlayer
								.setOnCompletionListener(new OnCompletionListener() {
									@Override
									public void onCompletion(MediaPlayer mp) {
										view.setTag("stop");
										voice_box.startOrEndVoice(4);
									}
								});
					} else {
						new ToastMakeText(_this).toast("播放失败！");
					}
				}
			}
		});
		// Deletes the recorded file if present and clears both paths and the upload flag, so a new
		// recording starts fresh and is queued again.
		voice_box.setCannelOnListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				if (files != null) {
					try {
						if (new File(files).exists()) {
							new File(files).delete();
						}
					} catch (Exception e) {
					}
				}
				voice_box.startOrEndVoice(2);
				file = files = null;
				isVoiceUpload = false;
			}
		});
	}

	// 长按说话
	private MediaRecorder mr;
	/**
	 * Holds the start time in milliseconds while recording, then the recorded length in
	 * milliseconds after release; the upload sends it as pa_length.
	 */
	private long time = 0;
	/**
	 * True while a recording is in progress; it keeps a second ACTION_DOWN from starting another
	 * recorder and lets only a matching release stop one.
	 */
	private boolean longs = false;
	private Handler mHandler = new Handler();
	OnTouchListener touch = new OnTouchListener() {
		@SuppressLint({ "ResourceAsColor", "ClickableViewAccessibility" })
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// On release or cancel during a recording, the recorder is torn down;
			// MediaRecorder.stop throws a RuntimeException when no audio was captured, hence the
			// broad catches.
			if ((event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) && longs) {
				if (mr != null) {
					try {
						mr.setOnErrorListener(null);
						mr.setOnInfoListener(null);
						mr.setPreviewDisplay(null);
						mr.stop();
						mr.reset();
						mr.release();
					} catch (IllegalStateException e) {
						Log.i("Exception", Log.getStackTraceString(e));
					} catch (RuntimeException e) {
						Log.i("Exception", Log.getStackTraceString(e));
					} catch (Exception e) {
						Log.i("Exception", Log.getStackTraceString(e));
					}
				}
				if (count_down_voice_time != null)
					mHandler.removeCallbacks(count_down_voice_time);
				if (mPollTask != null)
					mHandler.removeCallbacks(mPollTask);
				// Converts the start timestamp into the elapsed length, e.g. a press from 10000 to
				// 13500 ms gives 3500.
				time = System.currentTimeMillis() - time;
				// The path is set even for a too-short recording that is then deleted; the upload
				// Runnable checks that the file exists before queuing it.
				files = MagicWandApi.TAPE + "/" + file + ".amr";
				// Recordings under one second are discarded and the panel is reset to 00:00.
				if (time < 1000) {
					new ToastMakeText(_this).toast("语音太短，请重新发布");
					try {
						if (new File(files).exists()) {
							new File(files).delete();
						}
					} catch (Exception e) {
					}
					_this.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							voice_box.setVoiceTimelength("00:00");
							voice_box.startOrEndVoice(0, false);
						}
					});
				} else {
					_this.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							voice_box.startOrEndVoice(0, true);
						}
					});
				}
				longs = false;
			} else if (event.getAction() == MotionEvent.ACTION_DOWN && !longs) {
				// Press starts recording: Tools.startRecording supplies the recorder under "mr"
				// and the file name under "name"; a failed prepare releases it through
				// recordFailed.
				longs = true;
				voice_box.startOrEndVoice(1);
				HashMap<String, Object> map = Tools.startRecording(_this);
				mr = (MediaRecorder) map.get("mr");
				time = System.currentTimeMillis();
				try {
					mr.prepare();
				} catch (IllegalStateException e) {
					e.printStackTrace();
					recordFailed();
					return true;
				} catch (IOException e) {
					e.printStackTrace();
					recordFailed();
					return true;
				}
				mr.start();
				file = (String) map.get("name");
				// Starts the amplitude poll every 300 ms and the elapsed-time display every
				// second; both repost themselves until removed on release or in onDestroy.
				mHandler.postDelayed(mPollTask, 300);
				mHandler.postDelayed(count_down_voice_time, 1000);
			} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
			}
			return true;
		}
	};

	private Runnable count_down_voice_time = new Runnable() {
		@Override
		public void run() {
			_this.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					long curr = System.currentTimeMillis();
					// Whole seconds since the start, formatted as mm:ss, e.g. 75000 ms gives 75
					// seconds and "01:15".
					int miao = (int) (curr - time) / 1000;
					String showtime = String.format("%02d:%02d", miao / 60,
							miao % 60);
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
					if (mr != null)
						amp = mr.getMaxAmplitude() / 2700.0;
					updateDisplay(amp);
				}
			});
			mHandler.postDelayed(mPollTask, 300);
		}
	};

	// 播放音频
	protected MediaPlayer mediaPlayer;

	/**
	 * Stops only a playing player, then releases it and clears the field so the next play builds a
	 * new MediaPlayer.
	 */
	private void mediaPlayerStop() {
		if (mediaPlayer != null) {
			if (mediaPlayer.isPlaying()) {
				mediaPlayer.stop();
			}
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}

	/**
	 * Resets the play toggle to stopped and tells the user playback failed.
	 */
	private void onPlayFailed(View view) {
		mediaPlayerStop();
		view.setTag("stop");
		voice_box.startOrEndVoice(4);
		new ToastMakeText(_this).toast("播放失败！");
	}

	/**
	 * Undoes a recording that failed to prepare, freeing the recorder and returning the panel to
	 * its idle state.
	 */
	private void recordFailed() {
		mr.release();
		mr = null;
		longs = false;
		voice_box.setVoiceTimelength("00:00");
		voice_box.startOrEndVoice(0, false);
	}

	/**
	 * Maps the scaled amplitude, truncated to an int, to widget levels 1 to 5; 10 and above give
	 * 5.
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

	@SuppressWarnings("unchecked")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
			// Picked photos are added to selected and inserted into the adapter at getCount() - 1,
			// just before the placeholder, keeping it last.
			case 10002:
				if (resultCode == RESULT_OK) {
					if (data == null)
						return;
					if (data.getExtras() != null) {
						ArrayList<PhotoModel> photos = (ArrayList<PhotoModel>) (data
								.getExtras().getSerializable("photos"));
						if (photos != null && !photos.isEmpty()) {
							selected.addAll(photos);
							if (moveAdapter != null) {
								moveAdapter.addList(photos,
										moveAdapter.getCount() - 1);
							}
							updateSelectImageCount();
						}
					}
				}
				return;
			case GPS_SELECT:
				if (resultCode != RESULT_OK)
					return;
				if (data == null)
					return;
				// Place fields are cleared before reading the extras, so a missing "address", "wd"
				// or "jd" ends up as "".
				pt_lat = pt_long = pt_adsress = "";
				pt_adsress = data.hasExtra("address") ? data
						.getStringExtra("address") : "";
				pt_lat = data.hasExtra("wd") ? data.getStringExtra("wd") : "";
				pt_long = data.hasExtra("jd") ? data.getStringExtra("jd") : "";
				_this.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						if (!pt_adsress.equals("")) {
							tv_post_gps.setText(pt_adsress);
							Resource.setLayoutImage(tv_post_gps,
									"post_gps_push", "left");
							tv_post_gps.setTextColor(getResources().getColor(
									R.color.c3385FF));
						} else {
							tv_post_gps.setText("选择地点");
							Resource.setLayoutImage(tv_post_gps, "post_gps_nor",
									"left");
							tv_post_gps.setTextColor(getResources().getColor(
									R.color.cABAEB2));
						}
					}
				});
				break;
			// The @-friend picker reports success with result code 1 rather than RESULT_OK.
			case 10005:
				if (resultCode != 1)
					return;
				if (data == null)
					return;
				Bundle bundle = data.getExtras();
				if (bundle.containsKey("atFriend")) {
					ArrayList<DrabenoEntity_I> atFriend = (ArrayList<DrabenoEntity_I>) bundle
							.getSerializable("atFriend");
					for (int i = 0; i < atFriend.size(); i++) {
						Friend friend = (Friend) atFriend.get(i);
						// Each picked friend is appended as "@name " and added to atFriendList,
						// then highlighting is redone over the whole body.
						et_apply_reason.append("@" + friend.getUser() + " ");
					}
					et_apply_reason.setSelection(et_apply_reason.getText()
							.length());
					atFriendList.addAll(atFriend);
					heightLightatShow();
				}
				break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removes the self-reposting timers so they stop touching the voice panel after the
		// activity is gone.
		if (mHandler != null) {
			if (mPollTask != null) {
				mHandler.removeCallbacks(mPollTask);
			}
			if (count_down_voice_time != null) {
				mHandler.removeCallbacks(count_down_voice_time);
			}
		}
		selected.clear();
		if (tempList != null) {
			tempList.clear();
		}
		mediaPlayerStop();
		// Drops any upload Runnable still pending on the background handler and resets isStart.
		closeThread(0);
		// A recording still in progress is stopped and released; stop may throw if nothing was
		// recorded.
		if (longs && mr != null) {
			try {
				mr.stop();
			} catch (RuntimeException e) {
			}
			mr.release();
			mr = null;
			longs = false;
		}
		if (mCheckMsgThread != null) {
			mCheckMsgThread.quit();
		}
	}
	
	/**
	 * Saves the selection, mentions, place, recording path, upload flag and length so onCreate can
	 * restore them.
	 */
	@Override
	public void onSaveInstanceState(Bundle bundle) {
		super.onSaveInstanceState(bundle);
		bundle.putSerializable("selected", selected);
		bundle.putSerializable("atFriendList", atFriendList);
		bundle.putString("pt_lat", pt_lat);
		bundle.putString("pt_long", pt_long);
		bundle.putString("pt_adsress", pt_adsress);
		bundle.putString("files", files);
		bundle.putBoolean("isVoiceUpload", isVoiceUpload);
		bundle.putLong("time", time);
	}

	/**
	 * Back asks for confirmation; only the confirm button closes the screen.
	 */
	@Override
	public void onBackPressed() {
		final YMDialog ym = new YMDialog(_this, 3);
		ym.setHintMsg("确认退出？").setCloseButton("取消", new OnClickListener() {
			@Override
			public void onClick(View view) {
				ym.dismiss();
			}
		}).setConfigButton("确定", new OnClickListener() {
			@Override
			public void onClick(View view) {
				ym.dismiss();
				_this.finish();
			}
		});
	}

	/**
	 * Runs on the background thread. It builds tempList from the selected images plus the voice
	 * note if recorded, still on disk and not yet uploaded, then queues each item one second
	 * apart.
	 */
	Runnable runnable = new Runnable() {
		@Override
		public void run() {
			// isStart keeps a second tap from starting another run until closeThread resets it
			// after a failure or before publishing.
			if (!isStart) {
				isStart = true;
				tempList = new PageList();
				if (selected != null && selected.size() > 0) {
					tempList.addAll(selected);
				}
				if (files != null && !files.equals("")
						&& IOUtil.fileExists(files)) {
					if (!isVoiceUpload && time > 0) {
						PhotoModel pm = new PhotoModel();
						pm.setOriginalPath(files);
						// The voice note is marked by a positive type holding its length in ms;
						// images keep a non-positive type, and InQueue and the upload callback
						// branch on this.
						pm.setType(time);
						tempList.add(pm);
					}
				}
				// With no attachments, completion is signalled at once so the post is published
				// without any uploads.
				if (tempList == null || tempList.size() <= 0) {
					uploadHandler.obtainMessage(H_POST_ATTACH_COMPLETE)
							.sendToTarget();
					return;
				}
				for (int i = 0; i < tempList.size(); i++) {
					InQueue((PhotoModel) tempList.get(i), i);
					SystemClock.sleep(1000);
				}
			}
		}
	};

	/**
	 * tempList holds the items of the current run; allAttachComplete and InQueue read it.
	 */
	private boolean isStart = false;
	private PageList tempList = null;

	/**
	 * Cancels a pending upload Runnable and allows a new run; a positive type also closes the
	 * loading dialog and shows the failure toast.
	 */
	private void closeThread(int type) {
		if (mCheckMsgHandler != null && runnable != null) {
			mCheckMsgHandler.removeCallbacks(runnable);
		}
		if (type > 0) {
			DrabenoAlertDialog.closeDialog();
			new ToastMakeText(_this).toast("上传失败，请重试！");
		}
		isStart = false;
		
	}

	/**
	 * True when every queued item has a positive complete mark; an empty tempList returns true.
	 */
	private boolean allAttachComplete() {
		for (int i = 0; i < tempList.size(); i++) {
			if (((PhotoModel) tempList.get(i)).getComplete() <= 0) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Lock that keeps InQueue calls from running at the same time.
	 */
	private Object Mutex = new Object();

	/**
	 * Prepares one attachment's request on the background thread and passes it to uploadHandler;
	 * any preparation failure ends the run through H_POST_ATTACH_ERROR.
	 */
	public void InQueue(PhotoModel photoModel, int index) {
		synchronized (Mutex) {
			// Items already uploaded in an earlier attempt are skipped; when the skipped item is
			// the last index, completion is signalled so publishing can still happen.
			if (photoModel.getComplete() > 0) {
				if (tempList.size() <= index + 1) {
					uploadHandler.obtainMessage(H_POST_ATTACH_COMPLETE)
							.sendToTarget();
				}
				return;
			}
			if (photoModel == null || photoModel.getOriginalPath() == null
					|| photoModel.getOriginalPath().equals("")) {
				uploadHandler.obtainMessage(H_POST_ATTACH_ERROR).sendToTarget();
				return;
			}
			RequestParams params = new RequestParams();
			params.put("ispubpost", 1);
			params.put("pa_to_pb_id", pb_id);
			File picture = new File(photoModel.getOriginalPath());
			if (!IOUtil.fileExists(photoModel.getOriginalPath())) {
				uploadHandler.obtainMessage(H_POST_ATTACH_ERROR).sendToTarget();
				return;
			}
			File oFile = null;
			// A voice note is sent as is with type "1" and its length; images are sent with type
			// "0".
			if (photoModel.getType() > 0) {
				oFile = new File(photoModel.getOriginalPath());
				params.put("type", "1");
				params.put("pa_length", photoModel.getType());
			} else {
				Bitmap oBitMap = null;
				params.put("type", "0");
				// Non-GIF images are decoded with a bound of 800 by 800, rotated by the degree
				// IOUtil reports for the file when it is positive, and written to a new local
				// file; GIFs are sent unchanged.
				if (!StringUtil.isGif(photoModel.getOriginalPath())) {
					FileInputStream fis = null;
					try {
						fis = new FileInputStream(picture);
						// available() is used as the file size, so the whole file is read in one
						// buffer before decoding.
						byte[] buffer = new byte[fis.available()];
						fis.read(buffer);
						oBitMap = ImageUtil.PicZoom2(buffer, 800, 800);
						int degree = IOUtil
								.rotateBitmapDegreeIfNeed(picture
										.getAbsolutePath());
						if (degree > 0)
							oBitMap = IOUtil.rotateBitmapByDegree(oBitMap,
									degree);
						// If decoding throws, oFile stays null and the put below receives null.
						oFile = IOUtil.makeLocalImage(oBitMap, null);
					} catch (Exception e) {
					} finally {
						try {
							if (fis != null) {
								fis.close();
							}
							if ((oBitMap != null)
									&& (false == oBitMap.isRecycled())) {
								oBitMap.recycle();
							}
							System.gc();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				} else {
					oFile = new File(photoModel.getOriginalPath());
				}
			}
			try {
				params.put("file", oFile);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				uploadHandler.obtainMessage(H_POST_ATTACH_ERROR).sendToTarget();
				return;
			}
			// ParamsObject carries the queue index, request and model to the main-thread handler,
			// which marks the model complete when the upload succeeds.
			ParamsObject po = new ParamsObject();
			po.index = index;
			po.params = params;
			po.pm = photoModel;
			uploadHandler.obtainMessage(H_POST_ATTACH, po).sendToTarget();
		}
	}

	/**
	 * Message codes for uploadHandler: send one attachment, check whether all are done, or abort
	 * the run.
	 */
	final int H_POST_ATTACH = 0x0001;
	final int H_POST_ATTACH_COMPLETE = 0x0002;
	final int H_POST_ATTACH_ERROR = 0x0003;

	class ParamsObject {
		int index;
		RequestParams params;
		PhotoModel pm;
	}

	/**
	 * Comma-separated attachment ids returned by the server, sent as pt_attach; ids from earlier
	 * attempts stay in it.
	 */
	private String attach_id = "";
	/**
	 * Chosen place text and coordinates; each is "" when no place is set.
	 */
	private String pt_long, pt_lat, pt_adsress;
	/**
	 * Created during field initialisation on the main thread, so its messages and the upload
	 * callbacks are handled there.
	 */
	Handler uploadHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
				case H_POST_ATTACH:
					final ParamsObject po = (ParamsObject) msg.obj;
					PostManage.getInstance().upload(po.params,
							new OnAsynGetJsonObjectListener() {
								@Override
								public void OnAsynRequestFail(String code,
										String message) {
									// Any failed upload ends the run; items already marked
									// complete are skipped on the next tap.
									closeThread(1);
								}

								@Override
								public void OnGetJSONObjectDone(JSONObject jo) {
									po.pm.setComplete(1);
									// A completed voice note sets isVoiceUpload so later runs do
									// not queue it again.
									if (po.pm.getType() > 0) {
										isVoiceUpload = true;
									} else {
										// The first id never gets a leading comma, so attach_id becomes
										// a comma list in response order, e.g. "51,52,53".
										if (po.index > 0
												&& po.index < selected.size()) {
											selected.set(po.index, po.pm);
										}
									}
									try {
										if (attach_id.length() > 0) {
											attach_id += ",";
										}
										attach_id += jo.getString("pa_id");
									} catch (JSONException e) {
										e.printStackTrace();
									}
									// Publishing starts once every attachment in the queue has
									// completed.
									if (isStart && allAttachComplete()) { // 判断图片是否全部传完
										closeThread(0);
										_pubVotePost();
									}
								}
							});
					break;
				// Sent when there is nothing to upload or the last item was already complete;
				// publishes only while a run is active.
				case H_POST_ATTACH_COMPLETE:
					if (isStart && allAttachComplete()) {
						closeThread(0);
						_pubVotePost();
					}
					break;
				case H_POST_ATTACH_ERROR:
					closeThread(1);
					break;
			}
			return false;
		}
	});

	/**
	 * Sends the post with the saved title, body, check code, place, bar and area id, mentioned
	 * user ids and attachment ids.
	 */
	private void _pubVotePost() {
		RequestParams params = new RequestParams();
		params.put("pb_id", pb_id);
		// The area id comes from the app's shared preferences under "area", or "" when none is
		// stored.
		params.put("ab_id", MagicWandApplication.sp.getString("area", ""));
		params.put("pt_long", pt_long);
		params.put("pt_lat", pt_lat);
		params.put("pt_adsress", pt_adsress);
		params.put("pt_title", et_post_titleVal);
		params.put("pt_content", et_apply_reasonVal);
		params.put("checkcode", validationNumberVal);
		String pt_at = "";
		if (atFriendList != null && atFriendList.size() > 0) {
			String step = "";
			// Mentioned ids become a comma list, e.g. friends with ub_id 7 and 9 give "7,9"; no
			// mentions give "".
			for (int i = 0; i < atFriendList.size(); i++) {
				pt_at += step + ((Friend) atFriendList.get(i)).ub_id;
				step = ",";
			}
		}
		params.put("pt_at", pt_at);
		params.put("pt_attach", attach_id + "");
		// On failure the loading dialog closes and the server message is shown; on success the
		// screen closes.
		PostManage.getInstance().pubSubjectPost(params,
				new OnAsynUpdateListener() {
					@Override
					public void OnAsynRequestFail(String code, String message) {
						DrabenoAlertDialog.closeDialog();
						new ToastMakeText(_this).toast(message);
					}

					@Override
					public void onUpdateDone(String id) {
						DrabenoAlertDialog.closeDialog();
						MyToast.showCustomToast(_this, "发帖成功");
						_this.finish();
					}
				});
	}
}
