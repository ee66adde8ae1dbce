/*
 * Switches on msg.what to update the AdLayout it was built with. Depending on the message, it
 * closes the loading dialog, opens or closes the download progress dialog, refreshes the list or
 * the header, or shows a toast. An ad result also tells the layout's check listener its code, and
 * codes that match no case are ignored.
 */
package net.jalnedor.appdriver.sdk;

import android.app.AlertDialog;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

/**
 * The UI side of the offerwall: every message that AdLayout and its helpers send from their
 * threads is shown here, on the thread that made the layout.
 */
class AdHandler extends Handler
{
	/**
	 * These codes share one switch with AdLayout's MSG_ constants, so each must differ from those
	 * for the case labels to compile.
	 */
	static final int MSG_DOWNLOAD_START = 2;
	static final int MSG_DOWNLOAD_END = 3;
	static final int MSG_LIST_LOADED = 88888823;
	static final int MSG_CODE_MATCHED = 88888825;
	static final int MSG_REFRESH_LIST = 88888826;
	static final int MSG_AD_RESULT = 88888827;
	static final int MSG_ERROR_TEXT = -88888823;

	final AdLayout view;
	AdHandler(AdLayout obj)
	{
		view = obj;
	}

	private void dismissProgress()
	{
		if (view.loadingDialog != null && view.loadingDialog.isShowing()) {
			view.loadingDialog.dismiss();
		}
	}

	private void show(String text)
	{
		Toast.makeText(view.context, text, Toast.LENGTH_LONG).show();
	}

	@Override
	public void handleMessage(Message msg)
	{
		switch (msg.what) {
		case AdLayout.MSG_PROGRESS_SHOW:
			if (view.loadingDialog != null) {
				view.loadingDialog.show();
			}
			break;
		case MSG_DOWNLOAD_START:
			view.showProgressDialog();
			view.progressDialog.show();
			break;
		case MSG_DOWNLOAD_END:
			if (view.progressDialog != null) {
				view.progressDialog.dismiss();
			}
			dismissProgress();
			break;
		case MSG_LIST_LOADED:
			dismissProgress();
			view.updateHeader();
			view.showMode(AdLayout.MODE_LIST);
			break;
		case MSG_REFRESH_LIST:
			dismissProgress();
			view.refreshList();
			view.resetList();
			break;
		// msg.obj must be an AdResult; formatValue with mode 1 appends the media currency, so a
		// point value of 50 shows "50 pt" with the default unit.
		case MSG_AD_RESULT: {
			AdResult result = (AdResult) msg.obj;
			show(AppDriverUtils.formatValue(String.valueOf(result.getPoint()), 1));
			if (view.checkListener != null) {
				view.checkListener.onCheck(result.getCode());
			}
			view.updateHeader();
			break;
		}
		case MSG_CODE_MATCHED:
			new AlertDialog.Builder(view.context).setMessage(Config.logText).show();
			break;
		// Failures always close the loading dialog, but reset the list only once its adapter
		// exists.
		case AdLayout.MSG_FAIL:
		case AdLayout.MSG_ERROR:
			dismissProgress();
			if (view.listAdapter != null) {
				view.resetList();
			}
			break;
		// Here msg.obj must be a String, which is shown as a long toast.
		case MSG_ERROR_TEXT:
			dismissProgress();
			show((String) msg.obj);
			break;
		}
	}
}
