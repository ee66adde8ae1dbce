/*
 * Either downloads an app package or opens a link for an ad campaign. startDownload is
 * synchronized; it records app ID and URL in pendingUrls, stores the URL in the shared url field
 * and starts a DownloadRunnable thread. That thread calls openOrDownload, which does one of three
 * things: it opens the URL in a viewer, it installs an existing file whose version code matches,
 * or it streams the response to external storage through saveEntity with progress notifications.
 * Toasts reach the UI through the handler, and removeTask clears the pending entry for an app.
 */
package net.jalnedor.appdriver.sdk;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.webkit.URLUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.HashMap;

import org.apache.http.HttpEntity;

public class MultiThreadDownloader
{
	public final String tag = "AppDriverMulThreadDownloader";
	/**
	 * A progress notification is posted once every 200 reads, which with the 128-byte buffer is at
	 * most every 25,600 bytes.
	 */
	private int chunkInterval = 200;
	private Context context;
	private NotificationHelper notifier;
	private RequestListener progressCallbacks;
	private ResultCallback listener;
	/**
	 * Written by startDownload and read by the download thread and saveEntity; it holds the latest
	 * URL, not one per task.
	 */
	String url = "";
	private final int statusIdle = -1;
	private final int statusStart = 0;
	private final int statusDone = 1;
	private final int statusError = 2;
	private final int statusRunning = 1;
	/**
	 * Text for the next toast, written by showToast and read by DownloadToastHandler when it
	 * handles the message.
	 */
	String message;
	private Handler handler;
	
	/**
	 * Maps each app ID to the URL of its pending task; while an entry stays, a repeat start with
	 * the same URL and status below 4 is refused.
	 */
	private HashMap<String, String> pendingUrls;
	public MultiThreadDownloader(Context context, ResultCallback instance, RequestListener progressCallbacks)
	{
		this.context = context;
		this.listener = instance;
		this.progressCallbacks = progressCallbacks;
		this.notifier = new NotificationHelper(context, this.listener);
		handler = new DownloadToastHandler(this, context);
		pendingUrls = new HashMap<String, String>();
	}
	
	
	private boolean isNewUrl(String itemId, String url)
	{
		boolean newURL = false;
		
		// True when the app has no entry or a different URL; for example, a stored "u1" against a
		// new "u2" counts as new.
		if ( null == pendingUrls.get(itemId) || !pendingUrls.get(itemId).equals(url) ) 
		{
			newURL = true;
		}
		return newURL;
	}
	
