package net.jalnedor.appdriver.sdk;

import android.view.View;

/**
 * The detail's screenshot: shows it large in the zoom view.
 */
class PreviewClickListener implements View.OnClickListener
{
	final AdLayout view;
	PreviewClickListener(AdLayout obj)
	{
		view = obj;
	}
	@Override
	public void onClick(View clicked)
	{
		// Reuses the drawable already shown, so nothing loads again. With no preview set, the zoom
		// view becomes empty.
		view.zoomImage.setImageDrawable(view.previewImage.getDrawable());
		view.showMode(AdLayout.MODE_BANNER);
	}
}
