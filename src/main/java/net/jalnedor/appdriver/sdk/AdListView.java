/*
 * A ListView that is its own scroll listener. It passes each scroll event on to an AdListAdapter's
 * scroll listener when one is set, then checks whether the last data row is visible. A footer
 * TextView below the rows shows the check page title, or the progress label while refreshing.
 * Tapping the footer calls onCheckStart(false).
 */
package net.jalnedor.appdriver.sdk;

import android.content.Context;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

/**
 * The campaign list: tells its ListEndListener when its last row comes into view, and its
 * CheckStartListener when the check row below the list is tapped.
 */
class AdListView extends ListView implements AbsListView.OnScrollListener
{
	private ListEndListener listEndListener;
	private CheckStartListener checkStartListener;
	private AbsListView.OnScrollListener adapterScrollListener;
	private boolean refreshing = false;
	/**
	 * Holds the data row count at which onListEnd last fired, with -1 meaning none; the same count
	 * never fires twice until reset is called.
	 */
	private int endNotifiedCount = -1;
	private final TextView footer;

	AdListView(Context context)
	{
		super(context);
		footer = new TextView(context);
		footer.setText(AppDriverSettings.getCheckPageTitle());
		footer.setPadding(20, 20, 20, 20);
		footer.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (checkStartListener != null) {
					checkStartListener.onCheckStart(false);
				}
			}
		});
		// The footer is added as not selectable, and it still counts in totalItemCount, which is
		// why onScroll subtracts the footer count.
		addFooterView(footer, null, false);
		setOnScrollListener(this);
	}

	void setListEndListener(ListEndListener listener) { listEndListener = listener; }
	void setCheckStartListener(CheckStartListener listener) { checkStartListener = listener; }

	@Override
	public void setAdapter(ListAdapter adapter)
	{
		// Any adapter other than an AdListAdapter clears the forwarded listener.
		adapterScrollListener = adapter instanceof AdListAdapter ? ((AdListAdapter) adapter).scrollListener : null;
		super.setAdapter(adapter);
	}

	/** Forgets that the end was reached, so that reaching it again loads more. */
	void reset()
	{
		endNotifiedCount = -1;
	}

	void setRefreshing(boolean refreshing)
	{
		this.refreshing = refreshing;
		footer.setText(refreshing ? AppDriverSettings.progressLabel() : AppDriverSettings.getCheckPageTitle());
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState)
	{
		if (adapterScrollListener != null) {
			adapterScrollListener.onScrollStateChanged(view, scrollState);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
	{
		if (adapterScrollListener != null) {
			adapterScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		}
		// Example: 20 rows plus the footer give totalItemCount 21 and rows 20. With
		// firstVisibleItem 12 and 8 visible, 12+8 >= 20 fires once. endNotifiedCount 20 then
		// blocks repeats until more rows arrive or reset runs, and nothing fires while refreshing.
		int rows = totalItemCount - getFooterViewsCount();
		if (listEndListener != null && !refreshing && rows > 0 && visibleItemCount > 0
				&& firstVisibleItem + visibleItemCount >= rows && endNotifiedCount != rows) {
			endNotifiedCount = rows;
			listEndListener.onListEnd();
		}
	}
}
