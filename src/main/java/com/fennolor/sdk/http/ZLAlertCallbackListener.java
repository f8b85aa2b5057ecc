package com.fennolor.sdk.http;

/**
 * Buttons of a two-button alert.
 */
public interface ZLAlertCallbackListener {
	void onSure();

	void onCancel();
}
