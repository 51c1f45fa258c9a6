/*
 * Plays one video with ExoPlayer's demo player into a SurfaceView, and shows two HTML texts from
 * the launching Intent in two WebView pages of a ViewPager. initView reads the extras and wires
 * the views. It then picks a local cached copy or the network URL and calls preparePlayer, which
 * builds the player paused. onPause releases the player and saves its position in mLastPos;
 * onResume rebuilds it and auto-plays when a position was saved. While playing, mUIHandler
 * refreshes the seek bar and time labels every 100 ms, and handler resets the play/pause buttons
 * when playback ends or fails. Playing or downloading off Wi-Fi goes through wifiHint first, and a
 * download that has not finished is deleted in onDestroy.
 */
package com.fendato.magicwand_X.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.view.accessibility.CaptioningManager;
import android.webkit.WebSettings;
import android.webkit.WebSettings.LayoutAlgorithm;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.onekeyshare.ShareTools;

import com.drabeno.util.DimensionUtility;
import com.drabeno.util.ToastMakeText;
import com.drabeno.util.Tools;
import com.drabeno.widget.SharePopupWindow;
import com.drabeno.widget.YMDialog;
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
import com.fendato.magicwand_X.MagicWandApplication;
import com.fendato.magicwand_X.R;
import com.fendato.magicwand_X.adapter.Main_PaperAdapter;
import com.fendato.magicwand_X.data.MagicWandApi;
import com.fendato.magicwand_X.view.MagicWandProgressBar;
import com.fendato.magicwand_X.view.ViewUtils;

import java.io.File;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

/**
 * The activity is its own click listener, so every control registered in initView is handled by
 * the single onClick switch on the view id.
 */
@SuppressLint("NewApi")
public class MagicWandVideoParticulars extends BasicActivity implements OnClickListener {
	private LinearLayout layout;
	private ViewPager pager;
	private String url;
	/**
	 * These radio buttons act as tab markers for the two pager pages; onClick and onPageSelected
	 * keep exactly one of them checked.
	 */
	private RadioButton explain_line, details_line;
	private TextView overall_text;
	private TextView start_text;
	private TextView yihuancun;
	/**
	 * The frame around the video, resized by setScreenMax to fill the screen and by setScreenMin
	 * back to 200dp high.
	 */
	private FrameLayout layout1;
	private ImageButton video_start, video_pause, screen_set;
	private SeekBar sb;
	private RelativeLayout huancun;
	/**
	 * Shows download progress as a percentage from 0 to 100, and is visible only while a download
	 * runs.
	 */
	private MagicWandProgressBar rpb;
	private LinearLayout set_layout;
	/**
	 * True while the player is in fullscreen mode; it picks the branch of the enlarge/shrink
	 * toggle and makes the back key leave fullscreen.
	 */
	private boolean screen = false;
	private AudioManager am;
	private String tb_image;

	/**
	 * Cover image drawn over the video: hidden when play is pressed, shown again by handler when
	 * playback ends or fails.
	 */
	private ImageView vv;
	private String vimg_url;

	/**
	 * The what code of the position-refresh messages, sent to and removed from mUIHandler.
	 */
	private final int UI_EVENT_UPDATE_CURRPOSITION = 1;
	/**
	 * Either the local cached path or the network URL, chosen in initView; getRendererBuilder
	 * parses it, so it must be set before preparePlayer runs.
	 */
	private String mVideoSource = null;

	/**
	 * Playback position in milliseconds, saved by releasePlayer; preparePlayer seeks to it and
	 * then sets it back to 0.
	 */
	private long mLastPos = 0;
	private ImageButton magicwand_video_huancun_iv;
	// 播放器
	private DemoPlayer player;
	private EventLogger eventLogger;
	private View shutterView;
	private AspectRatioFrameLayout videoFrame;
	private SurfaceView surfaceView;
	private SubtitleLayout subtitleLayout;
	/**
	 * Controller obtained from the current player in preparePlayer and replaced each time the
	 * player is rebuilt; play, pause, seek and the refresh loop all go through it.
	 */
	private PlayerControl playerControl;

