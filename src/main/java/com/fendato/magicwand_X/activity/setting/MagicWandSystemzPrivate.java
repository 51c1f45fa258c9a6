/*
 * Runs the user profile settings screen, covering the current channel title, username, a personal
 * signature capped at 50 characters and the avatar picture. The header's right-hand button sends
 * the trimmed signature through UserManage and caches it in preferences only after the server
 * accepts it. For a new avatar, the camera or the gallery picker hands an image to the system crop
 * activity, which writes a 600x600 JPEG that getUpload posts as multipart data. Upload callbacks
 * report back through myHandler, which updates the head image or shows a message. tu_name and
 * startPhotoZoomfileName are saved in the instance state so a recreated activity can still find
 * the files when the results arrive.
 */
package com.fendato.magicwand_X.activity.setting;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.Html;
import android.text.Selection;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drabeno.entity.FieldVal;
import com.drabeno.entity.DrabenoManager_I;
import com.drabeno.util.DrabenoAlertDialog;
import com.drabeno.util.MagicWandCleanSP;
import com.drabeno.util.Tools;
import com.drabeno.widget.GroupItemWidgetUserinfo;
import com.loopj.android.http.RequestParams;
import com.fendato.magicwand_X.BasicActivity;
import com.fendato.magicwand_X.MagicWandApplication;
import com.fendato.magicwand_X.R;
import com.fendato.magicwand_X.activity.vip.MagicWandTestCurr;
import com.fendato.magicwand_X.data.MagicWandApi;
import com.fendato.magicwand_X.data.MagicWandChannelData;
import com.fendato.magicwand_X.db.MySQLiteStatement;
import com.fendato.magicwand_X.http.MagicWandHttpCorner;
import com.fendato.magicwand_X.http.UserManage;

import java.io.File;
import java.io.FileNotFoundException;
import java.text.SimpleDateFormat;
import java.util.Date;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

public class MagicWandSystemzPrivate extends BasicActivity {

