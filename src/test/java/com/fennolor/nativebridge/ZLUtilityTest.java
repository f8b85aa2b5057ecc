/*
 * Drives ZLUtility's string-keyed action entry point and its static result hooks against a
 * Robolectric GameActivity, and reads every outcome from the list that NativeCalls records. setUp
 * clears that list and resets the photo helper, so assertions on exact call counts and on the last
 * call see only the current test's work. Many actions finish later on the main looper or on
 * another thread, so the helpers idle the shadowed looper and poll until a named call appears.
 * Dialog flows are answered by clicking buttons on the newest AlertDialog.
 */
package com.fennolor.nativebridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.epicgames.ue4.GameActivity;
import com.fennolor.ZLUtility.ZLUtility;
import com.fennolor.nativeside.NativeCalls;
import com.fennolor.sdk.ZLPermission;
import com.fennolor.sdk.photo.ZLPhotoUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowMediaStore;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSystemProperties;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class ZLUtilityTest {
    private static final String CAMERA = android.Manifest.permission.CAMERA;
    private Activity activity;
    private ZLUtility utility;

    @Before
    public void setUp() {
        NativeCalls.calls.clear();
        activity = Robolectric.buildActivity(GameActivity.class).setup().get();
        utility = new ZLUtility(activity);
        // The photo helper is a singleton, so its image state is reset before each test.
        ZLPhotoUtils.getInstance().reSetGetImage();
    }

    /**
     * Builds the params map from alternating key and value arguments; for example, action("x",
     * "a", "1", "b", "2") sends {a=1, b=2}. An odd trailing key would throw
     * ArrayIndexOutOfBoundsException.
     */
    private String action(String name, String... keysAndValues) {
        HashMap<String, String> params = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            params.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        return utility.action(name, params);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Polls up to 100 times, idling the main looper and sleeping 20 ms each time, which gives work
     * on other threads about 2 s. On failure the message lists every recorded call.
     */
    private static void waitForCall(String call) throws InterruptedException {
        for (int i = 0; i < 100 && !NativeCalls.calls.contains(call); i++) {
            idle();
            Thread.sleep(20);
        }
        assertTrue(call + " in " + NativeCalls.calls, NativeCalls.calls.contains(call));
    }

    /**
     * Copies an APK asset to a real file, so the actions that take a file path have something to
     * read.
     */
    private File copyAsset(String asset, File file) throws Exception {
        try (InputStream in = activity.getAssets().open(asset)) {
            Files.copy(in, file.toPath());
        }
        return file;
    }

    @Test
    public void actionJob() throws Exception {
        // getBattery returns an empty string at once; its values arrive only through onBattery
        // after a battery broadcast, which is why the looper is idled before sending.
        assertEquals("", action("getBattery"));
        idle();
        // Level 45 over scale 50 gives 90 percent. Temperature 312 is passed straight through, and
        // the charging status arrives as 2, the value of that constant.
        activity.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 45).putExtra("scale", 50)
                .putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_CHARGING).putExtra(BatteryManager.EXTRA_TEMPERATURE, 312));
        // With scale 0 no percentage is computed and -1 is reported. The missing temperature extra
        // also gives -1, and the full status arrives as 5, the value of that constant.
        activity.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 45).putExtra("scale", 0)
                .putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_FULL));
        idle();
        assertTrue(NativeCalls.calls.contains("onBattery(90, 312, 2)"));
        assertTrue(NativeCalls.calls.contains("onBattery(-1, -1, 5)"));

        // Before any setBrightness, the remembered brightness reads -1.0.
        assertEquals("-1.0", action("getOldBrightness"));
        // The value travels under the key "1". The test waits for getBrightness to end before
        // reading getOldBrightness, which then reports the 0.25 set here.
        action("setBrightness", "1", "0.25");
        action("getBrightness");
        waitForCall("onAsyncActionEnd(getBrightness)");
        assertEquals("0.25", action("getOldBrightness"));

        // The asynchronous lookup returns "true" at once; its outcome arrives later as
        // onGetHostByNameAsync(1, 0, 0).
        assertEquals("true", action("getHostByNameAsync", "domain", "example.test"));
        waitForCall("onGetHostByNameAsync(1, 0, 0)");

        File picture = copyAsset("zl_web_browser_quit.png", new File(activity.getCacheDir(), "quit.png"));
        action("getPictureData", "filename", picture.getPath());
        // The callback names the decoded bitmap, so 140x70 is the pixel size of the asset.
        waitForCall("onGetPictureData(0, " + picture.getPath() + ", Bitmap 140x70)");

        // Gives MediaStore's thumbnail calls under Robolectric a bitmap to return.
        ShadowMediaStore.setStubBitmapForThumbnails(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
        assertEquals("true", action("saveImageToAlbum", "filename", picture.getPath(), "nameInAlbum", "quit"));
        // Both requests return "true" at once, even for a missing file. The outcome arrives only
        // through onSaveImageToAlbum: 0 for success and 1 for failure, and the failed call reports
        // an empty album name.
        assertEquals("true", action("saveImageToAlbum", "filename", "/no/such.png", "nameInAlbum", "none"));
        waitForCall("onSaveImageToAlbum(0, " + picture.getPath() + ", quit)");
        waitForCall("onSaveImageToAlbum(1, /no/such.png, )");

        // getNetworkProviderID is expected to return the first five digits of the stubbed
        // subscriber id.
        shadowOf(activity.getSystemService(TelephonyManager.class)).setSubscriberId("460011234567890");
        assertEquals("46001", action("getNetworkProviderID"));
        assertEquals("com.fennolor.sdk", action("getBundleName"));
        // These are fixed values of the Robolectric environment: target SDK 33 and a display with
        // no rotation.
        assertEquals(33, utility.getTargetSdkVersion());
        assertEquals(0, utility.getDisplayRotationAngle());
        // CPU and memory readings depend on the machine running the test, so only their form is
        // checked.
        assertTrue(Integer.parseInt(action("getCpuMaxFrequency")) >= 0);
        assertFalse(action("getCpuName").isEmpty());
        assertTrue(Integer.parseInt(action("getTotalPss")) >= 0);
        assertEquals("true", action("isAllowed", "op", "0"));
        // Without its "op" key, isAllowed returns an empty string instead of true or false.
        assertEquals("", action("isAllowed"));
        // Clearing the JVM proxy property makes isUseHTTPProxy give the same answer on any
        // machine.
        System.clearProperty("http.proxyHost");
        assertEquals("false", action("isUseHTTPProxy"));
        assertEquals("0", action("getHostByName", "domain", "example.test"));
        assertEquals("true", action("startHttpDns", "qqAppKey", "k"));
        // openUrl with no params and an unknown action name both return an empty string rather
        // than throwing.
        assertEquals("", action("openUrl"));
        assertEquals("", action("noSuchAction"));
    }

    @Test
    public void networkStateValues() {
        ConnectivityManager cm = activity.getSystemService(ConnectivityManager.class);
        // No active network gives -1, and so does an active network that is not connected.
        shadowOf(cm).setActiveNetworkInfo(null);
        assertEquals("-1", action("getNetworkState"));
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, false, NetworkInfo.State.DISCONNECTED));
        assertEquals("-1", action("getNetworkState"));
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.DISCONNECTED));
        // A connected ethernet network, with the WiFi and mobile entries both disconnected, gives
        // 0.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_ETHERNET, 0, true, NetworkInfo.State.CONNECTED));
        assertEquals("0", action("getNetworkState"));

        // Each pair maps a mobile subtype to its expected code; for example, LTE gives 204 and NR
        // gives 200. Every pair sets the same connected NetworkInfo as both the mobile entry and
        // the active network.
        int[][] subtypes = {{TelephonyManager.NETWORK_TYPE_EDGE, 202}, {TelephonyManager.NETWORK_TYPE_HSPAP, 203},
                {TelephonyManager.NETWORK_TYPE_LTE, 204}, {TelephonyManager.NETWORK_TYPE_NR, 200}};
        for (int[] subtype : subtypes) {
            NetworkInfo mobile = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, subtype[0], true, NetworkInfo.State.CONNECTED);
            shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, mobile);
            shadowOf(cm).setActiveNetworkInfo(mobile);
            assertEquals(String.valueOf(subtype[1]), action("getNetworkState"));
        }
        // Once the WiFi entry is connected the result is 100, even though the active network is
        // still the connected NR mobile one, so a connected WiFi entry takes precedence.
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        assertEquals("100", action("getNetworkState"));
    }

    @Test
    public void safeAreaString() {
        // begin=true starts the measurement, which runs on the main looper and ends with
        // onAsyncActionEnd. A later call with begin=false, or with no begin key at all, returns
        // the stored comma-separated string.
        action("getSafeArea", "begin", "true");
        idle();
        assertEquals("0,0,0,0,0", action("getSafeArea", "begin", "false"));
        // Only one callback is recorded, so reading with begin=false makes no native call.
        assertEquals("[onAsyncActionEnd(getSafeArea)]", NativeCalls.calls.toString());

        // With the heteromorphism feature present, the first field becomes 2; the other four stay
        // 0 in this environment.
        shadowOf(activity.getPackageManager()).setSystemFeature("com.oppo.feature.screen.heteromorphism", true);
        action("getSafeArea", "begin", "true");
        idle();
        assertEquals("2,0,0,0,0", action("getSafeArea", "begin", "false"));

        // With the feature off but the manufacturer set to Xiaomi and ro.miui.notch set to 1, the
        // first field becomes 1.
        shadowOf(activity.getPackageManager()).setSystemFeature("com.oppo.feature.screen.heteromorphism", false);
        ShadowBuild.setManufacturer("Xiaomi");
        ShadowSystemProperties.override("ro.miui.notch", "1");
        action("getSafeArea", "begin", "true");
        idle();
        assertEquals("1,0,0,0,0", action("getSafeArea"));
    }
    /**
     * Expects at least one recorded call; an empty list throws.
     */
    private String lastCall() {
        return NativeCalls.calls.get(NativeCalls.calls.size() - 1);
    }

    /**
     * Runs pending looper work so the dialog appears, checks it by title, clicks the button, then
     * idles again so the click's posted effects run before the next assertion.
     */
    private void answer(String title, int button) {
        idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(title, shadowOf(dialog).getTitle().toString());
        dialog.getButton(button).performClick();
        idle();
    }

    /**
     * Takes the next started activity off the queue, so each call checks one separate launch of
     * this app's details settings page.
     */
    private void assertSettingsOpened() {
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:com.fennolor.sdk", settings.getDataString());
    }

    @Test
    public void imagePickJob() throws Exception {
        ShadowActivity shadow = shadowOf(activity);
        // getImage first shows a two-item choice dialog: item 0 starts an ACTION_PICK for request
        // 10001, and item 1 starts a camera capture for request 10000.
        action("getImage");
        idle();
        AlertDialog choice = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(choice).clickOnItem(0);
        ShadowActivity.IntentForResult album = shadow.getNextStartedActivityForResult();
        assertEquals(10001, album.requestCode);
        assertEquals(Intent.ACTION_PICK, album.intent.getAction());
        // A second getImage while the pick is still open shows no new dialog; the latest dialog is
        // still the first one.
        action("getImage");
        idle();
        assertTrue(choice == ShadowAlertDialog.getLatestAlertDialog());
        Uri picked = Uri.parse("content://media/external/images/media/7");
        shadowOf(activity.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream("picked image".getBytes()));
        // The static hook routes the result to the open pick by its request code, and the picked
        // content is copied into a local file.
        ZLUtility.onActivityResult(10001, Activity.RESULT_OK, new Intent().setData(picked));
        String call = lastCall();
        assertTrue(call, call.startsWith("onGetImage(0, "));
        // The first 14 characters "onGetImage(0, " and the closing bracket are cut away, leaving
        // the path of the copy, which must hold the registered stream's bytes.
        assertEquals("picked image", new String(Files.readAllBytes(new File(call.substring(14, call.length() - 1)).toPath())));

        action("getImage");
        idle();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        ShadowActivity.IntentForResult camera = shadow.getNextStartedActivityForResult();
        assertEquals(10000, camera.requestCode);
        Uri output = camera.intent.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT);
        // The capture target is a FileProvider URI. Before delivering the result, the test writes
        // one byte into the file behind the helper's image URI.
        assertEquals("com.fennolor.sdk.fileprovider", output.getAuthority());
        File photo = new File(ZLPhotoUtils.getInstance().getImageUri().getPath());
        try (FileOutputStream out = new FileOutputStream(photo)) {
            out.write(1);
        }
        // The camera result carries no data intent; the reported path is that of the file named by
        // the image URI.
        ZLUtility.onActivityResult(10000, Activity.RESULT_OK, null);
        assertEquals("onGetImage(0, " + photo.getPath() + ")", lastCall());

        action("getImage");
        idle();
        // Cancelling the choice dialog reports failure through onGetImage(1, failed).
        ShadowAlertDialog.getLatestAlertDialog().cancel();
        idle();
        assertEquals("onGetImage(1, failed)", lastCall());
        // Neither a cancelled camera result nor an unknown request code may change the last call,
        // and the total must stay at four.
        ZLUtility.onActivityResult(10000, Activity.RESULT_CANCELED, null);
        ZLUtility.onActivityResult(12345, Activity.RESULT_OK, null);
        assertEquals(4, NativeCalls.calls.size());
        assertEquals("onGetImage(1, failed)", lastCall());
    }

    @Test
    public void permissionsJob() {
        ShadowActivity shadow = shadowOf(activity);
        // Robolectric grants nothing by default, so the camera permission starts denied and no
        // rationale is due.
        assertEquals("false", action("checkSelfPermission", "permission", CAMERA));
        assertEquals("false", action("shouldShowRequestPermission", "permission", CAMERA));
        // requestCode is parsed from its string param and passed on to the system request.
        action("requestPermissions", "permission", CAMERA, "requestCode", "7");
        idle();
        assertEquals(7, shadow.getLastRequestedPermission().requestCode);

        // These are the texts for the three dialogs of the getPermission flow: 1 explains the
        // request, 2 asks again after a denial, and 3 sends the user to settings. Each dialog has
        // its own confirm and cancel labels.
        String[] texts = {"isNativeReq", "true", "permissionStr", CAMERA, "title1", "Why", "title2", "Retry", "title3", "Settings",
                "confirmButtonStr1", "Ok", "confirmButtonStr2", "Ok", "confirmButtonStr3", "Ok",
                "cancelButtonStr1", "No", "cancelButtonStr2", "No", "cancelButtonStr3", "No"};
        // getPermission returns "0" at once, and the flow continues in dialogs: confirming "Why"
        // requests the permission with ZLPermission.REQUEST_CODE.
        assertEquals("0", action("getPermission", texts));
        answer("Why", DialogInterface.BUTTON_POSITIVE);
        assertEquals(ZLPermission.REQUEST_CODE, shadow.getLastRequestedPermission().requestCode);
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(CAMERA, true);
        assertEquals("true", action("shouldShowRequestPermission", "permission", CAMERA));
        // A denial (-1) leads to the "Retry" dialog and a second denial to the "Settings" dialog.
        // Confirming that dialog opens the details page and reports onPermissionResult(10002,
        // CAMERA, 0).
        ZLUtility.onRequestPermissionsResult(ZLPermission.REQUEST_CODE, new String[]{CAMERA}, new int[]{-1});
        answer("Retry", DialogInterface.BUTTON_POSITIVE);
        ZLUtility.onRequestPermissionsResult(ZLPermission.REQUEST_CODE, new String[]{CAMERA}, new int[]{-1});
        answer("Settings", DialogInterface.BUTTON_POSITIVE);
        assertSettingsOpened();
        assertEquals("onPermissionResult(10002, android.permission.CAMERA, 0)", lastCall());

        action("getPermission", texts);
        // Declining the first dialog ends the flow with one more callback, which brings the total
        // to two.
        answer("Why", DialogInterface.BUTTON_NEGATIVE);
        assertEquals(2, NativeCalls.calls.size());
        action("getPermission", texts);
        answer("Why", DialogInterface.BUTTON_POSITIVE);
        shadowOf(activity.getApplication()).grantPermissions(CAMERA);
        // With the permission now granted, even request code 0 and null arrays produce a result of
        // 1, so the outcome is taken from the permission state and not from the arrays.
        ZLUtility.onRequestPermissionsResult(0, null, null);
        assertEquals("onPermissionResult(10002, android.permission.CAMERA, 1)", lastCall());
        assertEquals("true", action("checkSelfPermission", "permission", CAMERA));
        // Once the permission is granted, a getPermission call carrying only the permission name
        // returns an empty string.
        assertEquals("", action("getPermission", "permissionStr", CAMERA));

        // The single settings dialog uses plain title and button keys, without the 1 to 3
        // suffixes.
        action("showAppDetailSettingAlterDialog", "isNativeReq", "true", "permissionStr", CAMERA, "title", "Open settings",
                "confirmButtonStr", "Ok", "cancelButtonStr", "No");
        answer("Open settings", DialogInterface.BUTTON_POSITIVE);
        assertSettingsOpened();
        // getAppDetailSettingIntent opens the details page directly, with no dialog.
        action("getAppDetailSettingIntent");
        assertSettingsOpened();
        action("showPermissionSettings");
        idle();
        // showPermissionSettings launches the page with FLAG_ACTIVITY_NEW_TASK. peek leaves the
        // intent in place for assertSettingsOpened to take.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, shadow.peekNextStartedActivity().getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
        assertSettingsOpened();
    }

    @Test
    public void messageBoxesRestartAndForceAnr() throws Exception {
        // The second number in each click report is the id passed in. With one button, positive
        // reports 1; with two, negative reports 2; with three, neutral reports 2 and negative
        // reports 3.
        utility.showMessageBox("message", "one", 5, "Ok");
        answer("one", DialogInterface.BUTTON_POSITIVE);
        utility.showMessageBox("message", "two", 6, "Ok", "Cancel");
        answer("two", DialogInterface.BUTTON_NEGATIVE);
        utility.showMessageBox("message", "three", 7, "A", "B", "C");
        answer("three", DialogInterface.BUTTON_NEUTRAL);
        utility.showMessageBox("message", "three", 8, "A", "B", "C");
        answer("three", DialogInterface.BUTTON_NEGATIVE);
        assertEquals("[onMessageBoxClick(1, 5), onMessageBoxClick(2, 6), onMessageBoxClick(2, 7), onMessageBoxClick(3, 8)]",
                NativeCalls.calls.toString());

        SecurityManager previous = System.getSecurityManager();
        // Installs a security manager that allows everything but exit, so an exit during restart
        // throws instead of ending the test JVM. action must still return an empty string.
        System.setSecurityManager(new SecurityManager() {
            // Left empty so that every other check passes, including restoring the previous
            // manager in the finally block.
            @Override
            public void checkPermission(java.security.Permission permission) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("the test keeps its JVM");
            }
        });
        try {
            assertEquals("", action("restart"));
        } finally {
            System.setSecurityManager(previous);
        }
        // restart schedules an RTC alarm whose immutable PendingIntent starts GameActivity again.
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(activity.getSystemService(AlarmManager.class)).getNextScheduledAlarm();
        assertEquals(AlarmManager.RTC, alarm.getType());
        assertEquals(GameActivity.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        assertEquals(PendingIntent.FLAG_IMMUTABLE, shadowOf(alarm.operation).getFlags() & PendingIntent.FLAG_IMMUTABLE);

        // checkForceANR looks for a "force-anr" file in the app's external files directory and
        // deletes it. The second call, made once the file is gone, must return normally.
        File flag = new File(activity.getExternalFilesDir(null), "force-anr");
        assertTrue(flag.createNewFile());
        ZLUtility.checkForceANR(activity);
        assertFalse(flag.exists());
        ZLUtility.checkForceANR(activity);
    }
}
