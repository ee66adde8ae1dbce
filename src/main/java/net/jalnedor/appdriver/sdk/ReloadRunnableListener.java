package net.jalnedor.appdriver.sdk;

import android.view.View;

/**
 * Fetches the first list page again, off the UI thread.
 */
class ReloadRunnableListener implements View.OnClickListener
{
	final AdLayout view;
	ReloadRunnableListener(AdLayout obj)
	{
		view = obj;
	}
	@Override
	public void onClick(View clicked)
	{
		new Thread(new ReloadRunnable(view)).start();
	}
}
