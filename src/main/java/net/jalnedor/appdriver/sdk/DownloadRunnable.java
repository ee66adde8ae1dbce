/*
 * Runs MultiThreadDownloader.openOrDownload on whatever thread runs it, and discards any exception
 * it throws.
 */
package net.jalnedor.appdriver.sdk;

class DownloadRunnable implements Runnable
{
	final MultiThreadDownloader downloader;
	private final int campaignStatus;
	private final String appId;
	DownloadRunnable(MultiThreadDownloader obj, String appId, int campaignStatus)
	{
		downloader = obj;
		this.appId = appId;
		this.campaignStatus = campaignStatus;
	}

	@Override
	public void run()
	{
		try
		{
			// The downloader's url field is read when the thread runs, not when this object is
			// built, so it holds whatever URL startDownload stored most recently.
			downloader.openOrDownload(downloader.url, appId, campaignStatus);
		    
		}
		catch (Exception e)
		{
		
		}
		
	}
}
