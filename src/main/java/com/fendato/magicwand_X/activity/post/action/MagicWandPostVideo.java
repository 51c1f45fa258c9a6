/*
 * Lets the user compose a video post: record a clip through the recorder activity, optionally pick
 * a location, type a caption of up to 30 characters, then publish. Publishing is two chained
 * requests. uploadVideo sends the file and stores the returned pa_id in attach_id, and only after
 * that succeeds does _pubVotePost submit the post with that attachment, the caption, the location
 * and any check code. The location strings, the recorded output path and the media object live in
 * fields that onActivityResult fills and that onSaveInstanceState and onCreate carry across
 * recreation. The video cache folder is cleared in the background when the activity is destroyed.
 */
package com.fendato.magicwand_X.activity.post.action;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.Selection;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drabeno.entity.DrabenoManager_I;
import com.drabeno.framework.xmpp.entity.Bar;
import com.drabeno.util.DimensionUtility;
import com.drabeno.util.DrabenoAlertDialog;
import com.drabeno.util.ToastMakeText;
import com.drabeno.util.Tools;
import com.drabeno.util.activity.ActivityTools;
import com.drabeno.widget.MyToast;
import com.drabeno.widget.Resource;
import com.drabeno.widget.YMDialog;
import com.drabeno.widget.YMDialogValidation;
import com.loopj.android.http.RequestParams;
import com.fendato.magicwand_X.BasicActivity;
import com.fendato.magicwand_X.MagicWandApplication;
import com.fendato.magicwand_X.R;
import com.fendato.magicwand_X.http.data.PostManage;
import com.yixia.camera.demo.ui.record.MediaRecorderActivity;
import com.yixia.camera.model.MediaObject;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer;
import fm.jiecao.jcvideoplayer_lib.JCVideoPlayerStandard;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/*
 *
 * preview show JCVideoPlayerStandard
 *
 */
