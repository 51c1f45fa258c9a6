/*
 * Adapter base in which every row is swipeable unless a subclass overrides
 * getSwipEnableByPosition.
 */
package com.drabeno.widget.swipe;

import android.widget.BaseAdapter;

public abstract class BaseSwipListAdapter extends BaseAdapter {
	public boolean getSwipEnableByPosition(int position) {
		return true;
	}
}
