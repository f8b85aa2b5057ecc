/*
 * Asks the device identifier library for device ids and reports each outcome to one AppIdsListener
 * as a string map. getDeviceIds starts the library with this object as its callback and arms a
 * five-second timeout on a GetOaIdHandler. When the library later calls OnSupport, the timeout is
 * removed and the listener gets state "0" with the three ids, or a negative state. If the timeout
 * fires first, the handler calls the listener with an empty map, and a later OnSupport still calls
 * it again.
 */
package com.fennolor.sdk.core.open;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.bun.miitmdid.core.MdidSdkHelper;
import com.bun.miitmdid.interfaces.IIdentifierListener;
import com.bun.miitmdid.interfaces.IdSupplier;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MSAHelper implements IIdentifierListener {

    public static final int HELPER_VERSION_CODE = 20200702;
    public static final String TAG = MSAHelper.class.getSimpleName();
    /**
     * Passed as the second argument of InitSdk, so it must be set before getDeviceIds to have any
     * effect.
     */
    public boolean isSDKLogOn = true;
    private final AppIdsListener appIdsListener;

    /**
     * Set by getDeviceIds and read by OnSupport to cancel the pending timeout; both stay null
     * until getDeviceIds has run.
     */
    private GetOaIdHandler mGetOaIdHandler;
    private Runnable mRunnable;
    /**
     * Matches a string of only zeros and hyphens that starts and ends with 0 and has at least one
     * character between, e.g. "0-0" or "00000000-0000-0000-0000-000000000000", but not "00"; such
     * an OAID is reported as unsupported.
     */
    private static final String regularRules = "^0[0\\-]+0$";


    public MSAHelper(AppIdsListener appIdsListener) {
        this.appIdsListener = appIdsListener;
    }

    public void getDeviceIds(Context cxt)  {
        HashMap<String, String> muidMap = new HashMap<String, String>();
        int errCode = MdidSdkHelper.InitSdk(cxt, isSDKLogOn, this);
        // The no-argument Handler binds to the calling thread's Looper, so getDeviceIds must run
        // on a Looper thread and the timeout message is handled on that thread.
        mGetOaIdHandler = new GetOaIdHandler(appIdsListener);
        mRunnable = new Runnable() {
            @Override
            public void run() {
                Message msg = new Message();
                msg.what = GetOaIdHandler.STOP_GET_OAID;
                mGetOaIdHandler.sendMessage(msg);
            }
        };
        // The timeout is 5 * 1000 = 5000 ms.
        mGetOaIdHandler.postDelayed(mRunnable, 5 * 1000);
        // Only 1008614 leaves the listener to wait for OnSupport. Every other code reports a
        // negative state now and removes the timeout, so the listener is called once.
        switch (errCode) {
            case 1008612:
                muidMap.put("state", "-1");
                appIdsListener.onListener(muidMap);
                break;
            case 1008613:
                muidMap.put("state", "-2");
                appIdsListener.onListener(muidMap);
                break;
            case 1008611:
                muidMap.put("state", "-3");
                appIdsListener.onListener(muidMap);
                break;
            case 1008615:
                muidMap.put("state", "-4");
                appIdsListener.onListener(muidMap);
                break;
            case 1008610:
                muidMap.put("state", "-5");
                appIdsListener.onListener(muidMap);
                break;
            case 1008614:
                Log.i(TAG,"getDeviceIds successful!");
                break;
            default:
                muidMap.put("state", "-6");
                appIdsListener.onListener(muidMap);
                break;
        }
        if (errCode != 1008614) {
            mGetOaIdHandler.removeCallbacks(mRunnable);
        }
        Log.d(TAG, "getDeviceIds params = " + muidMap);
    }


    @Override
    public void OnSupport(boolean isSupport, IdSupplier idSupplier) {
        Log.w(TAG, "onSupport start");
        // OnSupport can arrive before getDeviceIds has set up the timeout; the null check then
        // skips the cancel.
        if (mGetOaIdHandler != null && mRunnable != null) {
            mGetOaIdHandler.removeCallbacks(mRunnable);
        }
        HashMap<String, String> muidMap = new HashMap<String, String>();
        // This path calls appIdsListener before the null check below, so it needs a non-null
        // listener.
        if (idSupplier == null) {
            Log.w(TAG, "onSupport: idSupplier is null");
            muidMap.put("state", "-7");
            appIdsListener.onListener(muidMap);
            return;
        }
        if (appIdsListener == null) {
            Log.w(TAG, "onSupport: callbackListener is null");
            return;
        }
        String oaid = idSupplier.getOAID();
        Pattern pattern = Pattern.compile(regularRules);
        Matcher matcher = pattern.matcher(oaid);
        // The ids are reported only when the supplier says it is supported and the OAID is not the
        // all-zero form; otherwise only state "-8" is sent, with no ids.
        if (idSupplier.isSupported() && !matcher.find()) {
            muidMap.put("state", "0");
            muidMap.put("oaId", oaid);
            muidMap.put("vaId", idSupplier.getVAID());
            muidMap.put("aaId", idSupplier.getAAID());
        } else {
            muidMap.put("state", "-8"); // 不支持oaid的情况
        }
        Log.w(TAG, "onSupport params = " + muidMap);
        appIdsListener.onListener(muidMap);
    }

    /**
     * A static nested class, so it holds no reference to the helper and keeps its own copy of the
     * listener.
     */
    public static class GetOaIdHandler extends Handler {
        public static final int STOP_GET_OAID = 1001;

        private final AppIdsListener mListener;

        public GetOaIdHandler(AppIdsListener listener) {
            super();
            mListener = listener;
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Log.d(TAG, "GetOaIdHandler handleMessage is called, what= " + msg.what);
            // An empty map with no "state" key is what tells the listener the wait timed out
            // rather than failed with a code.
            if (msg.what == STOP_GET_OAID) {
                HashMap<String, String> muidMap = new HashMap<String, String>();
                mListener.onListener(muidMap);
            }
        }
    }

    /**
     * Every outcome arrives as one map: "state" is "0" with oaId, vaId and aaId on success, a
     * negative string on failure, and absent on timeout.
     */
    public static interface AppIdsListener {
        void onListener(HashMap<String, String> muidMap);
    }
}
