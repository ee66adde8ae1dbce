/*
 * On a tap, calls changeMode with MODE_EXTRA on the offerwall, passing the context it was built
 * with.
 */
package net.jalnedor.appdriver.sdk;

import android.content.Context;
import android.view.View;

class SearchClickListener implements View.OnClickListener
{
	final AdLayout view;
	private final Context context;
	SearchClickListener(AdLayout obj, Context context)
	{
		view = obj;
		this.context = context;
	}
	@Override
	public void onClick(View clicked)
	{
		view.changeMode(AdLayout.MODE_EXTRA, context);
	}
}
