/*
 * Renders one row per Post. The title and content have the search keywords wrapped in a red font
 * tag and rendered through Html.fromHtml, and each row also shows the bar name and a short
 * creation time. Row taps pass the post and its position to onClickDataPress.
 */
package com.fendato.magicwand_X.adapter.post;

import android.app.Activity;
import android.text.Html;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drabeno.adapter.BasicAdapter;
import com.drabeno.framework.xmpp.entity.Post;
import com.drabeno.util.DateUtil;
import com.fendato.magicwand_X.R;

public class MagicWandTopPostPostAdaper extends BasicAdapter {
	private Activity activity;
	private String title;
	
	private int type=1;
	private String keywords="";
	public MagicWandTopPostPostAdaper(Activity activity) {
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
	 * View holder kept in the row's tag so recycled rows skip the child view lookups.
	 */
	class Init {
		TextView tv_title, tv_view,tv_post_des,tv_post_time;
		LinearLayout ll_item_select_click;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final Post post=(Post) getItem(position);
		final Init init;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.list_top_post_post, null);
			init = new Init();
			init.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
			init.ll_item_select_click = (LinearLayout) convertView.findViewById(R.id.ll_item_select_click);
			init.tv_view = (TextView) convertView.findViewById(R.id.tv_view);
			init.tv_post_des=(TextView)convertView.findViewById(R.id.tv_post_des);
			init.tv_post_time=(TextView)convertView.findViewById(R.id.tv_post_time);
			convertView.setTag(init);
		} else {
			init = (Init) convertView.getTag();
		}

		// The listener is set on each bind so a recycled row reports the post it currently shows.
		init.ll_item_select_click.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (onClickDataPress != null) {
					onClickDataPress.onDataPress(post, position);
					
				}
			}
		});
		// Every literal, case-sensitive match of keywords in the title is wrapped in the red font
		// tag before HTML parsing.
		String pt_title=post.pt_title.replace(keywords, "<font color=\"#F44A4A\">"+keywords+"</font>");
		init.tv_title.setText(Html.fromHtml(pt_title));
		// The content gets the same highlighting and is shown in tv_view.
		String pt_content=post.pt_content.replace(keywords, "<font color=\"#F44A4A\">"+keywords+"</font>");
		init.tv_view.setText(Html.fromHtml(pt_content));
		init.tv_post_des.setText(post.pb_name);
		// pt_ctime is multiplied by 1000L so the product is a long. A value of 1,700,000,000 times
		// 1000 would overflow an int.
		init.tv_post_time.setText(new StringBuilder().append(DateUtil.getShortTime(post.pt_ctime*1000L)).toString());
		return convertView;

	}
}
