/*
 * Static native entry points into the "daizong" library: setting the activity context,
 * initialisation, user and role data, event and step-log reporting, and resetting device
 * identifiers. The static block loads the library once, when the class is first initialised. If
 * loading fails, the failure is only logged as a warning and the class still initialises. The
 * native methods then stay unlinked until a load succeeds.
 */
package com.fennolor.daizong;

import android.content.Context;
import android.util.Log;

public class DaiZong {
    static {
        try {
            System.loadLibrary("daizong");
        } catch (Exception | UnsatisfiedLinkError e) {
            Log.w("daizong", e.toString());
        }
    }

    public static native void setActivity(Context activity);

    public static native void initZLSDK();

    
    public static native void dzInit(String game_code, String app_key);

    public static native void dzSetUserId(String user_id);

    public static native void dzSetRoleLevel(int level);

    public static native void dzSetRoleId(String role_id);

    
    public static native boolean dzZLSetSdkParams(String gamecode, String app_key, String abcode, String game_zone);

    public static native boolean dzLogDeviceActive(String open_udid, String idfa, String ts);

    public static native boolean dzLogAdDeviceId(String ad_id, String ts);

    public static native boolean dzLogEvent(String event_id, String log_param);

    public static native boolean dzLogStepLogReport(String interface_name, String score, String ts);

    public static native boolean dzLogZLSDKStepLogReport(String report_log_type, String step, String err, String ext);

    // Android
    public static native void reSetOAID(String oaid);

    public static native void reSetDeviceId(String open_udid, String md5_uid);

    public static native void reSetGpuType(String gpuType);

    public static native void reSetAdjustId(String adid, String open_udid);

    public static native void reSetGoogleAdId(String idfa);
}
