package net.jalnedor.appdriver.sdk;

import android.view.View;

/**
 * The detail's bottom button: gets the campaign's app.
 */
class CloseClickListener implements View.OnClickListener
{
	final AdLayout view;
	CloseClickListener(AdLayout obj)
	{
		view = obj;
	}
	@Override
	public void onClick(View clicked)
	{
		// Uses currentIndex as it stands when the button is tapped.
		view.openItem(view.context, view.currentIndex);
	}
}
