/*
 * Drives GPV3Purchase end to end. Before each test, a local PayServer starts, the static pay URL
 * is pointed at it and IabHelper's shared state is reset. launch builds SampleActivity and takes
 * the purchase object the engine log recorded. Each call runs on a separate engine thread and is
 * joined, and waitFor then pumps the main looper until a condition holds. Results are read from
 * the engine log after update(). The tests check that paid purchases wait for startPurchase and
 * are consumed by finishPurchase with their order id, and that each failure arrives as status 0.
 */
package com.zennobex.android.gpv3purchase;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.zennobex.android.galaxy2en.SampleActivity;
import com.zennobex.android.gpv3purchase.util.IabHelper;
import com.zennobex.android.gpv3purchase.util.Purchase;

import java.util.List;
import java.util.function.BooleanSupplier;

import jgxgpv3.EngineLog;
import payserver.PayServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class PurchaseTest {
	private PayServer mServer;
	private GPV3Purchase mPurchase;

	@Before
	public void startServer() throws Exception {
		mServer = new PayServer();
		GPV3Purchase.GPV3Config.PayURL = mServer.url();
		// IabHelper keeps its state statically across tests, so it is reset before each one.
		IabHelper.reset();
	}

	@After
	public void stopServer() {
		mServer.stop();
	}

	/** Launches the game as Android does and takes the object the engine received. */
	private void launch() {
		// Clearing the log first means it holds only this launch's calls, so javaObject gives the
		// object from this launch.
		EngineLog.clear();
		Robolectric.buildActivity(SampleActivity.class).setup();
		mPurchase = (GPV3Purchase) EngineLog.javaObject();
	}

	/** A call made the way the engine makes it: from a thread of its own. */
	private static void engine(Runnable call) throws Exception {
		Thread thread = new Thread(call, "engine");
		thread.start();
		// join makes each call finish before the test goes on, so its effects can be checked right
		// after.
		thread.join();
	}

	private static void waitFor(BooleanSupplier condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			Thread.sleep(10);
		}
		fail("timed out");
	}

	private void payAndWait(String product) throws Exception {
		engine(() -> mPurchase.payPurchase(product, "Gem", "0.99", "http://cb.example/", "user1", "play", "ud-42", "", "", "", ""));
		// mNotifyList is read by reflection; once it is non-empty, a result is waiting to be
		// delivered.
		List<?> waiting = ReflectionHelpers.getField(mPurchase, "mNotifyList");
		waitFor(() -> !waiting.isEmpty());
	}

	private String delivered() throws Exception {
		engine(() -> mPurchase.update());
		// The setJavaObject line written by launch is removed, so only delivered results remain.
		return EngineLog.received().replace("setJavaObject\n", "");
	}

	@Test
	public void paidPurchaseReachesTheEngineAfterStartAndIsFinished() throws Exception {
		launch();
		IabHelper.payNextPurchase();
		payAndWait("gem");
		// Before startPurchase nothing is delivered, even though a result is already waiting.
		assertEquals("nothing while stopped", "", delivered());

		engine(() -> mPurchase.startPurchase(0, 0));
		assertEquals("nativeOnPurchaseDone 1||GP00000001|ud-42\n", delivered());
		// The log keeps its earlier lines, so removing every copy of the delivered line leaves an
		// empty string only if the second update added nothing else.
		assertEquals("", delivered().replace("nativeOnPurchaseDone 1||GP00000001|ud-42\n", ""));
		List<Purchase> owned = IabHelper.ownedPurchases();
		assertEquals("com.zennobex.android.galaxy2en.gem", new JSONObject(owned.get(0).getOriginalJson()).getString("productId"));

		// An order id that matches no owned purchase leaves the purchase in place; only the
		// matching id consumes it.
		engine(() -> mPurchase.finishPurchase("UNKNOWN"));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, IabHelper.ownedPurchases().size());
		engine(() -> mPurchase.finishPurchase("GP00000001"));
		waitFor(() -> IabHelper.ownedPurchases().isEmpty());

		engine(() -> mPurchase.stopPurchase());
		payAndWait("gem");
		// The log was not cleared, so equality with the single earlier line shows the payment made
		// after stopPurchase delivered nothing.
		assertEquals("nativeOnPurchaseDone 1||GP00000001|ud-42\n", delivered());
	}

	@Test
	public void everyFailureReachesTheEngineAsFailed() throws Exception {
		launch();
		engine(() -> mPurchase.startPurchase(0, 0));
		payAndWait("gem");
		// An unpaid purchase gives status 0 with every other field empty, including the user data.
		assertEquals("unpaid", "nativeOnPurchaseDone 0|||\n", delivered());

		EngineLog.clear();
		payAndWait("");
		assertEquals("no payId", "nativeOnPurchaseDone 0|||ud-42\n", delivered());

		EngineLog.clear();
		// A path that the server does not answer with 200 makes the pay request end as failed.
		GPV3Purchase.GPV3Config.PayURL = mServer.url() + "/elsewhere";
		payAndWait("gem");
		assertEquals("not 200", "nativeOnPurchaseDone 0|||ud-42\n", delivered());
	}

	@Test
	public void ownedPurchasesAreCheckedAgainAtSetup() throws Exception {
		launch();
		IabHelper.payNextPurchase();
		payAndWait("gem");
		// An owned purchase whose order the server does not know is added before the relaunch.
		IabHelper.addOwnedPurchase("com.zennobex.android.galaxy2en.gem", "{\"orderid\":\"GP99\",\"userdata\":\"old\"}");

		launch();
		engine(() -> mPurchase.startPurchase(0, 0));
		List<?> waiting = ReflectionHelpers.getField(mPurchase, "mNotifyList");
		// Setup checks the owned purchases again. The wait lasts until a result is queued and
		// exactly one owned purchase is left.
		waitFor(() -> !waiting.isEmpty() && IabHelper.ownedPurchases().size() == 1);
		assertEquals("the unknown order fails (2); the delivered one is consumed silently (4)",
				"nativeOnPurchaseDone 0||GP99|old\n", delivered());
		// The purchase left owned is the unknown one, and its payload is kept exactly as it was
		// added.
		assertEquals("{\"orderid\":\"GP99\",\"userdata\":\"old\"}", IabHelper.ownedPurchases().get(0).getDeveloperPayload());
	}
}
