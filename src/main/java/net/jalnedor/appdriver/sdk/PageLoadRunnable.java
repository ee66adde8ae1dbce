package net.jalnedor.appdriver.sdk;

/**
 * On the UI thread: merges a page already fetched into its list and shows the list again.
 */
class PageLoadRunnable implements Runnable
{
	final AdLayout view;
	private final String page;
	private final int mode;
	PageLoadRunnable(AdLayout obj, String page, int mode)
	{
		view = obj;
		this.page = page;
		this.mode = mode;
	}
	@Override
	public void run()
	{
		AppList list = mode == AdLayout.MODE_LIST ? AppDriverConstants.cachedAppList : AppDriverConstants.cachedSearchList;
		// With no cached list for this mode the page is dropped, but the list is still refreshed
		// and reset.
		if (list != null) {
			list.mergeFrom(AppXmlParser.parseAppList(page));
		}
		// pageReady is cleared in every case, whether the page was merged or not.
		view.pageReady = false;
		view.refreshList();
		view.resetList();
	}
}
