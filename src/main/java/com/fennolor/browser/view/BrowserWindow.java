/*
 * Shows a web page in a dialog window over the current screen, with an optional draggable title
 * bar, a bottom bar of back, forward, refresh and close buttons, and two JavaScript bridges. The
 * setters only store fields; show() builds a fresh dialog and WebView from them through
 * generateLayout(), so a change takes effect at the next show(). Page events, link handling and
 * bridge calls report through ZLBrowser.callBack, and close() and release() tear the dialog and
 * WebView down. mPageUrl tracks the page in view so the bridges, which run off the UI thread, can
 * check it against the URL that was opened.
 */
package com.fennolor.browser.view;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.net.http.SslError;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fennolor.browser.BrowserActivity;
import com.fennolor.browser.ZLBrowser;
import com.fennolor.browser.utils.FileUtils;
import com.fennolor.browser.utils.SettingUtil;
import com.fennolor.sdk.util.DisplayUtil;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * The half-modal browser: a dialog window over the game with the same title bar, buttons, JS
 * bridges and callbacks as BrowserActivity. Width and height are in pixels; 0 fills the screen.
 */
public class BrowserWindow implements IBrowserView, View.OnClickListener {
    private static final String TAG = "BrowserWindow";
    private final Context mContext;
    private String mTitle;
    private String mUrl;
    /**
     * Window size in pixels; show() treats 0 or less, like mFullScreen, as filling the screen on
     * that side.
     */
    private int mWidth;
    private int mHeight;
    private boolean mTransparent = false;
    private boolean mFullScreen = false;
    private boolean mTitleBarVisible = true;
    private boolean mDraggable = false;
    /**
     * When true, generateLayout() consumes long presses on the WebView so no text selection or
     * copy menu appears.
     */
    private boolean mDisLongClickCopy = false;
    /**
     * Each button flag decides whether its button is shown; when all four are false the whole
     * bottom bar is hidden.
     */
    private boolean mBackEnabled = true;
    private boolean mForwardEnabled = true;
    private boolean mRefreshEnabled = true;
    private boolean mCloseEnabled = true;
    /**
     * Non-null only while a window exists; release() clears it, which is how close() avoids
     * reporting twice.
     */
    private Dialog mDialog;
    private WebView mWebView;
    /**
     * Volatile because onPageStarted and show() write it on the UI thread while the JavaScript
     * bridge methods read it on the WebView's bridge thread.
     */
    private volatile String mPageUrl;
    private ImageView ivBack, ivFront, ivRefresh, ivClose;

    public BrowserWindow(Context context, String title, String url) {
        mContext = context;
        mTitle = title;
        mUrl = url;
    }

    @Override
    public void setUrl(String url) {
        // Takes effect at the next show(), which loads mUrl; the page already on screen is not
        // reloaded.
        mUrl = url;
    }

    @Override
    public boolean isShowing() {
        return mDialog != null && mDialog.isShowing();
    }

