package net.jalnedor.appdriver.sdk;

import android.graphics.drawable.Drawable;

/**
 * Told on the handler's thread when an image has loaded or failed.
 */
interface ImageCallback
{
	/**
	 * id is the key the request was made with. For list rows it is the row position.
	 */
	void onLoadFailed(Integer id);

	void onLoaded(Integer id, Drawable drawable);
}
