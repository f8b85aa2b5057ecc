package com.fennolor.sdk.http;

/**
 * Share results for the game: 0 success, 1 cancelled, -1 failed, -2 app not installed.
 */
public interface ZLShareCallbackListener {
	void onResponse(int code, String platform, String msg);
}
