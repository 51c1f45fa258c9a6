/*
 * Lists a bar's two member groups in grids, the first from "barZhuList" and the management group
 * from "barGuanLiList", both loaded by one request keyed on pb_id. Each group has an action label
 * whose text doubles as state. "辞去职务" runs liftBarduty to resign, and any other text asks
 * checkCanApplyRole whether the user may apply (pr_id 1 or 2), then opens MagicWandPostFriendApply
 * with the same number as "type". bar.pm_to_pbr_id picks which label starts in the resign state.
 * The screen needs a positive "pb_id" and a "bar" extra.
 */
package com.fendato.magicwand_X.activity.post.ba;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drabeno.entity.DrabenoManager_I.OnAsynGetJsonObjectListener;
import com.drabeno.entity.DrabenoManager_I.OnAsynUpdateListener;
import com.drabeno.entity.PageList;
import com.drabeno.framework.xmpp.entity.Bar;
import com.drabeno.framework.xmpp.entity.Friend;
import com.drabeno.util.DimensionUtility;
import com.drabeno.util.DrabenoAlertDialog;
import com.drabeno.util.ToastMakeText;
import com.drabeno.widget.GridViewNoScroll;
import com.drabeno.widget.YMDialog;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.RequestParams;
import com.fendato.magicwand_X.BasicActivity;
import com.fendato.magicwand_X.R;
import com.fendato.magicwand_X.adapter.post.MagicWandPostFriendAdapter;
import com.fendato.magicwand_X.adapter.post.MagicWandPostTransactionAdaper;
import com.fendato.magicwand_X.http.data.BarManage;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 项目名称：magicwand_X
 * 类描述：吧友
 */
public class MagicWandPostFriend extends BasicActivity{
	
	private DisplayMetrics dm;
	private TextView tv_post_poster;
	private TextView tv_post_manager;
	private PullToRefreshListView lv_view;
	private MagicWandPostTransactionAdaper adapter;
	private TextView tv_post_poster_shenqing;
	private TextView tv_post_manager_shenqing;
	private LinearLayout ll_level_table;
	private GridViewNoScroll gv_list_poster;
	private GridViewNoScroll gv_list_manager;
	
	/**
	 * One adapter per grid; _loadData fills them.
	 */
	private MagicWandPostFriendAdapter adapter_poster;
	private MagicWandPostFriendAdapter adapter_manager;
	
