package net.jalnedor.appdriver.sdk;

import android.app.Activity;
import android.view.View;

/**
 * The header's back button: one step back, and on the list it closes the offerwall.
 */
class BackButtonListener implements View.OnClickListener
{
	final AdLayout view;
	BackButtonListener(AdLayout obj)
	{
		view = obj;
	}
	@Override
	public void onClick(View clicked)
	{
		// handleBack returns false when there is no step left. The activity is then finished; when
		// the context is not an Activity, nothing happens.
		if (!view.handleBack() && view.context instanceof Activity) {
			((Activity) view.context).finish();
		}
	}
}
