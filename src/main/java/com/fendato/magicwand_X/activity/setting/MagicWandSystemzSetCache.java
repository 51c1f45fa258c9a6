/*
 * Shows how much disk space the picture, video and audio cache folders use, and lets the user
 * clear each one. onCreateView inflates the layout and, through initView, makes the three rows
 * click targets and creates File handles for the MagicWandApi paths. setRenovate then measures
 * each folder and writes its size into the matching row. Clicking a row builds a confirm dialog.
 * Its confirm button passes that folder's path to Tools.deleteFolderFile and then calls
 * setRenovate again, so the shown sizes follow each deletion.
 */
package com.fendato.magicwand_X.activity.setting;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.drabeno.util.Tools;
import com.drabeno.widget.GroupItemWidgetUserinfo;
import com.drabeno.widget.YMDialog;
import com.fendato.magicwand_X.R;
import com.fendato.magicwand_X.data.MagicWandApi;
import com.fendato.magicwand_X.view.ViewUtils;

import java.io.File;
import java.io.IOException;

/**
 * 设置 -> 缓存管理
 *
 */
public class MagicWandSystemzSetCache extends Fragment implements View.OnClickListener{
	
	/**
     * 图片
     */
    private GroupItemWidgetUserinfo systemz_set_cache_tu;
    /**
     * 视频
     */
    private GroupItemWidgetUserinfo systemz_set_cache_shipin;
    /**
     * 语音
     */
    private GroupItemWidgetUserinfo systemz_set_cache_yuyin;
    
    /**
     * 图片文件
     */
    private File file_tu;
    /**
     * 视频文件
     */
    private File file_shipin;
    /**
     * 语音文件
     */
    private File file_yuyin;
    
    /**
     * Root of the inflated layout. initView and the back-button handler look up their widgets in
     * it, so it must be assigned before either runs.
     */
    private View view;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	view = inflater.inflate(R.layout.magicwand_systemz_set_cache_cafard, null);
    	// runOnUiThread runs the block at once when called on the UI thread, as it is here, so the
    	// rows are bound before the view is returned.
    	getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The back control finishes the whole host activity, not only this fragment.
				view.findViewById(R.id.magicwand_landing_run).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {										
						getActivity().finish();
					}
				});
				((TextView) view.findViewById(R.id.tv_title)).setText("缓存管理");
				ViewUtils.setLayoutColor(view.findViewById(R.id.rl_background),"c21a9e9","back");
				initView();
			}
    	});
    	return view;
    	
	}
	/**
	 * Must run after view is inflated, and it must set the three File fields before setRenovate
	 * reads them.
	 */
	public void initView() {
        systemz_set_cache_tu = (GroupItemWidgetUserinfo) view.findViewById(R.id.systemz_set_cache_tu);
        systemz_set_cache_tu.setOnClickListener(this);
        systemz_set_cache_shipin = (GroupItemWidgetUserinfo) view.findViewById(R.id.systemz_set_cache_shipin);
        systemz_set_cache_shipin.setOnClickListener(this);
        systemz_set_cache_yuyin = (GroupItemWidgetUserinfo) view.findViewById(R.id.systemz_set_cache_yuyin);
        systemz_set_cache_yuyin.setOnClickListener(this);
        file_tu = new File(MagicWandApi.PICTURE);
        file_shipin = new File(MagicWandApi.VIDEO);
        file_yuyin = new File(MagicWandApi.TAPE);
        setRenovate();
    }
    /**
     * Each size from Tools.getFolderSize is treated as megabytes. A value below 1 is shown in
     * kilobytes, any other value as whole megabytes, and both are truncated. For example, 0.5
     * becomes 512K and 3.7 becomes 3M.
     */
    private void setRenovate() {
		// One try block covers all three folders, so an exception on one folder leaves that row
		// and any later rows showing their old text.
		try {
			double tusize=Tools.getFolderSize(file_tu);
			if(tusize<1){
				int tu=(int)(tusize*1024);
			systemz_set_cache_tu.setDesVal(tu+"K");
			}else{
				int tu=(int)(tusize);
			systemz_set_cache_tu.setDesVal(tu+"M");
			}
			double shipinsize=Tools.getFolderSize(file_shipin);
			if(shipinsize<1){
				int shipin=(int)(shipinsize*1024);
				systemz_set_cache_shipin.setDesVal(shipin+"K");
			}else{
				int shipin=(int)(shipinsize);
				systemz_set_cache_shipin.setDesVal(shipin+"M");
			}
			double yuyinsize=Tools.getFolderSize(file_yuyin);
			if(yuyinsize<1){
				int yuyin=(int)(yuyinsize*1024);
				systemz_set_cache_yuyin.setDesVal(yuyin+"K");
			}else{
				int yuyin=(int)(yuyinsize);
				systemz_set_cache_yuyin.setDesVal(yuyin+"M");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.systemz_set_cache_tu:
			// Confirming dismisses the dialog first, then deletes the picture folder and refreshes
			// all sizes. An IOException from the delete skips the refresh.
			final YMDialog ym1 = new YMDialog(getActivity(),3);
			ym1.setTitle("提示").setHintMsg("您确定要清除图片缓存吗？").setConfigButton("确定",new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ym1.dismiss();
					try {
						Tools.deleteFolderFile(MagicWandApi.PICTURE,true);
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
		// Same flow as the picture row, using the video path.
		case R.id.systemz_set_cache_shipin:
			final YMDialog ym = new YMDialog(getActivity(),3);
			ym.setTitle("提示").setHintMsg("您确定要清除视频缓存吗？").setConfigButton("确定",new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ym.dismiss();
					try {
						Tools.deleteFolderFile(MagicWandApi.VIDEO,true);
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
		// Same flow as the picture row, using the audio path.
		case R.id.systemz_set_cache_yuyin:
			final YMDialog ym2 = new YMDialog(getActivity(),3);
			ym2.setTitle("提示").setHintMsg("您确定要清除音频缓存吗？").setConfigButton("确定",new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ym2.dismiss();
					try {
						Tools.deleteFolderFile(MagicWandApi.TAPE,true);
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
