package com.fennolor.sdk.http;

/**
 * Events of the SDK's timer (TimerUtil), on the main thread.
 */
public interface ZLTimeCallbackListener {
	void onStartTimer();

	void onStopTimer();

	void onPerTimeChange();
}
