// Stand-in for Xiaomi's install referrer library (com.miui.referrer), which no reachable registry
// serves: only the listener type that AppsFlyer's code names, so the JVM's verifier can load
// AppsFlyer. The client class stays absent, so AppsFlyer finds the library missing, as on a
// device without it.
package com.miui.referrer.api;

public interface GetAppsReferrerStateListener {
    void onGetAppsReferrerSetupFinished(int responseCode);

    void onGetAppsServiceDisconnected();
}
