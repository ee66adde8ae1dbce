package net.jalnedor.appdriver.sdk;

import android.widget.AbsListView;

/**
 * Loads the images of the rows in view once the list stops scrolling.
 */
class ScrollListener implements AbsListView.OnScrollListener
{
	final AdListAdapter adapter;
	ScrollListener(AdListAdapter obj)
	{
		adapter = obj;
	}
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState)
	{
		// Images load only once scrolling stops, not for every row passing by during a fling.
		if (scrollState == SCROLL_STATE_IDLE) {
			adapter.updateVisibleImages();
		}
	}
	/**
	 * Nothing is done while the list scrolls.
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
	{
	}
}
