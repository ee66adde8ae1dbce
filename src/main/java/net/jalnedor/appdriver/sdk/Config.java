package net.jalnedor.appdriver.sdk;

/**
 * Run-wide settings and the timing log of the offerwall's loading.
 */
class Config
{
	static boolean legacyMode = false;
	/**
	 * AdHandler shows this text in a dialog on MSG_CODE_MATCHED.
	 */
	static String logText = "";
	static long startTime = 0;
	static long totalTime = 0;
}
