/*
 * Renders community message rows from each Entity's JSON data. The one type field decides, for
 * every row, whether the row is parsed as a Reply (reply text, post title and a visible reply
 * button) or a Post (post title and "@了你"). In both cases the publisher becomes a Friend whose
 * name heads the row, and a tap opens the post by its pt_id. The reply button calls back into the
 * hosting activity, so that activity must be a MagicWandTouchPostMsg.
 */
package com.fendato.magicwand_X.adapter.post;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drabeno.adapter.BasicAdapter;
import com.drabeno.framework.xmpp.entity.Entity;
import com.drabeno.framework.xmpp.entity.Friend;
import com.drabeno.framework.xmpp.entity.Post;
import com.drabeno.framework.xmpp.entity.Reply;
import com.drabeno.http.DrabenoException;
import com.drabeno.http.Response;
import com.drabeno.util.DateUtil;
import com.drabeno.util.activity.ActivityCommonDataProcess;
import com.fendato.magicwand_X.R;
import com.fendato.magicwand_X.activity.post.MagicWandTouchPostMsg;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Rows of the community messages. Each item is an Entity holding the row's JSON text. Type 1:
 * a reply to the user (a Reply with the post's pt_id, pb_id and pt_title); its reply button opens
 * the screen's reply box aimed at that reply. Type 2: a post that mentions the user (a Post).
 * A tap on a row opens its post.
 */
public class MagicWandTouchPostMsgAdaper extends BasicAdapter {
	private Activity activity;
	/**
	 * Applies to all rows at once; setType changes the parsing and layout of every row bound
	 * afterwards.
	 */
	private int type = 1;

	public MagicWandTouchPostMsgAdaper(Activity a) {
		activity = a;
	}

	public void setType(int type) {
		this.type = type;
	}

	/**
	 * View holder created once per inflated row and stored as its tag.
	 */
	class Init {
		LinearLayout ll_item_select_click;
		TextView tv_post_des, tv_time, tv_content, tv_view, tv_post_replay;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final Init init;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.list_touch_post_msg, null);
			init = new Init();
			init.ll_item_select_click = (LinearLayout) convertView.findViewById(R.id.ll_item_select_click);
			init.tv_post_des = (TextView) convertView.findViewById(R.id.tv_post_des);
			init.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			init.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
			init.tv_view = (TextView) convertView.findViewById(R.id.tv_view);
			init.tv_post_replay = (TextView) convertView.findViewById(R.id.tv_post_replay);
			convertView.setTag(init);
		} else {
			init = (Init) convertView.getTag();
		}
		try {
			JSONObject jo = new JSONObject(((Entity) getItem(position)).data);
			// optLong gives 0 when the key is missing.
			final long pt_id = jo.optLong("pt_id");
			final Friend friend;
			if (type == 1) {
				final Reply reply = new Reply(jo);
				// The publisher field is read as JSON into the Friend whose name heads the row.
				friend = new Friend(new Response(reply.publisher).asJSONObject());
				init.tv_content.setText(reply.pr_content);
				// The server's seconds are multiplied as a long to get milliseconds, so
				// 1,500,000,000 s becomes 1,500,000,000,000 ms without wrapping.
				init.tv_time.setText(DateUtil.getShortTime(reply.pr_ctime * (long) 1000));
				init.tv_view.setText(jo.optString("pt_title"));
				final long pb_id = jo.optLong("pb_id");
				// Visibility is set in both branches because a recycled row may come from the
				// other type.
				init.tv_post_replay.setVisibility(View.VISIBLE);
				// The listener is replaced on each bind so it captures this row's reply, friend
				// and ids, not those of the row the view last showed.
				init.tv_post_replay.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						((MagicWandTouchPostMsg) activity).replyFocus(friend.ub_id, reply.pr_id, pt_id, pb_id,
								"回复" + friend.getUser() + ":");
					}
				});
			} else {
				Post post = new Post(jo);
				friend = new Friend(new Response(post.publisher).asJSONObject());
				init.tv_content.setText(post.pt_title);
				init.tv_time.setText(DateUtil.getShortTime(post.pt_ctime * (long) 1000));
				init.tv_view.setText("@了你");
				init.tv_post_replay.setVisibility(View.GONE);
			}
			init.tv_post_des.setText(friend.getUser());
			// This is also rebound on every bind for the same reason, so the tap opens the post of
			// the current row.
			init.ll_item_select_click.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ActivityCommonDataProcess.startPostDetail(pt_id, activity);
				}
			});
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (DrabenoException e) {
			e.printStackTrace();
		}
		return convertView;
	}
}
