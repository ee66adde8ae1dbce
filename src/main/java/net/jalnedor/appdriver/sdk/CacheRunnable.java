package net.jalnedor.appdriver.sdk;

import android.content.Context;

/**
 * Off the UI thread: keeps the loaded campaign list in its cache and reports the installed apps.
 */
class CacheRunnable implements Runnable
{
	final AdLayout view;
	private final Context context;
	CacheRunnable(AdLayout obj, Context context)
	{
		view = obj;
		this.context = context;
	}
	@Override
	public void run()
	{
		// The cache is saved first, so a failure in fetchEi does not lose it.
		CacheStore.saveXmlCache(context, AppDriverConstants.cachedAppList);
		try {
			view.fetchEi(context);
		} catch (Exception e) {
			// Every failure of fetchEi is shown the same way, as "Error 8006".
			view.showErrorMessage(AppDriverSettings.getErrorPrefix() + "8006");
		}
	}
}
