package com.fennolor.sdk.http;

/**
 * Answer of one HTTPS request, on the UI thread.
 */
public interface HttpResponseListener {
	/** The body of a 200 reply. */
	void onResponse(String response);

	/** The name of the string resource describing the failure. */
	void onError(String error);
}
