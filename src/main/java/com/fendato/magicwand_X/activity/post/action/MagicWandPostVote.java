/*
 * Composes a vote post: a title, body text, up to four vote options (each with text and an
 * optional image), multi-select, anonymity and an expiry in days. Pressing the header button
 * checks the form, asks for a check code when the board's show_checkcode is positive, then posts a
 * runnable to a background HandlerThread that prepares each option in turn through InQueue. Each
 * prepared option is handed to the main-thread attachHandler, which uploads it with
 * buildVoteOption and appends the returned pv_id to votes_options. When every entry in
 * optionImgList is complete, the handler calls _pubVotePost to send the post itself. Children of
 * ll_vote_option and entries of optionImgList are kept index-aligned throughout.
 */
package com.fendato.magicwand_X.activity.post.action;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drabeno.entity.DrabenoEntity_I;
import com.drabeno.entity.DrabenoManager_I.OnAsynGetJsonObjectListener;
import com.drabeno.entity.DrabenoManager_I.OnAsynUpdateListener;
import com.drabeno.entity.RadioEntity;
import com.drabeno.framework.xmpp.entity.Bar;
import com.drabeno.util.DimensionUtility;
import com.drabeno.util.DrabenoAlertDialog;
import com.drabeno.util.IOUtil;
import com.drabeno.util.ImageUtil;
import com.drabeno.util.ToastMakeText;
import com.drabeno.widget.GroupItemWidgetUserinfo;
import com.drabeno.widget.MyToast;
import com.drabeno.widget.YMDialog;
import com.drabeno.widget.YMDialogRadio;
import com.drabeno.widget.YMDialogValidation;
import com.drabeno.widget.YMDialogValidation.OnValidationCallBackListener;
import com.loopj.android.http.RequestParams;
import com.fendato.magicwand_X.BasicActivity;
import com.fendato.magicwand_X.MagicWandApplication;
import com.fendato.magicwand_X.R;
import com.fendato.magicwand_X.http.data.PostManage;
import com.photoselector.model.PhotoModel;
import com.photoselector.ui.PhotoSelectorActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 投票帖窗体
 * @Title : MagicWandPostVote.java
 * @Package : com.fendato.magicwand_X.activity.post.action
 * @Description : 投票帖窗体
 */
public class MagicWandPostVote extends BasicActivity {

	/**
	 * Holds one inflated option row per vote option; row i matches optionImgList entry i.
	 */
	private LinearLayout ll_vote_option;
	private TextView tv_add_vote_position;

	private Bar bar;
	private long pb_id;
	private EditText et_post_title, et_apply_reason;
	private GroupItemWidgetUserinfo item_multi_select, item_validity, item_anonymous;
	private int icon_toggle_btn_off = R.drawable.icon_toggle_btn_off2;
	private int icon_toggle_btn_on = R.drawable.icon_toggle_btn_on2;
	/**
	 * Comma-joined pv_id values from uploaded options, e.g. "12,13,15", sent as votes_options. An
	 * upload callback adds a comma only when the string is already non-empty.
	 */
	private String votes_options = "";
	private LayoutInflater inflater;
	private RadioEntity validity_item = null;
	/**
	 * Once this many option rows exist, the "add option" control is hidden.
	 */
	private final int OPTION_COUNT = 4;

	protected String et_post_titleVal = "", et_apply_reasonVal, validationNumberVal = "";
	/**
	 * Lock taken by InQueue around the preparation of a single option.
	 */
	private Object mutex = new Object();

