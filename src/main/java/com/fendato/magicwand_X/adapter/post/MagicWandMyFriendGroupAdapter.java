/*
 * Backs a pinned-header friend list split into sections. The caller supplies two lists: one gives
 * each section's title, and the other gives the position of the first row in that section. The
 * position list must be ascending, because section lookup binary-searches it. getView shows a
 * section title only above the first row of its section. The pinned-header methods use the same
 * lookups to decide whether the floating header is hidden, shown or being pushed up, and which
 * title it carries.
 */
package com.fendato.magicwand_X.adapter.post;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.drabeno.adapter.BasicAdapter;
import com.drabeno.framework.xmpp.entity.Friend;
import com.drabeno.widget.SwipeLayout;
import com.drabeno.widget.listgroup.PinnedHeaderListView;
import com.fendato.magicwand_X.R;

import java.util.Arrays;
import java.util.List;

public class MagicWandMyFriendGroupAdapter extends BasicAdapter implements
		SectionIndexer, PinnedHeaderListView.PinnedHeaderAdapter {
	/**
	 * Section titles, indexed by section; this list must be set before any lookup.
	 */
	private List<String> mFriendsSections;
	/**
	 * Start position of each section, in ascending order and parallel to the titles.
	 */
	private List<Integer> mFriendsPositions;
	private Activity activity;

	public MagicWandMyFriendGroupAdapter(Activity activity) {
		this.activity = activity;
	}

	class Init {
	}

	public void setFriendsSections(List<String> mFriendsSections) {
		this.mFriendsSections = mFriendsSections;
	}

	public void setFriendsPositions(List<Integer> mFriendsPositions) {
		this.mFriendsPositions = mFriendsPositions;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		Init init;
			// Every call inflates a fresh row, so no holder is kept in the tag.
			init = new Init();

			final Friend item = (Friend) this.getItem(position);

			final int section = getSectionForPosition(position);

			convertView = inflater
					.inflate(R.layout.list_my_friend_swipe, null);
			TextView titled_text = (TextView) convertView
					.findViewById(R.id.titled_text);
			TextView tv_username = (TextView) convertView
					.findViewById(R.id.tv_username);
			SwipeLayout sl_box = (SwipeLayout) convertView
					.findViewById(R.id.sl_box);
			sl_box.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
				}
			});

		// With starts [0,3,7], position 3 falls in section 1, whose start is 3, so the title
		// shows; position 4 is also in section 1 but is not its start, so the title is hidden.
		if (getPositionForSection(section) == position) {
			titled_text.setVisibility(View.VISIBLE);
			titled_text.setText(mFriendsSections.get(section));
		} else {
			titled_text.setVisibility(View.GONE);
		}
		tv_username.setText(item.ub_name);
		return convertView;
	}

	/**
	 * When this is not -1, a query for this exact position reports a hidden header; any other
	 * query resets it to -1.
	 */
	private int mLocationPosition = -1;

	// 悬浮头部

	// 0: header hidden, 1: header visible, 2: header pushed up by the next section
	@Override
	public int getPinnedHeaderState(int position) {
		if (position < 0) {
			return 0;
		}

		if (mLocationPosition != -1 && position == mLocationPosition) {
			return 0;
		}

		mLocationPosition = -1;

		// With starts [0,3,7], position 6 is the last row of section 1 because the next section
		// starts at 7, so the state is 2; position 5 gives 1. In the last section the next start
		// is -1, so the state stays 1.
		int section = getSectionForPosition(position);
		int nextSectionPosition = getPositionForSection(section + 1);
		if (nextSectionPosition != -1 && position == nextSectionPosition - 1) {
			return 2;
		}
		return 1;
	}

	@Override
	public void configurePinnedHeader(View headerView, int position, int alpha) {
		int section = getSectionForPosition(position);

		// getSections copies the title list to a new array on each call.
		String title = (String) getSections()[section];
		TextView textViewTitle = (TextView) headerView
				.findViewById(R.id.friends_list_header_text);
		textViewTitle.setText(title);

		// An untitled header at the very first position gets a fully transparent background; every
		// other header gets the light grey.
		if (position == 0 && title.equals("")) {
			textViewTitle.setBackgroundColor(Color.parseColor("#00000000"));

		} else {
			textViewTitle.setBackgroundColor(Color.parseColor("#F8F8F8"));
		}
	}

	@Override
	public Object[] getSections() {
		return (mFriendsSections.toArray());
	}

	@Override
	public int getPositionForSection(int section) {
		// An out-of-range section returns -1, which the header-state code reads as "no next
		// section".
		if (section < 0 || section >= mFriendsSections.size()) {
			return -1;
		}

		return (mFriendsPositions.get(section));
	}

	@Override
	public int getSectionForPosition(int position) {
		if (position < 0 || position >= getCount()) {
			return -1;
		}

		// When binarySearch misses, it returns -(insertionPoint)-1, so -index-2 equals
		// insertionPoint-1, which is the last section starting before the position. For example,
		// with starts [0,3,7] and position 5, the search returns -3 and the result is 1; position
		// 3 is found directly at index 1.
		int index = Arrays.binarySearch(mFriendsPositions.toArray(), position);

		return (index >= 0) ? index : -index - 2;
	}
}
