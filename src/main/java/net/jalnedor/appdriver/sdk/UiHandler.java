package net.jalnedor.appdriver.sdk;

import android.os.Handler;
import android.os.Message;

/**
 * Puts a loaded image into its view, on the thread that made the loader, unless the view has been
 * given another URL since.
 */
class UiHandler extends Handler
{
	final ImageLoader2 loader;

	UiHandler(ImageLoader2 obj)
	{
		loader = obj;
	}

	@Override
	public void handleMessage(Message msg)
	{
		ImageTask task = (ImageTask) msg.obj;
		// The view must still map to this task's URL, so a view given a newer URL keeps that
		// image. A null bitmap changes nothing.
		if (task.url.equals(loader.imageViews.get(task.view)) && task.bitmap != null) {
			task.view.setImageBitmap(task.bitmap);
		}
	}
}
