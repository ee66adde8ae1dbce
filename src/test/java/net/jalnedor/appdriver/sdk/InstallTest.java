/*
 * Tests the offerwall's install flow through the Offerwall helper, which opens the wall backed by
 * a local server. getApp taps a row and then its detail's button. downloaded finds the .apk in the
 * app's external files folder. startedInstall waits for an activity started with the
 * package-archive MIME type and takes it. The tests follow a download to its install intent,
 * notification and conversion report, check when an existing archive is reused or fetched again,
 * and check the toast shown for each download failure.
 */
package net.jalnedor.appdriver.sdk;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Environment;
import android.view.View;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.impl.conn.PoolingClientConnectionManager;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class InstallTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private final NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
	private Offerwall wall;

	@Before
	public void start() throws Exception {
		// External storage is mounted before each test; the last test switches it to removed to
		// reach the storage-unavailable toast.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		wall = new Offerwall().open();
	}

	@After
	public void stop() {
		wall.close();
	}

	/** The detail's bottom button, as the user taps it. */
	private void getApp(int row) {
		wall.tapRow(row);
		((View) wall.field("closeButton")).performClick();
	}

	private File downloaded() {
		// listFiles gives null when the folder cannot be listed, and if there are several archives
		// the first one listed is taken.
		File[] files = app.getExternalFilesDir(null).listFiles((dir, name) -> name.endsWith(".apk"));
		return files == null || files.length == 0 ? null : files[0];
	}

	private Intent startedInstall() throws Exception {
		Offerwall.waitFor(() -> {
			// peek leaves the intent in the queue, so the getNextStartedActivity call below takes
			// it.
			Intent next = shadowOf(app).peekNextStartedActivity();
			return next != null && "application/vnd.android.package-archive".equals(next.getType());
		});
		return shadowOf(app).getNextStartedActivity();
	}

	@Test
	public void downloadInstallAndConversionReachTheScreen() throws Exception {
		List<Integer> checks = new ArrayList<Integer>();
		wall.layout.setCheckListener(checks::add);
		getApp(0);
		Intent install = startedInstall();
		File apk = downloaded();
		assertEquals(Uri.fromFile(apk), install.getData());
		Offerwall.waitFor(() -> !wall.layout.loadingDialog.isShowing());
		// The single download notification must be ongoing, which the FLAG_NO_CLEAR bit shows.
		Offerwall.waitFor(() -> shadowOf(notifications).getAllNotifications().size() == 1
				&& (shadowOf(notifications).getAllNotifications().get(0).flags & android.app.Notification.FLAG_NO_CLEAR) != 0);

		PackageInfo info = new PackageInfo();
		info.packageName = "com.example.starminer";
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = info.packageName;
		// The package is registered with a launcher activity before the package-added broadcast
		// goes out, so it can be started after install.
		shadowOf(app.getPackageManager()).installPackage(info);
		ComponentName main = new ComponentName(info.packageName, info.packageName + ".Main");
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
		IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, launcher);
		app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + info.packageName)));

		// After install, row 0's reported flag turns to 1 and a "100 pt" toast shows. The app is
		// started, the server sees the conversion request, the notification is gone, the wall is
		// back in list mode and the last check value is 0.
		Offerwall.waitFor(() -> "1".equals(AppDriverConstants.cachedAppList.getReported(0)));
		Offerwall.waitFor(() -> ShadowToast.getTextOfLatestToast() != null && ShadowToast.getTextOfLatestToast().equals("100 pt"));
		assertEquals(info.packageName, shadowOf(app).getNextStartedActivity().getComponent().getPackageName());
		assertTrue(wall.server.requests().contains("5.0.1001a"));
		assertEquals(0, shadowOf(notifications).getAllNotifications().size());
		assertEquals(AdLayout.MODE_LIST, wall.layout.getMode());
		assertEquals(Integer.valueOf(0), checks.get(checks.size() - 1));
	}

	@Test
	public void anArchiveOfTheSameVersionIsInstalledAtOnceAndAnotherIsFetchedAgain() throws Exception {
		byte[] real = new java.net.URL(wall.server.baseUrl() + "apk/101.apk").openStream().readAllBytes();
		File shared = new File(Environment.getExternalStorageDirectory(), "apk" + real.length + ".apk");
		// The shared file has the real archive's length in its name and size but is all zeros, so
		// its contents do not match.
		java.nio.file.Files.write(shared.toPath(), new byte[real.length]);
		getApp(0);
		assertNotEquals("a file others can write is not installed", Uri.fromFile(shared), startedInstall().getData());
		File apk = downloaded();
		assertArrayEquals(real, java.nio.file.Files.readAllBytes(apk.toPath()));
		long length = apk.length();
		// Cutting the archive to half its length makes the next tap fetch it again, which restores
		// its full length.
		try (RandomAccessFile file = new RandomAccessFile(apk, "rw")) {
			file.setLength(length / 2);
		}
		((View) wall.field("closeButton")).performClick();
		startedInstall();
		assertEquals(length, apk.length());

		notifications.cancelAll();
		long modified = apk.lastModified();
		// Moving the modified time back 60 seconds and finding it unchanged after the tap shows
		// the complete file was installed as it was, with no new download and so no notification.
		apk.setLastModified(modified - 60000);
		((View) wall.field("closeButton")).performClick();
		startedInstall();
		assertEquals(modified - 60000, apk.lastModified());
		assertEquals(0, shadowOf(notifications).getAllNotifications().size());
		PoolingClientConnectionManager pool = (PoolingClientConnectionManager) AppDriverUtils.getHttpClient().getConnectionManager();
		// The wait lasts until every pooled HTTP connection has been returned once the downloads
		// end.
		Offerwall.waitFor(() -> pool.getTotalStats().getLeased() == 0);
	}

	@Test
	public void downloadFailuresAndRepeatsShowTheirMessages() throws Exception {
		MultiThreadDownloader downloader = wall.field("downloader");
		// A URL from buildPlainUrl("ei") is expected to end in the download-failed toast, leaving
		// no notification.
		downloader.startDownload(wall.layout.urlBuilder.buildPlainUrl("ei"), "com.example.tiny", "0");
		Offerwall.waitFor(() -> AppDriverSettings.downloadFailedMessage().equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(0, shadowOf(notifications).getAllNotifications().size());

		downloader.startDownload(wall.server.baseUrl() + "apk/101.apk", "com.example.starminer", "0");
		// Starting the same download a second time shows the downloading message, and the first
		// download still ends in an install.
		downloader.startDownload(wall.server.baseUrl() + "apk/101.apk", "com.example.starminer", "0");
		Offerwall.waitFor(() -> AppDriverSettings.downloadingMessage().equals(ShadowToast.getTextOfLatestToast()));
		startedInstall();

		// This URL ends in an activity started with the URL itself as its data.
		downloader.startDownload(wall.server.baseUrl() + "2.0.1001cd", "com.example.tinychef", "5");
		Offerwall.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
		assertEquals(Uri.parse(wall.server.baseUrl() + "2.0.1001cd"), shadowOf(app).getNextStartedActivity().getData());

		// With storage removed, the download ends at the storage-unavailable toast.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		downloader.startDownload(wall.server.baseUrl() + "apk/102.apk", "com.example.puzzlegarden", "0");
		Offerwall.waitFor(() -> AppDriverSettings.storageUnavailableMessage().equals(ShadowToast.getTextOfLatestToast()));
	}
}
