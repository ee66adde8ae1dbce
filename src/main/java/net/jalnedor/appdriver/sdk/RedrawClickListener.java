/*
 * Redraws AdLayout's preview image on click; the clicked view is not used.
 */
package net.jalnedor.appdriver.sdk;

import android.view.View;

class RedrawClickListener implements View.OnClickListener
{

	final AdLayout view;
	RedrawClickListener(AdLayout obj)
	{
		view = obj;
	}
	@Override
	public void onClick(View clicked)
	{
		view.previewImage.invalidate();
	}

}
