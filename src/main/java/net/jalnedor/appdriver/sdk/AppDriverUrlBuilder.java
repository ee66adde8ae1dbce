/*
 * Builds the request URLs for the ad campaign server. Each method fills a TreeMap of query
 * parameters and passes it with siteKey to AppDriverUtils.buildQuery, then appends the query to
 * the base URL, a version prefix, siteId and the given path. The identity fields (identifier,
 * mediaId, siteId, siteKey) come either from the app manifest meta-data or from the caller. Most
 * methods add the device user id, model and OS release. The campaign-list methods read the shared
 * AppDriverConstants.cachedAppList, and buildSelectedCampaignsUrl also writes to it. A timestamp
 * is created once per builder and reused by the paged and timestamp URLs.
 */
package net.jalnedor.appdriver.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;

import java.util.SortedMap;
import java.util.TreeMap;

public class AppDriverUrlBuilder
{
  /**
   * Stays empty unless a constructor replaces it; it is sent as the identifier parameter.
   */
  private String identifier = "";

  /**
   * A negative value means no timestamp has been created yet. The first paged or timestamp URL
   * fills it, and every later URL from the same builder sends that same value.
   */
  private int timestamp = -1;
  private String mediaId;
  private String siteId;
  private String siteKey;
  /**
   * Kept as text and parsed with Integer.parseInt each time a default-size paged URL is built, so
   * a non-numeric value given to the second constructor throws NumberFormatException at that
   * point.
   */
  private String pageSize = "20";
  private Context context;

