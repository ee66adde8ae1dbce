/*
 * Sets four properties on mMainApp before calling the inherited onCreate, so they are already set
 * when the parent classes' onCreate code runs.
 */
package com.zennobex.android.galaxy2en;

import android.os.Bundle;

import com.zennobex.android.gpv3purchase.GPV3Activity;

public class SampleActivity extends GPV3Activity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		mMainApp.setProperty("ADMOB_PUBLISHER_ID", "YOUR_ADMOB_PUBLISHER_ID");
		mMainApp.setProperty("PAYPAL_LIVE_ID", "YOUR_PAYPAL_LIVE_ID");
		mMainApp.setProperty("PAYPAL_RECIPIENT", "recipient@payments.example");
		mMainApp.setProperty("MO9_APPID", "YOUR_MO9_APPID");

		super.onCreate(savedInstanceState);
	}
}
