package com.fendato.magicwand_X.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.widget.Scroller;

import com.fendato.magicwand_X.adapter.WheelAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A wheel of text items, five of them in view; the one in the middle band, followed by the
 * label, is the chosen item. The finger drags or flings it, and it settles on a whole item.
 * Items are 0-based indexes into the WheelAdapter. A cyclic wheel runs round from the last item
 * to the first; otherwise it stops at both ends. Each change of the chosen item is reported to
 * the changing listeners, each drag to the scrolling listeners.
 */
public class WheelView extends View {
	private static final int VISIBLE_ITEMS = 5;
	/** Text size in sp; the callers set it before the wheel is drawn. */
	public int TEXT_SIZE = 20;

	private WheelAdapter adapter;
	private int currentItem;
	private boolean cyclic;
	private String label;
	/** How far the items are drawn below their places, in pixels, while the wheel moves. */
	private int scrollingOffset;
	private float lastY;
	private boolean scrolling;
	private int lastScrollY;
	private final Scroller scroller;
	private VelocityTracker velocityTracker;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
	private final List<OnWheelScrollListener> scrollingListeners = new ArrayList<OnWheelScrollListener>();

	public WheelView(Context context) {
		this(context, null);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		scroller = new Scroller(context);
		paint.setTextAlign(Paint.Align.CENTER);
	}

	/** A new adapter keeps the chosen item where it is, or moves it to the new last item. */
	public void setAdapter(WheelAdapter adapter) {
		this.adapter = adapter;
		scrollingOffset = 0;
		int count = adapter == null ? 0 : adapter.getItemsCount();
		if (count > 0 && currentItem >= count)
			setCurrent(count - 1);
		invalidate();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	/** An index past either end wraps round on a cyclic wheel and stops at the end otherwise. */
	public void setCurrentItem(int index) {
		scrollingOffset = 0;
		setCurrent(index);
		invalidate();
	}

	public void setCyclic(boolean cyclic) {
		this.cyclic = cyclic;
		invalidate();
	}

	public void setLabel(String label) {
		this.label = label;
		invalidate();
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	public void addScrollingListener(OnWheelScrollListener listener) {
		scrollingListeners.add(listener);
	}

	private int count() {
		return adapter == null ? 0 : adapter.getItemsCount();
	}

	private void setCurrent(int index) {
		int count = count();
		if (count == 0)
			return;
		index = cyclic ? ((index % count) + count) % count : Math.max(0, Math.min(count - 1, index));
		if (index != currentItem) {
			int old = currentItem;
			currentItem = index;
			for (OnWheelChangedListener listener : changingListeners)
				listener.onChanged(this, old, index);
		}
	}

	private int itemHeight() {
		return (int) (TEXT_SIZE * getResources().getDisplayMetrics().scaledDensity * 2);
	}

	/** Moves the items down by dy pixels (up when negative), turning whole items into choices. */
	private void scrollBy(int dy) {
		int itemHeight = itemHeight();
		scrollingOffset += dy;
		int steps = scrollingOffset / itemHeight;
		int target = currentItem - steps;
		scrollingOffset -= steps * itemHeight;
		if (!cyclic && (target < 0 || target == 0 && scrollingOffset > 0
				|| target > count() - 1 || target == count() - 1 && scrollingOffset < 0)) {
			scrollingOffset = 0;
			scroller.forceFinished(true);
		}
		setCurrent(target);
		invalidate();
	}

	/** Settles on the nearest whole item and reports the end of the scroll. */
	private void finishScrolling() {
		int itemHeight = itemHeight();
		if (Math.abs(scrollingOffset) > itemHeight / 2)
			scrollBy((scrollingOffset > 0 ? itemHeight : -itemHeight) - scrollingOffset);
		scrollingOffset = 0;
		invalidate();
		if (scrolling) {
			scrolling = false;
			for (OnWheelScrollListener listener : scrollingListeners)
				listener.onScrollingFinished(this);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (count() == 0)
			return true;
		if (velocityTracker == null)
			velocityTracker = VelocityTracker.obtain();
		velocityTracker.addMovement(event);
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			scroller.forceFinished(true);
			lastY = event.getY();
			getParent().requestDisallowInterceptTouchEvent(true);
			if (!scrolling) {
				scrolling = true;
				for (OnWheelScrollListener listener : scrollingListeners)
					listener.onScrollingStarted(this);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			scrollBy((int) (event.getY() - lastY));
			lastY = event.getY();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			velocityTracker.computeCurrentVelocity(1000);
			int velocity = (int) velocityTracker.getYVelocity();
			velocityTracker.recycle();
			velocityTracker = null;
			if (Math.abs(velocity) > 500) {
				lastScrollY = 0;
				scroller.fling(0, 0, 0, velocity, 0, 0, -Integer.MAX_VALUE / 2, Integer.MAX_VALUE / 2);
				postInvalidateOnAnimation();
			} else {
				finishScrolling();
			}
			break;
		}
		return true;
	}

	@Override
	public void computeScroll() {
		if (!scrolling || scroller.isFinished())
			return;
		if (scroller.computeScrollOffset()) {
			scrollBy(scroller.getCurrY() - lastScrollY);
			lastScrollY = scroller.getCurrY();
		}
		if (scroller.isFinished())
			finishScrolling();
		else
			postInvalidateOnAnimation();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int height = resolveSize(itemHeight() * VISIBLE_ITEMS + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), height);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int count = count();
		if (count == 0)
			return;
		int itemHeight = itemHeight();
		float centerY = getHeight() / 2f;
		paint.setColor(Color.LTGRAY);
		paint.setStrokeWidth(getResources().getDisplayMetrics().density);
		canvas.drawLine(0, centerY - itemHeight / 2f, getWidth(), centerY - itemHeight / 2f, paint);
		canvas.drawLine(0, centerY + itemHeight / 2f, getWidth(), centerY + itemHeight / 2f, paint);
		paint.setTextSize(TEXT_SIZE * getResources().getDisplayMetrics().scaledDensity);
		for (int i = -VISIBLE_ITEMS / 2 - 1; i <= VISIBLE_ITEMS / 2 + 1; i++) {
			int index = currentItem + i;
			if (cyclic)
				index = ((index % count) + count) % count;
			else if (index < 0 || index >= count)
				continue;
			String text = adapter.getItem(index);
			if (text == null)
				continue;
			if (i == 0 && label != null)
				text += label;
			paint.setColor(i == 0 ? Color.BLACK : Color.GRAY);
			float y = centerY + i * itemHeight + scrollingOffset;
			canvas.drawText(text, getWidth() / 2f, y - (paint.descent() + paint.ascent()) / 2, paint);
		}
	}
}
