package net.jalnedor.appdriver.sdk;

/**
 * When the offerwall is recycled: keeps the campaign list in its cache, then resets the list view
 * on the UI thread.
 */
class ResetRunnable implements Runnable
{
	final AdLayout view;
	ResetRunnable(AdLayout obj)
	{
		view = obj;
	}
	@Override
	public void run()
	{
		// The cache is saved on the calling thread. Only the view reset goes to the UI thread.
		CacheStore.saveXmlCache(view.context, AppDriverConstants.cachedAppList);
		view.handler.post(new Runnable() {
			public void run() {
				view.resetList();
			}
		});
	}
}
