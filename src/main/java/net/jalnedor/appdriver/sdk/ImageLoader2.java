/*
 * Loads bitmaps from URLs through a disk file cache and the network, and shows them in ImageViews
 * with a memory cache and a background queue. The blocking path, getBitmap, getBitmapForKey and
 * getDrawable, goes through loadBitmap. loadBitmap reads the cached file if it decodes and
 * otherwise downloads into it. The async path, the showImage methods, uses a memory-cache hit at
 * once or else pushes a task onto the shared task stack and wakes the loader thread. The file
 * cache is static, so all instances share one, and each constructor replaces it.
 */
package net.jalnedor.appdriver.sdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.WeakHashMap;

import org.apache.http.client.methods.HttpGet;

public class ImageLoader2
{
  /**
   * Built as a UiHandler wrapping this loader.
   */
  final Handler handler;
  final MemoryCache memoryCache = new MemoryCache();
  private final LoaderThread loaderThread;
  /**
   * Maps each ImageView to the last URL requested for it; weak keys let views no longer referenced
   * elsewhere drop out.
   */
  final WeakHashMap imageViews = new WeakHashMap();
  TaskQueue taskQueue;
  private static FileCache fileCache = null;

  public ImageLoader2()
  {
    this.loaderThread = new LoaderThread(this);
    this.taskQueue = new TaskQueue(this);

    this.handler = new UiHandler(this);

    // Priority is set before the thread is started, which happens only on the first enqueue.
    this.loaderThread.setPriority(Thread.MAX_PRIORITY);

    fileCache = new FileCache();
  }

  public ImageLoader2(Context ctx)
  {
	  this.loaderThread = new LoaderThread(this);
    this.taskQueue = new TaskQueue(this);

    this.handler = new UiHandler(this);
    this.loaderThread.setPriority(Thread.MAX_PRIORITY);

    fileCache = new FileCache(ctx);
  }
  
  private Bitmap decodeFile(File file)
  {
    Bitmap bitmap;
    try
    {
      // A missing or unreadable file gives null rather than an exception, so callers treat it as a
      // cache miss.
      bitmap = BitmapFactory.decodeFile(file.getPath());
    }
    catch (Exception e)
    {
      bitmap = null;
    }
    return bitmap;
  }

  private Bitmap downloadBitmap(String url, File file)
  {
    Bitmap bitmap;
    try
    {
      HttpGet httpGet = new HttpGet(url);
      InputStream inputStream = AppDriverUtils.getHttpClient().execute(httpGet).getEntity().getContent();
      OutputStream outputStream = new FileOutputStream(file);
      try
      {
        copyStream(inputStream, outputStream);
      }
      finally
      {
        // Closing the reply's stream hands its connection back to the client.
        outputStream.close();
        inputStream.close();
      }
      // The bitmap is decoded from the file just written, so a download that completed also fills
      // the disk cache.
      bitmap = decodeFile(file);
    }
    catch (Exception e)
    {
      bitmap = null;
    }

    return bitmap;
  }

  private void copyStream(InputStream inputStream, OutputStream outputStream)
  {
    try
    {
      // Copies in 1 KB chunks until end of stream. A read or write error is passed on, so the
      // download gives no bitmap and loadBitmap deletes the partial file.
      byte[] buffer = new byte[1024];
      while (true)
      {
        int read = inputStream.read(buffer, 0, 1024);
        if (read == -1)
          break;
        outputStream.write(buffer, 0, read);
      }
    }
    catch (Exception e)
    {
      throw new IllegalStateException(e);
    }
  }

  public static boolean init(Context context)
  {
    // Creates the shared cache only when no constructor or earlier init has; the result reports
    // whether it can be used.
    if (fileCache == null)
    {
      fileCache = new FileCache(context);
    }
    return fileCache.isAvailable();
  }

  private Bitmap loadBitmap(String url, String key)
  {
    // The cache file is named from url plus key, so an empty key maps to the same file fetchBitmap
    // uses for that URL.
    File file = fileCache.getFile(url+ key);

    if (AppDriverUtils.isValidFile(file))
    {
      Bitmap cached = decodeFile(file);
      if (cached != null)
      {
        return cached;
      }
    }
    try
    {
      Bitmap downloaded = downloadBitmap(url, file);
      if (downloaded != null)
        return downloaded;
    }
    catch (Exception e)
    {
    }
    // Deletes a file that failed to decode or download so the next call retries instead of reusing
    // it.
    if (file.exists())
      file.delete();
    return null;
  }

  final Bitmap fetchBitmap(String url)
  {
    File file = fileCache.getFile(url);
    Bitmap bitmap = decodeFile(file);
    if (bitmap == null)
      bitmap = downloadBitmap(url, file);
    return bitmap;
  }

  private void enqueue(String url, ImageView view)
  {
    // Drops any earlier pending task for this view, so only the newest URL is loaded into it.
    this.taskQueue.remove(view);
    ImageTask imageTask = new ImageTask(this, url, view);
    synchronized (this.taskQueue.tasks)
    {
      this.taskQueue.tasks.push(imageTask);
      // The push and notifyAll happen under the stack's lock so that a waiting consumer wakes and
      // sees the new task.
      this.taskQueue.tasks.notifyAll();
    }

    // A thread can be started only once, so this starts it on the first enqueue; after stop()
    // interrupts it, the state is no longer NEW and it is not restarted.
    if (this.loaderThread.getState() == Thread.State.NEW)
      this.loaderThread.start();
  }

  public Bitmap getBitmap(String url)
  {
    return loadBitmap(url, "");
  }

  public Bitmap getBitmapForKey(String url, String key)
  {
    return loadBitmap(url, key);
  }

  public void stop()
  {
    this.loaderThread.interrupt();
  }

  public void showImage(String url, ImageView imageView)
  {
    showImageKeepingOld(url, imageView);
  }

  public void showImageWithPlaceholder(String url, ImageView imageView, boolean keep)
  {
        // The URL is recorded before the lookup, so the mapping reflects this request even if
        // loading fails.
        this.imageViews.put(imageView, url);
        try
        {
        	Bitmap bitmap = this.memoryCache.get(url);
            if (bitmap != null)
            {
                imageView.setImageBitmap(bitmap);
                // postInvalidate asks for a redraw and, unlike invalidate, may be called off the
                // UI thread.
                imageView.postInvalidate();
            }
            else
            {
            	enqueue(url, imageView);
                // When keep is false the view is blanked while it waits; when true, the old image
                // stays until the new one arrives.
                if (!keep) 
                	imageView.setImageBitmap(null);
            }
        }
        catch (Exception e){ }
  }

  public Drawable getDrawable(String imageUrl)
  {
    Bitmap bitmap = loadBitmap(imageUrl, "");
    BitmapDrawable drawable = new BitmapDrawable(bitmap);
    return drawable;
  }

  public void showImageKeepingOld(String url, ImageView imageView)
  {
    showImageWithPlaceholder(url, imageView, true);
  }

  public boolean clearCache()
  {
    boolean cleared;
    try
    {
      // The result is whatever the memory cache reports; the disk cache is left as is, and any
      // exception turns into false.
      cleared = this.memoryCache.clear();
      this.imageViews.clear();
    }
    catch (Exception e)
    {
      cleared = false;
    }

    return cleared;
  }
}
