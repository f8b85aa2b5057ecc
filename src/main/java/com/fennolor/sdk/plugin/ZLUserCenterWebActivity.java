/*
 * Shows the account user-center web page in a WebView and connects it to the SDK's account state.
 * onCreate builds a query string from the intent's user id and token plus app, device and locale
 * values, then loads the server page with JavaScript enabled. The page calls back through two
 * JavaScript bridges, "usercenter" and "bindaccount", to push refreshed account data into the
 * stored account, close the page, log out, and start binding or unbinding of other accounts. The
 * WebView sits in a static field so the static reloadWebPage can call the page's setData function
 * from outside the activity. A WebViewClient shows a loading dialog and arms a 15-second timer
 * that closes the activity with an error tip if the first page never finishes loading.
 */
package com.fennolor.sdk.plugin;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.fennolor.log.ZLLog;
import com.fennolor.sdk.constant.HttpConstant;
import com.fennolor.sdk.constant.UserExtInfoConstant;
import com.fennolor.sdk.http.HttpUtil;
import com.fennolor.sdk.http.ZLCallbackListener;
import com.fennolor.sdk.http.ZLGetHttpInfoCallbackListener;
import com.fennolor.sdk.http.ZLSDKStatusCode;
import com.fennolor.sdk.plugin.floatView.ZLTipDialog;
import com.fennolor.sdk.util.AccountKey;
import com.fennolor.sdk.util.DeviceUtil;
import com.fennolor.sdk.util.LogUtil;
import com.fennolor.sdk.util.StringUtil;
import com.fennolor.sharesdk.ZLThirdParty;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Hashtable;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class ZLUserCenterWebActivity extends Activity {

    private static final String TAG = ZLUserCenterWebActivity.class.getSimpleName();
    /**
     * Shared by every instance and assigned in each onCreate, so reloadWebPage always targets the
     * most recently created page; onDestroy clears it only when it still belongs to the activity
     * being destroyed.
     */
    private static WebView mWebview;

    /**
     * The openid and token this page was opened with, never null after onCreate;
     * updateTokenToClient compares them with the SDK's saved guest-bind values to decide whether
     * to report a guest bind.
     */
    private String curOpenid = "";
    private String curToken = "";

    /**
     * The value is placed verbatim as the argument of setData, so it must be a JavaScript
     * expression; for example {"a":1} produces javascript:setData({"a":1}). A null or empty value,
     * or no live WebView, only shows a toast and returns.
     */
    public static void reloadWebPage(String value) throws JSONException {
        if (value == null || TextUtils.isEmpty(value)) {
            FennoLorSDK.showShortToast("ZLUserCenterWebActivity    reloadWebPage : params info error!");
            LogUtil.LogE(TAG + "ZLUserCenterWebActivity    reloadWebPage : params info error!");
            return;
        }
        if (mWebview == null) {
            LogUtil.LogE(TAG + "reloadWebPage mWebview is null!");
            FennoLorSDK.showShortToast("ZLUserCenterWebActivity reloadWebPage mWebview is null!");
            return;
        }
        try {
            // evaluateJavascript is only available from KitKat on
            if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.KITKAT) {
                mWebview.loadUrl("javascript:setData("+value+")");
            } else {
                // The callback receives the script's return value and only logs it.
                mWebview.evaluateJavascript("javascript:setData("+value+")", new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String value) {
                        LogUtil.LogE("javascript:ceter_reload call back info : " + value);
                    }
                });
            }
        } catch (Exception e) {
            Log.e("", "", e);
            LogUtil.LogE(TAG + "reloadWebPage call js error!");
            FennoLorSDK.showShortToast("ZLUserCenterWebActivity reloadWebPage call js error!");
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A resource id of zero or below means the layout was not found, so the activity finishes
        // before any view is used.
        int resId = FennoLorSDK.getResourceId("sdk_usercenter_webview" + FennoLorSDK.getLayoutPostfix(), "layout");
        if (resId <= 0) {
            finish();
            return;
        }
        super.setContentView(resId);
        FennoLorSDK.addActivity(this);
        FennoLorSDK.setActivityScreenOrientation(this);

        final Intent intent = getIntent();


        // Overwrites the static reference, which makes this instance's page the one reloadWebPage
        // drives.
        mWebview = (WebView) findViewById(FennoLorSDK.getResourceId("webview_sdk_usercenter"));
        WebSettings webSettings = mWebview.getSettings();
        // No cache plus an explicit clear makes the page load fresh from the server each time.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        mWebview.clearCache(true);
        // Constructing this client immediately shows the loading dialog and starts the load
        // timeout, so both run before the URL is loaded.
        mWebview.setWebViewClient(new MyWebViewClient());
        mWebview.setWebChromeClient(new MyWebChromeClient());
        mWebview.getSettings().setJavaScriptEnabled(true);
        // These names become JavaScript globals on the page, for example
        // window.usercenter.closeUsercenter().
        mWebview.addJavascriptInterface(new ObjectForJSCallUserCenter(), "usercenter");
        mWebview.addJavascriptInterface(new ObjectForJSCallBindAccount(), "bindaccount");

        // The clients and bridges are already attached; without extras the activity finishes
        // before any URL is loaded.
        Bundle bundle = intent.getExtras();
        if (bundle == null) {
            LogUtil.LogE("usercenter intent param error");
            finish();
            return;
        }

        curOpenid = bundle.getString("userid");
        curToken = bundle.getString("token");
        // Missing extras become empty strings so the equals calls in updateTokenToClient never run
        // on null.
        if (curOpenid == null) {
            curOpenid = "";
        }
        if (curToken == null) {
            curToken = "";
        }

        String lang_code =  DeviceUtil.getCurLanguage();
        String auanyExtInfo = UserExtInfoConstant.getUserAuanyExtInfoStr();

        final Hashtable<String, String> paramsTable = StringUtil.ofTable(
                "appid", HttpConstant.getZlAppId(),
                "openid", curOpenid,
                "sig", FennoLorSDK.getLocalSignature(),
                "device_uuid", FennoLorSDK.getDeviceId(),
                "token", curToken,
                "locale", lang_code,
                "device_type",DeviceUtil.getDeviceType(this),
                "messige", auanyExtInfo,
                "info", "",
                "model", FennoLorSDK.isScreenLandscape() ? "" : "1",
                "openfun", "1"

                );

        // The actual configuration overrides the SDK's landscape flag: a portrait device always
        // sends model=1, even when the SDK reports landscape.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            paramsTable.put("model", "1");
        }

        try {
            // The urlfunadd extra replaces the server path; when it is null or empty the default
            // user-center path is used.
            String urlfun = bundle.getString("urlfunadd");
            if(null==urlfun||urlfun.isEmpty()){
                urlfun = "/usercenter2/getusercenterjsp";
            }

            // Each pair is written as key=encodedValue&, and a null value gives key=&. Hashtable
            // iteration order is not defined, so the order of parameters may vary; for appid=10
            // and openid "a b" one result is appid=10&openid=a+b, since URLEncoder turns a space
            // into a plus sign.
            StringBuffer sb = new StringBuffer("");
            Set<Map.Entry<String, String>> entrySet = paramsTable.entrySet();
            for (Map.Entry<String, String> entry : entrySet) {
                sb.append(entry.getKey());
                sb.append("=");
                String paramVal = entry.getValue();
                if (paramVal != null) {
                    sb.append(URLEncoder.encode(paramVal, "UTF-8"));
                    sb.append("&");
                } else {
                    sb.append("");
                    sb.append("&");
                }
            }
            // Drops the trailing ampersand; the table always holds entries, so the buffer is never
            // empty here.
            sb.deleteCharAt(sb.length() - 1);
            String curUrl = HttpConstant.getZlSvrUrl() + urlfun + "?" + sb.toString();
            ZLLog.getInstance().i("40000002", "{url=" + curUrl + "}");
            LogUtil.LogI(TAG + " curUrl = " + curUrl);

            mWebview.loadUrl(curUrl, null);
        } catch (UnsupportedEncodingException e) {
            Log.e("", "", e);
        }
        LogUtil.LogI("ZLUserCenterWebActivity param=" + paramsTable.toString());
        LogUtil.LogE("ZLUserCenterWebActivity start!");
    }

    /**
     * Starts in the loading state; loadingflag lets the timer, the page callbacks and the SSL
     * handler agree on whether a load is still pending.
     */
    private class MyWebViewClient extends WebViewClient {
        private boolean loadingflag = true;
        private Handler mHander;
        private Runnable mTimer;

        public MyWebViewClient() {
            showProgressDialog();

            mHander = new Handler();
            // closes the page and shows an error if loading has not finished in time
            mTimer = new Runnable() {

                @Override
                public void run() {
                    // Acts only while a load is still pending. Clearing the handler and timer
                    // references makes the removeCallbacks in a later onPageFinished do nothing.
                    if (loadingflag) {
                        if (mHander != null) {
                            mHander.removeCallbacks(mTimer);
                            mHander = null;
                        }
                        if (mTimer != null) {
                            mTimer = null;
                        }
                        dismissProgressDialog();
                        // The activity finishes first, so the tip dialog is built on the SDK's
                        // stored context instead of this finishing activity.
                        finish();
                        final ZLTipDialog dialog = new ZLTipDialog(FennoLorSDK.mContext);
                        dialog.setCancelable(false);
                        dialog.setTitle(FennoLorSDK.getResourceString("plugin_tip_title"));
                        dialog.setContent(FennoLorSDK.getResourceString("gamecenter_auth_response_error"));
                        dialog.setOnYesClickListener(new ZLTipDialog.OnYesClickListener() {

                            @Override
                            public void onYesClick() {
                                dialog.dismiss();
                            }
                        });
                        dialog.show();
                    }
                }
            };
            // 15000 ms is 15 seconds. It is posted once, in the constructor, so it times only the
            // first load, and later navigations are not covered.
            mHander.postDelayed(mTimer, 15000);

        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            LogUtil.LogD("ZLUserCenterWebActivity onPageFinished" + url);
            // Any finished page cancels the pending timeout.
            if (mHander != null) {
                mHander.removeCallbacks(mTimer);
            }
            // Dismisses the dialog only if a load was pending; onPageStarted sets the flag again
            // on each new navigation.
            if (loadingflag) {
                dismissProgressDialog();
            }
            loadingflag = false;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            LogUtil.LogD("ZLUserCenterWebActivity onPageStarted" + url);
            loadingflag = true;
        }

        @Override
        public void onReceivedSslError(WebView view,
                                       SslErrorHandler handler, SslError error) {
            // Marking loading as done stops the timeout from also closing the activity with its
            // own error tip.
            loadingflag = false;
            LogUtil.LogE(error.toString());
            // Cancelling the handler aborts the load; closing the activity is left to the callback
            // of the error dialog.
            handler.cancel();
            FennoLorSDK.showDailogError(ZLUserCenterWebActivity
                            .this, FennoLorSDK
                            .getResourceString("error_ssl_certificate"), "",
                    new ZLCallbackListener() {

                        public void onResponse(ZLSDKStatusCode resultCode,
                                               String resultStr) {
                            FennoLorSDK.finishActivity(ZLUserCenterWebActivity.this);
                        }
                    });
            mWebview.stopLoading();
        }

        /**
         * Handles only URLs that contain order/ret.do and returns true to mean handled, stopping
         * the load. For ".../order/ret.do?a=1&code=200" the decoded query "a=1&code=200" splits
         * into two parts, and codeStr becomes "200", which parseInt checks as a number. A code
         * that is not a number throws, and the exception is logged. Any other URL returns false
         * and is left alone.
         */
        public boolean urlIntercept(WebView webview, String url) {

            if (url.contains("order/ret.do")) {
                String codeStr = null;
                try {
                    String decodeUrl = URLDecoder.decode(url);
                    String realUrl = decodeUrl.substring(decodeUrl.indexOf("?") + 1);
                    String[] params = realUrl.split("\\&");
                    if (params == null || params.length <= 0) {
                        webview.stopLoading();
                        return true;
                    }
                    for (String param : params) {
                        if (param.contains("code=")) {
                            codeStr = param.substring(param.indexOf("=") + 1);
                            Integer.parseInt(codeStr);
                            break;
                        }
                    }
                } catch (Exception e) {
                    Log.e("", "", e);
                }
                webview.stopLoading();
                return true;
            }
            return false;
        }
    }

    private void dismissProgressDialog() {
        FennoLorSDK.closeDailog();
    }

    private void showProgressDialog() {
        // The same loading dialog, with the info_msg_paying message, is used for the user-center
        // load.
        FennoLorSDK.showDailogLoading(this, FennoLorSDK.getResourceMsg("info_msg_paying"));

    }

    private class MyWebChromeClient extends WebChromeClient {
        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            AlertDialog.Builder b = new AlertDialog.Builder(ZLUserCenterWebActivity.this);
            b.setMessage(message).setPositiveButton(FennoLorSDK.getResourceString("plugin_tip_sure"), null);
            AlertDialog dialog = b.create();
            dialog.show();
            result.confirm();
            return true;
        }

        @Override
        public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
            AlertDialog.Builder b = new AlertDialog.Builder(ZLUserCenterWebActivity.this)
                    .setMessage(message).setPositiveButton(FennoLorSDK.getResourceString("plugin_tip_sure"),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    result.confirm();
                                }
                            })
                    .setNegativeButton(FennoLorSDK.getResourceString("plugin_tip_cancel"),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    result.cancel();
                                }
                            });
            b.create().show();
            return true;
        }

    }


    private class ObjectForJSCallUserCenter {
        @JavascriptInterface
        public void updateTokenToClient(String userid, String showname, String showtype, String usertype, String token,
                                        String cellphone, String email , String reserved, String uni_id , String userData) {
            // Returns without changes when there is no account info, no current account key, or an
            // empty map for that key.
            if (FennoLorSDK.getAccountInfo() == null) {
                LogUtil.LogE("ZLUserCenterWebActivity    updateTokenToClient : account info is null");
                return;
            }
            AccountKey account = FennoLorSDK.getAccountInfo().getCurAccount();
            if (account == null) {
                LogUtil.LogE("ZLUserCenterWebActivity    updateTokenToClient : cur account key is null");
                return;
            }
            Map<String, String> curAccountMap = FennoLorSDK.getAccountInfo().getAccountMap(account);
            if (curAccountMap == null || curAccountMap.isEmpty()) {
                LogUtil.LogE("ZLUserCenterWebActivity    updateTokenToClient : account info is empty");
                return;
            }
            // Overwrites the fields of the current account's map in place; the reserved argument
            // is not stored.
            curAccountMap.put("userid", userid);
            curAccountMap.put("token", token);
            curAccountMap.put("usertype", usertype);
            curAccountMap.put("showname", showname);
            curAccountMap.put("showtype", showtype);
            curAccountMap.put("cellphone", cellphone);
            curAccountMap.put("email", email);
            curAccountMap.put("uni_userid", uni_id);
            curAccountMap.put("userData",userData);

            // usertype must be a decimal integer string. The old entry for the current account is
            // removed before the map is saved under the new type, and then the refresh callback
            // receives the updated map.
            int type = Integer.valueOf(usertype);
            FennoLorSDK.getAccountInfo().removeAccountType(account);
            FennoLorSDK.getAccountInfo().saveAccountInfo(type, curAccountMap);
            FennoLorSDK.refreshAccountInfoCallBcak(curAccountMap);
            try {
                // Reports a guest bind only when this page was opened with exactly the saved guest
                // openid and token. The listener then gets GUEST_BIND_ACCOUNT with JSON that holds
                // the guest and new openid and token.
                if (FennoLorSDK.mListener != null &&
                        (curOpenid.equals(FennoLorSDK.saveBindGuestOpenid)) && (curToken.equals(FennoLorSDK.saveBindGuestToken))) {
                    JSONObject obj = new JSONObject();
                    obj.put("guestOpenid", FennoLorSDK.saveBindGuestOpenid);
                    obj.put("guestToken", FennoLorSDK.saveBindGuestToken);
                    obj.put("openid", StringUtil.formatString(userid));
                    obj.put("token", StringUtil.formatString(token));
                    FennoLorSDK.mListener.onResponse(ZLSDKStatusCode.GUEST_BIND_ACCOUNT, obj.toString());
                }
            } catch (Exception e) {
                LogUtil.LogE("", e);
            }

        }

        @JavascriptInterface
        public void closeUsercenter() {
            // Finishes this activity, then asks the SDK to close its other registered activities.
            FennoLorSDK.finishActivity(ZLUserCenterWebActivity.this);
            FennoLorSDK.clearActivitys();
        }

        @JavascriptInterface
        public void KoreaHTLogoutAccount() {
            // Removes the current account's entry and reports ACCOUNT_WRITE_OFF with an empty
            // result string to the SDK listener.
            AccountKey account = FennoLorSDK.getAccountInfo().getCurAccount();
            FennoLorSDK.getAccountInfo().removeAccountType(account);

            FennoLorSDK.mListener.onResponse(ZLSDKStatusCode.ACCOUNT_WRITE_OFF, "");
        }
    }

    private class ObjectForJSCallBindAccount {

        /**
         * @param bindtype ： 绑定类型
         * @param openid   ： 绑定账号的openid
         * @param token    ：绑定账号的token
         */
        @JavascriptInterface
        public void bindAccount(String bindtype, String openid, String token) {
            // All three arguments must be non-empty, or the call ends with a toast.
            if (bindtype == null || TextUtils.isEmpty(bindtype) ||
                    openid == null || TextUtils.isEmpty(openid) ||
                    token == null || TextUtils.isEmpty(token)) {
                FennoLorSDK.showShortToast("ZLUserCenterWebActivity    bindAccount : params info error!");
                LogUtil.LogE(TAG + "ZLUserCenterWebActivity    bindAccount : params info error!");
                return;
            }
            // Platform constants go to the third-party login flow, and "zalmemex" opens the bind
            // activity with netertype usercenter_bind. Any other bindtype is ignored without a
            // message.
            if (bindtype.equals(ThirdSDKUtils.PLATFORM_FB) || bindtype.equals(ThirdSDKUtils.PLATFORM_GP)) {
                bindThirdPlatform(bindtype, openid, token);
            } else if (bindtype.equals("zalmemex")) {
                FennoLorSDK.is_bind_account_flag = true;
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        Intent intent = new Intent();
                        intent.putExtra("openid", openid);
                        intent.putExtra("bindtype", bindtype);
                        intent.putExtra("token", token);
                        intent.putExtra("netertype", "usercenter_bind");
                        intent.setClass(ZLUserCenterWebActivity.this, ZLSDKBindFennolorAccountActivity.class);
                        startActivity(intent);
                    }
                });
            }
        }

        /**
         * @param bindtype ： 绑定类型
         * @param openid   ： 绑定账号的openid
         * @param token    ：绑定账号的token
         */
        @JavascriptInterface
        public void unBind(String bindtype, String openid, String token) {

            // Arguments are checked only after the signature check calls back, so a call with bad
            // arguments still triggers that check.
            FennoLorSDK.checkSignature(new ZLGetHttpInfoCallbackListener() {

                @Override
                public void onResponse() {
                    if (bindtype == null || TextUtils.isEmpty(bindtype) ||
                            openid == null || TextUtils.isEmpty(openid) ||
                            token == null || TextUtils.isEmpty(token)) {
                        FennoLorSDK.showShortToast("ZLUserCenterWebActivity    unBind : params info error!");
                        LogUtil.LogE(TAG + "ZLUserCenterWebActivity    unBind : params info error!");
                        return;
                    }


                    final Hashtable<String, String> paramsTable = StringUtil.ofTable(
                            "appid", HttpConstant.getZlAppId(),
                            "openid", openid,
                            "sig", FennoLorSDK.getLocalSignature(),
                            "token", token,
                            "bindtype", bindtype,
                            "dev_id", FennoLorSDK.getDeviceId(),
                            "info", "");

                    // The loading dialog is shown before the request, and the response is handled
                    // by UnBindAccountResponse.
                    FennoLorSDK.showDailogLoading(ZLUserCenterWebActivity.this, FennoLorSDK.getResourceMsg("info_msg_loading"));

                    final UnBindAccountResponse unBindAccountResponse = new UnBindAccountResponse(ZLUserCenterWebActivity.this, "");

                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            HttpUtil.httpPostAsync(HttpConstant.getZlSvrUrl() + "/account2/unbind_account", paramsTable, unBindAccountResponse);
                        }
                    });
                }
            });
        }

        @JavascriptInterface
        public void closeWebPage() {
            // Same close as closeUsercenter, and it also clears the bind flag that bindAccount or
            // bindThirdPlatform may have set.
            FennoLorSDK.finishActivity(ZLUserCenterWebActivity.this);
            FennoLorSDK.clearActivitys();
            if (FennoLorSDK.is_bind_account_flag)
                FennoLorSDK.is_bind_account_flag = false;
        }
    }

    /**
     * Returns quietly if the SDK context check fails, and with a toast if there is no network.
     * Otherwise it sets the bind flag and stores openid and token in static SDK fields before
     * starting the third-party login, so the later login result can find them.
     */
    private void bindThirdPlatform(final String type, String openid, String token) {
        if (!FennoLorSDK.checkCurContext()) {
            return;
        }
        if (!DeviceUtil.isNetworkAvailable(this)) {
            LogUtil.LogE(" register isNetworkAvailable error !");
            FennoLorSDK.showShortToast(FennoLorSDK.getResourceString("info_msg_has_no_network"));
            return;
        }

        /**
         * 若选择FB GP平台需要切换账号重登登录
         */
        FennoLorSDK.is_bind_account_flag = true;
        FennoLorSDK.saveBindAccountOpenid = openid;
        FennoLorSDK.saveBindAccountToken = token;
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // The login runs on the UI thread because this method is reached from a JavaScript
                // bridge thread.
                ThirdSDKUtils.thirdLogin(ZLUserCenterWebActivity.this, type);
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Another instance may have replaced the static WebView, and clearing it unconditionally
        // would leave reloadWebPage without the page that is still live.
        if (mWebview != null && mWebview.getContext() == this) {
            mWebview = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes every activity result to the third-party handler, which is how the login started
        // by bindThirdPlatform gets its result.
        ZLThirdParty.getInstance().onActivityResult(this, requestCode, resultCode, data);
    }

}
