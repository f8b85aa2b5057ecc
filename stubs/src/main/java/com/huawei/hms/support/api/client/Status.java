// Stand-in for Huawei IAP (com.huawei.hms.iap, com.huawei.hmf.tasks), which no reachable
// registry serves: only the members ZLHuaWeiPay calls.
package com.huawei.hms.support.api.client;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.IntentSender;

/**
 * A call's status; with a resolution, the HMS screen (absent here) that goes on with it.
 */
public class Status {
    private final int statusCode;
    private final String errorString;
    private final Intent resolution;

    public Status(int statusCode, String errorString) {
        this(statusCode, errorString, null);
    }

    public Status(int statusCode, String errorString, Intent resolution) {
        this.statusCode = statusCode;
        this.errorString = errorString;
        this.resolution = resolution;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public String getErrorString() {
        return errorString;
    }

    public boolean hasResolution() {
        return resolution != null;
    }

    /**
     * Starts the screen; its result comes back to the activity's onActivityResult with the
     * request code.
     */
    public void startResolutionForResult(Activity activity, int requestCode) throws IntentSender.SendIntentException {
        if (resolution == null) {
            throw new IntentSender.SendIntentException("no resolution");
        }
        try {
            activity.startActivityForResult(resolution, requestCode);
        } catch (ActivityNotFoundException e) {
            throw new IntentSender.SendIntentException(e);
        }
    }
}
