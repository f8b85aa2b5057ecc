package com.fennolor.sdk.http;

/**
 * Pay results for the game.
 */
public interface ZLPayCallbackListener {
	void onResponse(ZLSDKStatusCode code, String billId, String orderId);
}
