package net.jalnedor.appdriver.sdk;

import android.graphics.Bitmap;
import android.widget.ImageView;

/**
 * One image for ImageLoader2 to load: its URL, the view it goes into, and the bitmap once loaded.
 */
class ImageTask
{
	final ImageLoader2 loader;
	final String url;
	final ImageView view;
	/**
	 * Set on the loader thread and read on the handler's thread. It is null when the load failed.
	 */
	Bitmap bitmap;

	ImageTask(ImageLoader2 obj, String url, ImageView view)
	{
		loader = obj;
		this.url = url;
		this.view = view;
	}
}
