package net.jalnedor.appdriver.sdk;

import android.os.AsyncTask;

/**
 * Loads the next page of the list shown, off the UI thread, and ends the list's refreshing.
 */
class CheckTask extends AsyncTask<Void, Void, Void>
{
	final AdLayout view;
	private final boolean refresh;
	CheckTask(AdLayout obj, boolean refresh)
	{
		view = obj;
		this.refresh = refresh;
	}
	@Override
	protected Void doInBackground(Void... params)
	{
		// Runs on a background thread.
		view.loadItems(view.listMode, refresh, 0);
		return null;
	}
	@Override
	protected void onPostExecute(Void result)
	{
		// Only a load that is not a refresh rebuilds the list, and it does so on the UI thread.
		if (!refresh) {
			view.refreshList();
			view.resetList();
		}
	}
}
