/*
 * Puts a loaded image into AdLayout's preview image, or clears it to no bitmap when loading fails;
 * the index is not used.
 */
package net.jalnedor.appdriver.sdk;

import android.graphics.drawable.Drawable;

class ResetImageCallback implements ImageCallback
{
	final AdLayout view;
	ResetImageCallback(AdLayout obj)
	{
		view = obj;
	}
	@Override
	public void onLoadFailed(Integer id)
	{
		view.previewImage.setImageBitmap(null);
	}
	
	@Override
	public void onLoaded(Integer index, Drawable drawable)
	{
		view.previewImage.setImageDrawable(drawable);
	}
}
