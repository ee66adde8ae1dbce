package net.jalnedor.appdriver.sdk;

import android.content.Context;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class CacheStore {
	
	/**
	 * @Summary Save a generic object to the internal storage of the device.
	 * @param context
	 * @param object
	 */
	public static void saveObject(Context context, Object object, String cache, String time) {
		// Null objects are ignored, and in that case no timestamp is written either.
		if (object == null) return;
		
		FileOutputStream fos = null;
		ObjectOutputStream oos = null;
		boolean saved = false;
		
		try {
			fos = context.openFileOutput(cache, Context.MODE_PRIVATE);
			oos = new ObjectOutputStream (fos);
			oos.writeObject(object);
			oos.flush();
			saved = true;
		} catch (FileNotFoundException e) {
		} catch (IOException e) {
		} finally {
			try {
				// Either stream is still null when opening it failed.
				if (oos != null) oos.close();
				if (fos != null) fos.close();
			} catch (IOException e) {};
		}
		
		// The timestamp is set only when the object was written. A failed write clears it, so a
		// missing or partial file is treated as stale.
		AppDriverUtils.setSetting(context, time, saved ? String.valueOf(System.currentTimeMillis()) : AppDriverConstants.VALUE_ZERO);
	}
    
	/**
	 * @Summary Save an AppList object to the internal storage of the device.
	 * @param context
	 * @param appList
	 */
	public static void saveXmlCache(Context context, AppList appList) {
		saveObject(context, appList, AppDriverConstants.XML_CACHE_FILE, AppDriverConstants.XML_CACHE_TIME_KEY);
	}
	
	/**
	 * @Summary Save an AppInfo array to the internal storage of the device.
	 * @param context
	 * @param appInfo
	 */
	public static void savePagCache(Context context, AppInfo[] appInfo) {
		saveObject(context, appInfo, AppDriverConstants.PAG_CACHE_FILE, AppDriverConstants.PAG_CACHE_TIME_KEY);
	};
        
    /**
	 * @Summary Determine if the XmlCache is still valid.
	 * @param context
	 */
    public static boolean isXmlCacheValid(Context context) {
		return isCacheValid(context, AppDriverConstants.XML_CACHE_FILE, AppDriverConstants.XML_CACHE_TIME_KEY);
    };
    
    /**
     * 캐시가 현재 유효한지 체크
     * 
     * @param context
     * @param cache
     * @param time
     * @return
     */
    public static boolean isCacheValid(Context context, String cache, String time) {
		boolean isValid = false;
		FileInputStream fis = null;
		try {
			// The string check is done first so cleared caches are rejected before any file is
			// opened. The stream opened to find the file is closed below.
			if(!AppDriverUtils.getSetting(context, time).equals(AppDriverConstants.VALUE_ZERO) && (fis = context.openFileInput(cache)) != null) {
				// This throws NumberFormatException if the stored setting isn't numeric, and that
				// exception is not caught here.
				long cacheTime = Long.parseLong(AppDriverUtils.getSetting(context, time));
				if (cacheTime != 0) {
					long currentTime = System.currentTimeMillis() - cacheTime;
					// The age must be strictly below the expiry. For example, an age of exactly
					// 86,400,000 ms is invalid.
					if (currentTime < AppDriverConstants.CACHE_EXPIRY_MILLIS) isValid = true;
				}
			}
		} catch (FileNotFoundException e) {
		} finally {
			try {
				if (fis != null) fis.close();
			} catch (IOException e) {}
		}
		return isValid;
	};
	
	public static boolean isPagCacheValid(Context context) {
		return isCacheValid(context, AppDriverConstants.PAG_CACHE_FILE, AppDriverConstants.PAG_CACHE_TIME_KEY);
	};
	
	/**
	 * @Summary Clear the enclosed XML cache.
	 * @param context
	 */
	public static void clearXmlCache(Context context) {
		// Only the timestamp is reset. The file stays on disk but is treated as stale.
		AppDriverUtils.setSetting(context, AppDriverConstants.XML_CACHE_TIME_KEY, AppDriverConstants.VALUE_ZERO);
	};
	
	public static void clearPagCache(Context context) {
		AppDriverUtils.setSetting(context, AppDriverConstants.PAG_CACHE_TIME_KEY, AppDriverConstants.VALUE_ZERO);
	};
	
	/**
	 * Returns null when the file is missing, unreadable or of an unknown class, because every
	 * failure is swallowed.
	 */
	public static AppList loadXmlCache(Context context) {
		FileInputStream fis = null;
                AppList xmlCache = null;
		
		try {
			if((fis = context.openFileInput(AppDriverConstants.XML_CACHE_FILE)) != null) {
				ObjectInputStream ois = new ObjectInputStream(fis);
				xmlCache = (AppList) ois.readObject();
			} else
			return xmlCache;
		} catch (FileNotFoundException e) {
                    } catch (IOException e) {
                    } catch (ClassNotFoundException e) {
                    } finally {
			try {
				if(fis != null) fis.close();
			} catch (FileNotFoundException e) {} catch (IOException e) {}
		}
		return xmlCache;
	}
	
	/**
	 * Same failure behaviour as loadXmlCache, but it reads an AppInfo array.
	 */
	public static AppInfo[] loadPagCache(Context context) {
		FileInputStream fis = null;
                AppInfo[] pagCache = null;

		try {
			if((fis = context.openFileInput(AppDriverConstants.PAG_CACHE_FILE)) != null) {
				ObjectInputStream ois = new ObjectInputStream(fis);
				pagCache = (AppInfo[]) ois.readObject();
			} else
			return pagCache;
		} catch (FileNotFoundException e) {
                    } catch (IOException e) {
                    } catch (ClassNotFoundException e) {
                    } finally {
			try {
				if(fis != null) fis.close();
			} catch (FileNotFoundException e) {} catch (IOException e) {}
		}
		return pagCache;
	}
	
}
