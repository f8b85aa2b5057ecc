package com.fennolor.sdk.http;

/**
 * The game's common listener, also used for the SDK's own dialogs.
 */
public interface ZLCallbackListener {
	void onResponse(ZLSDKStatusCode code, String msg);
}
