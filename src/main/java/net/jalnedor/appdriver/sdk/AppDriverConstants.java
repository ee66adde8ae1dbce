/*
 * Gathers the SDK's shared constants and process-wide static state in one place: request and
 * response key strings, mode and on/off values, default screen size, and the names, timestamp keys
 * and lifetime used by the file caches. The mutable static fields are plain statics with no
 * locking, so readers see whatever was last assigned. CacheStore pairs each cache file with its
 * timestamp key, and AppXmlParser reads VALUE_SDK_2_5 when deciding which attributes to decode.
 */
package net.jalnedor.appdriver.sdk;

import android.graphics.Bitmap;

public class AppDriverConstants {
	/**
	 * Defaults kept apart from screenWidth and screenHeight below, which start at 0 rather than at
	 * these values.
	 */
	public static final int SCREEN_WIDTH_DEFAULT = 480;
	public static final int SCREEN_HEIGHT_DEFAULT = 800;
	
	/* Keys & Values */
	
	static final String VALUE_2 = "2";
	
	static final String KEY_B_VERSION = "5";
	
	/**
	 * The cache check treats a stored time equal to this value as cleared.
	 */
	static final String VALUE_ZERO = "0";

	/**
	 * AppXmlParser parses this with Double.parseDouble and compares it to 2.4, so it must stay a
	 * valid decimal string.
	 */
	static final String VALUE_SDK_2_5 = "2.5";

	static final String KEY_SITE_KEY = "SITE_KEY";
	
	static final String KEY_TEST_MODE = "TEST_MODE";
	
	
	
	static final String KEY_SITE_ID = "SITE_ID";
	static final String KEY_MEDIA_ID = "MEDIA_ID";
	static final String KEY_IDENTIFIER = "IDENTIFIER";
	static final String KEY_CAMPAIGN_ID = "CAMPAIGN_ID";
	static final String KEY_CAMPAIGNS = "CAMPAIGNS";
	static final String KEY_ADVERTISEMENT = "ADVERTISEMENT";
	static final String KEY_RETURN_IMMEDIATELY = "RETURN_IMMEDIATELY";
	static final String KEY_LANGUAGE_DATA = "LANGUAGEDATA";
	static final String KEY_SHOW_MODE = "SHOW_MODE";
	static final String KEY_DEVELOPER_MODE = "DEVELOPER_MODE";
	static final String KEY_SIZE = "SIZE";
	static final String KEY_CUSTOM_BACK_BUTTON01 = "CUSTOM_BACK_BUTTON01";
	static final String KEY_CUSTOM_BACK_BUTTON02 = "CUSTOM_BACK_BUTTON02";
	static final String KEY_CUSTOM_POINT = "CUSTOM_POINT";
	static final String KEY_CUSTOM_MENU_BG = "CUSTOM_MENU_BG";
	static final String KEY_ITEM_IDENTIFIER = "ITEM_IDENTIFIER";
	static final String KEY_ITEM_PRICE = "ITEM_PRICE";
	
	static final String KEY_ITEM_NAME = "ITEM_NAME";
	static final String KEY_ITEM_IMAGE = "ITEM_IMAGE";
	

	static final String KEY_USER = "user";
	static final String KEY_SYSTEM = "system";
	static final String KEY_MODEL = "model";
	static final String KEY_SDK_VER = "sdk_ver";
	static final String KEY_SK = "sk";
	static final String KEY_SEND_TIME = "send_time";
	static final String KEY_CARRIER = "carrier";
	static final String KEY_SPN = "_spn";
	static final String KEY_PRIVILEGED = "privileged";
	static final String KEY_VINCENT = "vincent";
	static final String KEY_RP = "rp";
	static final String KEY_PAGE_SIZE = "pagesize";
	static final String KEY_PAGE_NUM = "pagenum";
	static final String KEY_TIMESTAMP = "timestamp";
	static final String SCHEME_APPDRIVER = "appdriver://";
	static final String SCHEME_APPDRIVERS = "appdrivers://";
	static final String KEY_ACTION_SUCCESS = "action_success";
	static final String KEY_LIMIT_OF_RETURN_APP = "limit_of_return_app";
	static final String KEY_APPDRIVER_PREFIX = "appdriver_";
	static final String KEY_IP = "ip";
	static final String KEY_SESSION_ID = "session_id";
	static final String KEY_LOCALE = "locale";
	static final String KEY_EVENT = "event";
	static final String KEY_VERSION = "version";
	static final String KEY_IS_INCOMPLETED = "is_incompleted";
	static final String SDK_VERSION = "3.30802";
	static final String MODE_PRODUCTION = "production";
	static final String MODE_SANDBOX = "sandbox";
	static final String KEY_POINT_KEY = "point_key";
	static final String KEY_POINT_PAG_NAME = "point_pag_name";
	static final String KEY_POINT_UPDATE = "point_update";
	static final String VALUE_ON = "on";
	static final String VALUE_OFF = "off";

	/**
	 * Stays 0 until some code assigns the measured width, so readers must not assume it has been
	 * set.
	 */
	public static int screenWidth = 0;

	public static int screenHeight = 0;

	public static boolean isActive = false;

	/* Cache */
	public static final String XML_CACHE_FILE = "xml_cache.kituri";
	public static final String PAG_CACHE_FILE = "pag_cache.kituri";
	/**
	 * 24 × 60 × 60 × 1000 = 86,400,000; a cache saved at time T passes the strict less-than age
	 * check only up to T + 86,399,999 ms.
	 */
	public static final long CACHE_EXPIRY_MILLIS = 86400000; // 24hrs in milliseconds
	public static final String XML_CACHE_TIME_KEY = "XML_CACHE_JALNEDOR";
	public static final String PAG_CACHE_TIME_KEY = "PAG_CACHE_JALNEDOR";
	/**
	 * In-memory holders for parsed results that live as long as the process; they start null.
	 */
	public static AppList cachedAppList;
	public static AppList cachedSearchList;
	public static AdListAdapter cachedSettings;
	static AdList cachedStatus;
	static Bitmap[] cachedBitmaps;
	static final String KEY_B = "b_key";
	public static float screenDensity;
	public static int densityDpi;
	public static ImageLoader2 cachedImageLoader;
	
}
