// Stands in for the pull-to-refresh library (com.handmark.pulltorefresh): the row shown above or below the list while pulling.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fendato.magicwand_X.R;

class LoadingLayout extends LinearLayout implements ILoadingLayout {

	private final TextView label;
	private final TextView subLabel;
	private CharSequence pullLabel, releaseLabel, refreshingLabel;

	/**
	 * Only text is shown here, while the library's row also shows an image and a progress spinner.
	 */
	LoadingLayout(Context context, boolean start) {
		super(context);
		setOrientation(VERTICAL);
		setGravity(Gravity.CENTER);
		label = new TextView(context);
		subLabel = new TextView(context);
		subLabel.setVisibility(View.GONE);
		addView(label);
		addView(subLabel);
		pullLabel = context.getString(start ? R.string.pull_to_refresh_pull_label
				: R.string.pull_to_refresh_from_bottom_pull_label);
		releaseLabel = context.getString(start ? R.string.pull_to_refresh_release_label
				: R.string.pull_to_refresh_from_bottom_release_label);
		refreshingLabel = context.getString(start ? R.string.pull_to_refresh_refreshing_label
				: R.string.pull_to_refresh_from_bottom_refreshing_label);
		setVisibility(View.GONE);
	}

	/** Shows the row at the given height with the label of the given state. */
	void show(int height, boolean release, boolean refreshing) {
		label.setText(refreshing ? refreshingLabel : release ? releaseLabel : pullLabel);
		getLayoutParams().height = height;
		setVisibility(height > 0 ? View.VISIBLE : View.GONE);
		requestLayout();
	}

	@Override
	public void setLastUpdatedLabel(CharSequence text) {
		subLabel.setText(text);
		subLabel.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
	}

	@Override
	public void setPullLabel(CharSequence text) {
		pullLabel = text;
	}

	@Override
	public void setRefreshingLabel(CharSequence text) {
		refreshingLabel = text;
	}

	@Override
	public void setReleaseLabel(CharSequence text) {
		releaseLabel = text;
	}
}
