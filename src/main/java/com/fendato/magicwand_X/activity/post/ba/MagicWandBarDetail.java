/*
 * Shows one bar's profile (name, picture, description, follower and post counts) and lets a user
 * whose bar.pm_to_pbr_id is 1 or 2 edit it. The header label switches between view and edit mode:
 * edit mode shows the camera button and enables the description. A new picture comes from either
 * the gallery or the camera, goes through the crop activity, and is saved as a JPEG whose path is
 * kept in fileName. Pressing the label again uploads the id, description and that file with
 * updateBar. tu_name and fileName are saved and restored with the instance state so that a pending
 * result still finds its paths.
 */
package com.fendato.magicwand_X.activity.post.ba;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drabeno.entity.DrabenoManager_I.OnAsynUpdateListener;
import com.drabeno.framework.xmpp.entity.Bar;
import com.drabeno.util.DrabenoAlertDialog;
import com.drabeno.util.Tools;
import com.loopj.android.http.RequestParams;
import com.fendato.magicwand_X.BasicActivity;
import com.fendato.magicwand_X.R;
import com.fendato.magicwand_X.data.MagicWandApi;
import com.fendato.magicwand_X.http.data.BarManage;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 项目名称：MagicWand
 * 类描述：吧介绍
 */
public class MagicWandBarDetail extends BasicActivity{
	
	/**
	 * Becomes editable only while the header label reads "完成"; its text is the description sent by
	 * updateBar.
	 */
	private TextView et_intro;
	private TextView tv_bar_des;
	private TextView tv_bar_name;
	private ImageButton ib_camera;
	private ImageView iv_head;
	private TextView tv_head_right;
	private Bar bar;
	private TextView ImageView;
	
	/**
	 * Request codes that route onActivityResult: ZHAOXIANGJI is used for the camera capture,
	 * XIANGCHE for the gallery pick and HOUXU for the crop result.
	 */
	private static final int ZHAOXIANGJI = 0;
	private static final int XIANGCHE = 1;
	private static final int HOUXU = 2;

