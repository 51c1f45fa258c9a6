/*
 * Renders a list of Post items as rows showing the title, the publisher's getUser() value and the
 * reply count, and handles the row's taps. Tapping the row opens the post detail by pt_id, and
 * tapping the publisher opens that friend by ub_id. When state is 1 each row shows a delete
 * control instead of the reply count. The delete control sends the post's pmct_id to
 * UserManage.delMyCollectPost and removes the row from the adapter once the server confirms.
 */
package com.fendato.magicwand_X.adapter.post;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drabeno.adapter.BasicAdapter;
import com.drabeno.entity.DrabenoManager_I;
import com.drabeno.framework.xmpp.entity.Friend;
import com.drabeno.framework.xmpp.entity.Post;
import com.drabeno.http.DrabenoException;
import com.drabeno.http.Response;
import com.drabeno.util.DrabenoAlertDialog;
import com.drabeno.util.ToastMakeText;
import com.drabeno.util.activity.ActivityCommonDataProcess;
import com.loopj.android.http.RequestParams;
import com.fendato.magicwand_X.R;
import com.fendato.magicwand_X.http.UserManage;

import org.json.JSONObject;

public class MagicWandPostMyKeepPostAdaper extends BasicAdapter {
	private Activity activity;
	private int type = 1;

	public MagicWandPostMyKeepPostAdaper(Activity a) {
		activity = a;
	}

	public void setType(int type) {
		this.type = type;
	}
	/**
	 * 1 is the delete mode: the delete control is visible and the reply count is hidden. Any other
	 * value does the reverse.
	 */
	private int state = 0;

	public void setState(int state) {
		this.state = state;
		// Rebinds the visible rows so that the new mode takes effect at once.
		notifyDataSetChanged();
	}
	/**
	 * Row view holder, stored in the row's tag so that findViewById runs only when a row is first
	 * inflated.
	 */
	class Init {
		LinearLayout ll_item_select_click;
		TextView tv_post_des, tv_view, tv_post_replay;
		TextView tv_delete;
	}
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final Init init;
		final Post post = (Post) getItem(position);
		if (convertView == null) {
			convertView = inflater.inflate(
					R.layout.list_touch_post_keep_post, null);
			init = new Init();
			init.ll_item_select_click = (LinearLayout) convertView
					.findViewById(R.id.ll_item_select_click);
			init.tv_view = (TextView) convertView.findViewById(R.id.tv_view);
			init.tv_post_des = (TextView) convertView
					.findViewById(R.id.tv_post_des);
			init.tv_delete = (TextView) convertView
					.findViewById(R.id.tv_delete);

			init.tv_post_replay = (TextView) convertView
					.findViewById(R.id.tv_post_replay);

			convertView.setTag(init);
		} else {
			init = (Init) convertView.getTag();
		}
		init.tv_view.setText(post.pt_title);
		// publisher holds the publisher's JSON text. If parsing fails, this name view is
		// cleared of its text and listener.
		Response res = new Response(new String(post.publisher));

		try {
			JSONObject pub = res.asJSONObject();
			final Friend friend = new Friend(pub);
			init.tv_post_des.setText(friend.getUser());
			// The listener is set on every bind because a recycled row would otherwise still open
			// the previous row's friend.
			init.tv_post_des.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					ActivityCommonDataProcess.startFriend(friend.ub_id, activity);

				}
			});
		} catch (DrabenoException e1) {
			init.tv_post_des.setText("");
			init.tv_post_des.setOnClickListener(null);
			e1.printStackTrace();
		}
		init.tv_post_replay.setText(post.pt_reply_count + "");
		init.ll_item_select_click.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				ActivityCommonDataProcess.startPostDetail(post.pt_id, activity);
			}
		});
		// Visibility is set on every bind in both directions, because a recycled row keeps
		// whatever was set last time.
		init.tv_delete.setVisibility(state == 1?View.VISIBLE:View.GONE);
		init.tv_delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				DrabenoAlertDialog.loadDialog(activity);
				RequestParams params = new RequestParams();
				// The delete request is keyed by pmct_id, not by the post's pt_id.
				params.put("pmct_id", post.pmct_id);
				UserManage.getInstance().delMyCollectPost(params,
						new DrabenoManager_I.OnAsynUpdateListener() {
							@Override
							public void OnAsynRequestFail(String code, String msg) {
								// The loading dialog opened above is closed on both the failure
								// and the success path.
								DrabenoAlertDialog.closeDialog();
								new ToastMakeText(activity).toast(msg);
							}

							@Override
							public void onUpdateDone(String rs) {
								DrabenoAlertDialog.closeDialog();
								new ToastMakeText(activity).toast("删除成功");
								// Drops the row locally, using the position captured when this row
								// was bound.
								remove(position);
							}
						});

			}
		});
		init.tv_post_replay.setVisibility(state == 1?View.GONE:View.VISIBLE);
		return convertView;
	}

}
