/*
 * Posts download notifications keyed by app ID and starts package installs. The constructor builds
 * one Notification and one empty-intent PendingIntent, and these are refilled for each progress
 * update. The finished state gets a fresh notification that opens the installer. installApk starts
 * the install screen and registers a static PackageAddedReceiver with this helper as its callback.
 * onResult then cancels that app's notification and passes the ID on to the listener given at
 * construction.
 */
package net.jalnedor.appdriver.sdk;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;
import java.util.HashMap;

public class NotificationHelper implements ResultCallback
{
	private Context context;
	private NotificationManager notificationManager;
	/**
	 * Reused for every progress update, so all apps' progress notifications share its icon, ticker
	 * and flags.
	 */
	private Notification notification;
	private PendingIntent pendingIntent;
	private ResultCallback listener;
	private HashMap<String, Integer> notificationIds;
	/**
	 * Static, so one receiver object is shared by every helper in the process and registered again
	 * on each installApk.
	 */
	private static PackageAddedReceiver receiver;

	public NotificationHelper(Context context, ResultCallback instance)
	{
		this.context = context;
		notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		notification = new Notification(
				android.R.drawable.stat_sys_download, AppDriverSettings.downloadStartedTicker(),
				System.currentTimeMillis());
		Intent notificationIntent = new Intent();
		pendingIntent = PendingIntent.getActivity(context, 0,
				notificationIntent, 0);
		notification.flags = Notification.FLAG_AUTO_CANCEL;
		notification.sound = null;
		this.listener = instance;
		notificationIds = new HashMap<String, Integer>();
	}

	private Intent createInstallIntent(File targetFile)
	{
		Intent intent = new Intent();
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		intent.setAction(Intent.ACTION_VIEW);

		String nameWithExtension = targetFile.getName();
		// Takes the text after the last dot, so "apk2048.apk" gives "apk"; a name with no dot
		// yields the whole name, since lastIndexOf returns -1.
		String fileExtension = nameWithExtension.substring(nameWithExtension
				.lastIndexOf(".") + 1, nameWithExtension.length());

		// Any extension other than apk, in any letter case, gets the "*" type.
		String type = "*";

		if (fileExtension.toLowerCase().equals("apk"))
		{
			type = "application/vnd.android.package-archive";
		}

		intent.setDataAndType(Uri.fromFile(targetFile), type);
		return intent;
	}

	/**
	 * IDs are handed out in first-seen order: the first app gets 0, the next 1, and so on. An app
	 * keeps its ID for this helper's lifetime, since entries are never removed.
	 */
	private int getNotificationId(String appId)
	{
		int id = -1;
		if (null != notificationIds.get(appId))
		{
			id = notificationIds.get(appId);
		}
		else
		{
			notificationIds.put(appId, notificationIds.size());
			id = notificationIds.get(appId);
		}

		return id;
	}

	/**
	 * Builds the same ACTION_VIEW intent as createInstallIntent and starts it at once; versionCode
	 * is not used.
	 */
	public void installApk(File targetFile, int versionCode)
	{
		Intent intent = new Intent();
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		intent.setAction(Intent.ACTION_VIEW);

		String nameWithExtension = targetFile.getName();
		String fileExtension = nameWithExtension.substring(nameWithExtension
				.lastIndexOf(".") + 1, nameWithExtension.length());

		String type = "*";

		if (fileExtension.toLowerCase().equals("apk"))
		{
			type = "application/vnd.android.package-archive";
		}

		intent.setDataAndType(Uri.fromFile(targetFile), type);

		context.startActivity(intent);

		if(null == receiver) {
			receiver = new PackageAddedReceiver();
		}
		// Registers after starting the installer, so that a later package-added broadcast calls
		// back into onResult here.
		receiver.register(context, this);
	}

	public void cancelNotification(String appId)
	{
		notificationManager.cancel(getNotificationId(appId));
	}

	public void showInstallNotification(String title, String description,
			File targetFile, String appId)
	{
		Intent installIntent = createInstallIntent(targetFile);

		PendingIntent installActivity = PendingIntent.getActivity(context, 0,
				installIntent, 0);

		Notification notification = new Notification(
				android.R.drawable.stat_sys_download_done,
				AppDriverSettings.downloadFinishedTicker(), System.currentTimeMillis());

		notification.setLatestEventInfo(context.getApplicationContext(),
				title, description, installActivity);

		// The no-clear flag keeps the install entry in the shade until cancelNotification removes
		// it, which onResult does after a package is added.
		notification.flags |= Notification.FLAG_NO_CLEAR;

		notification.defaults |= Notification.DEFAULT_SOUND;

		// Uses the same ID as this app's progress notification, so it replaces that notification.
		notificationManager.notify(getNotificationId(appId), notification);
	}

	public void showProgressNotification(String title, String description,
			String appId)
	{

		// Changes the shared notification before posting it under the app's ID.
		notification.setLatestEventInfo(context.getApplicationContext(), title,
				description, pendingIntent);

		notificationManager.notify(getNotificationId(appId), notification);
	}

	@Override
	public void onResult(String appId)
	{
		cancelNotification(appId);
		listener.onResult(appId);
	}
}
