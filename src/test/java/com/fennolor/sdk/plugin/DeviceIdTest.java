/*
 * These tests check how FennoLorSDK and DeviceUtil keep the device id in two places: the
 * "FennoLorSDK" preferences under "uniqueid", and a DCIM/zlsdk.png file written only when the
 * media permission is held. setUp points the SDK at a bare game activity without init and records
 * only CHANGE_DEVICEID_NOTICE messages. It also deletes the picture and resets DeviceUtil's
 * in-memory id through reflection. tearDown clears the SDK's static listener, context and account
 * info and resets that id again, so state does not carry from one test into the next. newProcess
 * between steps makes the id come back from a stored copy.
 */
package com.fennolor.sdk.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Environment;

import com.epicgames.ue4.GameActivity;
import com.fennolor.sdk.http.ZLSDKStatusCode;
import com.fennolor.sdk.util.DeviceUtil;
import com.fennolor.sdk.util.ZLOperateImageUtils;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The device id lives in the SDK's preferences and, with the storage permission, in the pictures
 * folder; either copy brings the other back.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceIdTest {
    // targetSdk 33 on API 35: the SDK asks for the media permission
    private static final String PERMISSION = Manifest.permission.READ_MEDIA_IMAGES;

    private GameActivity host;
    private File picture;
    /**
     * Messages of CHANGE_DEVICEID_NOTICE events only; other codes are ignored.
     */
    private final List<String> notices = new ArrayList<>();
    /**
     * Each getDeviceId callback's map, in order, with "state" and "deviceId" keys.
     */
    private final List<HashMap<String, String>> answers = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        host = Robolectric.buildActivity(GameActivity.class).setup().get();
        FennoLorSDK.setCurContext(host);
        FennoLorSDK.mListener = (code, msg) -> {
            if (code == ZLSDKStatusCode.CHANGE_DEVICEID_NOTICE) {
                notices.add(msg);
            }
        };
        picture = new File(Environment.getExternalStorageDirectory(), "DCIM/zlsdk.png");
        // Deleted so each test starts without a pictures copy.
        picture.delete();
        newProcess();
    }

    @After
    public void tearDown() throws Exception {
        FennoLorSDK.mListener = null;
        FennoLorSDK.mContext = null;
        FennoLorSDK._mAccountInfo = null;
        newProcess();
    }

    @Test
    public void getDeviceId_keepsTheIdInPreferencesAndPicturesAndSurvivesClearingEither() throws Exception {
        // Granted first, so the id is written to both preferences and pictures.
        shadowOf(host.getApplication()).grantPermissions(PERMISSION);

        FennoLorSDK.getDeviceId(host, answers::add);
        assertEquals("0", answers.get(0).get("state"));
        String id = answers.get(0).get("deviceId");
        assertFalse(id.isEmpty());
        assertEquals(id, savedId());
        assertEquals(id, ZLOperateImageUtils.getInstance().getDeviceIdFromPictures(host));
        // The id reads back through ZLOperateImageUtils, but it does not appear as plain text in
        // the file's bytes.
        assertFalse(new String(Files.readAllBytes(picture.toPath())).contains(id));
        assertEquals(id, FennoLorSDK.getDeviceId());

        // With the picture and the memory copy gone, the id comes back from preferences, and the
        // picture is written again.
        assertTrue(picture.delete());
        newProcess();
        FennoLorSDK.getDeviceId(host, answers::add);
        assertEquals(id, answers.get(1).get("deviceId"));
        assertTrue(picture.isFile());

        // Now only the picture holds the id; the no-argument getDeviceId recovers it and writes it
        // back to preferences.
        prefs().edit().clear().commit();
        newProcess();
        assertEquals(id, FennoLorSDK.getDeviceId());
        assertEquals(id, savedId());
    }

    @Test
    public void getDeviceId_withoutPermissionAnswersTheCachedIdWithState1() {
        // Without the permission, the SDK asks for it and answers nothing until the request's
        // result arrives.
        FennoLorSDK.getDeviceId(host, answers::add);
        String[] asked = shadowOf(host).getLastRequestedPermission().requestedPermissions;
        assertEquals(PERMISSION, asked[0]);
        assertTrue(answers.isEmpty());

        // the game's activity hands the player's refusal on
        FennoLorSDK.handleRequestPermissionsResult(shadowOf(host).getLastRequestedPermission().requestCode, asked,
                new int[]{PackageManager.PERMISSION_DENIED});
        // A denial still answers, with state "1" and the non-empty id already saved in
        // preferences.
        assertEquals("1", answers.get(0).get("state"));
        assertEquals(savedId(), answers.get(0).get("deviceId"));
        assertFalse(savedId().isEmpty());
        assertEquals(savedId(), FennoLorSDK.getDeviceId());
    }

    @Test
    public void getDeviceId_nullActivityOrCallbackStopsThere() {
        // A null activity answers state "-1"; with a null callback too, the call returns without
        // replacing the current context.
        FennoLorSDK.getDeviceId(null, answers::add);
        assertEquals("-1", answers.get(0).get("state"));

        FennoLorSDK.getDeviceId(null, null);
        assertSame(host, FennoLorSDK.getCurContext());
    }

    @Test
    public void deviceUtil_reconcilesPreferencesWithPictures() throws Exception {
        ZLOperateImageUtils.getInstance().saveDeviceIdToPictures(host, "picture-id");
        FennoLorSDK.getAccountInfo().saveLocalInfo("uniqueid", "prefs-id");
        // no permission: no id from the pictures' side
        assertEquals("", DeviceUtil.getInstance().getDeviceId());

        // a differing pair: the pictures' id wins and the game hears of the old one
        shadowOf(host.getApplication()).grantPermissions(PERMISSION);
        assertEquals("picture-id", DeviceUtil.getInstance().getDeviceId());
        // The winning id overwrites the one in preferences.
        assertEquals("picture-id", savedId());
        JSONObject notice = new JSONObject(notices.get(0));
        assertEquals("picture-id", notice.getString("curDeviceId"));
        assertEquals("prefs-id", notice.getString("cacheDeviceId"));
    }

    private android.content.SharedPreferences prefs() {
        return host.getSharedPreferences("FennoLorSDK", Context.MODE_PRIVATE);
    }

    private String savedId() {
        return prefs().getString("uniqueid", "");
    }

    /** As after a restart: the id kept in memory is gone. */
    private static void newProcess() throws Exception {
        // The private static SAVE_UNIQUEID field is set to "" through reflection, since no other
        // way to reset it is used here.
        Field cached = DeviceUtil.class.getDeclaredField("SAVE_UNIQUEID");
        cached.setAccessible(true);
        cached.set(null, "");
    }
}
