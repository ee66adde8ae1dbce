package net.jalnedor.appdriver.sdk;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.util.EntityUtils;

/**
 * Plain GET requests to the AppDriver server.
 */
class HttpClient
{
	/**
	 * The body of the reply to a GET of this URL; IOException when it fails or is not 200. An
	 * empty URL (a builder had nothing to send) fetches nothing and gives "".
	 */
	static String fetch(String url) throws IOException
	{
		// A null URL is handled like an empty one.
		if (url == null || url.length() == 0) {
			return "";
		}
		HttpGet get;
		try {
			// HttpGet rejects a malformed URL with IllegalArgumentException. It is rethrown as
			// IOException, so callers catch a single failure type.
			get = new HttpGet(url);
		} catch (IllegalArgumentException e) {
			throw new IOException(e);
		}
		HttpResponse response = AppDriverUtils.getHttpClient().execute(get);
		// The body is read before the status is checked, so the entity is consumed even on a
		// non-200 reply.
		String body = EntityUtils.toString(response.getEntity(), "UTF-8");
		if (response.getStatusLine().getStatusCode() != 200) {
			throw new IOException("HTTP " + response.getStatusLine().getStatusCode() + " for " + url);
		}
		return body;
	}
}