	/**
	 * Rebuilds the player when the device's audio output capabilities change; it is registered in
	 * initView and unregistered in onDestroy.
	 */
	private AudioCapabilitiesReceiver audioCapabilitiesReceiver;
	/**
	 * One CookieManager shared by every instance of this activity; initView installs it as the
	 * process-wide CookieHandler, and ACCEPT_ORIGINAL_SERVER takes cookies only from the host that
	 * was contacted.
	 */
	private static final CookieManager defaultCookieManager;
	static {
		defaultCookieManager = new CookieManager();
		defaultCookieManager.setCookiePolicy(CookiePolicy.ACCEPT_ORIGINAL_SERVER);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.magicwand_video_particulars);
		vv = (ImageView) findViewById(R.id.tupianbj);
		ViewUtils.setLayoutImage(findViewById(R.id.iv_share_voide), "share_voide","src");
		// initView also decides the video source and prepares the player, so the player exists by
		// the time onCreate returns.
		initView();
		// Reads the stored "wifi" preference; when it is true, wifiHint never asks before
		// mobile-data playback.
		isWifiPay = MagicWandApplication.sp.getBoolean("wifi", false);
		// With a null callback, confirming the dialog here only sets isWifiPay, so later play or
		// download presses go through without asking again; if the video is already cached,
		// nothing is shown.
		wifiHint(null);
	}

	public void initView() {
		layout1 = (FrameLayout) findViewById(R.id.magicwand_video_particulars_framelayout1);
		layout = (LinearLayout) findViewById(R.id.magicwand_video_particulars_layout);

		set_layout = (LinearLayout) findViewById(R.id.controlbar);

		explain_line = (RadioButton) findViewById(R.id.magicwand_video_explain_line);
		details_line = (RadioButton) findViewById(R.id.magicwand_video_details_line);
		pager = (ViewPager) findViewById(R.id.magicwand_video_particulars_bottom);
		rpb = (MagicWandProgressBar) findViewById(R.id.magicwand_video_huancun_rpb);

		findViewById(R.id.magicwand_video_run).setOnClickListener(this);
		findViewById(R.id.magicwand_video_explain).setOnClickListener(this);
		findViewById(R.id.magicwand_video_details).setOnClickListener(this);
		huancun = (RelativeLayout) findViewById(R.id.magicwand_video_huancun);
		huancun.setOnClickListener(this);
		magicwand_video_huancun_iv = (ImageButton) findViewById(R.id.magicwand_video_huancun_iv);
		findViewById(R.id.magicwand_video_fenxiang).setOnClickListener(this);
		Intent intent = getIntent();
		// The Intent must carry extras and a non-null "url"; a null url throws at url.lastIndexOf
		// further down.
		url = intent.getExtras().getString("url");
		String content = intent.getExtras().getString("content");
		tb_image = intent.getExtras().getString("tb_image");
		String detailsContent = intent.getExtras().getString("tb_content_3");
		String video_logo = intent.getExtras().getString("video_logo");
		// The logo is optional; without it the cover keeps whatever the layout gives it.
		if (video_logo != null) {
			Tools.setImageViewUrl(_this, video_logo, vv);
		}
		Tools.checkNetWorkStatus(this);
		ArrayList<View> viewlist = new ArrayList<View>();
		// Both pages inflate the same layout, and each inflation has its own WebView with the same
		// id.
		View details = LayoutInflater.from(_this).inflate(R.layout.list_voide_item, null);
		View explain = LayoutInflater.from(_this).inflate(R.layout.list_voide_item, null);

		WebView wb_content = (WebView) details.findViewById(R.id.wb_content);
		WebSettings detailsSettings = wb_content.getSettings();
		detailsSettings.setLoadWithOverviewMode(true);
		detailsSettings.setLayoutAlgorithm(LayoutAlgorithm.SINGLE_COLUMN);
		detailsSettings.setDefaultTextEncodingName("UTF-8");
		// The details HTML gets no base URL, so it can only use absolute links; unlike the explain
		// page, no style is prepended.
		wb_content.loadDataWithBaseURL(null, detailsContent, "text/html", "UTF-8", null);

		WebView wb_explain = (WebView) explain.findViewById(R.id.wb_content);
		WebSettings explainSettings = wb_explain.getSettings();
		explainSettings.setLoadWithOverviewMode(true);
		explainSettings.setLayoutAlgorithm(LayoutAlgorithm.SINGLE_COLUMN);
		explainSettings.setDefaultTextEncodingName("UTF-8");
		// Caps every image at the WebView width so wide pictures in the explain HTML do not force
		// horizontal scrolling.
		String style = "<style type='text/css'>img{max-width:100%;}</style>";
		wb_explain.loadDataWithBaseURL(null, style + content, "text/html", "UTF-8", null);

		// The order fixes the page indices: 0 is explain and 1 is details, which onClick and
		// onPageSelected rely on.
		viewlist.add(explain);
		viewlist.add(details);
		Main_PaperAdapter main_pa = new Main_PaperAdapter(viewlist);
		pager.setAdapter(main_pa);
		pager.setOnPageChangeListener(listener);

		yihuancun = (TextView) findViewById(R.id.magicwand_video_yihuancun);
		video_start = (ImageButton) findViewById(R.id.magicwand_play_start);
		video_pause = (ImageButton) findViewById(R.id.magicwand_play_pause);
		screen_set = (ImageButton) findViewById(R.id.magicwand_video_set_screen);
		sb = (SeekBar) findViewById(R.id.magicwand_media_progress);
		start_text = (TextView) findViewById(R.id.magicwand_time_current);
		overall_text = (TextView) findViewById(R.id.magicwand_time_total);

		screen_set.setOnClickListener(this);
		video_start.setOnClickListener(this);
		video_pause.setOnClickListener(this);
		sb.setOnSeekBarChangeListener(osbc1);
		am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		am.getStreamVolume(AudioManager.STREAM_MUSIC);

		// Starts the timer that hides the control bar 3 seconds after the screen opens.
		endGesture();
		shutterView = findViewById(R.id.shutter);
		videoFrame = (AspectRatioFrameLayout) findViewById(R.id.video_frame);
		surfaceView = (SurfaceView) findViewById(R.id.surface_view);
		// The player can be rebuilt at any time, so the surface is attached whenever it is created
		// and cleared, blocking, before it is destroyed, so the decoder does not keep drawing to a
		// dead surface.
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
			public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
			}
		});
		subtitleLayout = (SubtitleLayout) findViewById(R.id.subtitles);
		// The default is swapped only when another handler is installed, so reopening the activity
		// does not reset the shared manager.
		CookieHandler currentHandler = CookieHandler.getDefault();
		if (currentHandler != defaultCookieManager) {
			CookieHandler.setDefault(defaultCookieManager);
		}

		// On a change, releasePlayer saves the position in mLastPos, and the new player starts
		// there with the same play-when-ready and backgrounded flags.
		audioCapabilitiesReceiver = new AudioCapabilitiesReceiver(_this, new AudioCapabilitiesReceiver.Listener() {
			@Override
			public void onAudioCapabilitiesChanged(AudioCapabilities audioCapabilities) {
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
		// A touch-down toggles the control bar; only ACTION_CANCEL restarts the 3 second hide
		// timer, and returning true consumes every event on the surface.
		surfaceView.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						if (set_layout.getVisibility() == View.GONE) {
							set_layout.setVisibility(View.VISIBLE);
						} else {
							set_layout.setVisibility(View.GONE);
						}
						break;
					case MotionEvent.ACTION_MOVE:
						break;
					case MotionEvent.ACTION_CANCEL:
						endGesture();
						break;
					case MotionEvent.ACTION_UP:
						break;
				}
				return true;
			}
		});
		int index = url.lastIndexOf("/");
		String videoStr = url.substring(index);
		String videoUrl = MagicWandApi.VIDEO + videoStr;
		File videoStringFile = new File(videoUrl);
		if (videoStringFile.exists()) {
			// 已存在此视频
			startDownload = true;
			yihuancun.setText("已缓存");
			yihuancun.setTextColor(_this.getResources().getColor(R.color.cd4d4d4));
			magicwand_video_huancun_iv.setImageResource(R.drawable.voide_downloaded);
			mVideoSource = videoUrl;// 设置视频路径为本地路径
			if ("".equals(mVideoSource) || mVideoSource == null) {
				Tools.showNetWorkErrorMsg(this);
			}
		} else {
			mVideoSource = url;// 设置视频路径为网络路径
		}

		// The first build is paused; playback starts only through the play button, after wifiHint.
		preparePlayer(false);
	}

	private void preparePlayer(boolean playWhenReady) {
		// Each call builds a new player, so the previous one should already have been released
		// through releasePlayer.
		player = new DemoPlayer(getRendererBuilder());
		player.addListener(new DemoPlayer.Listener() {
			@Override
			public void onStateChanged(boolean playWhenReady, int state) {
				// The text is only for the debug log; despite the label, it holds the position and
				// duration, and the state name is appended below.
				String text = "playWhenReady=" + playWhenReady + ", playbackState=" + player.getCurrentPosition() + "=="
						+ player.getDuration();
				switch (state) {
					case ExoPlayer.STATE_IDLE:
						// 还没有开始
						text += "idle";
						break;
					case ExoPlayer.STATE_BUFFERING:
						// 正在缓冲
						text += "buffering";
						break;
					case ExoPlayer.STATE_PREPARING:
						// 初始化
						text += "preparing";
						// This Message is never sent itself; it only carries arg1 into
						// obtainMessage.
						Message msg = new Message();
						msg.arg1 = 1;
						// arg1 == 1: refresh the time display once without scheduling further updates
						mUIHandler.obtainMessage(UI_EVENT_UPDATE_CURRPOSITION, msg.arg1, 0).sendToTarget();
						break;
					case ExoPlayer.STATE_READY:
						// 准备好
						text += "ready";
						break;
					case ExoPlayer.STATE_ENDED:
						// 结束
						text += "ended";
						// Stops the refresh loop, then lets handler show the play button and the
						// cover again.
						mUIHandler.removeMessages(UI_EVENT_UPDATE_CURRPOSITION);
						handler.obtainMessage(0).sendToTarget();// 设置按钮视图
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
					// The SDK level is checked first, so below API 18 the reason field is never
					// read.
					String errorString = Util.SDK_INT < 18 ? "Protected content not supported on API levels below 18"
							: unsupportedDrmException.reason == UnsupportedDrmException.REASON_UNSUPPORTED_SCHEME ? "This device does not support the required DRM scheme"
									: "An unknown DRM error occurred";
					Toast.makeText(getApplicationContext(), errorString, Toast.LENGTH_LONG).show();
				} else {
					Toast.makeText(getApplicationContext(), "Playback error", Toast.LENGTH_LONG).show();
				}
				// An error ends the session like STATE_ENDED does: the loop stops and the buttons
				// are reset.
				mUIHandler.removeMessages(UI_EVENT_UPDATE_CURRPOSITION);
				handler.obtainMessage(0).sendToTarget();
			}

			@Override
			public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthAspectRatio) {
				shutterView.setVisibility(View.GONE);// surface可見,隱藏掉黑屏
													// 否則surface在加載時會從左上角閃現出來
				surfaceView.getHolder().setFixedSize(width, height);
			}
		});
		// Must be read from the new player each time, since the old player's controller belongs to
		// a released instance.
		playerControl = player.getPlayerControl();
		player.setCaptionListener(new DemoPlayer.CaptionListener() {
			@Override
			public void onCues(List<Cue> cues) {
				// Cues are drawn with the style and size set in configureSubtitleView.
				subtitleLayout.setCues(cues);
			}
		});
		player.setMetadataListener(new DemoPlayer.Id3MetadataListener() {
			@Override
			public void onId3Metadata(Map<String, Object> metadata) {
			}
		});
		// A new logging session per player; releasePlayer ends it and drops the logger together
		// with the player.
		eventLogger = new EventLogger();
		eventLogger.startSession();
		player.addListener(eventLogger);
		player.setInfoListener(eventLogger);
		player.setInternalErrorListener(eventLogger);
		// The seek comes after prepare, and mLastPos is reset to 0 right away, so a later build
		// without a release starts from the beginning.
		player.prepare();
		player.seekTo(mLastPos);
		mLastPos = 0;
		// Attaches the surface as it stands now; if it is not created yet, the surfaceCreated
		// callback attaches it later.
		player.setSurface(surfaceView.getHolder().getSurface());
		player.setPlayWhenReady(playWhenReady);
	}

	private DemoPlayer.RendererBuilder getRendererBuilder() {
		// The renderer builder reads mVideoSource at call time, so the player plays whichever
		// source initView chose.
		String userAgent = Util.getUserAgent(this, "ExoPlayerDemo");
		Uri uri = Uri.parse(mVideoSource);
		return new ExtractorRendererBuilder(this, userAgent, uri);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			// Play runs only after the Wi-Fi check allows it; a cancelled dialog leaves the
			// buttons unchanged.
			case R.id.magicwand_play_start:
				if (player != null && playerControl != null) {
					wifiHint(new OnClickDataPress() {
						@Override
						public void onDataPress() {
							video_start.setVisibility(View.GONE);
							video_pause.setVisibility(View.VISIBLE);
							vv.setVisibility(View.GONE);
							// The seek to 0 happens before start, so a finished video plays again
							// from the start instead of ending at once.
							if (player.getPlaybackState() == ExoPlayer.STATE_ENDED) {
								// Playback finished: restart from the beginning
								mLastPos = 0;
								player.seekTo(mLastPos);
							}
							// Sent without arg1, so this message starts the repeating 100 ms
							// refresh.
							mUIHandler.sendEmptyMessage(UI_EVENT_UPDATE_CURRPOSITION);
							playerControl.start();
						}
					});
				}
				break;
			case R.id.magicwand_video_set_screen:
				// The screen flag decides the direction of the toggle; both methods also set it.
				if (screen) {
					setScreenMin();
				} else {
					setScreenMax();
				}
				break;
			case R.id.magicwand_play_pause:
				if (player != null && playerControl != null) {
					video_start.setVisibility(View.VISIBLE);
					video_pause.setVisibility(View.GONE);
					playerControl.pause();
				}
				break;
			case R.id.magicwand_video_explain:
				pager.setCurrentItem(0);
				explain_line.setChecked(true);
				details_line.setChecked(false);
				break;
			case R.id.magicwand_video_details:
				pager.setCurrentItem(1);
				explain_line.setChecked(false);
				details_line.setChecked(true);
				break;
			case R.id.magicwand_video_run:
				finish();
				break;
			case R.id.magicwand_video_huancun:
				// Whether the video is cached is read from the label text, which initView and
				// onSuccess set to the same string.
				if (yihuancun.getText().equals("已缓存")) {
					new ToastMakeText(_this).toast("已经缓存");
				} else {
					wifiHint(new OnClickDataPress() {
						@Override
						public void onDataPress() {
							// Downloads to the same path initView checks. startDownload stays
							// false until onSuccess, so leaving the screen mid-download makes
							// onDestroy delete the partial file.
							rpb.setVisibility(View.VISIBLE);
							FinalHttp fh = new FinalHttp();
							int index = url.lastIndexOf("/");
							String name = url.substring(index);
							startDownload = false;
							fh.download(url, MagicWandApi.VIDEO + name, new AjaxCallBack<File>() {
								@Override
								public void onLoading(long count, long current) {
									// Turns bytes into a percentage; for example, 30 of 120 bytes
									// gives 0.25 * 100 = 25.
									rpb.setProgress((int) (((float) current / count) * 100));
								}

								@Override
								public void onSuccess(File t) {
									rpb.setVisibility(View.GONE);
									yihuancun.setText("已缓存");
									yihuancun.setTextColor(_this.getResources().getColor(R.color.cd4d4d4));
									magicwand_video_huancun_iv.setImageResource(R.drawable.voide_downloaded);
									startDownload = true;
								}
							});
						}
					});
				}
				break;
			case R.id.magicwand_video_fenxiang:
				Intent intent = new Intent(_this, SharePopupWindow.class);
				// The share fields come from fixed indices of ShareTools.getShareContent(), which
				// is called once per field.
				intent.putExtra("title", ShareTools.getShareContent()[2]);
				intent.putExtra("app_download_url", ShareTools.getShareContent()[1]);
				intent.putExtra("content", ShareTools.getShareContent()[3]);
				intent.putExtra("litpic", ShareTools.getShareContent()[4]);
				_this.startActivity(intent);
				break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// In fullscreen, back only returns to the small layout and returns false without calling
		// super, so the activity stays open.
		if (keyCode == KeyEvent.KEYCODE_BACK && screen) {
			setScreenMin();
		} else {
			return super.onKeyDown(keyCode, event);
		}
		return false;
	}

	/**
	 * The value is in milliseconds. For example, 3725000 gives 3725 s, so hh 1, mm 2, ss 5 and
	 * "01:02:05"; 65000 gives hh 0 and the short form "01:05".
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
	 * Keeps the tab radio buttons in step when the user swipes between pages instead of tapping a
	 * tab.
	 */
	ViewPager.OnPageChangeListener listener = new ViewPager.OnPageChangeListener() {
		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageSelected(int position) {
			if (position == 0) {
				explain_line.setChecked(true);
				details_line.setChecked(false);
			} else {
				explain_line.setChecked(false);
				details_line.setChecked(true);
			}
		}
	};

	@SuppressLint("DefaultLocale")
	private void setScreenMax() {
		screen_set.setBackgroundResource(R.drawable.play_btn_shrink);
		layout.setVisibility(View.GONE);
		layout1.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT));
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		videoFrame.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT));
		// This is the only place FLAG_FULLSCREEN is set. setScreenMin clears it.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		screen = true;
	}

	/**
	 * Undoes setScreenMax: the info area comes back, the video area returns to 200dp high, and the
	 * orientation is forced to portrait.
	 */
	private void setScreenMin() {
		screen_set.setBackgroundResource(R.drawable.play_btn_enlarge);
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		layout.setVisibility(View.VISIBLE);
		layout1.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
				DimensionUtility.dip2px(this, 200)));
		videoFrame.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, DimensionUtility.dip2px(
				this, 200)));
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		screen = false;
	}

	/**
	 * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
	 */
	public static int dip2px(Context context, float dpValue) {
		// The added 0.5 rounds to the nearest pixel; for example, 200dp at density 3.0 gives
		// 600.5, cast to 600.
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Both checks read the current orientation, so rotating into landscape or portrait selects
		// the matching layout.
		if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			setScreenMax();
		}
		if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			setScreenMin();
		}
	}

	/**
	 * Any message on this handler hides the control bar; only endGesture posts to it.
	 */
	private Handler mDismissHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			set_layout.setVisibility(View.GONE);
		}
	};

	private void endGesture() {
		// Removing pending hides first means only the latest 3 second timer can fire.
		mDismissHandler.removeMessages(0);
		mDismissHandler.sendEmptyMessageDelayed(0, 3000);
	}

	/**
	 * what 0 means playback stopped: show play, hide pause and show the cover.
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
	/**
	 * Progress is in milliseconds because mUIHandler sets the maximum to the duration;
	 * onProgressChanged also fires on those programmatic updates, which keeps the current-time
	 * label in step.
	 */
	OnSeekBarChangeListener osbc1 = new OnSeekBarChangeListener() {
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			updateTextViewWithTimeFormat(start_text, progress);
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
			// Stops the refresh loop while the user drags, so the thumb is not pulled back to the
			// playing position.
			mUIHandler.removeMessages(UI_EVENT_UPDATE_CURRPOSITION);
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			int iseekPos = seekBar.getProgress();
			// Seeks only when the drag ends, then restarts the refresh loop.
			playerControl.seekTo(iseekPos);
			mUIHandler.sendEmptyMessage(UI_EVENT_UPDATE_CURRPOSITION);
		}
	};
	OnSeekBarChangeListener sound = new OnSeekBarChangeListener() {
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			// Every change passes the fixed flag 1 to setVoice.
			setVoice(1);
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
		}
	};

	/**
	 * True once the local file is complete, either found in initView or written by a finished
	 * download.
	 */
	private boolean startDownload = false;

	@Override
	@SuppressLint("NewApi")
	public void onDestroy() {
		super.onDestroy();
		// Only a download that has not finished leaves startDownload false, so its partial file is
		// deleted here; a finished or already cached file is kept.
		if (!startDownload) {
			int index = url.lastIndexOf("/");
			String name = url.substring(index);
			File file = new File(MagicWandApi.VIDEO + name);
			if (file.exists()) {
				file.delete();
			}
		}
		// The player is released and the receiver unregistered after the cache cleanup.
		releasePlayer();
		audioCapabilitiesReceiver.unregister();
	}

	@Override
	public void onPause() {
		super.onPause();
		// The refresh loop is stopped before the release, because releasePlayer does not clear
		// playerControl.
		mUIHandler.removeMessages(UI_EVENT_UPDATE_CURRPOSITION);
		releasePlayer();
		video_start.setVisibility(View.VISIBLE);
		video_pause.setVisibility(View.GONE);
		// The shutter covers the surface again until onVideoSizeChanged hides it after the next
		// player starts.
		shutterView.setVisibility(View.VISIBLE);
	}

	@Override
	public void onResume() {
		super.onResume();
		configureSubtitleView();
		// After onPause the player is null. It is rebuilt and auto-played only when a position was
		// saved; otherwise it is rebuilt paused.
		if (player == null) {
			if (mLastPos > 0) {
				video_start.setVisibility(View.GONE);
				video_pause.setVisibility(View.VISIBLE);
				mUIHandler.sendEmptyMessage(UI_EVENT_UPDATE_CURRPOSITION);// 重新初始化视图
				preparePlayer(true);
			} else {
				preparePlayer(false);
			}
		} else {
			// A player that survived the pause only leaves background mode.
			player.setBackgrounded(false);
		}
	}

	private void configureSubtitleView() {
		CaptionStyleCompat style;
		float fontScale;
		// From API 19, the system caption settings decide style and size; for example, a font
		// scale of 1.5 makes the text 1.5 times the default fraction.
		if (Util.SDK_INT >= 19) {
			style = getUserCaptionStyleV19();
			fontScale = getUserCaptionFontScaleV19();
		} else {
			style = CaptionStyleCompat.DEFAULT;
			fontScale = 1.0f;
		}
		subtitleLayout.setStyle(style);
		subtitleLayout.setFractionalTextSize(SubtitleLayout.DEFAULT_TEXT_SIZE_FRACTION * fontScale);
	}

	@TargetApi(19)
	private float getUserCaptionFontScaleV19() {
		CaptioningManager captioningManager = (CaptioningManager) getSystemService(Context.CAPTIONING_SERVICE);
		return captioningManager.getFontScale();
	}

	@TargetApi(19)
	private CaptionStyleCompat getUserCaptionStyleV19() {
		CaptioningManager captioningManager = (CaptioningManager) getSystemService(Context.CAPTIONING_SERVICE);
		return CaptionStyleCompat.createFromCaptionStyle(captioningManager.getUserStyle());
	}

	private void releasePlayer() {
		if (player != null) {
			// Pausing first and reading the position before release keeps mLastPos valid; setting
			// player to null is what makes onResume rebuild it.
			playerControl.pause();
			mLastPos = player.getCurrentPosition();
			player.release();
			player = null;
			eventLogger.endSession();
			eventLogger = null;
		}
	}

	/**
	 * 定义播放按钮事件监听器接口
	 */
	public interface OnClickDataPress {
		/**
		 * Runs the action that was held back until the mobile-data check passes.
		 */
		public void onDataPress();
	}

	/**
	 * Set from preferences in onCreate and set to true when the user confirms the data dialog.
	 */
	public boolean isWifiPay = false;

	void wifiHint(final OnClickDataPress onClickDataPress) {
		// Asks only when the video is not complete locally, there is no Wi-Fi and the user has not
		// already agreed; otherwise the action runs at once.
		if (!startDownload && !Tools.isWifiConnection(getApplicationContext()) && !isWifiPay) {
			final YMDialog ym = new YMDialog(_this, 3);
			ym.setTitle("提示").setHintMsg(getResources().getString(R.string.wifi_hint))
					.setCloseButton("取消", new OnClickListener() {
						@Override
						public void onClick(View v) {
							ym.dismiss();
						}
					}).setConfigButton("确定", new OnClickListener() {
						@Override
						public void onClick(View v) {
							ym.dismiss();
							// The confirmation is remembered before the action runs, so later
							// presses skip the dialog.
							isWifiPay = true;
							if (onClickDataPress != null) {
								onClickDataPress.onDataPress();
							}
						}
					});
		} else {
			if (onClickDataPress != null) {
				onClickDataPress.onDataPress();
			}
		}
	}

	/**
	 * Each message re-posts itself after 100 ms, so a single send starts a loop. The loop stops
	 * only when a message has arg1 == 1, or when removeMessages runs at STATE_ENDED, on a playback
	 * error, on pause or when the user starts dragging the seek bar. Positions and durations are
	 * in milliseconds.
	 */
	Handler mUIHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case UI_EVENT_UPDATE_CURRPOSITION:
					// The null check covers messages that arrive before the first player exists.
					if (playerControl != null) {
						int currPosition = playerControl.getCurrentPosition();
						int duration = playerControl.getDuration();
						updateTextViewWithTimeFormat(start_text, currPosition);
						updateTextViewWithTimeFormat(overall_text, duration);
						// Using the duration as the maximum keeps seek bar values in milliseconds,
						// which onStopTrackingTouch passes straight to seekTo.
						sb.setMax(duration);
						sb.setProgress(currPosition);
						int arg1 = msg.arg1;
						if (arg1 != 1) {
							// 通知页面组件更新状态
							mUIHandler.sendEmptyMessageDelayed(UI_EVENT_UPDATE_CURRPOSITION, 100);
						}
					}
					break;
			}
		}
	};

	/**
	 * 调节音量
	 */
	private void setVoice(int flag) {
	}
}
