/*
 * Shows a web page in a full-screen WebView, between an optional title bar and an optional bottom
 * toolbar with back, forward, refresh and close buttons, all set up from intent extras. onCreate
 * builds the view tree in code, reads the extras and applies orientation; initView then wires the
 * buttons, and initWebview sets up settings, two JavaScript bridges and the clients before loading
 * the URL. Load start, success, failure, hand-off failures and closing are reported through
 * ZLBrowser.callBack status codes. A file request from the page is stored in mUploadCallBack,
 * passes through a storage permission check and the system picker, and is answered in
 * onActivityResult or permissionRefusedJSCallback. A static weak reference lets static callers
 * check for or close the live instance, and the bridges act only while the current page shares an
 * origin with the URL that was opened.
 */
package com.fennolor.browser;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fennolor.photoutil.ImageFilePath;
import com.fennolor.sdk.util.DisplayUtil;
import com.fennolor.browser.utils.FileUtils;
import com.fennolor.browser.utils.SettingUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class BrowserActivity extends Activity implements View.OnClickListener {
    private static final String TAG = "BrowserActivity";
    /**
     * Both request codes are matched in the result callbacks to tell the permission request apart
     * from the picker result, so they must stay distinct.
     */
    private static final int PERMISSION_REQUEST_CODE = 111111;
    private static final int REQUEST_CODE_FILE_CHOOSER = 121212;
    RelativeLayout layoutParent, mLayoutControl;
    LinearLayout layoutTitle;
    WebView mWebView;
    ImageView ivBack;
    ImageView ivFront;
    ImageView ivRefresh;
    ImageView ivClose;
    TextView tvTitle;
    /**
     * Holds either a ValueCallback<Uri> from openFileChooser or a ValueCallback<Uri[]> from
     * onShowFileChooser, so whoever answers it must pass the matching type. It is set to null
     * after every answer, so each pick answers one request.
     */
    private ValueCallback mUploadCallBack;
    /**
     * Tracks whether mButton is attached to mWindowManager, so onResume and onPause add or remove
     * it only once each.
     */
    private boolean mShow = false;
    private boolean mRefreshButtonVisible = true;
    private boolean mFrontButtonVisible = true;
    private boolean mBackButtonVisible = true;
    private boolean mCloseButtonVisible = true;
    private boolean mTitleBarVisible = true;
    private boolean mTransparent = false;
    private boolean mDisLongClickCopy = false;
    WindowManager mWindowManager;
    WindowManager.LayoutParams mLayoutParams;
    Button mButton;
    /**
     * Lets the static helpers reach the running instance without keeping it alive. It is set at
     * the end of onCreate and cleared in onDestroy.
     */
    private static WeakReference<Activity> sWeakActivity;
    /**
     * mOpenedUrl is the URL the activity was started with. mPageUrl is rewritten in onPageStarted
     * and read by the JavaScript bridge methods, which the WebView calls on its own thread, so it
     * is volatile.
     */
    private String mOpenedUrl;
    private volatile String mPageUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 隐藏标题栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The fullscreen layout flag lets content draw under the status bar. On Android P and
        // later, the cutout mode also lets the window extend into a display cutout along the short
        // edges.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.P) {
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            getWindow().setAttributes(lp);
        }
        // generateLayout must run before initView and initWebview, because both use the view
        // fields it assigns.
        setContentView(generateLayout());

        // Extras are required: a missing bundle or a missing buttonVisible array throws here. The
        // array needs at least four entries, in the order refresh, forward, back, close. A shorter
        // array throws ArrayIndexOutOfBoundsException.
        Bundle bundle = getIntent().getExtras();
        String title = bundle.getString("title");
        String url = bundle.getString("url");
        String orientation = bundle.getString("orientation");
        boolean[] buttonsvisible = bundle.getBooleanArray("buttonVisible");
        mRefreshButtonVisible = buttonsvisible[0];
        mFrontButtonVisible = buttonsvisible[1];
        mBackButtonVisible = buttonsvisible[2];
        mCloseButtonVisible = buttonsvisible[3];
        mTitleBarVisible = bundle.getBoolean("titleBarVisible");
        mTransparent = bundle.getBoolean("transparent");
        mDisLongClickCopy = bundle.getBoolean("disLongClickCopy");
        // On API level 26 the declared orientation is left alone. On every other level orientation
        // must be non-null: "portrait" or "landscape" is requested only when it differs from the
        // current request, and any other value changes nothing.
        if (android.os.Build.VERSION_CODES.O != android.os.Build.VERSION.SDK_INT) {
            if (orientation.equals("portrait") && getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            } else if (orientation.equals("landscape") && getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
        }
        initView(title);
        initWebview(url);
        // The reference is assigned last, so isShowBrowserActivity reports true only after the
        // WebView has been set up.
        sWeakActivity = new WeakReference<Activity>(this);
    }

    /**
     * A null title leaves the text view empty. Each button is hidden with GONE according to its
     * flag. If all four are hidden, the whole bottom bar goes, and the WebView, laid out above it,
     * stretches to the bottom edge.
     */
    private void initView(String title) {
        if (title != null) {
            tvTitle.setText(title);
        }
        ivBack.setVisibility(mBackButtonVisible ? View.VISIBLE : View.GONE);
        ivFront.setVisibility(mFrontButtonVisible ? View.VISIBLE : View.GONE);
        ivRefresh.setVisibility(mRefreshButtonVisible ? View.VISIBLE : View.GONE);
        ivClose.setVisibility(mCloseButtonVisible ? View.VISIBLE : View.GONE);

        if (!mBackButtonVisible && !mFrontButtonVisible && !mRefreshButtonVisible && !mCloseButtonVisible) {
            mLayoutControl.setVisibility(View.GONE);
        }
        layoutTitle.setVisibility(mTitleBarVisible ? View.VISIBLE : View.GONE);

        ivBack.setOnClickListener(this);
        ivFront.setOnClickListener(this);
        ivRefresh.setOnClickListener(this);
        ivClose.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Compares the clicked view with the four toolbar images. A click from any other view does
        // nothing.
        if (ivBack.equals(v)) {
            backWebPage();
        } else if (ivFront.equals(v)) {
            frontWebPage();
        } else if (ivRefresh.equals(v)) {
            refreshWebPage();
        } else if (ivClose.equals(v)) {
            close();
        }
    }

    private void backWebPage() {
        if (mWebView.canGoBack()) {
            mWebView.goBack();
        }

        // The icons are refreshed here, and again by onPageFinished once the navigation has
        // loaded.
        updateImageState();
    }

    private void frontWebPage() {
        if (mWebView.canGoForward()) {
            mWebView.goForward();
        }

        updateImageState();
    }

    private void refreshWebPage() {
        mWebView.reload();
    }

    /**
     * The WebView is detached from its parent, stopped and emptied before destroy(), then the
     * activity finishes. onDestroy still sends WEB_CLOSE afterwards.
     */
    private void close() {
        layoutParent.removeView(mWebView);
        mWebView.stopLoading();
        mWebView.getSettings().setJavaScriptEnabled(false);
        mWebView.clearHistory();
        mWebView.clearView();
        mWebView.removeAllViews();
        mWebView.destroy();
        finish();
    }

    /**
     * Does nothing when no instance is registered or it has already been collected. The cast holds
     * because only onCreate sets the reference, and it always stores a BrowserActivity.
     */
    public static void closeBrowserActivity() {
        if (sWeakActivity != null && sWeakActivity.get() != null) {
            ((BrowserActivity) sWeakActivity.get()).close();
        }
    }

    /**
     * Returns true from the end of onCreate until onDestroy clears the reference, or until the
     * instance is garbage-collected.
     */
    public static boolean isShowBrowserActivity() {
        android.util.Log.e(TAG, "isShowBrowserActivity start");
        if (sWeakActivity != null && sWeakActivity.get() != null) {
            android.util.Log.e(TAG, "isShowBrowserActivity ");
            return true;
        } else {
            android.util.Log.e(TAG, "isShowBrowserActivity ");
            return false;
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initWebview(String url) {
        if (mTransparent) {
            mWebView.setBackgroundColor(Color.TRANSPARENT);
        }

        // 初始化 WebView setting
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setDomStorageEnabled(true);
        mWebView.getSettings().supportMultipleWindows();
        mWebView.getSettings().setAllowContentAccess(true);
        mWebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        mWebView.getSettings().setUseWideViewPort(true);
        mWebView.getSettings().setLoadWithOverviewMode(true);
        // 是否保存密码
        mWebView.getSettings().setSavePassword(true);
        //表单数据
        mWebView.getSettings().setSaveFormData(true);

        mWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        mWebView.getSettings().setLoadsImagesAutomatically(true);

        // Compatibility mode lets an HTTPS page load some HTTP subresources, as the platform
        // decides, rather than blocking all of them.
        mWebView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        // Page scripts see the two bridges as window.usercenter and window.custom. Every bridge
        // method checks isSameOrigin first.
        mWebView.addJavascriptInterface(new ObjectForJS(), "usercenter");
        mWebView.addJavascriptInterface(new CustomObjectForJS(), "custom");

        if (mDisLongClickCopy) {
            // Consuming the long click stops the WebView from starting its default text selection
            // and copy menu.
            mWebView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    return true;
                }
            });
        }

        mWebView.setWebChromeClient(new WebChromeClient() {
            // Both entry points store the page's callback and open the picker. onShowFileChooser
            // returns true to tell the WebView that this code will answer the callback.
            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
                mUploadCallBack = uploadMsg;
                showFileChooser();
            }

            public boolean onShowFileChooser(
                    WebView webView, ValueCallback<Uri[]> filePathCallback,
                    WebChromeClient.FileChooserParams fileChooserParams) {
                mUploadCallBack = filePathCallback;
                showFileChooser();
                return true;
            }
        });

        mWebView.setWebViewClient(new WebViewClient() {
            // Per-client flags. A main-frame error sets isError, which onPageFinished reads and
            // then resets for the next page.
            private boolean isError = false, isSuccess = false;

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                loadUrl(view, url);
                return true;
            }

            @Override
            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                String url = String.valueOf(request.getUrl());
                loadUrl(view, url);
                return true;
            }

            @Override
            public void onLoadResource(WebView webView, String s) {
                super.onLoadResource(webView, s);
            }

            @Override
            public void onPageStarted(WebView webView, String s, Bitmap bitmap) {
                super.onPageStarted(webView, s, bitmap);
                // Records the URL of each page that starts loading; the bridges compare it with
                // mOpenedUrl.
                mPageUrl = s;
            }

            @TargetApi(Build.VERSION_CODES.M)
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                // Errors in subresources such as images or scripts are ignored, so only a failed
                // main document counts as a failed load.
                if (!request.isForMainFrame()) {
                    return;
                }
                isError = true;
                isSuccess = false;
                ZLBrowser.callBack(ZLBrowser.LOAD_FAILED);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                isError = true;
                isSuccess = false;
                ZLBrowser.callBack(ZLBrowser.LOAD_FAILED);
            }

            @TargetApi(Build.VERSION_CODES.M)
            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                super.onReceivedHttpError(view, request, errorResponse);
                if (!request.isForMainFrame()) {
                    return;
                }
                isError = true;
                isSuccess = false;
                ZLBrowser.callBack(ZLBrowser.LOAD_FAILED);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                super.onReceivedSslError(view, handler, error);
                isError = true;
                isSuccess = false;
                ZLBrowser.callBack(ZLBrowser.LOAD_FAILED);
            }

            @Override
            public void onPageFinished(WebView webView, String s) {
                super.onPageFinished(webView, s);

                if (!isError) {
                    isSuccess = true;
                    ZLBrowser.callBack(ZLBrowser.LOAD_SUCCESS);
                }

                isError = false;
                updateImageState();
            }
        });
        // With a null URL nothing loads and no START_LOAD is sent. mPageUrl is seeded with the
        // URL, so the bridges pass their origin check even before onPageStarted fires.
        if (url != null) {
            ZLBrowser.callBack(ZLBrowser.START_LOAD);
            mOpenedUrl = mPageUrl = url;
            mWebView.loadUrl(url);
        }
    }

    private void showFileChooser() {
        // From Android M on, both storage permissions are needed. If either is missing, both are
        // requested and the picker is reopened later from onRequestPermissionsResult. Below M they
        // are granted at install, so the picker opens straight away.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (this.getApplicationContext().checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                    || this.getApplicationContext().checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                BrowserActivity.this.requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, PERMISSION_REQUEST_CODE);
                return;
            }
        }
        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        i.setType("*/*");
        Intent chooser = new Intent(Intent.ACTION_CHOOSER);
        chooser.putExtra(Intent.EXTRA_TITLE, "File Chooser");
        chooser.putExtra(Intent.EXTRA_INTENT, i);
        BrowserActivity.this.startActivityForResult(chooser, REQUEST_CODE_FILE_CHOOSER);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        // denied is true if any result was refused; again is true if any permission should show a
        // rationale. Refused but re-askable, the request is repeated. Refused with no rationale,
        // the page is told and the upload is cancelled. Otherwise the picker is reopened. An empty
        // grantResults leaves denied false, so showFileChooser checks again.
        switch (requestCode) {
            case PERMISSION_REQUEST_CODE:
                boolean denied = false;
                for (int i = 0; i < grantResults.length; i++) {
                    if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                        denied = true;
                        break;
                    }
                }
                boolean again = false;
                for (int i = 0; i < permissions.length; i++) {
                    if (BrowserActivity.this.shouldShowRequestPermissionRationale(permissions[i])) {
                        again = true;
                        break;
                    }
                }
                if (denied) {
                    if (again) {
                        BrowserActivity.this.requestPermissions(permissions, PERMISSION_REQUEST_CODE);
                    } else {
                        permissionRefusedJSCallback();
                    }
                } else {
                    showFileChooser();
                }
                break;
        }
    }

    private void permissionRefusedJSCallback() {
        try {
            // Below API level 18 the page function runs through a javascript: URL. Otherwise it is
            // evaluated and its result ignored. Exceptions are logged, not rethrown.
            if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
                // 执行JS代码
                mWebView.loadUrl("javascript:alertNoPermission()");
            } else {
                mWebView.evaluateJavascript("javascript:alertNoPermission()", new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String s) {
                    }
                });
            }
        } catch (Exception ex) {
            android.util.Log.e("", "", ex);
        }

        // null 取消file chooser
        if (mUploadCallBack != null) {
            // Answering with null completes the page's pending file request as cancelled.
            mUploadCallBack.onReceiveValue(null);
            mUploadCallBack = null;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        switch (requestCode) {
            case REQUEST_CODE_FILE_CHOOSER:
                Uri uri = null;
                if (intent != null && resultCode == Activity.RESULT_OK) {
                    uri = intent.getData();
                }
                if (uri != null) {
                    String path = ImageFilePath.getPath(this, uri);
                    if (!TextUtils.isEmpty(path)) {
                        File file = new File(path);
                        if (file != null && file.exists() && file.isFile()) {
                            uri = Uri.fromFile(file);
                            if (uri != null && mUploadCallBack != null) {
                                // The form is chosen by SDK level to match the entry point that
                                // stored the callback: an array for onShowFileChooser, a single
                                // URI for openFileChooser.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                    mUploadCallBack.onReceiveValue(new Uri[]{uri});
                                } else {
                                    mUploadCallBack.onReceiveValue(uri);
                                }
                                mUploadCallBack = null;
                                return;
                            }
                        }
                    }
                }
                if (mUploadCallBack != null) {
                    mUploadCallBack.onReceiveValue(null);
                    mUploadCallBack = null;
                }
                break;
            default:
                break;
        }
    }

    private void loadUrl(WebView webView, String url) {
        // The "http" prefix covers both http and https. "intent" URLs are parsed as intent: URIs,
        // marked browsable, and stripped of component and selector, so only activities whose
        // filters accept them can receive them. Other schemes, such as tel: or mailto:, go out as
        // ACTION_VIEW. A parse error or a missing handler is logged and reported as APP_UNINSTALL,
        // and the current page stays.
        if (url.startsWith("http")) {
            webView.loadUrl(url);
        } else if (url.startsWith("intent")) {
            try {
                Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                intent.setComponent(null);
                intent.setSelector(null);
                startActivity(intent);
            } catch (Exception ex) {
                android.util.Log.e("", "", ex);
                ZLBrowser.callBack(ZLBrowser.APP_UNINSTALL);
            }
        } else {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(intent);
            } catch (Exception ex) {
                android.util.Log.e("", "", ex);
                ZLBrowser.callBack(ZLBrowser.APP_UNINSTALL);
            }
        }
    }

    /**
     * 更新button image
     */
    private void updateImageState() {
        // Each button gets its normal or disabled asset according to the WebView's history.
        // try-with-resources closes every stream. On an IOException the previous image stays and
        // the error is logged.
        if (mWebView.canGoBack()) {
            try (InputStream is = FileUtils.getFileStreamByAssets(BrowserActivity.this, "zl_web_browser_back_normal.png")) {
                Bitmap bitmap = BitmapFactory.decodeStream(is);
                ivBack.setImageBitmap(bitmap);
            } catch (IOException ex) {
                android.util.Log.e("", "", ex);
            }
        } else {
            try (InputStream is = FileUtils.getFileStreamByAssets(BrowserActivity.this, "zl_web_browser_back_disabled.png")) {
                Bitmap bitmap = BitmapFactory.decodeStream(is);
                ivBack.setImageBitmap(bitmap);
            } catch (IOException ex) {
                android.util.Log.e("", "", ex);
            }
        }

        if (mWebView.canGoForward()) {
            try (InputStream is = FileUtils.getFileStreamByAssets(BrowserActivity.this, "zl_web_browser_front_normal.png")) {
                Bitmap bitmap = BitmapFactory.decodeStream(is);
                ivFront.setImageBitmap(bitmap);
            } catch (IOException ex) {
                android.util.Log.e("", "", ex);
            }
        } else {
            try (InputStream is = FileUtils.getFileStreamByAssets(BrowserActivity.this, "zl_web_browser_front_disabled.png")) {
                Bitmap bitmap = BitmapFactory.decodeStream(is);
                ivFront.setImageBitmap(bitmap);
            } catch (IOException ex) {
                android.util.Log.e("", "", ex);
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key walks the WebView history first. Only when there is no history left does
        // the default handling run, which finishes the activity.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mWebView != null && mWebView.canGoBack()) {
                mWebView.goBack();// 返回前一个页面
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * The JS bridges answer only a page from the origin (scheme, host and port) that the SDK opened.
     */
    public static boolean isSameOrigin(String pageUrl, String openedUrl) {
        if (pageUrl == null || openedUrl == null) {
            return false;
        }
        Uri page = Uri.parse(pageUrl), opened = Uri.parse(openedUrl);
        return String.valueOf(page.getScheme()).equalsIgnoreCase(String.valueOf(opened.getScheme()))
                && String.valueOf(page.getHost()).equalsIgnoreCase(String.valueOf(opened.getHost()))
                && page.getPort() == opened.getPort();
    }

    @SuppressLint("JavascriptInterface")
    private class ObjectForJS {
        @JavascriptInterface
        public void openApplicationSetting() {
            // A call from a page on another origin returns silently.
            if (!isSameOrigin(mPageUrl, mOpenedUrl)) {
                return;
            }
            SettingUtil.GoToSetting(BrowserActivity.this);
        }
    }

    private class CustomObjectForJS {
        @JavascriptInterface
        public void openUrlWithBrowser(String url) {
            if (!isSameOrigin(mPageUrl, mOpenedUrl)) {
                return;
            }
            // A null or empty URL only shows a toast. Any other value is handed to whatever app
            // handles ACTION_VIEW for it, outside this WebView.
            if (url != null && !"".equals(url)) {
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                BrowserActivity.this.startActivity(intent);
            } else {
                Toast.makeText(BrowserActivity.this, "url null", Toast.LENGTH_SHORT).show();
            }
        }

        @JavascriptInterface
        public void onTencentGraphicCaptcha(int result, String randStr, String ticket) {
            if (!isSameOrigin(mPageUrl, mOpenedUrl)) {
                return;
            }
            // A result of 0 sends randStr under "rand" and ticket under "ticket" with the success
            // code. Any other result sends only the close code.
            if (result == 0) {
                Map<String, String> mapData = new HashMap<String, String>();
                mapData.put("rand", randStr);
                mapData.put("ticket", ticket);
                ZLBrowser.callBack(ZLBrowser.TENCENT_GRAPHIC_VIERFY_SUCCESS, mapData);
            } else {
                ZLBrowser.callBack(ZLBrowser.TENCENT_GRAPHIC_VIERFY_CLOSE);
            }
        }

        @JavascriptInterface
        public void close() {
            if (!isSameOrigin(mPageUrl, mOpenedUrl)) {
                return;
            }
            // Only finishes the activity, without the toolbar close's teardown steps. onDestroy
            // still destroys the WebView and sends WEB_CLOSE.
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mWebView != null) {
            // Resumes the WebView that onPause paused. The overlay button is added only when a
            // window manager is set and the button is not already shown.
            mWebView.onResume();
        }
        if (null != mWindowManager && !mShow) {
            mWindowManager.addView(mButton, mLayoutParams);
            mShow = true;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mWebView != null) {
            mWebView.onPause();
        }
        if (null != mWindowManager && mShow) {
            // Removes the overlay button at once while pausing, and clears mShow so the next
            // onResume adds it back.
            mWindowManager.removeViewImmediate(mButton);
            mShow = false;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing the static reference makes isShowBrowserActivity return false. WEB_CLOSE is
        // sent on every destroy, including one that follows close().
        if (null != sWeakActivity) {
            sWeakActivity.clear();
            sWeakActivity = null;
        }
        ZLBrowser.callBack(ZLBrowser.WEB_CLOSE);
        if (mWebView != null) {
            mWebView.destroy();
        }
    }

    private View generateLayout() {
        // The tree is parentLayout, then layoutParent, holding a 50dp title bar pinned to the top,
        // a 50dp control bar pinned to the bottom, and the WebView between them. The title bar and
        // control bar get generated ids so the WebView's rules can refer to them.
        RelativeLayout parentLayout = new RelativeLayout(this);
        layoutParent = new RelativeLayout(this);
        RelativeLayout.LayoutParams parentParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);

        layoutTitle = new LinearLayout(this);
        layoutTitle.setBackgroundColor(Color.parseColor("#333333"));
        layoutTitle.setId(View.generateViewId());
        RelativeLayout.LayoutParams titleBarParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, DisplayUtil.dip2px(this, 50));
        titleBarParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        layoutTitle.setGravity(Gravity.BOTTOM);
        layoutTitle.setOrientation(LinearLayout.VERTICAL);

        tvTitle = new TextView(this);
        LinearLayout.LayoutParams textViewParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        tvTitle.setGravity(Gravity.CENTER);
        tvTitle.setTextColor(Color.WHITE);
        tvTitle.setTextSize(20);
        layoutTitle.addView(tvTitle, textViewParams);
        layoutParent.addView(layoutTitle, titleBarParams);

        mWebView = new WebView(this);
        RelativeLayout.LayoutParams webviewParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);

        mLayoutControl = new RelativeLayout(this);
        mLayoutControl.setId(View.generateViewId());
        // RelativeLayout resolves these rules by id, so they work even though the control bar is
        // added after the WebView.
        webviewParams.addRule(RelativeLayout.ABOVE, mLayoutControl.getId());
        webviewParams.addRule(RelativeLayout.BELOW, layoutTitle.getId());
        layoutParent.addView(mWebView, webviewParams);

        RelativeLayout.LayoutParams layoutControlParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, DisplayUtil.dip2px(this, 50));
        layoutControlParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        mLayoutControl.setBackgroundColor(Color.parseColor("#333333"));
        mLayoutControl.setGravity(Gravity.CENTER_VERTICAL);

        ivBack = new ImageView(this);
        ivBack.setId(View.generateViewId());
        RelativeLayout.LayoutParams ivBackParams = new RelativeLayout.LayoutParams(DisplayUtil.dip2px(this, 70), DisplayUtil.dip2px(this, 35));
        ivBackParams.setMarginStart(DisplayUtil.dip2px(this, 5));
        ivBackParams.addRule(RelativeLayout.ALIGN_PARENT_START);

        // Back and forward start with their disabled icons, matching an empty history. If an asset
        // fails to load, the error is logged and the view stays empty.
        try {
            InputStream is = FileUtils.getFileStreamByAssets(this, "zl_web_browser_back_disabled.png");
            Bitmap bitmap = BitmapFactory.decodeStream(is);
            ivBack.setImageBitmap(bitmap);
        } catch (IOException ex) {
            android.util.Log.e("", "", ex);
        }
        mLayoutControl.addView(ivBack, ivBackParams);

        ivFront = new ImageView(this);
        ivFront.setId(View.generateViewId());
        RelativeLayout.LayoutParams ivFrontParams = new RelativeLayout.LayoutParams(DisplayUtil.dip2px(this, 70), DisplayUtil.dip2px(this, 35));
        ivFrontParams.setMarginStart(DisplayUtil.dip2px(this, 5));
        ivFrontParams.addRule(RelativeLayout.END_OF, ivBack.getId());

        try {
            InputStream is = FileUtils.getFileStreamByAssets(this, "zl_web_browser_front_disabled.png");
            Bitmap bitmap = BitmapFactory.decodeStream(is);
            ivFront.setImageBitmap(bitmap);
        } catch (IOException ex) {
            android.util.Log.e("", "", ex);
        }
        mLayoutControl.addView(ivFront, ivFrontParams);

        ivRefresh = new ImageView(this);
        RelativeLayout.LayoutParams ivRefreshParams = new RelativeLayout.LayoutParams(DisplayUtil.dip2px(this, 70), DisplayUtil.dip2px(this, 35));
        // Refresh sits 20dp after forward, while close is pinned to the end edge. Neither needs an
        // id, since no other view refers to them.
        ivRefreshParams.setMarginStart(DisplayUtil.dip2px(this, 20));
        ivRefreshParams.addRule(RelativeLayout.END_OF, ivFront.getId());

        try {
            InputStream is = FileUtils.getFileStreamByAssets(this, "zl_web_browser_refresh.png");
            Bitmap bitmap = BitmapFactory.decodeStream(is);
            ivRefresh.setImageBitmap(bitmap);
        } catch (IOException ex) {
            android.util.Log.e("", "", ex);
        }
        mLayoutControl.addView(ivRefresh, ivRefreshParams);

        ivClose = new ImageView(this);
        RelativeLayout.LayoutParams ivCloseParams = new RelativeLayout.LayoutParams(DisplayUtil.dip2px(this, 70), DisplayUtil.dip2px(this, 35));
        ivCloseParams.setMarginEnd(DisplayUtil.dip2px(this, 5));
        ivCloseParams.addRule(RelativeLayout.ALIGN_PARENT_END);

        try {
            InputStream is = FileUtils.getFileStreamByAssets(this, "zl_web_browser_quit.png");
            Bitmap bitmap = BitmapFactory.decodeStream(is);
            ivClose.setImageBitmap(bitmap);
        } catch (IOException ex) {
            android.util.Log.e("", "", ex);
        }
        mLayoutControl.addView(ivClose, ivCloseParams);

        layoutParent.addView(mLayoutControl, layoutControlParams);
        parentLayout.addView(layoutParent, parentParams);
        return parentLayout;
    }
}
