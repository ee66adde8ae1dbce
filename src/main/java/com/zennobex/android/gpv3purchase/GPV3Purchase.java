/*
 * Runs Google Play in-app purchases for native code and reports their outcome back through a
 * queue. payPurchase posts to a Handler, which asks the server at PayURL for an order id; the Play
 * purchase flow is then launched with that id and the caller's userdata as developer payload. The
 * returned purchase, like each one found in the inventory after setup, is sent back to the same
 * server for a status. Results wait in mNotifyList and reach nativeOnPurchaseDone only through
 * update while started, and finishPurchase later consumes a purchase by its order id. The owning
 * activity must pass activity results to handleActivityResult and call free when it ends.
 */
package com.zennobex.android.gpv3purchase;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.zennobex.android.gpv3purchase.util.IabHelper;
import com.zennobex.android.gpv3purchase.util.IabResult;
import com.zennobex.android.gpv3purchase.util.Inventory;
import com.zennobex.android.gpv3purchase.util.Purchase;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GPV3Purchase {
	private final String TAG = "GPV3Purchase";
	static {
        // Loaded when the class initializes, so the native methods at the end of this class are
        // bound before the constructor calls setJavaObject.
        System.loadLibrary("jgxgpv3");
	}

	public static final class GPV3Config {
		/**
		 * Request code given to launchPurchaseFlow for the purchase activity's reply.
		 */
		public static int RC_REQUEST = 10001;
    	/**
    	 * Endpoint for both server calls: model=1 asks for an order id, and model=receipt submits
    	 * a signed purchase for a status.
    	 */
    	public static String PayURL = "https://billing.example/pay/googleplay";
	}

	/**
	 * One purchase request as given to payPurchase; mOrderID is filled in from the server's payId
	 * before the Play flow starts.
	 */
	private class PayInfo {
    	public String mProductId = "";
    	public String mPrice = "";
    	public String mUID = "";
    	public String mCBURL = "";
    	public String mChannelID = "";
    	public String mName = "";
    	public String mUserData = "";
    	public String mOrderID = "";
	}

	/**
	 * Developer payload decoded from a purchase: the server order id and caller userdata that
	 * doPay wrote into it.
	 */
	private class Payload {
		String orderid;
		String userdata;
	}

	/**
	 * One result waiting in mNotifyList for update to pass to native code; mStatus is
	 * STATUS_FAILED or STATUS_SUCCESSFUL.
	 */
	private class NotifyInfo {
		public static final int STATUS_FAILED     = 0;
		public static final int STATUS_SUCCESSFUL = 1;
		public int mStatus;
    	public String mOrderID;
    	public String mUserData;
	}

	// IMEI
	private String mIMEI = "";
	private String mPackageName = "";
	private String mGVersion = "";
	private Activity mMainActivity = null;
	
	// The helper object
	private IabHelper mHelper;
	/**
	 * Purchases keyed by the order id from their payload, filled by doRequestOrderStatus and kept
	 * until finishPurchase consumes them.
	 */
	private Hashtable<String, Purchase> mPurchaseList = new Hashtable<String, Purchase>();
    
	private JSONHttpRequest mJSONHttpRequest = null;
	private Handler mHandler = null;
	/**
	 * Message codes for mHandler: kPay runs doRequestOrderId, and kFinish runs doFinishPurchase
	 * with the order id in msg.obj.
	 */
	private final int kPay 		= 1;
	private final int kFinish 	= 2;
	/**
	 * Request most recently given to payPurchase; each new call replaces it, and the order-id
	 * listener reads its userdata when reporting a failure.
	 */
	private PayInfo mCurPayInfo = null;
	
	/**
	 * Gathers the device and package fields sent with each order request, starts billing setup and
	 * the HTTP worker, and registers this object with native code last.
	 */
	public GPV3Purchase(Activity activity) {
		mMainActivity = activity;
		mPackageName = mMainActivity.getPackageName();
	    TelephonyManager tel = (TelephonyManager) mMainActivity.getSystemService(Context.TELEPHONY_SERVICE);
	    if (tel != null) {
	    	mIMEI = tel.getDeviceId();
	    }
	    // When the telephony id is missing or empty, the Wi-Fi MAC address is used instead.
	    if (TextUtils.isEmpty(mIMEI)) {
		    WifiManager wm = (WifiManager) mMainActivity.getSystemService(Context.WIFI_SERVICE);
		    if (wm != null) {
		    	mIMEI = wm.getConnectionInfo().getMacAddress();
		    }
	    }
        try {
            // If reading the version name throws, gversion is sent as "0".
            mGVersion = mMainActivity.getPackageManager().getPackageInfo(mPackageName, 0).versionName;
        } catch (Exception e) {
            mGVersion =  "0";
        }
        // Created on the constructing thread, so doRequestOrderId and doFinishPurchase run on that
        // thread's looper whichever thread calls payPurchase or finishPurchase.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
            	switch (msg.what) {
            		case kPay: {
        	    		doRequestOrderId();
        		    } break;
            		case kFinish: {
            			doFinishPurchase((String)msg.obj);
            		} break;
            	}
            }
        };

		// Initialize the SDK.
        initSDK();
        
        // Initialize Http Request.
        mJSONHttpRequest = new JSONHttpRequest(mMainActivity);
        setJavaObject();
	}
	
	/**
	 * Creates the billing helper and starts its asynchronous setup; on success the inventory query
	 * resubmits every owned purchase to the server, so purchases still unconsumed are reported
	 * again.
	 */
	private void initSDK() {
		String base64EncodedPublicKey = "CONSTRUCT_YOUR_KEY_AND_PLACE_IT_HERE";

        // Create the helper, passing it our context and the public key to verify signatures with
        Log.d(TAG, "Creating IAB helper.");
        mHelper = new IabHelper(mMainActivity, base64EncodedPublicKey);

        // enable debug logging (for a production application, you should set this to false).
        mHelper.enableDebugLogging(true);

        // Start setup. This is asynchronous and the specified listener
        // will be called once setup completes.
        Log.d(TAG, "Starting setup.");
        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            public void onIabSetupFinished(IabResult result) {
                Log.d(TAG, "Setup finished.");
                // On failure the user sees a toast through complain, and no inventory query is
                // made.
                if (!result.isSuccess()) {
                    // Oh noes, there was a problem.
                    complain("Problem setting up in-app billing: " + result);
                    return;
                }

                // IAB is fully set up. Now, let's get an inventory of stuff we own.
                Log.d(TAG, "Setup successful. Querying inventory.");
                mHelper.queryInventoryAsync(mGotInventoryListener);
            }
        });
	}
	
	/**
	 * Disposes the helper and drops the reference; handleActivityResult must not be called after
	 * this.
	 */
	public void free() {
		Log.d(TAG, "Destroying helper.");
		if (mHelper != null) {
			mHelper.dispose();
		}
		mHelper = null;
	}
	
	/**
	 * Returns whether the billing helper consumed this result; GPV3Activity passes only unconsumed
	 * results on to its superclass.
	 */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "handleActivityResult(" + requestCode + "," + resultCode + "," + data);
        return mHelper.handleActivityResult(requestCode, resultCode, data); 
	}
	
	// Listener that's called when we finish querying the items and subscriptions we own
    IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
            Log.d(TAG, "Query inventory finished.");

            // Is it a failure?
            if (result.isFailure()) {
                // A failed query reports nothing and submits no purchases.
                return;
            }

            Log.d(TAG, "Query inventory was successful.");
            List<Purchase> listPurchase =inventory.getAllPurchases();
            // Each owned purchase goes to the server for a status; mGetOrdersStatusListener
            // decides what happens next.
            for (Purchase purchase: listPurchase) {
            	doRequestOrderStatus(purchase);
            }
        }
    };

	/**
	 * Turns on delivery of queued results in update.
	 */
	public void startPurchase(int interval, int count) {
		mStarted = true;
	}

	/**
	 * Stores the request as mCurPayInfo and posts kPay, so the order-id request is built on the
	 * handler's thread.
	 */
	public void payPurchase(String productid, 
							  		  	  String name, 
							  		  	  String price, 
							  		  	  String cburl,
							  		  	  String uid,
							  		  	  String channel,
							  		  	  String userdata,
							  		  	  String desc,
							  		  	  String acccode,
							  		  	  String sid,
							  		  	  String currpoint) {
		mCurPayInfo = new PayInfo();
		mCurPayInfo.mProductId = productid;
		mCurPayInfo.mName = name;
		mCurPayInfo.mPrice = price;
		mCurPayInfo.mCBURL = cburl;
		mCurPayInfo.mUID = uid;
		mCurPayInfo.mChannelID = channel;
		mCurPayInfo.mUserData = userdata;
        mHandler.sendEmptyMessage(kPay);
	}
	
	public void finishPurchase(String orderid) {
        mHandler.obtainMessage(kFinish, orderid).sendToTarget();
	}
	
	/**
	 * Consumes the purchase that doRequestOrderStatus stored under this order id, then forgets it;
	 * an unknown or already finished id does nothing.
	 */
	private void doFinishPurchase(String orderid) {
		Purchase purchase = mPurchaseList.get(orderid);
		if (purchase != null) {
			mHelper.consumeAsync(purchase, mConsumeFinishedListener);
			synchronized (mPurchaseList) {
				mPurchaseList.remove(orderid);
			}
		}
	}

	/**
	 * Results keep queuing while stopped and are delivered by the next update after startPurchase.
	 */
	public void stopPurchase() {
		mStarted = false;
	}
	
	// Pending notifications are only delivered to native code while started.
	private boolean mStarted = false;
	private Vector<NotifyInfo> mNotifyList   =new Vector<NotifyInfo>();
    /**
     * Delivers every queued result to native code in arrival order with an empty product id, then
     * empties the queue. Holding the lock keeps payFailed and paySuccess from adding while it
     * drains. While stopped it returns at once and leaves the queue intact.
     */
    public void update() {
        if (!mStarted) { return; }
		
        synchronized (mNotifyList) {
            for (int i = 0; i < mNotifyList.size(); i++) {
            	NotifyInfo curNotifyInfo = mNotifyList.elementAt(i);
    			nativeOnPurchaseDone(curNotifyInfo.mStatus, "", curNotifyInfo.mOrderID, curNotifyInfo.mUserData);
            }
            mNotifyList.clear();
        }
    }
	
	/**
	 * Request Order ID
	 */
	private JSONHttpRequestStub mRequestOrder = null;
    /**
     * Handles the order-id reply; only the request held in mRequestOrder counts, so a reply to a
     * request that doRequestOrderId has replaced is ignored.
     */
    private JSONHttpRequestListener mRequestOrderListener = new JSONHttpRequestListener() {
		@Override
		public void OnJSONRequestDone(JSONHttpRequestStub httpRequest) {
	        if (mRequestOrder != httpRequest) { return;	}
	        mRequestOrder = null;
	        
	        JSONObject mOrderRespondJSON = httpRequest.mJSONObject;
	        // Without a payId the purchase is reported failed, with an empty order id and the
	        // userdata of the latest request.
	        if (mOrderRespondJSON == null || !mOrderRespondJSON.has("payId")) {
	        	payFailed("", mCurPayInfo.mUserData);
	        	return;
	        }
	        
	        // The PayInfo passed as userdata to this request, which belongs to this reply even if
	        // payPurchase has since replaced mCurPayInfo.
	        PayInfo oldPay = (PayInfo)httpRequest.mUserData;
	        try {
		        oldPay.mOrderID = mOrderRespondJSON.getString("payId");
	        } catch (JSONException e) {
	        	Log.d(TAG, "", e); 
	        	payFailed("", mCurPayInfo.mUserData);
	        	return;
	        }
	        
	        doPay(oldPay);
		}
		@Override
		public void OnJSONRequestError(JSONHttpRequestStub httpRequest, int nStatus) {
	        // A non-200 status (code 0) or an exception (code -1) ends the purchase as failed.
	        mRequestOrder = null;
	        payFailed("", mCurPayInfo.mUserData);
		}
		@Override
		public void OnJSONRequestCancel(JSONHttpRequestStub httpRequest) {
	        // A cancel comes from doRequestOrderId replacing this request, so no failure is queued
	        // for it.
	        mRequestOrder = null;	        
		}
    };
    
    /**
     * Cancels any order-id request still pending, so only the newest payPurchase reaches the Play
     * flow, then posts the current request's fields with model=1 to PayURL.
     */
    private void doRequestOrderId() {
        if (mRequestOrder != null) {
            mJSONHttpRequest.cancel(mRequestOrder);
        }
        
        List<NameValuePair> paramPairs = new ArrayList<NameValuePair>();
        paramPairs.add(new BasicNameValuePair("model",       "1"));
        paramPairs.add(new BasicNameValuePair("uid",         mCurPayInfo.mUID));
        paramPairs.add(new BasicNameValuePair("productid",   mCurPayInfo.mProductId));
        paramPairs.add(new BasicNameValuePair("name",        mCurPayInfo.mName));
        paramPairs.add(new BasicNameValuePair("price",       mCurPayInfo.mPrice));
        paramPairs.add(new BasicNameValuePair("cburl",       mCurPayInfo.mCBURL));
        paramPairs.add(new BasicNameValuePair("channel",     mCurPayInfo.mChannelID));
        paramPairs.add(new BasicNameValuePair("device_type", "ANDK"));
        paramPairs.add(new BasicNameValuePair("pkgid",       mPackageName));
        paramPairs.add(new BasicNameValuePair("imei",        mIMEI));
        paramPairs.add(new BasicNameValuePair("gversion",    mGVersion));
        paramPairs.add(new BasicNameValuePair("device_id",   android.os.Build.MODEL));
        // API level in its string form.
        paramPairs.add(new BasicNameValuePair("osversion",   android.os.Build.VERSION.SDK));
        mRequestOrder = mJSONHttpRequest.request(GPV3Config.PayURL, paramPairs, mRequestOrderListener, mCurPayInfo);
    }
    
    /**
     * Request Buy via GooglePlay
     */
	private void doPay(PayInfo preRequestOrderId) {
		// Writes the order id and userdata into the developer payload as
		// {"orderid":...,"userdata":...}; getPayload reads this back from the finished purchase to
		// match it to the order.
		JSONObject obj = new JSONObject();
		try {
			obj.put("orderid",  preRequestOrderId.mOrderID);
			obj.put("userdata", preRequestOrderId.mUserData);
		} catch (JSONException e) {
			Log.d(TAG, "doPay", e); 
		}
		String payload = obj.toString();
		
	    // A product id without a dot gets the package name prefixed: with package
	    // com.zennobex.android.galaxy2en, "gold100" becomes
	    // "com.zennobex.android.galaxy2en.gold100", while "a.b" is used as is.
	    if (preRequestOrderId.mProductId.indexOf(".") < 0) {
	    	preRequestOrderId.mProductId = mMainActivity.getPackageName()+"."+preRequestOrderId.mProductId;
	    }
        // If launching throws, the order is reported failed with its own id and userdata, and the
        // error is shown as a toast.
        try {
			mHelper.launchPurchaseFlow(mMainActivity, preRequestOrderId.mProductId, GPV3Config.RC_REQUEST,
			                mPurchaseFinishedListener, payload);
        } catch (Exception e) {
			payFailed(preRequestOrderId.mOrderID, preRequestOrderId.mUserData);
        	complain(e.getLocalizedMessage());
        }
	}
	
	
    /**
     * Request Order status via Our Server
     */
    private void doRequestOrderStatus(Purchase purchase) {
    	Payload pl = getPayload(purchase);
    	if (pl != null) {
    		mPurchaseList.put(pl.orderid, purchase);
    	}
    	List<NameValuePair> paramPairs = new ArrayList<NameValuePair>();
    	paramPairs.add(new BasicNameValuePair("model",      "receipt"));
        paramPairs.add(new BasicNameValuePair("signedData", purchase.getOriginalJson()));
        paramPairs.add(new BasicNameValuePair("signature",  purchase.getSignature()));
        mJSONHttpRequest.request(GPV3Config.PayURL, paramPairs, mGetOrdersStatusListener, purchase);
    }
    
	/**
	 * Acts on the first element of the server's array reply: status 1 queues a success, 2 queues a
	 * failure, and 4 consumes the purchase at once without notifying. Any other status, an object
	 * reply, an empty array, a parse error, an HTTP error or a cancel does nothing.
	 */
	private JSONHttpRequestListener mGetOrdersStatusListener = new JSONHttpRequestListener() {
		@Override
		public void OnJSONRequestDone(JSONHttpRequestStub httpRequest) {
			Purchase purchase = (Purchase)httpRequest.mUserData;
	        if (httpRequest.mJSONArray != null) {
	        	JSONArray jsarray = httpRequest.mJSONArray;
	        	if (jsarray.length() >= 1) {
	            	JSONObject responseObj;
					try {
						responseObj = jsarray.getJSONObject(0);
						if (responseObj.has("status")) {
							switch (responseObj.getInt("status")) {
								case 1: {
									paySuccess(purchase);
								} break;
								case 2: {
									payFailed(purchase);
								} break;
								case 4: {
									payFinish(purchase);
								} break;
								default: {

								} break;
							}
						}
					} catch (Exception e) {

					}
	            }
        	}
		}
		@Override
		public void OnJSONRequestError(JSONHttpRequestStub httpRequest, int nStatus) {
			
		}
		@Override
		public void OnJSONRequestCancel(JSONHttpRequestStub httpRequest) {
			
		}
    };
    
    
    /**
     * Google In-App billing Callbacks
     */
    // Callback for when a purchase is finished
    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        // Purchase flow result, reached through handleActivityResult. A failed flow is queued as a
        // failure with empty order id and userdata; a completed one goes to the server like
        // inventory purchases.
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) 
        {
            Log.d(TAG, "Purchase finished: " + result + ", purchase: " + purchase);

            if (result.isFailure()) {
                payFailed("", "");
                return;
            }

            doRequestOrderStatus(purchase);
        }
    };
    // Called when consumption is complete
    IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
        public void onConsumeFinished(Purchase purchase, IabResult result) 
        {
            Log.d(TAG, "Consumption finished. Purchase: " + purchase + ", result: " + result);
        }
    };
    
    /**
     * Queues a failure for update under the same lock that update holds while draining.
     */
    private void payFailed(String orderid, String userdata) {
    	NotifyInfo failedinfo    = new NotifyInfo();
    	failedinfo.mStatus    = NotifyInfo.STATUS_FAILED;
    	failedinfo.mOrderID   = orderid;
    	failedinfo.mUserData  = userdata;
        synchronized (mNotifyList) {
        	mNotifyList.add(failedinfo);	
        }
    }
    
    /**
     * Queues a success for update the same way payFailed queues a failure.
     */
    private void paySuccess(String orderid, String userdata) {
    	NotifyInfo failedinfo   = new NotifyInfo();
    	failedinfo.mStatus    = NotifyInfo.STATUS_SUCCESSFUL;
    	failedinfo.mOrderID   = orderid;
    	failedinfo.mUserData  = userdata;
        synchronized (mNotifyList) {
        	mNotifyList.add(failedinfo);	
        }
    }

    /**
     * Reports a failure with the order id and userdata from the purchase's payload, or with empty
     * strings if the payload cannot be parsed.
     */
    private void payFailed(Purchase purchase) {
    	Payload pl = getPayload(purchase);
    	if (pl == null) {
    		payFailed("", "");
    	} else {
    		payFailed(pl.orderid, pl.userdata);
    	}
    }
    
    /**
     * A purchase the server approved but whose payload cannot be parsed is reported as a failure
     * with empty strings, since no order id is known.
     */
    private void paySuccess(Purchase purchase) {
    	Payload pl = getPayload(purchase);
    	if (pl == null) {
    		payFailed("", "");
    	} else {
    		paySuccess(pl.orderid, pl.userdata);
    	}
    }

    /**
     * Status 4 consumes the purchase directly, and no result is queued for native code.
     */
    private void payFinish(Purchase purchase) {
    	mHelper.consumeAsync(purchase, mConsumeFinishedListener);
    }
    

    
    /** Parses the developer payload of a purchase; returns null if it is not valid. */
	private Payload getPayload(Purchase purchase) {
		Payload payload = null;
		try {
			// A payload that is not a JSON object, or that lacks orderid or userdata, ends in the
			// catch and yields null.
			JSONObject obj = new JSONObject(purchase.getDeveloperPayload());
			payload = new Payload();
			payload.orderid  = obj.getString("orderid");
			payload.userdata = obj.getString("userdata");	
		} catch (JSONException e) {
			Log.e(TAG, "", e); 
			payload = null;
		}	
		return payload;
	}

    /**
     * Logs the message and also shows it as a short toast prefixed with "Error: ".
     */
    void complain(String message) {
        Log.e(TAG, message);
        alert("Error: " + message);
    }

    void alert(String message) {
        Toast message_toast =  Toast.makeText(mMainActivity.getApplicationContext(), message, Toast.LENGTH_SHORT);
        message_toast.show();
    }
	
    /**
     * Implemented in the jgxgpv3 library; update calls it once per queued result.
     */
    private native void nativeOnPurchaseDone(int status, String productId, String orderId, String userData);
    private native void setJavaObject();
}
