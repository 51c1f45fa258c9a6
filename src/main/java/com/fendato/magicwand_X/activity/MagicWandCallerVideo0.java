/*
 * Fetches a list of demo videos from a web service and plays the selected one with an ExoPlayer
 * DemoPlayer on a SurfaceView, with its HTML description shown below. onCreate starts a
 * getVideoList thread that fills listmap and then posts to handlerdata. handlerdata calls
 * _initViewData, which picks the entry at showIndex, relabels the two bottom buttons, rebuilds the
 * player paused and loads the description into a WebView. Play, pause and the seek bar drive the
 * player through playerControl, while mUIHandler polls the position every 200 ms. releasePlayer
 * keeps the position in mLastPos so that onResume and preparePlayer can continue from it.
 */
package com.fendato.magicwand_X.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.accessibility.CaptioningManager;
import android.webkit.WebSettings;
import android.webkit.WebSettings.LayoutAlgorithm;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.drabeno.util.Tools;
import com.google.android.exoplayer.AspectRatioFrameLayout;
import com.google.android.exoplayer.ExoPlayer;
import com.google.android.exoplayer.audio.AudioCapabilities;
import com.google.android.exoplayer.audio.AudioCapabilitiesReceiver;
import com.google.android.exoplayer.demo.EventLogger;
import com.google.android.exoplayer.demo.player.DemoPlayer;
import com.google.android.exoplayer.demo.player.ExtractorRendererBuilder;
import com.google.android.exoplayer.drm.UnsupportedDrmException;
import com.google.android.exoplayer.text.CaptionStyleCompat;
import com.google.android.exoplayer.text.Cue;
import com.google.android.exoplayer.text.SubtitleLayout;
import com.google.android.exoplayer.util.PlayerControl;
import com.google.android.exoplayer.util.Util;
import com.fendato.magicwand_X.BasicActivity;
import com.fendato.magicwand_X.R;
import com.fendato.magicwand_X.http.MagicWandHttpClient;

import java.io.IOException;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The play and pause buttons reach the activity's own onClick and are told apart by view id; the
 * other buttons use the anonymous listeners declared below.
 */