	/**
	 * Keys the list load and role checks, while liftBarduty sends bar.pb_id instead.
	 */
	private long pb_id = 0;
	private Bar bar;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		Bundle bundle =intent.getExtras();
		// A missing extra defaults to 0. Then the toast is shown, finish() is called, and the
		// return skips setContentView and initView.
		pb_id = bundle.getLong("pb_id", 0);
		// Must be present, since initView reads bar.pm_to_pbr_id.
		bar = (Bar) bundle.getSerializable("bar");
		if(pb_id<=0){
			new ToastMakeText(_this).toast("参数错误");
			finish();
			return;
		}
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				setContentView(R.layout.magicwand_post_friend);
				initView();
			}
		});
	}
	
	private void initView(){
		dm = DimensionUtility.getDm(_this);
		setTitle("吧主（管理）");
		setBack(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				_this.finish();
			}
		});
		 
		gv_list_poster = (GridViewNoScroll) findViewById(R.id.gv_list_poster);
		gv_list_manager = (GridViewNoScroll) findViewById(R.id.gv_list_manager);
		
		adapter_poster = new MagicWandPostFriendAdapter(_this);
		gv_list_poster.setAdapter(adapter_poster);
		
		adapter_manager = new MagicWandPostFriendAdapter(_this);
		gv_list_manager.setAdapter(adapter_manager);
		
		tv_post_poster = (TextView) findViewById(R.id.tv_post_poster);
		tv_post_manager = (TextView) findViewById(R.id.tv_post_manager);
		tv_post_poster_shenqing = (TextView) findViewById(R.id.tv_post_poster_shenqing);
		tv_post_manager_shenqing = (TextView) findViewById(R.id.tv_post_manager_shenqing);
		
		// A value of 1 puts the first group's label in the resign state; a value of 2 (below) does
		// the same for the management label.
		if(bar.pm_to_pbr_id==1){
			tv_post_poster_shenqing.setText("辞去职务");
		}
		
		tv_post_poster_shenqing.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if(tv_post_poster_shenqing.getText().equals("辞去职务")){
					liftBarduty(tv_post_poster_shenqing);
				}else{
					RequestParams params = new RequestParams();
					// pr_id 1 pairs with the first group, and the same value is forwarded as
					// "type" when eligible.
					params.put("pb_id", pb_id);
					params.put("pr_id", 1);
					BarManage.getInstance().checkCanApplyRole(params, new OnAsynUpdateListener() {
						@Override
						public void OnAsynRequestFail(String arg0, String arg1) {
							// The server's refusal text is shown in red markup, and the only
							// button closes the dialog.
							final YMDialog ymDialog = new YMDialog(_this, 1);
							ymDialog.setHintMsg("<font color='#F44A4A'>"+arg1+"</font>");
							ymDialog.setConfigButton("确定", new OnClickListener() {
								public void onClick(View arg0) {
									ymDialog.dismiss();
								}
							});
						}
						@Override
						public void onUpdateDone(String arg0) {
							// Eligible: opens the application screen for this group and bar.
							Intent intent = new Intent(_this,MagicWandPostFriendApply.class);
							intent.putExtra("type", 1);
							intent.putExtra("pb_id", pb_id);
							startActivity(intent);
						}
					});
				}
			}
		});
		if(bar.pm_to_pbr_id==2){
			tv_post_manager_shenqing.setText("辞去职务");
		}
		tv_post_manager_shenqing.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if(tv_post_manager_shenqing.getText().equals("辞去职务")){
					liftBarduty(tv_post_manager_shenqing);
				}else{
					RequestParams params = new RequestParams();
					// Mirrors the first group's handler with pr_id and type 2.
					params.put("pb_id", pb_id);
					params.put("pr_id", 2);
					BarManage.getInstance().checkCanApplyRole(params, new OnAsynUpdateListener() {
						@Override
						public void OnAsynRequestFail(String arg0, String arg1) {
							final YMDialog ymDialog = new YMDialog(_this, 1);
							ymDialog.setHintMsg("<font color='#F44A4A'>"+arg1+"</font>");
							ymDialog.setConfigButton("确定", new OnClickListener() {
								public void onClick(View arg0) {
									ymDialog.dismiss();
								}
							});
						}
						@Override
						public void onUpdateDone(String arg0) {
							Intent intent = new Intent(_this,MagicWandPostFriendApply.class);
							intent.putExtra("type", 2);
							intent.putExtra("pb_id", pb_id);
							startActivity(intent);
						}
					});
				}
			}
		});
		
		_loadData();
	}
	
	/**
	 * Asks for confirmation before resigning. On success, the passed label becomes "申请", so its
	 * next click takes the apply path. On failure, the server message is toasted and the label is
	 * left unchanged.
	 */
	private void liftBarduty(final TextView tv){
		final YMDialog ym = new YMDialog(_this ,3);
        ym.setHintMsg("确定辞去职务？").setConfigButton("确定", new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The confirm dialog closes before the loading dialog opens, so the two never
				// overlap.
				ym.dismiss();
				DrabenoAlertDialog.loadDialog(_this);
				RequestParams params = new RequestParams();
				params.put("pb_id", bar.pb_id);
				BarManage.getInstance().liftBarduty(params, new OnAsynUpdateListener() {
					@Override
					public void OnAsynRequestFail(String arg0, String msg) {
						DrabenoAlertDialog.closeDialog();
						toast(msg);
					}
					@Override
					public void onUpdateDone(String arg0) {
						DrabenoAlertDialog.closeDialog();
						tv.setText("申请");
					}
				});
			}
		}).setCloseButton("取消", new OnClickListener() {
			@Override
			public void onClick(View v) {
				ym.dismiss();
			}
		});
	}
	
	/**
	 * Loads both groups in one call. Each array is parsed only when its key is present and
	 * non-null, and every element becomes a Friend. The header count and adapter are set after the
	 * loop, so a JSONException on any element leaves that group's header and grid untouched.
	 */
	private void _loadData(){
		DrabenoAlertDialog.loadDialog(_this);
		RequestParams params = new RequestParams();
		params.put("pb_id", pb_id);
		BarManage.getInstance().getBarMemberList(params, new OnAsynGetJsonObjectListener() {
			@Override
			public void OnAsynRequestFail(String arg0, String msg) {
				new ToastMakeText(_this).toast(msg);
				DrabenoAlertDialog.closeDialog();
			}
			@Override
			public void OnGetJSONObjectDone(JSONObject object) {
				DrabenoAlertDialog.closeDialog();
				if(object!=null){
					if(object.has("barZhuList")&&!object.isNull("barZhuList")){
						try {
							JSONArray barZhuList = object.getJSONArray("barZhuList");
							PageList pl = new PageList();
							for(int i=0;i<barZhuList.length();i++){
								JSONObject jo = barZhuList.getJSONObject(i);
								Friend friend = new Friend(jo);
								pl.add(friend);
							}
							// With three entries, for example, the header reads "吧主列表（3）".
							tv_post_poster.setText("吧主列表（"+pl.size()+"）");
							adapter_poster.addList(pl, false);
							// At three or more entries the label turns grey with the
							// post_shenqing_push icon; below three it uses blue and the selector.
							// Only the first group's label changes look.
							if(pl.size()>=3){
								tv_post_poster_shenqing.setTextColor(_this.getResources().getColor(R.color.cABAEB2));
								Drawable drawable= getResources().getDrawable(R.drawable.post_shenqing_push);
								// setCompoundDrawables requires explicit bounds, so the drawable's
								// minimum size is used.
								drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
								tv_post_poster_shenqing.setCompoundDrawables(drawable,null,null,null);
							}else{
								tv_post_poster_shenqing.setTextColor(_this.getResources().getColor(R.color.c3768B2));
								Drawable drawable= getResources().getDrawable(R.drawable.button_post_shenqing_selector);
								drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
								tv_post_poster_shenqing.setCompoundDrawables(drawable,null,null,null);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					if(object.has("barGuanLiList")&&!object.isNull("barGuanLiList")){
						try {
							// The variable name is reused here; it holds the management array.
							JSONArray barZhuList = object.getJSONArray("barGuanLiList");
							PageList pl = new PageList();
							for(int i=0;i<barZhuList.length();i++){
								JSONObject jo = barZhuList.getJSONObject(i);
								Friend friend = new Friend(jo);
								pl.add(friend);
							}
							tv_post_manager.setText("管理列表（"+pl.size()+"）");
							adapter_manager.addList(pl, false);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
			}
		});
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
