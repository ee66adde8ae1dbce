/*
 * Runs queued HTTP requests one at a time on its own background thread and hands each JSON reply
 * back to its listener through a Handler. request appends a stub to mRequestList and returns it at
 * once. The worker thread started by the constructor takes the oldest stub, sends it as a form
 * POST or a GET, and parses a 200 body as JSON. It then posts the stub to the handler, which calls
 * OnJSONRequestDone or OnJSONRequestError on the thread that constructed this object. cancel
 * removes a stub and clears its listener; close stops the loop.
 */
package com.zennobex.android.gpv3purchase;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Message;

import java.util.List;
import java.util.Vector;

import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public class JSONHttpRequest implements Runnable {

	/**
	 * Pending stubs in FIFO order; guarded by its own lock because request, cancel and the worker
	 * reach it from different threads.
	 */
	private Vector<JSONHttpRequestStub>   mRequestList     = new Vector<JSONHttpRequestStub>();
	/**
	 * volatile so that close, called on another thread, is seen by the worker loop.
	 */
	private volatile boolean mRunning = false;
	private DefaultHttpClient mDefaultHttpClient = new DefaultHttpClient();
	private Context mContext = null;

	public JSONHttpRequest(Context ctx) {
		mContext = ctx;
		mRunning = true;
		new Thread(this).start();
	}

	/**
	 * Null params mean a GET; otherwise the list is sent as a UTF-8 form POST. The returned stub
	 * is the handle for cancel and is the same object later passed to the listener.
	 */
	public JSONHttpRequestStub request(String url, List<NameValuePair> params, JSONHttpRequestListener listener, Object userdata) {
		JSONHttpRequestStub httprequest = new JSONHttpRequestStub();
		httprequest.mListener = listener;
		httprequest.mURL = url;
		httprequest.mUserData = userdata;
		httprequest.mParams = params;
		synchronized (mRequestList) {
			mRequestList.add(httprequest);
		}
		return httprequest;
	}
	
	/**
	 * Clearing mListener after the cancel callback also silences a stub the worker has already
	 * taken, because the handler skips stubs with no listener.
	 */
	public void cancel(JSONHttpRequestStub httprequest) {
		synchronized (mRequestList) {
			mRequestList.removeElement(httprequest);
		}
		if (httprequest.mListener != null) {
			httprequest.mListener.OnJSONRequestCancel(httprequest);
		}
		httprequest.mListener = null;
	}
	
	/**
	 * The worker finishes its current request first, then leaves the loop and shuts down the
	 * connection manager.
	 */
	public void close() {
		mRunning = false;
		mRequestList.clear();
	}
	
	/**
	 * Polls the queue every 100 ms while idle.
	 */
	public void run() {
		while (mRunning) {
			JSONHttpRequestStub currenthttprequest = null;
			synchronized (mRequestList) {
				if (!mRequestList.isEmpty()) {
					currenthttprequest = mRequestList.firstElement();
					mRequestList.remove(0);
				}
			}
			if (currenthttprequest == null) {
				try {
					Thread.sleep(100);
				} catch (Exception e) {
					e.printStackTrace();
				}
				continue;
			}

			try {
	            HttpUriRequest httprequest;
            	String url = currenthttprequest.mURL;
	            if (currenthttprequest.mParams == null) {
	                httprequest = new HttpGet(url);
	            } else {
	                httprequest = new HttpPost(url);
	                UrlEncodedFormEntity entity = new UrlEncodedFormEntity(currenthttprequest.mParams, "UTF-8");
	                ((HttpPost)httprequest).setEntity(entity);
	            }
	            // Turns off the Expect: 100-continue handshake, so a POST body is sent at once
	            // without waiting for an interim reply.
	            httprequest.getParams().setBooleanParameter("http.protocol.expect-continue", false);
	            // Setup the header
	            httprequest.addHeader("Cache-Control", "no-cache");
	            httprequest.addHeader("Pragma", "no-cache");

	    		HttpHost proxy = getProxy();
	    		if (proxy != null) {
	    			// The proxy is set on the shared client, and removed again for a request that
	    			// needs none.
	    			mDefaultHttpClient.getParams().setParameter("http.route.default-proxy", proxy);
	                httprequest.addHeader("Accept", "*/*");
	    		} else {
	    			mDefaultHttpClient.getParams().removeParameter("http.route.default-proxy");
	    		}
	            // Execute the request
	            HttpResponse response = mDefaultHttpClient.execute(httprequest);

	            // Is the result is ok?
	            if (200 == response.getStatusLine().getStatusCode()) {
		            // The body is decoded as UTF-8 before parsing.
		            String jsoncode = new String(EntityUtils.toByteArray(response.getEntity()),"UTF-8");
		            Object json = new JSONTokener(jsoncode).nextValue();
		            // The exact class decides which field is set; a top-level string or number
		            // sets neither but is still reported as done, so listeners check both fields
		            // for null. For a body of [{"status":1}], only mJSONArray is set.
		            if(json.getClass().equals(JSONObject.class)){
		            	currenthttprequest.mJSONObject = (JSONObject)json;
		            }else if(json.getClass().equals(JSONArray.class)){
		            	currenthttprequest.mJSONArray = (JSONArray)json;
		            }
		            // Code 1 marks success; 0 marks a non-200 status and -1 an exception, and both
		            // reach OnJSONRequestError with that code.
		            handler.obtainMessage(1, currenthttprequest).sendToTarget();
	            } else {
	            	// The body is read off so the shared client's connection is free for the next
	            	// request.
	            	EntityUtils.consume(response.getEntity());
	            	handler.obtainMessage(0, currenthttprequest).sendToTarget();
	            }
			} catch (Exception e) {
				handler.obtainMessage(-1, currenthttprequest).sendToTarget();
				e.printStackTrace();
			}
		}
		// The worker is the client's last user, so its connections are closed when it ends.
		mDefaultHttpClient.getConnectionManager().shutdown();
	}
	/**
	 * Created when this object is constructed, so it is bound to that thread's looper, and all
	 * listener callbacks run there rather than on the worker.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			JSONHttpRequestStub currenthttprequest = (JSONHttpRequestStub)msg.obj;
			if (msg.what == 1) {
				if (currenthttprequest.mListener != null) {
					currenthttprequest.mListener.OnJSONRequestDone(currenthttprequest);
				}
			} else {
				if (currenthttprequest.mListener != null) {
					currenthttprequest.mListener.OnJSONRequestError(currenthttprequest, msg.what);
				}
			}
		}
	};
	
	/** 获取接入点 */
	private HttpHost getProxy() {
	    // With Wi-Fi enabled and connection info present, the request goes direct; otherwise the
	    // system default proxy is used when its port is positive, and no proxy when it is not.
	    boolean useWapConfig = true;
	    WifiManager wm = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
	    if (wm != null) {
	        if (wm.isWifiEnabled()) {
	            WifiInfo wi = wm.getConnectionInfo();
	            if (wi != null)
	                useWapConfig = false;
	        }
	    }
	    HttpHost proxy = null;
	    if (useWapConfig) {
	        int port = android.net.Proxy.getDefaultPort();
	        if (port > 0) {
	            String host = android.net.Proxy.getDefaultHost();
	            proxy = new HttpHost(host, port);
	        }
	    }
	    return proxy;
	}
}
