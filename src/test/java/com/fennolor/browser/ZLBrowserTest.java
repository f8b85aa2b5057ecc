/*
 * Runs ZLBrowser under Robolectric against a fresh GameActivity in each test, after clearing its
 * static sZLBrowser field so getInstance builds a new browser. Each test drives the browser with a
 * parameter map and a callback that appends every answer to answers. It then plays the page's side
 * by calling the WebViewClient, WebChromeClient and bridge objects directly, and finally compares
 * the whole answer list. fullScreenJob covers the BrowserActivity path, halfModalJob the dialog
 * path, and parameterParsing how the map becomes intent extras.
 */
package com.fennolor.browser;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.epicgames.ue4.GameActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ZLBrowserTest {
    /**
     * The page's own address; the tests treat any other host as another site.
     */
    private static final String URL = "https://example.test/page";
    /** the request for an image on the page, not for the page itself */
    private static final WebResourceRequest IMAGE = (WebResourceRequest) Proxy.newProxyInstance(WebResourceRequest.class.getClassLoader(),
            new Class<?>[]{WebResourceRequest.class}, new InvocationHandler() {
                @Override
                public Object invoke(Object proxy, Method method, Object[] args) {
                    // Every other method answers null, so code under test that called a boolean
                    // method other than isForMainFrame would fail unboxing it.
                    return method.getName().equals("isForMainFrame") ? Boolean.FALSE : null;
                }
            });
    private static final WebResourceResponse NOT_FOUND = new WebResourceResponse("image/png", null, 404, "Not Found", null, null);
    private final List<String> answers = new ArrayList<>();
    /**
     * Records each answer as its code alone, or its code and parameter map, such as 5 {rand=r1,
     * ticket=t1}, in the order the answers come.
     */
    private final ZLBrowser.ZLBrowserCallback callback = (code, params) -> answers.add(params == null ? String.valueOf(code) : code + " " + params);
    private Activity game;
    private ZLBrowser browser;

    @Before
    public void setUp() throws Exception {
        Field instance = ZLBrowser.class.getDeclaredField("sZLBrowser");
        instance.setAccessible(true);
        // Without this reset, getInstance would hand back the browser built for an earlier test's
        // activity.
        instance.set(null, null);
        game = Robolectric.buildActivity(GameActivity.class).setup().get();
        browser = ZLBrowser.getInstance(game);
    }

    /**
     * Takes key, value pairs; an odd count throws on the last key.
     */
    private static Map<String, String> params(String... keysAndValues) {
        Map<String, String> params = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            params.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        return params;
    }

    /** what the page's script does: calls a method of a JS bridge object */
    private static void callJs(WebView webView, String bridge, String name, Object... args) throws Exception {
        // The bridge must have been added under this name, or target is null and the loop throws.
        Object target = shadowOf(webView).getJavascriptInterface(bridge);
        for (Method method : target.getClass().getDeclaredMethods()) {
            if (method.getName().equals(name)) {
                method.setAccessible(true);
                // Calls the object directly, past the WebView, so any refusal of a foreign page
                // must happen inside the bridge's own method; every overload with this name gets
                // the same arguments.
                method.invoke(target, args);
            }
        }
    }

    private static void collect(View view, List<View> views) {
        views.add(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), views);
            }
        }
    }

    @Test
    public void fullScreenJob() throws Exception {
        // Type 1 starts a BrowserActivity; the push itself adds no answer, as parameterParsing
        // also shows.
        browser.pushBuiltInBrowserWebview(params("type", "1", "url", URL, "title", "Help", "isBack", "1", "isReload", "1", "isNav", "1"), callback);
        Intent intent = shadowOf(game).getNextStartedActivity();
        assertEquals(BrowserActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<BrowserActivity> controller = Robolectric.buildActivity(BrowserActivity.class, intent).setup();
        BrowserActivity page = controller.get();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, page.getRequestedOrientation());
        assertEquals("Help", page.tvTitle.getText().toString());
        assertEquals(View.VISIBLE, page.ivBack.getVisibility());
        // isForward and isStop are not set, so forward and close are hidden.
        assertEquals(View.GONE, page.ivFront.getVisibility());
        assertEquals(View.VISIBLE, page.ivRefresh.getVisibility());
        assertEquals(View.GONE, page.ivClose.getVisibility());
        assertEquals(URL, shadowOf(page.mWebView).getLastLoadedUrl());

        WebViewClient client = shadowOf(page.mWebView).getWebViewClient();
        // a missing image does not fail the page
        client.onReceivedError(page.mWebView, IMAGE, null);
        client.onReceivedHttpError(page.mWebView, IMAGE, NOT_FOUND);
        client.onPageFinished(page.mWebView, URL);
        client.onReceivedError(page.mWebView, -2, "offline", URL);
        // The expected list holds 5 {rand=r1, ticket=t1} for this call; the call with code 1
        // carries no parameters.
        callJs(page.mWebView, "custom", "onTencentGraphicCaptcha", 0, "r1", "t1");
        callJs(page.mWebView, "custom", "onTencentGraphicCaptcha", 1, "", "");
        callJs(page.mWebView, "usercenter", "openApplicationSetting");
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(page).getNextStartedActivity().getAction());
        callJs(page.mWebView, "custom", "openUrlWithBrowser", "https://example.test/out");
        assertEquals("https://example.test/out", shadowOf(page).getNextStartedActivity().getDataString());
        // a page of another site, reached by a link, gets no answer from the bridges
        client.onPageStarted(page.mWebView, "https://other.test/", null);
        callJs(page.mWebView, "custom", "onTencentGraphicCaptcha", 0, "r2", "t2");
        callJs(page.mWebView, "usercenter", "openApplicationSetting");
        callJs(page.mWebView, "custom", "openUrlWithBrowser", "https://other.test/app");
        callJs(page.mWebView, "custom", "close");
        assertNull(shadowOf(page).getNextStartedActivity());
        assertFalse(page.isFinishing());
        // A link within the same host loads in the WebView itself.
        client.shouldOverrideUrlLoading(page.mWebView, "https://example.test/next");
        assertEquals("https://example.test/next", shadowOf(page.mWebView).getLastLoadedUrl());
        // With activity checking on, starting an intent that no installed app handles throws, so
        // these two links pass only if the browser lets no such start escape.
        shadowOf(page.getApplication()).checkActivities(true);
        client.shouldOverrideUrlLoading(page.mWebView, "weixin://dl/business");
        client.shouldOverrideUrlLoading(page.mWebView, "intent://scan#Intent;scheme=zxing;package=com.example.none;end");
        shadowOf(page.getApplication()).checkActivities(false);

        List<Uri[]> chosen = new ArrayList<>();
        // Storage permissions are not granted yet, so this first chooser only requests them.
        shadowOf(page.mWebView).getWebChromeClient().onShowFileChooser(page.mWebView, chosen::add, null);
        ShadowActivity.PermissionsRequest request = shadowOf(page).getLastRequestedPermission();
        // -1 is PERMISSION_DENIED for both, and the first chooser callback ends with null, checked
        // below.
        page.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{-1, -1});
        shadowOf(page.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        shadowOf(page.mWebView).getWebChromeClient().onShowFileChooser(page.mWebView, chosen::add, null);
        Intent chooser = shadowOf(page).getNextStartedActivityForResult().intent;
        Uri picked = Uri.parse("content://downloads/public_downloads/3");
        // The picked content URI yields the bytes of upload.
        shadowOf(page.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream("upload".getBytes()));
        shadowOf(page).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(picked));
        assertNull(chosen.get(0));
        // The second callback gets a file URI rather than the content URI, and that file holds the
        // copied bytes.
        assertEquals("upload", new String(Files.readAllBytes(new File(chosen.get(1)[0].getPath()).toPath())));

        assertTrue(browser.isShowing());
        browser.close();
        // close finishes the page; isShowing is checked false only after destroy has run.
        assertTrue(page.isFinishing());
        controller.destroy();
        assertFalse(browser.isShowing());
        assertEquals("[0, 1, 2, 5 {rand=r1, ticket=t1}, 6, 4, 4, 3]", answers.toString());
    }

    @Test
    public void halfModalJob() throws Exception {
        browser.pushBuiltInBrowserWebview(params("type", "2", "url", URL, "title", "Mini", "width", "600", "height", "400",
                "isBack", "1", "isStop", "1", "isNav", "1"), callback);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(browser.isShowing());
        // width 600 becomes the dialog window's layout width.
        assertEquals(600, dialog.getWindow().getAttributes().width);
        List<View> views = new ArrayList<>();
        collect(dialog.getWindow().getDecorView(), views);
        List<Integer> buttons = new ArrayList<>();
        WebView webView = null;
        // Only visibilities are kept, in layout order; isReload is not set, so refresh is hidden.
        for (View view : views) {
            if (view instanceof ImageView) {
                buttons.add(view.getVisibility());
            } else if (view instanceof WebView) {
                webView = (WebView) view;
            } else if (view instanceof TextView) {
                assertEquals("Mini", ((TextView) view).getText().toString());
            }
        }
        // back, forward, refresh, close
        assertEquals(List.of(View.VISIBLE, View.GONE, View.GONE, View.VISIBLE), buttons);
        assertEquals(URL, shadowOf(webView).getLastLoadedUrl());
        shadowOf(webView).getWebViewClient().onReceivedHttpError(webView, IMAGE, NOT_FOUND);
        shadowOf(webView).getWebViewClient().onPageFinished(webView, URL);
        // The captcha call made while another host is loaded is ignored; starting the page's own
        // address again lets the call with code 3 through.
        shadowOf(webView).getWebViewClient().onPageStarted(webView, "https://other.test/", null);
        callJs(webView, "custom", "onTencentGraphicCaptcha", 0, "r2", "t2");
        shadowOf(webView).getWebViewClient().onPageStarted(webView, URL, null);
        callJs(webView, "custom", "onTencentGraphicCaptcha", 3, "", "");
        callJs(webView, "custom", "close");
        // Runs queued main-thread work so that a close handed to the UI thread has finished before
        // the check.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(browser.isShowing());

        // open works again on the same browser after a close and shows a new dialog.
        browser.open("Again", URL + "2", callback);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        browser.close();
        assertFalse(browser.isShowing());
        // Compared as a whole, so every step above must give exactly the answers listed, in this
        // order.
        assertEquals("[0, 1, 6, 3, 0, 3]", answers.toString());
    }

    @Test
    public void parameterParsing() {
        // A null map, an empty url and a missing url each answer 7 and start nothing.
        browser.pushBuiltInBrowserWebview(null, callback);
        browser.pushBuiltInBrowserWebview(params("url", ""), callback);
        browser.pushBuiltInBrowserWebview(params("title", "no url"), callback);
        assertEquals("[7, 7, 7]", answers.toString());
        assertNull(shadowOf(game).getNextStartedActivity());

        // Example: width 320 and height abc give size {320, 0}; isReload empty and isForward 0
        // hide those buttons; transparent 2 gives false and disLongClickCopy 1 gives true.
        browser.pushBuiltInBrowserWebview(params("type", "1", "url", URL, "width", "320", "height", "abc", "isBack", "no",
                "isForward", "0", "isReload", "", "isStop", "1", "isNav", "1", "transparent", "2", "disLongClickCopy", "1"), callback);
        Bundle extras = shadowOf(game).getNextStartedActivity().getExtras();
        assertEquals("landscape", extras.getString("orientation"));
        assertArrayEquals(new int[]{320, 0}, extras.getIntArray("size"));
        // refresh, forward, back, close
        assertArrayEquals(new boolean[]{false, false, true, true}, extras.getBooleanArray("buttonVisible"));
        assertTrue(extras.getBoolean("titleBarVisible"));
        assertFalse(extras.getBoolean("transparent"));
        assertTrue(extras.getBoolean("disLongClickCopy"));

        // Type 9 still gives landscape, with every button hidden and no title bar.
        browser.pushBuiltInBrowserWebview(params("type", "9", "url", URL), callback);
        extras = shadowOf(game).getNextStartedActivity().getExtras();
        assertEquals("landscape", extras.getString("orientation"));
        assertArrayEquals(new boolean[]{false, false, false, false}, extras.getBooleanArray("buttonVisible"));
        assertFalse(extras.getBoolean("titleBarVisible"));
        // No type gives portrait, and type 3 gives auto.
        browser.pushBuiltInBrowserWebview(params("url", URL), callback);
        assertEquals("portrait", shadowOf(game).getNextStartedActivity().getExtras().getString("orientation"));
        browser.pushBuiltInBrowserWebview(params("type", "3", "url", URL), callback);
        assertEquals("auto", shadowOf(game).getNextStartedActivity().getExtras().getString("orientation"));
        // None of the valid pushes adds an answer; the only entries are the three rejections.
        assertEquals("[7, 7, 7]", answers.toString());
    }
}
