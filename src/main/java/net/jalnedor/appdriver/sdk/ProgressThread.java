package net.jalnedor.appdriver.sdk;

import java.util.concurrent.CountDownLatch;

/**
 * Starts the offerwall: reads its settings, has the views built on the UI thread, then loads the
 * lists off it and reports the results of installed campaigns not reported yet.
 */
class ProgressThread extends Thread
{
	final AdLayout view;
	ProgressThread(AdLayout obj)
	{
		view = obj;
	}
	@Override
	public void run()
	{
		// Runs on this background thread, before any view exists.
		view.loadConfig();
		final CountDownLatch built = new CountDownLatch(1);
		// The views are built on the UI thread. The latch holds this thread so start runs only
		// after they exist.
		view.handler.post(new Runnable() {
			public void run() {
				view.buildHeader(view.context);
				view.buildTabs(view.context);
				view.buildLayout(view.context);
				view.showBanner(view.context);
				built.countDown();
			}
		});
		try {
			built.await();
		} catch (InterruptedException e) {
			// If interrupted while waiting, it gives up without loading anything.
			return;
		}
		if (!view.start(view.context)) {
			view.handler.sendEmptyMessage(AdLayout.MSG_ERROR);
		} else if (AppDriverConstants.cachedAppList != null) {
			view.preloadAds(view.context);
		}
	}
}
