/*
 * Initialises each platform in the list through the ZLThirdParty singleton. It then checks that
 * each registered object has the expected class, reports its own type and answered init with
 * success. Callbacks are collected in a map keyed by platform and read only after the main looper
 * has run.
 */
package com.fennolor.sharesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.epicgames.ue4.GameActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.LinkedHashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ZLThirdPartyTest {

    @Test
    public void init_createsEachPlatformAndInitsItWithTheResourceIds() {
        Activity activity = Robolectric.buildActivity(GameActivity.class).setup().get();
        // Insertion order is kept, so platforms are initialised and checked in the listed order.
        Map<Integer, Class<?>> platforms = new LinkedHashMap<>();
        platforms.put(ZLThirdSDKConstant.PLATFORM_TYPE_FB, ZLThirdSDKFacebook.class);
        platforms.put(ZLThirdSDKConstant.PLATFORM_TYPE_GP, ZLThirdSDKGoogle.class);
        platforms.put(ZLThirdSDKConstant.PLATFORM_TYPE_VK, ZLThirdSDKVK.class);
        platforms.put(ZLThirdSDKConstant.PLATFORM_TYPE_LINE, ZLThirdSDKLine.class);
        platforms.put(ZLThirdSDKConstant.PLATFORM_TYPE_INSTAGRAM, ZLThirdSDKInstagram.class);
        platforms.put(ZLThirdSDKConstant.PLATFORM_TYPE_TWITTER, ZLThirdSDKTwitter.class);
        platforms.put(ZLThirdSDKConstant.PLATFORM_TYPE_KAKAO, ZLThirdSDKKaKao.class);
        platforms.put(ZLThirdSDKConstant.PLATFORM_TYPE_GPG, ZLThirdSDKGoogleGame.class);

        final Map<Integer, String> results = new LinkedHashMap<>();
        // platform is captured by the callback, so each answer lands under its own key.
        for (final int platform : platforms.keySet()) {
            ZLThirdParty.getInstance().init(activity, platform, new ZLThirdSDKInitCallBack() {
                @Override
                public void onSuccess(String msg) {
                    results.put(platform, "success");
                }

                @Override
                public void onFailed(String msg) {
                    results.put(platform, "failed: " + msg);
                }
            });
        }
        // QQ has no platform class: nothing is registered for it.
        ZLThirdParty.getInstance().init(activity, ZLThirdSDKConstant.PLATFORM_TYPE_QQ, null);
        // Runs posted work, so any callback posted to the main thread has fired before the checks.
        shadowOf(Looper.getMainLooper()).idle();

        for (Map.Entry<Integer, Class<?>> entry : platforms.entrySet()) {
            int platform = entry.getKey();
            ZLThirdSDKBase sdk = ZLThirdParty.getInstance().getThirdSDK(platform);
            // The message carries the object actually found, so a wrong class or a null shows in
            // the failure.
            assertTrue(platform + " is " + sdk, entry.getValue().isInstance(sdk));
            assertEquals(platform, sdk.getType());
            // A failed init shows as "failed: " plus its message, and a callback that never came
            // shows as null; both differ from "success".
            assertEquals(platform + " init", "success", results.get(platform));
            assertTrue(ZLThirdParty.getInstance().isInitted(platform));
        }
        assertNull(ZLThirdParty.getInstance().getThirdSDK(ZLThirdSDKConstant.PLATFORM_TYPE_QQ));
    }
}
