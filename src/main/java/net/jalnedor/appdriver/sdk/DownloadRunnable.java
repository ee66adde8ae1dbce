package net.jalnedor.appdriver.sdk;

class DownloadRunnable implements Runnable
{
	final MultiThreadDownloader downloader;
	private final int retryCount;
	private final String appId;
	DownloadRunnable(MultiThreadDownloader obj, String appId, int retry)
	{
		downloader = obj;
		this.appId = appId;
		retryCount = retry;
	}

	@Override
	public void run()
	{
		try
		{
			downloader.openOrDownload(downloader.url, appId, retryCount);
		    
		}
		catch (Exception e)
		{
		
		}
		
	}
}
