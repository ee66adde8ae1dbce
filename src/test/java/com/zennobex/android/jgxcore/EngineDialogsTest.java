/*
 * Tests JNIDialog and JNIAdSystem as SampleActivity's main app holds them. Each method is called
 * through Engine.call, so a blocking dialog runs on an engine thread while the main looper is
 * pumped. A test reads the latest dialog from ShadowDialog and answers it by clicking a button,
 * cancelling, dismissing or pausing the activity. It then reads the blocked call's return value
 * through Engine.result. Calls that reach the engine, such as line input and picked or taken
 * images, are found in EngineLog with Engine.received. The file and camera tests feed their
 * results back through the shadow activity, and the last test checks where the banner sits in the
 * game frame.
 */
package com.zennobex.android.jgxcore;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.google.ads.AdView;
import com.zennobex.android.galaxy2en.SampleActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.FutureTask;

import jgxgpv3.EngineLog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class EngineDialogsTest {
	private ActivityController<SampleActivity> mController;
	private SampleActivity mActivity;
	private JNIDialog mDialog;

	@Before
	public void launch() {
		// setup() takes the activity through create, start and resume. The looper is then idled
		// and the log cleared, so each test sees only its own engine calls.
		mController = Robolectric.buildActivity(SampleActivity.class).setup();
		mActivity = mController.get();
		mDialog = mActivity.mMainApp.mDialog;
		shadowOf(Looper.getMainLooper()).idle();
		EngineLog.clear();
	}

	private AlertDialog shown() {
		// The cast assumes the latest dialog is an AlertDialog; the progress test reads its
		// ProgressDialogs directly instead.
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}


	@Test
	public void promptWaitsForTheUserAndUsesTheLabelProperties() throws Exception {
		// The OK and Cancel properties supply the labels on the prompt's positive and negative
		// buttons.
		mActivity.mMainApp.setProperty("OK", "Yes");
		mActivity.mMainApp.setProperty("Cancel", "No");
		FutureTask<Integer> prompt = Engine.call(() -> mDialog.prompt("Quit the game?"));
		AlertDialog dialog = shown();
		assertTrue(dialog.isShowing());
		// Engine.call returns as soon as the engine thread waits inside JNIDialog, so at this
		// point the prompt is open and unanswered.
		assertFalse(prompt.isDone());
		assertEquals("Yes", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
		assertEquals("No", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The positive button answers the prompt with 1.
		assertEquals(Integer.valueOf(1), Engine.result(prompt));
	}

	@Test
	public void cancelDismissAndPauseReleaseTheCaller() throws Exception {
		FutureTask<Integer> prompt = Engine.call(() -> mDialog.prompt("Quit?"));
		// The negative button answers with 0.
		shown().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		assertEquals(Integer.valueOf(0), Engine.result(prompt));

		prompt = Engine.call(() -> mDialog.prompt("Again?"));
		shown().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals(Integer.valueOf(1), Engine.result(prompt));
		prompt = Engine.call(() -> mDialog.prompt("And once more?"));
		// Cancelling the dialog, with no button pressed, must not reuse the answer left over from
		// the earlier prompt.
		shown().cancel();
		assertEquals("a dismiss after an earlier OK still gives 0", Integer.valueOf(0), Engine.result(prompt));

		// alert returns nothing, so the lambda returns true to give the task a value; a plain
		// dismiss releases the caller.
		FutureTask<Boolean> alert = Engine.call(() -> { mDialog.alert("Saved"); return true; });
		shown().dismiss();
		assertTrue(Engine.result(alert));

		prompt = Engine.call(() -> mDialog.prompt("Leave now?"));
		// Pausing the activity answers an open prompt with 0 and closes its dialog.
		mController.pause();
		assertEquals(Integer.valueOf(0), Engine.result(prompt));
		assertFalse(shown().isShowing());
	}

	@Test
	public void aDialogAskedRightAfterAnAnswerWaitsForItsOwn() throws Exception {
		// The second prompt starts only after the first returns. A result of 11 (1 * 10 + 1) means
		// both prompts were answered positive.
		FutureTask<Integer> both = Engine.call(() -> mDialog.prompt("Save?") * 10 + mDialog.prompt("Sure?"));
		shown().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs the first queued main-thread task, then gives the engine thread time to open the
		// second dialog and idles twice. Any late dismiss from the first dialog has therefore run
		// before the check.
		shadowOf(Looper.getMainLooper()).runOneTask();
		for (int i = 0; i < 2; i++) {
			Thread.sleep(200);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertFalse("the first dialog's dismiss does not answer the second", both.isDone());
		shown().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals(Integer.valueOf(11), Engine.result(both));
	}

	@Test
	public void textAndPasswordGiveTheTypedTextOrTheirCancelValue() throws Exception {
		// The field of a text dialog starts with the default text, here Player.
		FutureTask<String> text = Engine.call(() -> mDialog.getText("Name", 16, 0, "Player"));
		EditText field = findEdit(shown());
		assertEquals("Player", field.getText().toString());
		field.setText("Zed");
		shown().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals("Zed", Engine.result(text));

		text = Engine.call(() -> mDialog.getText("Name", 16, 0, "Player"));
		findEdit(shown()).setText("Typed but cancelled");
		shown().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// A negative answer returns the default text, not what was typed.
		assertEquals("Player", Engine.result(text));

		FutureTask<String> password = Engine.call(() -> mDialog.getPassword("Password", 16));
		EditText secret = findEdit(shown());
		assertEquals("the text typed last is not shown", "", secret.getText().toString());
		secret.setText("s3cret");
		shown().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals("s3cret", Engine.result(password));

		password = Engine.call(() -> mDialog.getPassword("Password", 16));
		shown().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// Cancelling a password dialog gives null, where a cancelled text dialog gives its
		// default.
		assertNull(Engine.result(password));
	}

	private static EditText findEdit(Dialog dialog) {
		return findEdit(dialog.getWindow().getDecorView());
	}

	/**
	 * Depth-first search in child order that returns the first EditText found, or null when there
	 * is none.
	 */
	private static EditText findEdit(View view) {
		if (view instanceof EditText) {
			return (EditText) view;
		}
		if (view instanceof android.view.ViewGroup) {
			android.view.ViewGroup group = (android.view.ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				EditText found = findEdit(group.getChildAt(i));
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	@Test
	public void progressShowsASpinnerOrABarAndGoesAway() throws Exception {
		// A maximum of -1 shows an indeterminate spinner.
		Engine.result(Engine.call(() -> { mDialog.showProgressDialog("Loading", -1); return true; }));
		ProgressDialog spinner = (ProgressDialog) ShadowDialog.getLatestDialog();
		assertTrue(spinner.isShowing());
		assertTrue(spinner.isIndeterminate());

		// A second showProgressDialog replaces the first: the spinner is hidden and a new bar
		// shows max 200 with progress 50.
		Engine.result(Engine.call(() -> { mDialog.showProgressDialog("Downloading", 200); mDialog.setProgressValue(50); return true; }));
		ProgressDialog bar = (ProgressDialog) ShadowDialog.getLatestDialog();
		assertNotSame(spinner, bar);
		assertFalse(spinner.isShowing());
		assertFalse(bar.isIndeterminate());
		assertEquals(200, bar.getMax());
		assertEquals(50, bar.getProgress());

		Engine.result(Engine.call(() -> { mDialog.dimissProgressDialog(); return true; }));
		assertFalse(bar.isShowing());
	}

	@Test
	public void lineInputBarSendsItsTextToTheEngineOnTheGLThread() throws Exception {
		Engine.result(Engine.call(() -> { mDialog.startLineInput(1, "hello", "Send", "Close"); return true; }));
		FrameLayout frame = mActivity.mMainApp.mGameFrame;
		// The input bar is the frame's last child; its children are the line, the send button and
		// the close button, in that order.
		LinearLayout bar = (LinearLayout) frame.getChildAt(frame.getChildCount() - 1);
		EditText line = (EditText) bar.getChildAt(0);
		assertEquals(View.VISIBLE, bar.getVisibility());
		assertEquals("hello", line.getText().toString());
		assertEquals("Send", ((Button) bar.getChildAt(1)).getText().toString());
		assertEquals("Close", ((Button) bar.getChildAt(2)).getText().toString());

		line.setText("hello world");
		bar.getChildAt(1).performClick();
		// Send hides the bar and passes the id with the text, as "1|hello world", to the engine.
		assertEquals(View.GONE, bar.getVisibility());
		assertEquals("onLineInput 1|hello world", Engine.received("onLineInput"));

		Engine.result(Engine.call(() -> { mDialog.startLineInput(2, "bye", "Send", "Close"); return true; }));
		// Close reports 0 in place of the id given (2), with the text as it stands.
		bar.getChildAt(2).performClick();
		assertEquals("onLineInput 0|bye", Engine.received("onLineInput 0"));

		// stopLineInput hides the bar without any button being pressed.
		Engine.result(Engine.call(() -> { mDialog.startLineInput(1, "x", "a", "b"); mDialog.stopLineInput(); return true; }));
		assertEquals(View.GONE, bar.getVisibility());
	}

	@Test
	public void pickedImageIsDownscaledIntoTheTempFolder() throws Exception {
		// A 2400x1800 PNG in the app's files folder is the image that gets picked.
		File picked = new File(mActivity.getFilesDir(), "big.png");
		try (FileOutputStream out = new FileOutputStream(picked)) {
			Bitmap.createBitmap(2400, 1800, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		Engine.result(Engine.call(() -> { mDialog.openFile(); return true; }));
		ShadowActivity.IntentForResult request = shadowOf(mActivity).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_GET_CONTENT, request.intent.getAction());
		// The result carries the file's URI in its data, as a content picker's result does.
		shadowOf(mActivity).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));

		// The engine line carries the path of the copy after the onOpenOrTakeDone prefix.
		String path = Engine.received("onOpenOrTakeDone").substring("onOpenOrTakeDone ".length());
		File copy = new File(path);
		assertEquals(mActivity.mMainApp.mFileLoader.mTempDir, copy.getParentFile());
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		assertEquals("image/jpeg", opts.outMimeType);
		// The copy is a JPEG of at most 800 * 600 = 480000 pixels. The source has 2400 * 1800 =
		// 4320000, so it was scaled down.
		assertTrue(opts.outWidth * opts.outHeight <= 800 * 600);
		assertTrue(opts.outWidth < 2400);
	}

	/** Android's media scanner, which the camera intent's file URI goes through. */
	public static class MediaScanner extends android.content.ContentProvider {
		public boolean onCreate() { return true; }
		public android.database.Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
		public String getType(Uri uri) { return null; }
		public Uri insert(Uri uri, android.content.ContentValues values) { return null; }
		public int delete(Uri uri, String s, String[] a) { return 0; }
		public int update(Uri uri, android.content.ContentValues values, String s, String[] a) { return 0; }
		/**
		 * call answers with a Bundle whose EXTRA_STREAM is a file URI for the path passed as arg;
		 * the other methods return empty values.
		 */
		@Override
		public android.os.Bundle call(String method, String arg, android.os.Bundle extras) {
			android.os.Bundle out = new android.os.Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
			return out;
		}
	}

	@Test
	public void photoIsHandedOnAndAMissingPhotoIsNot() throws Exception {
		// Registers MediaScanner under the MediaStore authority, so calls to that authority during
		// the photo flow reach it.
		Robolectric.buildContentProvider(MediaScanner.class).create(MediaStore.AUTHORITY);
		Engine.result(Engine.call(() -> { mDialog.takePhoto(); return true; }));
		ShadowActivity.IntentForResult request = shadowOf(mActivity).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, request.intent.getAction());
		// The test writes a 640x480 JPEG to the file named in EXTRA_OUTPUT, then returns RESULT_OK
		// with no data.
		File photo = new File(((Uri) request.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		try (FileOutputStream out = new FileOutputStream(photo)) {
			Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		shadowOf(mActivity).receiveResult(request.intent, Activity.RESULT_OK, null);
		String path = Engine.received("onOpenOrTakeDone").substring("onOpenOrTakeDone ".length());
		assertTrue(new File(path).isFile());
		assertFalse("the camera's full-size file is removed", photo.exists());

		EngineLog.clear();
		Engine.result(Engine.call(() -> { mDialog.takePhoto(); return true; }));
		request = shadowOf(mActivity).getNextStartedActivityForResult();
		// This time no file is written before RESULT_OK, so nothing reaches the engine and the
		// cleared log stays empty.
		shadowOf(mActivity).receiveResult(request.intent, Activity.RESULT_OK, null);
		assertEquals("", EngineLog.received());
	}

	@Test
	public void bannerShowsAtTopOrBottomHidesChangesTypeAndIsFreed() throws Exception {
		JNIAdSystem ads = mActivity.mMainApp.mAdSystem;
		FrameLayout frame = mActivity.mMainApp.mGameFrame;
		AdView banner = ads.mAdMobView;
		// Type 0 shows the banner at the top, centred, and brings it to the front of the frame.
		Engine.result(Engine.call(() -> { ads.showAd(0); return true; }));
		assertEquals(View.VISIBLE, banner.getVisibility());
		assertEquals(Gravity.TOP | Gravity.CENTER_HORIZONTAL, ((FrameLayout.LayoutParams) banner.getLayoutParams()).gravity);
		assertSame(banner, frame.getChildAt(frame.getChildCount() - 1));

		// Type 1 moves the banner to the bottom, and a following showAd(7) leaves it there.
		Engine.result(Engine.call(() -> { ads.showAd(1); ads.showAd(7); return true; }));
		assertEquals(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, ((FrameLayout.LayoutParams) banner.getLayoutParams()).gravity);

		// setAdType(1) keeps the banner visible and at the bottom.
		Engine.result(Engine.call(() -> { ads.setAdType(1); return true; }));
		assertEquals(View.VISIBLE, banner.getVisibility());
		assertEquals(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, ((FrameLayout.LayoutParams) banner.getLayoutParams()).gravity);

		// Hiding sets the banner to GONE and leaves mGLView as the frame's last child.
		Engine.result(Engine.call(() -> { ads.hideAd(); return true; }));
		assertEquals(View.GONE, banner.getVisibility());
		assertSame(mActivity.mMainApp.mGLView, frame.getChildAt(frame.getChildCount() - 1));

		// freeAd detaches the view from its parent and clears the field.
		Engine.result(Engine.call(() -> { ads.freeAd(); return true; }));
		assertNull(banner.getParent());
		assertNull(ads.mAdMobView);
	}
}
