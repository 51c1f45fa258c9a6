// Stands in for the pull-to-refresh library (com.handmark.pulltorefresh): a vertical LinearLayout holding a header row, the refreshable view and a footer row.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	/** Which ends of the view may be pulled to start a refresh. */
	public enum Mode {
		/**
		 * Four modes here, while the library also has one for refreshes started only from code.
		 */
		DISABLED, PULL_FROM_START, PULL_FROM_END, BOTH;

		boolean permitsPullFromStart() {
			return this == PULL_FROM_START || this == BOTH;
		}

		boolean permitsPullFromEnd() {
			return this == PULL_FROM_END || this == BOTH;
		}
	}

	public interface OnRefreshListener<V extends View> {
		void onRefresh(PullToRefreshBase<V> refreshView);
	}

	public interface OnRefreshListener2<V extends View> {
		void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

		void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
	}

	/** A pull moves the row by half the finger's travel. */
	private static final float FRICTION = 2f;

	private final T refreshableView;
	private final LoadingLayout header;
	private final LoadingLayout footer;
	private final int touchSlop;
	private final int threshold;
	private Mode mode = Mode.PULL_FROM_START;
	private Mode pulling;
	private boolean dragging;
	private boolean refreshing;
	private float initialY, lastY;
	private OnRefreshListener<T> onRefreshListener;
	private OnRefreshListener2<T> onRefreshListener2;

	public PullToRefreshBase(Context context) {
		this(context, null);
	}

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		// A fixed 60 dp here, while the library takes the loading row's own height as the point
		// where letting go starts a refresh.
		threshold = Math.round(60 * context.getResources().getDisplayMetrics().density);
		header = new LoadingLayout(context, true);
		footer = new LoadingLayout(context, false);
		refreshableView = createRefreshableView(context, attrs);
		// The inner view takes the XML attributes (divider, columns ...) but not the id, padding or visibility.
		refreshableView.setId(View.NO_ID);
		refreshableView.setPadding(0, 0, 0, 0);
		refreshableView.setVisibility(View.VISIBLE);
		addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
		addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
		addView(footer, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
	}

	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	/** True when the inner view shows its first content at the top. */
	protected abstract boolean isReadyForPullStart();

	/** True when the inner view shows its last content at the bottom. */
	protected abstract boolean isReadyForPullEnd();

	/** Children declared in XML go into the inner view when it can hold them. */
	@Override
	public void addView(View child, int index, ViewGroup.LayoutParams params) {
		if (refreshableView instanceof ViewGroup && !(refreshableView instanceof AdapterView)
				&& child != header && child != footer && child != refreshableView) {
			((ViewGroup) refreshableView).addView(child, index, params);
		} else {
			super.addView(child, index, params);
		}
	}

	public final T getRefreshableView() {
		return refreshableView;
	}

	public final void setMode(Mode mode) {
		this.mode = mode;
	}

	public final boolean isRefreshing() {
		return refreshing;
	}

	public final void setOnRefreshListener(OnRefreshListener<T> listener) {
		onRefreshListener = listener;
		onRefreshListener2 = null;
	}

	public final void setOnRefreshListener(OnRefreshListener2<T> listener) {
		onRefreshListener2 = listener;
		onRefreshListener = null;
	}

	public final ILoadingLayout getLoadingLayoutProxy() {
		return getLoadingLayoutProxy(true, true);
	}

	/** The labels of the start row, the end row or both. */
	public final ILoadingLayout getLoadingLayoutProxy(final boolean includeStart, final boolean includeEnd) {
		return new ILoadingLayout() {
			@Override
			public void setLastUpdatedLabel(CharSequence label) {
				if (includeStart) header.setLastUpdatedLabel(label);
				if (includeEnd) footer.setLastUpdatedLabel(label);
			}

			@Override
			public void setPullLabel(CharSequence label) {
				if (includeStart) header.setPullLabel(label);
				if (includeEnd) footer.setPullLabel(label);
			}

			@Override
			public void setRefreshingLabel(CharSequence label) {
				if (includeStart) header.setRefreshingLabel(label);
				if (includeEnd) footer.setRefreshingLabel(label);
			}

			@Override
			public void setReleaseLabel(CharSequence label) {
				if (includeStart) header.setReleaseLabel(label);
				if (includeEnd) footer.setReleaseLabel(label);
			}
		};
	}

	/** Ends the refresh: the rows hide again and a new pull may start. */
	public final void onRefreshComplete() {
		// The rows snap shut here, while the library scrolls them back with an animation.
		refreshing = false;
		header.show(0, false, false);
		footer.show(0, false, false);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		if (mode == Mode.DISABLED || refreshing) {
			return false;
		}
		int action = event.getActionMasked();
		if (action == MotionEvent.ACTION_DOWN) {
			initialY = lastY = event.getY();
			dragging = false;
		} else if (action == MotionEvent.ACTION_MOVE && !dragging) {
			float dy = event.getY() - lastY;
			if (Math.abs(dy) > touchSlop) {
				if (dy > 0 && mode.permitsPullFromStart() && isReadyForPullStart()) {
					startDrag(Mode.PULL_FROM_START, event.getY());
				} else if (dy < 0 && mode.permitsPullFromEnd() && isReadyForPullEnd()) {
					startDrag(Mode.PULL_FROM_END, event.getY());
				}
			}
		} else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			dragging = false;
		}
		return dragging;
	}

	private void startDrag(Mode direction, float y) {
		pulling = direction;
		dragging = true;
		initialY = lastY = y;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mode == Mode.DISABLED || refreshing) {
			return false;
		}
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			initialY = lastY = event.getY();
			return isReadyForPullStart() || isReadyForPullEnd();
		case MotionEvent.ACTION_MOVE:
			if (!dragging) {
				float dy = event.getY() - lastY;
				if (dy > touchSlop && mode.permitsPullFromStart() && isReadyForPullStart()) {
					startDrag(Mode.PULL_FROM_START, event.getY());
				} else if (dy < -touchSlop && mode.permitsPullFromEnd() && isReadyForPullEnd()) {
					startDrag(Mode.PULL_FROM_END, event.getY());
				}
				return true;
			}
			lastY = event.getY();
			// The row grows in height here, while the library scrolls the whole layout by the pull
			// distance.
			int distance = pullDistance();
			(pulling == Mode.PULL_FROM_START ? header : footer).show(distance, distance >= threshold, false);
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (!dragging) {
				return false;
			}
			dragging = false;
			if (event.getActionMasked() == MotionEvent.ACTION_UP && pullDistance() >= threshold) {
				// The listener is called at once here, while the library first scrolls the row
				// into place and calls it when that scroll ends.
				startRefresh();
			} else {
				onRefreshComplete();
			}
			return true;
		}
		return false;
	}

	private int pullDistance() {
		float travel = pulling == Mode.PULL_FROM_START ? lastY - initialY : initialY - lastY;
		return Math.max(0, Math.round(travel / FRICTION));
	}

	/** Shows the refreshing row of the pulled end and tells the listener. */
	private void startRefresh() {
		refreshing = true;
		boolean start = pulling == Mode.PULL_FROM_START;
		(start ? header : footer).show(threshold, false, true);
		if (onRefreshListener != null) {
			onRefreshListener.onRefresh(this);
		} else if (onRefreshListener2 != null) {
			if (start) {
				onRefreshListener2.onPullDownToRefresh(this);
			} else {
				onRefreshListener2.onPullUpToRefresh(this);
			}
		}
	}
}
