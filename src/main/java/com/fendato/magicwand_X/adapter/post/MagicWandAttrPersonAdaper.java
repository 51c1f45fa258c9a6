/*
 * Binds Friend items into rows with a name and an avatar; which control a row shows depends on
 * whether the person is already a friend. Tapping the row opens that person's profile screen. A
 * non-friend row shows an add-friend button that starts the add-friend screen with the person's
 * id. A friend row shows a chat icon that opens a chat with them instead.
 */
package com.fendato.magicwand_X.adapter.post;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drabeno.adapter.BasicAdapter;
import com.drabeno.framework.xmpp.entity.Friend;
import com.drabeno.util.Tools;
import com.drabeno.util.activity.ActivityCommonDataProcess;
import com.drabeno.util.activity.ActivityTools;
import com.fendato.magicwand_X.R;
import com.fendato.magicwand_X.activity.post.MagicWandPostAddFriend;

public class MagicWandAttrPersonAdaper extends BasicAdapter {
	private int type = 1;
	private Activity activity;
	private int from;

	public MagicWandAttrPersonAdaper(Activity activity) {
		this.activity = activity;
	}

	public void setType(int type) {
		this.type = type;
	}
	
	public void setFrom(int from){
	    this.from = from;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final Friend friend = (Friend) this.getItem(position);
		Init init;
		// A new row is inflated and its views cached in the tag; a recycled row reuses the cached
		// holder.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.list_post_my_attr, null);
			init = new Init();
			init.iv_talk = (ImageView) convertView.findViewById(R.id.iv_talk);
			init.iv_head = (ImageView) convertView.findViewById(R.id.iv_head);
			init.ll_item_select_click = (LinearLayout) convertView
					.findViewById(R.id.ll_item_select_click);
			init.tv_username = (TextView) convertView
					.findViewById(R.id.tv_username);
			init.bt_request_action = (Button) convertView
					.findViewById(R.id.bt_request_action);
			convertView.setTag(init);
		} else {
			init = (Init) convertView.getTag();
		}
		// Appending "" turns whatever getUser returns into the String shown as the name.
		init.tv_username.setText(friend.getUser() + "");
		Tools.setImageViewUrl(activity, friend.avatar, init.iv_head);
		init.ll_item_select_click.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ActivityCommonDataProcess.startFriend(friend.ub_id, activity);
			}
		});
		// An isFriend value above zero counts as a friend: the add button is hidden and the chat
		// icon further down is shown, so each row shows one of the two. For example, isFriend 1
		// gives the icon only, and 0 gives the button only.
		init.bt_request_action.setVisibility(friend.isFriend>0?View.GONE:View.VISIBLE);
		init.bt_request_action.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				// The add-friend screen receives the person's id as an int under the key "fid".
				bundle.putInt("fid", friend.ub_id);
				ActivityTools.startActivity(activity, MagicWandPostAddFriend.class, bundle);
			}
		});
		
		
		init.iv_talk.setVisibility(friend.isFriend>0?View.VISIBLE:View.GONE);
		init.iv_talk.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ActivityCommonDataProcess.startChat(friend, activity);
			}
		});
		return convertView;
	}

	/**
	 * Holds a row's child views for reuse when the row is recycled.
	 */
	class Init {
		LinearLayout ll_item_select_click;
		TextView tv_username;
		ImageView iv_head;
		Button bt_request_action;
		ImageView iv_talk;
	}
}
