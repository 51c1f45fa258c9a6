/*
 * Shows a friend list for picking people. Entries with a negative id are section titles, and the
 * rest are selectable rows. Each row shows the note name or the user name, the avatar, and a radio
 * image that reflects the Friend's isSelected value. Tapping a row toggles that value on the item
 * itself, swaps the image at once, and writes the item back through setItem. Because the choice
 * lives in the data, it survives row recycling.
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
import com.fendato.magicwand_X.R;

public class MagicWandPostAtFriendtAdaper extends BasicAdapter{
	private int type = 1;
	private Activity activity;

	public MagicWandPostAtFriendtAdaper(Activity activity) {
		this.activity = activity;
	}

	
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final Friend item = (Friend) list.get(position);
		Init init;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.list_friend_at,
					null);
			init = new Init();
			init.ll_item_select_click = (LinearLayout) convertView
					.findViewById(R.id.ll_item_select_click);
			init.titled_text = (TextView) convertView
					.findViewById(R.id.titled_text);
			init.tv_username = (TextView) convertView
					.findViewById(R.id.tv_username);
			init.iv_head = (ImageView) convertView
					.findViewById(R.id.iv_head);
			init.iv_isselected = (ImageView) convertView
					.findViewById(R.id.iv_isselected);
			
			convertView.setTag(init);
		} else {
			init = (Init) convertView.getTag();
		}
		// A final copy of the holder lets the listener swap this row's radio image.
		final Init finalInit = init;
		// The listener is set before the branch below; title entries hide this clickable area, so
		// only friend rows respond.
		init.ll_item_select_click.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Any value above zero counts as selected and a tap clears it to 0; otherwise the
				// tap sets it to 1. For example, 2 is selected, so a tap sets 0.
				if(item.isSelected>0){
					item.isSelected = 0;
					finalInit.iv_isselected.setImageResource(R.drawable.user_info_radio_nor);
				}else{
					item.isSelected = 1;
					finalInit.iv_isselected.setImageResource(R.drawable.user_info_radio_push);
				}
				setItem(item,position);
			}
		});
		// A negative id makes this a section title with only its text visible.
		if (item.ub_id < 0) {
			init.titled_text.setVisibility(View.VISIBLE);
			init.titled_text.setText(item.getUser());
			init.ll_item_select_click.setVisibility(View.GONE);
		} else {
			String username = "";
			// A note name that FieldVal.value reports as blank falls back to the user name.
			username = FieldVal.value(item.uc_notes).equals("") ? item
					.getUser() + "" : item.uc_notes;
			init.tv_username.setText(username);
			init.titled_text.setVisibility(View.GONE);
			init.ll_item_select_click.setVisibility(View.VISIBLE);
			Tools.setImageViewUrl(activity, item.avatar,init.iv_head);
			
			// The radio image is set from the item on each bind, so a recycled row shows its own
			// item's choice.
			if(item.isSelected>0){
				init.iv_isselected.setImageResource(R.drawable.user_info_radio_push);
			}else{
				init.iv_isselected.setImageResource(R.drawable.user_info_radio_nor);
			}
		}
		
		
		return convertView;
	}
	
	class Init {
		LinearLayout ll_item_select_click;
		TextView titled_text;
		  TextView tv_username;
		  ImageView iv_head;
		  ImageView iv_isselected;
		 }

}
