package com.fennolor.sdk.http;

import java.util.Hashtable;

/**
 * Starts the HTTPS requests. Call on the UI thread: the answer comes back there through the
 * listener.
 */
public class HttpUtil {

	public static void httpGetAsync(String url, Hashtable<String, String> params, HttpResponseListener listener) {
		new HttpsUrlConnectGetAsync(url, params, listener).execute();
	}

	public static void httpPostAsync(String url, Hashtable<String, String> params, HttpResponseListener listener) {
		new HttpsUrlConnectPostAsync(url, params, listener).execute();
	}
}
