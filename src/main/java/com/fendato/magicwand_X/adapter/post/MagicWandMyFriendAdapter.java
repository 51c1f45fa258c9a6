/*
 * Renders a friend list in which an entry with a negative ub_id acts as a section title and every
 * other entry is a friend row. A title entry shows only the text from getUser. A friend row shows
 * the note name when one is set, otherwise the user name, along with the avatar, and opens the
 * friend's profile when tapped. Swiping is reported as allowed only for friend rows.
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

public class MagicWandMyFriendAdapter extends BasicAdapter {
	private Activity activity;

	public MagicWandMyFriendAdapter(Activity activity) {
		this.activity = activity;
	}

	class Init {
		TextView titled_text;
		TextView tv_username;
		LinearLayout ll_content;
		ImageView iv_head;
		LinearLayout ll_item_select_click;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Reads the backing list directly by position.
		final Friend item = (Friend) list.get(position);
		Init init;
		if (convertView == null) {
			// Passing parent with false gives the row the parent's layout params without attaching
			// it yet.
			convertView = inflater.inflate(R.layout.list_my_friend, parent,
					false);
			init = new Init();
			init.titled_text = (TextView) convertView
					.findViewById(R.id.titled_text);
			init.tv_username = (TextView) convertView
					.findViewById(R.id.tv_username);
			init.ll_content = (LinearLayout) convertView
					.findViewById(R.id.ll_content);
			init.iv_head = (ImageView) convertView.findViewById(R.id.iv_head);
			init.ll_item_select_click = (LinearLayout) convertView
					.findViewById(R.id.ll_item_select_click);

			convertView.setTag(init);
		} else {
			init = (Init) convertView.getTag();
		}

		// A negative id marks a title entry: for ub_id -1 the title shows and the friend content
		// is hidden.
		if (item.ub_id < 0) {
			init.titled_text.setVisibility(View.VISIBLE);
			init.titled_text.setText(item.getUser());
			init.ll_content.setVisibility(View.GONE);
		} else {
			String username = "";
			// A note name that FieldVal.value reports as blank falls back to the user name.
			username = FieldVal.value(item.uc_notes).equals("") ? item
					.getUser() + "" : item.uc_notes;
			init.tv_username.setText(username);
			init.titled_text.setVisibility(View.GONE);
			init.ll_content.setVisibility(View.VISIBLE);
			init.ll_item_select_click.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					ActivityCommonDataProcess.startFriend(item.ub_id,
							activity);
				}

			});
			Tools.setImageViewUrl(activity,
					item.avatar, init.iv_head);
		}
		return convertView;
	}

	@Override
	public boolean getSwipEnableByPosition(int position) {
		Friend item = (Friend) list.get(position);
		// Only title entries, which have negative ids, are excluded from swiping; an id of 0 still
		// counts as a friend row.
		return item.ub_id >= 0;
	}
}
