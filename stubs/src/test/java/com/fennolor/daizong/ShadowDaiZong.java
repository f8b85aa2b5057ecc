// Stand-in for the engine's native side of com.fennolor.daizong.DaiZong (libdaizong, which the
// JVM cannot load): under Robolectric, with com.fennolor.daizong in instrumentedPackages, this
// shadow takes each native call, records it and prints it.
package com.fennolor.daizong;

import android.content.Context;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;

@Implements(DaiZong.class)
public class ShadowDaiZong {
    private static final List<String> calls = new ArrayList<>();

    /**
     * Each call as name(arg, arg, ...), in the order made.
     */
    public static synchronized List<String> getCalls() {
        return new ArrayList<>(calls);
    }

    private static synchronized void record(String name, Object... args) {
        StringBuilder line = new StringBuilder(name).append('(');
        for (int i = 0; i < args.length; i++) {
            line.append(i == 0 ? "" : ", ").append(args[i]);
        }
        line.append(')');
        calls.add(line.toString());
        System.out.println("DaiZong native: " + line);
    }

    @Implementation
    protected static void setActivity(Context activity) {
        record("setActivity", activity == null ? null : activity.getClass().getName());
    }

    @Implementation
    protected static void initZLSDK() {
        record("initZLSDK");
    }

    @Implementation
    protected static void dzInit(String game_code, String app_key) {
        record("dzInit", game_code, app_key);
    }

    @Implementation
    protected static void dzSetUserId(String user_id) {
        record("dzSetUserId", user_id);
    }

    @Implementation
    protected static void dzSetRoleLevel(int level) {
        record("dzSetRoleLevel", level);
    }

    @Implementation
    protected static void dzSetRoleId(String role_id) {
        record("dzSetRoleId", role_id);
    }

    @Implementation
    protected static boolean dzZLSetSdkParams(String gamecode, String app_key, String abcode, String game_zone) {
        record("dzZLSetSdkParams", gamecode, app_key, abcode, game_zone);
        // Gives true for any arguments: libdaizong is never run here, so a test cannot see a
        // failed native call through this shadow.
        return true;
    }

    @Implementation
    protected static boolean dzLogDeviceActive(String open_udid, String idfa, String ts) {
        record("dzLogDeviceActive", open_udid, idfa, ts);
        return true;
    }

    @Implementation
    protected static boolean dzLogAdDeviceId(String ad_id, String ts) {
        record("dzLogAdDeviceId", ad_id, ts);
        return true;
    }

    @Implementation
    protected static boolean dzLogEvent(String event_id, String log_param) {
        record("dzLogEvent", event_id, log_param);
        return true;
    }

    @Implementation
    protected static boolean dzLogStepLogReport(String interface_name, String score, String ts) {
        record("dzLogStepLogReport", interface_name, score, ts);
        return true;
    }

    @Implementation
    protected static boolean dzLogZLSDKStepLogReport(String report_log_type, String step, String err, String ext) {
        record("dzLogZLSDKStepLogReport", report_log_type, step, err, ext);
        return true;
    }

    @Implementation
    protected static void reSetOAID(String oaid) {
        record("reSetOAID", oaid);
    }

    @Implementation
    protected static void reSetDeviceId(String open_udid, String md5_uid) {
        record("reSetDeviceId", open_udid, md5_uid);
    }

    @Implementation
    protected static void reSetGpuType(String gpuType) {
        record("reSetGpuType", gpuType);
    }

    @Implementation
    protected static void reSetAdjustId(String adid, String open_udid) {
        record("reSetAdjustId", adid, open_udid);
    }

    @Implementation
    protected static void reSetGoogleAdId(String idfa) {
        record("reSetGoogleAdId", idfa);
    }
}
