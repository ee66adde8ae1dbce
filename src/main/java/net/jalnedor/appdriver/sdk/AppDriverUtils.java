package net.jalnedor.appdriver.sdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;
import java.util.SortedMap;
import java.util.UUID;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.PoolingClientConnectionManager;

/**
 * Helpers of the SDK: settings, the server's address and the signed query, the device's ids and
 * the files of a download.
 */
public class AppDriverUtils
{
	/** The settings that hold the server's production and sandbox base URLs. */
	public static final String PRODUCTION_URL_SETTING = "appdriver.production.url";
	public static final String SANDBOX_URL_SETTING = "appdriver.sandbox.url";

	private static final String PREFERENCES = "appdriver";
	private static boolean testMode = false;
	private static HttpClient httpClient;

	public static void setTestMode(Boolean test)
	{
		// A null argument throws NullPointerException when it is unboxed.
		testMode = test.booleanValue();
	}

	/** The server's base URL: the sandbox in test mode, production otherwise. */
	public static String getBaseUrl()
	{
		// Read from the system properties on every call; the built-in defaults apply only while a
		// property is unset.
		return testMode ? System.getProperty(SANDBOX_URL_SETTING, "https://sandbox.appdriver.invalid/")
				: System.getProperty(PRODUCTION_URL_SETTING, "https://appdriver.invalid/");
	}

	/** A manifest meta-data value as text, "" when it is missing. */
	public static String readMetaData(ApplicationInfo info, String key)
	{
		Object value = info.metaData == null ? null : info.metaData.get(key);
		return value == null ? "" : String.valueOf(value);
	}

	/** The parameters joined in their sorted order, signed with the site key. */
	public static String buildQuery(SortedMap params, String siteKey)
	{
		StringBuilder query = new StringBuilder();
		// The digest covers the query exactly as built here, encoded and in the map's order.
		// Example: {a=1, b="x y"} gives "a=1&b=x+y", and its digest is sha1 of "a=1&b=x+y"
		// followed by the site key.
		for (Iterator it = params.entrySet().iterator(); it.hasNext();) {
			Map.Entry entry = (Map.Entry) it.next();
			if (query.length() > 0) {
				query.append('&');
			}
			query.append(encodeParam(String.valueOf(entry.getKey()))).append('=').append(encodeParam(String.valueOf(entry.getValue())));
		}
		// The site key goes only into the hash, never into the query itself.
		return query + "&digest=" + sha1(query + siteKey);
	}

	public static String encodeParam(String value)
	{
		try {
			// A null value becomes "". URLEncoder turns a space into "+", not "%20".
			return value == null ? "" : URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			// UTF-8 is a charset every Java platform has to support, so this branch is not
			// expected to run.
			return value;
		}
	}