	/**
	 * tu_name is the timestamp base name of the camera output file, and onActivityResult rebuilds
	 * the path from it. fileName is the path of the last saved cropped JPEG, and updateBar uploads
	 * it.
	 */
	private String tu_name = "";
	private String fileName = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Restoring both names lets a camera or crop result that arrives after the activity was
		// recreated still find its file.
		if(savedInstanceState != null){
			tu_name = savedInstanceState.getString("tu_name");
			fileName = savedInstanceState.getString("fileName");
		}
		Intent intent = getIntent();
		// The extras must hold a "bar"; initView and updateBar dereference it without a check.
		bar = (Bar)intent.getExtras().getSerializable("bar");
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				setContentView(R.layout.magicwand_bar_detail);
				initView();
			}
		});
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putString("tu_name", tu_name);
		outState.putString("fileName", fileName);
		super.onSaveInstanceState(outState);
	}
	
	private void initView(){
		setTitle("吧介绍");
		setBack(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				_this.finish();
			}
		});
		// Only these two role values get the edit control, and for other users the screen stays
		// read-only.
		if(bar.pm_to_pbr_id==2||bar.pm_to_pbr_id==1){
			tv_head_right = (TextView)findViewById(R.id.tv_head_right);
			tv_head_right.setVisibility(View.VISIBLE);
			tv_head_right.setText("编辑");
			tv_head_right.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// The label text doubles as the mode flag. "完成" means edit mode is
							// active, so a click submits; any other text switches into edit mode.
							if(tv_head_right.getText().toString().equals("完成")){
								// An empty description is rejected with a toast and no request is
								// sent.
								if(et_intro.getText().toString().equals("")){
									toast("吧简介不能为空");
								}else{
									updateBar();
								}
							}else{
								ib_camera.setVisibility(View.VISIBLE);
								tv_head_right.setText("完成");
								et_intro.setEnabled(true);
							}
						}
					});
				}
			});
		}
		
		et_intro = (TextView) findViewById(R.id.et_intro);
		et_intro.setText(bar.pb_descriptin);
		tv_bar_des = (TextView) findViewById(R.id.tv_bar_des);
		// Html.fromHtml colours the two counts; the four &nbsp; space them apart.
		tv_bar_des.setText(Html.fromHtml("关注<font color='#f54a4a'>"+bar.pb_attention_count+"</font>&nbsp;&nbsp;&nbsp;&nbsp;"
		                                +"帖子<font color='#f54a4a'>"+bar.pb_posts_count+"</font>"));
		tv_bar_name = (TextView) findViewById(R.id.tv_bar_name);
		tv_bar_name.setText(bar.pb_name);
		// Hidden until edit mode; updateBar hides it again on success.
		ib_camera = (ImageButton)findViewById(R.id.ib_camera);
		iv_head = (ImageView)findViewById(R.id.iv_head);
		Tools.setImageViewUrl(this, bar.pb_pic, iv_head);
		ib_camera.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Builds a bottom-anchored, full-width dialog with three actions: pick from the
				// gallery, take a photo, or dismiss. Each action dismisses the dialog after
				// starting its activity.
				final Dialog dialog = new Dialog(_this, R.style.dialog_head);
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				LinearLayout vip_user_details_image_dialog_layout = (LinearLayout) LayoutInflater.from(_this)
						.inflate(R.layout.vip_user_details_image_dialog, null);
				vip_user_details_image_dialog_layout.findViewById(R.id.vip_user_details_image_dialog_xiangji)
						                            .setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {								
						Intent i = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
						startActivityForResult(i, XIANGCHE);
						dialog.dismiss();
					}
				});
				vip_user_details_image_dialog_layout.findViewById(R.id.vip_user_details_image_dialog_paizhao)
						                            .setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// The name is stored in a field before launching, because the camera
						// result carries no path. The "output" extra tells the camera app where to
						// write the file.
						tu_name = Tools.getStringDate();
						Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
						intent.putExtra("output",Uri.fromFile(new File(Environment.getExternalStorageDirectory(),tu_name + ".jpg")));
						startActivityForResult(intent,ZHAOXIANGJI);
						dialog.dismiss();
					}
				});
				vip_user_details_image_dialog_layout.findViewById(R.id.vip_user_details_image_dialog_run)
						                            .setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						dialog.dismiss();
					}
				});
				dialog.setContentView(vip_user_details_image_dialog_layout);
				dialog.setCanceledOnTouchOutside(true);
				Window window = dialog.getWindow();
				window.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
				window.setGravity(Gravity.BOTTOM);
				dialog.show();
			}
		});
	}
	
	/**
	 * Sends the image to the crop activity with a 1:1 aspect and a 150×150 output. return-data
	 * makes the cropped bitmap come back in the result extras under "data", which setPicToView
	 * reads.
	 */
	public void startPhotoZoom(Uri uri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		// 设置裁剪
		intent.putExtra("crop", "true");
		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// outputX outputY 是裁剪图片宽高
		intent.putExtra("outputX", 150);
		intent.putExtra("outputY", 150);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, HOUXU);
	}

	/**
	 * Writes the returned bitmap as a quality-100 JPEG. fileName changes only after the stream
	 * opened, so if opening fails, fileName keeps its old value and the preview is not refreshed.
	 * With no extras, nothing happens.
	 */
	private void setPicToView(Intent picdata, int resultCode) {
		Bundle extras = picdata.getExtras();
		if (extras != null) {
			Bitmap bitmap = extras.getParcelable("data");

			FileOutputStream outStream = null;
			File file = new File(MagicWandApi.PICTURE);
			// Creates the folder tree so that FileOutputStream can open a file inside it.
			file.mkdirs();
			// A millisecond timestamp keeps each crop in its own file, so the path looks like
			// PICTURE + "/<millis>.jpg".
			String files = System.currentTimeMillis() + "";
			String path = MagicWandApi.PICTURE+ "/" + files + ".jpg";
			try {
				outStream = new FileOutputStream(path);
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outStream);
				fileName = path;
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				toast("图片保存失败");
				return;
			} finally {
				if (outStream != null) {
					try {
						outStream.flush();
						outStream.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			// Hands the refresh to the handler, which loads fileName into iv_head.
			handle.obtainMessage().sendToTarget();
		}
	}
	
	/**
	 * Created in a field initializer, so the handler binds to the thread that builds the activity
	 * (the main looper), and handleMessage may touch views.
	 */
	Handler handle = new Handler(new Handler.Callback() {
        
        @Override
        public boolean handleMessage(Message msg) {
        	Tools.setImageViewFile(_this, fileName, iv_head);
            return false;
        }
    });

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled results are ignored. Camera and gallery results both lead to the crop step,
		// and only the crop result is saved.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case ZHAOXIANGJI:
				// Rebuilds the same path that the capture intent was given, from tu_name.
				File temp = new File(Environment.getExternalStorageDirectory()
						+ "/" + tu_name + ".jpg");
				startPhotoZoom(Uri.fromFile(temp));
				break;
			case XIANGCHE:
				Uri originalUri = data.getData();
				startPhotoZoom(originalUri);
				break;
			case HOUXU:
				setPicToView(data, resultCode);
				break;
			}
		}
	}
	
	/**
	 * Sends the description and the picture as one multipart request. If fileName names no
	 * existing file, put throws, the exception is caught, and the request goes out without "file".
	 */
	public void updateBar(){
		RequestParams params = new RequestParams();
		params.put("pb_id", bar.pb_id);
		params.put("pb_descriptin", et_intro.getText().toString());
		try {
			params.put("file", new File(fileName));
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		// The loading dialog is closed in both callbacks.
		DrabenoAlertDialog.loadDialog(_this);
		BarManage.getInstance().updateBar(params, new OnAsynUpdateListener() {
			@Override
			public void OnAsynRequestFail(String arg0, String msg) {
				DrabenoAlertDialog.closeDialog();
				toast(msg);
			}
			@Override
			public void onUpdateDone(String arg0) {
				DrabenoAlertDialog.closeDialog();
				toast("修改完成");
				// On success, returns to view mode by undoing exactly what the edit click turned
				// on.
				ib_camera.setVisibility(View.GONE);
				tv_head_right.setText("编辑");
				et_intro.setEnabled(false);
			}
		});
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// Stops any JCVideoPlayer playback when the screen leaves the foreground.
		JCVideoPlayer.releaseAllVideos();
	}
}
