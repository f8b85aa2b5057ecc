package com.fennolor.sdk.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.epicgames.ue4.GameActivity;
import com.fennolor.sdk.http.ZLCallbackListener;
import com.fennolor.sdk.http.ZLSDKStatusCode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The login screen comes up from the generated resources: with one saved account it shows the
 * account, its row in the drop-down list and the platform rows, and close answers LOGIN_CANCEL.
 */
@RunWith(RobolectricTestRunner.class)
public class ZLSDKSwitchAccountActivityTest {

    @After
    public void tearDown() {
        // The SDK keeps its context, listener and account store in static fields.
        FennoLorSDK.mListener = null;
        FennoLorSDK.mContext = null;
        FennoLorSDK._mAccountInfo = null;
    }

    @Test
    public void showsSavedAccountAndClosesWithLoginCancel() {
        GameActivity host = Robolectric.buildActivity(GameActivity.class).setup().get();
        FennoLorSDK.setCurContext(host);
        Map<String, String> account = new HashMap<String, String>();
        account.put("userid", "openid-1");
        account.put("token", "token-1");
        account.put("usertype", "2");
        account.put("showtype", "1");
        account.put("showname", "alice");
        FennoLorSDK.getAccountInfo().saveAccountInfo(2, account);
        final List<ZLSDKStatusCode> codes = new ArrayList<ZLSDKStatusCode>();
        FennoLorSDK.mListener = new ZLCallbackListener() {
            @Override
            public void onResponse(ZLSDKStatusCode code, String msg) {
                codes.add(code);
            }
        };

        ZLSDKSwitchAccountActivity screen = Robolectric.buildActivity(ZLSDKSwitchAccountActivity.class).setup().get();

        assertEquals("Choose an account", text(screen, "zl_sdk_switch_account_title"));
        assertEquals("alice", text(screen, "zl_sdk_switch_account_user_label"));
        assertEquals(View.VISIBLE, view(screen, "zl_sdk_switch_account_layout_login").getVisibility());
        assertEquals(1, ((ListView) view(screen, "zl_sdk_switch_account_account_list")).getAdapter().getCount());
        assertEquals(View.VISIBLE, view(screen, "zl_sdk_switch_account_sign_facebook").getVisibility());
        assertEquals(View.VISIBLE, view(screen, "zl_sdk_switch_account_sign_fennolor").getVisibility());

        view(screen, "zl_sdk_switch_account_close_btn").performClick();

        assertTrue(screen.isFinishing());
        assertEquals(ZLSDKStatusCode.LOGIN_CANCEL, codes.get(codes.size() - 1));
    }

    private static View view(ZLSDKSwitchAccountActivity screen, String id) {
        return screen.findViewById(screen.getResources().getIdentifier(id, "id", screen.getPackageName()));
    }

    private static String text(ZLSDKSwitchAccountActivity screen, String id) {
        return ((TextView) view(screen, id)).getText().toString();
    }
}
