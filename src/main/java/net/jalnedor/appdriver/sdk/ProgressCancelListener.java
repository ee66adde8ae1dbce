package net.jalnedor.appdriver.sdk;

import android.content.DialogInterface;

class ProgressCancelListener implements DialogInterface.OnCancelListener
{
	final AdLayout view;
	ProgressCancelListener(AdLayout obj)
	{
		view = obj;
	}
	@Override
	public void onCancel(DialogInterface dialog)
	{
		dialog.dismiss();
	}
}
