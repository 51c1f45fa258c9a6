// Stands in for the tab strip library (com.astuetz.viewpager.extensions): a row of page titles over a ViewPager, with an indicator under the current one.
package com.astuetz.viewpager.extensions;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class PagerSlidingTabStrip extends HorizontalScrollView {

	private final LinearLayout tabsContainer;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final int indicatorHeight;
	private final int underlineHeight;
	private ViewPager pager;
	private ViewPager.OnPageChangeListener delegatePageListener;
	private int currentPosition;
	private float currentPositionOffset;
	private int selectedPosition;
	private int textColor = 0xFF666666;
	private int selectedTextColor = 0xFF666666;
	private int indicatorColor = 0xFF666666;
	private int underlineColor = 0x1A000000;

	public PagerSlidingTabStrip(Context context) {
		this(context, null);
	}

	public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public PagerSlidingTabStrip(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setFillViewport(true);
		setWillNotDraw(false);
		setHorizontalScrollBarEnabled(false);
		float density = getResources().getDisplayMetrics().density;
		// The library defaults to an 8 dp indicator and a 2 dp underline, while this stub draws
		// them 3 dp and at least 1 dp high.
		indicatorHeight = Math.round(3 * density);
		underlineHeight = Math.max(1, Math.round(density));
		tabsContainer = new LinearLayout(context);
		tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
		addView(tabsContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	/** Shows one tab per page of the pager's adapter and follows the pager's page changes. */
	public void setViewPager(ViewPager pager) {
		this.pager = pager;
		pager.setOnPageChangeListener(new PageListener());
		notifyDataSetChanged();
	}

	/** The pager has room for one listener, which the strip takes: this one is told after it. */
	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		delegatePageListener = listener;
	}

	private void notifyDataSetChanged() {
		tabsContainer.removeAllViews();
		PagerAdapter adapter = pager.getAdapter();
		// A pager without an adapter gives an empty strip here, whereas the library's setViewPager
		// throws IllegalStateException in that case.
		int count = adapter == null ? 0 : adapter.getCount();
		int padding = Math.round(12 * getResources().getDisplayMetrics().density);
		for (int i = 0; i < count; i++) {
			final int position = i;
			TextView tab = new TextView(getContext());
			CharSequence title = adapter.getPageTitle(i);
			tab.setText(title == null ? "" : title);
			tab.setGravity(Gravity.CENTER);
			tab.setSingleLine();
			tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
			tab.setPadding(padding, 0, padding, 0);
			tab.setFocusable(true);
			tab.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					pager.setCurrentItem(position);
				}
			});
			// Every tab takes an equal weighted share of the width here, whereas the library
			// stretches tabs like this only when shouldExpand is set.
			tabsContainer.addView(tab, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
		}
		currentPosition = selectedPosition = pager.getCurrentItem();
		updateTabStyles();
	}

	public void setTextColor(int color) {
		textColor = color;
		updateTabStyles();
	}

	/** The colour of the selected tab's text. */
	public void settabTextSizeColorSel(int color) {
		selectedTextColor = color;
		updateTabStyles();
	}

	public void setIndicatorColor(int color) {
		indicatorColor = color;
		invalidate();
	}

	public void setUnderlineColor(int color) {
		underlineColor = color;
		invalidate();
	}

	private void updateTabStyles() {
		for (int i = 0; i < tabsContainer.getChildCount(); i++) {
			((TextView) tabsContainer.getChildAt(i)).setTextColor(i == selectedPosition ? selectedTextColor : textColor);
		}
	}

	private void scrollToChild(int position) {
		View tab = tabsContainer.getChildAt(position);
		if (tab != null) {
			// Centres the selected tab in the strip, whereas the library scrolls it to a fixed
			// offset from the left edge.
			smoothScrollTo(Math.max(0, tab.getLeft() - (getWidth() - tab.getWidth()) / 2), 0);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int height = getHeight();
		paint.setColor(underlineColor);
		canvas.drawRect(0, height - underlineHeight, tabsContainer.getWidth(), height, paint);
		View tab = tabsContainer.getChildAt(currentPosition);
		if (tab == null) {
			return;
		}
		float left = tab.getLeft();
		float right = tab.getRight();
		View next = tabsContainer.getChildAt(currentPosition + 1);
		if (next != null && currentPositionOffset > 0f) {
			left += currentPositionOffset * (next.getLeft() - left);
			right += currentPositionOffset * (next.getRight() - right);
		}
		paint.setColor(indicatorColor);
		canvas.drawRect(left, height - indicatorHeight, right, height, paint);
	}

	private class PageListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			currentPosition = position;
			currentPositionOffset = positionOffset;
			invalidate();
			if (delegatePageListener != null) {
				delegatePageListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
			}
		}

		@Override
		public void onPageSelected(int position) {
			selectedPosition = position;
			currentPosition = position;
			currentPositionOffset = 0f;
			updateTabStyles();
			scrollToChild(position);
			invalidate();
			if (delegatePageListener != null) {
				delegatePageListener.onPageSelected(position);
			}
		}

		@Override
		public void onPageScrollStateChanged(int state) {
			if (delegatePageListener != null) {
				delegatePageListener.onPageScrollStateChanged(state);
			}
		}
	}
}
