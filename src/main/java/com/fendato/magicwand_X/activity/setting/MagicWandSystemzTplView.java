/*
 * Previews a chosen header background template on top of the user's profile header and lets the
 * user apply it. onCreate reads the template id and name from the launching intent and the user's
 * current id from shared preferences, then builds the view. The button label is picked by
 * comparing the two ids, and the click handler branches on that label text. Applying sends the id
 * to the server, saves it to preferences on success, then broadcasts a close action and finishes;
 * the other branch only broadcasts and finishes.
 */
package com.fendato.magicwand_X.activity.setting;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ecloud.pulltozoomview.PullToZoomScrollViewEx;
import com.drabeno.entity.FieldVal;
import com.drabeno.entity.DrabenoManager_I;
import com.drabeno.util.DimensionUtility;
import com.drabeno.util.DrabenoAlertDialog;
import com.drabeno.util.Tools;
import com.loopj.android.http.RequestParams;
import com.fendato.magicwand_X.BasicActivity;
import com.fendato.magicwand_X.MagicWandApplication;
import com.fendato.magicwand_X.R;
import com.fendato.magicwand_X.http.UserManage;
import com.fendato.magicwand_X.view.ViewUtils;

import org.json.JSONObject;

public class MagicWandSystemzTplView extends BasicActivity {  
	
	private  DisplayMetrics dm;
	private PullToZoomScrollViewEx scrollView;
	private int backgroundid  = 0;
	private int User_backgroundid; 
	private String backgroundName;
	
	private ScrollView rootView;
	private ImageView iv_zoom; 
	private ImageView iv_head; 
	private ImageButton ib_get_gift; 
	private ImageView iv_user_sex;
	private TextView tv_click_gift_get_award;
	private ProgressBar pb_userinfo;
	private TextView tv_user_name;
	private ImageView iv_vip;
	private TextView tv_progress;
	
	private Button bt_apply;
	
	private LinearLayout ll_apply;
	private LinearLayout ll_mp_sign;
	private TextView tv_mp_sign;
	private TextView tv_tpl_name; 
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState); 
		setContentView(R.layout.magicwand_vip_cafard2);  
		Bundle bundle = getIntent().getExtras();
		// An absent key yields 0, which equals the preference default below, so the screen would
		// then show the return label.
		backgroundid = bundle.getInt("backgroundid");
		backgroundName = bundle.getString("backgroundName"); 
		// Falls back to 0 when the user has never applied a background.
		User_backgroundid = MagicWandApplication.sp.getInt("backgroundid", 0);
		runOnUiThread(new Runnable() {
			@Override
			public void run() { 
				initView();  
			}
		});
		  
	}  
	
	
	public void initView() {
		dm = DimensionUtility.getDm(_this); 
		scrollView = (PullToZoomScrollViewEx)findViewById(R.id.scroll_view);
		// The zoom header spans the full screen width and is 200 dp tall; for example, density 3.0
		// gives 600 px.
		LinearLayout.LayoutParams localObject = new LinearLayout.LayoutParams(dm.widthPixels, (int)(dm.density*200));   
		scrollView.setHeaderLayoutParams(localObject);
		
		rootView = scrollView.getRootView();
		rootView.smoothScrollTo(0, 0);
		
		iv_zoom = ((ImageView)rootView.findViewById(R.id.iv_zoom)); 
		// The numeric id is turned into a string to look up the matching header image.
		Tools.setImageViewResource(_this, ViewUtils.getVIPheadBg(backgroundid+""), iv_zoom);
		
		iv_head =  ((ImageView)rootView.findViewById(R.id.iv_head)); 
		ib_get_gift =  ((ImageButton)rootView.findViewById(R.id.ib_get_gift)); 
		tv_click_gift_get_award =  ((TextView)rootView.findViewById(R.id.tv_click_gift_get_award)); 
		pb_userinfo =  ((ProgressBar)rootView.findViewById(R.id.pb_userinfo)); 
		tv_user_name =  ((TextView)rootView.findViewById(R.id.tv_user_name)); 
		iv_user_sex =  ((ImageView)rootView.findViewById(R.id.iv_user_sex)); 
		iv_vip =  ((ImageView)rootView.findViewById(R.id.iv_vip)); 
		tv_progress =  ((TextView)rootView.findViewById(R.id.tv_progress)); 
		ll_mp_sign =  ((LinearLayout)rootView.findViewById(R.id.ll_mp_sign));
		tv_mp_sign =  ((TextView)rootView.findViewById(R.id.tv_mp_sign)); 
		 
		rootView.findViewById(R.id.ib_userinfo_setting).setVisibility(View.GONE);
		
		String mp_signature = MagicWandApplication.sp.getString("mp_signature", "暂无签名");
		// Shows the placeholder both when nothing is stored and when the stored signature is
		// empty.
		tv_mp_sign.setText(FieldVal.value(mp_signature).equals("")?"暂无签名":mp_signature);
		tv_user_name.setText(FieldVal.getUser());
		// Any stored value other than the male string shows the female icon; a missing value
		// counts as male.
		iv_user_sex.setImageResource(MagicWandApplication.sp.getString("ub_sex", "男").equals("男")?R.drawable.sex_nan:R.drawable.sex_nv); 
		iv_vip.setVisibility(FieldVal.isVip()?View.VISIBLE:View.GONE);
		String url = MagicWandApplication.sp.getString("avatar", "");
		// The avatar is loaded only when a URL has been stored; otherwise the layout's default
		// image stays.
		if (!url.equals("")) {
			Tools.setImageViewUrl(_this,url, iv_head);
		} 
		
		
		tv_tpl_name =  ((TextView)rootView.findViewById(R.id.tv_tpl_name));
		tv_tpl_name.setText(backgroundName);
		ll_apply = (LinearLayout)rootView.findViewById(R.id.ll_apply);
		bt_apply =  ((Button)rootView.findViewById(R.id.bt_apply)); 
		// The label also acts as state: matching ids mean this template is already in use, so the
		// button only returns.
		bt_apply.setText(backgroundid == User_backgroundid?"返回个人中心":"立即使用");
		bt_apply.setOnClickListener(new View.OnClickListener() { 
			@Override
			public void onClick(View v) {
				// This check compares against the exact label set above, so both strings must
				// change together.
				if (bt_apply.getText().equals("立即使用")) {
					RequestParams params = new RequestParams();
					params.put("backgroundid", backgroundid);
					// The loading dialog opened here is closed in both the failure and success
					// callbacks.
					DrabenoAlertDialog.loadDialog(_this);
					UserManage.getInstance().setBackgroundid(params, new DrabenoManager_I.OnAsynGetJsonObjectListener(){ 
						@Override
						public void OnAsynRequestFail(String errorCode, String errorMsg) {
							toast(errorMsg);
							DrabenoAlertDialog.closeDialog();
						} 
						@Override
						public void OnGetJSONObjectDone(JSONObject json) {
							DrabenoAlertDialog.closeDialog();
							//成功设置背景
							SharedPreferences.Editor edit = MagicWandApplication.sp.edit();
							edit.putInt("backgroundid", backgroundid);
							edit.commit(); 
							closeActivitySendBroadCast();
						} 
					});
				}else {
					closeActivitySendBroadCast(); 
				}
			} 
			
		});
		
	}
	
	/**
	 * Every exit from this screen goes through here, so receivers registered for this action are
	 * notified before the activity finishes.
	 */
	private void closeActivitySendBroadCast() {
		Intent intent = new Intent();
		intent.setAction("tpl_activity_close");
		sendBroadcast(intent);
		_this.finish();
	}
	
	
}