	private GroupItemWidgetUserinfo systemz_set_curr_channel,
			rl_user_info_private, rl_user_info_account;
	private MagicWandChannelData data;
	private EditText et_gxqm_content;
	private ImageButton ib_camera;
	private ImageView iv_head;
	private TextView tv_head_right,tv_gxqm_lenght_hint,tv_username;
	/**
	 * Request codes that onActivityResult switches on: a camera or gallery result goes on to
	 * cropping, and a HOUXU result is the finished crop ready to upload.
	 */
	private static final int ZHAOXIANGJI = 0;// 相机
	private static final int XIANGCHE = 1;// 相册
	private static final int HOUXU = 2;// 后续
	private File file_tu, file_yuyin, file_shipin;// 图片，语音，视频
	/**
	 * Base name, without extension, of the camera's output file. It is set when the camera option
	 * is tapped and read again in onActivityResult to rebuild the same path, so both places must
	 * keep the same folder and ".jpg" suffix.
	 */
	private String tu_name;// 图片名字
	private static int START_YEAR = 1500, END_YEAR = 2100;
	/**
	 * Full path of the crop output. startPhotoZoom writes it and setPicToView reads it back to
	 * decide whether there is a file to upload.
	 */
	private String startPhotoZoomfileName;
	private Thread th = null;
	 /**
	  * Moves upload results to the UI and closes the loading dialog that getUpload opened. A
	  * message with what 0 carries the new avatar URL string, and what 1 carries the text to
	  * toast.
	  */
	 Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				DrabenoAlertDialog.closeDialog();
				Tools.setImageViewUrl(_this, (String) msg.obj, iv_head);
				break;
			case 1:
				DrabenoAlertDialog.closeDialog();
				toast((String) msg.obj);
				break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Restores the file names after the activity is recreated while the camera or cropper was
		// in front. A missing key falls back to an empty string.
		if (savedInstanceState != null) {
			tu_name = savedInstanceState.containsKey("tu_name") ? savedInstanceState
					.getString("tu_name") : "";
			startPhotoZoomfileName = savedInstanceState
					.containsKey("startPhotoZoomfileName") ? savedInstanceState
					.getString("startPhotoZoomfileName") : "";
		}
		setContentView(R.layout.magicwand_systemz_private);
		// onCreate already runs on the UI thread, so runOnUiThread runs this block at once, after
		// setContentView, so that every findViewById in initView resolves.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				setTitle("选择频道");
				setBack(new OnClickListener() {
					@Override
					public void onClick(View v) {
						_this.finish();
					}
				});
				initView();
			}
		});
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("tu_name", tu_name);
		outState.putString("startPhotoZoomfileName", startPhotoZoomfileName);
	}

	public void initView() {
		tv_head_right=(TextView) findViewById(R.id.tv_head_right);
		tv_head_right.setVisibility(View.VISIBLE);
		tv_head_right.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The signature is trimmed first, so whitespace-only input is rejected before any
				// request is sent. The preference cache is written only in onUpdateDone, so a
				// failed save leaves the old cached value in place.
				final String sign=et_gxqm_content.getText().toString().trim();
				if (sign.equals("")) {
					toast("请输入个性签名");
				} else {
					RequestParams params = new RequestParams();
					params.put("signature", sign);
					DrabenoAlertDialog.loadDialog(_this);
					UserManage.getInstance().setUserSignature(params,
							new DrabenoManager_I.OnAsynUpdateListener() {
								@Override
								public void onUpdateDone(String id) {
									DrabenoAlertDialog.closeDialog();
									toast("修改成功");
									new MagicWandCleanSP(_this).setSps(sign, "mp_signature");
								}
								@Override
								public void OnAsynRequestFail(String errorCode,
										String errorMsg) {
									DrabenoAlertDialog.closeDialog();
									toast(errorMsg);
								}
							});
				}
			}
		});
		// Reads the channel id from preferences, defaulting to "0", and shows the title of the
		// matching database row on the channel item.
		String ub_to_channel = MagicWandApplication.sp.getString("ub_to_channel", "0");
		MySQLiteStatement mysql = new MySQLiteStatement(_this);
		data = mysql.queryChannelItems(ub_to_channel);
		systemz_set_curr_channel = (GroupItemWidgetUserinfo) findViewById(R.id.systemz_set_curr_channel);
		systemz_set_curr_channel.setDesVal(data.getCb_title()).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(_this, MagicWandTestCurr.class));
			}
		});
		rl_user_info_private = (GroupItemWidgetUserinfo) findViewById(R.id.rl_user_info_private);
		rl_user_info_private.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(_this,MagicWandSystemzPrivateSetting.class));
			}
		});

		rl_user_info_account = (GroupItemWidgetUserinfo) findViewById(R.id.rl_user_info_account);
		rl_user_info_account.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(_this, MagicWandSystemzAccountSafe.class));
			}
		});
		et_gxqm_content=(EditText) findViewById(R.id.et_gxqm_content);
		tv_username=(TextView)findViewById(R.id.tv_username);
		tv_gxqm_lenght_hint=(TextView)findViewById(R.id.tv_gxqm_lenght_hint);
		iv_head=(ImageView)findViewById(R.id.iv_head);
		ib_camera=(ImageButton)findViewById(R.id.ib_camera);
		// Sets the counter to 0/50 as a starting value. The setText at the end of initView fires
		// the watcher, which then shows the loaded signature's real length.
		tv_gxqm_lenght_hint.setText(Html.fromHtml("<font color='#F42300'>0</font>/50"));//给html的String文本的颜色设置
		et_gxqm_content.addTextChangedListener(new TextWatcher()
		{
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
				Editable editable = et_gxqm_content.getText();
				int len = editable.length();

				// Over-length text is cut back to 50 characters. For example, a paste that makes
				// 53 characters with the cursor at 53 becomes 50 characters. The setText call
				// re-enters this watcher with length 50, and that pass updates the counter. The
				// cursor is then clamped from 53 to 50. The selection end is read before setText
				// because setText resets the selection.
				if (len > 50)
				{
					int selEndIndex = Selection.getSelectionEnd(editable);
					String str = editable.toString();
					//截取新字符串
					String newStr = str.substring(0, 50);
					et_gxqm_content.setText(newStr);
					editable = et_gxqm_content.getText();

					//新字符串的长度
					int newLen = editable.length();
					//旧光标位置超过字符串长度
					if (selEndIndex > newLen)
					{
						selEndIndex = editable.length();
					}
					//设置新光标所在的位置
					Selection.setSelection(editable, selEndIndex);

				}else
				{
					tv_gxqm_lenght_hint.setText(Html.fromHtml("<font color='#F42300'>"+len+"</font>/50"));//给html的String文本的颜色设置
				}
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{
				
			}
			@Override
			public void afterTextChanged(Editable s)
			{

			}
		});
		tv_username.setText(FieldVal.getUser());
		et_gxqm_content.setText(FieldVal.getSign());
		// Puts the cursor at the end of the loaded signature. This must come after setText, which
		// replaces the text and its selection.
		et_gxqm_content.setSelection(et_gxqm_content.getText().length());
		Tools.setImageViewUrl(_this, MagicWandApplication.sp.getString("avatar", ""), iv_head);
		ib_camera.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// 我的头像来自 选择头像弹出框
				final Dialog dialog = new Dialog(_this, R.style.dialog_head);
				Window win = dialog.getWindow();
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				LayoutInflater from = LayoutInflater.from(_this);
				final LinearLayout view = (LinearLayout) from.inflate(R.layout.vip_user_details_image_dialog, null);
				// 相册
				view.findViewById(R.id.vip_user_details_image_dialog_xiangji).setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Opens the gallery picker under XIANGCHE. The chosen image's content Uri
						// comes back as picdata.getData() and goes straight to the cropper.
						Intent i = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
						startActivityForResult(i, XIANGCHE);
						dialog.dismiss();
					}
				});
				// 拍照
				view.findViewById(R.id.vip_user_details_image_dialog_paizhao).setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// A fresh timestamp name is made on each tap. The camera writes its full
						// image to this file in the external storage root, and no data is returned
						// in the result intent, so the path must be rebuilt from tu_name
						// afterwards.
						tu_name = Tools.getStringDate();
						Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);// 调用android的相机
						intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Environment.getExternalStorageDirectory(), tu_name + ".jpg")));
						startActivityForResult(intent, ZHAOXIANGJI);
						dialog.dismiss();
					}
				});
				// 取消
				view.findViewById(R.id.vip_user_details_image_dialog_run).setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
				dialog.setContentView(view);
				dialog.setCanceledOnTouchOutside(true);
				win.setLayout(-1, -2);
				win.setGravity(Gravity.BOTTOM);
				dialog.show();
			}
		});
	}

	public void startPhotoZoom(Uri uri) {
		// Names the crop output with a 14-digit timestamp, accurate to the second, inside the
		// MagicWandApi.PICTURE folder.
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmss"); // 实例化一个日期格式器 
		Date date = new Date(); // 实例化一个日期 
		String str  = simpleDateFormat.format(date);  //得到日期格式 
		startPhotoZoomfileName = MagicWandApi.PICTURE + "/" + str + ".jpg";
		// Asks the system cropper for a square 1:1 selection scaled to 600x600 JPEG. Because
		// return-data is false, the result is written to the EXTRA_OUTPUT file and not returned as
		// a bitmap in the intent.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 600);
		intent.putExtra("outputY", 600);
		intent.putExtra("return-data", false);
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		intent.putExtra("noFaceDetection", true);
		intent.putExtra("scale", true);
		intent.putExtra("scaleUpIfNeeded", true);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(startPhotoZoomfileName)));
		startActivityForResult(intent, HOUXU);
	}

	/**
	 * Uploads the file named by startPhotoZoomfileName when the result intent carries extras or
	 * the crop output file exists.
	 */
	private void setPicToView(Intent picdata,int resultCode) {
		Bundle extras = picdata != null ? picdata.getExtras() : null;
		if (extras != null || (startPhotoZoomfileName != null && new File(startPhotoZoomfileName).exists())) {
			getUpload(startPhotoZoomfileName);
		}
	}

	/**
	 * Cancelled picks or crops do nothing.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent picdata) {
		super.onActivityResult(requestCode, resultCode, picdata);
		// A camera result can arrive after the activity was recreated, which is why tu_name is
		// restored in onCreate.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case ZHAOXIANGJI:
				// Must match the path given as EXTRA_OUTPUT when the camera was launched: the
				// external storage directory, a slash, tu_name, then ".jpg".
				File temp = new File(Environment.getExternalStorageDirectory()
						+ "/" + tu_name + ".jpg");
				this.startPhotoZoom(Uri.fromFile(temp));
				break;
			case XIANGCHE:
				this.startPhotoZoom(picdata.getData());
				break;
			case HOUXU:
				this.setPicToView(picdata,resultCode);
				break;

			default:
				break;
			}
		}
	}

	private void getUpload(String path) {
		DrabenoAlertDialog.loadDialog(_this);
		// If the file is missing, the FileNotFoundException is only printed. The post still goes
		// out carrying just the token.
		AjaxParams params = new AjaxParams();
		try {
			params.put("avatar", new File(path));
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} // 上传文件
		// The access token comes from preferences and is an empty string when none is stored.
		params.put("oauth_token", MagicWandApplication.sp.getString("access_token", ""));
		FinalHttp fh = new FinalHttp();
		fh.post("https://api.service.example/index.php/user/uploadAvatar", params, new AjaxCallBack<String>() {
			@Override
			public void onLoading(long count, long current) {
			}
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				// AjaxCallBack methods do not touch views directly. They post to myHandler, which
				// was created on the UI thread and so handles messages there.
				myHandler.obtainMessage(1, "上传失败").sendToTarget();
			}
			@Override
			public void onSuccess(String t) {
				try {
					// The response must hold state, msg and avatar. If any key is missing,
					// getString throws, and the catch below shows the generic failure even when
					// state is 1.
					JSONObject json = new JSONObject(t);
					int state = json.getInt("state");
					String msg = json.getString("msg");
					String avatar = json.getString("avatar");
					if (state == 1) {// 成功
						// Refreshes the stored user data on a background thread. Meanwhile the
						// handler shows the new avatar at once from the URL in the response,
						// without waiting for the refresh.
						th = new Thread(new Runnable() {
							@Override
							public void run() {
								MagicWandHttpCorner.refreshUser(_this);
								if (th != null && !th.isInterrupted()) {
									th.interrupt();
								}
							}
						});
						th.start();
						myHandler.obtainMessage(0, avatar).sendToTarget();
					} else {// 失败
						myHandler.obtainMessage(1, msg).sendToTarget();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					myHandler.obtainMessage(1, "上传失败").sendToTarget();
				}
			}
		});
	}
}
