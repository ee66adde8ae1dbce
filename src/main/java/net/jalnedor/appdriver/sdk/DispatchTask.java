package net.jalnedor.appdriver.sdk;

/**
 * Runs what the offerwall dispatched off the UI thread (opening the selected campaign, or
 * showing the offerwall) and reports it when it fails.
 */
class DispatchTask implements Runnable
{
	final AdLayout view;
	private final int mode;
	DispatchTask(AdLayout obj, int mode)
	{
		view = obj;
		this.mode = mode;
	}

	void launch()
	{
		// Every launch starts a new thread, so run never runs on the UI thread.
		new Thread(this).start();
	}

	@Override
	public void run()
	{
		if (mode == AdLayout.MSG_OPEN) {
			// selectedIndex is read when the thread runs, not when the task was made.
			view.downloadItem(view.selectedIndex);
		} else if (!view.start(view.context)) {
			// The error text carries the mode as its code.
			view.showErrorMessage(AppDriverSettings.getErrorPrefix() + mode);
		}
	}
}
