/*
 * Renders a list of Post items as rows showing the creation time, the publisher's getUser() value
 * and avatar, the title, the reply count and pb_name. Tapping a row opens its post detail by
 * pt_id. Calling setState(1) shows a delete control on every row. Deleting calls
 * ActivityCommonDataProcess.delPosts with the post's pt_id behind a loading dialog, and on success
 * removes the row from the adapter and shows a toast.
 */
package com.fendato.magicwand_X.adapter.post;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drabeno.adapter.BasicAdapter;
import com.drabeno.entity.DrabenoManager_I;
import com.drabeno.framework.xmpp.entity.Friend;
import com.drabeno.framework.xmpp.entity.Post;
import com.drabeno.http.DrabenoException;
import com.drabeno.http.Response;
import com.drabeno.util.DateUtil;
import com.drabeno.util.DrabenoAlertDialog;
import com.drabeno.util.ToastMakeText;
import com.drabeno.util.Tools;
import com.drabeno.util.activity.ActivityCommonDataProcess;
import com.fendato.magicwand_X.R;

import org.json.JSONObject;

public class MagicWandPostMyReleasePostAdaper extends BasicAdapter {
	private Activity activity;
	private int type = 1;

	public MagicWandPostMyReleasePostAdaper(Activity a) {
		activity = a;
	}

	public void setType(int type) {
		this.type = type;
	}
	/**
	 * 1 shows the delete control on every row, and any other value hides it. Unlike the keep-post
	 * list, the reply count stays visible in both modes.
	 */
	private int state = 0;

	public void setState(int state) {
		this.state = state;
		// Rebinds the visible rows so that the control appears or disappears at once.
		notifyDataSetChanged();
	}
	/**
	 * Row view holder, cached in the row's tag so that the lookups happen only when the row is
	 * first inflated.
	 */
	class Init {
		LinearLayout ll_item_select_click;
		TextView tv_bar_delete, tv_bar_name, tv_post_title, tv_username, tv_time, tv_post_replay;
		ImageView iv_head;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final Init init;
		final Post post = (Post) getItem(position);
		if (convertView == null) {
			convertView = inflater.inflate(
					R.layout.list_touch_post_release_post, null);
			init = new Init();
			init.ll_item_select_click = (LinearLayout) convertView
					.findViewById(R.id.ll_item_select_click);
			init.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			init.tv_username = (TextView) convertView
					.findViewById(R.id.tv_username);
			init.tv_post_title = (TextView) convertView
					.findViewById(R.id.tv_post_title);
			init.tv_post_replay = (TextView) convertView
					.findViewById(R.id.tv_post_replay);
			init.iv_head = (ImageView) convertView.findViewById(R.id.iv_head);
			init.tv_bar_name = (TextView) convertView
					.findViewById(R.id.tv_bar_name);
			init.tv_bar_delete = (TextView) convertView
					.findViewById(R.id.tv_bar_delete);
			convertView.setTag(init);
		} else {
			init = (Init) convertView.getTag();
		}
		// pt_ctime is in seconds and is scaled to milliseconds. For example, 1,500,000,000 becomes
		// 1,500,000,000,000. The long literal keeps the product in long arithmetic.
		init.tv_time.setText(DateUtil.getShortTime(post.pt_ctime * 1000l) + "");
		// publisher holds the publisher's JSON text. On a parse failure, the name and avatar are
		// cleared.
		Response res = new Response(new String(post.publisher));
		try {
			JSONObject pub = res.asJSONObject();
			Friend friend = new Friend(pub);
			// Appending "" turns a null result into the text "null" rather than passing null to
			// setText.
			init.tv_username.setText(friend.getUser() + "");
			Tools.setImageViewUrl(activity, friend.avatar, init.iv_head);
		} catch (DrabenoException e1) {
			init.tv_username.setText("");
			Tools.setImageViewUrl(activity, null, init.iv_head);
			e1.printStackTrace();
		}
		init.tv_post_title.setText(post.pt_title + "");
		init.tv_post_replay.setText(post.pt_reply_count + "");
		init.tv_bar_name.setText(post.pb_name + "");
		// Listeners are reassigned on every bind so that a recycled row acts on its current post.
		init.ll_item_select_click.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				ActivityCommonDataProcess.startPostDetail(post.pt_id, activity);
			}
		});
		init.tv_bar_delete.setVisibility(state == 1?View.VISIBLE:View.GONE);
		init.tv_bar_delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				DrabenoAlertDialog.loadDialog(activity);
				// This delete is keyed by pt_id, whereas the keep-post list deletes by pmct_id.
				ActivityCommonDataProcess.delPosts(activity, post.pt_id, new DrabenoManager_I.OnAsynUpdateListener() {
					
					@Override
					public void OnAsynRequestFail(String code, String msg) {
						DrabenoAlertDialog.closeDialog();
						new ToastMakeText(activity).toast(msg);

						
					}
					
					@Override
					public void onUpdateDone(String rs) {
						// The dialog is closed first on each path so that it never stays open
						// after the response arrives.
						DrabenoAlertDialog.closeDialog();
						new ToastMakeText(activity).toast("删除成功");
						// Removes the row using the position captured when the row was bound.
						remove(position);

						
					}
				});
			}
		});
		return convertView;
	}
}
