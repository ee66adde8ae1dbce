package net.jalnedor.appdriver.sdk;

/**
 * The identifier a developer's app gives the SDK.
 */
public class AppDriverDeveloper
{
	/**
	 * Starts empty. It is static, so one value holds for the whole process.
	 */
	public static String _identifier = "";
}
