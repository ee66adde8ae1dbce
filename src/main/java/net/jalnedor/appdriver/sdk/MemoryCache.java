package net.jalnedor.appdriver.sdk;

import android.graphics.Bitmap;

import java.lang.ref.SoftReference;
import java.util.HashMap;

/**
 * Loaded images by URL, held softly so that memory pressure can take them back.
 */
class MemoryCache
{
	/**
	 * Entries whose bitmaps were reclaimed stay as empty references until clear is called.
	 */
	private final HashMap<String, SoftReference<Bitmap>> cache = new HashMap<String, SoftReference<Bitmap>>();

	synchronized Bitmap get(String url)
	{
		SoftReference<Bitmap> ref = cache.get(url);
		// Returns null both for a URL never put and for one whose bitmap was reclaimed.
		return ref == null ? null : ref.get();
	}

	synchronized void put(String url, Bitmap bitmap)
	{
		cache.put(url, new SoftReference<Bitmap>(bitmap));
	}

	/**
	 * Always returns true.
	 */
	synchronized boolean clear()
	{
		cache.clear();
		return true;
	}
}
