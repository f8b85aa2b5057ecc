// The start: stands in for the game engine, the host that calls the SDK. Run under Robolectric by
// the README's start command (mvn -q test -Dtest=GameHostExample). It starts the account server
// stand-in, builds the application and GameActivity, initialises the SDK with the server's URL,
// grants the storage permission as a player would, opens the login screen, taps the guest row and
// prints each callback as it arrives.
package com.fennolor.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.epicgames.ue4.GameActivity;
import com.fennolor.sdk.http.ZLCallbackListener;
import com.fennolor.sdk.http.ZLSDKStatusCode;
import com.fennolor.sdk.plugin.FennoLorSDK;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class GameHostExample {

    public static final String APP_ID = "20001";

    @Test
    public void run() throws Exception {
        try (AccountServer server = AccountServer.start(APP_ID)) {
            final List<ZLSDKStatusCode> received = new CopyOnWriteArrayList<>();
            ZLCallbackListener listener = new ZLCallbackListener() {
                @Override
                public void onResponse(ZLSDKStatusCode code, String msg) {
                    System.out.println("[game] " + code + " " + msg);
                    received.add(code);
                }
            };
            GameActivity game = Robolectric.buildActivity(GameActivity.class).setup().get();
            ArrayList<String> gateways = new ArrayList<>(Arrays.asList(server.url()));
            FennoLorSDK.init(game, listener, APP_ID, server.appKey(), gateways, gateways, true);

            // The SDK asks for the storage permission; the player allows it and the engine hands
            // the answer on.
            ShadowActivity.PermissionsRequest request = shadowOf(game).getLastRequestedPermission();
            if (request != null) {
                shadowOf(game).getNextStartedActivity(); // the system's permission dialog
                shadowOf(game.getApplication()).grantPermissions(request.requestedPermissions);
                int[] granted = new int[request.requestedPermissions.length];
                Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
                FennoLorSDK.handleRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);
            }
            runUntil(() -> received.contains(ZLSDKStatusCode.INIT_SUCCESS));

            FennoLorSDK.start(game);
            Activity login = startNext(game);
            tap(login.findViewById(login.getResources().getIdentifier("zl_sdk_switch_account_sign_guest", "id",
                    login.getPackageName())));
            runUntil(() -> received.contains(ZLSDKStatusCode.LOGIN_SUCCESS));
        }
    }

    /**
     * Runs the main looper, as the engine's UI thread would, until the condition holds; the SDK's
     * replies arrive there from its network threads. Fails after about 30 seconds.
     */
    public static void runUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; !condition.getAsBoolean(); i++) {
            if (i == 3000) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
    }

    /** Creates the activity that the given one started last, as the system would. */
    public static Activity startNext(Activity from) throws Exception {
        runUntil(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** A finger down and up on the view. */
    public static void tap(View view) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 1, 1, 0));
    }
}
