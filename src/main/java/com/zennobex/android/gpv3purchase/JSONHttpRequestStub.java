/*
 * Holds one queued request's URL, form parameters, caller tag and listener, and after a 200 reply
 * its parsed JSON object or array.
 */
package com.zennobex.android.gpv3purchase;

import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class JSONHttpRequestStub {
	public String                     mURL      = "";
	public List<NameValuePair>        mParams   = null;
	public Object                     mUserData = null;
	public JSONHttpRequestListener mListener = null;
	public JSONObject				  mJSONObject = null;
	public JSONArray                  mJSONArray = null;
}
