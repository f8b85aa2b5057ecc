/*
 * Checks that MSAHelper, asked for device ids on a Robolectric device without OAID support, tells
 * its listener state "-1" exactly once.
 */
package com.fennolor.sdk.core.open;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MSAHelperTest {

    @Test
    public void getDeviceIds_answersNoOaidSupportOnceWithNoTimeoutAfter() {
        List<HashMap<String, String>> answers = new ArrayList<>();
        new MSAHelper(answers::add).getDeviceIds(RuntimeEnvironment.getApplication());

        // this device does not support OAID
        assertEquals(1, answers.size());
        assertEquals("-1", answers.get(0).get("state"));

        // Ten seconds of main-looper time would run any delayed callback posted by then, so a
        // count still at one shows no later timeout answer comes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals(1, answers.size());
    }
}
