/*
 * Shows the VIP center screen: the user name, avatar, VIP badge and expiry box, read from FieldVal
 * and shared preferences, plus a button that opens the payment screen. The title, the back button
 * and initView all run in one runnable after the content view is set.
 */
package com.fendato.magicwand_X.activity.setting;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drabeno.entity.FieldVal;
import com.drabeno.util.Tools;
import com.drabeno.util.activity.ActivityTools;
import com.fendato.magicwand_X.BasicActivity;
import com.fendato.magicwand_X.MagicWandApplication;
import com.fendato.magicwand_X.R;
import com.fendato.magicwand_X.activity.vip.MagicWandZhifu;
import com.fendato.magicwand_X.data.MagicWandChannelData;

//VIP中心
public class MagicWandSystemzVipCenter extends BasicActivity {  
	private ImageButton ib_head_right;
	private LinearLayout ll_is_vip_box;
	private TextView tv_vip_time;
	private ImageButton ib_vip;
	private TextView tv_username;
	private ImageView iv_head; 
	private RelativeLayout bt_comfir;
	private ImageButton ib_camera;
	private TextView tv_head_right;
	private MagicWandChannelData data;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.magicwand_systemz_vip_center); 
		runOnUiThread(new Runnable() {
			@Override
			public void run() { 
				setTitle("VIP中心");
				setBack(new View.OnClickListener() {  
					@Override
					public void onClick(View arg0) {
						_this.finish();
					}
				});
				initView();  
			}
		});
	}
	
	public void initView() {
		ib_head_right =(ImageButton) findViewById(R.id.ib_head_right);
		// The shared header's right-hand button is not used on this screen.
		ib_head_right.setVisibility(View.GONE);
		
		ll_is_vip_box = (LinearLayout)findViewById(R.id.ll_is_vip_box);
		tv_vip_time =  (TextView)findViewById(R.id.tv_vip_time);
		
		ib_vip =  (ImageButton)findViewById(R.id.ib_vip);
		
		tv_username =  (TextView)findViewById(R.id.tv_username); 
		
		iv_head = (ImageView)findViewById(R.id.iv_head);
		
		tv_username.setText(FieldVal.getUser());
		
		// The stored avatar URL is passed on even when it is the empty default.
		Tools.setImageViewUrl(_this, MagicWandApplication.sp.getString("avatar", ""), iv_head);
		
		ib_vip.setVisibility(FieldVal.isVip()?View.VISIBLE:View.GONE);
		
		// The badge and the expiry box follow the same VIP check, so non-VIP users see neither.
		ll_is_vip_box.setVisibility(FieldVal.isVip()?View.VISIBLE:View.GONE);
		
		// When no expiry time is stored, a fixed expired label is shown instead.
		tv_vip_time.setText(MagicWandApplication.sp.getString("ub_vip_time", "已到期"));
			
		bt_comfir = (RelativeLayout) findViewById(R.id.bt_comfir);
		
		bt_comfir.setOnClickListener(new View.OnClickListener() { 
			@Override
			public void onClick(View arg0) {
				// This screen is not finished, so returning from payment comes back here.
				ActivityTools.startActivity(_this, MagicWandZhifu.class);
			}
			
		});
	}
	
}
