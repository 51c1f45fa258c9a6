// Stands in for the pull-to-zoom library (com.ecloud.pulltozoomview): a scroll view whose header, a zoom view under a header view, grows while pulled down at the top.
package com.ecloud.pulltozoomview;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.fendato.magicwand_X.R;

public class PullToZoomScrollViewEx extends LinearLayout {

	/** The header grows by half the finger's travel. */
	private static final float FRICTION = 2f;

	private final ScrollView scrollView;
	private final LinearLayout scrollContainer;
	private final FrameLayout headerContainer;
	private int headerHeight;
	private boolean zooming;
	private float lastY;

	public PullToZoomScrollViewEx(Context context) {
		this(context, null);
	}

	public PullToZoomScrollViewEx(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		// The library can also move the header more slowly than the content as it scrolls
		// (parallax), but this stub has no such option and scrolls the header with the content.
		scrollView = new ScrollView(context);
		scrollContainer = new LinearLayout(context);
		scrollContainer.setOrientation(VERTICAL);
		headerContainer = new FrameLayout(context);
		scrollContainer.addView(headerContainer, new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		scrollView.addView(scrollContainer, new ScrollView.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		addView(scrollView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		LayoutInflater inflater = LayoutInflater.from(context);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PullToZoomView);
		int zoomLayout = a.getResourceId(R.styleable.PullToZoomView_zoomView, 0);
		int headerLayout = a.getResourceId(R.styleable.PullToZoomView_headerView, 0);
		int contentLayout = a.getResourceId(R.styleable.PullToZoomView_contentView, 0);
		a.recycle();
		if (zoomLayout != 0) {
			View zoom = inflater.inflate(zoomLayout, headerContainer, false);
			headerContainer.addView(zoom, new FrameLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		}
		if (headerLayout != 0) {
			headerContainer.addView(inflater.inflate(headerLayout, headerContainer, false));
		}
		if (contentLayout != 0) {
			scrollContainer.addView(inflater.inflate(contentLayout, scrollContainer, false));
		}
	}

	/** The scroll view that holds the header and the content. */
	@Override
	public ScrollView getRootView() {
		return scrollView;
	}

	/** Sets the header's resting size. */
	public void setHeaderLayoutParams(LinearLayout.LayoutParams params) {
		headerContainer.setLayoutParams(params);
		headerHeight = params.height;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		int action = event.getActionMasked();
		if (action == MotionEvent.ACTION_DOWN) {
			lastY = event.getY();
			zooming = false;
		} else if (action == MotionEvent.ACTION_MOVE && !zooming) {
			// Any downward move at the top starts a zoom here, whereas the library waits until the
			// pull passes the system touch slop and is more vertical than horizontal.
			zooming = event.getY() > lastY && scrollView.getScrollY() == 0 && headerHeight > 0;
			lastY = event.getY();
		}
		return zooming;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			lastY = event.getY();
			return true;
		case MotionEvent.ACTION_MOVE:
			if (zooming) {
				ViewGroup.LayoutParams params = headerContainer.getLayoutParams();
				params.height = Math.max(headerHeight, params.height + Math.round((event.getY() - lastY) / FRICTION));
				headerContainer.setLayoutParams(params);
			}
			lastY = event.getY();
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (zooming) {
				zooming = false;
				springBack();
			}
			return true;
		}
		return false;
	}

	/** Brings the header back to its resting height. */
	private void springBack() {
		ValueAnimator animator = ValueAnimator.ofInt(headerContainer.getHeight(), headerHeight);
		animator.setDuration(200);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				ViewGroup.LayoutParams params = headerContainer.getLayoutParams();
				params.height = (Integer) animation.getAnimatedValue();
				headerContainer.setLayoutParams(params);
			}
		});
		animator.start();
	}
}
