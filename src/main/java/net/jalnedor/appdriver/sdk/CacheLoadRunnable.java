package net.jalnedor.appdriver.sdk;

/**
 * Preloads the first list page off the UI thread.
 */
class CacheLoadRunnable implements Runnable
{
	final AdLayout view;
	CacheLoadRunnable(AdLayout obj)
	{
		view = obj;
	}
	@Override
	public void run()
	{
		view.readAdConfig();
	}
}
