/*
 * Tests JSONHttpRequest against an in-process HTTP server on a free loopback port. The server
 * records each request's method, Content-Type and body, and answers by path: /array gives a JSON
 * array, /broken unparseable text, /missing a 404, and any other path a one-key object. A listener
 * appends each done, error or cancel callback to mEvents as text keyed by the user data. The tests
 * compare those lists after waitForEvents has pumped the main looper, covering GET and form POST,
 * error codes, proxy use as Wi-Fi goes off and on, and cancel.
 */
package com.zennobex.android.gpv3purchase;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class JSONHttpRequestTest {
	private HttpServer mServer;
	private String mBase;
	/**
	 * The server's handler thread writes to this list, hence the synchronized add; the tests read
	 * it only after the events are in.
	 */
	private final List<String> mSeen = new ArrayList<String>();
	private final List<String> mEvents = new ArrayList<String>();
	private JSONHttpRequest mRequests;

	private final JSONHttpRequestListener mListener = new JSONHttpRequestListener() {
		public void OnJSONRequestDone(JSONHttpRequestStub stub) {
			mEvents.add(stub.mUserData + " done " + stub.mJSONObject + " " + stub.mJSONArray);
		}
		public void OnJSONRequestError(JSONHttpRequestStub stub, int code) {
			mEvents.add(stub.mUserData + " error " + code);
		}
		public void OnJSONRequestCancel(JSONHttpRequestStub stub) {
			mEvents.add(stub.mUserData + " cancel");
		}
	};

	@Before
	public void start() throws Exception {
		// Port 0 lets the system choose a free port, which is read back into mBase once the server
		// starts.
		mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		mServer.createContext("/", exchange -> {
			String body = new String(exchange.getRequestBody().readAllBytes(), "UTF-8");
			synchronized (mSeen) {
				mSeen.add(exchange.getRequestMethod() + " " + exchange.getRequestHeaders().getFirst("Content-Type") + " " + body);
			}
			String path = exchange.getRequestURI().getPath();
			byte[] reply = (path.equals("/array") ? "[1,2]" : path.equals("/broken") ? "{oops" : "{\"a\":\"é\"}").getBytes("UTF-8");
			exchange.sendResponseHeaders(path.equals("/missing") ? 404 : 200, reply.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(reply);
			}
		});
		mServer.start();
		mBase = "http://127.0.0.1:" + mServer.getAddress().getPort();
		mRequests = new JSONHttpRequest(RuntimeEnvironment.getApplication());
	}

	@After
	public void stop() {
		mRequests.close();
		mServer.stop(0);
	}

	/**
	 * Pumps the main looper until count events arrive or 10 seconds pass. It then waits 300 ms
	 * more and pumps once again, so any extra, unexpected callback also lands and makes the list
	 * comparison fail.
	 */
	private void waitForEvents(int count) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (mEvents.size() < count && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void getAndPostGiveObjectOrArrayReplies() throws Exception {
		mRequests.request(mBase + "/object", null, mListener, "get");
		List<NameValuePair> params = Arrays.asList(new BasicNameValuePair("name", "Zoë"), new BasicNameValuePair("n", "1"));
		mRequests.request(mBase + "/array", params, mListener, "post");
		waitForEvents(2);
		// An object reply fills only mJSONObject and an array reply fills only mJSONArray; the
		// field that is not used prints as null.
		assertEquals(Arrays.asList("get done {\"a\":\"é\"} null", "post done null [1,2]"), mEvents);
		// The GET sends no Content-Type and an empty body. The POST is form-encoded as UTF-8, so
		// the ë goes out as its two bytes %C3%AB.
		assertEquals(Arrays.asList("GET null ", "POST application/x-www-form-urlencoded; charset=UTF-8 name=Zo%C3%AB&n=1"), mSeen);
	}

	@Test
	public void errorsAndCancelReachTheListener() throws Exception {
		mRequests.request(mBase + "/missing", null, mListener, "missing");
		mRequests.request(mBase + "/broken", null, mListener, "broken");
		mRequests.request("http://127.0.0.1:1/", null, mListener, "down");
		mRequests.request(mBase + "/object", null, mListener, "after");
		waitForEvents(4);
		// A 404 reaches the listener as code 0, while an unparseable body and a refused connection
		// on port 1 both give -1. A good request after them still succeeds.
		assertEquals(Arrays.asList("missing error 0", "broken error -1", "down error -1", "after done {\"a\":\"é\"} null"), mEvents);

		mEvents.clear();
		WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
		// The system proxy points at port 1, where nothing listens, so any request routed through
		// it cannot connect.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", "1");
		try {
			// With Wi-Fi off, the request is expected to go through the proxy and give -1. With
			// Wi-Fi back on it must go direct, so the second request succeeds.
			wifi.setWifiEnabled(false);
			mRequests.request(mBase + "/object", null, mListener, "mobile");
			waitForEvents(1);
			wifi.setWifiEnabled(true);
			mRequests.request(mBase + "/object", null, mListener, "wifi");
			waitForEvents(2);
		} finally {
			System.clearProperty("http.proxyHost");
			System.clearProperty("http.proxyPort");
		}
		assertEquals("the mobile proxy is not kept on Wi-Fi", Arrays.asList("mobile error -1", "wifi done {\"a\":\"é\"} null"), mEvents);

		mEvents.clear();
		// request returns the stub that cancel takes, and the only event expected is the cancel
		// callback, with no done.
		JSONHttpRequestStub cancelled = mRequests.request(mBase + "/object", null, mListener, "cancelled");
		mRequests.cancel(cancelled);
		waitForEvents(1);
		assertEquals(Arrays.asList("cancelled cancel"), mEvents);
	}
}
