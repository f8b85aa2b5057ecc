package com.fennolor.sdk.http;

/**
 * Called when the signature is ready and the caller's request may go out.
 */
public interface ZLGetHttpInfoCallbackListener {
	void onResponse();
}
