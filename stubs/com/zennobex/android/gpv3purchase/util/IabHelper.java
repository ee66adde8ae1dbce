// Stand-in for the Play billing helper (not Google's code). There is no Play store here: setup
// succeeds, the inventory holds what the account owns (nothing, unless a test's own call put a
// purchase there), and a purchase flow answers unpaid unless a test's own call lets the next one
// pay. Results arrive later on the creating thread, as the real helper's do.
package com.zennobex.android.gpv3purchase.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.Base64;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class IabHelper {
	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inv);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase info);
	}

	public interface OnConsumeFinishedListener {
		void onConsumeFinished(Purchase purchase, IabResult result);
	}

	/** The purchases the account owns and has not consumed. */
	private static final List<Purchase> sOwned = new ArrayList<Purchase>();
	private static boolean sPayNext = false;

	private final Handler mHandler = new Handler();
	private boolean mDisposed = false;

	public IabHelper(Context ctx, String base64PublicKey) {
	}

	/** For tests only: lets the next purchase flow pay. */
	public static void payNextPurchase() {
		sPayNext = true;
	}

	/** For tests only: the account owns this purchase, as if bought earlier. */
	public static Purchase addOwnedPurchase(String sku, String developerPayload) throws Exception {
		Purchase purchase = sign(sku, developerPayload);
		synchronized (sOwned) {
			sOwned.add(purchase);
		}
		return purchase;
	}

	/** For tests only: the account owns nothing and the next purchase goes unpaid. */
	public static void reset() {
		synchronized (sOwned) {
			sOwned.clear();
		}
		sPayNext = false;
	}

	public static List<Purchase> ownedPurchases() {
		synchronized (sOwned) {
			return new ArrayList<Purchase>(sOwned);
		}
	}

	private static Purchase sign(String sku, String developerPayload) throws Exception {
		JSONObject json = new JSONObject();
		json.put("orderId", "GPA." + System.nanoTime());
		json.put("productId", sku);
		json.put("purchaseTime", System.currentTimeMillis());
		json.put("developerPayload", developerPayload);
		String original = json.toString();
		byte[] digest = MessageDigest.getInstance("SHA-256").digest(original.getBytes("UTF-8"));
		return new Purchase(original, Base64.encodeToString(digest, Base64.NO_WRAP));
	}

	public void enableDebugLogging(boolean enable) {
	}

	public void startSetup(final OnIabSetupFinishedListener listener) {
		mHandler.post(new Runnable() {
			public void run() {
				listener.onIabSetupFinished(new IabResult(IabResult.OK, "Setup successful."));
			}
		});
	}

	public void queryInventoryAsync(final QueryInventoryFinishedListener listener) {
		final Inventory inventory = new Inventory(ownedPurchases());
		mHandler.post(new Runnable() {
			public void run() {
				listener.onQueryInventoryFinished(new IabResult(IabResult.OK, "Inventory refresh successful."), inventory);
			}
		});
	}

	public void launchPurchaseFlow(Activity act, String sku, int requestCode,
			final OnIabPurchaseFinishedListener listener, String extraData) {
		if (mDisposed) {
			throw new IllegalStateException("IabHelper was disposed of");
		}
		Purchase purchase = null;
		IabResult result = new IabResult(IabResult.USER_CANCELED, "Purchase not paid.");
		if (sPayNext) {
			sPayNext = false;
			try {
				purchase = addOwnedPurchase(sku, extraData);
				result = new IabResult(IabResult.OK, "Success");
			} catch (Exception e) {
				result = new IabResult(6, "Purchase failed: " + e);
			}
		}
		final IabResult finalResult = result;
		final Purchase finalPurchase = purchase;
		mHandler.post(new Runnable() {
			public void run() {
				listener.onIabPurchaseFinished(finalResult, finalPurchase);
			}
		});
	}

	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		return false;
	}

	public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
		synchronized (sOwned) {
			sOwned.remove(purchase);
		}
		mHandler.post(new Runnable() {
			public void run() {
				listener.onConsumeFinished(purchase, new IabResult(IabResult.OK, "Successful consume of sku"));
			}
		});
	}

	public void dispose() {
		mDisposed = true;
	}
}
