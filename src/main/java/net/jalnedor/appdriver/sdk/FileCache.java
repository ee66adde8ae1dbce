package net.jalnedor.appdriver.sdk;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * Downloaded images as files, one per URL, in the app's cache folder (or on external storage).
 */
class FileCache
{
	/**
	 * Every cached file sits flat in this one folder.
	 */
	private final File dir;

	FileCache()
	{
		this(new File(Environment.getExternalStorageDirectory(), "appdriver/images"));
	}

	FileCache(Context context)
	{
		this(new File(context.getCacheDir(), "appdriver_images"));
	}

	private FileCache(File dir)
	{
		this.dir = dir;
		// The result of mkdirs is not checked here. isAvailable reports whether the folder exists
		// and can be written.
		dir.mkdirs();
	}

	/**
	 * The name is the URL's hash in hex. For example, a hash of -1 gives "ffffffff". Two URLs with
	 * the same hash share one file.
	 */
	File getFile(String url)
	{
		return new File(dir, Integer.toHexString(url.hashCode()));
	}

	boolean isAvailable()
	{
		return dir.isDirectory() && dir.canWrite();
	}
}
