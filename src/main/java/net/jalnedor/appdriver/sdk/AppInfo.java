package net.jalnedor.appdriver.sdk;

import java.io.Serializable;

/**
 * An app installed on the device.
 */
public class AppInfo implements Serializable
{
	/**
	 * Kept fixed so that serialized copies stay readable while the fields stay compatible.
	 */
	private static final long serialVersionUID = 1L;

	public String label;
	public String packageName;
	public String versionName;
	public int versionCode;
}