	private void showErrorAndCancel(String appId)
	{
		showToast(AppDriverSettings.downloadFailedMessage());
		notifier.cancelNotification(appId);
		removeTask(appId);
	}
	void openOrDownload(String appUrl, String appId, int campaignStatus)
	{
		int status = statusStart;
		// The app's own folder on external storage, where other apps cannot put a file to install.
		String destinationFileName = context.getExternalFilesDir(null).getAbsolutePath();

		// A campaign status below 4 downloads a package; 4 and above opens appUrl with ACTION_VIEW
		// instead and leaves pendingUrls alone.
		if(campaignStatus < 4) {
			DownloadRequest request = AppDriverUtils.fetchDownloadRequest(appUrl, campaignStatus);
			// With no request, the pending entry is dropped so that the same URL can be started
			// again.
			if (request == null)
			{
				removeTask(appId);
				showToast(AppDriverSettings.getErrorPrefix());
				progressCallbacks.onStart();
			}
			else
			{
				destinationFileName += "/" + request.getFileName();
				int versionCode = request.getVersionCode();
				File localFile = new File(destinationFileName);
				// With no local file the status stays statusStart. With a file, it becomes
				// statusDone when the archive version code equals the server's and statusError
				// otherwise. For example, local 12 and server 13 give statusError, so the file is
				// deleted and downloaded again.
				if (AppDriverUtils.fileExists(destinationFileName)) {
					int archiveVersionCode = AppDriverUtils.readArchiveVersionCode(destinationFileName);
					if (archiveVersionCode == versionCode)
					{
						status = statusDone;
					}
					else
					{
						status = statusError;
					}
				}
				
				switch (status) {
					case statusError : {
						progressCallbacks.onFinish();
						AppDriverUtils.deleteFile(destinationFileName);
						saveEntity(request, appId);
					}
						break;
					case statusDone : {
						progressCallbacks.onFinish();
						// The existing file is used, so the open request is aborted without
						// reading its body.
						request.abort();
						notifier.installApk(localFile, versionCode);
						this.removeTask(appId);
					}
						break;
					case statusStart : {
						progressCallbacks.onFinish();
						saveEntity(request, appId);
					}
						break;
					case statusIdle : {
						showErrorAndCancel(appId);
						progressCallbacks.onStart();
					}
						break;
					default : {
						showToast(AppDriverSettings.unexpectedStatusMessage());
						removeTask(appId);
						progressCallbacks.onStart();
					}
				}
			}
		}else {
			progressCallbacks.onFinish();
			
			Intent intent = new Intent( Intent.ACTION_VIEW, Uri.parse(appUrl) );
			context.startActivity( intent );
			
		}
	}
	private void saveEntity(DownloadRequest request, String appId)
	{
		String localFilePath = "";
		try
		{
	        // The check uses the url field set by startDownload; a URL that is not a network URL
	        // returns here, and the finally block still aborts the request.
	        if(! URLUtil.isNetworkUrl(url)) {
	            return;
	        } else {
	            String sdpath = context.getExternalFilesDir(null).getAbsolutePath();
	            HttpEntity entity = request.getEntity();
	            long totalSize = entity.getContentLength();
	            // A content length of 100 bytes or less, or an unknown length of -1, takes the
	            // failure path instead of saving.
	            if (totalSize > 100) {
		            InputStream inputStream = entity.getContent();
		            
		            // For example, a 204,800-byte body is saved as "apk204800.apk" in the app's
		            // external files directory, so the name depends only on the content length.
		            String fileName = "apk"+totalSize;
		            String exts = "apk";
		            
		    		fileName = fileName + "." + exts;
		    		
					String downloadingNotificationTitle = AppDriverSettings.downloadingMessage() + fileName;
					String downloadingNotificationText = AppDriverSettings.progressLabel() + 0 + "%";
		
		
					notifier.showProgressNotification(downloadingNotificationTitle,
							downloadingNotificationText, appId);
					
		            localFilePath = sdpath + "/" + fileName;
		            FileOutputStream output = new FileOutputStream(localFilePath);
		
					int tempSize = 128;
					
		            byte[] buffer = new byte[tempSize];
		            int available = 0;
		            int progressSize = 0;
		            int chunk = 0;
		            int percentage = 0;
		            while((available = inputStream.read(buffer)) > 0) 
		            {
		                progressSize += available;
		                chunk++;
		                // Integer percentage of bytes so far; for example, 51,200 of 204,800 gives
		                // 25, and the int cast truncates any fraction.
		                percentage =(int) (((float) progressSize / (int) totalSize) * 100);
		                if (chunkInterval == chunk) {
		                    chunk = 0;
							downloadingNotificationTitle = AppDriverSettings.downloadingMessage()+ fileName;
							downloadingNotificationText = AppDriverSettings.progressLabel() + percentage	+ "%";
		                    notifier.showProgressNotification(downloadingNotificationTitle, downloadingNotificationText, appId);
		                }           
		                     
		                output.write(buffer, 0, available);
		                
		            }
		            output.close();
		           
	
					// The pending entry is cleared before the install starts, so from here on a
					// new startDownload with the same URL is accepted.
					this.removeTask(appId);
	                progressCallbacks.onError(appId);
					
					File localFile = new File(localFilePath);
					this.notifier.installApk(localFile, (int)totalSize);
					
					downloadingNotificationTitle = fileName;
					String notificationDownloadCompleteText = AppDriverSettings.downloadCompleteMessage();
					this.notifier.showInstallNotification(downloadingNotificationTitle,	notificationDownloadCompleteText, localFile, appId);
					
		            if (inputStream != null) {
		                inputStream.close();
	                }
	            } else {
	                AppDriverUtils.deleteFile("");
	                this.showErrorAndCancel(appId);
	            }
            }
		}
		catch(Exception e)
		{
			// Any exception, including a failed read, shows the failure toast, cancels the app's
			// notification, drops the pending entry and deletes the partly written file.
			this.showErrorAndCancel(appId);
			AppDriverUtils.deleteFile(localFilePath);
		}
		finally {
			// Runs on every exit, including the early return for a URL that is not a network URL.
			request.abort();
		}
	}

	private void showToast(String message)
	{
		
		// Stored before the message is sent; if two calls come before the handler runs, both
		// toasts show the later text.
		this.message = message;
		handler.sendEmptyMessage(1);
	}
	
	public synchronized void startDownload(String url, String appId, String status)
	{
		// status must parse as an integer, or NumberFormatException escapes before pendingUrls
		// changes.
		int campaignStatus = Integer.parseInt(status);
		// A new or changed URL is recorded. The same URL again with status below 4 only shows the
		// downloading toast and returns, while status 4 and above goes on.
		if(isNewUrl(appId, url)) {
			pendingUrls.put(appId, url);
		}else {
			if(campaignStatus < 4) {
				showToast( AppDriverSettings.downloadingMessage() );
				return;
			}
		}
		// Required because openOrDownload resolves the external files directory before it
		// branches.
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED))
		{
			this.url = url;
			try
			{
				DownloadRunnable downloadRunnable = new DownloadRunnable(this, appId, campaignStatus);
				new Thread(downloadRunnable).start();
				
			}
			catch (Exception e)
			{
				removeTask(appId);
			}
		}
		else
		{
			showToast(AppDriverSettings.storageUnavailableMessage() );
			removeTask(appId);
		}
	}
	/**
	 * Synchronized like startDownload, so removals from the download thread do not interleave with
	 * a start's check and put on pendingUrls.
	 */
	public synchronized void removeTask(String appId)
	{
		pendingUrls.remove(appId);
	}

}
