/*
 * Drives an ExoPlayer demo player through views found in a supplied layout: a surface, a play
 * toggle, a seek bar, time labels and a full-screen button. preparePlayer builds a player from
 * mVideoSource and seeks to mLastPos, and releasePlayer saves the position there before tearing
 * the player down. That lets pause/resume and audio-capability changes rebuild the player where it
 * stopped. mUIHandler polls the position every 100 ms to refresh the labels and seek bar, and
 * mDismissHandler hides the controls 3 seconds after the last touch. The host activity must
 * forward onResume, onPause and onDestroy, and calls startPlay to set the source.
 */
package com.drabeno.widget.video;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceHolder.Callback;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.accessibility.CaptioningManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.exoplayer.AspectRatioFrameLayout;
import com.google.android.exoplayer.audio.AudioCapabilities;
import com.google.android.exoplayer.audio.AudioCapabilitiesReceiver;
import com.google.android.exoplayer.demo.EventLogger;
import com.google.android.exoplayer.demo.player.DemoPlayer;
import com.google.android.exoplayer.demo.player.DemoPlayer.Listener;
import com.google.android.exoplayer.demo.player.ExtractorRendererBuilder;
import com.google.android.exoplayer.drm.UnsupportedDrmException;
import com.google.android.exoplayer.text.CaptionStyleCompat;
import com.google.android.exoplayer.text.Cue;
import com.google.android.exoplayer.text.SubtitleLayout;
import com.google.android.exoplayer.util.PlayerControl;
import com.google.android.exoplayer.util.Util;
import com.fendato.magicwand_X.MagicWandApplication;
import com.fendato.magicwand_X.R;

import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.util.List;
import java.util.Map;

@SuppressLint("NewApi") public class VideoPlayWidget {

	private DemoPlayer player;// 播放对象
	private PlayerControl playerControl;
	private View view;
	private boolean screen;// true:全屏显示 false:非全屏显示
	private RelativeLayout rl_vido_play_box;//父容器
	private AudioCapabilitiesReceiver audioCapabilitiesReceiver;
	private CheckBox magicwand_play_start;// 播放
	private LinearLayout video_control_box;// 控制容器本身
	private SeekBar magicwand_media_progress;//进度条
	private TextView magicwand_video_time_curr;//播放当前间
	private TextView magicwand_video_time_total;//播放总间
	
	private AspectRatioFrameLayout video_frame;//保持宽高比 的布局
	private SurfaceView surface_view;//视图载体
	private View shutter;//视频加载完成后隐藏的动画或封面
	private SubtitleLayout subtitles;//字幕view
	private ImageView tupianbj;
	private Activity activity;
	private ImageButton magicwand_video_set_screen;//全屏
	private Drawable mScreenBtnBg;
	private ViewGroup mParent;// 非全屏时的父容器
	private int mIndex;
	private ViewGroup.LayoutParams mParams;
	private EventLogger eventLogger;//事件处理
	/**
	 * A single static cookie manager shared by all instances; it accepts cookies only from the
	 * server that set them.
	 */
	private static final CookieManager defaultCookieManager;
	/**
	 * Playback position in milliseconds saved by releasePlayer and consumed once by preparePlayer;
	 * 0 means start from the beginning.
	 */
	private long mLastPos=0;
	
	static {
		defaultCookieManager = new CookieManager();
		defaultCookieManager.setCookiePolicy(CookiePolicy.ACCEPT_ORIGINAL_SERVER);
	}

	public VideoPlayWidget(Activity activity, View v) {
		this.activity = activity;
		view = v;
		_init();
	}

