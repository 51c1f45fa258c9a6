package com.drabeno.widget.listgroup;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

/**
 * Pull-to-refresh list that keeps the title of the section at its top pinned over the rows.
 * The screen calls configureHeaderView with the row at the top as the list scrolls; the adapter
 * (a PinnedHeaderAdapter) says whether the pinned title is hidden (0), shown (1), or pushed up
 * by the next section's first row (2), and fills it in.
 */
public class PinnedHeaderListView extends PullToRefreshListView {

	public interface PinnedHeaderAdapter {
		int getPinnedHeaderState(int position);

		void configurePinnedHeader(View headerView, int position, int alpha);
	}

	private PinnedHeaderAdapter adapter;
	private View headerView;
	private boolean headerVisible;

	public PinnedHeaderListView(Context context) {
		super(context);
	}

	public PinnedHeaderListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setPinnedHeaderView(View view) {
		headerView = view;
		if (view.getLayoutParams() == null)
			view.setLayoutParams(generateDefaultLayoutParams());
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		super.setAdapter(adapter);
		this.adapter = adapter instanceof PinnedHeaderAdapter ? (PinnedHeaderAdapter) adapter : null;
	}

	public void configureHeaderView(int position) {
		if (headerView == null || adapter == null)
			return;
		int state = adapter.getPinnedHeaderState(position);
		headerVisible = state != 0;
		invalidate();
		if (!headerVisible)
			return;
		headerView.measure(MeasureSpec.makeMeasureSpec(getRefreshableView().getWidth(), MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		int height = headerView.getMeasuredHeight();
		int top = 0, alpha = 255;
		if (state == 2) {
			View first = getRefreshableView().getChildAt(0);
			if (first != null && first.getBottom() < height) {
				top = first.getBottom() - height;
				alpha = 255 * (height + top) / height;
			}
		}
		adapter.configurePinnedHeader(headerView, position, alpha);
		headerView.layout(0, top, headerView.getMeasuredWidth(), top + height);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (headerVisible) {
			ListView list = getRefreshableView();
			canvas.save();
			canvas.translate(list.getLeft(), list.getTop());
			canvas.clipRect(0, 0, list.getWidth(), list.getHeight());
			drawChild(canvas, headerView, getDrawingTime());
			canvas.restore();
		}
	}
}
