package com.drabeno.widget.swipe;

import java.util.ArrayList;
import java.util.List;

/**
 * The buttons a swiped row uncovers, in the order they were added; that order is the index
 * handed to SwipeMenuListView.OnMenuItemClickListener.
 */
public class SwipeMenu {
	private final List<SwipeMenuItem> items = new ArrayList<SwipeMenuItem>();

	public void addMenuItem(SwipeMenuItem item) {
		items.add(item);
	}

	public List<SwipeMenuItem> getMenuItems() {
		return items;
	}
}
