package net.jalnedor.appdriver.sdk;

import android.provider.BaseColumns;

/**
 * Holder for the {@link BaseColumns} column names.
 */
public final class AppDriverColumns implements BaseColumns {
	/**
	 * Private so the class cannot be instantiated. It exists only to expose the BaseColumns names.
	 */
	private AppDriverColumns() {
	}
}
