package net.jalnedor.appdriver.sdk;

/**
 * Told when the user asks for the check page from the list.
 */
interface CheckStartListener
{
	/**
	 * The list's footer always passes false.
	 */
	void onCheckStart(boolean refresh);
}
