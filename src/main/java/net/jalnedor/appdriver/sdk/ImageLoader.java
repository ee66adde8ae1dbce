/*
 * Requests wait in a map keyed by list position, and only those whose position lies between first
 * and last are started. setVisibleRange moves that window but starts nothing, so loadVisibleImages
 * must be called after it. Each started request runs on the shared two-thread pool and reports
 * back through the handler.
 */
package net.jalnedor.appdriver.sdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;

import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads images for callbacks: off the UI thread through ImageLoader2's file cache (getBitmap),
 * with the result handed to the callback on the handler's thread. List rows ask with loadImage
 * and are loaded while they are in the visible range.
 */
class ImageLoader
{
	private static final ExecutorService executor = Executors.newFixedThreadPool(2);
	private final Handler handler;
	private final Context context;
	/**
	 * Maps a position to {url, callback}. A second request for the same position replaces the
	 * first if it has not started yet.
	 */
	private final HashMap<Integer, Object[]> waiting = new HashMap<Integer, Object[]>();
	private int first = 0;
	/**
	 * With 0 to MAX_VALUE as the starting range, any request at position 0 or above loads at once
	 * until setVisibleRange is called.
	 */
	private int last = Integer.MAX_VALUE;

	ImageLoader(Handler handler, Context context)
	{
		this.handler = handler;
		this.context = context;
		synchronized (ImageLoader.class) {
			if (AppDriverConstants.cachedImageLoader == null) {
				AppDriverConstants.cachedImageLoader = new ImageLoader2(context);
			}
		}
	}

	void load(final Integer id, final String url, final ImageCallback callback)
	{
		executor.execute(new Runnable() {
			public void run() {
				// A null or empty URL skips the fetch and ends in onLoadFailed.
				final Bitmap bitmap = url == null || url.length() == 0 ? null : AppDriverConstants.cachedImageLoader.getBitmap(url);
				handler.post(new Runnable() {
					public void run() {
						if (bitmap == null) {
							callback.onLoadFailed(id);
						} else {
							callback.onLoaded(id, new BitmapDrawable(context.getResources(), bitmap));
						}
					}
				});
			}
		});
	}

	void loadImage(int position, String url, ImageCallback callback)
	{
		synchronized (waiting) {
			waiting.put(position, new Object[] { url, callback });
		}
		loadVisibleImages();
	}

	void setVisibleRange(int first, int last)
	{
		this.first = first;
		this.last = last;
	}

	void loadVisibleImages()
	{
		synchronized (waiting) {
			// The keys are copied first because removing entries while iterating the live key set
			// would throw. With range 3 to 10 and positions 1, 5 and 12 waiting, only 5 starts.
			for (Integer position : waiting.keySet().toArray(new Integer[0])) {
				if (position >= first && position <= last) {
					Object[] request = waiting.remove(position);
					load(position, (String) request[0], (ImageCallback) request[1]);
				}
			}
		}
	}
}
