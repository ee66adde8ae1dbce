package net.jalnedor.appdriver.sdk;

/**
 * Takes ImageLoader2's tasks, newest first, loads each image through the caches and hands it to
 * the UI handler. It waits while there is nothing to do and ends when interrupted.
 */
class LoaderThread extends Thread
{
	final ImageLoader2 loader;

	LoaderThread(ImageLoader2 obj)
	{
		loader = obj;
		// As a daemon, this thread does not keep the process alive.
		setDaemon(true);
	}

	@Override
	public void run()
	{
		// An interrupt, including one during the wait, ends the thread.
		try {
			while (true) {
				ImageTask task;
				synchronized (loader.taskQueue.tasks) {
					while (loader.taskQueue.tasks.isEmpty()) {
						// Only a notify on tasks wakes this wait.
						loader.taskQueue.tasks.wait();
					}
					// pop takes the newest task, so the images asked for last load first.
					task = loader.taskQueue.tasks.pop();
				}
				// The image loads outside the lock, so new tasks can be queued meanwhile.
				task.bitmap = loader.getBitmap(task.url);
				if (task.bitmap != null) {
					// Only successful loads go into the memory cache.
					loader.memoryCache.put(task.url, task.bitmap);
				}
				// The task is sent even with a null bitmap. UiHandler then leaves the view
				// unchanged.
				loader.handler.obtainMessage(0, task).sendToTarget();
			}
		} catch (InterruptedException e) {
		}
	}
}
