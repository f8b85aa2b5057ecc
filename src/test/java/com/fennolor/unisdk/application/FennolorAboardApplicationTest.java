/*
 * Robolectric tests of what the application's start does: the ordered calls recorded by the
 * DaiZong shadow, the Adjust instance built from the manifest's token, the switches read from the
 * zlsdk config asset, and the device-info reports that reach the DaiZong record later. The DaiZong
 * record and the Adjust singletons last as long as the JVM, so each test either slices the record
 * from a known point or clears the singletons before calling onCreate again. The config test
 * restores its three static switches in a finally block, because later tests in the same JVM read
 * them.
 */
package com.fennolor.unisdk.application;

import static com.fennolor.host.GameHostExample.runUntil;
import static com.fennolor.sdk.plugin.SdkTestBase.forget;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.os.Looper;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.IActivityHandler;
import com.epicgames.ue4.GameActivity;
import com.fennolor.daizong.ShadowDaiZong;
import com.fennolor.log.ZLLog;
import com.fennolor.sdk.core.open.SDKBase;
import com.fennolor.sdk.plugin.FennoLorSDK;
import com.fennolor.sdk.util.ZLConfigUtil;
import com.zalmemex.adjustplugin.AdjustManager;
import com.zalmemex.appsflyerplugin.AppsFlyerManager;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class FennolorAboardApplicationTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void applicationStart_setsUpDaiZongInOrder() {
        // Robolectric starts the application the manifest names, before the test runs.
        Application application = RuntimeEnvironment.getApplication();
        // The recorded calls below are only this class's if Robolectric started it from the
        // manifest, so the type is checked first.
        assertTrue(application instanceof FennolorAboardApplication);

        // the record spans the JVM: this start's calls begin at its last setActivity
        List<String> calls = ShadowDaiZong.getCalls();
        // lastIndexOf picks the latest start: if two earlier starts left six entries each, the
        // record holds eighteen and the slice keeps the last six.
        calls = calls.subList(calls.lastIndexOf("setActivity(" + FennolorAboardApplication.class.getName() + ")"), calls.size());
        // Exactly six entries means nothing runs between setActivity and the AppsFlyer id report,
        // and nothing follows that report.
        assertEquals(6, calls.size());
        assertEquals("setActivity(" + FennolorAboardApplication.class.getName() + ")", calls.get(0));
        assertEquals("initZLSDK()", calls.get(1));
        // The expected path comes from the same application object, so it matches whatever
        // external files directory Robolectric gives it.
        assertEquals("dzInit(config/daizong_config.xml, " + application.getExternalFilesDir(null).getPath() + ")", calls.get(2));
        // Empty trailing arguments show as nothing between the commas of the recorded string.
        assertEquals("dzLogDeviceActive(1, , )", calls.get(3));
        assertEquals("dzLogStepLogReport(1001, , )", calls.get(4));
        // third_platform_support.json turns AppsFlyer on, so its id is reported last.
        String appsFlyerId = AppsFlyerManager.getInstance(application).getAppsFlyerId(application);
        // An empty id would also match a report with no id, so emptiness is ruled out before the
        // comparison.
        assertFalse(appsFlyerId.isEmpty());
        assertEquals("dzLogAdDeviceId(" + appsFlyerId + ", )", calls.get(5));
    }

    @Test
    public void applicationStart_startsAdjustWithTheManifestTokenAndCountsTheSession() throws Exception {
        Application application = RuntimeEnvironment.getApplication();
        // Adjust and its manager live as long as the JVM: this start makes them afresh for this application
        forget(AdjustManager.class, "single");
        forget(Adjust.class, "defaultInstance");
        // a normal permission, which an installed app holds and Robolectric grants only when told
        shadowOf(application).grantPermissions(Manifest.permission.INTERNET);
        // onCreate runs a second time by hand, after Robolectric's own start, now with fresh
        // singletons and the permission granted.
        application.onCreate();

        // The activity handler is a private field of Adjust's default instance, so it is read by
        // reflection; it holds both the config and the activity state checked below.
        Field handlerField = Adjust.getDefaultInstance().getClass().getDeclaredField("activityHandler");
        handlerField.setAccessible(true);
        final IActivityHandler adjust = (IActivityHandler) handlerField.get(Adjust.getDefaultInstance());
        // The token is read back from the manifest meta-data, so the test follows whatever value
        // the manifest declares.
        String token = application.getPackageManager().getApplicationInfo(application.getPackageName(),
                PackageManager.GET_META_DATA).metaData.getString("adjustAppToken");
        assertEquals(token, adjust.getAdjustConfig().appToken);

        // the first activity's resume starts the first session
        ActivityController<GameActivity> game = Robolectric.buildActivity(GameActivity.class).setup();
        // Adjust handles the resume off the test thread, so the check repeats until the state
        // exists and its session count is one.
        runUntil(() -> adjust.getActivityState() != null && adjust.getActivityState().sessionCount == 1);
        // its pause ends the subsession, which then has a length
        Thread.sleep(20);
        game.pause();
        runUntil(() -> adjust.getActivityState().sessionLength > 0);
    }

    @Test
    public void applicationStart_zlsdkConfigSwitchesWhatItNames() throws Exception {
        Application application = RuntimeEnvironment.getApplication();
        try {
            // the shipped config leaves all three off
            ZLConfigUtil.getInstance().loadConfig(application);
            assertFalse(FennoLorSDK.isSznFlag());
            assertFalse(FennoLorSDK.isSdkStandAlone());
            assertEquals(0, ZLConfigUtil.getShowLog());

            // The context from withConfig holds only this config; a value of "1" turns a flag on,
            // and the log level is read as the number 3.
            ZLConfigUtil.getInstance().loadConfig(withConfig("{\"szn\": \"1\", \"standalone\": \"1\", \"log\": \"3\"}"));
            assertTrue(FennoLorSDK.isSznFlag());
            assertTrue(FennoLorSDK.isSdkStandAlone());
            assertEquals(3, ZLConfigUtil.getShowLog());

            // a log level that is no number is skipped
            ZLConfigUtil.getInstance().loadConfig(withConfig("{\"log\": \"all\"}"));
            // The level is still 3 from the previous load, so an unparsable value leaves the old
            // level in place rather than resetting it to 0.
            assertEquals(3, ZLConfigUtil.getShowLog());
        } finally {
            // The statics go back to the shipped config's values, so the other tests in the JVM
            // start from them.
            FennoLorSDK.setSznFlag(false);
            FennoLorSDK.setSDKStandAlone(false);
            ZLConfigUtil.setShowLog(0);
        }
    }

    @Test
    public void deviceInfoAsync_reachesTheApplicationsListener() throws Exception {
        GameActivity host = Robolectric.buildActivity(GameActivity.class).setup().get();
        // from marks where this test's entries begin in the JVM-wide record.
        int from = ShadowDaiZong.getCalls().size();
        // With upload on, the ZLSDK step report is expected among the DaiZong calls; the finally
        // block switches it off again.
        ZLLog.getInstance().setUploadEnabled(true);
        try {
            // A null activity is passed first; the later check that the ad id report appears once
            // shows this call adds no second one.
            SDKBase.getGpuTypeAsync(null);
            SDKBase.getGpuTypeAsync(host);
            // The loop runs at most 300 rounds, each advancing the main looper 20 ms and sleeping
            // 10 ms, which is about 3 s of real time; if the report never arrives, the assertions
            // below fail.
            for (int i = 0; i < 300 && !ShadowDaiZong.getCalls().subList(from, ShadowDaiZong.getCalls().size())
                    .contains("dzLogZLSDKStepLogReport(IMPORTANT, 10000027, , )"); i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
                Thread.sleep(10);
            }
        } finally {
            ZLLog.getInstance().setUploadEnabled(false);
        }
        // the Google ad id comes first, then the GPU type, each once
        List<String> calls = ShadowDaiZong.getCalls().subList(from, ShadowDaiZong.getCalls().size());
        int adId = calls.indexOf("dzLogStepLogReport(1003, , )");
        // The call list is the failure message, so a missing or doubled report shows what was
        // recorded instead.
        assertTrue(calls.toString(), adId >= 0 && adId == calls.lastIndexOf("dzLogStepLogReport(1003, , )"));
        // A missing GPU report makes indexOf return -1, which fails here because adId is at least
        // 0.
        assertTrue(calls.toString(), adId < calls.indexOf("dzLogZLSDKStepLogReport(IMPORTANT, 10000027, , )"));
    }

    /** A context whose assets hold the given fennolor/zlsdk.config. */
    private Context withConfig(String config) throws Exception {
        // The temporary file is a zip laid out like an apk, with the config under assets/, so an
        // AssetManager can open it as an asset path.
        File apk = tmp.newFile();
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
            zip.putNextEntry(new ZipEntry("assets/fennolor/zlsdk.config"));
            zip.write(config.getBytes(StandardCharsets.UTF_8));
        }
        // The AssetManager is created reflectively and pointed only at the temporary zip, so it
        // sees no other assets.
        AssetManager assets = AssetManager.class.newInstance();
        assets.addAssetPath(apk.getPath());
        Resources base = RuntimeEnvironment.getApplication().getResources();
        // Display metrics and configuration come from the application, so only the assets differ.
        final Resources resources = new Resources(assets, base.getDisplayMetrics(), base.getConfiguration());
        // Only getResources is overridden and every other call goes to the application, so
        // loadConfig reads the zip's asset and otherwise behaves as it does with the application.
        return new ContextWrapper(RuntimeEnvironment.getApplication()) {
            @Override
            public Resources getResources() {
                return resources;
            }
        };
    }
}
