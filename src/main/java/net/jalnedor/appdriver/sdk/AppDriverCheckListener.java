package net.jalnedor.appdriver.sdk;

/**
 * An app's listener for the offerwall's checks: told 0 when the offerwall loads its settings, and
 * the code of each ad result.
 */
public interface AppDriverCheckListener
{
	/**
	 * From AdHandler this is called on the thread that made the layout.
	 */
	void onCheck(int code);
}
