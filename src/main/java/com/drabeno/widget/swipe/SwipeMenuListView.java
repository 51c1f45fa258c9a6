/*
 * Wraps the caller's adapter in MenuAdapter so that each row becomes a Row holding the content
 * view and its menu, and touch handling slides that Row. onInterceptTouchEvent records the down
 * point and the row under it, and claims the gesture once startSwipe sees a sideways slide.
 * onTouchEvent then moves the Row's offset and snaps it open or shut on release. openRow holds the
 * one open row and is cleared when the adapter changes, a recycled row is rebound, or a button
 * closes it.
 */
package com.drabeno.widget.swipe;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.WrapperListAdapter;

/**
 * List whose rows slide left under the finger to uncover a menu of buttons built by the
 * SwipeMenuCreator. Let go past half the menu's width and the row stays open; a tap on a button
 * reports (row position, menu, button index) and closes the row unless the listener returns
 * true. A touch on another row closes the open one. An adapter that is a BaseSwipListAdapter
 * decides per position whether its row may slide.
 */
public class SwipeMenuListView extends ListView {

	public interface OnMenuItemClickListener {
		boolean onMenuItemClick(int position, SwipeMenu menu, int index);
	}

	public interface OnSwipeListener {
		void onSwipeStart(int position);

		void onSwipeEnd(int position);
	}

	private SwipeMenuCreator menuCreator;
	private OnMenuItemClickListener onMenuItemClickListener;
	private OnSwipeListener onSwipeListener;
	private ListAdapter userAdapter;
	private final int touchSlop;
	private float downX, downY;
	/**
	 * touchRow is the row under the current gesture's down point, and openRow is the row left
	 * open, one at most.
	 */
	private Row touchRow, openRow;
	/**
	 * eatGesture swallows the rest of a gesture whose down only closed another row, so that
	 * gesture neither scrolls nor clicks.
	 */
	private boolean swiping, eatGesture;

	public SwipeMenuListView(Context context) {
		this(context, null);
	}

