package net.jalnedor.appdriver.sdk;

import android.view.View;

/**
 * The zoomed screenshot: a tap returns to the detail.
 */
class ZoomImageClickListener implements View.OnClickListener
{
	final AdLayout view;
	ZoomImageClickListener(AdLayout obj)
	{
		view = obj;
	}
	@Override
	public void onClick(View clicked)
	{
		// Leaves through handleBack rather than a mode change of its own.
		view.handleBack();
	}
}
