// Stands in for the pull-to-refresh library (com.handmark.pulltorefresh): the labels of a loading row.
package com.handmark.pulltorefresh.library;

public interface ILoadingLayout {

	void setLastUpdatedLabel(CharSequence label);

	void setPullLabel(CharSequence pullLabel);

	void setRefreshingLabel(CharSequence refreshingLabel);

	void setReleaseLabel(CharSequence releaseLabel);
}
