/*
 * Holds the offerwall's fixed English texts as static methods, each returning a constant. It also
 * keeps two static values changed at run time: mediaCurrency, which formatValue appends to points,
 * and the language data given to setLanguageData.
 */
package net.jalnedor.appdriver.sdk;

/**
 * The offerwall's labels and messages, and the settings a reply sets.
 */
public class AppDriverSettings
{
	/** The unit of the points, as the last list reply named it. */
	public static String mediaCurrency = "pt";

	/**
	 * Only setLanguageData writes this, and every label method returns the same text whatever it
	 * holds.
	 */
	private static String languageData = "";

	public static void setLanguageData(String language) { languageData = language; }

	public static String getTitle() { return "Offers"; }
	public static String getLabelText() { return "Your points"; }
	public static String getEmptyText() { return "No details."; }
	public static String getStatusTextOne() { return "Install the app to get the points."; }
	public static String getStatusTextTwo() { return "Points are given when the campaign is done."; }
	public static String getStatusTextThree() { return "Open"; }
	public static String getBannerTitle() { return "Details"; }
	public static String getCheckTitle() { return "Conditions"; }
	public static String getCheckPageTitle() { return "Check"; }
	/**
	 * The prefix is joined with a numeric code, as in "Error 8006" when CacheRunnable fails to
	 * report the installed apps.
	 */
	public static String getErrorPrefix() { return "Error "; }
	public static String activeLabel() { return "Get"; }
	public static String inactiveLabel() { return "Done"; }
	public static String inactiveTypeFourLabel() { return "Closed"; }
	/**
	 * This text and progressLabel end with a space, so whatever is appended after them stays
	 * apart.
	 */
	public static String downloadingMessage() { return "Downloading "; }
	public static String progressLabel() { return "Progress: "; }
	public static String downloadCompleteMessage() { return "Download complete. Tap to install."; }
	public static String downloadFailedMessage() { return "Download failed."; }
	public static String storageUnavailableMessage() { return "Storage is not available."; }
	public static String unexpectedStatusMessage() { return "Unexpected download status."; }
	public static String downloadStartedTicker() { return "Download started"; }
	public static String downloadFinishedTicker() { return "Download finished"; }
}
