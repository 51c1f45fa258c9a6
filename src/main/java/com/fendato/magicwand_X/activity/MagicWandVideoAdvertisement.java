/*
 * Plays the video named by the "url" intent extra in an ExoPlayer DemoPlayer, with a tap-toggled
 * control bar, start and pause buttons, a seek bar and elapsed and total time labels. onCreate
 * reads the source and builds the player. onPause releases it and saves its position in mLastPos,
 * and onResume or an audio-capabilities change rebuilds it through preparePlayer, which seeks back
 * to that position. mUIHandler polls the player every 200 ms to refresh the seek bar and labels,
 * and player state callbacks swap the start and pause buttons. The player field is shared by all
 * these paths and is null between release and rebuild.
 */
package com.fendato.magicwand_X.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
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
import android.view.View.OnTouchListener;
import android.view.accessibility.CaptioningManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;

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

import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.util.List;
import java.util.Map;

@SuppressLint("NewApi")
public class MagicWandVideoAdvertisement extends BasicActivity implements OnClickListener {
	private final int UI_EVENT_UPDATE_CURRPOSITION = 1;
	private String mVideoSource = null;
	/**
	 * Playback position in ms, saved by releasePlayer and applied by the next preparePlayer, which
	 * resets it to 0.
	 */
	private long mLastPos = 0;

	private ImageButton video_start;
	private ImageButton video_pause;
	private TextView start_text, overall_text;
	private SeekBar seekBar;
	private ImageView iv_yggbj;
	private LinearLayout set_layout;
	private LinearLayout run_bg;
	private DemoPlayer player;

	private SurfaceHolder holderView;
	private AudioManager audioManager;

	private AspectRatioFrameLayout videoFrame;
	private PlayerControl playerControl;
	private SurfaceView surfaceView;
	private SubtitleLayout subtitleLayout;
	private View shutterView;
	private AudioCapabilitiesReceiver audioCapabilitiesReceiver;

	/**
	 * initUI installs this as the process-wide default CookieHandler; ACCEPT_ORIGINAL_SERVER
	 * accepts only cookies whose domain matches the server that sent them.
	 */
	private static final CookieManager defaultCookieManager;
	static {
		defaultCookieManager = new CookieManager();
		defaultCookieManager.setCookiePolicy(CookiePolicy.ACCEPT_ORIGINAL_SERVER);
	}