	static String sha1(String text)
	{
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("SHA-1").digest(text.getBytes("UTF-8"))) {
				// Each byte, negatives included, becomes two lowercase hex digits, so the result
				// is always 40 characters long.
				hex.append(String.format("%02x", b));
			}
			return hex.toString();
		} catch (Exception e) {
			// A null text also ends here, as an IllegalStateException.
			throw new IllegalStateException(e);
		}
	}

	/** The user as the server knows them: a hash of the device id. */
	public static String encodeUserId(String deviceId)
	{
		return sha1(deviceId);
	}

	/** The device id, or when the device gives none the Android id, or else an id kept for this app. */
	public static String getDeviceId(TelephonyManager manager, Context context)
	{
		String id = null;
		try {
			// Without the permission getDeviceId throws SecurityException; that counts the same as
			// no id.
			id = manager == null ? null : manager.getDeviceId();
		} catch (SecurityException e) {
		}
		if (id == null || id.length() == 0) {
			id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		}
		if (id == null || id.length() == 0) {
			// "0" means the id was never stored: a random UUID is made once and reused from then
			// on.
			id = getSetting(context, "device_id");
			if (id.equals("0")) {
				id = UUID.randomUUID().toString();
				setSetting(context, "device_id", id);
			}
		}
		return id;
	}

	/** This SDK build runs in no privileged (pre-installed) mode. */
	public static boolean isPrivileged()
	{
		return false;
	}

	/** A number between from and to that changes with the time. */
	public static int createTimestamp(int from, int to)
	{
		// to has to be greater than from, since equal bounds divide by zero. Example: from 1000,
		// to 2000 at a millisecond count ending in ...123456 gives 1000 + 456 = 1456.
		return from + (int) (System.currentTimeMillis() % (to - from));
	}

	public static String getCurrentTime()
	{
		// Fourteen digits, year first, in the device's default time zone.
		return new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
	}

	/** What the stats request sends as the app's version: the SDK's, with the package. */
	public static String getVersionInfo(String packageName)
	{
		return AppDriverConstants.SDK_VERSION + "/" + packageName;
	}

	/** The text between start and end, "" when either is missing. */
	public static String extractBetween(String text, String start, String end)
	{
		int from = text.indexOf(start);
		// The end is searched only after the start. Example: ("<a>x</a>", "<a>", "</a>") gives
		// "x".
		int to = from < 0 ? -1 : text.indexOf(end, from + start.length());
		return to < 0 ? "" : text.substring(from + start.length(), to);
	}

	/** A setting of the SDK, "0" when it was never set. */
	public static String getSetting(Context context, String key)
	{
		return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).getString(key, "0");
	}

	public static void setSetting(Context context, String key, String value)
	{
		SharedPreferences.Editor editor = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit();
		editor.putString(key, value);
		// commit writes before it returns.
		editor.commit();
	}

	public static float scaledTextSize(int size)
	{
		return AdLayout.scaleForDensity(size);
	}

	public static int dp(int dp)
	{
		// Until DefaultImages.init sets the density, it counts as 1. At density 1.5, dp(10) is 15.
		return (int) (dp * (AppDriverConstants.screenDensity > 0 ? AppDriverConstants.screenDensity : 1.0f));
	}

	/** Points as shown: with mode 1 followed by the unit of the points. */
	public static String formatValue(String value, int mode)
	{
		return mode == 1 ? value + " " + AppDriverSettings.mediaCurrency : value;
	}

	public static synchronized HttpClient getHttpClient()
	{
		// The method is synchronized, so only one client is ever made. All callers share it: 16
		// connections per route and 32 in total.
		if (httpClient == null) {
			PoolingClientConnectionManager connections = new PoolingClientConnectionManager();
			connections.setDefaultMaxPerRoute(16);
			connections.setMaxTotal(32);
			httpClient = new DefaultHttpClient(connections);
		}
		return httpClient;
	}

	public static boolean isValidFile(File file)
	{
		// An empty file counts as not valid.
		return file.isFile() && file.length() > 0;
	}

	/**
	 * Opens the download of an app: the reply's length stands for its version, and names the file
	 * ("apk" + length + ".apk") as the downloader saves it. Null when it cannot be opened.
	 */
	public static DownloadRequest fetchDownloadRequest(String url, int campaignStatus)
	{
		try {
			HttpGet get = new HttpGet(url);
			HttpResponse response = getHttpClient().execute(get);
			if (response.getStatusLine().getStatusCode() != 200) {
				// Aborting drops the connection, so the unread reply does not keep it held.
				get.abort();
				return null;
			}
			// The length is -1 when the reply gives none, which makes version -1 and the file
			// "apk-1.apk". Lengths over 2 GB do not fit the int.
			long length = response.getEntity().getContentLength();
			DownloadRequest request = new DownloadRequest();
			request.setRequest(get);
			// The entity stays open for the caller to read, and its connection stays held until
			// then.
			request.setEntity(response.getEntity());
			request.setDownloadUrl(url);
			request.setVersionCode((int) length);
			request.setFileName("apk" + length + ".apk");
			return request;
		} catch (Exception e) {
			return null;
		}
	}

	public static boolean fileExists(String path)
	{
		return new File(path).isFile();
	}

	/** The version of a downloaded archive, which is its length (see fetchDownloadRequest). */
	public static int readArchiveVersionCode(String path)
	{
		// A missing file has length 0, so its version reads as 0.
		return (int) new File(path).length();
	}

	public static void deleteFile(String path)
	{
		// A null or empty path is ignored.
		if (path != null && path.length() > 0) {
			new File(path).delete();
		}
	}
}