	private void _init() {
		rl_vido_play_box = (RelativeLayout) view.findViewById(R.id.rl_vido_play_box);
		video_frame = (AspectRatioFrameLayout) view.findViewById(R.id.video_frame);
		surface_view = (SurfaceView) view.findViewById(R.id.surface_view);
		shutter = view.findViewById(R.id.shutter);
		subtitles = (SubtitleLayout) view.findViewById(R.id.subtitles);
		tupianbj=(ImageView) view.findViewById(R.id.tupianbj);
		magicwand_play_start = (CheckBox) view.findViewById(R.id.magicwand_play_start);//播放状态切换
		video_control_box = (LinearLayout) view.findViewById(R.id.video_control_box);//控制容器
		magicwand_media_progress = (SeekBar) view.findViewById(R.id.magicwand_media_progress);//播放进度条
		magicwand_video_time_curr = (TextView) view.findViewById(R.id.magicwand_video_time_curr);//播放当前时间
		magicwand_video_time_total = (TextView) view.findViewById(R.id.magicwand_video_time_total);//播放总时间
		magicwand_video_set_screen = (ImageButton) view.findViewById(R.id.magicwand_video_set_screen);//全屏按钮
		
		CookieHandler currentHandler = CookieHandler.getDefault();
		// The identity check keeps an already installed default in place when several widgets
		// initialise.
		if (currentHandler != defaultCookieManager) {
			CookieHandler.setDefault(defaultCookieManager);
		}
		
		magicwand_video_set_screen.setOnClickListener(onClickListenerByScree);
		surface_view.setOnTouchListener(onTouchListenerByControl);
		magicwand_media_progress.setOnSeekBarChangeListener(osbc1);
		magicwand_play_start //开始播放按钮事件
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						// When the toggle is checked after playback ended, the player is rewound
						// to 0 and mLastPos cleared so the video replays from the start.
						if (isChecked) {
							endGesture();
							if (player != null && playerControl != null) {
								if (player.getPlaybackState() == DemoPlayer.STATE_ENDED) {
									mLastPos =0;
									player.seekTo(0);
								}
								// Sent with arg1 = 0, so the handler reschedules itself and keeps
								// polling every 100 ms.
								mUIHandler.sendEmptyMessage(UI_EVENT_UPDATE_CURRPOSITION);
								playerControl.start();
							}
						} else {
							if (player != null && playerControl != null) {
								playerControl.pause();
								// Cancelling the pending hide keeps the controls on screen while
								// paused.
								mDismissHandler.removeMessages(0);
							}
						}
					}
				});
		//视图加载事件监听
		surface_view.getHolder().addCallback(new Callback() {
			@Override
			public void surfaceDestroyed(SurfaceHolder holder) {
				if (player != null) {
					// The player must let go of the surface before it is destroyed, so this call
					// blocks until it has.
					player.blockingClearSurface();
				}
			}
			@Override
			public void surfaceCreated(SurfaceHolder holder) {
				if (player != null) {
					// Reattaches the player when the surface is recreated, for example after the
					// view has moved between parents.
					player.setSurface(holder.getSurface());
				}
			}
			@Override
			public void surfaceChanged(SurfaceHolder holder, int format,
					int width, int height) {
			}
		});
		
		//设置音频
		audioCapabilitiesReceiver = new AudioCapabilitiesReceiver(activity,
				new AudioCapabilitiesReceiver.Listener() {
					@Override
					public void onAudioCapabilitiesChanged(AudioCapabilities audioCapabilities) {
						if (player != null) {
							boolean backgrounded = player.getBackgrounded();
							boolean playWhenReady = player.getPlayWhenReady();
							// The position survives the rebuild because releasePlayer stores it in
							// mLastPos and preparePlayer seeks back to it; the playWhenReady and
							// backgrounded flags are carried over explicitly.
							releasePlayer();
							preparePlayer(playWhenReady);
							player.setBackgrounded(backgrounded);
						}
					}
				});
		// Register receiver to listen for changes in audio device capabilities.
		// We will release and re-prepare the player if anything changes.
		audioCapabilitiesReceiver.register();
	}

	// 触摸屏幕
	OnTouchListener onTouchListenerByControl = new OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// ACTION_DOWN toggles the controls, and ACTION_UP or ACTION_CANCEL restarts the hide
			// countdown. Returning true keeps the rest of the gesture coming to this listener.
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				if (video_control_box.getVisibility() == View.GONE) {
					video_control_box.setVisibility(View.VISIBLE);
					magicwand_play_start.setVisibility(View.VISIBLE);
				} else {
					video_control_box.setVisibility(View.GONE);
					magicwand_play_start.setVisibility(View.GONE);
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				endGesture();
				break;
			}
			return true;
		}
	};
	/**
	 * Empty until startPlay is called; onResume prepares a player only once this is non-empty.
	 */
	private String mVideoSource="";

	/**
	 * 结束常驻
	 */
	private void endGesture() {
		// Removing before sending leaves at most one pending hide, so each touch restarts the full
		// 3000 ms countdown.
		mDismissHandler.removeMessages(0);
		mDismissHandler.sendEmptyMessageDelayed(0, 3000L);
	}

	// 触摸隐藏
	private Handler mDismissHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			video_control_box.setVisibility(View.GONE);
			magicwand_play_start.setVisibility(View.GONE);
		}
	};

	SeekBar.OnSeekBarChangeListener osbc1 = new SeekBar.OnSeekBarChangeListener() {
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			// Fires both for user drags and for setProgress in the polling loop, so the
			// current-time label follows either one.
			updateTextViewWithTimeFormat(magicwand_video_time_curr, progress);

		}

		public void onStartTrackingTouch(SeekBar seekBar) {
			// Polling stops during a drag so setProgress does not move the thumb under the finger.
			mUIHandler.removeMessages(UI_EVENT_UPDATE_CURRPOSITION);

		}
		public void onStopTrackingTouch(SeekBar seekBar) {
			int i = seekBar.getProgress();
			if (playerControl != null) {
				// Progress is in milliseconds because the polling loop sets the bar's max to the
				// duration in milliseconds.
				playerControl.seekTo(i);
			}
			mUIHandler.sendEmptyMessage(UI_EVENT_UPDATE_CURRPOSITION);
		}
	};

	/**
	 * When a message with this code carries arg1 == 1, it refreshes the views once without
	 * rescheduling. Removing the pending messages stops the loop.
	 */
	private final int UI_EVENT_UPDATE_CURRPOSITION = 1;
	Handler mUIHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case UI_EVENT_UPDATE_CURRPOSITION:

				if (playerControl != null) {
					int currPosition = playerControl.getCurrentPosition();
					int duration = playerControl.getDuration();
					updateTextViewWithTimeFormat(magicwand_video_time_curr, currPosition);
					updateTextViewWithTimeFormat(magicwand_video_time_total, duration);
					// The max is reset on every tick because the duration may not be known in the
					// first updates after preparing.
					magicwand_media_progress.setMax(duration);
					magicwand_media_progress.setProgress(currPosition);
					int arg1 = msg.arg1;
					if (arg1 != 1) {
						mUIHandler.sendEmptyMessageDelayed(
								UI_EVENT_UPDATE_CURRPOSITION, 100);
					}
				}
				break;
			default:
				break;
			}
		}
	};

	OnClickListener onClickListenerByScree = new OnClickListener() {
		@Override
		public void onClick(View v) {
			if (screen) {
				setScreenMin();
			} else {
				setScreenMax();
			}
		}
	};

	@SuppressLint("DefaultLocale")
	private void setScreenMax() {
		// The original button background is kept so setScreenMin can restore it.
		mScreenBtnBg = magicwand_video_set_screen.getBackground();
		magicwand_video_set_screen.setBackgroundResource(R.drawable.play_btn_shrink);
		activity.getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// 设置全屏
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		// Moves the widget's view from its layout over the whole window content. screen decides
		// which branch the next tap takes.
		mParent = (ViewGroup) view.getParent();
		mIndex = mParent.indexOfChild(view);
		mParams = view.getLayoutParams();
		mParent.removeView(view);
		activity.getWindow().addContentView(view, params);
		activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		screen = true;
	}

	private void setScreenMin() {
		magicwand_video_set_screen.setBackgroundDrawable(mScreenBtnBg);
		activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		((ViewGroup) view.getParent()).removeView(view);
		mParent.addView(view, mIndex, mParams);
		activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		screen = false;
	}

	/**
	 * The value is in milliseconds despite the parameter name. For example, 3725000 gives hh 1, mm
	 * 2, ss 5, shown as "01:02:05", while 65000 gives "01:05" because the hour is dropped when it
	 * is zero.
	 */
	private void updateTextViewWithTimeFormat(TextView view, int second) {
		int hh = second / 1000 / 3600;
		int mm = second / 1000 % 3600 / 60;
		int ss = second / 1000 % 60;
		String strTemp = null;
		if (0 != hh) {
			strTemp = String.format("%02d:%02d:%02d", hh, mm, ss);
		} else {
			strTemp = String.format("%02d:%02d", mm, ss);
		}
		view.setText(strTemp);
	}

	/**
	 * On API 19 and above the system caption style and font scale are used; otherwise the defaults
	 * with scale 1.0 apply. The text size is the default fraction multiplied by that scale.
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
		subtitles.setStyle(captionStyle);
		subtitles.setFractionalTextSize(SubtitleLayout.DEFAULT_TEXT_SIZE_FRACTION
				* fontScale);
	}

	@TargetApi(19)
	private float getUserCaptionFontScaleV19() {
		CaptioningManager captioningManager = (CaptioningManager) activity
				.getSystemService(Context.CAPTIONING_SERVICE);
		return captioningManager.getFontScale();
	}

	@TargetApi(19)
	private CaptionStyleCompat getUserCaptionStyleV19() {
		CaptioningManager captioningManager = (CaptioningManager) activity
				.getSystemService(Context.CAPTIONING_SERVICE);
		return CaptionStyleCompat.createFromCaptionStyle(captioningManager
				.getUserStyle());
	}

	/**
	 * Saves the position before release so the next preparePlayer resumes there. Nulling player
	 * and playerControl makes the listeners' null checks skip work until a new player exists.
	 */
	private void releasePlayer() {
		if (player != null) {
			playerControl.pause();
			mLastPos = player.getCurrentPosition();
			player.release();
			player=null;
			playerControl=null;
			eventLogger.endSession();
			eventLogger=null;
		}
	}

	private DemoPlayer.RendererBuilder getRendererBuilder() {
		String userAgent = Util.getUserAgent(activity, "ExoPlayerDemo");
		// The source is parsed on every build, so each rebuild uses whatever mVideoSource holds at
		// that moment.
		Uri uri = Uri.parse(mVideoSource);
		return new ExtractorRendererBuilder(activity, userAgent, uri);
	}

	private void preparePlayer(boolean playWhenReady) {
		// Listeners are attached before prepare so that early state changes are seen.
		player = new DemoPlayer(getRendererBuilder());
		player.addListener(new Listener() {
			@Override
			public void onVideoSizeChanged(int width, int height,
					int unappliedRotationDegrees, float pixelWidthAspectRatio) {
				// The first reported video size hides the cover and sizes the surface buffer to
				// the video.
				shutter.setVisibility(View.GONE);
				surface_view.getHolder().setFixedSize(width, height);
			}
			@Override
			public void onStateChanged(boolean playWhenReady, int playbackState) {
				String text = "playWhenReady=" + playWhenReady
						+ ", playbackState=" +player.getCurrentPosition()+"=="+ player.getDuration();
				switch (playbackState) {
				case DemoPlayer.STATE_BUFFERING:
					text += "buffering";
					break;
				case DemoPlayer.STATE_ENDED:
					text += "ended";
					// Stops polling and unchecks the toggle; the toggle's listener then pauses,
					// and checking it again rewinds to 0.
					mUIHandler.removeMessages(UI_EVENT_UPDATE_CURRPOSITION);
					magicwand_play_start.setChecked(false);
					break;
				case DemoPlayer.STATE_IDLE:
					text += "idle";
					break;
				case DemoPlayer.STATE_PREPARING:
					text += "preparing";
					// Marked with arg1 = 1 for a single refresh of the labels without starting the
					// 100 ms loop.
					Message msg =mUIHandler.obtainMessage(UI_EVENT_UPDATE_CURRPOSITION);
					msg.arg1=1;
					msg.sendToTarget();
					break;
				case DemoPlayer.STATE_READY:
					text += "ready";
					break;
				default:
					text += "unknown";
					break;
				}
				Log.d("0-0", "----------onStateChanged     " + text);
			}
			@Override
			public void onError(Exception e) {
				// Only DRM failures are shown to the user here; eventLogger is also registered
				// below and receives the player's events.
				if (e instanceof UnsupportedDrmException) {
					UnsupportedDrmException unsupportedDrmException = (UnsupportedDrmException) e;
					String errorString = "";
					if (Util.SDK_INT < 18) {
						errorString = "Protected content not supported on API levels below 18";
					} else if (unsupportedDrmException.reason == UnsupportedDrmException.REASON_UNSUPPORTED_SCHEME) {
						errorString = "This device does not support the required DRM scheme";
					} else {
						errorString = "An unknown DRM error occurred";
					}
					Toast.makeText(MagicWandApplication.getContext(), errorString, Toast.LENGTH_LONG).show();
				}
			}
		});
		playerControl = player.getPlayerControl();
		player.setCaptionListener(new DemoPlayer.CaptionListener() {
			@Override
			public void onCues(List<Cue> cues) {
				subtitles.setCues(cues);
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
		player.prepare();
		// The saved position is used once and then reset, so a later fresh build starts at 0
		// unless releasePlayer stores a new position.
		player.seekTo(mLastPos);
		mLastPos=0;
		// If the surface does not exist yet, surfaceCreated attaches it when it appears.
		player.setSurface(surface_view.getHolder().getSurface());
		player.setPlayWhenReady(playWhenReady);
	}
	
	
	/**
	 * 设置封面显示隐藏
	 * @param isDisplay
	 */
	public void setCoverDisplay(boolean isDisplay){
		if(tupianbj!=null){
			tupianbj.setVisibility(isDisplay?View.VISIBLE:View.GONE);
		}
	}
	/**
	 * Stores the source and builds a player from it when none exists. Playback starts when the
	 * play toggle is checked.
	 */
	public void startPlay(String videoPath) {
		// If a player already exists, a new path takes effect only after that player is released
		// and rebuilt, for example through onPause and onResume.
		mVideoSource=videoPath;
		if (player == null) {
			preparePlayer(false);
		}
	}

	public void onDestroy(){
		releasePlayer();
		// The player is released first so that no rebuild can be triggered by an audio-capability
		// change after unregistering.
		audioCapabilitiesReceiver.unregister();
	}
	public void onPause() {
		releasePlayer();
		// The player is already null here, so unchecking only resets the toggle; the shutter
		// covers the surface until the next video size is reported.
		magicwand_play_start.setChecked(false);
		shutter.setVisibility(View.VISIBLE);
	}

	/**
	 * A player is re-created on resume: it plays on from a saved position when something had played
	 * before the pause, and otherwise waits for the play toggle once a source is set. Checking the
	 * toggle first runs its listener while player is null, so only the auto-hide timer is scheduled.
	 */
	public void onResume() {
		// Runs on every resume so that changes made to the system caption settings while paused
		// take effect.
		configureSubtitleView();
		if (player == null) {
			if(mLastPos>0){
				magicwand_play_start.setChecked(true);
				// This message is handled after onResume returns, by which time preparePlayer has
				// set playerControl, so polling starts.
				mUIHandler.sendEmptyMessage(UI_EVENT_UPDATE_CURRPOSITION);
				preparePlayer(true);
			} else if (!"".equals(mVideoSource)) {
				preparePlayer(false);
			}
		} else {
			// The existing player is kept and only its backgrounded flag is cleared.
			player.setBackgrounded(false);
		}
	}
}
