/*
 * Each click starts a new thread running ReloadRunnable, so AdLayout's config read runs off the
 * click thread.
 */
package net.jalnedor.appdriver.sdk;

import android.view.View;

class ReloadClickListener implements View.OnClickListener
{

	final AdLayout view;
	ReloadClickListener(AdLayout obj)
	{
		view = obj;
	}
	@Override
	public void onClick(View clicked)
	{
		new Thread(new ReloadRunnable(view)).start();
	}

}