@SuppressLint("NewApi")
public class MagicWandCallerVideo0 extends BasicActivity implements
		OnClickListener {
	private Button but_run;
	private Button but_pindao;
	/**
	 * Index into listmap of the demo being shown; _initBottomUi sets buttons only for 0, 1 and 2,
	 * so any other value keeps the previous labels and listeners.
	 */
	private int showIndex = 0;
	/**
	 * Lets the anonymous listeners and handlers reach the activity, where a bare this would mean
	 * the inner object.
	 */
	private MagicWandCallerVideo0 _this = this;

	/**
	 * Cover image that lies over the video until play is pressed, and is shown again by handler
	 * when playback ends or a demo is loaded.
	 */
	private ImageView vv;

	// 加载dialog
	private Dialog dialog;

	/**
	 * listmap holds one map per demo, keyed by CONTENT, VOIDE and INDEX. It is written on the
	 * loader thread and read on the UI thread once handlerdata fires.
	 */
	private List<HashMap<String, String>> list, listmap;
	/**
	 * These constants are both the map keys and the field names read from each JSON object in the
	 * response.
	 */
	private final String CONTENT = "content";
	private final String VOIDE = "voide";
	private final String INDEX = "index";
	/*************************** 视频播放 *******************************/
	private WebView text;
	private FrameLayout layout1;
	private LinearLayout layout, set_layout; // 播放欄
	private ImageButton video_start, video_pause; // 開始按钮
	private SeekBar sb;
	private TextView overall_text, start_text; // 时间
	private View title_layout; // 标题栏
	/**
	 * str is the video URI string parsed by getRendererBuilder; content is the HTML description
	 * given to the WebView.
	 */
	private String str, content; // 地址,内容
	/**
	 * A {@link SurfaceView} for rendering video.
	 */
	private SurfaceView surfaceView;

	/**
	 * A {@link SubtitleLayout} for displaying subtitle text.
	 */
	private SubtitleLayout subtitleLayout;

	/**
	 * A view that's placed on top of {@link #surfaceView} to obscure it when no
	 * media is playing.
	 */
	private View shutterView;

	/**
	 * Frame used to adjust the aspect ratio of the video.
	 */
	private AspectRatioFrameLayout videoFrame;

	/**
	 * Message code for the progress poll; mUIHandler's switch matches it with the literal 1.
	 */
	private int UI_EVENT_UPDATE_CURRPOSITION = 1;
	/**
	 * Position in milliseconds saved by releasePlayer; preparePlayer seeks to it and then resets
	 * it to 0.
	 */
	private long mLastPos = 0; // 视频的播放位置
	/**
	 * One cookie manager for the whole process, accepting cookies only from the server that set
	 * them; initView installs it as the default CookieHandler.
	 */
	private static final CookieManager defaultCookieManager;
	static {
		defaultCookieManager = new CookieManager();
		defaultCookieManager.setCookiePolicy(CookiePolicy.ACCEPT_ORIGINAL_SERVER);
	}
	AudioCapabilitiesReceiver audioCapabilitiesReceiver;

	/**
	 * Each update message schedules the next one 200 ms later for as long as player is non-null.
	 * The loop stops when releasePlayer clears player, or when STATE_ENDED or a seek-bar drag
	 * removes the pending message.
	 */
	Handler mUIHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1: // 更新播放进度
				if (player != null) {
					int currPosition = (int) player.getCurrentPosition();
					int duration = (int) player.getDuration();

					updateTextViewWithTimeFormat(start_text, currPosition);
					updateTextViewWithTimeFormat(overall_text, duration);
					// The seek bar's max is the duration in milliseconds, so its progress values
					// can go straight to seekTo.
					sb.setMax(duration);
					sb.setProgress(currPosition);
					mUIHandler.sendEmptyMessageDelayed(
							UI_EVENT_UPDATE_CURRPOSITION, 200);
				}
				break;
			}
		}
	};

	OnClickListener returnLoginListener = new OnClickListener() {
		@Override
		public void onClick(View view) {
			_this.finish();
		}
	};
	/**
	 * Steps back one demo; _initBottomUi attaches this only when showIndex is 1 or 2.
	 */
	OnClickListener upListener = new OnClickListener() {
		@Override
		public void onClick(View view) {
			if (listmap != null && listmap.size() > 0) {
				showIndex--;
				_initViewData();
			} else {
				Tools.showMsg(_this, "数据加载中...");
			}
		}
	};

	OnClickListener nextListener = new OnClickListener() {
		@Override
		public void onClick(View view) {
			// Moves forward only while a later entry exists. With 3 entries, pressing at showIndex
			// 2 leaves it at 2 and shows the loading message.
			if (listmap != null && showIndex + 1 < listmap.size()) {
				showIndex++;
				_initViewData();
			} else {
				Tools.showMsg(_this, "数据加载中...");
			}
		}
	};

	/**
	 * Needs network, then opens the channel list and finishes this activity; a failure to start it
	 * shows an error message instead.
	 */
	OnClickListener lookchannelListener = new OnClickListener() {
		@Override
		public void onClick(View view) {
			if ( !Tools.checkNetWorkStatus(_this)) {
				Tools.showNetWorkErrorMsg(_this);
				return;
			}
			try{
			Intent intent = new Intent(_this, MagicWandChannelList.class);
			startActivity(intent);
			_this.finish();
			}catch(Exception e){
				Tools.showMsg(_this, "获取频道信息失败，请稍后重试");
				
			}

		}
	};
	/**
	 * getVideoList posts this from its finally block, so it arrives after success or failure and
	 * always dismisses the loading dialog that onCreate created.
	 */
	Handler handlerdata = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				_initViewData();
				dialog.dismiss();
				break;
			}
		}
	};
	/**
	 * 重置播放按钮并显示封面图
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				video_start.setVisibility(View.VISIBLE);
				video_pause.setVisibility(View.GONE);
				vv.setVisibility(View.VISIBLE);
				break;

			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.magicwand_caller_video_layout);
		// The list is loaded only when the network is up; otherwise listmap stays null and the
		// buttons show the loading message.
		if (Tools.checkNetWorkStatus(this)) {
			dialog = Tools.showLoadingDialog(this);
			dialog.show();
			new Thread(new getVideoList()).start();
		} else {
			Tools.showNetWorkErrorMsg(this);
		}

		setTitle("训练演示");

		setBack(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				MagicWandCallerVideo0.this.finish();
			}
		});
		// initView must come first because _initViewData uses its views. If the list has not
		// arrived yet, str stays null and no player is built; handlerdata repeats the call once
		// data is in.
		initView();
		_initViewData();
	}

	public void initView() {
		but_run = (Button) findViewById(R.id.magicwand_caller_video_run);
		but_pindao = (Button) findViewById(R.id.magicwand_caller_video_pindao);

		vv = (ImageView) findViewById(R.id.tupianbj);
		vv.setBackgroundResource(R.drawable.yk1);
		title_layout = findViewById(R.id.magicwand_video_layout);
		layout1 = (FrameLayout) findViewById(R.id.magicwand_video_particulars_framelayout1s);
		layout = (LinearLayout) findViewById(R.id.magicwand_video_particulars_layouts);

		set_layout = (LinearLayout) findViewById(R.id.controlbars);
		video_start = (ImageButton) findViewById(R.id.magicwand_play_starts);
		video_pause = (ImageButton) findViewById(R.id.magicwand_play_pauses);
		sb = (SeekBar) findViewById(R.id.magicwand_media_progresss);
		start_text = (TextView) findViewById(R.id.magicwand_time_currents);
		overall_text = (TextView) findViewById(R.id.magicwand_time_totals);
		// Starts the 3-second timer that hides the control bar.
		endGesture();
		video_start.setOnClickListener(this);
		video_pause.setOnClickListener(this);
		sb.setOnSeekBarChangeListener(osbc1);

		shutterView = findViewById(R.id.shutter);
		videoFrame = (AspectRatioFrameLayout) findViewById(R.id.video_frame);
		surfaceView = (SurfaceView) findViewById(R.id.surface_view);
		// Attaches or detaches the surface for a player that already exists; preparePlayer sets
		// the surface itself when it builds one.
		surfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
			@Override
			public void surfaceDestroyed(SurfaceHolder holder) {
				if (player != null) {
					player.blockingClearSurface();
				}
			}

			@Override
			public void surfaceCreated(SurfaceHolder holder) {
				if (player != null) {
					player.setSurface(holder.getSurface());
				}
			}

			@Override
			public void surfaceChanged(SurfaceHolder holder, int format,
					int width, int height) {
				// Do nothing.
			}
		});
		subtitleLayout = (SubtitleLayout) findViewById(R.id.subtitles);

		// HTTP cookie handling for the process now goes through defaultCookieManager.
		CookieHandler currentHandler = CookieHandler.getDefault();
		if (currentHandler != defaultCookieManager) {
			CookieHandler.setDefault(defaultCookieManager);
		}

		// Rebuild the player when audio capabilities change.
		audioCapabilitiesReceiver = new AudioCapabilitiesReceiver(_this,
				new AudioCapabilitiesReceiver.Listener() {
					@Override
					public void onAudioCapabilitiesChanged(
							AudioCapabilities audioCapabilities) {
						// Rebuilds the player and keeps its state: releasePlayer saves the
						// position in mLastPos, which preparePlayer seeks back to. playWhenReady
						// and the backgrounded flag are carried over by hand.
						if (player != null) {
							boolean backgrounded = player.getBackgrounded();
							boolean playWhenReady = player.getPlayWhenReady();
							releasePlayer();
							preparePlayer(playWhenReady);
							player.setBackgrounded(backgrounded);
						}
					}
				});
		audioCapabilitiesReceiver.register();

		surfaceView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN: {

					// A tap on the video toggles the control bar; returning true consumes the
					// touch.
					if (set_layout.getVisibility() == View.GONE) {
						set_layout.setVisibility(View.VISIBLE);
					} else {
						set_layout.setVisibility(View.GONE);
					}

					break;
				}
				default: {
					break;
				}
				}
				return true;
			}
		});

		text = (WebView) findViewById(R.id.magicwand_video_present_content);
		WebSettings webSettings = text.getSettings();
		// Fits the description page to the screen width in a single column.
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setLayoutAlgorithm(LayoutAlgorithm.SINGLE_COLUMN);
		text.getSettings().setDefaultTextEncodingName("UTF-8");
	}

	/**
	 * Builds a new player for str and wires up its listeners, then seeks to mLastPos. Zeroing
	 * mLastPos afterwards means a later prepare starts at 0 unless releasePlayer saves a new
	 * position first.
	 */
	private void preparePlayer(boolean playWhenReady) {
		
		player = new DemoPlayer(getRendererBuilder());
		player.addListener(new DemoPlayer.Listener() {
			@Override
			public void onVideoSizeChanged(int width, int height,
					int unappliedRotationDegrees, float pixelWidthAspectRatio) {
				shutterView.setVisibility(View.GONE);
				// Width over height, scaled by the pixel aspect ratio. For example, 640x360 with
				// ratio 1 gives about 1.78; a height of 0 falls back to 1 instead of dividing by
				// zero.
				videoFrame.setAspectRatio(height == 0 ? 1
						: (width * pixelWidthAspectRatio) / height);
			}

			@Override
			public void onStateChanged(boolean playWhenReady, int playbackState) {
				String text = "playWhenReady=" + playWhenReady
						+ ", playbackState=" + player.getCurrentPosition()+"=="+player.getDuration();

				switch (playbackState) {
				case ExoPlayer.STATE_BUFFERING:
					text += "buffering";
					break;
				case ExoPlayer.STATE_ENDED:
					text += "ended";
					// At the end, stops the progress poll and queues handler to show the play
					// button and cover again.
					mUIHandler.removeMessages(1);
					handler.obtainMessage(0).sendToTarget();
					break;
				case ExoPlayer.STATE_IDLE:
					text += "idle";
					break;
				case ExoPlayer.STATE_PREPARING:
					text += "preparing";
					break;
				case ExoPlayer.STATE_READY:
					text += "ready";
					break;
				default:
					text += "unknown";
					break;
				}
				Log.d("0-0", "----------onStateChanged     "+text);
			}

			@Override
			public void onError(Exception e) {
				
				// Only DRM failures produce a toast; other errors reach just the event logger
				// added below.
				if (e instanceof UnsupportedDrmException) {
					// Special case DRM failures.
					UnsupportedDrmException unsupportedDrmException = (UnsupportedDrmException) e;
					String errorString = "An unknown DRM error occurred";
					if (Util.SDK_INT < 18) {
						errorString = "Protected content not supported on API levels below 18";
					} else if (unsupportedDrmException.reason == UnsupportedDrmException.REASON_UNSUPPORTED_SCHEME) {
						errorString = "This device does not support the required DRM scheme";
					}
					Toast.makeText(getApplicationContext(), errorString,
							Toast.LENGTH_LONG).show();
				}
			}
		});
		// The control wraps this particular player, so it is replaced every time a player is
		// built.
		playerControl = player.getPlayerControl();
		player.setCaptionListener(new DemoPlayer.CaptionListener() {
			@Override
			public void onCues(List<Cue> cues) {
				subtitleLayout.setCues(cues);
			}
		});
		player.setMetadataListener(new DemoPlayer.Id3MetadataListener() {
			@Override
			public void onId3Metadata(Map<String, Object> metadata) {
			}
		});
		eventLogger = new EventLogger();
		eventLogger.startSession();
		player.addListener(eventLogger);
		player.setInfoListener(eventLogger);
		player.setInternalErrorListener(eventLogger);

		// Prepare the player with the source.
		player.prepare();
		player.seekTo(mLastPos);
		mLastPos = 0;
		// Set here as well, because the surface may have been created before this player existed,
		// and then surfaceCreated would have found player null.
		player.setSurface(surfaceView.getHolder().getSurface());
		player.setPlayWhenReady(playWhenReady);
	}

	/**
	 * Callers build a player only when str is non-empty.
	 */
	private DemoPlayer.RendererBuilder getRendererBuilder() {
		String userAgent = Util.getUserAgent(this, "ExoPlayerDemo");
		Uri uri = Uri.parse(str);
		return new ExtractorRendererBuilder(this, userAgent, uri);
	}

	/**
	 * Runs on the UI thread in this order: the buttons for showIndex, then its video and content,
	 * then a reset of the cover. After that it builds a fresh paused player and loads the HTML,
	 * with a CSS rule that scales images down to the page width.
	 */
	private void _initViewData() {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				_initBottomUi();
				_getVoidData();
				handler.obtainMessage(0).sendToTarget();
				if (str != null && !str.equals("")) {
					releasePlayer();
					// releasePlayer has just saved the old demo's position; clearing it makes the
					// new demo start at 0.
					mLastPos = 0;
					preparePlayer(false);
				}
				if (Tools.checkNetWorkStatus(_this)) {
					String css = "<style type='text/css'>img{max-width:100%;}</style>";
					text.loadDataWithBaseURL(null, css + content, "text/html",
							"UTF-8", null);
				}
			}
		});

	}

	/**
	 * Index 0 pairs "back to login" with "next", index 1 pairs "previous" with "next", and index 2
	 * pairs "previous" with the channel list.
	 */
	private void _initBottomUi() {
		if (showIndex == 0) {
			but_run.setText("返回登录");
			but_pindao.setText("下一个演示");
			but_run.setOnClickListener(returnLoginListener);
			but_pindao.setOnClickListener(nextListener);
		} else if (showIndex == 1) {
			but_run.setText("上一个演示");
			but_pindao.setText("下一个演示");
			but_run.setOnClickListener(upListener);
			but_pindao.setOnClickListener(nextListener);
		} else if (showIndex == 2) {
			but_run.setText("上一个演示");
			but_pindao.setText("查看频道");
			but_run.setOnClickListener(upListener);
			but_pindao.setOnClickListener(lookchannelListener);
		}
	}

	private void _getVoidData() {
		if (listmap != null && listmap.size() > 0) {
			// Reads the entry without removing it, so the list keeps all demos for navigation.
			HashMap<String, String> removeMap = listmap.get(showIndex);
			str = removeMap.get(VOIDE);
			content = removeMap.get(CONTENT);
		}
	}

	/**
	 * Runs on a background thread. listmap is replaced with an empty list before the request, so
	 * after a failure the list stays empty. Only state 1 counts as success. A missing field throws
	 * JSONException and ends the loop, but the entries added before it stay.
	 */
	class getVideoList implements Runnable {
		@Override
		public void run() {
			String url = "http://api.vendor.example/index.php/index/getVoideList";
			try {
				listmap = new ArrayList<HashMap<String, String>>();
				JSONObject json = MagicWandHttpClient.get(url);
				int state = json.getInt("state");
				if (state == 1) {
					JSONArray data = json.getJSONArray("data");
					int size = data.length();
					for (int i = 0; i < size; i++) {
						JSONObject obj = data.getJSONObject(i);
						System.out.println("我要找的内容：" + obj);
						HashMap<String, String> map = new HashMap<String, String>();
						map.put(CONTENT, obj.getString(CONTENT));
						map.put(VOIDE, obj.getString(VOIDE));
						map.put(INDEX, obj.getString(INDEX));
						listmap.add(map);

					}
				}
			} catch (IOException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (URISyntaxException e) {
				e.printStackTrace();
			} finally {
				handlerdata.obtainMessage(0).sendToTarget();
			}
		}

	}

	private DemoPlayer player;
	private PlayerControl playerControl;
	private EventLogger eventLogger;
	@Override
	public void onPause() {
		super.onPause();
		releasePlayer();
		video_start.setVisibility(View.VISIBLE);
		video_pause.setVisibility(View.GONE);
		shutterView.setVisibility(View.VISIBLE);
	}

	@Override
	public void onResume() {
		super.onResume();
		configureSubtitleView();
		if (player == null) {
			if (mLastPos > 0) {
				video_start.setVisibility(View.GONE);
				video_pause.setVisibility(View.VISIBLE);
				mUIHandler.sendEmptyMessage(UI_EVENT_UPDATE_CURRPOSITION);
				preparePlayer(true);
			} else if (str != null && !str.equals("")) {
				preparePlayer(false);
			}
		} else {
			player.setBackgrounded(false);
		}
	}

	/**
	 * Pauses first, then saves the position before releasing. Clearing player also ends the
	 * mUIHandler loop at its next tick.
	 */
	private void releasePlayer() {
		if (player != null) {
			playerControl.pause();
			mLastPos = player.getCurrentPosition();
			player.release();
			player = null;
			playerControl = null;
			eventLogger.endSession();
			eventLogger = null;
		}

	}

	 @Override
	 @SuppressLint("NewApi")
	 public void onDestroy() {
	 super.onDestroy();
	 releasePlayer();
	 // Balances the register call in initView.
	 audioCapabilitiesReceiver.unregister();
	 }

	/** 格式化时间，second的单位为毫秒 */
	private void updateTextViewWithTimeFormat(TextView tv, int second) {
		int i = second / 1000;
		int hour = i / 3600;
		int minute = (i % 3600) / 60;
		int sec = i % 60;
		String strTemp;
		if (0 != hour) {
			strTemp = String.format("%02d:%02d:%02d", hour, minute, sec);
		} else {
			strTemp = String.format("%02d:%02d", minute, sec);
		}
		tv.setText(strTemp);
	}
	/**
	 * 如果在3秒内，无任何操作，
	 * 隐藏控制栏
	 */
	private Handler mDismissHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			set_layout.setVisibility(View.GONE);
		}
	};

	/**
	 * 布局消失处理
	 */
	private void endGesture() {
		// Removing the pending message first restarts the 3-second timer instead of stacking a
		// second one.
		mDismissHandler.removeMessages(0);
		mDismissHandler.sendEmptyMessageDelayed(0, 3000);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.magicwand_play_pauses:
			if (playerControl != null) {
				video_start.setVisibility(View.VISIBLE);
				video_pause.setVisibility(View.GONE);
				playerControl.pause();
			}

			break;
		case R.id.magicwand_play_starts:

			// Play needs both a loaded list and a built player; otherwise the loading message is
			// shown.
			if (listmap != null && listmap.size() > 0
					&& playerControl != null) {
				video_start.setVisibility(View.GONE);
				video_pause.setVisibility(View.VISIBLE);
				
				// 播放结束后从头开始
				if(player.getPlaybackState()==ExoPlayer.STATE_ENDED){
					mLastPos = 0;
					player.seekTo(0);
				}
				mUIHandler.sendEmptyMessage(UI_EVENT_UPDATE_CURRPOSITION);
				playerControl.start();
				vv.setVisibility(View.GONE);
			} else {

				Tools.showMsg(_this, "数据加载中...");
			}
			break;
		}

	}
	/**
	 * 进度滑动事件
	 */
	OnSeekBarChangeListener osbc1 = new OnSeekBarChangeListener() {

		public void onStopTrackingTouch(SeekBar seekBar) {
			// The progress is in milliseconds because the max was set to the duration.
			int iseekPos = seekBar.getProgress();
			if (player != null) {
				player.seekTo(iseekPos);
			}
			mUIHandler.sendEmptyMessage(UI_EVENT_UPDATE_CURRPOSITION);
		}

		public void onStartTrackingTouch(SeekBar seekBar) {
			// Pauses the poll during a drag so it does not move the thumb under the finger.
			mUIHandler.removeMessages(UI_EVENT_UPDATE_CURRPOSITION);
		}

		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			// Also runs when the poll sets the progress in code, so the current-time label follows
			// both the user and the poll.
			updateTextViewWithTimeFormat(start_text, progress);
		}
	};

	/**
	 * On API 19 and above it uses the system caption style and font scale; on older versions it
	 * uses the defaults with scale 1.
	 */
	private void configureSubtitleView() {
	    CaptionStyleCompat captionStyle;
	    float fontScale;
	    if (Util.SDK_INT >= 19) {
	      captionStyle = getUserCaptionStyleV19();
	      fontScale = getUserCaptionFontScaleV19();
	    } else {
	      captionStyle = CaptionStyleCompat.DEFAULT;
	      fontScale = 1.0f;
	    }
	    subtitleLayout.setStyle(captionStyle);
	    subtitleLayout.setFractionalTextSize(SUBTITLE_SCALE * fontScale);
	  }
	
	/**
	 * Base fractional text size for subtitles, multiplied by the user's font scale. For example, a
	 * scale of 1.5 gives about 0.08.
	 */
	private static final float SUBTITLE_SCALE = 0.0533f;

	@TargetApi(19)
	  private float getUserCaptionFontScaleV19() {
	    CaptioningManager captioningManager =
	        (CaptioningManager) getSystemService(Context.CAPTIONING_SERVICE);
	    return captioningManager.getFontScale();
	  }

	  @TargetApi(19)
	  private CaptionStyleCompat getUserCaptionStyleV19() {
	    CaptioningManager captioningManager =
	        (CaptioningManager) getSystemService(Context.CAPTIONING_SERVICE);
	    return CaptionStyleCompat.createFromCaptionStyle(captioningManager.getUserStyle());
	  }
	
}
