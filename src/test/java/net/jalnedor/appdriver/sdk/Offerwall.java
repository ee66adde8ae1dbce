/*
 * Drives the offerwall activity under Robolectric for the end-to-end tests. The constructor starts
 * a local AppDriverServer and points the SDK at it through a system property. It also clears the
 * SDK's static caches and the NotificationHelper receiver, so each test begins like a new app
 * process. open() must run before the other helpers, because it sets controller, activity and
 * layout. The other helpers read private views from the layout by reflection, render adapter rows
 * as text, and send taps and back keys, idling the main looper afterwards so posted work has run
 * before the test checks anything.
 */
package net.jalnedor.appdriver.sdk;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import appdriverserver.AppDriverServer;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

/** The offerwall as a user starts it, against a fresh AppDriver server stand-in. */
class Offerwall {
	/**
	 * Tests read baseUrl() and requests() from this server to build expected URLs and to check
	 * which calls the SDK made.
	 */
	final AppDriverServer server;
	ActivityController<AdActivity> controller;
	AdActivity activity;
	AdLayout layout;

	/** A fresh app process: the SDK's static state starts empty. */
	Offerwall() throws Exception {
		// The server checks every API query's digest against this key, so it must be the key the
		// SDK signs with; any other key turns API calls into 403 answers.
		server = new AppDriverServer("YOUR_SITE_KEY");
		// This must be set before any SDK code runs, so that every request goes to this server's
		// random port.
		System.setProperty(AppDriverUtils.SANDBOX_URL_SETTING, server.baseUrl());
		// Static fields can carry over from one test to the next, so without these resets a test
		// could see an earlier test's campaigns, statuses or images.
		AppDriverConstants.cachedAppList = null;
		AppDriverConstants.cachedSearchList = null;
		AppDriverConstants.cachedImageLoader = null;
		ReflectionHelpers.setStaticField(NotificationHelper.class, "receiver", null);
	}

	/** Starts AdActivity as Android does and waits until the list shows rows. */
	Offerwall open() throws Exception {
		// setup() takes the activity through create, start, resume and visible, as a real launch
		// would.
		controller = Robolectric.buildActivity(AdActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), AdActivity.class).putExtra("IDENTIFIER", "player-1")).setup();
		activity = controller.get();
		layout = ReflectionHelpers.getField(activity, "adView");
		// The list loads asynchronously, so all three conditions are polled; an adapter can exist
		// with zero rows, or with rows while another mode is on screen.
		waitFor(() -> layout.listAdapter != null && layout.listAdapter.getCount() > 0 && layout.getMode() == AdLayout.MODE_LIST);
		return this;
	}

	/**
	 * Polls for up to 15 seconds of wall-clock time and fails the test with "timed out" if the
	 * condition never holds.
	 */
	static void waitFor(BooleanSupplier condition) throws Exception {
		long end = System.currentTimeMillis() + 15000;
		while (System.currentTimeMillis() < end) {
			// idleFor also advances the looper's clock, so delayed posts that fall due within 20
			// ms run as well as immediate ones.
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
			if (condition.getAsBoolean()) {
				return;
			}
			// The real sleep gives the SDK's worker threads, such as its HTTP fetches, time to
			// finish and post their results.
			Thread.sleep(20);
		}
		fail("timed out");
	}

	<T> T field(String name) {
		// T is inferred from the caller's variable, so a wrong type fails with a
		// ClassCastException at the call site.
		return ReflectionHelpers.getField(layout, name);
	}

	String text(String field) {
		return ((TextView) field(field)).getText().toString();
	}

	/** The texts of the list's row at this position, as the adapter binds it. */
	String row(int position) {
		StringBuilder texts = new StringBuilder();
		// Passing a null convertView makes the adapter inflate and bind a fresh row, rather than
		// reuse one that is on screen.
		collect(layout.listAdapter.getView(position, null, null), texts);
		return texts.toString();
	}

	/**
	 * Walks depth-first and joins visible, non-empty TextViews with " | ", e.g. "Star Miner | A
	 * game about star miner | 2.1MB | 100 pt | Get". Only a TextView's own visibility is checked,
	 * so children of a hidden ViewGroup are still collected.
	 */
	private static void collect(View view, StringBuilder texts) {
		if (view instanceof TextView && view.getVisibility() == View.VISIBLE && ((TextView) view).length() > 0) {
			texts.append(texts.length() > 0 ? " | " : "").append(((TextView) view).getText());
		} else if (view instanceof android.view.ViewGroup) {
			for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
				collect(((android.view.ViewGroup) view).getChildAt(i), texts);
			}
		}
	}

	void tapRow(int position) {
		// Calls the layout's listener directly with no parent or row view and the position as the
		// id, then idles so the resulting mode change has happened.
		layout.onItemClick(null, null, position, position);
		shadowOf(Looper.getMainLooper()).idle();
	}

	void back() {
		// Sends a full press, key down then key up, as a hardware back key would.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		shadowOf(Looper.getMainLooper()).idle();
	}

	void close() {
		server.stop();
	}
}
