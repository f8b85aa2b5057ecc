package com.fennolor.sdk.http;

/**
 * End of a server step, e.g. a receipt check: true when the caller may go on.
 */
public interface ZLCompleteCallback {
	void onComplete(boolean isSuccess);
}
