/*
 * Lets the user switch five message-notification settings on and off: new-message alert, sound,
 * vibration, item messages and reply messages. Each setting is an int in the shared
 * MagicWandApplication.sp preferences and is read with a default of 1. A missing key therefore
 * counts as on, and any value above zero is on. initView reads each key to pick the on or off icon
 * for its row and attaches that row's listener. Each listener flips the stored value and redraws
 * the icon, and all writes go through the one editor created in onCreate.
 */
package com.fendato.magicwand_X.activity.setting;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;

import com.drabeno.widget.GroupItemWidgetUserinfo;
import com.fendato.magicwand_X.BasicActivity;
import com.fendato.magicwand_X.MagicWandApplication;
import com.fendato.magicwand_X.R;

public class MagicWandSystemzSetMsg extends BasicActivity{

    /**
     * 新消息提示
     */
    private GroupItemWidgetUserinfo magicwand_systemz_set_new_msg_hint;
    /**
     * 声音
     */
    private GroupItemWidgetUserinfo magicwand_systemz_set_msg_voice;
    /**
     * 震动
     */
    private GroupItemWidgetUserinfo magicwand_systemz_set_msg_zhendong;
    
    /**
     * 商品消息通知
     */
    private GroupItemWidgetUserinfo magicwand_systemz_set_msg_ite;
    
    /**
     * 回复消息通知
     */
    private GroupItemWidgetUserinfo magicwand_systemz_set_msg_replay;
    
    /**
     * SharedPreferences editor
     */
    private SharedPreferences.Editor editor;
    
