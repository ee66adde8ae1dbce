/*
 * Callbacks through which JSONHttpRequest reports each request's outcome on its handler's thread.
 */
package com.zennobex.android.gpv3purchase;

public interface JSONHttpRequestListener {
	public void OnJSONRequestDone(JSONHttpRequestStub stub);
	public void OnJSONRequestError(JSONHttpRequestStub stub, int iErrCode);
	public void OnJSONRequestCancel(JSONHttpRequestStub stub);
}
