package com.zennobex.android.jgxcore;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import jgxgpv3.EngineLog;

/** Makes calls the way the native engine does: from a thread of its own. */
class Engine {

	/** Starts the call on an engine thread and lets the UI thread run until the call blocks or ends. */
	static <T> FutureTask<T> call(Callable<T> call) throws Exception {
		FutureTask<T> task = new FutureTask<T>(call);
		Thread thread = new Thread(task, "engine");
		thread.start();
		long end = System.currentTimeMillis() + 5000;
		// Stops once the call has ended, once the engine thread waits inside JNIDialog, or after 5
		// s.
		while (!task.isDone() && !waitsOnLocker(thread) && System.currentTimeMillis() < end) {
			Thread.sleep(5);
		}
		shadowOf(Looper.getMainLooper()).idle();
		return task;
	}

	/**
	 * Walks the stack from the top, skipping java.lang.Object frames such as wait. Only a thread
	 * whose first other frame is JNIDialog and which is WAITING counts as blocked on the dialog.
	 */
	private static boolean waitsOnLocker(Thread thread) {
		for (StackTraceElement frame : thread.getStackTrace()) {
			if (frame.getClassName().equals(JNIDialog.class.getName())) {
				return thread.getState() == Thread.State.WAITING;
			}
			if (!frame.getClassName().equals("java.lang.Object")) {
				return false;
			}
		}
		return false;
	}

	/** The value of a call, once the UI thread has released it. */
	static <T> T result(FutureTask<T> task) throws Exception {
		// Idles first so that the UI callback releasing the engine thread runs; get then allows 5
		// s.
		shadowOf(Looper.getMainLooper()).idle();
		return task.get(5, TimeUnit.SECONDS);
	}

	/** Waits until the engine has received a call starting with this text, and gives that line. */
	static String received(String start) throws Exception {
		// Scans the whole log, not only new lines, so callers need a prefix that earlier lines do
		// not match. Gives null after 5 s.
		long end = System.currentTimeMillis() + 5000;
		while (System.currentTimeMillis() < end) {
			for (String line : EngineLog.received().split("\n")) {
				if (line.startsWith(start)) {
					return line;
				}
			}
			Thread.sleep(10);
		}
		return null;
	}
}
