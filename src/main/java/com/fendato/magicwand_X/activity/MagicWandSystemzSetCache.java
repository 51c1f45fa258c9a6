/*
 * Shows how much space the picture, video and audio cache folders take and lets the user clear
 * each one after confirming in a dialog. initView wires the back control and the three rows, wraps
 * the MagicWandApi paths in File objects and calls setRenovate to fill the size labels. Each
 * confirm handler clears its path through Tools and then calls setRenovate again, so the labels
 * show the size after deletion. Analytics sessions are reported through MobclickAgent in onResume
 * and onPause.
 */
package com.fendato.magicwand_X.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.TextView;

import com.drabeno.widget.YMDialog;
import com.fendato.magicwand_X.R;
import com.fendato.magicwand_X.data.MagicWandApi;
import com.fendato.magicwand_X.util.Tools;
import com.umeng.analytics.MobclickAgent;

import io.vov.vitamio.utils.Log;

import java.io.File;
import java.io.IOException;

public class MagicWandSystemzSetCache extends Activity implements
		OnClickListener {
	
	/**
	 * Folders measured by setRenovate; they are assigned in initView, which must run before
	 * setRenovate is first called.
	 */
	private File file_tu;
	private File file_shipin;
	private File file_yuyin;
	/**
	 * Labels that setRenovate writes the formatted sizes into.
	 */
	private TextView tu_size;
	private TextView shipin_size;
	private TextView yuying_size;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The stored area preference picks one of two layouts; a missing key yields the empty
		// string and so the default layout.
		String name=this.getSharedPreferences("user", Context.MODE_APPEND).getString("area", "");
		if(name.equals("1")){
			setContentView(R.layout.magicwand_systemz_set_cache_cafard);
		}else{
			setContentView(R.layout.magicwand_systemz_set_cache);
		}
		
		// Runs after setContentView because findViewById needs the inflated layout.
		initView();	
	}
	
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	public void initView(){
		findViewById(R.id.magicwand_landing_run).setOnClickListener(this);
		
		findViewById(R.id.systemz_set_cache_tu).setOnClickListener(this);
		findViewById(R.id.systemz_set_cache_shipin).setOnClickListener(this);
		findViewById(R.id.systemz_set_cache_yuyin).setOnClickListener(this);
		
		tu_size = (TextView) findViewById(R.id.systemz_set_cache_tu_size);
		shipin_size = (TextView) findViewById(R.id.systemz_set_cache_shipin_size);
		yuying_size = (TextView) findViewById(R.id.systemz_set_cache_yuyin_size);
		
		
		// These File objects only wrap the paths; nothing is created or read on disk here.
		file_tu= new File(MagicWandApi.PICTURE);
		file_shipin = new File(MagicWandApi.VIDEO);
		file_yuyin = new File(MagicWandApi.TAPE);
		
		setRenovate();
	}
	/**
	 * The helper's result is treated as megabytes: below 1 it is scaled by 1024 and truncated, so
	 * 0.5 shows 512K; otherwise it is truncated, so 3.7 shows 3M. Any exception is printed, and
	 * the labels after the failing folder are left unchanged.
	 */
	private void setRenovate(){
		try {
			double tusize = Tools.getFolderSize(file_tu);
			if(tusize < 1)
			{
				int tu = (int)(1024 * tusize);
				tu_size.setText(tu + "K");
				Log.i("name===ur ==>" + tu) ;
			}else{
				int tu = (int) tusize;
				tu_size.setText(tu + "M");
			}
			double shipinsize = Tools.getFolderSize(file_shipin);
			if(shipinsize < 1)
			{
				int shipin = (int)(1024 * shipinsize);
				shipin_size.setText(shipin + "K");
			}else{
				int shipin = (int) shipinsize;
				shipin_size.setText(shipin + "M");
			}
			double yuyinsize = Tools.getFolderSize(file_yuyin);
			if(yuyinsize < 1)
			{
				int yuyin = (int)(1024 * yuyinsize);
				yuying_size.setText(yuyin + "K");
			}else{
				int yuyin = (int) yuyinsize;
				yuying_size.setText(yuyin + "M");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.magicwand_landing_run:
			finish();
			break;
		// Each cache row opens its own confirmation dialog; only the confirm button clears
		// anything, and the cancel button just dismisses.
		case R.id.systemz_set_cache_tu://图片
			final YMDialog ym1 = new YMDialog(this, 3);
			ym1.setTitle("提示").setHintMsg("您确定要清除图片缓存吗？")
			.setConfigButton("确定", new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					ym1.dismiss();
					try {
						// Clears the picture path with the true flag as passed, then re-measures
						// so the label updates; an IOException skips the refresh.
						Tools.deleteFolderFile(MagicWandApi.PICTURE, true);
						setRenovate();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}).setCloseButton("取消", new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					ym1.dismiss();
				}
			});
			break;
		case R.id.systemz_set_cache_shipin://视频
			final YMDialog ym = new YMDialog(this, 3);
			ym.setTitle("提示").setHintMsg("您确定要清除视频缓存吗？")
			.setConfigButton("确定", new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					ym.dismiss();
					try {
						// Same flow as the picture case, applied to the video path.
						Tools.deleteFolderFile(MagicWandApi.VIDEO, true);
						setRenovate();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}).setCloseButton("取消", new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					ym.dismiss();
				}
			});
			break;
		case R.id.systemz_set_cache_yuyin://音频
			final YMDialog ym2 = new YMDialog(this, 3);
			ym2.setTitle("提示").setHintMsg("您确定要清除音频缓存吗？")
			.setConfigButton("确定", new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					ym2.dismiss();
					try {
						// Same flow as the picture case, applied to the audio path.
						Tools.deleteFolderFile(MagicWandApi.TAPE, true);
						setRenovate();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}).setCloseButton("取消", new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					ym2.dismiss();
				}
			});
			break;
		default:
			break;
		}
	}

}
