// Stands in for the sliding menu library (com.jeremyfeinstein.slidingmenu): a frame with a menu behind the content that a horizontal drag opens and closes.
package com.jeremyfeinstein.slidingmenu.lib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.GradientDrawable;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {

	/** Where the menu lies: setMode(LEFT) or setMode(RIGHT). */
	private static final int LEFT = 0;
	/**
	 * Private here and only these two, while the library makes its side and touch mode constants
	 * public and adds LEFT_RIGHT (2) for a menu on each side.
	 */
	private static final int RIGHT = 1;
	/** Where a drag may start on the content: its edge, anywhere, or nowhere. */
	private static final int TOUCHMODE_MARGIN = 0;
	private static final int TOUCHMODE_FULLSCREEN = 1;
	private static final int TOUCHMODE_NONE = 2;

	/** Told when a swipe on the closed menu's content goes the other way than opening it. */
	public interface OnTouchCallbackListener {
		void onTouchCallback();
	}

	private final FrameLayout behind;
	private final FrameLayout above;
	private final int touchSlop;
	private final int minFlingVelocity;
	private final GradientDrawable shadow = new GradientDrawable();
	private int mode = LEFT;
	private int touchModeAbove = TOUCHMODE_MARGIN;
	private int behindOffset;
	private int shadowWidth;
	private float fadeDegree;
	private OnTouchCallbackListener onTouchCallbackListener;
	private boolean open;
	private boolean dragging;
	private float downX, downY, startTranslation;
	private VelocityTracker velocityTracker;

	public SlidingMenu(Context context) {
		super(context);
		ViewConfiguration configuration = ViewConfiguration.get(context);
		touchSlop = configuration.getScaledTouchSlop();
		minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
		behind = new FrameLayout(context);
		above = new FrameLayout(context);
		behind.setVisibility(View.INVISIBLE);
		addView(behind, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		addView(above, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		// A fixed dark gradient here, while the library draws a shadow only from the drawable
		// given to setShadowDrawable.
		shadow.setColors(new int[] { 0x00000000, 0x40000000 });
		setWillNotDraw(false);
	}

	public void setContent(View view) {
		above.removeAllViews();
		above.addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setMenu(View view) {
		behind.removeAllViews();
		behind.addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setMode(int mode) {
		this.mode = mode;
		requestLayout();
	}

	public void setTouchModeAbove(int touchMode) {
		touchModeAbove = touchMode;
	}

	/** The width of the content that stays in sight while the menu is open. */
	public void setBehindOffset(int pixels) {
		behindOffset = pixels;
		requestLayout();
	}

	public void setShadowWidth(int pixels) {
		shadowWidth = pixels;
		invalidate();
	}

	/** How far the menu fades out as it closes, 0 to 1. */
	public void setFadeDegree(float degree) {
		fadeDegree = degree;
	}

	public void setOnTouchCallbackListener(OnTouchCallbackListener listener) {
		onTouchCallbackListener = listener;
	}

	public void showContent() {
		settle(false);
	}

	private int behindWidth() {
		return Math.max(0, getMeasuredWidth() - behindOffset);
	}

	/** The content's shift when the menu is fully open: left for a menu on the right. */
	private int openTranslation() {
		return mode == RIGHT ? -behindWidth() : behindWidth();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		behind.measure(MeasureSpec.makeMeasureSpec(behindWidth(), MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY));
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		int width = right - left;
		int menuWidth = behindWidth();
		int x = mode == RIGHT ? width - menuWidth : 0;
		// The menu stays in place here, while the library by default also slides it by a third of
		// the content's travel.
		behind.layout(x, 0, x + menuWidth, bottom - top);
		above.layout(0, 0, width, bottom - top);
		moveContent(open ? openTranslation() : 0);
	}

	private void moveContent(float translation) {
		above.setTranslationX(translation);
		int full = behindWidth();
		float fraction = full == 0 ? 0 : Math.abs(translation) / full;
		behind.setVisibility(fraction > 0 ? View.VISIBLE : View.INVISIBLE);
		// The menu turns see-through here, while the library darkens it with a black layer drawn
		// over it.
		behind.setAlpha(1 - fadeDegree * (1 - fraction));
		invalidate();
	}

	private void settle(boolean toOpen) {
		open = toOpen;
		// Jumps straight to the end position, while the library's showContent and toggle animate
		// the slide.
		moveContent(toOpen ? openTranslation() : 0);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		float translation = above.getTranslationX();
		if (shadowWidth > 0 && translation != 0) {
			int edge = Math.round(translation) + (mode == RIGHT ? getWidth() : 0);
			shadow.setOrientation(mode == RIGHT ? GradientDrawable.Orientation.RIGHT_LEFT
					: GradientDrawable.Orientation.LEFT_RIGHT);
			if (mode == RIGHT) {
				shadow.setBounds(edge, 0, edge + shadowWidth, getHeight());
			} else {
				shadow.setBounds(edge - shadowWidth, 0, edge, getHeight());
			}
			shadow.draw(canvas);
		}
	}

	/** True when the point lies on the content; with the menu closed, only where the touch mode allows. */
	private boolean onContent(float x) {
		float left = above.getTranslationX();
		if (x < left || x > left + getWidth()) {
			return false;
		}
		if (open || touchModeAbove == TOUCHMODE_FULLSCREEN) {
			return true;
		}
		if (touchModeAbove == TOUCHMODE_NONE) {
			return false;
		}
		int margin = Math.round(48 * getResources().getDisplayMetrics().density);
		return mode == RIGHT ? x >= getWidth() - margin : x <= margin;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = event.getX();
			downY = event.getY();
			startTranslation = above.getTranslationX();
			dragging = false;
			// A tap on the content that stays in sight closes the open menu.
			return open && onContent(downX);
		case MotionEvent.ACTION_MOVE:
			float dx = event.getX() - downX;
			if (!dragging && onContent(downX) && Math.abs(dx) > touchSlop
					&& Math.abs(dx) > Math.abs(event.getY() - downY)) {
				dragging = true;
				downX = event.getX();
			}
			return dragging;
		default:
			return dragging;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(event);
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = event.getX();
			downY = event.getY();
			startTranslation = above.getTranslationX();
			return onContent(downX);
		case MotionEvent.ACTION_MOVE:
			float dx = event.getX() - downX;
			if (!dragging && Math.abs(dx) > touchSlop) {
				dragging = true;
				downX = event.getX();
				dx = 0;
			}
			if (dragging) {
				float min = Math.min(0, openTranslation());
				float max = Math.max(0, openTranslation());
				moveContent(Math.max(min, Math.min(max, startTranslation + dx)));
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			velocityTracker.computeCurrentVelocity(1000);
			float velocity = velocityTracker.getXVelocity();
			velocityTracker.recycle();
			velocityTracker = null;
			float moved = event.getX() - downX;
			if (!dragging) {
				if (open) {
					showContent();
				}
				return true;
			}
			dragging = false;
			boolean towardsOpen = mode == RIGHT ? moved < 0 : moved > 0;
			if (!open && startTranslation == 0 && !towardsOpen) {
				// A swipe the other way on the closed menu's content.
				moveContent(0);
				if (onTouchCallbackListener != null) {
					onTouchCallbackListener.onTouchCallback();
				}
				return true;
			}
			float fraction = behindWidth() == 0 ? 0 : Math.abs(above.getTranslationX()) / behindWidth();
			boolean fling = Math.abs(velocity) > minFlingVelocity;
			boolean flingOpens = mode == RIGHT ? velocity < 0 : velocity > 0;
			settle(fling ? flingOpens : fraction > 0.5f);
			return true;
		}
		return false;
	}
}
