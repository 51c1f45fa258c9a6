/*
 * Shows another user's profile from the JSON string in the launching intent's "friend" extra. It
 * parses that string into a Friend and also keeps the raw JSONObject, then builds a zoomable
 * header, the user's identity and three sections: followed people, published posts and followed
 * bars. Each section takes one of three states from its isshow flag and its count. Section headers
 * and preview rows open their targets only through verifyIsLook, which can block viewing by
 * comparing stored preferences with the friend's area. Action buttons follow or unfollow, add or
 * delete the friend, start a chat or open the full info page, and onDestroy recycles the header
 * image's drawing-cache bitmap.
 */
package com.fendato.magicwand_X.activity.post.user;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.drabeno.util.Tools;
import com.drabeno.util.activity.ActivityCommonDataProcess;
import com.drabeno.util.activity.ActivityTools;
import com.drabeno.widget.GroupItemWidgetUserinfo;
import com.drabeno.widget.YMDialog;
import com.drabeno.widget.YMDialogRadio;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.RequestParams;
import com.fendato.magicwand_X.BasicActivity;
import com.fendato.magicwand_X.MagicWandApplication;
import com.fendato.magicwand_X.R;
import com.fendato.magicwand_X.activity.post.MagicWandPostAddFriend;
import com.fendato.magicwand_X.activity.post.MagicWandPostMyAttrFriend;
import com.fendato.magicwand_X.activity.post.MagicWandPostMyAttrPostBa;
import com.fendato.magicwand_X.activity.post.MagicWandPostMyReleasePost;
import com.fendato.magicwand_X.adapter.post.MagicWandPostListAdaper;
import com.fendato.magicwand_X.view.ViewUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MagicWandPostUserCenter extends BasicActivity {
	private PullToZoomScrollViewEx scrollView;
	private ScrollView rootView;
	private ImageView iv_zoom, iv_head,iv_user_sex,iv_vip;
	private TextView tv_mp_sign,tv_user_name;
	private LayoutInflater inflater;
	private GroupItemWidgetUserinfo rl_user_info_my_attr,rl_user_info_my_attr_post,rl_user_info_my_post_post;
	private LinearLayout ll_user_info_my_post_post,ll_user_info_my_attr_bar;
	private LinearLayout ll_action_button_box;
	private Button bt_attr,bt_add_friend,bt_call,bt_userinfo;
	private ImageButton ib_back,ib_userinfo_setting;
	private DisplayMetrics dm ;
	/**
	 * Raw parsed profile; fields such as avatar, names, sex, visibility flags and section lists
	 * are read from it directly rather than from friend.
	 */
	private JSONObject data=null;
	
	private PullToRefreshListView lv_view;
	private MagicWandPostListAdaper adapter;
	private Friend friend;
	/**
	 * Kept unparsed so the full-info screen can receive exactly the same extra this screen was
	 * started with.
	 */
	private String friendStr;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Requires the launching intent to carry extras with a "friend" string.
		friendStr = this.getIntent().getExtras().getString("friend");
		Response res = new Response(friendStr);
		// On a parse failure the activity shows a toast, finishes and returns before the inflater
		// or layout is set up, so initView never runs.
		try {  data = res.asJSONObject();friend=new Friend(data); } catch (DrabenoException e) { e.printStackTrace();toast("查看资料失败，请重试！");this.finish();return; }
		inflater= LayoutInflater.from(_this);
		// onCreate already runs on the UI thread, so runOnUiThread executes this runnable
		// immediately; a JSONException from initView is only printed, which can leave the later
		// parts of the screen unfilled.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				setContentView(R.layout.magicwand_vip_cafard);
				try { initView(); } catch (JSONException e) { e.printStackTrace(); }
			}
		});
	}
	private void initView() throws JSONException {
		dm=DimensionUtility.getDm(_this);
		
		scrollView = (PullToZoomScrollViewEx) findViewById(R.id.scroll_view);
		/** 设置顶部布局参数 **/
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(dm.widthPixels, (int)(dm.density*200));
		scrollView.setHeaderLayoutParams(params);
		this.rootView = this.scrollView.getRootView();
		this.rootView.smoothScrollTo(0, 0);
		
		/** 个人背景 **/
		iv_zoom = (ImageView) rootView.findViewById(R.id.iv_zoom);
		// The background id is turned into a string before ViewUtils maps it to a header image.
		Tools.setImageViewResource(_this, ViewUtils.getVIPheadBg(friend.mp_backgroundid+""), iv_zoom);
		
		/** 个人头像 **/
		iv_head = (ImageView) rootView.findViewById(R.id.iv_head);
		tv_user_name = (TextView) rootView.findViewById(R.id.tv_user_name);
		iv_user_sex = (ImageView) rootView.findViewById(R.id.iv_user_sex);
		iv_vip = (ImageView) rootView.findViewById(R.id.iv_vip);
		
		Tools.setImageViewUrl(_this, data.getString("avatar"), iv_head);
		iv_head.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					final String[] images = new String[] {data.getString("avatar")};  
					ImageShow.jumpDisplayPic(images, 0, _this);
				} catch (JSONException e) {
					e.printStackTrace(); 
				}
			}
		});
		// Falls back to ub_name when ub_nickname is an empty string.
		tv_user_name.setText(data.getString("ub_nickname").equals("")?data.getString("ub_name"):data.getString("ub_nickname"));
		// Only ub_sex "0" selects the sex_nan icon and "他"; any other value selects sex_nv and
		// "她". sexDes prefixes the three section titles below.
		iv_user_sex.setImageResource(data.getString("ub_sex").equals("0")?R.drawable.sex_nan:R.drawable.sex_nv);
		String sexDes;
		if (data.getString("ub_sex").equals("0")) {
			sexDes="他";
		}else{
			sexDes="她";
		}
		iv_vip.setVisibility(data.getBoolean("isvip")?View.VISIBLE:View.GONE);
		
		this.rootView.findViewById(R.id.rl_pb_userinfo).setVisibility(View.GONE);
		this.rootView.findViewById(R.id.tv_click_gift_get_award).setVisibility(View.GONE);
		this.rootView.findViewById(R.id.ib_get_gift).setVisibility(View.GONE);
		
		tv_mp_sign = (TextView) rootView.findViewById(R.id.tv_mp_sign);
		// The placeholder text is shown when FieldVal.value of the signature is empty; otherwise
		// the signature is shown as stored.
		tv_mp_sign.setText(FieldVal.value(friend.mp_signature).equals("")?"对方还没有更新签名..":friend.mp_signature);
		
		
		
		
		ib_back = (ImageButton) rootView.findViewById(R.id.ib_back);
		ib_back.setVisibility(View.VISIBLE);
		ib_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				_this.finish();
			}
		});
		ib_userinfo_setting = (ImageButton) rootView.findViewById(R.id.ib_userinfo_setting);
		ib_userinfo_setting.setImageResource(R.drawable.button_post_dir_selector);
		ib_userinfo_setting.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) { 
				// The menu holds a single option with id 1; choosing it opens the report screen
				// for this user's ub_id.
				ArrayList<DrabenoEntity_I> al = new ArrayList<DrabenoEntity_I>();
				RadioEntity re = new RadioEntity();
				re.id = 1;
				re.name ="举报";
				al.add(re);
				re = new RadioEntity();
				final YMDialogRadio ym = new YMDialogRadio(_this, al, null);
				ym.setTitle("选择")
				  .setSelectListener(new YMDialogRadio.OnSelectListener() {
					@Override
					public void onSelect(DrabenoEntity_I item) {
						ym.dismiss();
						RadioEntity re = (RadioEntity) item;
						if (re.id==1) {
							Bundle bundle = new Bundle();
							bundle.putInt("fid", friend.ub_id);
							ActivityTools.startActivity(_this, MagicWandPostReport.class, bundle);
						}else{
							
						}
					}
				});
			}
		});
		ll_action_button_box = (LinearLayout) rootView.findViewById(R.id.ll_action_button_box);
		ll_action_button_box.setVisibility(View.VISIBLE);
		bt_attr = (Button) 		rootView.findViewById(R.id.bt_attr);
		bt_add_friend = (Button) 		rootView.findViewById(R.id.bt_add_friend);
		bt_call = (Button) 		rootView.findViewById(R.id.bt_call);
		// The label depends on isFriend: above zero means already friends.
		bt_call.setText(friend.isFriend>0?"发送信息":"打招呼");
		bt_userinfo = (Button) rootView.findViewById(R.id.bt_userinfo);
		
		this.rootView.findViewById(R.id.ll_bar_info).setVisibility(View.VISIBLE);
		this.rootView.findViewById(R.id.ll_item_box).setVisibility(View.GONE);
		this.rootView.findViewById(R.id.ll_keep_box).setVisibility(View.GONE);
		
		final int mp_attention_person_setting =data.getInt("mp_attention_person_setting");
		final int mp_attention_posts_setting = data.getInt("mp_attention_posts_setting");
		final int mp_attention_bar_setting = data.getInt("mp_attention_bar_setting");
		
		// A value of zero or less marks the section as hidden by the user: it shows a lock text,
		// no arrow and no click handler.
		final int attention_person_isshow =data.getInt("attention_person_isshow");
		final int pubpost_isshow = data.getInt("pubpost_isshow");
		final int follow_bar_isshow = data.getInt("follow_bar_isshow");
		
		//哥关注的人
		rl_user_info_my_attr = (GroupItemWidgetUserinfo) rootView.findViewById(R.id.rl_user_info_my_attr);
		rl_user_info_my_attr.setDes(sexDes+"关注的人").setBorderBottom(false);
		final JSONObject attention_person = data.getJSONObject("attention_person");
		int attention_person_count=attention_person.getInt("attention_person_count");
		final JSONArray attention_person_list=attention_person.getJSONArray("attention_person_list");
		// Three cases: hidden, has entries (header becomes clickable), or none (empty text). This
		// section adds no preview rows, only the header click.
		if (attention_person_isshow<=0) {
			rl_user_info_my_attr.setDesValDrawable("该用户进行了隐身设置", R.drawable.post_lock).setImageArr(false);
		}else{
			if(attention_person_count>0){
				rl_user_info_my_attr.setBorderBottom(false).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						verifyIsLook(new OnVerifyIsLook() {
							@Override
							public void look() {
								Bundle bundle = new Bundle();
								bundle.putInt("fid", friend.ub_id);
								// from=2 is passed to every list screen opened from this page.
								bundle.putInt("from", 2);
								ActivityTools.startActivity(_this, MagicWandPostMyAttrFriend.class, bundle);
							}
						});
					}
				});
			}else{
				rl_user_info_my_attr.setDesVal("还没有关注的人").setImageArr(false);
			}
		}
		
		
		
		//哥发布的帖子
		rl_user_info_my_post_post = (GroupItemWidgetUserinfo) rootView.findViewById(R.id.rl_user_info_my_post_post);
		rl_user_info_my_post_post.setDes(sexDes+"发布的帖").setBorderBottom(false);
		ll_user_info_my_post_post = (LinearLayout) rootView.findViewById(R.id.ll_user_info_my_post_post);
		JSONObject pubpost=data.getJSONObject("pubpost");
		int pubpost_count=pubpost.getInt("pubpost_count");
		final JSONArray pubpost_list=pubpost.getJSONArray("pubpost_list");
		
		if (pubpost_isshow<=0) {
			rl_user_info_my_post_post.setDesValDrawable("该用户进行了隐身设置", R.drawable.post_lock).setImageArr(false);
		}else{
			if(pubpost_count>0){
				// The header text is replaced by the count, so for example 7 posts reads "发布7个帖子".
				rl_user_info_my_post_post.setDes("发布"+pubpost_count+"个帖子").setBorderBottom(true).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						verifyIsLook(new OnVerifyIsLook() {
							@Override
							public void look() {
								Bundle bundle = new Bundle();
								bundle.putInt("fid", friend.ub_id);
								bundle.putInt("from", 2);
								ActivityTools.startActivity(_this, MagicWandPostMyReleasePost.class, bundle);
							}
						});
					}
				});
				
				
				
				// Clears old rows first so that building the previews again would not stack
				// duplicates.
				ll_user_info_my_post_post.removeAllViews();
				int length=0;
				// At most two preview rows: 5 posts give 2 rows, 1 post gives 1, and an empty list
				// gives none even if the count is positive.
				if(pubpost_list.length()>2){
					length=2;
				}else{
					length=pubpost_list.length();
				}
				
				for (int i = 0; i < length; i++) {
					InitFindViewByIDView ifvbiv = new InitFindViewByIDView();
					final Post post = new Post(pubpost_list.getJSONObject(i));
					ifvbiv.v.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {
							verifyIsLook(new OnVerifyIsLook() {
								@Override
								public void look() {
									ActivityCommonDataProcess.startPostDetail(post.pt_id, _this);
								}
							});
						}
					});
					ifvbiv.tv_post_title.setText(post.pt_title);
					ifvbiv.tv_post_des.setText(post.pb_name);
					// pt_ctime is in seconds; multiplying by 1000L makes it milliseconds in long
					// arithmetic, since 1,500,000,000 s would be 1,500,000,000,000 ms, past the
					// int range.
					ifvbiv.tv_post_time.setText(DateUtil.getShortTime(post.pt_ctime*1000L)+"");
					ll_user_info_my_post_post.addView(ifvbiv.v);
				}
				
				
			}else{
				rl_user_info_my_post_post.setDesVal("还没有发布过帖子").setImageArr(false);
				
			}
		} 
		
		
		//哥关注的吧
		rl_user_info_my_attr_post = (GroupItemWidgetUserinfo) rootView.findViewById(R.id.rl_user_info_my_attr_post);
		rl_user_info_my_attr_post.setDes(sexDes+"关注的吧").setBorderBottom(false);
		ll_user_info_my_attr_bar = (LinearLayout) rootView.findViewById(R.id.ll_user_info_my_attr_bar);
		JSONObject follow_bar=data.getJSONObject("follow_bar");
		int follow_bar_count=follow_bar.getInt("follow_bar_count");
		final JSONArray follow_bar_list=follow_bar.getJSONArray("follow_bar_list");
		
		if (follow_bar_isshow<=0) {
			rl_user_info_my_attr_post.setDesValDrawable("该用户进行了隐身设置", R.drawable.post_lock).setImageArr(false);
		}else{
			if(follow_bar_count>0){
				// Same three-state handling as the post section, with the header showing the bar
				// count.
				rl_user_info_my_attr_post.setDes("关注"+follow_bar_count+"个吧").setBorderBottom(true).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						verifyIsLook(new OnVerifyIsLook() {
							@Override
							public void look() {
								Bundle bundle = new Bundle();
								bundle.putInt("fid", friend.ub_id);
								bundle.putInt("from", 2);
								ActivityTools.startActivity(_this, MagicWandPostMyAttrPostBa.class, bundle);
							}
						});
					}
				});
				
				ll_user_info_my_attr_bar.removeAllViews();
				int length=0;
				if(follow_bar_list.length()>2){
					length=2;
				}else{
					length=follow_bar_list.length();
				}
				for (int i = 0; i < length; i++) {
					InitFindViewByIDView ifvbiv = new InitFindViewByIDView();
					final Bar bar = new Bar(follow_bar_list.getJSONObject(i));
					ifvbiv.v.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {
							verifyIsLook(new OnVerifyIsLook() {
								@Override
								public void look() {
									ActivityCommonDataProcess.startBarDetail(bar.pb_id,_this);
								}
							});
						}
					});
					ifvbiv.tv_post_title.setText(bar.pb_name);
					// Bar rows reuse the post row layout, so tv_post_time keeps whatever the
					// layout defines.
					ifvbiv.tv_post_des.setText(bar.pb_descriptin);
					ll_user_info_my_attr_bar.addView(ifvbiv.v);
				}
			}else{
				rl_user_info_my_attr_post.setDesVal("还没有关注过吧").setImageArr(false);
			}
		}
		
		
		
		
		
		
		
		// The label comes from isFollow at build time; the click branches on isFollow to follow
		// when it is zero or less and unfollow otherwise, with bt_attr passed to the helper.
		bt_attr.setText(friend.isFollow>0?"已关注":"关注");
		bt_attr.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				RequestParams params = new RequestParams();
				params.put("uid", friend.ub_id);
				 
				// A loading dialog is shown before the follow or unfollow helper is called.
				DrabenoAlertDialog.loadDialog(_this);
				
				if (friend.isFollow<=0) {
					ActivityCommonDataProcess.followMember(friend, _this, bt_attr);
				}else{
					ActivityCommonDataProcess.nofollowMember(friend, _this, bt_attr);
				}
			}
		});
		
		
		bt_add_friend.setText(friend.isFriend>0?"删除好友":"加好友");
		bt_add_friend.setOnClickListener(onClickListenerAddFriend);
		
		bt_call.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				ActivityCommonDataProcess.startChat(friend, _this);
			}
		});
		bt_userinfo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Bundle bundle=new Bundle();
				bundle.putString("friend", friendStr);
				ActivityTools.startActivity(_this, MagicWandVipUserInfoFriend.class, bundle);
			}
		});
	}
	/**
	 * Held as a field so the add-friend button shares one listener that forwards to friendAdd.
	 */
	View.OnClickListener onClickListenerAddFriend = new View.OnClickListener() {
		@Override
		public void onClick(View arg0) {
			friendAdd();
		}
	};
	/**
	 * Existing friends are deleted through the shared helper; otherwise the add-friend screen
	 * opens with this user's ub_id as fid.
	 */
	private void friendAdd() {
		if(friend.isFriend>0){
			ActivityCommonDataProcess.delFriendShip(friend, _this, bt_add_friend, new DrabenoManager_I.OnAsynUpdateListener() {
				@Override
				public void onUpdateDone(String id) {
					// Labels are recomputed from friend.isFriend after the helper reports success,
					// so they show whatever state the helper left in friend.
					bt_add_friend.setText(friend.isFriend>0?"删除好友":"加好友");
					bt_call.setText(friend.isFriend>0?"发送信息":"打招呼");
					
					// Broadcasts the "delete_friend" action so receivers elsewhere can react to
					// the removal; a failed request triggers no action here.
					Intent intent = new Intent();  
                    intent.setAction("delete_friend");   
                    _this.sendBroadcast(intent);
				}
				@Override
				public void OnAsynRequestFail(String errorCode, String errorMsg) {}
			});
		}else{
			Bundle bundle=new Bundle();
			bundle.putInt("fid", friend.ub_id);
			ActivityTools.startActivity(_this, MagicWandPostAddFriend.class, bundle); 
		}
	}
	/**
	 * Inflates one preview row per instance with no parent; the fields initialise in declaration
	 * order, so v exists before the TextViews are looked up, and inflater must already be set in
	 * onCreate.
	 */
	class InitFindViewByIDView {
		View v = inflater.inflate(R.layout.list_my_bar_post, null);
		TextView 	
					tv_post_title = (TextView) v.findViewById(R.id.tv_post_title),
					tv_post_des = (TextView) v.findViewById(R.id.tv_post_des),
					tv_post_time = (TextView) v.findViewById(R.id.tv_post_time);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// iv_zoom is still null when onCreate finished early on a parse error.
		if (iv_zoom == null) {
			return;
		}
		// 清除缓存
		iv_zoom.setDrawingCacheEnabled(true);
		// 获取绘图缓存位图
		Bitmap cacheBitmap = iv_zoom.getDrawingCache();
		// The cached bitmap is recycled only if one exists and is not already recycled; afterwards
		// the cache is turned off again.
		if (cacheBitmap != null && !cacheBitmap.isRecycled()) {
			cacheBitmap.recycle();
			cacheBitmap = null;
		}
		iv_zoom.setDrawingCacheEnabled(false);
	}
	
	/**
	 * Callback that carries the navigation action; it runs only when verifyIsLook allows viewing.
	 */
	interface OnVerifyIsLook{
		public void look();
	}
	private void verifyIsLook(OnVerifyIsLook onVerifyIsLook){
		
		// us_week is stored as a string with "0" as default; an empty value counts as 0.
		String us_weekStr = MagicWandApplication.sp.getString("us_week", "0");
		int us_week=FieldVal.value(us_weekStr).equals("")?0:Integer.valueOf(us_weekStr);
		
		// The level check applies only when the stored "area" equals the friend's cb_to_area as
		// text. In that case us_week 8 shows the "level too low" dialog and nothing opens, while
		// 12 or more proceeds. When the areas differ, the action always runs.
		if (MagicWandApplication.sp.getString("area", "").equals(friend.cb_to_area+"")) {
			if (us_week<12) {
				final YMDialog ym = new YMDialog(MagicWandPostUserCenter.this,1);
				ym.setHintMsg("还不能查看，您等级不够")
				.setTitle("温馨提示")
				.setConfigButton("确定" , new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						ym.dismiss();
					}
				});
				return;
			}
		}
		
		onVerifyIsLook.look();
		
	}
}
