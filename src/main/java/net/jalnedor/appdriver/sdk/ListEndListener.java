package net.jalnedor.appdriver.sdk;

/**
 * Told when the last row of the list comes into view.
 */
interface ListEndListener
{
	/**
	 * No position or count is passed. The listener keeps its own state about which page comes
	 * next.
	 */
	void onListEnd();
}
