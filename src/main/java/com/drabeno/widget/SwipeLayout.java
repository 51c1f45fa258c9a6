package com.drabeno.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * A row whose top (last) child slides left under the finger to uncover the child beneath it,
 * at most the width of that child. Let go past half the way and it stays open; otherwise it
 * closes. A tap without a slide is a click.
 */
public class SwipeLayout extends FrameLayout {
	private final int touchSlop;
	private float downX, downY;
	private boolean dragging;
	private boolean open;

	public SwipeLayout(Context context) {
		this(context, null);
	}

	public SwipeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	private View surface() {
		return getChildCount() > 0 ? getChildAt(getChildCount() - 1) : null;
	}

	private int maxOffset() {
		return getChildCount() > 1 ? getChildAt(0).getWidth() : 0;
	}

	/** Follows the finger; true once the gesture has become a sideways slide. */
	private boolean track(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			downX = ev.getX();
			downY = ev.getY();
			dragging = false;
		} else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && !dragging) {
			float dx = Math.abs(ev.getX() - downX);
			if (dx > touchSlop && dx > Math.abs(ev.getY() - downY)) {
				dragging = true;
				getParent().requestDisallowInterceptTouchEvent(true);
			}
		}
		return dragging;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return surface() != null && track(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		View surface = surface();
		if (surface == null || !track(ev)) {
			super.onTouchEvent(ev);
			return true;
		}
		int action = ev.getActionMasked();
		if (action == MotionEvent.ACTION_MOVE) {
			float start = open ? -maxOffset() : 0;
			surface.setTranslationX(Math.max(-maxOffset(), Math.min(0, start + ev.getX() - downX)));
		} else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			open = -surface.getTranslationX() > maxOffset() / 2f;
			surface.animate().translationX(open ? -maxOffset() : 0).setDuration(150).start();
			dragging = false;
			ev.setAction(MotionEvent.ACTION_CANCEL);
			super.onTouchEvent(ev);
		}
		return true;
	}
}