@SuppressLint("NewApi")
public class MagicWandPostVideo extends BasicActivity {
	private Bar bar;
	private View i_head;
	private long pb_id;
	private EditText et_apply_reason;
	protected String et_apply_reasonVal;
	private TextView tv_post_gps;
	private TextView tv_reason_lenght_hint;
	/**
	 * Request code for the location picker; onActivityResult switches on it, so it must differ
	 * from SELECT_VIDEO_BACK.
	 */
	private final int GPS_SELECT = 10000;
	/**
	 * Location fields default to empty strings rather than null because _pubVotePost sends them as
	 * they are and the label logic compares pt_adsress with equals("").
	 */
	private String pt_adsress = "";
	private String pt_long = "";
	private String pt_lat = "";
	private DisplayMetrics dm;
	private LinearLayout ll_gone_box;
	/**
	 * Set only from the validation dialog; it stays empty when the bar needs no check code, and it
	 * is sent as checkcode either way.
	 */
	private String validationNumberVal = "";
	private final int SELECT_VIDEO_BACK = 10001;
	private JCVideoPlayerStandard i_select_video;
	private ImageView iv_select_video;
	private MediaObject mMediaObject;
	private String output;
	/**
	 * Path that uploadVideo sends as the file; it is set from output when a recording comes back
	 * or when saved state is restored.
	 */
	private String mVideoSource = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Restore the location and recording after recreation; mVideoSource and output share the
		// single saved "output" value.
		if (savedInstanceState != null) {
			pt_adsress = savedInstanceState.containsKey("pt_adsress") ? savedInstanceState.getString("pt_adsress") : "";
			pt_long = savedInstanceState.containsKey("pt_long") ? savedInstanceState.getString("pt_long") : "";
			pt_lat = savedInstanceState.containsKey("pt_lat") ? savedInstanceState.getString("pt_lat") : "";
			mVideoSource = output = savedInstanceState.getString("output", "");
			mMediaObject = savedInstanceState.containsKey("mMediaObject") ? (MediaObject) savedInstanceState.getSerializable("mMediaObject") : null;
		}
		// pb_id and bar are read from required extras; the bar's show_checkcode decides whether
		// publishing asks for a check code.
		pb_id = getIntent().getExtras().getLong("pb_id");
		bar = (Bar) getIntent().getExtras().getSerializable("bar");
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				setContentView(R.layout.magicwand_post_video);
				initView();
			}
		});
	}

	@Override
	public void onSaveInstanceState(Bundle bundle) {
		super.onSaveInstanceState(bundle);
		bundle.putString("pt_lat", pt_lat);
		bundle.putString("pt_long", pt_long);
		bundle.putString("pt_adsress", pt_adsress);
		bundle.putString("output", output);
		bundle.putSerializable("mMediaObject", mMediaObject);
	}

	private void initView() {
		dm = DimensionUtility.getDm(_this);
		setTitle("视频帖");
		View.OnClickListener backListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                _this.finish();
            }
        };
        setBack(backListener);
		TextView tv_head = (TextView) findViewById(R.id.tv_head_right);
		tv_head.setVisibility(View.VISIBLE);
		tv_head.setText("发布");
		tv_head.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The caption is trimmed, so whitespace-only input counts as empty and shows the
				// hint toast instead of uploading.
				et_apply_reasonVal = et_apply_reason.getText().toString().trim();
				if (et_apply_reasonVal.length() > 0) {
					// A positive show_checkcode routes publishing through the validation dialog,
					// whose submit callback stores the code before uploading; otherwise the upload
					// starts directly.
					if (bar.show_checkcode > 0) {
						final YMDialogValidation ymdialog = new YMDialogValidation(_this);
						ymdialog.setOnValidationCallBackListener(new YMDialogValidation.OnValidationCallBackListener() {

							@Override
							public void onRefreshValidation() {

							}

							@Override
							public void onSubmitValidation(String input) {
								ymdialog.dismiss();
								validationNumberVal = input;
								try {
									uploadVideo();
								} catch (FileNotFoundException e) {
									e.printStackTrace();
									new ToastMakeText(_this).toast("请先拍摄视频");
								}
							}
						});

					} else {
						try {
							uploadVideo();
						} catch (FileNotFoundException e) {
							e.printStackTrace();
							new ToastMakeText(_this).toast("请先拍摄视频");
						}
					}
				} else {
					new ToastMakeText(_this).toast("请描述一下精彩瞬间。。。");
				}
			}
		});

		et_apply_reason = (EditText) findViewById(R.id.et_apply_reason);

		tv_post_gps = (TextView) findViewById(R.id.tv_post_gps);
		tv_post_gps.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clear the current location before opening the picker, so a cancelled pick leaves
				// the post with no location, because only an OK result refills these fields.
				pt_lat = pt_long = pt_adsress = "";
				tv_post_gps.setText("选择地点");
				tv_post_gps.setTextColor(getResources().getColor(R.color.caaadb2));
				Resource.setLayoutImage(tv_post_gps, "post_gps_nor", "left");
				ActivityTools.startActivityForResult(_this, MagicWandPostGPS.class, GPS_SELECT);
			}
		});
		tv_reason_lenght_hint = (TextView) findViewById(R.id.tv_reason_lenght_hint);
		// Caps the caption at 30 characters and keeps the counter in tv_reason_lenght_hint in
		// sync.
		_editInputVer(et_apply_reason, tv_reason_lenght_hint, 30);
		iv_select_video = (ImageView) findViewById(R.id.iv_select_video);
		iv_select_video.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The recorder's result comes back under SELECT_VIDEO_BACK and is handled in
				// onActivityResult.
				ActivityTools.startActivityForResult(_this, MediaRecorderActivity.class, SELECT_VIDEO_BACK);
			}

		});
		i_select_video = (JCVideoPlayerStandard) findViewById(R.id.i_select_video);
		i_head = findViewById(R.id.i_head);
		ll_gone_box = (LinearLayout) findViewById(R.id.ll_gone_box);
	}

	/**
	 * First stage of publishing: it posts the video file with ispubpost 1 and type 2 for the
	 * target pb_id. A reply carrying pa_id is stored and leads to _pubVotePost. A null reply, a
	 * missing pa_id or a request failure closes the dialog and shows a retry toast. The
	 * FileNotFoundException comes from RequestParams.put with a File whose path does not exist;
	 * callers turn it into a "record first" toast.
	 */
	private void uploadVideo() throws FileNotFoundException {
		RequestParams params = new RequestParams();
		params.put("ispubpost", 1);
		params.put("pa_to_pb_id", pb_id);
		params.put("type", "2");
		params.put("file", new File(mVideoSource));
		// The loading dialog opens only after put accepted the file, so the exception path never
		// leaves it open; it then stays up across both requests until a callback closes it.
		DrabenoAlertDialog.loadDialog(_this);
		PostManage.getInstance().upload(params, new DrabenoManager_I.OnAsynGetJsonObjectListener() {

			@Override
			public void OnGetJSONObjectDone(final JSONObject jo) {
				if (null == jo) {
					DrabenoAlertDialog.closeDialog();
					new ToastMakeText(_this).toast("上传失败，请重试！");
					return;
				}
				try {
					attach_id = jo.getString("pa_id");
				} catch (JSONException e) {
					e.printStackTrace();
					DrabenoAlertDialog.closeDialog();
					new ToastMakeText(_this).toast("上传失败，请重试！");
					return;
				}
				_pubVotePost();
			}

			@Override
			public void OnAsynRequestFail(String ErrorID, String ErrorMsg) {
				DrabenoAlertDialog.closeDialog();
				new ToastMakeText(_this).toast("上传失败，请重试！");
			}
		});
	}

	protected String attach_id;

	/**
	 * Second stage: publishes the post in pb_id as pt_type 2, with the area id from shared
	 * preferences, the location strings, the trimmed caption, the check code and the attachment id
	 * from uploadVideo. Success closes the dialog, shows a toast and finishes the activity;
	 * failure closes the dialog and shows the server's message.
	 */
	protected void _pubVotePost() {
		RequestParams params = new RequestParams();
		params.put("pb_id", pb_id);
		params.put("ab_id", MagicWandApplication.sp.getString("area", ""));
		params.put("pt_long", pt_long);
		params.put("pt_lat", pt_lat);
		params.put("pt_adsress", pt_adsress);
		params.put("pt_title", et_apply_reasonVal);
		params.put("checkcode", validationNumberVal);
		params.put("pt_attach", attach_id + "");
		params.put("pt_type", 2);
		PostManage.getInstance().pubSubjectPost(params, new DrabenoManager_I.OnAsynUpdateListener() {
			@Override
			public void onUpdateDone(String id) {
				DrabenoAlertDialog.closeDialog();
				MyToast.showCustomToast(_this, "发帖成功");
				_this.finish();
			}

			@Override
			public void OnAsynRequestFail(String ErrorID, String ErrorMsg) {
				DrabenoAlertDialog.closeDialog();
				new ToastMakeText(_this).toast(ErrorMsg);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		// Only an OK result with data replaces the location; the extras address, wd and jd map to
		// pt_adsress, pt_lat and pt_long, and each defaults to empty.
		case GPS_SELECT: {
			if (resultCode == RESULT_OK && data != null) {
				pt_lat = pt_long = pt_adsress = "";
				pt_adsress = data.hasExtra("address") ? data.getStringExtra("address") : "";
				pt_lat = data.hasExtra("wd") ? data.getStringExtra("wd") : "";
				pt_long = data.hasExtra("jd") ? data.getStringExtra("jd") : "";
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// An empty address puts the label back in its unselected look.
						if (!pt_adsress.equals("")) {
							tv_post_gps.setText(pt_adsress);
							Resource.setLayoutImage(tv_post_gps, "post_gps_push", "left");
							tv_post_gps.setTextColor(getResources().getColor(R.color.c3385FF));
						} else {
							tv_post_gps.setText("选择地点");
							Resource.setLayoutImage(tv_post_gps, "post_gps_nor", "left");
							tv_post_gps.setTextColor(getResources().getColor(R.color.cABAEB2));
						}
					}
				});
			}

		}
			break;
		case SELECT_VIDEO_BACK: {
			// A recording result must carry extras; the media object and output are kept for saved
			// state, and outputPath supplies the thumbnail image.
			if (resultCode == RESULT_OK && null != data && null != data.getExtras()) {
				Bundle bundle = data.getExtras();
				mMediaObject = (MediaObject) bundle.getSerializable("extra_media_object");
				output = bundle.getString("output");
				String outputPath = bundle.getString("outputPath");
				// Only a non-empty output swaps the placeholder image for the player and makes
				// that path the upload source.
				if (!output.equals("")) {
					iv_select_video.setVisibility(View.GONE);
					i_select_video.setVisibility(View.VISIBLE);
					mVideoSource = output;
					i_select_video.setUp(output, "");
					Tools.setImageViewFile(_this, outputPath, i_select_video.thumbImageView);

				}
			}
		}
			break;
		default:
			break;
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cache removal runs off the main thread after destroy; the returned null is ignored.
		new AsyncTask<Integer, Integer, Integer>() {
			@Override
			protected Integer doInBackground(Integer... params) {
				try {
					Tools.deleteFolderFile(Tools.videoCachePath(), true);
				} catch (IOException e) {
					e.printStackTrace();
				}
				return null;
			}

		}.execute(0);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Stop any playing clip when the screen leaves the foreground.
		JCVideoPlayer.releaseAllVideos();
	}

	@Override
	public void onResume() {
		super.onResume();

	}

	/**
	 * Shows a "count/limit" counter and truncates input that goes over the limit. Example with
	 * limit 30: pasting text to reach 33 characters cuts it to the first 30 and moves a cursor at
	 * 33 back to 30. The setText call fires onTextChanged again with length 30, and that pass
	 * updates the counter to 30/30.
	 */
	private void _editInputVer(final EditText et, final TextView tv_hint, final int length) {
		tv_hint.setText(Html.fromHtml("<font color='#F42300'>" + et.getText().length() + "</font>" + "/" + length));
		// Place the cursor at the end of any text already present.
		et.setSelection(et.getText().length());
		et.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				Editable editable = et.getText();
				int len = editable.length();

				if (len > length) {
					int selEndIndex = Selection.getSelectionEnd(editable);
					String str = editable.toString();
					// 截取新字符串
					String newStr = str.substring(0, length);
					et.setText(newStr);
					editable = et.getText();

					// 新字符串的长度
					int newLen = editable.length();
					// 旧光标位置超过字符串长度
					if (selEndIndex > newLen) {
						selEndIndex = editable.length();
					}
					// 设置新光标所在的位置
					Selection.setSelection(editable, selEndIndex);
				} else {
					tv_hint.setText(Html.fromHtml("<font color='#F42300'>" + len + "</font>" + "/" + length));
				}
			}

			@Override
			public void afterTextChanged(Editable s) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
		});
	}

	@Override
	public void onBackPressed() {
		// Builds a confirmation dialog whose confirm button finishes the activity and whose cancel
		// button only closes the dialog; the default back handling is not called.
		final YMDialog ym = new YMDialog(_this, 3);
		ym.setHintMsg("确认退出？").setCloseButton("取消", new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ym.dismiss();

			}
		}).setConfigButton("确定", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ym.dismiss();
				_this.finish();
			}
		});

	}

}
