/*
 * Shows one forum post with its paged replies and a reply composer. onCreate reads the post from
 * the launching intent, parses the publisher into a Friend and builds the UI. initView wires the
 * action menu, the pull-to-refresh list and the header, then _initLoadPostData pulls reply pages
 * into the adapter while thisPage and morePage track the lowest and highest pages loaded. Header
 * rendering branches on pt_type into subject, vote or video paths, each going through
 * _subjectAndVote. Sending a reply runs on a background HandlerThread that prepares each selected
 * photo and hands uploads to postHandler on the main looper; once every photo is marked complete,
 * pubPostReplay publishes the reply, and leaving the page may first offer to save a reading mark.
 */
package com.fendato.magicwand_X.activity.post.action;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drabeno.adapter.BasicAdapter.OnClickDataPress;
import com.drabeno.entity.FieldVal;
import com.drabeno.entity.DrabenoEntity_I;
import com.drabeno.entity.DrabenoManager_I.OnAsynGetJsonObjectListener;
import com.drabeno.entity.DrabenoManager_I.OnAsynGetListListener;
import com.drabeno.entity.DrabenoManager_I.OnAsynUpdateListener;
import com.drabeno.entity.PageList;
import com.drabeno.entity.RadioEntity;
import com.drabeno.framework.xmpp.entity.Friend;
import com.drabeno.framework.xmpp.entity.Post;
import com.drabeno.framework.xmpp.entity.Reply;
import com.drabeno.http.DrabenoException;
import com.drabeno.http.Response;
import com.drabeno.image.ImageShow;
import com.drabeno.util.ClickSpanUtil.OnSpanClickListener;
import com.drabeno.util.DateUtil;
import com.drabeno.util.DimensionUtility;
import com.drabeno.util.DrabenoAlertDialog;
import com.drabeno.util.GifUtil;
import com.drabeno.util.IOUtil;
import com.drabeno.util.IOUtil.CacheCompleteListener;
import com.drabeno.util.ImageUtil;
import com.drabeno.util.StringUtil;
import com.drabeno.util.ToastMakeText;
import com.drabeno.util.Tools;
import com.drabeno.util.activity.ActivityCommonDataProcess;
import com.drabeno.util.activity.ActivityTools;
import com.drabeno.widget.DragGridView;
import com.drabeno.widget.DragGridViewAdapter;
import com.drabeno.widget.DragGridViewAdapter.OnMoveCallBack;
import com.drabeno.widget.FlowLayout;
import com.drabeno.widget.PostTitleTextView;
import com.drabeno.widget.Resource;
import com.drabeno.widget.YMDialog;
import com.drabeno.widget.YMDialogRadio;
import com.drabeno.widget.YMDialogRadio.OnSelectListener;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.RequestParams;
import com.fendato.magicwand_X.BasicActivity;
import com.fendato.magicwand_X.MagicWandApplication;
import com.fendato.magicwand_X.R;
import com.fendato.magicwand_X.activity.MagicWandChat;
import com.fendato.magicwand_X.activity.MagicWandChat.xmlData;
import com.fendato.magicwand_X.adapter.MagicWandChatGridViewAdapter;
import com.fendato.magicwand_X.adapter.Main_PaperAdapter;
import com.fendato.magicwand_X.adapter.post.MagicWandPostReplayAdaper;
import com.fendato.magicwand_X.http.data.PostManage;
import com.fendato.magicwand_X.http.data.PostReplyManage;
import com.photoselector.model.PhotoModel;
import com.photoselector.ui.PhotoSelectorActivity;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer;
import fm.jiecao.jcvideoplayer_lib.JCVideoPlayerStandard;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

/**
 * Most fields below are shared by several callbacks: paging counters, the reply target, the audio
 * player and the photo-upload state. Only the upload runnable reads selected from the background
 * thread.
 */