    /**
     * Drawable ids for the two switch states; every row and listener picks between these two.
     */
    private int icon_toggle_btn_off=R.drawable.icon_toggle_btn_off2;
    private int icon_toggle_btn_on=R.drawable.icon_toggle_btn_on2;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		_this = this;
		setContentView(R.layout.magicwand_systemz_set_msg_hint);
		setTitle("消息提醒");
		setBack(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				_this.finish();				
			}
		});
		// Created before initView attaches the listeners that write through it.
		editor = MagicWandApplication.sp.edit();
		initView();
	}
	
	public void initView() {
    	
		magicwand_systemz_set_new_msg_hint = (GroupItemWidgetUserinfo) findViewById(R.id.magicwand_systemz_set_new_msg_hint);
		// The listener fields are initialized during construction, before onCreate, so they are
		// already non-null here. For example, when no "msghint" key has been saved, getInt returns
		// 1 and the row shows the on icon.
		magicwand_systemz_set_new_msg_hint.setImageArr(false).setImageLeft(MagicWandApplication.sp.getInt("msghint", 1)>0?icon_toggle_btn_on:icon_toggle_btn_off, msgHintListener);
		
		magicwand_systemz_set_msg_voice = (GroupItemWidgetUserinfo) findViewById(R.id.magicwand_systemz_set_msg_voice);
		magicwand_systemz_set_msg_voice.setImageArr(false).setImageLeft(MagicWandApplication.sp.getInt("voice", 1)>0?icon_toggle_btn_on:icon_toggle_btn_off, voiceListener);
		
		magicwand_systemz_set_msg_zhendong = (GroupItemWidgetUserinfo) findViewById(R.id.magicwand_systemz_set_msg_zhendong);
		magicwand_systemz_set_msg_zhendong.setImageArr(false).setImageLeft(MagicWandApplication.sp.getInt("vibration", 1)>0?icon_toggle_btn_on:icon_toggle_btn_off, vibrationListener);
		
		magicwand_systemz_set_msg_ite = (GroupItemWidgetUserinfo) findViewById(R.id.magicwand_systemz_set_msg_ite);
		magicwand_systemz_set_msg_ite.setImageArr(false).setImageLeft(MagicWandApplication.sp.getInt("itemsg", 1)>0?icon_toggle_btn_on:icon_toggle_btn_off, itemsgListener);
			
		magicwand_systemz_set_msg_replay = (GroupItemWidgetUserinfo) findViewById(R.id.magicwand_systemz_set_msg_replay);
		magicwand_systemz_set_msg_replay.setImageArr(false).setImageLeft(MagicWandApplication.sp.getInt("replaymsg", 1)>0?icon_toggle_btn_on:icon_toggle_btn_off, replaymsgListener);
			
	}
    
	/**
	 * Reads the stored value at click time rather than a cached flag, writes the opposite (1 if
	 * the value is 0 or less, otherwise 0) and commits synchronously. A stored 5 counts as on and
	 * becomes 0. The icon is reset with this same listener passed again, so the row keeps
	 * responding to clicks.
	 */
	View.OnClickListener itemsgListener = new View.OnClickListener() {//商品消息通知
		@Override
		public void onClick(View v) {
			if(MagicWandApplication.sp.getInt("itemsg", 1)<=0){
				editor.putInt("itemsg", 1).commit();
				magicwand_systemz_set_msg_ite.setImageLeft(icon_toggle_btn_on, this);
			}else{
				editor.putInt("itemsg", 0).commit();
				magicwand_systemz_set_msg_ite.setImageLeft(icon_toggle_btn_off, this);
			}
		}
	};
	
	/**
	 * Same toggle as itemsgListener, on the "replaymsg" key.
	 */
	View.OnClickListener  replaymsgListener= new View.OnClickListener() {//回复消息通知
		@Override
		public void onClick(View v) {
			if(MagicWandApplication.sp.getInt("replaymsg", 1)<=0){
				editor.putInt("replaymsg", 1).commit();
				magicwand_systemz_set_msg_replay.setImageLeft(icon_toggle_btn_on, this);
			}else{
				editor.putInt("replaymsg", 0).commit();
				magicwand_systemz_set_msg_replay.setImageLeft(icon_toggle_btn_off, this);
			}
		}
	};
	
	
	/**
	 * Same toggle as itemsgListener, on the "msghint" key.
	 */
	View.OnClickListener msgHintListener = new View.OnClickListener() {//新消息提醒
		
		@Override
		public void onClick(View v) {
			if(MagicWandApplication.sp.getInt("msghint", 1)<=0){
				editor.putInt("msghint", 1).commit();
				magicwand_systemz_set_new_msg_hint.setImageLeft(icon_toggle_btn_on, this);
			}else{
				editor.putInt("msghint", 0).commit();
				magicwand_systemz_set_new_msg_hint.setImageLeft(icon_toggle_btn_off, this);
			}
		}
	};
	
	/**
	 * Same toggle as itemsgListener, on the "voice" key.
	 */
	View.OnClickListener voiceListener = new View.OnClickListener() {//声音
		
		@Override
		public void onClick(View v) {
			if(MagicWandApplication.sp.getInt("voice", 1)<=0){
				editor.putInt("voice", 1).commit();
				magicwand_systemz_set_msg_voice.setImageLeft(icon_toggle_btn_on, this);
			}else{
				editor.putInt("voice", 0).commit();
				magicwand_systemz_set_msg_voice.setImageLeft(icon_toggle_btn_off, this);
			}
		}
	};
	
	/**
	 * Same toggle as itemsgListener, on the "vibration" key.
	 */
	View.OnClickListener vibrationListener = new View.OnClickListener() {//震动
		
		@Override
		public void onClick(View v) {
			if(MagicWandApplication.sp.getInt("vibration", 1)<=0){
				editor.putInt("vibration", 1).commit();
				magicwand_systemz_set_msg_zhendong.setImageLeft(icon_toggle_btn_on, this);
			}else{
				editor.putInt("vibration", 0).commit();
				magicwand_systemz_set_msg_zhendong.setImageLeft(icon_toggle_btn_off, this);
			}
		}
	};
	
	
}
