/*
 * Shows details for one platform account: avatar, nickname, name, a profile introduction fetched
 * from the server, and two toggle rows whose switches change settings on the server. onCreate
 * prefers the locally stored Friend row with the same ub_id over the copy in the intent, so the
 * toggles start from the saved values. Each toggle listener sends the inverted flag, and only
 * after the server confirms does it flip the field on friend, redraw the icon and write friend
 * back to the local database; a failed request shows the error and changes nothing. initView wires
 * the rows and then starts the profile request.
 */
package com.fendato.magicwand_X.activity.post;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.drabeno.entity.DrabenoManager_I;
import com.drabeno.framework.DB.DrabenoDBHelper;
import com.drabeno.framework.xmpp.entity.Friend;
import com.drabeno.util.DrabenoAlertDialog;
import com.drabeno.util.Tools;
import com.drabeno.widget.GroupItemWidgetUserinfo;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.RequestParams;
import com.fendato.magicwand_X.BasicActivity;
import com.fendato.magicwand_X.MagicWandApplication;
import com.fendato.magicwand_X.R;
import com.fendato.magicwand_X.http.UserManage;
import com.fendato.magicwand_X.http.data.FriendManage;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class MagicWandPostChatSystemDetail extends BasicActivity {
	
	private Friend friend;
	private GroupItemWidgetUserinfo magicwand_system_accept;
	/**
	 * Toggles uc_isdisturb: sends 0 when the current value is above 0 and 1 otherwise, e.g. a
	 * stored 1 sends isdisturb=0.
	 */
	View.OnClickListener msgHintListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			RequestParams params = new RequestParams();
			params.put("fid", friend.ub_id);
			params.put("isdisturb", friend.uc_isdisturb > 0 ? 0 : 1);
			DrabenoAlertDialog.loadDialog(_this);
			UserManage.getInstance().setIsDisturb(params, new DrabenoManager_I.OnAsynUpdateListener() {				
				@Override
				public void OnAsynRequestFail(String errorCode, String errorMsg) {
					toast(errorMsg);
					DrabenoAlertDialog.closeDialog();
				}
				@Override
				public void onUpdateDone(final String ntid) {
					DrabenoAlertDialog.closeDialog();
					friend.uc_isdisturb = friend.uc_isdisturb > 0 ? 0 : 1;
					// Passes this listener again so the row stays clickable; a positive
					// uc_isdisturb shows the off icon, so this row reads as on when the flag is 0.
					magicwand_system_accept.setImageLeft(friend.uc_isdisturb > 0 ? icon_toggle_btn_off : icon_toggle_btn_on, msgHintListener);
					DrabenoDBHelper<Friend> db = new DrabenoDBHelper<Friend>(Friend.class);
					db.update(friend);
					db.close();
				}
			});
		}
	};
	//公众号消息提醒
	private GroupItemWidgetUserinfo user_chat_msg_hint;
	/**
	 * Same flow as msgHintListener, but for uc_isalert through setIsAlert.
	 */
	View.OnClickListener msgHintAlertListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			RequestParams params = new RequestParams();
			params.put("fid", friend.ub_id);
			params.put("isalert", friend.uc_isalert > 0 ? 0 : 1);
			DrabenoAlertDialog.loadDialog(_this);
			UserManage.getInstance().setIsAlert(params, new DrabenoManager_I.OnAsynUpdateListener() {				
				@Override
				public void OnAsynRequestFail(String errorCode, String errorMsg) {
					toast(errorMsg);
					DrabenoAlertDialog.closeDialog();
				}
				@Override
				public void onUpdateDone(String ntid) {
					DrabenoAlertDialog.closeDialog();
					friend.uc_isalert = friend.uc_isalert > 0 ? 0 : 1;
					// Unlike the disturb row, a positive uc_isalert shows the on icon.
					user_chat_msg_hint.setImageLeft(friend.uc_isalert > 0 ? icon_toggle_btn_on : icon_toggle_btn_off, msgHintAlertListener);
					DrabenoDBHelper<Friend> db = new DrabenoDBHelper<Friend>(Friend.class);
					db.update(friend);
					db.close();
				}
			});
		}
	};
	//图标
	private ImageView iv_head;
	//标题
	private TextView tv_title;
	//标题名称
	private TextView tv_title_nickname;
	private TextView tv_view;
	//功能介绍
	private TextView tv_function_intro;
	/**
	 * Drawable resource ids used for the two toggle states in both rows.
	 */
	private int icon_toggle_btn_off = R.drawable.icon_toggle_btn_off2;
	private int icon_toggle_btn_on = R.drawable.icon_toggle_btn_on2;
	private SharedPreferences.Editor editor;
	private PullToRefreshListView lv_view;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		friend = (Friend) getIntent().getExtras().getSerializable("friend");
		// A null friend closes the screen without building any views.
		if(friend == null){
			_this.finish();
		}else{
			DrabenoDBHelper<Friend> db = new DrabenoDBHelper<Friend>(Friend.class);
			// Looks up the saved row by ub_id; when the query returns no rows, the intent's copy
			// is kept.
			ArrayList<Friend> friendArr = db.query("ub_id="+ friend.ub_id, 1, "");
			friend = friendArr != null && friendArr.size() > 0 ? friendArr.get(0) : friend;
			db.close();
			runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					setContentView(R.layout.magicwand_post_chat_system_detail);
					initView();
				}
			});
		}		
	}

	private void initView() {
		setTitle("详细资料");
		setBack(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				_this.finish();	
			}
		});
		editor = MagicWandApplication.sp.edit();
		magicwand_system_accept = (GroupItemWidgetUserinfo) this.findViewById(R.id.magicwand_system_accept);
		// Initial icons follow the same mappings as the listeners: disturb above 0 shows off,
		// alert above 0 shows on.
		magicwand_system_accept.setImageArr(false).setImageLeft(friend.uc_isdisturb > 0 ? icon_toggle_btn_off : icon_toggle_btn_on, msgHintListener);
		user_chat_msg_hint = (GroupItemWidgetUserinfo) this.findViewById(R.id.user_chat_msg_hint);
		user_chat_msg_hint.setImageArr(false).setImageLeft(friend.uc_isalert > 0 ? icon_toggle_btn_on : icon_toggle_btn_off, msgHintAlertListener);
		
		iv_head = (ImageView) this.findViewById(R.id.iv_head);		
		Tools.setImageViewUrl(_this, friend.avatar, iv_head);
		
		tv_function_intro = (TextView) this.findViewById(R.id.tv_function_intro);
		// Placeholder until getPlatformProfil replaces it; a failed request leaves it in place
		// because the failure callback is empty.
		tv_function_intro.setText("加载中...");
		
		tv_title_nickname = (TextView) this.findViewById(R.id.tv_title_nickname);
		tv_title_nickname.setText(friend.ub_nickname);
		tv_view = (TextView) this.findViewById(R.id.tv_view);
		tv_view.setText(friend.ub_name);
		
		getPlatformProfil();
	}
	
	/**
	 * 接口获取内容
	 */
	private void getPlatformProfil() {
		RequestParams params = new RequestParams();
		params.put("fid", friend.ub_id);
		FriendManage.getInstance().getPlatformProfile(params, new DrabenoManager_I.OnAsynGetJsonObjectListener() {
			
			@Override
			public void OnAsynRequestFail(String errorCode, String errorMsg) {
				
			}
			
			@Override
			public void OnGetJSONObjectDone(JSONObject jo) {
				try {
					// A null response shows this default text, a response without upp_intro shows
					// an empty string, and otherwise the server's value is shown.
					String upp_intro = "暂无介绍";
					if(jo != null){
						if(jo.has("upp_intro")){
							upp_intro = jo.getString("upp_intro");
						}else{
							upp_intro = "";
						}
					}
					tv_function_intro.setText(new StringBuilder(String.valueOf(upp_intro)).toString());
				} catch (JSONException e) {
					// The exception is only printed, so the placeholder text stays on screen.
					e.printStackTrace();
				}
			}
		});
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
