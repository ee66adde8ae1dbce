/*
 * Puts a loaded image into AdLayout's detail image, or the default no-image bitmap when loading
 * fails; the id argument is not used.
 */
package net.jalnedor.appdriver.sdk;

import android.graphics.drawable.Drawable;

class BitmapCallback implements ImageCallback
{

	final AdLayout view;
	BitmapCallback(AdLayout obj)
	{
		view = obj;
	}
	
	@Override
	public void onLoadFailed(Integer id)
	{
		view.detailImage.setImageBitmap(
				DefaultImages.noImageBitmap());
	}
	@Override
	public void onLoaded(Integer id, Drawable drawable)
	{
		view.detailImage.setImageDrawable(drawable);
	}

}
