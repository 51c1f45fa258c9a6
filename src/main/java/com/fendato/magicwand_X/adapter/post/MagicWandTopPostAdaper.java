/*
 * Renders a list of Bar items in three modes set by setType. Type 2 shows a compact title with an
 * unfollow button. Type 3 shows a count and a description with no button. Any other type shows
 * follow counts and a follow button. A successful follow or unfollow removes the bar's row, and in
 * type 1 a follow also calls onProcess. Row taps go to onClickDataPress, and the bar name has the
 * search keywords marked in red through Html.fromHtml.
 */
package com.fendato.magicwand_X.adapter.post;

import android.app.Activity;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drabeno.adapter.BasicAdapter;
import com.drabeno.entity.DrabenoManager_I.OnAsynUpdateListener;
import com.drabeno.framework.xmpp.entity.Bar;
import com.drabeno.util.DrabenoAlertDialog;
import com.drabeno.util.ToastMakeText;
import com.drabeno.util.Tools;
import com.drabeno.util.activity.ActivityCommonDataProcess;
import com.fendato.magicwand_X.R;

public class MagicWandTopPostAdaper extends BasicAdapter {
	private String title;
	
	private int type=1;
	/**
	 * An empty string turns keyword highlighting off in getView.
	 */
	private String keywords="";
	private Activity activity;
	public MagicWandTopPostAdaper(Activity activity) {
		this.activity=activity;
		
	}
	public void setTest(String title) {
		this.title = title;
	}
	public void setType(int type){
		this.type=type;
	}
	public void setSearch(String keywords){
		this.keywords=keywords;
	}
	/**
	 * Finds the bar by reference, not by equals, when a callback runs. An earlier removal may have
	 * shifted the position captured at bind time. It returns -1 if the bar is already gone, and
	 * the callers then skip the remove.
	 */
	private int indexOfBar(Bar bar) {
		for (int i = 0; i < getCount(); i++) {
			if (getItem(i) == bar) {
				return i;
			}
		}
		return -1;
	}
	class Init {
		TextView tv_title, tv_view,tv_post_des;
		public Button bt_request_action;
		LinearLayout ll_item_select_click;
		public ImageView iv_head;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final Bar bar=(Bar) getItem(position);
		final Init init;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.list_top_post, null);
			init = new Init();
			init.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
			init.ll_item_select_click = (LinearLayout) convertView.findViewById(R.id.ll_item_select_click);
			init.tv_view = (TextView) convertView.findViewById(R.id.tv_view);
			init.tv_post_des=(TextView)convertView.findViewById(R.id.tv_post_des);
			
			init.bt_request_action=(Button)convertView.findViewById(R.id.bt_request_action);
			init.iv_head=(ImageView) convertView.findViewById(R.id.iv_head);
			convertView.setTag(init);
		} else {
			init = (Init) convertView.getTag();
		}

		// Each row tap passes the bound bar and its position to onClickDataPress, when one is set.
		init.ll_item_select_click.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (onClickDataPress != null) {
					onClickDataPress.onDataPress(bar, position);
					
				}
			}
		});
		if(type==2){
			// The title is given the full row height with no top margin and centred vertically,
			// because the two text lines under it are hidden in this mode.
			android.widget.LinearLayout.LayoutParams params= new android.widget.LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
			params.topMargin=0;
			init.tv_title.setLayoutParams(params);
			init.tv_title.setGravity(Gravity.CENTER_VERTICAL);
			init.tv_view.setVisibility(View.GONE);
			init.tv_post_des.setVisibility(View.GONE);
			init.bt_request_action.setText("取消关注");
			init.bt_request_action.setBackgroundResource(R.drawable.button_cannel_shallow_selector);
			// Unfollow takes the bar's row out of the list on success, so a second tap on the same
			// bar cannot happen.
			init.bt_request_action.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					DrabenoAlertDialog.loadDialog(activity);
					ActivityCommonDataProcess.nofollowBar(bar.pb_id, new OnAsynUpdateListener() {
						
						@Override
						public void onUpdateDone(String id) {
							DrabenoAlertDialog.closeDialog();
							int current = indexOfBar(bar);
							if (current >= 0) {
								remove(current);
							}
							new ToastMakeText(activity).toast("已取消关注吧");
						
						}
						
						@Override
						public void OnAsynRequestFail(String error, String errorMsg) {
							DrabenoAlertDialog.closeDialog();
							new ToastMakeText(activity).toast(errorMsg);
						}
					});
					
				}
			});
			
		}else if(type==3){
			init.tv_view.setText(new StringBuilder().append(bar.pb_count_des).toString());
			init.tv_post_des.setText(new StringBuilder().append(bar.pb_descriptin).toString());
			init.bt_request_action.setVisibility(View.GONE);
		}else{
			// The default mode shows attention and post counts, and the button reads "已关注" when
			// isfollow is positive and "关注" otherwise.
			init.tv_view.setText("关注"+bar.pb_attention_count+" 帖子"+bar.pb_posts_count);
			init.tv_post_des.setText(new StringBuilder().append(bar.RecommendDes).toString());
			init.bt_request_action.setText(bar.isfollow>0?"已关注":"关注");
			init.bt_request_action.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Only a bar that is not yet followed sends a request, so a tap on "已关注" does
					// nothing.
					if(bar.isfollow<=0){
						DrabenoAlertDialog.loadDialog(activity);
						ActivityCommonDataProcess.followBar(bar.pb_id, new OnAsynUpdateListener() {
							
							@Override
							public void onUpdateDone(String id) {
								
								DrabenoAlertDialog.closeDialog();
								int current = indexOfBar(bar);
								if (current >= 0) {
									remove(current);
								}
								new ToastMakeText(activity).toast("关注成功");
								// The onProcess callback runs only in type 1, not in other non-2,
								// non-3 type values that share this branch.
								if(type==1 && onProcess!=null){
									onProcess.process();
								}
							
							}
							
							@Override
							public void OnAsynRequestFail(String error, String errorMsg) {
								DrabenoAlertDialog.closeDialog();
								new ToastMakeText(activity).toast(errorMsg);
							}
						});
					}

					
				}
			});
		}
		// String.replace is literal and case-sensitive and marks every match. For example, name
		// "abcab" with keywords "ab" becomes two red "ab" spans around "c". The name is parsed as
		// HTML even when no keywords are set.
		String pb_name=bar.pb_name;
		if(!keywords.equals("")){
		
			pb_name=bar.pb_name.replace(keywords, "<font color=\"#F44A4A\">"+keywords+"</font>");
		}
		init.tv_title.setText(Html.fromHtml(pb_name));
		Tools.setImageViewUrl(activity, bar.pb_pic, init.iv_head);
		
		return convertView;

	}
}
