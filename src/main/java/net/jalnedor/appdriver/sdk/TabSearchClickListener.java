/*
 * On a tap, calls changeMode with MODE_SEARCH on the offerwall, passing the context it was built
 * with.
 */
package net.jalnedor.appdriver.sdk;

import android.content.Context;
import android.view.View;

class TabSearchClickListener implements View.OnClickListener
{
	final AdLayout view;
	private final Context context;
	TabSearchClickListener(AdLayout obj, Context context)
	{
		view = obj;
		this.context = context;
	}
	@Override
	public void onClick(View clicked)
	{
		view.changeMode(AdLayout.MODE_SEARCH, context);
	}
}
