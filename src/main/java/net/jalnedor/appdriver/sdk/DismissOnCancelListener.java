/*
 * Dismisses a dialog when it is cancelled; the stored AdLayout is not used by the handler.
 */
package net.jalnedor.appdriver.sdk;

import android.content.DialogInterface;

class DismissOnCancelListener implements DialogInterface.OnCancelListener
{
	final AdLayout view;
	DismissOnCancelListener(AdLayout obj)
	{
		view = obj;
	}
	@Override
	public void onCancel(DialogInterface dialog)
	{
		dialog.dismiss();
	}

}
