/*
 * Callback that receives a single string result through onResult.
 */
package net.jalnedor.appdriver.sdk;

public interface ResultCallback {
	
	void onResult(final String resource);
	
}