	private EventLogger eventLogger;
	// UI Handler
	Handler mUIHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Message 1 refreshes the labels and seek bar, then re-posts itself after 200 ms,
			// forming a polling loop; removeMessages(1) stops it, and a tick with a null player
			// ends it because nothing is re-posted.
			switch (msg.what) {
			case 1:
				if (player != null) {
					int currPosition = (int) player.getCurrentPosition();
					int duration = (int) player.getDuration();
					updateTextViewWithTimeFormat(start_text, currPosition);
					updateTextViewWithTimeFormat(overall_text, duration);
					// The seek bar's range is the duration in ms, so its progress equals the
					// position in ms; onStopTrackingTouch relies on this to pass getProgress()
					// straight to seekTo.
					seekBar.setMax(duration);
					seekBar.setProgress(currPosition);
					seekBar.setFilterTouchesWhenObscured(true);
					mUIHandler.sendEmptyMessageDelayed(1, 200);

				}
				break;
			}
		}
	};

	/**
	 * Message 0 is sent when playback ends; it shows the start button so the user can replay.
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0:
				video_start.setVisibility(View.VISIBLE);
				video_pause.setVisibility(View.GONE);
				break;

			default:
				break;
			}
		}
	};

	/**
	 * Any message here hides the control bar and the close-button background together; endGesture
	 * schedules one 3 seconds ahead.
	 */
	private Handler mDismissHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			set_layout.setVisibility(View.GONE);
			run_bg.setVisibility(View.GONE);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.magicwand_video_advertisement);

		initView();

	}

	/**
	 * Binds views and listeners and registers the audio-capabilities receiver; it must run before
	 * preparePlayer, which uses surfaceView, shutterView and iv_yggbj.
	 */
	private void initUI() {

		run_bg = (LinearLayout) findViewById(R.id.magicwand_video_advertisement_run_bg);
		iv_yggbj = (ImageView) findViewById(R.id.iv_yggbj);
		findViewById(R.id.magicwand_video_advertisement_run).setOnClickListener(this);

		video_start = (ImageButton) findViewById(R.id.magicwand_video_avder_start);
		video_pause = (ImageButton) findViewById(R.id.magicwand_video_avder_pause);
		seekBar = (SeekBar) findViewById(R.id.magicwand_video_avder_progress);
		start_text = (TextView) findViewById(R.id.magicwand_video_avder_time_current);
		overall_text = (TextView) findViewById(R.id.magicwand_video_avder_time_total);
		video_start.setOnClickListener(this);
		video_pause.setOnClickListener(this);
		seekBar.setOnSeekBarChangeListener(progressListener);

		audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		setVoice(1);
		// Starts the 3-second auto-hide of the control bar when the screen opens.
		endGesture();

		shutterView = findViewById(R.id.shutter);

		videoFrame = (AspectRatioFrameLayout) findViewById(R.id.video_frame);
		surfaceView = (SurfaceView) findViewById(R.id.surface_view);
		surfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {

			@Override
			public void surfaceDestroyed(SurfaceHolder holder) {
				// Detaches the player from the surface as the surface is destroyed.
				if (player != null) {
					player.blockingClearSurface();
				}
			}

			@Override
			public void surfaceCreated(SurfaceHolder holder) {
				// The surface can appear after preparePlayer has already run, so it is handed to
				// the player here as well.
				if (player != null) {
					player.setSurface(holder.getSurface());
				}
			}

			@Override
			public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
			}
		});

		subtitleLayout = (SubtitleLayout) findViewById(R.id.subtitles);

		CookieHandler currentHandler = CookieHandler.getDefault();
		// Replaces the default only when it is not already this manager, so reopening the screen
		// keeps the one shared manager.
		if (currentHandler != defaultCookieManager) {
			CookieHandler.setDefault(defaultCookieManager);
		}

		audioCapabilitiesReceiver = new AudioCapabilitiesReceiver(_this, new AudioCapabilitiesReceiver.Listener() {
			@Override
			public void onAudioCapabilitiesChanged(AudioCapabilities audioCapabilities) {
				if (player == null) {
					return;
				}
				// Rebuilds the player to pick up new audio capabilities while keeping its
				// play/pause and background state; releasePlayer stores the position in mLastPos,
				// so preparePlayer resumes there.
				boolean backgrounded = player.getBackgrounded();
				boolean playWhenReady = player.getPlayWhenReady();
				releasePlayer();
				preparePlayer(playWhenReady);
				player.setBackgrounded(backgrounded);
			}
		});
		audioCapabilitiesReceiver.register();

		surfaceView.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				// Each touch-down toggles the control bar and the close background together;
				// returning true consumes every touch.
				case MotionEvent.ACTION_DOWN:
					if (set_layout.getVisibility() == View.GONE) {
						set_layout.setVisibility(View.VISIBLE);
						run_bg.setVisibility(View.VISIBLE);
					} else {
						set_layout.setVisibility(View.GONE);
						run_bg.setVisibility(View.GONE);
					}
					break;
				// On cancel the 3-second auto-hide timer is restarted.
				case MotionEvent.ACTION_CANCEL:
					endGesture();
					break;
				}

				return true;
			}
		});
	}

	public void initView() {
		// set_layout is bound before initUI because the touch listener registered there reads it.
		set_layout = (LinearLayout) findViewById(R.id.magicwand_video_adver_controlbar);
		Intent intent = getIntent();
		// The intent must carry extras; getExtras() is dereferenced directly.
		mVideoSource = intent.getExtras().getString("url");
		initUI();
		preparePlayer(true);
	}

	/**
	 * Builds a new DemoPlayer on each call, wires its listeners and event logging, then prepares
	 * it, seeks to mLastPos and attaches the current surface; playWhenReady decides whether it
	 * starts by itself. A previous player must be released first, because the field is
	 * overwritten.
	 */
	private void preparePlayer(boolean playWhenReady) {
		player = new DemoPlayer(getRendererBuilder());
		player.addListener(new DemoPlayer.Listener() {
			@Override
			public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees,
					float pixelWidthAspectRatio) {
				// The first reported video size uncovers the surface and sizes its buffer to the
				// video's pixels.
				shutterView.setVisibility(View.GONE);
				surfaceView.getHolder().setFixedSize(width, height);
			}

			@Override
			public void onStateChanged(boolean playWhenReady, int playbackState) {
				// The built text is only written to the debug log.
				String text = "playWhenReady=" + playWhenReady + ", playbackState="
						+ player.getCurrentPosition() + "==" + player.getDuration();
				switch (playbackState) {
				case ExoPlayer.STATE_BUFFERING:
					text += "buffering";
					break;
				case ExoPlayer.STATE_ENDED:
					text += "ended";
					// Stops the polling loop and, through handler message 0, brings back the start
					// button.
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
					// READY while paused leaves the buttons and polling as they are.
					if (!playWhenReady) {
						break;
					}
					// Starting playback swaps in the pause button and starts the refresh loop.
					video_start.setVisibility(View.GONE);
					video_pause.setVisibility(View.VISIBLE);
					// 开启进度显示
					mUIHandler.sendEmptyMessage(1);
					break;
				default:
					text += "unknown";
					break;
				}
				Log.d("0-0", "----------onStateChanged     " + text);
			}

			@Override
			public void onError(Exception e) {
				if (e instanceof UnsupportedDrmException) {
					UnsupportedDrmException unsupportedDrmException = (UnsupportedDrmException) e;
					// Only DRM errors produce a toast; reason 1 selects the unsupported-scheme
					// message and any other reason the generic one, while non-DRM errors get no
					// toast.
					String result = Util.SDK_INT < 18 ? "Protected content not supported on API levels below 18"
							: unsupportedDrmException.reason == 1
									? "This device does not support the required DRM scheme"
									: "An unknown DRM error occurred";
					Toast.makeText(getApplicationContext(), result, Toast.LENGTH_LONG).show();
				}
			}

		});
		// playerControl belongs to this player instance and is replaced on every rebuild.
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

		// Each player gets its own logging session, which releasePlayer ends.
		eventLogger = new EventLogger();
		eventLogger.startSession();
		player.addListener(eventLogger);
		player.setInfoListener(eventLogger);
		player.setInternalErrorListener(eventLogger);

		player.prepare();
		// Resumes from the position saved by releasePlayer, then clears it. On first start
		// mLastPos is 0, so playback begins at the start.
		player.seekTo(mLastPos);
		mLastPos = 0;
		player.setSurface(surfaceView.getHolder().getSurface());
		player.setPlayWhenReady(playWhenReady);
		iv_yggbj.setVisibility(View.GONE);
	}

	private DemoPlayer.RendererBuilder getRendererBuilder() {
		String userAgent = Util.getUserAgent(this, "ExoPlayerDemo");
		Uri uri = Uri.parse(mVideoSource);
		return new ExtractorRendererBuilder(this, userAgent, uri);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.magicwand_video_avder_start:// 开始播放
			if (player != null && playerControl != null) {
				video_start.setVisibility(View.GONE);
				video_pause.setVisibility(View.VISIBLE);
				// A finished video is rewound to 0 before restarting; in any other state start
				// resumes at the current position.
				if (player.getPlaybackState() == ExoPlayer.STATE_ENDED) {
					mLastPos = 0;
					player.seekTo(mLastPos);
				}
				mUIHandler.sendEmptyMessage(1);
				playerControl.start();
			}
			break;
		case R.id.magicwand_video_avder_pause:// 暂停播放
			if (player != null && playerControl != null) {
				video_start.setVisibility(View.VISIBLE);
				video_pause.setVisibility(View.GONE);
				// Pausing leaves the refresh loop running, so the labels keep showing the frozen
				// position.
				playerControl.pause();
			}
			break;
		// The close button finishes the activity.
		case R.id.magicwand_video_advertisement_run:
			finish();
			break;
		}
	}

	/**
	 * Saves the position to mLastPos before release so the next preparePlayer resumes there; it
	 * does nothing when player is already null, so onPause followed by onDestroy releases only
	 * once.
	 */
	private void releasePlayer() {
		if (player != null) {
			playerControl.pause();
			mLastPos = player.getCurrentPosition();
			player.release();
			// A null player ends the refresh loop at its next tick and tells onResume to rebuild.
			player = null;
			eventLogger.endSession();
			eventLogger = null;
		}
	}

	@SuppressLint("NewApi")
	@Override
	public void onDestroy() {
		super.onDestroy();
		releasePlayer();
		// Pairs with register() in initUI.
		audioCapabilitiesReceiver.unregister();

	}

	@Override
	public void onPause() {
		super.onPause();
		releasePlayer();

		video_start.setVisibility(View.VISIBLE);
		video_pause.setVisibility(View.GONE);

		// Covers the surface until the rebuilt player reports a video size.
		shutterView.setVisibility(View.VISIBLE);

	}

	@Override
	public void onResume() {
		super.onResume();
		configureSubtitleView();
		// After onPause the player is null, so it is rebuilt at the saved position.
		if (player == null) {
			// The queued refresh runs after onResume returns, by which time preparePlayer below
			// has set player.
			video_start.setVisibility(View.GONE);
			video_pause.setVisibility(View.VISIBLE);
			// 开启进度显示
			mUIHandler.sendEmptyMessage(1);
			preparePlayer(true);
		} else {
			// Reached on the first start, since onCreate has already built the player.
			player.setBackgrounded(false);
		}
	}

	// 进度显示函数
	private void updateTextViewWithTimeFormat(TextView view, int second) {
		String strTemp = "";
		// Input is milliseconds: 3725000 ms becomes 3725 s, so hh 1, mm 2, ss 5 gives "01:02:05",
		// while 65000 ms gives "01:05" because a zero hour is omitted.
		second = second / 1000;
		int hh = second / 3600;
		int mm = (second % 3600) / 60;
		int ss = second % 60;
		if (hh != 0) {
			strTemp = String.format("%02d:%02d:%02d", hh, mm, ss);
		} else {
			strTemp = String.format("%02d:%02d", mm, ss);
		}
		view.setText(strTemp);
	}

	private void endGesture() {
		// Removing the pending message first keeps a single timer, so the bar hides 3 seconds
		// after the latest call.
		mDismissHandler.removeMessages(0);
		mDismissHandler.sendEmptyMessageDelayed(0, 3000);
	}

	// Volume control is left empty.
	private void setVoice(int progress) {
	}

	// 改变媒体播放进度函数
	private OnSeekBarChangeListener progressListener = new OnSeekBarChangeListener() {

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			// 停止拖动
			int iseekPos = seekBar.getProgress();
			// Progress is in ms, so it goes straight to seekTo; with a null player the restarted
			// loop ends on its first tick.
			if (player != null) {
				player.seekTo(iseekPos);
			}
			mUIHandler.sendEmptyMessage(1);
		}

		// Stops the refresh loop during a drag so it cannot move the thumb under the user's
		// finger.
		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
			// 开始拖动
			mUIHandler.removeMessages(1);
		}

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			// Updates the elapsed-time label live while dragging and on each polled refresh.
			updateTextViewWithTimeFormat(start_text, progress);
		}
	};

	OnSeekBarChangeListener sound = new OnSeekBarChangeListener() {

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		}

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			setVoice(1);
		}
	};

	// 当前类的字幕设置相关
	private void configureSubtitleView() {
		CaptionStyleCompat captionStyle;
		float captionTextSize;
		// CaptioningManager exists from API 19; older devices get the default style and a scale of
		// 1.0.
		if (Util.SDK_INT >= 19) {
			captionStyle = getUserCaptionStyleV19();
			captionTextSize = getUserCaptionFontScaleV19();
		} else {
			captionStyle = CaptionStyleCompat.DEFAULT;
			captionTextSize = 1.0f;
		}
		subtitleLayout.setStyle(captionStyle);
		// The base size is 0.0533 of the layout's height, scaled by the user's font scale; for
		// example, a scale of 1.5 gives about 0.08.
		subtitleLayout.setFractionalTextSize(0.0533f * captionTextSize);

	}

	@TargetApi(19)
	private float getUserCaptionFontScaleV19() {
		// Only called when SDK_INT >= 19, as @TargetApi assumes.
		CaptioningManager captioningManager = (CaptioningManager) getSystemService(Context.CAPTIONING_SERVICE);
		return captioningManager.getFontScale();
	}

	@TargetApi(19)
	private CaptionStyleCompat getUserCaptionStyleV19() {
		CaptioningManager captioningManager = (CaptioningManager) getSystemService(Context.CAPTIONING_SERVICE);
		return CaptionStyleCompat.createFromCaptionStyle(captioningManager.getUserStyle());
	}

}
