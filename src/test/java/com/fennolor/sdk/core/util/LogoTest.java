/*
 * Drives the Logo singleton's splash dialog under Robolectric. showLogo picks the image for the
 * current orientation and shows it in a Dialog for the set duration, then dismisses it and runs
 * the callback. When there is no image it calls back at once, and hideLogo cuts the display short.
 * Each test builds the logo through logoOn, which wires a GameActivity and a 1500 ms duration. The
 * reflection reset before and after every test lets each one show the logo again. Main-looper time
 * is advanced by hand to step across the display period.
 */
package com.fennolor.sdk.core.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.epicgames.ue4.GameActivity;

import java.lang.reflect.Field;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class LogoTest {
    /**
     * Counts callback runs; a one-element array lets the lambdas increment it, since captured
     * locals must be effectively final.
     */
    private final int[] completed = {0};

    @Before
    @After
    public void newProcess() throws Exception {
        // the logo shows once per process
        Field instance = Logo.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // Nulls the static singleton field so each test works on a fresh Logo rather than one that
        // was already shown.
        instance.set(null, null);
    }

    @Test
    public void showLogo_showsTheOrientationsImageForItsTimeThenCallsBack() {
        // Robolectric's default qualifiers are portrait, so the portrait image is the one shown
        // here.
        Logo logo = logoOn("missing_landscape.png", "zl_web_browser_quit.png");
        logo.showLogo(() -> completed[0]++);

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ImageView image = findImage(dialog.getWindow().getDecorView());
        assertNotNull(((BitmapDrawable) image.getDrawable()).getBitmap());

        // 1400 ms is still inside the 1500 ms duration, so no callback yet; the next 200 ms
        // carries the clock to 1600 ms, past the end.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1400));
        assertEquals(0, completed[0]);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(1, completed[0]);
        assertFalse(dialog.isShowing());

        // shown once: a later call does nothing
        logo.showLogo(() -> completed[0]++);
        assertEquals(1, completed[0]);
    }

    @Test
    public void showLogo_withoutAnImageForTheOrientationCallsBackAtOnce() {
        RuntimeEnvironment.setQualifiers("+land");
        // With landscape qualifiers the landscape name has no image, so showLogo calls back
        // synchronously and never builds a dialog.
        logoOn("missing_landscape.png", "zl_web_browser_quit.png").showLogo(() -> completed[0]++);
        assertEquals(1, completed[0]);
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void hideLogo_closesTheLogoAndCallsBackOnce() {
        Logo logo = logoOn("zl_web_browser_quit.png", "zl_web_browser_quit.png");
        logo.showLogo(() -> completed[0]++);
        // Hiding before the duration ends runs the callback now; the 2000 ms idle afterwards shows
        // the scheduled end does not call back a second time.
        logo.hideLogo();
        assertEquals(1, completed[0]);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertEquals(1, completed[0]);
    }

    private static Logo logoOn(String landscape, String portrait) {
        Logo logo = Logo.getInstance();
        logo.setActivity(Robolectric.buildActivity(GameActivity.class).setup().get());
        logo.setLogo(landscape, portrait, 1500, Color.BLACK);
        return logo;
    }

    private static ImageView findImage(View view) {
        if (view instanceof ImageView) {
            return (ImageView) view;
        }
        // Depth-first search for the first ImageView; the loop condition also ends at once for a
        // leaf that is not a ViewGroup.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ImageView found = findImage(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
