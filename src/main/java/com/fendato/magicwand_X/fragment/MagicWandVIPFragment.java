/*
 * Shows the signed-in user's profile page: a zoomable header with avatar, name, sex and VIP badge,
 * a column of navigation items, and up to two preview rows each for published posts, followed bars
 * and collected posts. onCreateView inflates the layout and __initView binds every view and click
 * target; each onStart then requests the center data, which _initBarInfo renders, and refills the
 * header from shared preferences. Changing the avatar is a chain of activity results: a camera
 * shot or gallery pick, then a crop into the file named by startPhotoZoomfileName, then getUpload,
 * whose outcome reaches myHandler as message 0 or 1. tu_name and startPhotoZoomfileName go into
 * the saved instance state so that chain can still find its files if the fragment is recreated
 * while another app is in front.
 */
package com.fendato.magicwand_X.fragment;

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
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ecloud.pulltozoomview.PullToZoomScrollViewEx;
import com.drabeno.entity.FieldVal;
import com.drabeno.entity.DrabenoEntity_I;
import com.drabeno.entity.DrabenoManager_I;
import com.drabeno.entity.RadioEntity;
import com.drabeno.framework.xmpp.entity.Bar;
import com.drabeno.framework.xmpp.entity.Friend;
import com.drabeno.framework.xmpp.entity.Post;
import com.drabeno.http.DrabenoException;
import com.drabeno.http.Response;
import com.drabeno.image.ImageShow;
import com.drabeno.util.DateUtil;
import com.drabeno.util.DimensionUtility;
import com.drabeno.util.DrabenoAlertDialog;
import com.drabeno.util.ToastMakeText;
import com.drabeno.util.Tools;
import com.drabeno.util.activity.ActivityCommonDataProcess;
import com.drabeno.util.activity.ActivityTools;
import com.drabeno.widget.GroupItemWidgetUserinfo;
import com.drabeno.widget.YMDialog;
import com.drabeno.widget.YMDialogRadio;
import com.loopj.android.http.RequestParams;
import com.fendato.magicwand_X.MagicWandApplication;
import com.fendato.magicwand_X.R;
import com.fendato.magicwand_X.activity.post.MagicWandPostMyAttrFriend;
import com.fendato.magicwand_X.activity.post.MagicWandPostMyAttrPostBa;
import com.fendato.magicwand_X.activity.post.MagicWandPostMyFriend;
import com.fendato.magicwand_X.activity.post.MagicWandPostMyKeepPost;
import com.fendato.magicwand_X.activity.post.MagicWandPostMyReleasePost;
import com.fendato.magicwand_X.activity.setting.MagicWandSystemzPrivate;
import com.fendato.magicwand_X.activity.setting.MagicWandSystemzTpl;
import com.fendato.magicwand_X.activity.setting.MagicWandSystemzVipCenter;
import com.fendato.magicwand_X.activity.vip.MagicWandVipUserInfo;
import com.fendato.magicwand_X.data.MagicWandApi;
import com.fendato.magicwand_X.http.MagicWandHttpCorner;
import com.fendato.magicwand_X.http.UserManage;
import com.fendato.magicwand_X.view.ViewUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MagicWandVIPFragment extends Fragment {


	/**
	 * Single shared instance; after the first call newInstance hands back this same object, views
	 * and state included.
	 */
	private static MagicWandVIPFragment fragment;

	public static MagicWandVIPFragment newInstance() {
		if (fragment != null)
			return fragment;
		return fragment = new MagicWandVIPFragment();
	}

	private LayoutInflater inflater;
	private PullToZoomScrollViewEx scrollView;

	/**
	 * 头部背景
	 */
	private ImageView iv_zoom;

	/**
	 * 头像
	 */
	private ImageView iv_head;
	/**
	 * 领取奖励小图标
	 */
	private ImageButton ib_get_gift;
	/**
	 * 领取奖励文字
	 */
	private TextView tv_click_gift_get_award;
	/**
	 * 数据载入进度条
	 */
	private ProgressBar pb_userinfo;
	/**
	 * 昵称
	 */
	private TextView tv_user_name;
	/**
	 * 性别
	 */
	private ImageView iv_user_sex;
	/**
	 * VIP
	 */
	private ImageView iv_vip;
	/**
	 * 进度文字
	 */
	private TextView tv_progress;
	/**
	 * 我的魔杖签名点击事件
	 */
	private LinearLayout ll_mp_sign;
	/**
	 * 我的魔杖签名
	 */
	private TextView tv_mp_sign;
	/**
	 * 帖子及吧信息整体布局
	 */
	private LinearLayout ll_bar_info;
	/**
	 * 个人资料
	 */
	private GroupItemWidgetUserinfo rl_user_info_info;
	/**
	 * VIP中心
	 */
	private GroupItemWidgetUserinfo rl_user_info_vip_center;
	/**
	 * 我的好友
	 */
	private GroupItemWidgetUserinfo rl_user_info_my_friend;
	/**
	 * 我关注的人
	 */
	private GroupItemWidgetUserinfo rl_user_info_my_attr;
	/**
	 * 整个滚动View
	 */
	private ScrollView rootView;
	/**
	 * 我发布了N个帖子
	 */
	private GroupItemWidgetUserinfo rl_user_info_my_post_post;
	/**
	 * 我关注的N个吧
	 */
	private GroupItemWidgetUserinfo rl_user_info_my_attr_post;
	/**
	 * 我收藏的N个帖子
	 */
	private GroupItemWidgetUserinfo rl_user_info_my_keep_post;
	/**
	 * 我发布的帖子列表布局
	 */
	private LinearLayout ll_user_info_my_post_post;
	/**
	 * 我关注的吧列表布局
	 */
	private LinearLayout ll_user_info_my_attr_bar;
	/**
	 * 我收藏的帖子列表布局
	 */
	private LinearLayout ll_user_info_my_keep_post;
	/**
	 * Read by __initView to size the zoom header: full screen width and 200dp high.
	 */
	private DisplayMetrics dm;
	protected double mp_complete = 0;
	protected int mp_isaward = 0;
	private View view;
	/**
	 * Holds the thread that refreshes the user after a successful upload; that thread reads this
	 * field itself.
	 */
	private Thread th = null;

	/**
	 * Runs on every start, so the center data is requested again and the header is refilled from
	 * preferences each time the page comes back. The avatar click handler is attached only when a
	 * stored avatar URL is non-empty; with an empty URL this method gives the head no click
	 * handler.
	 */
	@Override
	public void onStart() {
		super.onStart();
		_getMyCenterDataList();

		final String url = MagicWandApplication.sp.getString("avatar", "");
		if (!url.equals("")) {
			Tools.setImageViewUrl(getActivity(), url, iv_head);
			iv_head.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The three options are told apart only by id: 1 opens the photo source
					// dialog, 2 shows the current avatar full screen, 3 does nothing more.
					ArrayList<DrabenoEntity_I> al = new ArrayList<DrabenoEntity_I>();

					RadioEntity re = new RadioEntity();
					re.id = 1;
					re.name = "上传头像";
					al.add(re);

					re = new RadioEntity();
					re.id = 2;
					re.name = "查看头像";
					al.add(re);

					re = new RadioEntity();
					re.id = 3;
					re.name = "取消";
					al.add(re);

					final YMDialogRadio ym = new YMDialogRadio(getActivity(), al, null);
					ym.setTitle("选择").setSelectListener(new YMDialogRadio.OnSelectListener() {
						@Override
						public void onSelect(DrabenoEntity_I item) {
							// The choice dialog is dismissed before branching, which is why option
							// 3 needs no code of its own.
							ym.dismiss();
							final RadioEntity re = (RadioEntity) item;
							if (re.id == 1) {
								// Bottom dialog with three buttons: gallery, camera and cancel.
								final Dialog dialog = new Dialog(getActivity(), R.style.dialog_head);
								dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
								LinearLayout v = (LinearLayout) LayoutInflater.from(getActivity()).inflate(
										R.layout.vip_user_details_image_dialog, null);
								v.findViewById(R.id.vip_user_details_image_dialog_xiangji).setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										// 跳转到相册
										Intent i = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI); // 相册
										// The pick comes back through onActivityResult under
										// XIANGCHE, with the chosen image's Uri in the returned
										// intent.
										startActivityForResult(i, XIANGCHE);
										dialog.dismiss();
									}
								});
								v.findViewById(R.id.vip_user_details_image_dialog_paizhao).setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										// The generated name is kept in tu_name because the camera
										// writes straight to this EXTRA_OUTPUT file, and
										// onActivityResult rebuilds the same path from tu_name
										// rather than from the returned intent.
										tu_name = Tools.getStringDate();
										// 跳转到相机拍照
										Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
										intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Environment
												.getExternalStorageDirectory(), tu_name + ".jpg")));
										startActivityForResult(intent, ZHAOXIANGJI);
										dialog.dismiss();
									}
								});
								v.findViewById(R.id.vip_user_details_image_dialog_run).setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View arg0) {
										// 什么也不做取消后续
										dialog.dismiss();
									}
								});
								dialog.setContentView(v);
								dialog.setCanceledOnTouchOutside(true);
								Window w = dialog.getWindow();
								// Full width, content height and bottom gravity make the dialog
								// sit along the bottom edge of the screen.
								w.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
								w.setGravity(Gravity.BOTTOM);
								dialog.show();
							} else if (re.id == 2) {
								// 查看头像
								String[] images = {
									url
								};
								// url was captured when this listener was built in onStart, so an
								// avatar uploaded since then is shown here only after the next
								// onStart.
								ImageShow.jumpDisplayPic(images, 0, getActivity());
							} else if (re.id == 3) {
								// 关闭
							}
						}
					});
				}
			});
		}
		tv_user_name.setText(FieldVal.getUser());
		// The default for a missing key equals the compared value, so a user with no stored sex
		// gets the sex_nan drawable; any other stored value gets sex_nv.
		iv_user_sex.setImageResource(MagicWandApplication.sp.getString("ub_sex", "男").equals("男") ? R.drawable.sex_nan : R.drawable.sex_nv);
		iv_vip.setVisibility(FieldVal.isVip() ? View.VISIBLE : View.GONE);

		// If FieldVal.value of the stored signature comes back empty, the placeholder text is
		// shown; otherwise the stored signature itself is shown.
		tv_mp_sign.setText(FieldVal.value(MagicWandApplication.sp.getString("mp_signature", "暂无签名")).equals("") ? "暂无签名" : MagicWandApplication.sp.getString("mp_signature", "暂无签名"));

		ll_mp_sign.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ActivityTools.startActivity(getActivity(), MagicWandSystemzPrivate.class);
			}
		});
		// The background id is stored as an int with default 0 and turned into a string for
		// ViewUtils.getVIPheadBg.
		Tools.setImageViewResource(getActivity(), ViewUtils.getVIPheadBg(MagicWandApplication.sp.getInt("backgroundid", 0) + ""), iv_zoom);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Restores the camera file name and the crop output path so a result delivered to a
		// recreated fragment still finds its file; with no saved state both stay null until set.
		if (savedInstanceState != null) {
			tu_name = savedInstanceState.containsKey("tu_name") ? savedInstanceState.getString("tu_name") : "";
			startPhotoZoomfileName = savedInstanceState.containsKey("startPhotoZoomfileName") ? savedInstanceState.getString("startPhotoZoomfileName") : "";
		}
		view = inflater.inflate(R.layout.magicwand_vip_cafard, null);
		this.inflater = inflater;
		// dm must be set before __initView, which reads it to size the header.
		dm = DimensionUtility.getDm(getActivity());
		__initView();
		return view;
	}

	private String tu_name;

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Both names may still be null here if no photo flow has started yet.
		outState.putString("tu_name", tu_name);
		outState.putString("startPhotoZoomfileName", startPhotoZoomfileName);
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if (!hidden) {
			if (rootView != null) {
				rootView.smoothScrollTo(0, 0);
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// 回收背景的绘制缓存
		iv_zoom.setDrawingCacheEnabled(true);
		Bitmap cacheBitmap = iv_zoom.getDrawingCache();
		if (cacheBitmap != null && !cacheBitmap.isRecycled()) {
			cacheBitmap.recycle();
		}
		iv_zoom.setDrawingCacheEnabled(false);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	/**
	 * 初始化View
	 */
	private void __initView() {
		scrollView = (PullToZoomScrollViewEx) view.findViewById(R.id.scroll_view);

		// The cast applies after the multiply, so the header is 200dp tall at any density.
		LinearLayout.LayoutParams localObject = new LinearLayout.LayoutParams(dm.widthPixels, (int) (dm.density * 200));
		scrollView.setHeaderLayoutParams(localObject);

		rootView = scrollView.getRootView();
		rootView.smoothScrollTo(0, 0);
		iv_zoom = (ImageView) rootView.findViewById(R.id.iv_zoom);
		iv_zoom.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ActivityTools.startActivity(getActivity(), MagicWandSystemzTpl.class);
			}
		});
		iv_head = (ImageView) rootView.findViewById(R.id.iv_head);
		ib_get_gift = (ImageButton) rootView.findViewById(R.id.ib_get_gift);
		tv_click_gift_get_award = (TextView) rootView.findViewById(R.id.tv_click_gift_get_award);
		// Success and failure both end in the same hint dialog; only the text differs, with the
		// server's error message shown on failure.
		ib_get_gift.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UserManage.getInstance().getAward(new RequestParams(), new DrabenoManager_I.OnAsynGetJsonObjectListener() {
					@Override
					public void OnGetJSONObjectDone(JSONObject jo) {
						_getAwardHint("领取成功");
					}

					@Override
					public void OnAsynRequestFail(String errorCode, String errorMsg) {
						_getAwardHint(errorMsg);
					}
				});
			}
		});
		pb_userinfo = (ProgressBar) rootView.findViewById(R.id.pb_userinfo);
		tv_user_name = (TextView) rootView.findViewById(R.id.tv_user_name);
		iv_user_sex = (ImageView) rootView.findViewById(R.id.iv_user_sex);
		iv_vip = (ImageView) rootView.findViewById(R.id.iv_vip);
		tv_progress = (TextView) rootView.findViewById(R.id.tv_progress);
		ll_mp_sign = (LinearLayout) rootView.findViewById(R.id.ll_mp_sign);
		tv_mp_sign = (TextView) rootView.findViewById(R.id.tv_mp_sign);
		rootView.findViewById(R.id.ib_userinfo_setting).setVisibility(View.GONE);

		ll_bar_info = (LinearLayout) rootView.findViewById(R.id.ll_bar_info);

		rl_user_info_info = (GroupItemWidgetUserinfo) rootView.findViewById(R.id.rl_user_info_info);
		rl_user_info_info.setDes("个人资料").setDesVal("").setBorderBottom(false).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				ActivityTools.startActivity(getActivity(), MagicWandVipUserInfo.class);
			}
		});

		rl_user_info_vip_center = (GroupItemWidgetUserinfo) rootView.findViewById(R.id.rl_user_info_vip_center);
		rl_user_info_vip_center.setDes("VIP中心").setDesVal("高级功能尊享特权").setBorderBottom(false).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				ActivityTools.startActivity(getActivity(), MagicWandSystemzVipCenter.class);
			}
		});

		rl_user_info_my_friend = (GroupItemWidgetUserinfo) rootView.findViewById(R.id.rl_user_info_my_friend);
		rl_user_info_my_friend.setDes("我的好友").setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				ActivityTools.startActivity(getActivity(), MagicWandPostMyFriend.class);
			}
		});

		rl_user_info_my_attr = (GroupItemWidgetUserinfo) rootView.findViewById(R.id.rl_user_info_my_attr);
		rl_user_info_my_attr.setDes("我关注的人").setBorderBottom(false).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				ActivityTools.startActivity(getActivity(), MagicWandPostMyAttrFriend.class);
			}
		});

		rl_user_info_my_post_post = (GroupItemWidgetUserinfo) rootView.findViewById(R.id.rl_user_info_my_post_post);
		// The counts start at 0 and are replaced by _initBarInfo once the center data arrives.
		rl_user_info_my_post_post.setDes("发布0个帖子").setBorderBottom(true).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				ActivityTools.startActivity(getActivity(), MagicWandPostMyReleasePost.class);
			}
		});

		ll_user_info_my_post_post = (LinearLayout) rootView.findViewById(R.id.ll_user_info_my_post_post);

		rl_user_info_my_attr_post = (GroupItemWidgetUserinfo) rootView.findViewById(R.id.rl_user_info_my_attr_post);
		rl_user_info_my_attr_post.setDes("关注0个吧").setBorderBottom(true).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				ActivityTools.startActivity(getActivity(), MagicWandPostMyAttrPostBa.class);
			}
		});
		ll_user_info_my_attr_bar = (LinearLayout) rootView.findViewById(R.id.ll_user_info_my_attr_bar);

		rl_user_info_my_keep_post = (GroupItemWidgetUserinfo) rootView.findViewById(R.id.rl_user_info_my_keep_post);
		rl_user_info_my_keep_post.setDes("收藏0个帖子").setBorderBottom(true).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				ActivityTools.startActivity(getActivity(), MagicWandPostMyKeepPost.class);
			}
		});
		ll_user_info_my_keep_post = (LinearLayout) rootView.findViewById(R.id.ll_user_info_my_keep_post);
	}

	private void _getMyCenterDataList() {
		// Success hands the whole JSON object to _initBarInfo; failure only shows errorMsg as a
		// toast and leaves the previous rows in place.
		UserManage.getInstance().getMyCenterDataList(new RequestParams(), new DrabenoManager_I.OnAsynGetJsonObjectListener() {
			@Override
			public void OnAsynRequestFail(String errorCode, String errorMsg) {
				new ToastMakeText(getActivity()).toast(errorMsg);
			}

			@Override
			public void OnGetJSONObjectDone(JSONObject jo) {
				_initBarInfo(jo);
			}
		});
	}

	/**
	 * Renders three sections the same way: a count label, then up to two clickable rows. Each
	 * section is guarded by its own has check and try, so a missing or malformed section leaves
	 * the others intact; a JSONException partway through a section keeps the rows already added.
	 * The label uses the server's count, which can be larger than the number of rows shown.
	 */
	private void _initBarInfo(JSONObject jo) {
		ll_bar_info.setVisibility(View.VISIBLE);

		// 我发布的帖子（最多显示两条）
		if (jo.has("mypub_posts")) {
			try {
				JSONObject mypub_posts = jo.getJSONObject("mypub_posts");
				int mypub_posts_count = mypub_posts.getInt("mypub_posts_count");
				rl_user_info_my_post_post.setDes("发布" + mypub_posts_count + "个帖子");
				JSONArray mypub_posts_list;
				// A missing or JSON-null list becomes an empty array, so the label still updates
				// and the old rows are cleared with nothing added.
				if (mypub_posts.has("mypub_posts_list") && !mypub_posts.isNull("mypub_posts_list")) {
					mypub_posts_list = mypub_posts.getJSONArray("mypub_posts_list");
				} else {
					mypub_posts_list = new JSONArray();
				}
				int length;
					// Clearing first stops repeated onStart calls from stacking duplicate rows.
					ll_user_info_my_post_post.removeAllViews();

				// Caps the rows at two: a list of 5 gives 2, a list of 1 gives 1, an empty list
				// gives 0.
				if (mypub_posts_list.length() > 2) {
					length = 2;
				} else {
					length = mypub_posts_list.length();
				}
				for (int i = 0; i < length; i++) {
					InitFindViewByIDView ifvbiv = new InitFindViewByIDView();
					// final so the click listener can capture the post and open its detail by
					// pt_id.
					final Post post = new Post(mypub_posts_list.getJSONObject(i));
					ifvbiv.v.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {
							ActivityCommonDataProcess.startPostDetail(post.pt_id, getActivity());
						}
					});
					ifvbiv.tv_post_title.setText(post.pt_title);
					ifvbiv.tv_post_des.setText(post.pb_name);
					// The 1000L factor turns seconds into milliseconds in long arithmetic, so a
					// value of 1500000000 becomes 1500000000000 instead of wrapping as int
					// multiplication would.
					ifvbiv.tv_post_time.setText(DateUtil.getShortTime(post.pt_ctime * 1000L) + "");
					ll_user_info_my_post_post.addView(ifvbiv.v);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		// 我关注的吧（最多显示两条）
		if (jo.has("myfollow_bar")) {
			try {
				JSONObject myfollow_bar = jo.getJSONObject("myfollow_bar");
				int myfollow_bar_count = myfollow_bar.getInt("myfollow_bar_count");
				rl_user_info_my_attr_post.setDes("关注" + myfollow_bar_count + "个吧");
				JSONArray myfollow_bar_list;
				if (myfollow_bar.has("myfollow_bar_list") && !myfollow_bar.isNull("myfollow_bar_list")) {
					myfollow_bar_list = myfollow_bar.getJSONArray("myfollow_bar_list");
				} else {
					myfollow_bar_list = new JSONArray();
				}
				int length;
				// Cleared for the same reason as the published-post rows.
				ll_user_info_my_attr_bar.removeAllViews();
				if (myfollow_bar_list.length() > 2) {
					length = 2;
				} else {
					length = myfollow_bar_list.length();
				}
				for (int i = 0; i < length; i++) {
					InitFindViewByIDView ifvbiv = new InitFindViewByIDView();
					final Bar bar = new Bar(myfollow_bar_list.getJSONObject(i));
					ifvbiv.v.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {
							ActivityCommonDataProcess.startBarDetail(bar.pb_id, getActivity());
						}
					});
					// Bar rows show name and description only; the time view keeps whatever the
					// row layout gives it.
					ifvbiv.tv_post_title.setText(bar.pb_name);

					ifvbiv.tv_post_des.setText(bar.pb_descriptin);
					ll_user_info_my_attr_bar.addView(ifvbiv.v);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		// 我收藏的帖子（最多显示两条）
		if (jo.has("mycollect_posts")) {
			try {
				JSONObject mycollect_posts = jo.getJSONObject("mycollect_posts");
				int mycollect_posts_count = mycollect_posts.getInt("mycollect_posts_count");
				rl_user_info_my_keep_post.setDes("收藏" + mycollect_posts_count + "个帖子");
				JSONArray mycollect_posts_list;
				if (mycollect_posts.has("mycollect_posts_list") && !mycollect_posts.isNull("mycollect_posts_list")) {
					mycollect_posts_list = mycollect_posts.getJSONArray("mycollect_posts_list");
				} else {
					mycollect_posts_list = new JSONArray();
				}
				int length;
				ll_user_info_my_keep_post.removeAllViews();
				if (mycollect_posts_list.length() > 2) {
					length = 2;
				} else {
					length = mycollect_posts_list.length();
				}
				for (int i = 0; i < length; i++) {
					InitFindViewByIDView ifvbiv = new InitFindViewByIDView();
					final Post post = new Post(mycollect_posts_list.getJSONObject(i));
					ifvbiv.v.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {
							ActivityCommonDataProcess.startPostDetail(post.pt_id, getActivity());
						}
					});
					ifvbiv.tv_post_title.setText(post.pt_title);
					// The publisher field is parsed as a separate JSON text. A parse failure ends
					// the collected-posts section through the DrabenoException catch.
					JSONObject publisher = new Response(new String(post.publisher)).asJSONObject();
					Friend friend = new Friend(publisher);
					// The second line of a collected-post row shows the publisher's user value
					// rather than the bar name used for published posts.
					ifvbiv.tv_post_des.setText(friend.getUser() + "");
					ll_user_info_my_keep_post.addView(ifvbiv.v);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (DrabenoException e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * One inflated preview row with its three text views. Field initializers run in order, so v is
	 * inflated before the lookups; it uses the fragment's inflater field, so it can only be built
	 * after onCreateView.
	 */
	class InitFindViewByIDView {
		View v = inflater.inflate(R.layout.list_my_bar_post, null);
		TextView tv_post_title = (TextView) v.findViewById(R.id.tv_post_title);
		TextView tv_post_des = (TextView) v.findViewById(R.id.tv_post_des);
		TextView tv_post_time = (TextView) v.findViewById(R.id.tv_post_time);
	}

	/*
	 * 奖励弹框提示
	 */
	private void _getAwardHint(String hint) {
		final YMDialog ym = new YMDialog(getActivity(), 1);
		// The only button just dismisses the dialog; the hint carries all the information.
		ym.setHintMsg(hint).setTitle("温馨提示").setConfigButton("确定", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ym.dismiss();
			}
		});
	}

	/**
	 * Request codes that route results in onActivityResult: camera capture, gallery pick and crop,
	 * in that order of the chain.
	 */
	private static final int ZHAOXIANGJI = 0;
	private static final int XIANGCHE = 1;
	private static final int HOUXU = 2;
	/**
	 * Created without a Looper, so it binds to the thread that constructs the fragment; the upload
	 * callbacks post here so UI changes run on that thread. what 0 carries the new avatar URL,
	 * what 1 an error text, and both close the loading dialog opened in getUpload.
	 */
	Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				DrabenoAlertDialog.closeDialog();

				// iv_head is null until __initView has run.
				if (iv_head != null) {
					Tools.setImageViewUrl(getActivity(), (String) msg.obj, iv_head);
				}
				break;
			case 1:
				DrabenoAlertDialog.closeDialog();
				new ToastMakeText(getActivity()).toast((String) msg.obj);
				break;
			}
		}
	};
	/**
	 * Path of the crop output, set by startPhotoZoom and read by setPicToView when the crop
	 * returns; kept in the saved state with tu_name.
	 */
	private String startPhotoZoomfileName;

	/**
	 * 裁剪图片方法实现
	 * 
	 * @param uri
	 */
	public void startPhotoZoom(Uri uri) {
		// 用户头像裁剪后的图片名称
		SimpleDateFormat m_format = new SimpleDateFormat("yyyyMMddHHmmss");
		// The pattern yields a 14-digit name down to the second, so two crops started within the
		// same second share one file name.
		java.util.Date now = new Date(System.currentTimeMillis());
		String userheadpath = m_format.format(now);
		startPhotoZoomfileName = MagicWandApi.PICTURE + "/" + userheadpath + ".jpg";
		// Crop request: 1:1 aspect, 600 by 600 output, JPEG written to startPhotoZoomfileName,
		// with the result coming back under HOUXU.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		// 设置裁剪
		intent.putExtra("crop", "true");
		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// outputX outputY 是裁剪图片宽高
		intent.putExtra("outputX", 600);
		intent.putExtra("outputY", 600);
		// With return-data false the cropped image arrives only as the file, which is why
		// setPicToView uploads startPhotoZoomfileName instead of reading a bitmap from the intent.
		intent.putExtra("return-data", false);
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		intent.putExtra("noFaceDetection", true);
		intent.putExtra("scale", true);
		intent.putExtra("scaleUpIfNeeded", true);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(startPhotoZoomfileName)));
		startActivityForResult(intent, HOUXU);
	}

	// 上传裁剪之后的图片
	private void setPicToView(Intent picdata, int resultCode) {
		// The upload starts only when the returned intent carries extras; resultCode was already
		// checked in onActivityResult.
		Bundle extras = picdata.getExtras();
		if (extras != null) {

			getUpload(startPhotoZoomfileName);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only Activity.RESULT_OK continues. A cancelled camera, gallery or crop step returns
		// here, so nothing is cropped or uploaded.
		if (resultCode != Activity.RESULT_OK) {
			return;
		}
		// The camera branch rebuilds the photo path from tu_name, the gallery branch crops the Uri
		// in data, and the crop branch uploads the result.
		switch (requestCode) {
		case ZHAOXIANGJI:
			File temp = new File(Environment.getExternalStorageDirectory() + "/" + tu_name + ".jpg");
			startPhotoZoom(Uri.fromFile(temp));
			break;
		case XIANGCHE:
			startPhotoZoom(data.getData());
			break;
		case HOUXU:
			setPicToView(data, resultCode);
			break;
		}
	}

	/**
	 * Opens the loading dialog, then posts the file and the stored access token as a multipart
	 * form. The reply is parsed for state, msg and avatar, and every path ends in a myHandler
	 * message that closes the dialog.
	 */
	private void getUpload(String path) {
		DrabenoAlertDialog.loadDialog(getActivity());
		AjaxParams params = new AjaxParams();
		try {
			params.put("avatar", new File(path));
		} catch (FileNotFoundException e1) {
			// The catch only logs; the request is still sent with the token.
			e1.printStackTrace();
		}
		params.put("oauth_token", MagicWandApplication.sp.getString("access_token", ""));
		FinalHttp fh = new FinalHttp();
		fh.post("https://api.app.example/index.php/user/uploadAvatar", params, new AjaxCallBack<String>() {
			@Override
			public void onLoading(long count, long current) {
			}

			@Override
			public void onSuccess(String t) {
				JSONObject json;
				try {
					json = new JSONObject(t);
					// State 1 means success; any other value sends msg to the toast branch. msg is
					// read before state is checked, so a reply without msg takes the JSONException
					// path even on success.
					int state = json.getInt("state");
					String msg = json.getString("msg");
					if (state == 1) {
						final String avatar = json.getString("avatar");
						// The user refresh runs off the UI thread, and message 0 is sent right
						// after start without waiting for it.
						th = new Thread(new Runnable() {
							@Override
							public void run() {
								MagicWandHttpCorner.refreshUser(getActivity());
								if (th != null && !th.isInterrupted()) {
									th.interrupt();
								}
							}
						});
						th.start();
						myHandler.obtainMessage(0, avatar).sendToTarget();
					} else {
						myHandler.obtainMessage(1, msg).sendToTarget();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					myHandler.obtainMessage(1, "上传失败").sendToTarget();
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				// Network failures show a fixed text rather than strMsg.
				myHandler.obtainMessage(1, "上传失败").sendToTarget();
			}
		});
	}
}
