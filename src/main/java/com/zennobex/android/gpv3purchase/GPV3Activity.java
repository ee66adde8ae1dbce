/*
 * Activity base that owns one GPV3Purchase for its lifetime. It is created after the parent's
 * onCreate and freed before the parent's onDestroy. It also gets the first chance at each activity
 * result, so the billing flow's reply reaches it; only results it does not handle go to the
 * superclass.
 */
package com.zennobex.android.gpv3purchase;

import android.content.Intent;
import android.os.Bundle;

import com.zennobex.android.jgxcore.SimpleActivity;

public class GPV3Activity extends SimpleActivity{
    GPV3Purchase mGPV3Platform = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mGPV3Platform = new GPV3Purchase(this);
	}
	@Override
	protected void onDestroy() {
		mGPV3Platform.free();
		super.onDestroy();
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		boolean handled = mGPV3Platform.handleActivityResult(requestCode, resultCode, data);
        if (!handled) {
        	super.onActivityResult(requestCode, resultCode, data);
        }
	}
}