public class MagicWandPostPostDetail extends BasicActivity {
	private PullToRefreshListView lv_view;
	/**
	 * Lowest reply page currently loaded. Pull-down decrements it and requests that page so it can
	 * be prepended.
	 */
	protected int thisPage = 1;
	/**
	 * Highest reply page currently loaded. Pull-up increments it to append. Page jumps and the
	 * poster-only toggle set both counters to the same value.
	 */
	protected int morePage = 1;
	/**
	 * Total reply count reported by the last page load. pubPostReplay uses it to decide whether a
	 * new reply can be appended locally.
	 */
	protected int DataCount = 0;
	/**
	 * Total page count. It is forced to at least 1 when the server reports zero or less, so
	 * "current/total" in the jump dialog never shows 0 pages.
	 */
	protected int PageCount = 1;
	/**
	 * Page size sent as "num". It also converts a reading mark to a page and a row, in onCreate
	 * and in submitMark.
	 */
	protected int num=20;
	private EditText magicwand_chat_text;
	private Button magicwand_chat_send;  
	private ViewPager magicwand_chat_viewpager=null;
	private LayoutInflater inflater;
	/**
	 * 0 loads every reply. A nonzero user id, set by the poster-only toggle, is sent as main_ub_id
	 * to restrict the list to that user.
	 */
	private int main_ub_id=0;
	private Post post=null;
	/**
	 * List position to scroll to after the next successful load, or -1 for none. It is reset to -1
	 * after use, so only one load scrolls.
	 */
	private int markSelection=-1;
	/**
	 * Emoji grid click: appends the tapped item's id to the composer text and moves the cursor to
	 * the end, whatever its previous position.
	 */
	AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			MagicWandChat.xmlData xmldata = (MagicWandChat.xmlData) parent.getItemAtPosition(position);
			String text = xmldata.getId();
			String edit=magicwand_chat_text.getText().toString();
			magicwand_chat_text.setText(edit+text);
			magicwand_chat_text.setSelection(magicwand_chat_text.getText().length());
		}

	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The key is present only when onSaveInstanceState ran, so photos picked and attachment
		// ids already uploaded survive a recreation.
		if(savedInstanceState!=null && savedInstanceState.containsKey("selected")){
			selected=(ArrayList<DrabenoEntity_I>)savedInstanceState.getSerializable("selected");
			attach_id=savedInstanceState.getString("attach_id");
		}
		// The launching intent must carry extras. A missing post ends the activity here, which is
		// why onDestroy checks post for null.
		post = (Post) getIntent().getExtras().getSerializable("post");
		if(post==null){
			toast("加载帖子详情失败！");
			finish();
			return;
		}
		// Example with widthPixels 1080 and density 3: iv_width = 1080-60 = 1020, iv_height = 510,
		// and iv_vote_width = (1080-54-60)/2 = 483. That gives two vote cells per row.
		dm=DimensionUtility.getDm(_this);
		iv_width=(int) (dm.widthPixels-20*dm.density);
		iv_height=(int)(170*dm.density);
		iv_vote_width=(int)((dm.widthPixels-18*dm.density-20*dm.density)/2);
		// The publisher is stored as bytes of JSON. A parse failure is only logged.
		Response res=new Response(new String(post.publisher));
		try {
			JSONObject publisher=res.asJSONObject();
			friend=new Friend(publisher);
		} catch (DrabenoException e) {
			e.printStackTrace();
		}
		// Background looper for the upload runnable that submitReply posts. closeThread removes
		// pending posts and onDestroy quits the thread.
		mCheckMsgThread=new HandlerThread("check-message-coming");
		mCheckMsgThread.start();
		mCheckMsgHandler=new Handler(mCheckMsgThread.getLooper()){
			@Override
			public void handleMessage(Message msg){
				toast("callback");
			}
		};
		// Restores a saved reading mark for collected posts. Example: pmct_mark 50 with num 20
		// gives page 50/20+1 = 3 and list position 50%20+2 = 12. The +2 skips the list's header
		// rows.
		if(post.post_iscollect>0 && post.pmct_mark>0){
			thisPage=morePage=post.pmct_mark/num+1;
			markSelection=post.pmct_mark%num+2;
		}
		inflater = LayoutInflater.from(_this);
		// onCreate already runs on the main thread, so this runnable executes immediately, before
		// onCreate returns.
		runOnUiThread(new Runnable(){
			@Override
			public void run() {
				setContentView(R.layout.magicwand_post_post_detail);
				initView();
			}
			
		});
		
	}
	private DisplayMetrics dm;
	private Friend friend;
	private TextView tv_bar_title,tv_view,tv_post_introduce,tv_time,tv_voice_time;
	private PostTitleTextView tv_post_des;
	private TextView tv_delete_post;
	private TextView tv_post_gps,tv_add_vote_position;
	protected String[] dir;
	private ImageView iv_head_image,iv_sex,iv_level,iv_user_vip;
	private ImageView iv_post_vote,iv_voice_tip;
	private LinearLayout ll_vote_option,ll_voice_box,ll_post_img_box;
	private FlowLayout ll_post_img_box_fl;
	private JCVideoPlayerStandard ll_post_video_box;
	private TextView tv_post_validity_time,iv_select_img_count,iv_select_img_hint;
	private LinearLayout ll_post_select_img_box;
	private DragGridView ll_photo_select;
	private MagicWandPostReplayAdaper adapter;
	private void initView() {
		// A pt_type above 0 titles the page as a vote post; zero or less titles it as a subject
		// post.
		setTitle(post.pt_type>0?"投票帖":"主题帖");
		setBack(new OnClickListener(){

			@Override
			public void onClick(View paramView) {
				MagicWandPostPostDetail.this.onBack();
			}
			
		});
		ImageButton ib_head_right=(ImageButton)findViewById(R.id.ib_head_right);
		ib_head_right.setVisibility(View.VISIBLE);
		ib_head_right.setImageResource(R.drawable.button_post_dir_selector);
		ib_head_right.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				// Insertion order of the set is the menu order. Page jump always comes first and
				// collect/uncollect second.
				LinkedHashSet<String> item=new LinkedHashSet<String>();
				item.add("跳页");
				item.add(post.post_iscollect>0?"取消收藏":"收藏");
				// Report is offered only when the post allows reporting and the stored "ub_id"
				// differs from the publisher's id (both compared as strings).
				if(post.is_canreport_post>0 && !MagicWandApplication.sp.getString("ub_id", "").equals(friend.ub_id+"")){	//是否可以进行帖子举报
					item.add("举报");
				}
				// Delete is offered to the publisher or to members whose member_pr_id is 1 or 2.
				if(MagicWandApplication.sp.getString("ub_id", "").equals(friend.ub_id+"")||post.member_pr_id==2 || post.member_pr_id==1){
					item.add("删帖");
				}
				// Only member_pr_id 1 or 2 get digest, top, ban and blacklist entries. Each label
				// reflects the current flag, so the same slot toggles.
				if(post.member_pr_id==2 || post.member_pr_id==1){
					item.add(post.pt_isdig>0?"取消加精":"加精");
					item.add(post.pt_istop>0?"取消置顶":"置顶");
					item.add(post.pm_isclosing>0?"解除封禁":"封禁");
					item.add(post.pm_isbacklist>0?"解除黑名单":"黑名单");
				}
				// dir maps menu index to label. Each RadioEntity id equals its index, so onSelect
				// can recover the chosen label via dir[id].
				final ArrayList<DrabenoEntity_I> al= new ArrayList<DrabenoEntity_I>();
				dir=new String[item.size()];
				Iterator<String> iterator=item.iterator();
				int i=0;
				while(iterator.hasNext()){
					String str=iterator.next();
					RadioEntity re=new RadioEntity();
					re.id=i;
					dir[i]=str;
					re.name=str;
					al.add(re);
					i++;
				}
				final YMDialogRadio ym=new YMDialogRadio(_this, al, null);
				ym.setTitle("选择").setSelectListener(new OnSelectListener(){

					@Override
					public void onSelect(DrabenoEntity_I item) {
						ym.dismiss();
						RadioEntity re=(RadioEntity)	item;
						final long pt_id=post.pt_id;
						// Branches below compare the chosen label text, so the labels must match
						// those added to the set exactly.
						final int tag=(int)re.id;
						if( dir[tag].equals("收藏") ){
							ActivityCommonDataProcess.addCollect(_this, pt_id, new OnAsynUpdateListener(){

								@Override
								public void onUpdateDone(String id) {
									
									new ToastMakeText(_this).toast("收藏成功");
									// Updating the local flag makes the next menu show the
									// opposite entry and lets submitMark offer to save a reading
									// mark.
									post.post_iscollect=1;
								}

								@Override
								public void OnAsynRequestFail(String errorCode,
										String errorMsg) {
									
								}
								
								});
						}else if( dir[tag].equals("取消收藏") ){
							ActivityCommonDataProcess.addCollect(_this, pt_id, new OnAsynUpdateListener(){

								@Override
								public void onUpdateDone(String id) {
									
									new ToastMakeText(_this).toast("取消收藏成功");
									// Clearing the flag makes submitMark finish without asking on
									// the next back press.
									post.post_iscollect=0;
								}

								@Override
								public void OnAsynRequestFail(String errorCode,
										String errorMsg) {
									
								}
								
								});
						}else if( dir[tag].equals("举报") ){
							Bundle bundle=new Bundle();
							bundle.putSerializable("post", post);
							ActivityTools.startActivity(_this, MagicWandPostReport.class, bundle);
						}else if( dir[tag].equals("加精") || dir[tag].equals("取消加精")){
							// The current flag is passed to the helper. On success it is flipped
							// locally and the header is re-rendered so the title signs added by
							// addPostSign reflect it.
							ActivityCommonDataProcess.setIsdDig(_this, pt_id,post.pt_isdig ,new OnAsynUpdateListener(){

								@Override
								public void onUpdateDone(String id) {
									post.pt_isdig=post.pt_isdig>0?0:1;
									_refreshPostHeadDetail();
								}

								@Override
								public void OnAsynRequestFail(String errorCode,
										String errorMsg) {
									
								}});
						}else if( dir[tag].equals("置顶") || dir[tag].equals("取消置顶")){
							// Same pattern as digest: the current flag is sent, then flipped and
							// the header redrawn on success.
							ActivityCommonDataProcess.setIsTop(_this, pt_id,post.pt_istop ,new OnAsynUpdateListener(){

								@Override
								public void onUpdateDone(String id) {
									post.pt_istop=post.pt_istop>0?0:1;
									_refreshPostHeadDetail();
								}

								@Override
								public void OnAsynRequestFail(String errorCode,
										String errorMsg) {
									
								}});
						}else if( dir[tag].equals("删帖") ){
							_delPost();
						}else if( dir[tag].equals("解除封禁") ){
							// Unban targets the publisher (friend.ub_id) in this post's bar
							// (pb_id). The loading dialog is closed in both callbacks, and the
							// server's message is toasted.
							RequestParams params=new RequestParams();
							params.put("pb_id",  post.pb_id);
							params.put("uid",  friend.ub_id);
							DrabenoAlertDialog.loadDialog(_this);
							PostManage.getInstance().delMembersClosing(params, new OnAsynUpdateListener(){

								@Override
								public void onUpdateDone(String id) {
									DrabenoAlertDialog.closeDialog();
									toast(id);
									post.pm_isclosing=0;
								}

								@Override
								public void OnAsynRequestFail(String errorCode,
										String errorMsg) {
									DrabenoAlertDialog.closeDialog();
									toast(errorMsg);
								}});
						}else if( dir[tag].equals("封禁") ){
							// Ban length choices. Each entity's id (10, 30 or 50) is sent as
							// closing_alltime once one is picked.
							final ArrayList<DrabenoEntity_I> alDay=new ArrayList<DrabenoEntity_I>();
							RadioEntity dayEntity=new RadioEntity();
							dayEntity.id=10;
							dayEntity.name="10天";
							alDay.add(dayEntity);
							
							dayEntity=new RadioEntity();
							dayEntity.id=30;
							dayEntity.name="30天";
							alDay.add(dayEntity);
							
							dayEntity=new RadioEntity();
							dayEntity.id=50;
							dayEntity.name="50天";
							alDay.add(dayEntity);
							
							// Second-level dialog; the actual ban request waits for a duration to
							// be chosen.
							final YMDialogRadio ymDay=new YMDialogRadio(_this, alDay, null);
							ymDay.setTitle("选择封禁时间选项").setSelectListener(new OnSelectListener(){

								@Override
								public void onSelect(DrabenoEntity_I item) {
									ymDay.dismiss();
									RadioEntity items=(RadioEntity) item;
									RequestParams params=new RequestParams();
									params.put("pb_id",  post.pb_id);
									params.put("uid",  friend.ub_id);
									params.put("closing_alltime",  items.id);
									DrabenoAlertDialog.loadDialog(_this);
									PostManage.getInstance().setMembersClosing(params, new OnAsynUpdateListener(){

										@Override
										public void onUpdateDone(String id) {
											DrabenoAlertDialog.closeDialog();
											toast(id);
											post.pm_isclosing=1;
										}

										@Override
										public void OnAsynRequestFail(
												String errorCode, String errorMsg) {
											DrabenoAlertDialog.closeDialog();
											toast(errorMsg);
										}});
								}});
							
						}else if( dir[tag].equals("解除黑名单") ){
							// Removes the publisher from the bar's blacklist and clears the local
							// flag so the menu offers adding again.
							RequestParams params=new RequestParams();
							params.put("pb_id",  post.pb_id);
							params.put("uid",  friend.ub_id);
							DrabenoAlertDialog.loadDialog(_this);
							PostManage.getInstance().delMembersBacklist(params, new OnAsynUpdateListener(){

								@Override
								public void onUpdateDone(String id) {
									DrabenoAlertDialog.closeDialog();
									toast(id);
									post.pm_isbacklist=0;
								}

								@Override
								public void OnAsynRequestFail(String errorCode,
										String errorMsg) {
									DrabenoAlertDialog.closeDialog();
									toast(errorMsg);
								}});
						}else if( dir[tag].equals("黑名单") ){
							// Adds the publisher to the bar's blacklist and sets the local flag so
							// the menu offers removal next time.
							RequestParams params=new RequestParams();
							params.put("pb_id",  post.pb_id);
							params.put("uid",  friend.ub_id);
							DrabenoAlertDialog.loadDialog(_this);
							PostManage.getInstance().setMembersBacklist(params, new OnAsynUpdateListener(){

								@Override
								public void onUpdateDone(String id) {
									DrabenoAlertDialog.closeDialog();
									toast(id);
									post.pm_isbacklist=1;
								}

								@Override
								public void OnAsynRequestFail(String errorCode,
										String errorMsg) {
									DrabenoAlertDialog.closeDialog();
									toast(errorMsg);
								}});
						}else if( dir[tag].equals("跳页") ){
							final YMDialog ymDialog=new YMDialog(_this, 5);
							// Shows morePage, the last page loaded, as the current page out of
							// PageCount.
							ymDialog.setHintMsg(false, "当前所在"+morePage+"/"+PageCount+"页");
							ymDialog.setConfigButton("确定", new OnClickListener(){
								@Override
								public void onClick(View arg0) {
									String pageNum=ymDialog.getPageNum();
									// Example with PageCount 5: input "3" sets both counters to 3,
									// asks to scroll to position 2, and does a full reload. Input
									// "6" or "0" is rejected with a toast and the dialog stays
									// open.
									if(pageNum!=null && !pageNum.equals("")){
										int page=Integer.parseInt(pageNum);
										if(page>0 && page<=MagicWandPostPostDetail.this.PageCount){
											MagicWandPostPostDetail.this.morePage=page;
											MagicWandPostPostDetail.this.thisPage=page;
											markSelection=2;
											_initLoadPostData(0);
											ymDialog.dismiss();
										}else{
											toast("输入跳转页大于总页数");
										}
										
									}else{
										toast("请输入跳转的页");
									}
								}}).setCloseButton("取消", new OnClickListener(){

									@Override
									public void onClick(View v) {
										ymDialog.dismiss();
									}});
						}
					}});
				
			}});
		final TextView tv_head_right2=(TextView)findViewById(R.id.tv_head_right2);
		tv_head_right2.setVisibility(View.VISIBLE);
		tv_head_right2.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				// The tag holds the user id to filter by on this click. On the first click the tag
				// is null, unboxing fails, and the catch picks the publisher's id.
				Object tag=v.getTag();
				try{
					main_ub_id=(Integer)tag;
				}catch(Exception e){
					main_ub_id=friend.ub_id;
				}
				// Stores the value for the next click: 0 after filtering, the publisher id after
				// showing all. Clicks therefore alternate between poster-only and all replies, and
				// the background shows which mode is active.
				v.setTag(main_ub_id>0?0:friend.ub_id);
				tv_head_right2.setBackgroundResource(main_ub_id>0?R.drawable.post_poster_push:R.drawable.post_poster_nor);
				DrabenoAlertDialog.loadDialog(_this);
				// A filter change always restarts at page 1 with a full reload.
				MagicWandPostPostDetail.this.morePage=1;MagicWandPostPostDetail.this.thisPage=1;
				_initLoadPostData(0);
			}});
		lv_view=(PullToRefreshListView)findViewById(R.id.lv_view);
		// Both pull directions are enabled. The labels set below apply only to the end (pull-up)
		// loading layout, because the proxy is requested with includeStart false and includeEnd
		// true.
		lv_view.setMode(Mode.BOTH);
		lv_view.getLoadingLayoutProxy(false, true).setPullLabel(getString(R.string.pull_to_load));
		lv_view.getLoadingLayoutProxy(false, true).setRefreshingLabel(getString(R.string.loading));
		lv_view.getLoadingLayoutProxy(false, true).setReleaseLabel(getString(R.string.release_to_load));
		
		lv_view.setOnRefreshListener(new OnRefreshListener2<ListView>(){

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				if(lv_view.isRefreshing()){
					// No earlier page exists. The empty AsyncTask only defers onRefreshComplete to
					// a later main-thread callback before showing the no-new-data hint.
					if(thisPage<=1){
						new AsyncTask<Integer,Integer,Integer>(){
							@Override
							protected Integer doInBackground(Integer... arg0) {
								return null;
							}

							@Override
							protected void onPostExecute(Integer result) {
								lv_view.onRefreshComplete();
								toast(getResources().getString(R.string.hint_new_nodata_content));
							
							}
						}.execute(0);
					}else{
						// Requests the previous page as a type 1 load, which inserts it under the
						// header. A failed load increments thisPage back.
						thisPage--;
						_initLoadPostData(1);
					}
					
				}
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// Appends the next page while pages remain. Otherwise the refresh is finished
				// asynchronously with a no-more-data hint.
				if(lv_view.isRefreshing() && morePage<PageCount){
					morePage++;
					_initLoadPostData(2);
				}else{
					new AsyncTask<Integer,Integer,Integer>(){
						@Override
						protected Integer doInBackground(Integer... arg0) {
							return null;
						}

						@Override
						protected void onPostExecute(Integer result) {
							lv_view.onRefreshComplete();
							toast(getResources().getString(R.string.hint_nodata_content));
						
						}
					}.execute(0);
					
				}
			}
			
			});
		
		// The adapter receives the post, the publisher and the inner ListView.
		adapter=new MagicWandPostReplayAdaper(_this, post, friend, lv_view.getRefreshableView());
		lv_view.setAdapter(adapter);
		View list_head=null;
		// Header layout by pt_type: zero or less uses the subject layout, 2 uses video, and any
		// other value uses vote.
		list_head=LayoutInflater.from(this).inflate(post.pt_type<=0?R.layout.list_post_post_detail_list_head_subject:(post.pt_type==2?R.layout.list_post_post_detail_list_head_video:R.layout.list_post_post_detail_list_head_vote), lv_view.getRefreshableView(), false);
		lv_view.getRefreshableView().addHeaderView(list_head);
		// Header views must be inflated and added before initPostHeadDetail, which finds them
		// through the activity.
		this.initPostHeadDetail();
		// Index 0 of the adapter is a placeholder Reply of type 1 standing for the post header.
		// Full reloads remove everything and re-insert it.
		adapter.addItem(getHeadDetailData(), true);
		DrabenoAlertDialog.loadDialog(_this);
		_initLoadPostData(0);
		_initReplyBox();
	}
	/**
	 * Builds the type 1 placeholder that keeps adapter index 0 reserved for the post itself.
	 */
	private Reply getHeadDetailData(){
		Reply r=new Reply();
		r.type=1;
		return r;
	}
	private void _initReplyBox(){
		final ImageButton magicwand_chat_voice,magicwand_chat_phiz;
	 magicwand_chat_voice = (ImageButton) findViewById(R.id.magicwand_chat_voice);
	 magicwand_chat_phiz = (ImageButton) findViewById(R.id.magicwand_chat_phiz);
	 iv_select_img_count=(TextView)findViewById(R.id.iv_select_img_count);
	 magicwand_chat_text = (EditText) findViewById(R.id.magicwand_chat_text);
	 magicwand_chat_send = (Button) findViewById(R.id.magicwand_chat_send);
	 magicwand_chat_viewpager = (ViewPager) findViewById(R.id.magicwand_chat_viewpager);
	Tools.getXmlData(_this);
	
	// Builds the emoji pages off the main thread and then sets them on the ViewPager. There are
	// three grids: entries 0-39, 40-79, and 80 to the end.
	new AsyncTask<Integer,Integer,ArrayList<View> >(){
		@Override
		protected ArrayList<View> doInBackground(Integer... arg0) {
			List<xmlData> persons = Tools.getXmlData(_this);
		if(persons!=null && persons.size()>0){
			List<xmlData> xmldata = new ArrayList<xmlData>();
			ArrayList<View> list = new ArrayList<View>();
			for (int i = 0; i < 3; i++) {
				View view = inflater.inflate(
						R.layout.magicwand_chat_gridview_biaoqing, null);
				GridView gridview = (GridView) view
						.findViewById(R.id.magicwand_chat_gridview);
				gridview.setOnItemClickListener(listener);
				xmldata.clear();
				// Example with 100 entries: the pages receive 40, 40 and 20 items. Page 0 and page
				// 1 add items only when the list reaches 40 and 80 entries respectively.
				if (i == 0 && persons.size() >= 40)
					xmldata.addAll(persons
							.subList(0, 40));
				if (i == 1 && persons.size() >= 80)
					xmldata.addAll(persons.subList(
							(i * 40), 80));
				if (i == 2)
					xmldata.addAll(persons
							.subList(i * 40, persons
							.size()));
				MagicWandChatGridViewAdapter adapter = new MagicWandChatGridViewAdapter(_this, xmldata);
				gridview.setAdapter(adapter);
				list.add(view);
			}
			return list;
		}
		// With no emoji data the task returns null and the pager gets no adapter.
		return null;
		}
		@Override
		protected void onPostExecute(final ArrayList<View> viewlist){
			super.onPostExecute(viewlist);
			if(viewlist!=null){
				runOnUiThread(new Runnable(){

					@Override
					public void run() {
							Main_PaperAdapter main_pa = new Main_PaperAdapter(viewlist);
							magicwand_chat_viewpager.setAdapter(main_pa);
					}
					
				});
				
				
			}
		}
		
	}.execute(0);
	
	
	// Toggles the emoji pager: switchDisplay(2) shows it and hides the photo box; a second tap
	// hides it.
	magicwand_chat_voice.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if(magicwand_chat_viewpager.getVisibility()==View.GONE){
					switchDisplay(2);
				}else{
					magicwand_chat_viewpager.setVisibility(View.GONE);
				}
			}
		});
		magicwand_chat_phiz.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				// Photos cannot be attached while the hint marks a reply to a reply, matching
				// replyFocus, which clears any selected photos.
				if(isReply()){
					toast("评论不能发图");
					return;
				}
				if(ll_post_select_img_box.getVisibility()==View.GONE){
					switchDisplay(1);
					}else{
						ll_post_select_img_box.setVisibility(View.GONE);
					}
			}});
		// Sending goes through submitReply, which uploads any photos first and then publishes the
		// reply.
		magicwand_chat_send.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				submitReply();
			}});
		magicwand_chat_text.setOnKeyListener(new OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_DEL) {
					if (event.getAction() == KeyEvent.ACTION_DOWN) {
						int selectionStart = magicwand_chat_text.getSelectionStart();
						String text;
						// Handles only a collapsed cursor not at the start.
						// substring(selectionStart-1) is the whole rest of the text, so it equals
						// "]" only when the cursor is at the end after a closing bracket.
						if (selectionStart > 0 && selectionStart == magicwand_chat_text.getSelectionEnd()) {
							String body = magicwand_chat_text.getText().toString();
							text = body.substring(selectionStart-1);
							if ("]".equals(text)) {
								// delete the whole emoticon token "[...]"
								int start = body.lastIndexOf("[");
								// Example: text "hi[x]" with the cursor at 5 deletes from the last
								// "[" (index 2) to 5, leaving "hi". Without a "[", only one
								// character goes.
								magicwand_chat_text.getText().delete(start >= 0 ? start : selectionStart - 1, selectionStart);
							} else {
								magicwand_chat_text.getText().delete(selectionStart - 1, selectionStart);
							}
							// Consuming the key stops the EditText from deleting a second
							// character.
							return true;
						}
					}

				}
				return false;
			}
		});
		// The photo box must be looked up before switchDisplay(3), which changes its visibility.
		// Both panels start hidden, leaving the keyboard mode.
		__initPhotoSelect();
		switchDisplay(3);
	}
	/**
	 * Mode 1 shows the photo picker and hides the emoji pager, mode 2 the reverse, mode 3 hides
	 * both. Other values do nothing.
	 */
	private void switchDisplay(int type){
		switch (type) {
		case 1:	//显示图片选择
			ll_post_select_img_box.setVisibility(View.VISIBLE);
			magicwand_chat_viewpager.setVisibility(View.GONE);
			break;
		case 2:	//显示表情选择
			ll_post_select_img_box.setVisibility(View.GONE);
			magicwand_chat_viewpager.setVisibility(View.VISIBLE);
			break;
		case 3:	//显示键盘选择
			ll_post_select_img_box.setVisibility(View.GONE);
			magicwand_chat_viewpager.setVisibility(View.GONE);
			break;
			

		default:
			break;
		}
	}
	/**
	 * Sizes computed once in onCreate from the display metrics and reused by the header renderers.
	 */
	private int iv_height,iv_width,iv_vote_width;
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		// Result of PhotoSelectorActivity, started with request code 10002 from the add tile.
		case 10002:
			if (resultCode == Activity.RESULT_OK && data != null && data.getExtras()!=null) {
				@SuppressWarnings("unchecked")
				ArrayList<PhotoModel> photos = (ArrayList<PhotoModel>) data.getExtras().getSerializable("photos");
				if (photos == null || photos.isEmpty()) {
					return;
				}
				selected.addAll(photos);
				// New photos go in before the last adapter item, keeping the add tile at the end.
				// selected gets the same photos, so both lists stay in the same order.
				if(moveAdapter!=null)moveAdapter.addList(photos, moveAdapter.getCount()-1);
				updateSelectImageCount();
			}
			break;
		default:
			break;
		}
	}
	@Override  
	public boolean dispatchTouchEvent(MotionEvent ev) {  
	    // On every touch-down, the keyboard is hidden if the focused view is not an EditText or
	    // the touch lies outside it. The event is then dispatched normally.
	    if (ev.getAction() == MotionEvent.ACTION_DOWN) {  
	        View v = getCurrentFocus();  
	        if (isShouldHideInput(v, ev)) {         
	        	InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);  
                if (imm != null && v!=null) {  
	                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);  
               }  
            }  
	        return super.dispatchTouchEvent(ev);  
	    }  
  
       
        // Non-down events go to the window first and fall back to onTouchEvent only when no view
        // consumed them.
        if (getWindow().superDispatchTouchEvent(ev)) {  
             return true;  
        }  
        return onTouchEvent(ev);  
    }  
  
      
    /**
     * Returns false only for a touch strictly inside the focused EditText's window bounds. In that
     * case it also switches to keyboard mode by hiding the emoji and photo panels.
     */
    public  boolean isShouldHideInput(View v, MotionEvent event) {    
        if (v != null && (v instanceof EditText)) {    
            int[] leftTop = { 0, 0 };    
            v.getLocationInWindow(leftTop);   
            int left = leftTop[0] ;    
            int top = leftTop[1] ;    
            int bottom = top + v.getHeight() ;    
            int right = left + v.getWidth() ;    
            
            if (event.getX() > left && event.getX() < right    
                    && event.getY() > top && event.getY() < bottom) {    
                // 点击EditText的事件，忽略它。   
            	switchDisplay(3);
                return false;
            } else {    
                return true;    
            }    
        }    
        // 如果焦点不是EditText则忽略
        return true;    
    }  
	/**
	 * Asks for confirmation, then deletes the post and finishes the activity on success. A failed
	 * delete leaves the page open without a message.
	 */
	public void _delPost(){
		final YMDialog ym=new YMDialog(_this, 3);
		ym.setHintMsg("确定删除帖子？").setCloseButton("取消", new OnClickListener(){

			@Override
			public void onClick(View paramView) {
				ym.dismiss();
			}}).setConfigButton("确定", new OnClickListener(){

				@Override
				public void onClick(View paramView) {
					ym.dismiss();
					ActivityCommonDataProcess.delPosts(_this, post.pt_id, new OnAsynUpdateListener(){

						@Override
						public void onUpdateDone(String id) {
							MagicWandPostPostDetail.this.finish();
						}

						@Override
						public void OnAsynRequestFail(String errorCode,
								String errorMsg) {
							
						}});
				}});
	}
	/**
	 * isRefresh selects the load mode: 0 is a full reload from thisPage, 1 prepends page thisPage
	 * under the header, and 2 appends page morePage.
	 */
	protected void _initLoadPostData(final int isRefresh) {
		
		RequestParams params=new RequestParams();
		params.put("pt_id", post.pt_id);
		params.put("ab_id",  MagicWandApplication.sp.getString("area", ""));
		params.put("main_ub_id", main_ub_id);
		params.put("num",  num);
		// Modes 0 and 1 request thisPage; mode 2 requests morePage.
		params.put("thisPage",  isRefresh<2?thisPage:morePage);
		params.put("us_week", MagicWandApplication.sp.getString("us_week", ""));
		PostReplyManage.getInstance().getPostReplyList(params,  new OnAsynGetListListener(){

			@Override
			public void OnGetListDone(final ArrayList<DrabenoEntity_I> list) {
				// The callback may arrive off the main thread, so all list and adapter changes are
				// posted to it.
				runOnUiThread(new Runnable(){
					public void run() {
						DrabenoAlertDialog.closeDialog();
						lv_view.onRefreshComplete();
						if(isRefresh==0 || isRefresh==1)initRefreshTime();
						// A full reload clears the adapter and puts the header placeholder at
						// index 0 of the incoming list, so it is re-added with the page.
						if(isRefresh==0) {
							adapter.removeAllNoRefresh();
							Reply replyHead=getHeadDetailData();
							list.add(0, (DrabenoEntity_I) replyHead);
						}
						// The list is a PageList carrying the server's total reply and page counts
						// alongside the items.
						PageList pList=(PageList)list;
						DataCount=pList.getDataCount();
						PageCount=pList.getPageCount()<=0?1:pList.getPageCount();
						if(pList!=null && pList.size()>0){
							adapter.setThisPage(thisPage);
							// Full reloads and pull-up append at the end. Pull-down inserts at
							// index 1, directly below the header placeholder.
							if(isRefresh==0 || isRefresh==2)
								adapter.addList(pList,false);
							else
								adapter.addListIndex(pList,1);
						}
						// Applies a pending scroll once, after the first successful load that
						// follows a mark restore or page jump.
						if(markSelection>=0){
							lv_view.getRefreshableView().setSelection(MagicWandPostPostDetail.this.markSelection);
							lv_view.getRefreshableView().invalidate();
							markSelection=-1;
						}
					}

				});
			}

			@Override
			public void OnAsynRequestFail(String errorCode, String errorMsg) {
				DrabenoAlertDialog.closeDialog();
				toast(errorMsg);
				lv_view.onRefreshComplete();
				// Undoes the counter change made before the request, so a failed pull-down or
				// pull-up can be retried for the same page. morePage never drops below 1.
				if(isRefresh==1){
					thisPage++;
				}else if(isRefresh==2){
					morePage=(morePage-1)>0?(morePage-1):1;
				}
			}
		 });
		
	 }
	/**
	 * Stamps the pull-to-refresh header with the current time, formatted as month-day hour:minute.
	 */
	private void initRefreshTime(){
		 lv_view.getLoadingLayoutProxy().setLastUpdatedLabel(getResources().getString(R.string.xlistview_header_last_time) + new SimpleDateFormat("MM-dd HH:mm").format(new Date()));
	 }
	@Override
	public void onResume() {
		super.onResume();
		// register here pairs with unRegister in onPause.
		register();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// post is null only when onCreate finished early, before any views or threads were
		// created.
		if(post==null) return;
		this.stopAudio();
		// Vote posts keep images in the FlowLayout, each cell holding an action icon and an image.
		// Subject posts keep them in the LinearLayout.
		if(post.pt_type>0){
			if(ll_post_img_box_fl!=null){
				for(int i=0;i<ll_post_img_box_fl.getChildCount();i++){
					ImageView ivimg=(ImageView) ll_post_img_box_fl.getChildAt(i).findViewById(R.id.iv_vote_action);
					this.recycledImg(ivimg);
					ivimg=(ImageView) ll_post_img_box_fl.getChildAt(i).findViewById(R.id.iv_img);
					this.recycledImg(ivimg);
				}
				ll_post_img_box_fl.removeAllViews();
			}
		}else{
			if(ll_post_img_box!=null){
				for(int i=0;i<ll_post_img_box.getChildCount();i++){
					ImageView ivimg=(ImageView) ll_post_img_box.getChildAt(i).findViewById(R.id.iv_img);;
					this.recycledImg(ivimg);
				}
				ll_post_img_box.removeAllViews();
			}
		}
		// Clears photo state, cancels any pending upload run, and stops the background looper.
		if (selected != null) selected.clear();
		this.closeThread(0);
		if(mCheckMsgThread!=null && mCheckMsgThread.isAlive()){
			mCheckMsgThread.quit();
		}
	}
	
	/**
	 * Recycles only the view's drawing cache bitmap, obtained by enabling the cache, then turns
	 * the cache off again.
	 */
	private void recycledImg(ImageView iv_imgs){
		iv_imgs.setDrawingCacheEnabled(true);
		Bitmap cacheBitmap = iv_imgs.getDrawingCache();
	    if ((cacheBitmap != null) && (cacheBitmap.isRecycled() == false)) {  
	        // 回收并且置为null  
	    	cacheBitmap.recycle();
	    	cacheBitmap = null;
	    }  
	    iv_imgs.setDrawingCacheEnabled(false);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first closes an open emoji pager and consumes the key. Otherwise default handling
		// applies, which reaches onBackPressed and the reading-mark prompt.
		if(keyCode==KeyEvent.KEYCODE_BACK&& event.getAction() == KeyEvent.ACTION_DOWN){
			if(magicwand_chat_viewpager.getVisibility()==View.VISIBLE){
				magicwand_chat_viewpager.setVisibility(View.GONE);
			}else{
				return super.onKeyDown(keyCode, event);
			}
			return true;
		}else{
			return super.onKeyDown(keyCode, event);
		}
	}
	/**
	 * A reply to a reply is recognised from the hint text alone: it must start with the reply
	 * prefix and contain a colon after it, as set by replyFocus.
	 */
	private boolean isReply(){
		String magicwand_chat_textHint= magicwand_chat_text.getHint().toString().trim();
		return Pattern.matches("^回复(?:.)*?:(.)*", magicwand_chat_textHint);
	}
	/**
	 * Called on the main thread by postHandler once uploads finish. The loading dialog opened in
	 * submitReply is closed on every path here.
	 */
	private void pubPostReplay() {
		 final String magicwand_chat_textVal=magicwand_chat_text.getText().toString().trim();
		 final String  magicwand_chat_textHint= magicwand_chat_text.getHint().toString().trim();
		 // Empty text is accepted only when at least one photo was uploaded and attach_id is
		 // nonempty.
		 if(magicwand_chat_textVal.length()<=0 && (this.attach_id==null || "".equals(this.attach_id) )){
			 toast("请输入回复内容");
			 DrabenoAlertDialog.closeDialog();
			 return;
		 }
		 RequestParams params=new RequestParams();
		 final boolean isReply=Pattern.matches("^回复(?:.)*?:(.)*", magicwand_chat_textHint);
		 // A reply to a reply sends the stored target user and reply ids. A top-level reply sends
		 // zeros and resets the target position.
		 if(isReply){
			 params.put("reply_ub_id", reply_ub_id);
			 params.put("reply_pr_id",  reply_pr_id);
		 }else{
			 MagicWandPostPostDetail.this.position=0;
			 params.put("reply_ub_id", 0);
			 params.put("reply_pr_id",  0);
		 }
		 // attach_id is the comma list of uploaded photo ids, possibly empty.
		 params.put("pr_attach", attach_id);
		 params.put("pd_id", post.pb_id);
		 params.put("pr_content", magicwand_chat_textVal);
		 params.put("pt_id", post.pt_id);
		 params.put("ab_id", MagicWandApplication.sp.getString("area", ""));
		 PostReplyManage.getInstance().pubPostReplay(params, new OnAsynUpdateListener(){
			@Override
			public void onUpdateDone(String id) {
				// On success, onPreExecute clears the reply target and the composer text first.
				// doInBackground then parses the returned string as a Reply.
				new AsyncTask<String,Integer,Reply>(){
					@Override
					protected void onPreExecute() {
						DrabenoAlertDialog.closeDialog();
						reply_ub_id=0;
						reply_pr_id=0;
						magicwand_chat_text.setText("");
						magicwand_chat_text.setHint("说点什么吧！");
					}
					@Override
					protected Reply doInBackground(String... params) {
						Response res=new Response(params[0]);
						Reply reply=null;
						try {
						reply=new Reply(res.asJSONObject());
						} catch (DrabenoException e) {
							e.printStackTrace();
						}
						return reply;
					}
					@Override
					protected void onPostExecute(Reply reply) {
						if(reply!=null){
							toast("回复成功");
							// A reply to a reply replaces the item at the stored adapter position.
							if(isReply){
								adapter.setItem(reply, MagicWandPostPostDetail.this.position);
							}else{
								int count=adapter.getCount();
								// The header placeholder makes count-1 the number of loaded
								// replies. A new top-level reply is shown only if everything is
								// loaded, or if the last page is loaded and not full. Example with
								// num 20 and count 26: 25%20 = 5, so it appends.
								if(count-1>=DataCount || (PageCount==morePage && (count-1)%MagicWandPostPostDetail.this.num!=0)){
									adapter.addItem(reply, false);
								}
							}
						}else{
							toast("回复成功,获取回复失败！");
						}
						// Photo state is reset whether or not parsing succeeded, and the add tile
						// is rebuilt for the next reply.
						MagicWandPostPostDetail.this.attach_id="";
						if(selected!=null) selected.clear();
						if(moveAdapter!=null) moveAdapter.removeAllNoRefresh();
						_initMoveAdapter();
						switchDisplay(3);
						MagicWandPostPostDetail.this.position=0;
					}
					
				}.execute(id);
				
				}

			@Override
			public void OnAsynRequestFail(String errorCode, String errorMsg) {
				DrabenoAlertDialog.closeDialog();
				toast(errorMsg);
				
			}
			 
		 });
	}
	
	/**
	 * Target of a reply to a reply, sent by pubPostReplay while the hint matches the reply
	 * pattern. Both reset to 0 after a successful send.
	 */
	private long reply_ub_id=0,reply_pr_id=0;
	/**
	 * Adapter index of the reply being answered, replaced with the server's reply on success.
	 */
	int position=0;
	/**
	 * Switches the composer to answering a given reply. replyText becomes the hint, which isReply
	 * later matches.
	 */
	public void replyFocus(long reply_ub_id,long reply_pr_id,String replyText,int position){
		// Replies to replies carry no photos, so any selection and uploaded ids are dropped and
		// the add tile is rebuilt.
		attach_id="";
		if(selected!=null) selected.clear();
		if(moveAdapter!=null) moveAdapter.removeAllNoRefresh();
		_initMoveAdapter();
		this.position=position;
		this.reply_ub_id=reply_ub_id;
		this.reply_pr_id=reply_pr_id;
		this.magicwand_chat_text.setHint(replyText);
		this.magicwand_chat_text.setText("");
		this.magicwand_chat_text.setSelection(0);
		this.magicwand_chat_text.setFocusable(true);
		this.magicwand_chat_text.setFocusableInTouchMode(true);
		this.magicwand_chat_text.requestFocus();
		// Waits 500 ms before showing the keyboard, giving the focus request time to take effect.
		// The one-shot timer cancels itself.
		final Timer timer = new Timer();    
        timer.schedule(new TimerTask() {    
            public void run() {    
                timer.cancel();
                InputMethodManager inputManager =   (InputMethodManager) MagicWandPostPostDetail.this.magicwand_chat_text.getContext()   
                        .getSystemService(Context.INPUT_METHOD_SERVICE);    
                inputManager.showSoftInput(MagicWandPostPostDetail.this.magicwand_chat_text, 0);    
            }    
        },500);  
	}
	/**
	 * Fetches every image URL of the post and opens the viewer at the tapped one. Nothing happens
	 * for a null or empty URL.
	 */
	public void getAllPostPicurl(final String currImgUrl){
		if(currImgUrl!=null && !"".equals(currImgUrl)){
			RequestParams params=new RequestParams();
			params.put("pt_id", post.pt_id);
			params.put("ab_id",  MagicWandApplication.sp.getString("area", ""));
			params.put("us_week", MagicWandApplication.sp.getString("us_week", ""));
			PostManage.getInstance().getAllPostPicurl(params, new OnAsynGetJsonObjectListener(){

				@Override
				public void OnAsynRequestFail(String errorCode, String errorMsg) {
					toast(errorMsg);
				}

				@Override
				public void OnGetJSONObjectDone(JSONObject data) {
					if(data!=null){
						try {
							JSONArray datalist=null; 
							if(data!=null && data.has("datas")){
								datalist=data.getJSONArray("datas");
							}else{
								datalist=new JSONArray();
							}
							if(datalist!=null && datalist.length()>0){
								int index=0;
								String[] imgs=new String[datalist.length()];
								// If the tapped URL is absent the viewer opens at 0. If it appears
								// twice, the later index wins.
								for(int i=0;i<datalist.length();i++){
									imgs[i]=datalist.getString(i);
									if(imgs[i].equals(currImgUrl)){
										index=i;
									}
								}
								ImageShow.jumpDisplayPic(imgs, index, _this);
							}else{
								toast("获取图片失败！");
							}
						} catch (JSONException e1) {
							e1.printStackTrace();
						}
					}
				}});
		}
	}
	/**
	 * Looks up the shared header views and then the type-specific ones. pt_type 1 is vote, 0
	 * subject and 2 video; other values bind no header content.
	 */
	private void initPostHeadDetail() {
		tv_bar_title=(TextView)findViewById(R.id.tv_bar_title);
		iv_head_image=(ImageView)findViewById(R.id.iv_head_image);
		iv_user_vip=(ImageView)findViewById(R.id.iv_user_vip);
		tv_view=(TextView)findViewById(R.id.tv_view);
		iv_sex=(ImageView)findViewById(R.id.iv_sex);
		iv_level=(ImageView)findViewById(R.id.iv_level);
		tv_post_des=(PostTitleTextView)findViewById(R.id.tv_post_des);
		tv_post_introduce=(TextView)findViewById(R.id.tv_post_introduce);
		tv_delete_post=(TextView)findViewById(R.id.tv_delete_post);
		
		tv_time=(TextView)findViewById(R.id.tv_time);
		if(post.pt_type==1){
			ll_post_img_box_fl=(FlowLayout)findViewById(R.id.ll_post_img_box);
			tv_post_validity_time=(TextView)findViewById(R.id.tv_post_validity_time);
			iv_post_vote=(ImageView)findViewById(R.id.iv_post_vote);
			this._subjectAndVote();
			this._initPostVoteDetail();
		}else if( post.pt_type==0){
			tv_post_gps=(TextView)findViewById(R.id.tv_post_gps);
			ll_voice_box=(LinearLayout) findViewById(R.id.ll_voice_box);
			iv_voice_tip=(ImageView)findViewById(R.id.iv_voice_tip);
			tv_voice_time=(TextView)findViewById(R.id.tv_voice_time);
			ll_post_img_box=(LinearLayout) findViewById(R.id.ll_post_img_box);
			this._subjectAndVote();
			this._initPostSubjectDetail();
		}else  if(post.pt_type==2){
			tv_post_gps=(TextView)findViewById(R.id.tv_post_gps);
			ll_post_video_box=(JCVideoPlayerStandard)findViewById(R.id.ll_post_video_box);
			this._subjectAndVote();
			this._initPostVideoDetail();
		}
		
	}
	
	/**
	 * Re-renders after digest or top changes. Video posts redraw only the shared part, so the
	 * player is not set up again.
	 */
	private void _refreshPostHeadDetail(){
		if(post.pt_type==1){
			this._subjectAndVote();
			this._initPostVoteDetail();
		}else if(post.pt_type==2){
			this._subjectAndVote();
		}else{
			this._subjectAndVote();
			this._initPostSubjectDetail();
		}
	}
	/**
	 * Per-option vote counts keyed by pv_id. Once seeded from the post JSON, later renders show
	 * these local counts instead.
	 */
	private HashMap<Integer,Integer> voteCount=new HashMap<Integer,Integer>();
	/**
	 * Copy of voteCount with the pending selection added, kept until the vote request succeeds.
	 */
	private HashMap<Integer,Integer> voteCountTemp=new HashMap<Integer,Integer>();
	/**
	 * Builds one cell per vote option, wires selection and the vote button, and shows the days
	 * left.
	 */
	private void _initPostVoteDetail(){
		runOnUiThread(new Runnable(){

			@Override
			public void run() {
				// Example: a 7-day vote is 604800 s. Created 190800 s ago, 414000 s remain, and
				// 414000/86400 = 4, so it shows 4 days. At or past expiry the expired text shows.
				long expirationTime=post.pt_vote_expiration*24*3600;
				long deffTime=System.currentTimeMillis()/1000-post.pt_ctime;
				boolean isValidity=false;
				long day=0;
				if(deffTime<expirationTime){
					day=Math.abs((expirationTime-deffTime)/(3600*24));
				}else{
					isValidity=true;
					day=0;
				}
				if(!isValidity){
					tv_post_validity_time.setText("距离投票结束还有" + day +"天");
				}else{
					tv_post_validity_time.setText("投票已过期");
				}
				// Cells are rebuilt from scratch on each render with 6 dp spacing, so re-rendering
				// after a vote does not duplicate them.
				ll_post_img_box_fl.removeAllViews();
				ll_post_img_box_fl.setSpacing((int)(dm.density*6), (int)(dm.density*6));
				Response response=new Response(new String(post.posts_votes));
				
				try {
					JSONArray posts_votes=response.asJSONArray();
					if(posts_votes!=null && posts_votes.length()>0){
						for(int i=0;i<posts_votes.length();i++){
							final View views;
							JSONObject jo=posts_votes.getJSONObject(i);
							LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
									iv_vote_width, (int)(iv_vote_width + 32*dm.density));
							android.widget.RelativeLayout.LayoutParams paramsR = new RelativeLayout.LayoutParams(
									iv_vote_width, iv_vote_width);
							String img=jo.getString("pv_pic");
							views = inflater.inflate(R.layout.list_image_item_vote_detail, null);
							ImageView iv_img = (ImageView) views.findViewById(R.id.iv_img);
							TextView tv_vote_des=(TextView)views.findViewById(R.id.tv_vote_des);
							TextView tv_vote_count=(TextView)views.findViewById(R.id.tv_vote_count);
							final ImageView iv_vote_action=(ImageView)views.findViewById(R.id.iv_vote_action);
							final int index=i;
							final int pv_id=jo.getInt("pv_id");
							final OnClickListener OnClickListenerSelectVote=new OnClickListener(){
								@Override
								public void onClick(View v) {
									new AsyncTask<Integer,Integer,String>(){

										@Override
										protected String doInBackground(Integer... arg0) {
											// Selection state lives in the action icon's tag: 0 or
											// null means unselected, otherwise the option's pv_id.
											int tag=iv_vote_action.getTag()==null?0:(Integer)iv_vote_action.getTag();
											if(tag==0){
												// Unless multi-choice is 1, selecting an option
												// clears every other option's tag and icon. Icon
												// changes are posted to the main thread.
												if(post.pt_vote_ismulti!=1){
												for(int i=0;i<ll_post_img_box_fl.getChildCount();i++){
													if(i!=index){
														final int ii=i;
														runOnUiThread(new Runnable(){

															@Override
															public void run() {
																ImageView iv_vote_action=(ImageView)ll_post_img_box_fl.getChildAt(ii).findViewById(R.id.iv_vote_action);
																iv_vote_action.setTag(0);
																iv_vote_action.setImageResource(R.drawable.user_info_radio_nor);
															}});
														
													}
												}}
												iv_vote_action.setTag(pv_id);
												runOnUiThread(new Runnable(){

													@Override
													public void run() {
														iv_vote_action.setImageResource(R.drawable.user_info_radio_push);
													}});
												
											}else{
												iv_vote_action.setTag(0);
												runOnUiThread(new Runnable(){

													@Override
													public void run() {
														iv_vote_action.setImageResource(R.drawable.user_info_radio_nor);
													}});
												
											}
											return null;
										}}.execute(0);
								}};
							iv_img.setOnClickListener(OnClickListenerSelectVote);
							iv_vote_action.setOnClickListener(OnClickListenerSelectVote);
							iv_img.setLayoutParams(paramsR);
							Tools.setImageViewUrl(_this, img, iv_img);
							// First render seeds voteCount from pv_count. Later renders, such as
							// after voting, use the cached value.
							int pv_count=jo.getInt("pv_count");
							if(voteCount.containsKey(pv_id)){
								pv_count=voteCount.get(pv_id);
							}else{
								voteCount.put(pv_id, pv_count);
							}
							// Zero or fewer votes and a positive count get different label
							// backgrounds.
							if(pv_count<=0){
								tv_vote_count.setBackgroundColor(getResources().getColor(R.color.c501c1c1c));
							}else{
								tv_vote_count.setBackgroundColor(getResources().getColor(R.color.c503385ff));
							}
							tv_vote_count.setText(pv_count+"");
							// The count label is iv_vote_width wide and 32 dp tall, aligned to the
							// bottom with a 32 dp bottom margin.
							RelativeLayout.LayoutParams p= new RelativeLayout.LayoutParams(
									iv_vote_width,
									(int) (32*dm.density));
							p.bottomMargin=(int) (32*dm.density);
							p.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
							tv_vote_count.setLayoutParams(p);
							// Counts are hidden only when isVote is below 0. Selection icons are
							// hidden once isVote is above 0, so a voter cannot choose again.
							tv_vote_count.setVisibility(post.isVote<0?View.GONE:View.VISIBLE);
							iv_vote_action.setVisibility(post.isVote>0?View.GONE:View.VISIBLE);
							tv_vote_des.setText(jo.getString("pv_name"));
							params.gravity = Gravity.LEFT;
							views.setLayoutParams(params);
							ll_post_img_box_fl.addView(views);
						}
						// The vote button image reflects whether this user has voted.
						iv_post_vote.setImageResource(post.isVote>0?R.drawable.post_vote_normal:R.drawable.post_vote_push);
						iv_post_vote.setOnClickListener(new OnClickListener(){

							@Override
							public void onClick(View v) {
								new AsyncTask<Integer,Integer,String>(){
									@Override
									protected void onPreExecute() {
										super.onPreExecute();
									}
									@Override
									protected String doInBackground(Integer... params) {
										// Returns null when already voted, which the post-execute
										// step reports as "select an option".
										if(post.isVote>0) return null;
										String pv_ids="";
										String step="";
										// Builds the comma list of selected pv_ids in cell order,
										// e.g. "4,7", and increments each selected option's count
										// in a fresh copy of voteCount.
										voteCountTemp=new HashMap<Integer,Integer>(voteCount);
										for(int i=0;i<ll_post_img_box_fl.getChildCount();i++){
											ImageView iv_vote_action=(ImageView)ll_post_img_box_fl.getChildAt(i).findViewById(R.id.iv_vote_action);
											int tag=iv_vote_action.getTag()==null?0:(Integer)iv_vote_action.getTag();
											if(tag!=0){
												pv_ids+=step+tag;
												step=",";
												if(voteCountTemp.containsKey(tag)){
													voteCountTemp.put(tag,voteCountTemp.get(tag)+1);
												}
											}
										}
										return pv_ids;
									}
									@Override
									protected void onPostExecute(String pv_ids) {
										super.onPostExecute(pv_ids);
										if(pv_ids!=null && !pv_ids.equals("")){
											RequestParams params=new RequestParams();
											params.put("pt_id", post.pt_id);
											params.put("pv_ids", pv_ids);
											DrabenoAlertDialog.loadDialog(_this);
											// On success the pending counts become the shown ones,
											// isVote is set to 1, and the cells are rebuilt
											// without selection icons.
											PostManage.getInstance().addVoteRecord(params, new OnAsynUpdateListener(){

												@Override
												public void onUpdateDone(String id) {
													DrabenoAlertDialog.closeDialog();
													new ToastMakeText(_this).toast("投票成功");
													MagicWandPostPostDetail.this.post.isVote=1;
													voteCount=voteCountTemp;
													voteCountTemp=new HashMap<Integer,Integer>();
													_initPostVoteDetail();
												}

												@Override
												public void OnAsynRequestFail(
														String errorCode, String errorMsg) {
													DrabenoAlertDialog.closeDialog();
													new ToastMakeText(_this).toast(errorMsg);
												}});
										}else{
											new ToastMakeText(_this).toast("请选择投票的选项");
										}
									}
									
								}.execute(0);
							}});
						// Returns after a successful build; an unparsable or empty vote list
						// leaves the container empty.
						return;
						}
					}catch(Exception e){
						
					}
				
			}
			
		});
	}
	/**
	 * Renders the address, an optional voice clip and optional images from the post's attachment
	 * JSON.
	 */
	private void _initPostSubjectDetail(){
		runOnUiThread(new Runnable(){

			@Override
			public void run() {
				if(!FieldVal.value(post.pt_adsress).equals("")){
					tv_post_gps.setText(post.pt_adsress);
					tv_post_gps.setVisibility(View.VISIBLE);
				}else{
					tv_post_gps.setVisibility(View.GONE);
				}
				// Both boxes start hidden and are shown only when their attachment key exists and
				// is not null.
				ll_voice_box.setVisibility(View.GONE);
				ll_post_img_box.setVisibility(View.GONE);
				Response response=new Response(new String(post.pt_attach));
				try {
					final JSONObject pt_attach=response.asJSONObject();
					if( pt_attach!=null){
						try{
							if(pt_attach.has("pt_attach_audio") && !pt_attach.isNull("pt_attach_audio")){
								JSONObject pt_attach_audio=pt_attach.getJSONObject("pt_attach_audio");
								final String audio_url=pt_attach_audio.getString("audio_url");
							 	int audio_length=pt_attach_audio.getInt("audio_length");
							 	ll_voice_box.setVisibility(View.VISIBLE);
							 	ll_voice_box.setOnClickListener(new OnClickListener(){
							 		@Override
									public void onClick(View vv) {
							 			// Without a network the user gets an error message.
							 			// Otherwise the clip is downloaded or taken from cache and
							 			// handed to playAudio with the tip animation.
							 			if(!Tools.checkNetWorkStatus(_this)){
											 Tools.showNetWorkErrorMsg(_this);
							 			
							 			}else{
							 				final AnimationDrawable anim = (AnimationDrawable)iv_voice_tip.getBackground();
											IOUtil.downloadAndCacheFile(audio_url, false, new CacheCompleteListener(){
								 				@Override
												public void onCacheComplete(String fileName, boolean success, String msg, Object tag) {
								 					MagicWandPostPostDetail.this.playAudio(fileName,anim);
												}});
									 	}
									}
								});
							 	// audio_length is in milliseconds and shown as whole seconds, e.g.
							 	// 15300 shows 15".
							 	tv_voice_time.setText(audio_length/1000+"\"");
							}
						}catch(JSONException e){
							e.printStackTrace();
						}
						try{
							if(pt_attach!=null && pt_attach.has("pt_attach_images") && !pt_attach.isNull("pt_attach_images")){
								JSONArray pt_attach_images=pt_attach.getJSONArray("pt_attach_images");
								// The image box is cleared before adding, so re-rendering after a
								// digest or top change does not duplicate images.
								ll_post_img_box.setVisibility(View.VISIBLE);
								ll_post_img_box.removeAllViews();
								for(int i=0;i<pt_attach_images.length();i++){
									final String img=pt_attach_images.getString(i);
									final OnClickListener onClickListener=new OnClickListener(){
										@Override
										public void onClick(View v) {
											MagicWandPostPostDetail.this.getAllPostPicurl(img);
										}};
									
									// The adapter helper returns a display URL at index 0 and a
									// pixel height at index 1. That height sizes both the row and
									// the image at full iv_width.
									final String[] adapterData=adapter.getAdapterImageUrl(img);
									LinearLayout.LayoutParams parmas = new LinearLayout.LayoutParams(
											iv_width, Integer.valueOf(adapterData[1]));
									android.widget.RelativeLayout.LayoutParams paramsR = new RelativeLayout.LayoutParams(
											iv_width, Integer.valueOf(adapterData[1]));
									View view=null;
									// GIFs are downloaded by GifUtil, whose callback id is a file
									// path given to GifDrawable. Sizing is applied only once
									// decoding succeeds.
									if( StringUtil.isGif(img) ){
										view = inflater.inflate(R.layout.list_image_item_gif, null);
										final GifImageView iv_gif = (GifImageView) view.findViewById(R.id.iv_img);
										final  android.widget.RelativeLayout.LayoutParams paramsR_tmp=paramsR;
											GifUtil.loadGif(img, new OnAsynUpdateListener(){

												@Override
												public void onUpdateDone(String id) {
													try {
														GifDrawable gifFrom = new GifDrawable(id);
														iv_gif.setImageDrawable(gifFrom);
														iv_gif.setLayoutParams(paramsR_tmp);
													} catch (IOException e1) {}
												}

												@Override
												public void OnAsynRequestFail(String errorCode,
														String errorMsg) {
													new ToastMakeText(_this).toast("下载图片失败");
												}});
										iv_gif.setOnClickListener(onClickListener);
									}else{
										// Static images load the adapter-provided URL rather than
										// the raw attachment URL.
										view = inflater.inflate(R.layout.list_image_item, null);
										ImageView iv = (ImageView) view.findViewById(R.id.iv_img);
										iv.setLayoutParams(paramsR);
										Tools.setImageViewUrl(_this,adapterData[0], iv);
										iv.setOnClickListener(onClickListener);
									}
									// Every image is left-aligned with a 10 dp top margin. Tapping
									// any one opens the full post gallery at that image.
									parmas.gravity = Gravity.LEFT;
									parmas.topMargin = (int)(dm.density*10);
									view.setLayoutParams(parmas);
									ll_post_img_box.addView(view);
								}
								return;
							}
							}catch(JSONException e){
								e.printStackTrace();
							}
					}
					} catch (DrabenoException e) {
						e.printStackTrace();
					}
					
				}
		});
	}
	/**
	 * Shows the address and sets up the player only when a nonempty video URL is present.
	 */
	private void _initPostVideoDetail(){
		runOnUiThread(new Runnable(){
			@Override
			public void run() {
				if(!FieldVal.value(post.pt_adsress).equals("")){
					tv_post_gps.setText(post.pt_adsress);
					tv_post_gps.setVisibility(View.VISIBLE);
				}else{
					tv_post_gps.setVisibility(View.GONE);
				}
				ll_post_video_box.setVisibility(View.VISIBLE);
				Response res=new Response(new String(post.pt_attach));
				try {
					JSONObject pt_attach=res.asJSONObject();
					if( pt_attach!=null){
						try{
							if(pt_attach.has("pt_attach_video") && !pt_attach.isNull("pt_attach_video")){
								JSONObject pt_attach_video=pt_attach.getJSONObject("pt_attach_video");
								final String video_url=pt_attach_video.getString("video_url");
								final String video_pic=pt_attach_video.getString("video_pic");
								if(!video_url.equals("")){
									LinearLayout.LayoutParams params=(LinearLayout.LayoutParams) ll_post_video_box.getLayoutParams();
									// Width is the screen minus 80 dp with a 4:3 ratio, e.g. 1080
									// - 240 = 840 by 630 px at density 3.
									params.width=dm.widthPixels-DimensionUtility.dip2px(_this, 80);
									params.height=params.width*3/4;
									ll_post_video_box.setLayoutParams(params);
									Tools.setImageViewUrl(_this, video_pic, ll_post_video_box.thumbImageView);
									ll_post_video_box.setUp(video_url, "");
								}
							}
						}catch(JSONException e){
							e.printStackTrace();
						}
				}
				} catch (DrabenoException e) {
					e.printStackTrace();
				}
			}
		});
		
	}
	/**
	 * Binds the header parts common to all post types: bar name, publisher info, title, content
	 * with mentions, delete link and time.
	 */
	private void _subjectAndVote(){
		runOnUiThread(new Runnable(){
			@Override
			public void run() {
				tv_bar_title.setText(post.pb_name);
				tv_bar_title.setOnClickListener(new OnClickListener(){
					@Override
					public void onClick(View v) {
						ActivityCommonDataProcess.startBarDetail(post.pb_id,_this);
					}});
				Tools.setImageViewUrl(_this, friend.avatar, iv_head_image);
				iv_user_vip.setVisibility( friend.isvip?View.VISIBLE:View.GONE);
				tv_view.setText(friend.getUser());
				// ub_sex "0" picks one drawable and any other value the other.
				iv_sex.setImageResource(friend.ub_sex.equals("0")?R.drawable.sex_nan:R.drawable.sex_nv);
				// The level drawable is looked up by name, the prefix plus the publisher's
				// mp_level.
				iv_level.setImageResource(Resource.getResourceId("leval_"+friend.mp_level, "drawable"));
				tv_post_des.setText(post.pt_title);
				tv_post_des.addPostSign(post);
				// Content is first shown as HTML. The task below then replaces it with a version
				// where expressions and mentions are converted.
				if(!FieldVal.value(post.pt_content).equals("")){
					tv_post_introduce.setText(Html.fromHtml(post.pt_content));
				}else{
					tv_post_introduce.setVisibility(View.GONE);
				}
				final OnClickListener startFirendListener=new OnClickListener(){

					@Override
					public void onClick(View v) {
						ActivityCommonDataProcess.startFriend(friend.ub_id, _this);
					}};
				iv_head_image.setOnClickListener(startFirendListener);
				
				tv_view.setOnClickListener(startFirendListener);
				// Converts expressions off the main thread. Each user in the at_user JSON gets a
				// clickable "@name" span, with the name quoted so regex characters match
				// literally.
				new AsyncTask<Integer,Integer,SpannableString>(){
					@Override
					protected SpannableString doInBackground(Integer... params) {
						SpannableString ss=Tools.getExpressionString(_this, new SpannableString(post.pt_content));
						if(!FieldVal.value(post.at_user).equals("")){
							try {
								Response res= new Response(post.at_user);
								JSONArray at_user=res.asJSONArray();
								for(int i=0;i<at_user.length();i++){
									final Friend atFriend=new Friend(at_user.getJSONObject(i));
									Pattern p1;
									p1 = Pattern.compile("@"+Pattern.quote(atFriend.getUser()));
									final int ub_id=atFriend.ub_id;
									ss = setKeywordClickable(tv_post_introduce, ss, p1,R.color.c3768B2,new OnSpanClickListener(){

										@Override
										public void spanClickListener(Object t) {
											ActivityCommonDataProcess.startFriend(ub_id, _this);
										}}); 
								}
							} catch (DrabenoException e) {
								e.printStackTrace();
							} catch (JSONException e) {
							}
						}
						return ss;
					}

					@Override
					protected void onPostExecute(SpannableString ss) {
						tv_post_introduce.setText(ss);
						tv_post_introduce.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
						tv_post_introduce.setMovementMethod(LinkMovementMethod.getInstance());
					}
					
				}.execute(0);
				// The inline delete link appears only when the stored "ub_id" equals the
				// publisher's id.
				tv_delete_post.setVisibility(View.GONE);
				if(MagicWandApplication.sp.getString("ub_id", "" ).equals(friend.ub_id+"")){
					tv_delete_post.setVisibility(View.VISIBLE);
					tv_delete_post.setOnClickListener(new OnClickListener(){

						@Override
						public void onClick(View view) {
							_delPost();
						}});
				}
				// pt_ctime is in seconds; multiplying by 1000L converts it to milliseconds in long
				// arithmetic.
				tv_time.setText(DateUtil.getShortTime(post.pt_ctime*1000L)+"");
			}
			
		});
	}
	/**
	 * Player for the post's voice clip. Only one exists at a time, and it is released before a new
	 * one is created.
	 */
	public  MediaPlayer mediaPlayer;
	/**
	 * Path currently playing. stopAudio sets it to null, so the next tap plays again.
	 */
	private String currentAudioPath="";
	/**
	 * Plays a cached clip file. Tapping the clip that is playing stops it instead, so the voice
	 * box acts as a toggle.
	 */
	private void playAudio(final String audioPath,AnimationDrawable anim){
		if (audioPath == null || audioPath.equals("")) {
			new ToastMakeText(_this).toast("无法播放!");
			return;
		}
		if(audioPath.equals(currentAudioPath)){
			stopAudio();
			return;
		}
		try {
			// Stops and releases any previous player before preparing the new one synchronously
			// and starting it.
			if (mediaPlayer != null) {
				if(mediaPlayer.isPlaying()){
					mediaPlayer.stop();
				}
				mediaPlayer.release();
				mediaPlayer = null;
			}
			mediaPlayer = new MediaPlayer();
			mediaPlayer.setDataSource(audioPath);
			mediaPlayer.prepare();
			mediaPlayer.start();
			this.currentAudioPath=audioPath;
			// The tip animation runs while playing; completion calls stopAudio, which also stops
			// the animation.
			if(!anim.isRunning()) anim.start();
			mediaPlayer.setOnCompletionListener(new OnCompletionListener(){
				@Override
				public void onCompletion(MediaPlayer mp) {
					stopAudio();
				}});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * 停止播放
	 */
	public void stopAudio(){
		// Only subject posts have audio, so vote and video posts return without touching the
		// player.
		if(post.pt_type>0){
			return;
		}
		this.currentAudioPath=null;
		try{
			if (mediaPlayer != null) {
				if(mediaPlayer.isPlaying()){
					mediaPlayer.stop();
				}
				mediaPlayer.release();
				mediaPlayer = null;
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		refreshAnim();
	}
	/**
	 * 刷新动画
	 */
	public void refreshAnim(){
		// Posts to the main thread because stopAudio can run from the player's completion
		// callback.
		runOnUiThread(new Runnable(){
			@Override
			public void run() {
				if(MagicWandPostPostDetail.this.ll_voice_box.getVisibility()==View.VISIBLE){
					AnimationDrawable animPlay = (AnimationDrawable)MagicWandPostPostDetail.this.iv_voice_tip.getBackground();
					if(	animPlay!=null && animPlay.isRunning()){
						animPlay.stop();
						// Stops the tip animation and leaves frame 3 showing.
						animPlay.selectDrawable(3);
					}
				}
			}});
	}
	
	
	/**
	 * Grid adapter holding the selected photos plus a trailing add tile, kept in the same order as
	 * selected.
	 */
	private DragGridViewAdapter moveAdapter=null;
	/**
	 * Maximum photos per reply. The picker is asked for the remaining slots.
	 */
	private int MAX_IMAGE=9;
	/**
	 * Photos chosen for the reply, in display order. It is saved across recreation and read by the
	 * upload runnable.
	 */
	private ArrayList<DrabenoEntity_I> selected=new ArrayList<DrabenoEntity_I>();
	/**
	 * Wires the photo grid: dragging reorders, tapping the add tile opens the picker, and pressing
	 * an item removes it.
	 */
	private void __initPhotoSelect() {
		ll_post_select_img_box=(LinearLayout)findViewById(R.id.ll_post_select_img_box);
		ll_photo_select=(DragGridView)findViewById(R.id.ll_photo_select);
		iv_select_img_hint=(TextView)findViewById(R.id.iv_select_img_hint);
		moveAdapter=new DragGridViewAdapter(_this);
		moveAdapter.setOnMoveCallBack(new OnMoveCallBack(){

			@Override
			public void moveChange(int addIndex, int getIndex, int deleteIndex) {
				// Mirrors a drag in selected. Example with [a,b,c], addIndex 3, getIndex 0 and
				// deleteIndex 0: inserting gives [a,b,c,a] and removing index 0 gives [b,c,a].
				selected.add(addIndex, selected.get(getIndex));
				selected.remove(deleteIndex);
			}});
		ll_photo_select.setAdapter(moveAdapter);
		ll_photo_select.setOnItemClickListener(new OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				PhotoModel selectImage=(PhotoModel)moveAdapter.getItem(position);
				if(selectImage==null || selectImage.getOriginalPath()==null ){
					return;
				}
				// Only the add tile, recognised by its path marker, opens the picker. Taps on real
				// photos do nothing.
				if(selectImage!=null &&  selectImage.getOriginalPath().equals("post_image_select")){
					Intent intent = new Intent(_this, PhotoSelectorActivity.class);
					// Requests at most the remaining slots, e.g. 9 - 4 = 5 when four photos are
					// selected.
					intent.putExtra("key_max", MAX_IMAGE-selected.size());
					intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
					_this.startActivityForResult(intent, 10002);
				}
			}});
		moveAdapter.setOnClickDataPress(new OnClickDataPress(){
			@Override
			public void onDataPress(DrabenoEntity_I item, int position) {
				// Removes the same index from both lists, which stay aligned because the add tile
				// is last.
				moveAdapter.remove(position);
				 selected.remove(position);
				 updateSelectImageCount();
			}});
		_initMoveAdapter();
		
	}
	
	/**
	 * Rebuilds the grid from selected followed by a fresh add tile and refreshes the counters.
	 */
	public void _initMoveAdapter() {
		PageList pl=new PageList();
		if(selected!=null && selected.size()>0){
			pl.addAll(selected);
		}
		pl.add(getAddItem());
		moveAdapter.addList(pl,false);
		updateSelectImageCount();
		
	}
	
	/**
	 * Updates the "n/9" hint and the badge, which is shown only when at least one photo is
	 * selected.
	 */
	public void updateSelectImageCount() {
		runOnUiThread(new Runnable(){
			public void run(){
				int count=selected.size();
				iv_select_img_hint.setText(selected.size()+"/"+MAX_IMAGE);
				if(count>0){
					iv_select_img_count.setVisibility(View.VISIBLE);
					iv_select_img_count.setText(selected.size()+"");
				}else{
					iv_select_img_count.setVisibility(View.GONE);
				}
			
			
			}});
		
	}
	
	/**
	 * The add tile is a PhotoModel whose path is the marker string checked on click.
	 */
	private PhotoModel getAddItem(){
		PhotoModel pm=new PhotoModel();
		pm.setOriginalPath("post_image_select");
		return 	pm;
	}
	/**
	 * Pairs with the restore in onCreate; attach_id keeps ids of photos already uploaded.
	 */
	@Override
	public void onSaveInstanceState(Bundle bundle){
		super.onSaveInstanceState(bundle);
		bundle.putSerializable("selected", selected);
		bundle.putSerializable("attach_id", attach_id);
	}
	@Override
	public void onPause(){
		super.onPause();
		// Releases any video player and unregisters, matching register in onResume.
		JCVideoPlayer.releaseAllVideos();
		this.unRegister();
	}
	/**
	 * Lock that serialises photo preparation in InQueue.
	 */
	private Object Mutex = new Object();
	/**
	 * True while an upload run is in progress. It guards against a second run and is cleared by
	 * closeThread.
	 */
	private boolean isStart=false;
	/**
	 * Comma list of uploaded attachment ids sent with the reply. It is cleared after a successful
	 * send or a reply-target switch.
	 */
	private String attach_id="";
	/**
	 * Runs on the background looper. Each selected photo is queued in order; with no photos it
	 * signals completion straight away.
	 */
	Runnable runnable = new Runnable(){
		@Override
		public void run() {
			if(!isStart){
				isStart=true;
				if(selected!=null && selected.size()>0){
					for(int i = 0; i < selected.size(); i++)
					{
						InQueue((PhotoModel) selected.get(i),i);
						// Waits one second after each photo before preparing the next.
						SystemClock.sleep(1000);
					}
				}else{
					postHandler.obtainMessage(H_POST_ATTACH_COMPLETE).sendToTarget();
				}
			}
		}};
	/**
	 * Message codes for postHandler: upload one photo, all uploads finished, and failure.
	 */
	final int H_POST_ATTACH=1;
	final int H_POST_ATTACH_COMPLETE=2;
	final int H_POST_ATTACH_ERROR=3;
	/**
	 * Bound to the looper of the thread that constructs the activity. The background runnable
	 * hands uploads and results here.
	 */
	Handler postHandler = new Handler(new Handler.Callback(){

		@Override
		public boolean handleMessage(Message msg) {
			switch(msg.what){
			case H_POST_ATTACH:
				final ParamsObject po=(ParamsObject) msg.obj;
				PostManage.getInstance().upload(po.params,new OnAsynGetJsonObjectListener(){
					@Override
					public void OnGetJSONObjectDone(JSONObject jo) {
						// Marks the photo uploaded so allUploaded can succeed and a retry skips
						// it.
						po.pm.setComplete(1);
						if(po.index>0 &&  po.index<selected.size()){
							selected.set(po.index, po.pm);
						}
						try {
							// Ids are joined with commas in upload order, e.g. "12,15,19". The
							// leading comma is added when attach_id is already non-empty.
							if(attach_id!=null && !"".equals(attach_id)){
								attach_id+=",";
							}
							attach_id+=jo.getString("pa_id");
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// The reply is published once every photo has been uploaded.
						if(isStart && allUploaded()){
							//上传成功
							closeThread(0);
							pubPostReplay();
						}
					}

					@Override
					public void OnAsynRequestFail(String errorCode,
							String errorMsg) {
						// Any failed upload aborts the run with an error toast.
						closeThread(1);
					}});
				break;
			case H_POST_ATTACH_COMPLETE:
				// Publishes only if the run is active and every photo is marked complete; with no
				// photos allUploaded is true.
				if(isStart && allUploaded()){
					closeThread(0);
					pubPostReplay();
				}
				break;
			case H_POST_ATTACH_ERROR:
				closeThread(1);
				break;
			}
			return false;
		}
		 
	});
	
	
	/**
	 * Ends the current run and removes a pending runnable. A positive type also closes the dialog
	 * and shows a failure toast.
	 */
	private void closeThread(int type){
		this.isStart=false;
		if(this.mCheckMsgHandler!=null && runnable!=null){
			this.mCheckMsgHandler.removeCallbacks(runnable);
		}
		if(type>0){
			DrabenoAlertDialog.closeDialog();
			new ToastMakeText(_this).toast("上传失败，请重试！");
		}
	}
	/**
	 * True when every selected photo has a positive completion flag, and also when the list is
	 * empty.
	 */
	private boolean allUploaded(){
		for(int i=0;i<selected.size();i++){
			if(((PhotoModel)selected.get(i)).getComplete()<=0) return false;
		}
		return true;
	}
	/**
	 * Carries one upload from InQueue to postHandler: the photo's index, its request parameters,
	 * and the photo itself.
	 */
	class ParamsObject{
		int index;
		RequestParams params;
		PhotoModel pm;
	}
	/**
	 * Runs on the background thread. It prepares one photo's upload parameters and posts them to
	 * postHandler, or posts an error or completion message.
	 */
	public void InQueue(PhotoModel photoModel,int index){
		
		synchronized(Mutex){
			// Already uploaded photos are skipped. If the skipped photo is the last, completion is
			// signalled instead.
			if(photoModel.getComplete()<=0){
				if(photoModel!=null && photoModel.getOriginalPath()!=null && !photoModel.getOriginalPath().equals("")){
					RequestParams params=new RequestParams();
					params.put("type", "0");
					params.put("ispubpost", 1);
					params.put("pa_to_pb_id", post.pb_id);
					File picture = new File(photoModel.getOriginalPath());
					File oFile=null;
					// A missing file aborts the whole run with an error.
					if(!IOUtil.fileExists(photoModel.getOriginalPath())){
						postHandler.obtainMessage(H_POST_ATTACH_ERROR).sendToTarget();
						return;
					}
					params.put("type", "0");
					// GIFs are sent unchanged. Other images are decoded, scaled via PicZoom2 with
					// 800 by 800, rotated by any needed degree, and written to a new local file.
					if(StringUtil.isGif(photoModel.getOriginalPath())){
						oFile=new File(photoModel.getOriginalPath());
					}else{
					FileInputStream fis=null;
					Bitmap oBitMap=null;
					try {
						fis = new FileInputStream(picture);
						
						byte[] buffer = new byte[fis.available()];
						fis.read(buffer);
						oBitMap = ImageUtil.PicZoom2(buffer,800, 800);
						int degree=IOUtil.rotateBitmapDegreeIfNeed(picture.getAbsolutePath());
						if(degree>0){
							oBitMap=IOUtil.rotateBitmapByDegree(oBitMap,degree);
						}
						oFile=IOUtil.makeLocalImage(oBitMap,null);
					} catch (Exception e) {
					} finally {
							try {
								if(fis!=null) fis.close();
								if(oBitMap!=null && !oBitMap.isRecycled()) oBitMap.recycle();
								// The decoded bitmap is recycled after the local file is written.
								System.gc();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
					
					}	
					try {
						// A file that cannot be attached aborts the run with an error.
						params.put("file", oFile);
					} catch (FileNotFoundException e) {
						e.printStackTrace();
						postHandler.obtainMessage(H_POST_ATTACH_ERROR).sendToTarget();
						return;
					}
					ParamsObject po=new ParamsObject();
					po.index=index;
					po.params=params;
					po.pm=photoModel;
					postHandler.obtainMessage(H_POST_ATTACH, po).sendToTarget();
				}else{
					postHandler.obtainMessage(H_POST_ATTACH_ERROR).sendToTarget();
				}
			}else{
				if(selected.size()<=index+1){
					//上传成功
					postHandler.obtainMessage(H_POST_ATTACH_COMPLETE).sendToTarget();
				}
			}
		}
	}
	/**
	 * Opens the loading dialog and starts the upload run on the background thread; pubPostReplay
	 * closes the dialog.
	 */
	private void submitReply(){
		if(mCheckMsgHandler!=null && runnable!=null){
			DrabenoAlertDialog.loadDialog(_this);
			mCheckMsgHandler.post(runnable);
		}
	}
	/**
	 * Floor number shown in the save-mark dialog, computed by submitMark.
	 */
	int mark=0;
	@Override
	public void onBackPressed() {
		this.onBack();
	}
	private void onBack(){
		submitMark();
	}
	private void submitMark(){
		// Converts the first visible list position into a floor number. Example: position 12 gives
		// 11, and thisPage 3 with num 20 gives 40 + 11 = 51. Positions below 2 become 2.
		int visibility=this.lv_view.getRefreshableView().getFirstVisiblePosition();
		visibility=visibility<2?2:visibility-1;
		mark=(thisPage-1)*num+visibility;
		// Finishes at once when the post is not collected, or when it is collected but the adapter
		// holds fewer than 10 items. Otherwise it asks whether to save the mark.
		if(post.post_iscollect<=0 || ( post.post_iscollect>0 && adapter.getCount()<10 || visibility<2) ){
			_this.finish();
			return;
		}
		final YMDialog ym=new YMDialog(_this, 3);
		ym.setHintMsg("本次阅读到<font color='#F44A4A'>"+mark+"</font>楼,是否要更新标记呢？");
		ym.setCloseButton("取消", new OnClickListener(){

			@Override
			public void onClick(View v) {
				ym.dismiss();
			}})
		.setConfigButton("确定", new OnClickListener(){

			@Override
			public void onClick(View v) {
				ym.dismiss();
				// Saves mark-1, e.g. 50 for floor 51. onCreate turns 50 back into page 3 and
				// position 12, the same first visible row.
				submitMark(mark-1);
			}});
	}
	/**
	 * Sends the mark for this post and finishes the activity whether the request succeeds or
	 * fails.
	 */
	private void submitMark(int mark){
		RequestParams params=new RequestParams();
		params.put("pt_id", post.pt_id);
		params.put("mark", mark);
	PostManage.getInstance().setCollectMark(params, new OnAsynUpdateListener(){

		@Override
		public void onUpdateDone(String id) {
			_this.finish();
		}

		@Override
		public void OnAsynRequestFail(String errorCode, String errorMsg) {
			_this.finish();
		}});
	}
	/**
	 * Handler on the upload HandlerThread. submitReply posts the runnable to it and closeThread
	 * removes it.
	 */
	private  Handler mCheckMsgHandler;
	private  HandlerThread mCheckMsgThread;
}
