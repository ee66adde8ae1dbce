package net.jalnedor.appdriver.sdk;

/**
 * Fetches the first page of the search list, of every campaign or of those matching a keyword,
 * and has the list shown again.
 */
class SearchThread extends Thread
{
	final AdLayout view;
	private final String keyword;
	private final boolean release;
	SearchThread(AdLayout obj, String keyword, boolean release)
	{
		view = obj;
		this.keyword = keyword;
		this.release = release;
	}
	@Override
	public void run()
	{
		try {
			// With no keyword it fetches page 1 of all campaigns. Otherwise it fetches page 1 of
			// the matches.
			String url = keyword == null ? view.urlBuilder.buildPageUrl("ls", 1)
					: view.urlBuilder.buildPagedUrlWithKeyDefaultSize("ls", 1, keyword);
			AppList list = AppXmlParser.parseAppList(HttpClient.fetch(url));
			// A null parse counts as a failure, and the old search list is kept.
			if (list == null) {
				throw new java.io.IOException("broken search list");
			}
			// The old list is released only after the new one has parsed, and only when release is
			// set.
			if (release && AppDriverConstants.cachedSearchList != null) {
				AppDriverConstants.cachedSearchList.release();
			}
			AppDriverConstants.cachedSearchList = list;
			view.handler.sendEmptyMessage(AdHandler.MSG_REFRESH_LIST);
		} catch (Exception e) {
			// Every failure, whether network or parse, shows the same error code.
			view.showErrorMessage(AppDriverSettings.getErrorPrefix() + "8003");
			view.handler.sendEmptyMessage(AdLayout.MSG_FAIL);
		}
	}
}
