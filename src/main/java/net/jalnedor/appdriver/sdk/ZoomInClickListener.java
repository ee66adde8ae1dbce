/*
 * On click, enables AdLayout's zoom-in control and redraws its zoom image.
 */
package net.jalnedor.appdriver.sdk;

import android.view.View;

class ZoomInClickListener implements View.OnClickListener
{

	final AdLayout view;
	ZoomInClickListener(AdLayout obj)
	{
		view = obj;
	}
	@Override
	public void onClick(View clicked)
	{
		view.zoomControls.setIsZoomInEnabled(true);
		view.zoomImage.invalidate();
	}

}
