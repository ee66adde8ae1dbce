package net.jalnedor.appdriver.sdk;

import android.widget.ImageView;

import java.util.Stack;

/**
 * ImageLoader2's waiting tasks, newest on top; the loader thread waits on tasks.
 */
class TaskQueue
{
	final ImageLoader2 loader;
	final Stack<ImageTask> tasks = new Stack<ImageTask>();

	TaskQueue(ImageLoader2 obj)
	{
		loader = obj;
	}

	/** Drops the tasks waiting for this view. */
	void remove(ImageView view)
	{
		synchronized (tasks) {
			// Walks down from the top, so a removal does not shift the entries still to be
			// checked.
			for (int i = tasks.size() - 1; i >= 0; i--) {
				// Views are compared by identity.
				if (tasks.get(i).view == view) {
					tasks.remove(i);
				}
			}
		}
	}
}
