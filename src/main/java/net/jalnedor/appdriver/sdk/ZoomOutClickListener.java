/*
 * On click, enables AdLayout's zoom-out control and redraws its zoom image.
 */
package net.jalnedor.appdriver.sdk;

import android.view.View;

class ZoomOutClickListener implements View.OnClickListener
{

	final AdLayout view;
	ZoomOutClickListener(AdLayout obj)
	{
		view = obj;
	}
	@Override
	public void onClick(View clicked)
	{
		
		view.zoomControls.setIsZoomOutEnabled(true);
		view.zoomImage.invalidate();
	}

}