	private Handler mCheckMsgHandler;
	private HandlerThread mCheckMsgThread;
	private boolean m_bIsRunning = false;
	/**
	 * Set by the upload loop when it starts and cleared by closeThread. The loop checks it before
	 * each option, so clearing it stops a loop that is already running, which removeCallbacks
	 * alone cannot do.
	 */
	private volatile boolean isstart = false;
	/**
	 * Runs on the background HandlerThread. The guard keeps a second post from starting a parallel
	 * pass while one is active.
	 */
	Runnable runnable = new Runnable() {
		public void run() {
			if (!isstart) {
				isstart = true;
				if (optionImgList != null && optionImgList.size() > 0) {
					// Walks the options by index so that InQueue can find the matching row in
					// ll_vote_option, then waits one second before the next option.
					for (int i = 0; isstart && i < optionImgList.size(); i++) {
						InQueue(optionImgList.get(i), i);
						SystemClock.sleep(1000);
					}
				}
			}
		}
	};
	/**
	 * Message codes sent from InQueue to attachHandler: upload one option, an option was already
	 * complete, or preparation failed.
	 */
	final int H_POST_ATTACH = 1;
	final int H_POST_ATTACH_COMPLETE = 2;
	final int H_POST_ATTACH_ERROR = 3;
	/**
	 * Built during field initialisation on the thread that creates the activity, so its callbacks
	 * run there and not on the background thread.
	 */
	Handler attachHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
				case H_POST_ATTACH:
					ParamsObject po = (ParamsObject) msg.obj;
					// po.params holds pv_name and, when the option has an image, the compressed
					// file.
					PostManage.getInstance().buildVoteOption(po.params, new OnAsynGetJsonObjectListener() {

						@Override
						public void OnGetJSONObjectDone(JSONObject jo) {
							// Marking the model complete lets a later attempt skip this option.
							// Its pv_id is already in votes_options.
							po.pm.setComplete(1);
							optionImgList.set(po.index, po.pm);

							try {
								if (votes_options.length() > 0) {
									votes_options = new StringBuilder(votes_options).append(",").toString();
								}

								votes_options = new StringBuilder(votes_options).append(jo.getString("pv_id")).toString();
							} catch (JSONException e) {
								e.printStackTrace();
							}
							// Only the reply that completes every option publishes the post.
							// Other replies just append their id.
							if (isstart && allOptionsComplete()) {
								closeThread(0);
								_pubVotePost();
							}
						}

						@Override
						public void OnAsynRequestFail(String errorCode, String errorMsg) {
							// Any single failed option upload stops the loop, closes the loading
							// dialog and shows a failure toast.
							closeThread(1);
						}
					});
					break;
				// Sent when the last option was already complete from an earlier attempt. If all
				// options are now done, publishing starts here, because no upload reply will
				// arrive to trigger it.
				case H_POST_ATTACH_COMPLETE:
					if (isstart && allOptionsComplete()) {
						closeThread(0);
						_pubVotePost();
					}
					break;
				case H_POST_ATTACH_ERROR:
					closeThread(1);
					break;
				default:
					break;
			}
			return false;
		}
	});
	/**
	 * One PhotoModel per option row; an entry with no original path means the option has no image.
	 */
	private ArrayList<PhotoModel> optionImgList = new ArrayList<PhotoModel>();
	private DisplayMetrics dm;
	/**
	 * Row index of the option whose image is being picked, read again in onActivityResult. It is
	 * saved in the bundle so a result that arrives after the activity is recreated still reaches
	 * the right row.
	 */
	private int optionIndex;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Restores the option list and location fields; initView later rebuilds one row per
		// restored entry.
		if (savedInstanceState != null) {
			optionIndex = savedInstanceState.containsKey("optionIndex") ? savedInstanceState.getInt("optionIndex") : 0;
			pt_adsress = savedInstanceState.containsKey("pt_adsress") ? savedInstanceState.getString("pt_adsress") : "";
			pt_long = savedInstanceState.containsKey("pt_long") ? savedInstanceState.getString("pt_long") : "";
			pt_lat = savedInstanceState.containsKey("pt_lat") ? savedInstanceState.getString("pt_lat") : "";
			optionImgList = (ArrayList<PhotoModel>) (savedInstanceState.containsKey("optionImgList") ? savedInstanceState.getSerializable("optionImgList") : new ArrayList<PhotoModel>());
		}

		mCheckMsgThread = new HandlerThread("check-message-coming");
		mCheckMsgThread.start();

		// The upload runnable is posted to this handler and runs on the background thread.
		// handleMessage only shows a toast and is not reached by post(runnable).
		mCheckMsgHandler = new Handler(mCheckMsgThread.getLooper()) {
			@Override
			public void handleMessage(Message msg) {
				toast("callback");
			};
		};

		// Expects both extras; without them getExtras or getLong fails.
		pb_id = getIntent().getExtras().getLong("pb_id");
		bar = (Bar) getIntent().getExtras().getSerializable("bar");

		// onCreate already runs on the UI thread, so this runs at once, before onCreate returns.
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				setContentView(R.layout.magicwand_post_vote);
				initView();
			}
		});
	}

	@Override
	public void onSaveInstanceState(Bundle bundle) {
		super.onSaveInstanceState(bundle);
		bundle.putInt("optionIndex", optionIndex);
		bundle.putString("pt_lat", pt_lat);
		bundle.putString("pt_long", pt_long);
		bundle.putString("pt_adsress", pt_adsress);
		bundle.putSerializable("optionImgList", optionImgList);
	}

	/**
	 * @Title : initView
	 * @Description : 初始化
	 * @return void
	 */
	private void initView() {
		dm = DimensionUtility.getDm(_this);
		setTitle("投票帖");

		setBack(new OnClickListener() {

			@Override
			public void onClick(View v) {
				_this.finish();
			}
		});

		TextView tv_head = (TextView) findViewById(R.id.tv_head_right);

		tv_head.setVisibility(View.VISIBLE);
		tv_head.setText("发帖");
		tv_head.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				et_post_titleVal = et_post_title.getText().toString().trim();

				if (et_post_titleVal.length() <= 0) {
					new ToastMakeText(_this).toast("请填写标题");
					return;
				} else {
					et_apply_reasonVal = et_apply_reason.getText().toString().trim();

					if (et_apply_reasonVal.length() <= 0) {
						new ToastMakeText(_this).toast("请填写内容");
						return;
					}
				}

				// At least one option row is required, and every row must have non-blank
				// description text; the first empty row stops the submit.
				if (ll_vote_option.getChildCount() <= 0) {
					new ToastMakeText(_this).toast("请新建投票选项");
					return;
				} else {
					boolean isSubmit = true;
					for (int i = 0; i < ll_vote_option.getChildCount(); i++) {
						View childLayout = ll_vote_option.getChildAt(i);
						EditText optionDes = (EditText) childLayout.findViewById(R.id.et_post_title);

						if (optionDes.getText().toString().trim().length() <= 0) {
							new ToastMakeText(_this).toast("请填写投票选项描述");
							isSubmit = false;
							break;
						}
					}

					if (isSubmit) {
						// With a check code required, the upload starts only from the dialog's
						// submit callback, and the entered code is kept for _pubVotePost.
						if (bar.show_checkcode > 0) {
							final YMDialogValidation ymdialog = new YMDialogValidation(_this);
							ymdialog.setOnValidationCallBackListener(new OnValidationCallBackListener() {

								@Override
								public void onSubmitValidation(String validationNumber) {
									ymdialog.dismiss();
									validationNumberVal = validationNumber;

									if (mCheckMsgHandler != null && runnable != null) {
										// The loading dialog stays open until publishing finishes
										// or closeThread(1) runs.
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
				}
			}
		});

		ll_vote_option = (LinearLayout) findViewById(R.id.ll_vote_option);

		tv_add_vote_position = (TextView) findViewById(R.id.tv_add_vote_position);
		et_post_title = (EditText) findViewById(R.id.et_post_title);
		et_apply_reason = (EditText) findViewById(R.id.et_apply_reason);
		item_multi_select = (GroupItemWidgetUserinfo) findViewById(R.id.item_multi_select);
		item_multi_select.setImageArr(false).setImageLeft((isMultiSelect > 0) ? icon_toggle_btn_on : icon_toggle_btn_off, multiSelectListener);
		item_validity = (GroupItemWidgetUserinfo) findViewById(R.id.item_validity);
		item_validity.setImageArr(false).setDesVal("99天");
		item_validity.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				ArrayList<DrabenoEntity_I> al = new ArrayList<DrabenoEntity_I>();
				RadioEntity re = new RadioEntity();
				re.id = 7;
				re.name = "1周";
				al.add(re);
				RadioEntity re1 = new RadioEntity();
				re1.id = 30;
				re1.name = "1个月";
				al.add(re1);
				RadioEntity re2 = new RadioEntity();
				re2.id = 0;
				re2.name = "自定义";
				al.add(re2);

				final YMDialogRadio ym = new YMDialogRadio(_this, al, null);
				ym.setTitle("选择投票有效期选项").setSelectListener(new YMDialogRadio.OnSelectListener() {

					@Override
					public void onSelect(DrabenoEntity_I drabenoEntity_I) {
						ym.dismiss();
						validity_item = (RadioEntity) drabenoEntity_I;

						// Ids 7 and 30 are fixed day counts. Id 0 opens a dialog for a custom
						// number of days, pre-filled with the current validity.
						if (validity_item.id == 7 || validity_item.id == 30) {
							item_validity.setDesVal(validity_item.name);
							validity = (int) validity_item.id;
						} else {
							final YMDialog ymDialog = new YMDialog(_this, 4);
							ymDialog.setHintMsg("输入自定义的天数<br/>" + "<font color='#F44A4A'>限制为1-99天</font>");
							ymDialog.setEtTitle("", false);
							if (validity > 0) {
								ymDialog.setYqm(new StringBuilder(String.valueOf(validity)).toString());
							}
							ymDialog.setConfigButton("确定", new OnClickListener() {

								@Override
								public void onClick(View view) {
									int day = 0;
									try {
										// Non-numeric input leaves day at 0, so it fails the range
										// check below and the dialog stays open.
										day = Integer.valueOf(ymDialog.getYqm());
									} catch (Exception e) {}

									if (day > 0 && day <= 99) {
										ymDialog.dismiss();
										// Entering "15", for example, sets validity to 15 and
										// shows "15天". Entering "0" or "100" only shows the range
										// toast.
										validity_item.id = validity = day;
										item_validity.setDesVal(validity_item.id + "天");
									} else {
										new ToastMakeText(_this).toast("定义天数限制为1-99天");
									}
								}
							});
						}
					}
				});
			}
		});

		item_anonymous = (GroupItemWidgetUserinfo) findViewById(R.id.item_anonymous);
		item_anonymous.setImageArr(false).setImageLeft((isAnonymous > 0) ? icon_toggle_btn_on : icon_toggle_btn_off, anonymousListener);
		this.inflater = getLayoutInflater();
		tv_add_vote_position.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				__initVotePosition(1);
			}
		});

		// Rebuilds the rows for restored state. Each __initVotePosition call appends a blank
		// PhotoModel, which is then replaced by the saved one at the same index, keeping the list
		// and rows aligned.
		ArrayList<PhotoModel> restoredImgList = optionImgList;
		optionImgList = new ArrayList<PhotoModel>();
		for (int i = 0; i < restoredImgList.size(); i++) {
			__initVotePosition(1);
			optionImgList.set(i, restoredImgList.get(i));
		}
	}

	/**
	 * Type 0 only stops the loop; a positive type also closes the loading dialog and reports an
	 * image upload failure.
	 */
	private void closeThread(int type) {
		if (mCheckMsgHandler != null && runnable != null) {
			mCheckMsgHandler.removeCallbacks(runnable);
		}
		if (type > 0) {
			DrabenoAlertDialog.closeDialog();
			new ToastMakeText(_this).toast("上传图片失败，请重试！");
		}
		isstart = false;
	}

	/**
	 * Returns true for an empty list as well.
	 */
	private boolean allOptionsComplete() {
		for (PhotoModel pm : optionImgList) {
			if (pm.getComplete() <= 0) {
				return false;
			}
		}
		return true;
	}

	/**
	 * 处理单个投票选项：压缩选项图片并提交上传
	 */
	public void InQueue(final PhotoModel photoModel, final int i) {
		synchronized (mutex) {
			// Options finished in an earlier attempt are not uploaded again.
			if (photoModel.getComplete() <= 0) {
				final RequestParams params = new RequestParams();
				// Reads the option text from the row at the same index, so rows and list entries
				// must still be aligned.
				params.put("pv_name", ((EditText) ll_vote_option.getChildAt(i).findViewById(R.id.et_post_title)).getText().toString().trim());

				File oFile = null;
				// Options without an image go straight to upload with only pv_name.
				if (photoModel.getOriginalPath() != null && !photoModel.getOriginalPath().equals("")) {
					File original = new File(photoModel.getOriginalPath());

					// A missing image file fails the whole upload through H_POST_ATTACH_ERROR.
					if (!IOUtil.fileExists(photoModel.getOriginalPath())) {
						attachHandler.obtainMessage(H_POST_ATTACH_ERROR).sendToTarget();
						return;
					}

					FileInputStream fis = null;
					Bitmap oBitMap = null;
					try {
						fis = new FileInputStream(original);
						// Reads the whole file at once, with the buffer sized from available().
						byte[] buffer = new byte[fis.available()];
						fis.read(buffer);

						// Scales the image against 800 by 800, rotates it by the orientation
						// degree found for the file, and writes it to a new local image file for
						// upload.
						oBitMap = ImageUtil.PicZoom2(buffer, 800, 800);
						// 按图片方向信息旋转
						int degree = IOUtil.rotateBitmapDegreeIfNeed(original.getAbsolutePath());

						if (degree > 0) {
							oBitMap = IOUtil.rotateBitmapByDegree(oBitMap, degree);
						}

						oFile = IOUtil.makeLocalImage(oBitMap, null);
					} catch (Exception e) {
					} finally {
						try {
							if (fis != null) {
								fis.close();
							}
							// The bitmap is no longer needed once it has been written to oFile.
							if (oBitMap != null && !oBitMap.isRecycled()) {
								oBitMap.recycle();
							}
							System.gc();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}

					try {
						params.put("file", oFile);
					} catch (FileNotFoundException e) {
						e.printStackTrace();
						attachHandler.obtainMessage(H_POST_ATTACH_ERROR).sendToTarget();
						return;
					}
				}

				// Carries the row index, request parameters and model to the main thread, so the
				// reply can update the right list entry.
				final ParamsObject po = new ParamsObject();
				po.index = i;
				po.params = params;
				po.pm = photoModel;
				attachHandler.obtainMessage(H_POST_ATTACH, po).sendToTarget();
			} else {
				// A completed option triggers a completion check only at the last index. For
				// example, with three options already complete, only i = 2 sends the message.
				if (optionImgList.size() <= (i + 1)) {
					attachHandler.obtainMessage(H_POST_ATTACH_COMPLETE).sendToTarget();
				}
			}
		}
	}

	/**
	 * Sends the post with the settings, the collected option ids, the check code and the area read
	 * from shared preferences. Success closes the activity; failure closes the dialog and shows
	 * the server message.
	 */
	protected void _pubVotePost() {
		RequestParams params = new RequestParams();
		params.put("pb_id", pb_id);
		params.put("vote_ismulti", isMultiSelect);
		params.put("vote_expiration", validity);
		params.put("vote_anonymous", isAnonymous);
		params.put("votes_options", votes_options);
		params.put("ab_id", MagicWandApplication.sp.getString("area", ""));
		params.put("pt_long", pt_long);
		params.put("pt_lat", pt_lat);
		params.put("pt_adsress", pt_adsress);
		params.put("pt_title", et_post_titleVal);
		params.put("pt_content", et_apply_reasonVal);
		params.put("checkcode", validationNumberVal);

		PostManage.getInstance().pubVotePost(params, new OnAsynUpdateListener() {

			@Override
			public void onUpdateDone(String exsitID) {
				DrabenoAlertDialog.closeDialog();
				MyToast.showCustomToast(_this, "发帖成功");
				_this.finish();
			}

			@Override
			public void OnAsynRequestFail(String errorCode, String errorMsg) {
				DrabenoAlertDialog.closeDialog();
				new ToastMakeText(_this).toast(errorMsg);
			}
		});
	}

	@SuppressLint("InflateParams")
	private void __initVotePosition(final int count) {
		// Inflated without a parent; addView below attaches it.
		final View layout = this.inflater.inflate(R.layout.list_vote_option, null);
		final ImageView iv_del_option = (ImageView) layout.findViewById(R.id.iv_del_option);
		final ImageView iv_img = (ImageView) layout.findViewById(R.id.iv_img);

		iv_del_option.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// 释放imageview占用内存
				iv_img.setDrawingCacheEnabled(true);
				// Enables the drawing cache only to get and recycle its bitmap before the row is
				// removed.
				Bitmap cacheBitmap = iv_img.getDrawingCache();
				if (cacheBitmap != null && !cacheBitmap.isRecycled()) {
					cacheBitmap.recycle();
				}

				iv_img.setDrawingCacheEnabled(false);

				iv_del_option.setDrawingCacheEnabled(true);
				cacheBitmap = iv_del_option.getDrawingCache();
				if (cacheBitmap != null && !cacheBitmap.isRecycled()) {
					cacheBitmap.recycle();
				}

				iv_del_option.setDrawingCacheEnabled(false);

				// Takes the index before removing the row, then removes the list entry at that
				// same index so the two stay aligned. Deleting any row makes room for another one.
				int pos = ll_vote_option.indexOfChild(layout);
				ll_vote_option.removeView(layout);
				tv_add_vote_position.setVisibility(View.VISIBLE);

				if (pos >= 0 && optionImgList.size() > pos) {
					optionImgList.remove(pos);
				}
			}
		});

		iv_img.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Looked up at click time, because deleting an earlier row shifts this row's
				// index.
				optionIndex = ll_vote_option.indexOfChild(layout);
				
				Intent intent = new Intent(_this, PhotoSelectorActivity.class);
				intent.putExtra("key_max", 1);//最多选择几张
				intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
				_this.startActivityForResult(intent, 10002);
			}
		});

		// Each new row starts with an empty model, that is, an option without an image.
		optionImgList.add(new PhotoModel());
		ll_vote_option.addView(layout);

		if (ll_vote_option.getChildCount() >= OPTION_COUNT) {
			tv_add_vote_position.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {
			case 10002:
				if (resultCode == Activity.RESULT_OK) {
					if (data != null && data.getExtras() != null) {
						@SuppressWarnings("unchecked")
						ArrayList<PhotoModel> photos = (ArrayList<PhotoModel>) data.getExtras().getSerializable("photos");
						if (photos != null && !photos.isEmpty()) {
							PhotoModel pm = photos.get(0);
							// Only the first returned photo is used, matching the limit of one
							// photo requested from the picker.
							optionImgList.set(optionIndex, photos.get(0));
							
							ImageView iv_img = (ImageView) ll_vote_option.getChildAt(optionIndex).findViewById(R.id.iv_img);
							if (iv_img != null) {
								try {
									// The preview is decoded at 40 dp square; with a density of
									// 2.0 that is 80 by 80 pixels.
									Bitmap bm = ImageUtil.compressImage(IOUtil.getLocalImage(pm.getOriginalPath(), (int) (40 * dm.density), (int) (40 * dm.density)), 100);
									iv_img.setImageBitmap(bm);
								} catch (IOException e) {
									e.printStackTrace();
								}
							}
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

		// Recycles the drawing caches of each row's images before the rows and models are cleared.
		for (int i = 0; i < ll_vote_option.getChildCount(); i++) {
			View layout = ll_vote_option.getChildAt(i);
			ImageView iv_del_option = (ImageView) layout.findViewById(R.id.iv_del_option);
			ImageView iv_img = (ImageView) layout.findViewById(R.id.iv_img);

			// 释放imageview占用内存
			iv_img.setDrawingCacheEnabled(true);
			Bitmap cacheBitmap = iv_img.getDrawingCache();
			if (cacheBitmap != null && !cacheBitmap.isRecycled()) {
				cacheBitmap.recycle();
			}

			iv_img.setDrawingCacheEnabled(false);

			iv_del_option.setDrawingCacheEnabled(true);
			cacheBitmap = iv_del_option.getDrawingCache();
			if (cacheBitmap != null && !cacheBitmap.isRecycled()) {
				cacheBitmap.recycle();
			}

			iv_del_option.setDrawingCacheEnabled(false);
		}

		ll_vote_option.removeAllViews();
		optionImgList.clear();

		// Clears isstart so that a running loop stops at its next option before the background
		// thread quits.
		closeThread(0);
		mCheckMsgThread.quit();
	}

	@Override
	public void onBackPressed() {
		// Replaces the default back action with a confirmation dialog; the activity finishes only
		// on confirm.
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
	 * Hand-off record from the background thread to attachHandler.
	 */
	class ParamsObject {
		int index;
		RequestParams params;
		PhotoModel pm;
	}

	/**
	 * 1 means multi-select and is sent as vote_ismulti. The listener flips it between 1 and 0 and
	 * re-registers itself with the new icon.
	 */
	public int isMultiSelect = 1;;
	OnClickListener multiSelectListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			if (isMultiSelect <= 0) {
				isMultiSelect = 1;
				item_multi_select.setImageLeft(icon_toggle_btn_on, multiSelectListener);
			} else {
				isMultiSelect = 0;
				item_multi_select.setImageLeft(icon_toggle_btn_off, multiSelectListener);
			}
		}
	};

	// 匿名
	public int isAnonymous = 1;
	OnClickListener anonymousListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			if (isAnonymous <= 0) {
				isAnonymous = 1;
				item_anonymous.setImageLeft(icon_toggle_btn_on, anonymousListener);
			} else {
				isAnonymous = 0;
				item_anonymous.setImageLeft(icon_toggle_btn_off, anonymousListener);
			}
		}
	};

	/**
	 * Vote expiry in days, sent as vote_expiration: 99 by default, 7 or 30 from the preset
	 * choices, or a custom value from 1 to 99.
	 */
	private int validity = 99;
	/**
	 * Location fields sent with the post. They start empty and are carried across recreation
	 * through the saved bundle.
	 */
	private String pt_long = "";
	private String pt_lat = "";
	private String pt_adsress = "";
}
