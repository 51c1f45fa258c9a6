/*
 * Binds friend entries into list rows showing avatar, name and membership age, and opens the
 * friend's page when a row is tapped. Child views are cached in an Init holder in the view tag and
 * reused when rows are recycled.
 */
package com.fendato.magicwand_X.adapter.post;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drabeno.adapter.BasicAdapter;
import com.drabeno.entity.FieldVal;
import com.drabeno.framework.xmpp.entity.Friend;
import com.drabeno.util.Tools;
import com.drabeno.util.activity.ActivityCommonDataProcess;
import com.fendato.magicwand_X.R;

public class MagicWandPostFriendAdapter extends BasicAdapter {

	private Activity activity;
	public MagicWandPostFriendAdapter(Activity activity) {
		this.activity=activity; 
	}
 
	@Override
	public View getView(int position, View view, ViewGroup arg2) {
		final Friend friend = (Friend)getItem(position);
		Init init;
		if (view == null) {
			view = inflater.inflate(R.layout.list_post_friend, null);
			init = new Init();
			init.ll_item_select_click = (LinearLayout) view.findViewById(R.id.ll_item_select_click);
			init.iv_head_img = (ImageView) view.findViewById(R.id.iv_head_img);
			init.tv_post_des = (TextView) view.findViewById(R.id.tv_post_des);
			init.tv_title = (TextView) view.findViewById(R.id.tv_title);
			view.setTag(init);
		} else {
			init = (Init) view.getTag();
		}
		// The listener is replaced on every bind because a recycled row must open the friend at
		// this position, not the one it showed before.
		init.ll_item_select_click.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				ActivityCommonDataProcess.startFriend(friend.ub_id,activity);
			}
		});
		Tools.setImageViewUrl(activity, friend.avatar, init.iv_head_img);
		init.tv_title.setText(friend.getUser());
		// When FieldVal.value reports pm_jointime as empty, 0天 is shown after the label; otherwise
		// the raw pm_jointime follows it.
		init.tv_post_des.setText("吧龄:"+(FieldVal.value(friend.pm_jointime).equals("") ? "0天" : friend.pm_jointime));
		
		return view;
	}

	class Init {
		LinearLayout ll_item_select_click;
		ImageView iv_head_img;
		TextView tv_title;
		TextView tv_post_des;

	}
}