	public SwipeMenuListView(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.listViewStyle);
	}

	public SwipeMenuListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setMenuCreator(SwipeMenuCreator menuCreator) {
		this.menuCreator = menuCreator;
	}

	public void setOnMenuItemClickListener(OnMenuItemClickListener onMenuItemClickListener) {
		this.onMenuItemClickListener = onMenuItemClickListener;
	}

	public void setOnSwipeListener(OnSwipeListener onSwipeListener) {
		this.onSwipeListener = onSwipeListener;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		userAdapter = adapter;
		// The old adapter's rows are gone, so any open row from them is forgotten.
		openRow = null;
		// A null adapter stays null, because MenuAdapter would call into it.
		super.setAdapter(adapter == null ? null : new MenuAdapter());
	}

	private boolean canSwipe(Row row) {
		return row != null && row.menuWidth > 0 && (!(userAdapter instanceof BaseSwipListAdapter)
				|| ((BaseSwipListAdapter) userAdapter).getSwipEnableByPosition(row.position));
	}

	/** True once the gesture has become a sideways slide of a row that may slide. */
	private boolean startSwipe(MotionEvent ev) {
		float dx = Math.abs(ev.getX() - downX);
		// The move must pass the touch slop and be wider than it is tall. With a slop of 8, dx 20
		// and dy 5 start a slide, while dx 20 and dy 25 leave the list to scroll.
		if (!swiping && canSwipe(touchRow) && dx > touchSlop && dx > Math.abs(ev.getY() - downY)) {
			swiping = true;
			// Keeps a parent such as a pager or scroll view from taking the gesture once it is a
			// slide.
			getParent().requestDisallowInterceptTouchEvent(true);
			if (onSwipeListener != null)
				onSwipeListener.onSwipeStart(touchRow.position);
		}
		return swiping;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			downY = ev.getY();
			swiping = false;
			// Over empty space pointToPosition gives INVALID_POSITION; getChildAt returns null for
			// that out-of-range index, so touchRow is null.
			int position = pointToPosition((int) downX, (int) downY);
			View child = getChildAt(position - getFirstVisiblePosition());
			touchRow = child instanceof Row ? (Row) child : null;
			// A down on any other row, or on empty space, only closes the open row. Returning true
			// keeps the gesture from the children, so no button or row click fires.
			if (openRow != null && openRow != touchRow) {
				openRow.setOffset(0);
				openRow = null;
				eatGesture = true;
				return true;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (startSwipe(ev))
				return true;
			break;
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		int action = ev.getActionMasked();
		if (eatGesture) {
			// Stays set until the gesture ends, swallowing every move in between.
			eatGesture = action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_CANCEL;
			return true;
		}
		// When the slide is first noticed here, a cancel copy ends the list's own handling of the
		// gesture, such as a pending press, before the row takes over.
		if (action == MotionEvent.ACTION_MOVE && !swiping && startSwipe(ev)) {
			MotionEvent cancel = MotionEvent.obtain(ev);
			cancel.setAction(MotionEvent.ACTION_CANCEL);
			super.onTouchEvent(cancel);
			cancel.recycle();
		}
		if (!swiping)
			return super.onTouchEvent(ev);
		// The offset is the distance moved left, starting from menuWidth if this row was already
		// open, and clamped to 0..menuWidth. For example, with menuWidth 200, an open row and the
		// finger 50 px right: 200 - 50 = 150.
		int start = touchRow == openRow ? touchRow.menuWidth : 0;
		int offset = Math.max(0, Math.min(touchRow.menuWidth, (int) (start + downX - ev.getX())));
		if (action == MotionEvent.ACTION_MOVE) {
			touchRow.setOffset(offset);
		} else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			// Integer halving sets the threshold: with menuWidth 200, an offset of 101 opens the
			// row and 100 closes it.
			boolean open = offset > touchRow.menuWidth / 2;
			touchRow.setOffset(open ? touchRow.menuWidth : 0);
			// Only the row just released can be open; releasing a shut row clears openRow.
			openRow = open ? touchRow : null;
			swiping = false;
			if (onSwipeListener != null)
				onSwipeListener.onSwipeEnd(touchRow.position);
		}
		return true;
	}

	/** A list row: the adapter's view over the menu, which waits off its right edge. */
	private class Row extends FrameLayout {
		final View content;
		final SwipeMenu menu = new SwipeMenu();
		final LinearLayout menuView;
		int menuWidth;
		int position;

		Row(Context context, View content) {
			super(context);
			this.content = content;
			ViewGroup.LayoutParams lp = content.getLayoutParams();
			// Content with a fixed height keeps it; otherwise it wraps, and the MATCH_PARENT menu
			// takes the row's height.
			addView(content, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
					lp != null && lp.height > 0 ? lp.height : LayoutParams.WRAP_CONTENT));
			menuView = new LinearLayout(getContext());
			// Each Row builds its own menu once, when made. Without a creator the menu is empty,
			// menuWidth stays 0, and canSwipe refuses the row.
			if (menuCreator != null)
				menuCreator.create(menu);
			for (int i = 0; i < menu.getMenuItems().size(); i++) {
				final int index = i;
				SwipeMenuItem item = menu.getMenuItems().get(i);
				TextView button = new TextView(getContext());
				button.setGravity(Gravity.CENTER);
				button.setBackgroundDrawable(item.getBackground());
				button.setText(item.getTitle());
				if (item.getTitleSize() > 0)
					button.setTextSize(TypedValue.COMPLEX_UNIT_SP, item.getTitleSize());
				button.setTextColor(item.getTitleColor());
				button.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// position is read at click time, so a recycled row reports the position
						// it was last bound to.
						boolean keepOpen = onMenuItemClickListener != null
								&& onMenuItemClickListener.onMenuItemClick(position, menu, index);
						if (!keepOpen) {
							setOffset(0);
							if (openRow == Row.this)
								openRow = null;
						}
					}
				});
				menuView.addView(button, new LinearLayout.LayoutParams(item.getWidth(), LayoutParams.MATCH_PARENT));
				// menuWidth is the sum of the item widths in pixels and bounds every offset.
				menuWidth += item.getWidth();
			}
			addView(menuView, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, Gravity.RIGHT));
			setOffset(0);
		}

		/** Slides the row left by offset pixels, uncovering as much of the menu. */
		void setOffset(int offset) {
			// The content moves left by offset while the menu, parked menuWidth to the right,
			// moves in by the same amount. With menuWidth 200 and offset 50, the content is at -50
			// and the menu at 150.
			content.setTranslationX(-offset);
			menuView.setTranslationX(menuWidth - offset);
			// When the row is shut the menu is INVISIBLE, so it neither shows nor takes taps.
			menuView.setVisibility(offset > 0 ? VISIBLE : INVISIBLE);
		}
	}

	/** Hands on to the caller's adapter and wraps each of its rows in a Row. */
	private class MenuAdapter implements WrapperListAdapter {
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Row row = convertView instanceof Row ? (Row) convertView : null;
			View content = userAdapter.getView(position, row == null ? null : row.content, parent);
			// A recycled Row is reused only if the caller's adapter hands back that Row's own
			// content view; other content gets a new Row with a freshly built menu.
			if (row == null || row.content != content)
				row = new Row(getContext(), content);
			// A reused row now shows another position, so it is shut and stops counting as open.
			if (openRow == row)
				openRow = null;
			row.setOffset(0);
			row.position = position;
			return row;
		}

		@Override
		public ListAdapter getWrappedAdapter() {
			return userAdapter;
		}

		@Override
		public boolean areAllItemsEnabled() {
			return userAdapter.areAllItemsEnabled();
		}

		@Override
		public boolean isEnabled(int position) {
			return userAdapter.isEnabled(position);
		}

		@Override
		public void registerDataSetObserver(DataSetObserver observer) {
			// Observers register on the caller's adapter, so its data change notices reach the
			// list directly.
			userAdapter.registerDataSetObserver(observer);
		}

		@Override
		public void unregisterDataSetObserver(DataSetObserver observer) {
			userAdapter.unregisterDataSetObserver(observer);
		}

		@Override
		public int getCount() {
			return userAdapter.getCount();
		}

		@Override
		public Object getItem(int position) {
			return userAdapter.getItem(position);
		}

		@Override
		public long getItemId(int position) {
			return userAdapter.getItemId(position);
		}

		@Override
		public boolean hasStableIds() {
			return userAdapter.hasStableIds();
		}

		@Override
		public int getItemViewType(int position) {
			// View types pass through, so recycling hands getView a Row whose content came from
			// the same type.
			return userAdapter.getItemViewType(position);
		}

		@Override
		public int getViewTypeCount() {
			return userAdapter.getViewTypeCount();
		}

		@Override
		public boolean isEmpty() {
			return userAdapter.isEmpty();
		}
	}
}