  public AppDriverUrlBuilder(Activity activity)
  {
    this.identifier = AppDriverDeveloper._identifier;
    // The meta-data is read from the calling application's own manifest, which is why
    // GET_META_DATA is requested. Any exception is swallowed, so a missing key or lookup failure
    // leaves mediaId, siteId or siteKey null instead of failing construction; context is assigned
    // first and stays set even then.
    try {
      Context context = this.context = activity.getApplicationContext();
      ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);

      this.mediaId = AppDriverUtils.readMetaData(appInfo, "MEDIA_ID");
      this.siteId = AppDriverUtils.readMetaData(appInfo, "SITE_ID");
      this.siteKey = AppDriverUtils.readMetaData(appInfo, "SITE_KEY");
    } catch (Exception e) {
    }
  }

  /**
   * Takes every value directly and skips the manifest lookup; pageSize must hold a decimal integer
   * for the default-size paged methods.
   */
  public AppDriverUrlBuilder(Context context, String identifier, String mediaId, String siteKey, String siteId, String pageSize) {
    this.context = context;
    this.identifier = identifier;
    this.mediaId = mediaId;
    this.siteId = siteId;
    this.siteKey = siteKey;
    this.pageSize = pageSize;
  }

  /**
   * Collects the campaign ids of cached entries whose status is "0" and returns "" if the cache is
   * empty or none qualify. Unlike buildSelectedCampaignsUrl it leaves the statuses unchanged, so
   * repeated calls report the same ids.
   */
  public String buildCampaignIdsUrl(String path)
  {
    if (AppDriverConstants.cachedAppList.size() == 0) {
      return "";
    }
    StringBuilder tempids = new StringBuilder();
    int j = 0;
    for (int k = 0; k < AppDriverConstants.cachedAppList.size(); k++) {
      if (AppDriverConstants.cachedAppList.getStatus(k).equals("0")) {
        tempids.append(AppDriverConstants.cachedAppList.getCampaignId(k));
        tempids.append("-");
        j++;
      }
    }

    if (j > 0) {
      // Drops the trailing separator: ids 12 and 34 build "12-34-", which becomes "12-34".
      String campaignIds = tempids.toString().substring(0, tempids.toString().length() - 1);

      // TreeMap keeps its keys in ascending order, so buildQuery receives the parameters sorted by
      // name whatever the order of the put calls below.
      SortedMap queryParams = new TreeMap();

      TelephonyManager manager = (TelephonyManager)this.context.getSystemService(Context.TELEPHONY_SERVICE);
      String deviceId = AppDriverUtils.getDeviceId(manager, this.context);

      queryParams.put("system", Build.VERSION.RELEASE);

      queryParams.put("model", Build.MODEL);

      queryParams.put("campaign_id", campaignIds);

      queryParams.put("media_id", this.mediaId);

      queryParams.put("identifier", this.identifier);

      queryParams.put("user", AppDriverUtils.encodeUserId(deviceId));

      queryParams.put("sdk_ver", "2.5");
      // The key is added only when the flag is set; otherwise it is absent rather than sent as
      // "0".
      if (AppDriverUtils.isPrivileged()) {
        queryParams.put("privileged", "1");
      }
      String query = AppDriverUtils.buildQuery(queryParams, this.siteKey);

      // No separator is inserted between siteId and path: with siteId "7" and path "i" the result
      // is the base URL, then "2.0.7i?", then the query.
      return AppDriverUtils.getBaseUrl() + "2.0." + this.siteId + path + "?" + query; }
    return "";
  }

  /**
   * An id of zero or less leaves out campaign_id and keeps path as given. A positive id adds
   * campaign_id, and if path is exactly "i" it is switched to "r", so id 5 with "i" requests the
   * "r" path.
   */
  public String buildCampaignUrl(String path, int id)
  {
    SortedMap queryParams = new TreeMap();

    TelephonyManager manager = (TelephonyManager)this.context.getSystemService(Context.TELEPHONY_SERVICE);
    String deviceId = AppDriverUtils.getDeviceId(manager, this.context);

    queryParams.put("identifier", this.identifier);
    queryParams.put("media_id", this.mediaId);

    queryParams.put("user", AppDriverUtils.encodeUserId(deviceId));

    queryParams.put("model", Build.MODEL);

    queryParams.put("system", Build.VERSION.RELEASE);

    queryParams.put("sdk_ver", "2.5");

    if (id > 0) {
      queryParams.put("campaign_id", String.valueOf(id));

      if (path.equals("i")) {
        path = "r";
      }
    }
    if (AppDriverUtils.isPrivileged())
      queryParams.put("privileged", "1");
    String query = AppDriverUtils.buildQuery(queryParams, this.siteKey);

    return AppDriverUtils.getBaseUrl() + "2.0." + this.siteId + path + "?" + query;
  }

  /**
   * The page size actually sent is parsed from the pageSize field, and no keyword is sent.
   */
  public String buildPagedUrl(String path, int page, int itemsize) {
    return buildPagedUrlWithKey(path, page, Integer.parseInt(this.pageSize), null);
  }

  public String buildPagedUrlWithKey(String path, int page, int itemsize, String keyword) {
    SortedMap queryParams = new TreeMap();

    TelephonyManager manager = (TelephonyManager)this.context.getSystemService(Context.TELEPHONY_SERVICE);
    String deviceId = AppDriverUtils.getDeviceId(manager, this.context);

    queryParams.put("identifier", this.identifier);

    queryParams.put("media_id", this.mediaId);

    queryParams.put("user", AppDriverUtils.encodeUserId(deviceId));

    queryParams.put("model", Build.MODEL);

    queryParams.put("system", Build.VERSION.RELEASE);

    queryParams.put("sdk_ver", "2.5");

    queryParams.put("pagesize", String.valueOf(itemsize));

    queryParams.put("pagenum", String.valueOf(page));
    // The "sk" key is added only when keyword is non-null.
    if (keyword != null) {
      queryParams.put("sk", keyword);
    }

    // Created on first use only and then stored, so every paged URL from this builder carries the
    // same timestamp, which buildTimestampUrl shares.
    if (this.timestamp < 0) {
      this.timestamp = AppDriverUtils.createTimestamp(13345668, 98775532);
    }

    queryParams.put("timestamp", String.valueOf(this.timestamp));

    if (AppDriverUtils.isPrivileged())
      queryParams.put("privileged", "1");
    String query = AppDriverUtils.buildQuery(queryParams, this.siteKey);

    return AppDriverUtils.getBaseUrl() + "2.0." + this.siteId + path + "?" + query;
  }

  public String buildPagedUrlWithKeyDefaultSize(String path, int page, String keyword)
  {
    return buildPagedUrlWithKey(path, page, Integer.parseInt(this.pageSize), keyword);
  }

  /**
   * Sends the same fields as buildBaseUrl plus the report text under "rp", placed into the map as
   * given.
   */
  public String buildReportUrl(String path, String report) {
    SortedMap queryParams = new TreeMap();

    TelephonyManager manager = (TelephonyManager)this.context.getSystemService(Context.TELEPHONY_SERVICE);
    String deviceId = AppDriverUtils.getDeviceId(manager, this.context);

    queryParams.put("identifier", this.identifier);

    queryParams.put("media_id", this.mediaId);

    queryParams.put("user", AppDriverUtils.encodeUserId(deviceId));

    queryParams.put("model", Build.MODEL);

    queryParams.put("system", Build.VERSION.RELEASE);

    queryParams.put("rp", report);

    queryParams.put("sdk_ver", "2.5");

    if (AppDriverUtils.isPrivileged())
      queryParams.put("privileged", "1");
    String query = AppDriverUtils.buildQuery(queryParams, this.siteKey);

    return AppDriverUtils.getBaseUrl() + "2.0." + this.siteId + path + "?" + query;
  }

  /**
   * Reports cached campaigns whose package appears in appInfo and whose status is still "0",
   * joining their ids with commas, and returns "" when nothing matches. Each reported entry is set
   * to status "1" inside the loop, before the URL exists. A later call, here or in
   * buildCampaignIdsUrl, therefore no longer includes it, even if this URL is never sent. No
   * privileged flag is added here.
   */
  public String buildSelectedCampaignsUrl(String path, AppInfo[] appInfo)
  {
    if (AppDriverConstants.cachedAppList.size() == 0) {
      return "";
    }
    StringBuilder tempids = new StringBuilder();

    int j = 0;
    for (int i = 0; i < AppDriverConstants.cachedAppList.size(); i++) {
      if ((PackageAddedReceiver.containsPackage(appInfo, AppDriverConstants.cachedAppList.getPackageName(i))) && (AppDriverConstants.cachedAppList.getStatus(i).equals("0")))
      {
        tempids.append(AppDriverConstants.cachedAppList.getCampaignId(i));
        tempids.append(",");
        AppDriverConstants.cachedAppList.setStatus(i, "1");
        j++;
      }
    }
    if (j > 0) {
      String campaignIds = tempids.toString().substring(0, tempids.toString().length() - 1);

      SortedMap queryParams = new TreeMap();

      TelephonyManager manager = (TelephonyManager)this.context.getSystemService(Context.TELEPHONY_SERVICE);
      String deviceId = AppDriverUtils.getDeviceId(manager, this.context);

      queryParams.put("identifier", this.identifier);

      queryParams.put("media_id", this.mediaId);

      queryParams.put("user", AppDriverUtils.encodeUserId(deviceId));

      queryParams.put("model", Build.MODEL);

      queryParams.put("system", Build.VERSION.RELEASE);

      queryParams.put("sdk_ver", "2.5");
      queryParams.put("campaigns", campaignIds);

      String query = AppDriverUtils.buildQuery(queryParams, this.siteKey);

      return AppDriverUtils.getBaseUrl() + "2.0." + this.siteId + path + "?" + query; }
    return "";
  }

  /**
   * The common parameter set with no extra keys; buildPlainUrl builds an identical map and URL.
   */
  public String buildBaseUrl(String path)
  {
    SortedMap queryParams = new TreeMap();

    TelephonyManager manager = (TelephonyManager)this.context.getSystemService(Context.TELEPHONY_SERVICE);
    String deviceId = AppDriverUtils.getDeviceId(manager, this.context);

    queryParams.put("identifier", this.identifier);

    queryParams.put("media_id", this.mediaId);

    queryParams.put("user", AppDriverUtils.encodeUserId(deviceId));

    queryParams.put("model", Build.MODEL);

    queryParams.put("system", Build.VERSION.RELEASE);

    queryParams.put("sdk_ver", "2.5");
    if (AppDriverUtils.isPrivileged())
      queryParams.put("privileged", "1");
    String query = AppDriverUtils.buildQuery(queryParams, this.siteKey);

    return AppDriverUtils.getBaseUrl() + "2.0." + this.siteId + path + "?" + query;
  }

  public String buildPageUrl(String path, int page) {
    return buildPagedUrl(path, page, Integer.parseInt(this.pageSize));
  }

  public String buildStatsUrl(String path, String packageName) {
    // The campaign id and the advertisement are both read from the cache entry found for
    // packageName.
    int index = AppDriverConstants.cachedAppList.indexOfPackage(packageName);
    String campaignId = AppDriverConstants.cachedAppList.getCampaignId(index);

    SortedMap queryParams = new TreeMap();

    TelephonyManager manager = (TelephonyManager)this.context.getSystemService(Context.TELEPHONY_SERVICE);
    // The network operator and SIM operator names are passed through encodeParam before going into
    // the map.
    String carrier = AppDriverUtils.encodeParam(manager.getNetworkOperatorName());
    String spn = AppDriverUtils.encodeParam(manager.getSimOperatorName());
    String deviceId = AppDriverUtils.getDeviceId(manager, this.context);

    SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this.context);
    String sendTime = sp.getString("send_time", null);

    String versionInfo = AppDriverUtils.getVersionInfo(packageName);

    // Only the first call stores the current time, written synchronously with commit(). Every
    // later call, from any builder, reads and sends that stored send_time from the default
    // SharedPreferences.
    if(sendTime == null){
      sendTime = AppDriverUtils.getCurrentTime();
      SharedPreferences.Editor ed = sp.edit();
      ed.putString("send_time", sendTime);
      ed.commit();
    }

    queryParams.put("_spn", spn);

    queryParams.put("media_id", this.mediaId);

    queryParams.put("vincent", versionInfo);

    queryParams.put("carrier", carrier);

    queryParams.put("model", Build.MODEL);

    queryParams.put("send_time", sendTime);

    queryParams.put("system", Build.VERSION.RELEASE);

    queryParams.put("user", AppDriverUtils.encodeUserId(deviceId));

    queryParams.put("advertisement", AppDriverConstants.cachedAppList.getAdvertisement(index));

    queryParams.put("campaign_id", campaignId);

    queryParams.put("sdk_ver", "2.5");
    String query = AppDriverUtils.buildQuery(queryParams, this.siteKey);
    // Stats URLs use the "5.0." prefix and carry no identifier or privileged parameter.
    return AppDriverUtils.getBaseUrl() + "5.0." + this.siteId + path + "?" + query;
  }

  public String buildPlainUrl(String path)
  {
    SortedMap queryParams = new TreeMap();

    TelephonyManager manager = (TelephonyManager)this.context.getSystemService(Context.TELEPHONY_SERVICE);
    String deviceId = AppDriverUtils.getDeviceId(manager, this.context);

    queryParams.put("identifier", this.identifier);

    queryParams.put("media_id", this.mediaId);

    queryParams.put("user", AppDriverUtils.encodeUserId(deviceId));

    queryParams.put("model", Build.MODEL);

    queryParams.put("system", Build.VERSION.RELEASE);

    queryParams.put("sdk_ver", "2.5");
    if (AppDriverUtils.isPrivileged())
      queryParams.put("privileged", "1");
    String query = AppDriverUtils.buildQuery(queryParams, this.siteKey);
    return AppDriverUtils.getBaseUrl() + "2.0." + this.siteId + path + "?" + query;
  }

  /**
   * Sends only user, media_id, campaign_id and sdk_ver under the "6.0." prefix, with campid placed
   * into the map as given.
   */
  public String buildCampaignClickUrl(String path, String campid)
  {
    SortedMap queryParams = new TreeMap();
    TelephonyManager manager = (TelephonyManager)this.context.getSystemService(Context.TELEPHONY_SERVICE);
    String deviceId = AppDriverUtils.getDeviceId(manager, this.context);

    queryParams.put("user", AppDriverUtils.encodeUserId(deviceId));

    queryParams.put("media_id", this.mediaId);

    queryParams.put("campaign_id", campid);

    queryParams.put("sdk_ver", "2.5");

    String query = AppDriverUtils.buildQuery(queryParams, this.siteKey);
    return AppDriverUtils.getBaseUrl() + "6.0." + this.siteId + path + "?" + query;
  }

  public String buildTimestampUrl(String path)
  {
    SortedMap queryParams = new TreeMap();

    TelephonyManager manager = (TelephonyManager)this.context.getSystemService(Context.TELEPHONY_SERVICE);
    String deviceId = AppDriverUtils.getDeviceId(manager, this.context);

    queryParams.put("identifier", this.identifier);

    queryParams.put("media_id", this.mediaId);

    queryParams.put("user", AppDriverUtils.encodeUserId(deviceId));

    queryParams.put("model", Build.MODEL);

    queryParams.put("system", Build.VERSION.RELEASE);

    queryParams.put("sdk_ver", "2.5");

    // Shares the lazily created timestamp with buildPagedUrlWithKey, so both kinds of URL from one
    // builder send the same value.
    if (this.timestamp < 0) {
      this.timestamp = AppDriverUtils.createTimestamp(13345668, 98775532);
    }
    queryParams.put("timestamp", String.valueOf(this.timestamp));

    if (AppDriverUtils.isPrivileged())
      queryParams.put("privileged", "1");
    String query = AppDriverUtils.buildQuery(queryParams, this.siteKey);

    return AppDriverUtils.getBaseUrl() + "2.0." + this.siteId + path + "?" + query;
  }
}
