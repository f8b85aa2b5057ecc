package com.fennolor.unisdk.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.fennolor.daizong.ShadowDaiZong;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FennolorAboardApplicationTest {

    @Test
    public void applicationStart_setsUpDaiZongInOrder() {
        // Robolectric starts the application the manifest names, before the test runs.
        Application application = RuntimeEnvironment.getApplication();
        assertTrue(application instanceof FennolorAboardApplication);

        // the record spans the JVM: this start's calls begin at its last setActivity
        List<String> calls = ShadowDaiZong.getCalls();
        calls = calls.subList(calls.lastIndexOf("setActivity(" + FennolorAboardApplication.class.getName() + ")"), calls.size());
        assertEquals(6, calls.size());
        assertEquals("setActivity(" + FennolorAboardApplication.class.getName() + ")", calls.get(0));
        assertEquals("initZLSDK()", calls.get(1));
        assertEquals("dzInit(config/daizong_config.xml, " + application.getExternalFilesDir(null).getPath() + ")", calls.get(2));
        assertEquals("dzLogDeviceActive(1, , )", calls.get(3));
        assertEquals("dzLogStepLogReport(1001, , )", calls.get(4));
        // third_platform_support.json turns AppsFlyer on, so its id is reported last.
        assertTrue(calls.get(5), calls.get(5).startsWith("dzLogAdDeviceId("));
    }
}