    @Override
    public void show() {
        // Dismisses any window from an earlier show() and destroys its WebView, so repeated calls
        // do not stack dialogs.
        release();
        mDialog = new Dialog(mContext);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // generateLayout() has to run before the lines below, since it creates mWebView and the
        // buttons they use.
        mDialog.setContentView(generateLayout());
        mDialog.setCanceledOnTouchOutside(false);
        // The back key cancels the dialog; routing that through close() reports WEB_CLOSE just as
        // the close button does.
        mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                close();
            }
        });
        Window window = mDialog.getWindow();
        // Clears both the window background and the WebView's own, so what lies behind the dialog
        // can show through transparent parts of the page.
        if (mTransparent) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            mWebView.setBackgroundColor(Color.TRANSPARENT);
        }
        mDialog.show();
        // Size is applied after show(); full screen or a non-positive side becomes MATCH_PARENT.
        // For example setSize(800, 0) gives a window 800 px wide and as tall as the screen.
        window.setLayout(mFullScreen || mWidth <= 0 ? ViewGroup.LayoutParams.MATCH_PARENT : mWidth,
                mFullScreen || mHeight <= 0 ? ViewGroup.LayoutParams.MATCH_PARENT : mHeight);
        // START_LOAD is reported before loading. mPageUrl is set here because onPageStarted has
        // not run yet, so the bridges compare against the opened URL from the start.
        ZLBrowser.callBack(ZLBrowser.START_LOAD);
        mPageUrl = mUrl;
        mWebView.loadUrl(mUrl);
    }

    @Override
    public void close() {
        // Only a live window is closed and reported, so a second close() after the button or the
        // back key does nothing.
        if (mDialog != null) {
            release();
            ZLBrowser.callBack(ZLBrowser.WEB_CLOSE);
        }
    }

    @Override
    public void setSize(int width, int height) {
        mWidth = width;
        mHeight = height;
    }

    @Override
    public void setTransparent(boolean toTransparent) {
        mTransparent = toTransparent;
    }

    @Override
    public void setFullScreen(boolean toFullScreen) {
        mFullScreen = toFullScreen;
    }

    @Override
    public void setTitle(String title) {
        mTitle = title;
    }

    @Override
    public void setTitleBarVisible(boolean bVisible) {
        mTitleBarVisible = bVisible;
    }

    @Override
    public void setDraggable(boolean draggable) {
        mDraggable = draggable;
    }

    @Override
    public void setButtonEnable(boolean backEnabled, boolean forwardEnabled, boolean refreshEnabled, boolean closeEnabled) {
        mBackEnabled = backEnabled;
        mForwardEnabled = forwardEnabled;
        mRefreshEnabled = refreshEnabled;
        mCloseEnabled = closeEnabled;
    }

    @Override
    public void setDisLongClickCopy(boolean isDisable) {
        mDisLongClickCopy = isDisable;
    }

    @Override
    public void onClick(View v) {
        // Back and forward act only when the WebView's history allows; otherwise the tap is
        // ignored.
        if (v == ivBack && mWebView.canGoBack()) {
            mWebView.goBack();
        } else if (v == ivFront && mWebView.canGoForward()) {
            mWebView.goForward();
        } else if (v == ivRefresh) {
            mWebView.reload();
        } else if (v == ivClose) {
            close();
        }
    }

    /**
     * Dismisses the dialog, then destroys the WebView it held; clearing mDialog marks that no
     * window is open.
     */
    private void release() {
        if (mDialog != null) {
            mDialog.dismiss();
            mWebView.destroy();
            mDialog = null;
        }
    }

    /**
     * Decides where a navigation goes: URLs starting with "http" (https included) load in this
     * WebView, intent: URLs become the Intent they describe, and any other scheme, such as
     * tel:123, goes to ACTION_VIEW. When no app accepts the Intent or the URI cannot be parsed,
     * the error is logged and APP_UNINSTALL is reported instead of the exception escaping.
     */
    private void loadUrl(WebView view, String url) {
        try {
            if (url.startsWith("http")) {
                view.loadUrl(url);
                return;
            }
            Intent intent;
            if (url.startsWith("intent")) {
                intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                // Marking it BROWSABLE and clearing component and selector leaves the system to
                // pick the target by matching, so the page cannot name a specific component to
                // start.
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                intent.setComponent(null);
                intent.setSelector(null);
            } else {
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            }
            mContext.startActivity(intent);
        } catch (Exception ex) {
            Log.e(TAG, "no app for " + url, ex);
            ZLBrowser.callBack(ZLBrowser.APP_UNINSTALL);
        }
    }

    /**
     * Called after each page finishes, when the history may have changed, to show the back and
     * forward icons as enabled or disabled.
     */
    private void updateImageState() {
        setImage(ivBack, mWebView.canGoBack() ? "zl_web_browser_back_normal.png" : "zl_web_browser_back_disabled.png");
        setImage(ivFront, mWebView.canGoForward() ? "zl_web_browser_front_normal.png" : "zl_web_browser_front_disabled.png");
    }

    private void setImage(ImageView view, String assetName) {
        // A missing or unreadable asset is only logged, so the button keeps whatever image it had
        // before.
        try (InputStream is = FileUtils.getFileStreamByAssets(mContext, assetName)) {
            view.setImageBitmap(BitmapFactory.decodeStream(is));
        } catch (Exception ex) {
            Log.e(TAG, "no image " + assetName, ex);
        }
    }

    /**
     * Creates one bottom-bar button, 70 by 35 dp with a 5 dp start margin; a hidden button is
     * GONE, so it takes no room. onClick() tells the buttons apart by the fields they are stored
     * in.
     */
    private ImageView addButton(LinearLayout bar, String assetName, boolean visible) {
        ImageView button = new ImageView(mContext);
        setImage(button, assetName);
        button.setVisibility(visible ? View.VISIBLE : View.GONE);
        button.setOnClickListener(this);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(DisplayUtil.dip2px(mContext, 70), DisplayUtil.dip2px(mContext, 35));
        params.setMarginStart(DisplayUtil.dip2px(mContext, 5));
        bar.addView(button, params);
        return button;
    }

    @SuppressLint({"SetJavaScriptEnabled", "ClickableViewAccessibility"})
    private View generateLayout() {
        LinearLayout layout = new LinearLayout(mContext);
        layout.setOrientation(LinearLayout.VERTICAL);

        TextView tvTitle = new TextView(mContext);
        tvTitle.setText(mTitle);
        tvTitle.setGravity(Gravity.CENTER);
        tvTitle.setTextColor(Color.WHITE);
        tvTitle.setTextSize(20);
        tvTitle.setBackgroundColor(Color.parseColor("#333333"));
        tvTitle.setVisibility(mTitleBarVisible ? View.VISIBLE : View.GONE);
        // Dragging the title bar moves the window. Returning false while dragging is off leaves
        // the touch unhandled.
        tvTitle.setOnTouchListener(new View.OnTouchListener() {
            private float lastX, lastY;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (!mDraggable) {
                    return false;
                }
                // Moves the window by the finger's travel since the last event. lastX and lastY
                // are updated on every event, the initial press included, so a press at raw x 100
                // followed by a move to 130 shifts lp.x by 30.
                if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    WindowManager.LayoutParams lp = mDialog.getWindow().getAttributes();
                    lp.x += (int) (event.getRawX() - lastX);
                    lp.y += (int) (event.getRawY() - lastY);
                    mDialog.getWindow().setAttributes(lp);
                }
                lastX = event.getRawX();
                lastY = event.getRawY();
                return true;
            }
        });
        layout.addView(tvTitle, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DisplayUtil.dip2px(mContext, 50)));

        mWebView = new WebView(mContext);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setDomStorageEnabled(true);
        mWebView.getSettings().setUseWideViewPort(true);
        mWebView.getSettings().setLoadWithOverviewMode(true);
        // Pages reach these as window.usercenter and window.custom; each bridge method checks the
        // page URL before acting.
        mWebView.addJavascriptInterface(new ObjectForJS(), "usercenter");
        mWebView.addJavascriptInterface(new CustomObjectForJS(), "custom");
        if (mDisLongClickCopy) {
            // Consuming the long press stops the WebView from starting text selection and its copy
            // menu.
            mWebView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    return true;
                }
            });
        }
        mWebView.setWebViewClient(new WebViewClient() {
            // Set by the error callbacks and cleared in onPageFinished, so a page that hit an
            // error does not also report LOAD_SUCCESS when it finishes.
            private boolean isError = false;

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                loadUrl(view, url);
                return true;
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                loadUrl(view, String.valueOf(request.getUrl()));
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Records the page now loading; the bridges compare it with mUrl before doing
                // anything.
                mPageUrl = url;
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                isError = true;
                ZLBrowser.callBack(ZLBrowser.LOAD_FAILED);
            }

            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                // HTTP errors on images, scripts and other subresources are ignored; only a
                // failing main document counts as a failed load.
                if (!request.isForMainFrame()) {
                    return;
                }
                isError = true;
                ZLBrowser.callBack(ZLBrowser.LOAD_FAILED);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Cancelling aborts the load instead of continuing past the certificate problem,
                // and the load is reported as failed.
                handler.cancel();
                isError = true;
                ZLBrowser.callBack(ZLBrowser.LOAD_FAILED);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                if (!isError) {
                    ZLBrowser.callBack(ZLBrowser.LOAD_SUCCESS);
                }
                // Reset so the next page starts without the previous page's error.
                isError = false;
                updateImageState();
            }
        });
        layout.addView(mWebView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));

        LinearLayout bar = new LinearLayout(mContext);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        bar.setBackgroundColor(Color.parseColor("#333333"));
        ivBack = addButton(bar, "zl_web_browser_back_disabled.png", mBackEnabled);
        ivFront = addButton(bar, "zl_web_browser_front_disabled.png", mForwardEnabled);
        ivRefresh = addButton(bar, "zl_web_browser_refresh.png", mRefreshEnabled);
        ivClose = addButton(bar, "zl_web_browser_quit.png", mCloseEnabled);
        // With every button disabled the bar itself is hidden, giving its 50 dp to the WebView.
        bar.setVisibility(mBackEnabled || mForwardEnabled || mRefreshEnabled || mCloseEnabled ? View.VISIBLE : View.GONE);
        layout.addView(bar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DisplayUtil.dip2px(mContext, 50)));
        return layout;
    }

    /**
     * Bridge methods run on a WebView background thread, not the UI thread; each returns early
     * unless BrowserActivity.isSameOrigin accepts the current page URL against the opened one.
     */
    private class ObjectForJS {
        @JavascriptInterface
        public void openApplicationSetting() {
            if (!BrowserActivity.isSameOrigin(mPageUrl, mUrl)) {
                return;
            }
            SettingUtil.GoToSetting(mContext);
        }
    }

    private class CustomObjectForJS {
        @JavascriptInterface
        public void openUrlWithBrowser(final String url) {
            if (!BrowserActivity.isSameOrigin(mPageUrl, mUrl)) {
                return;
            }
            // Posted to the UI thread; a null or empty url only shows a short toast, anything else
            // opens an ACTION_VIEW Intent.
            mWebView.post(new Runnable() {
                @Override
                public void run() {
                    if (url != null && !"".equals(url)) {
                        mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    } else {
                        Toast.makeText(mContext, "url null", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }

        @JavascriptInterface
        public void onTencentGraphicCaptcha(int result, String randStr, String ticket) {
            if (!BrowserActivity.isSameOrigin(mPageUrl, mUrl)) {
                return;
            }
            // A result of 0 passes the rand and ticket strings to the callback; any other result
            // reports the captcha as closed.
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
            if (!BrowserActivity.isSameOrigin(mPageUrl, mUrl)) {
                return;
            }
            // close() dismisses the dialog and destroys the WebView, which has to happen on the UI
            // thread, so it is posted rather than called from the bridge thread.
            mWebView.post(new Runnable() {
                @Override
                public void run() {
                    BrowserWindow.this.close();
                }
            });
        }
    }
}
