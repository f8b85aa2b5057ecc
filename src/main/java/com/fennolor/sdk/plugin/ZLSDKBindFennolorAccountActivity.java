/*
 * Lets a player enter a name and password, checks them on the device, and then sends either a
 * login or a bind request once FennoLorSDK.checkSignature calls back. onCreate reads the "openid"
 * and "token" extras before initViews, because initViews relabels the login button from
 * isBindAccount. The button ids are looked up by name, kept in fields, and matched in onClick.
 * Server replies go to separate response classes. For a bind on a non-guest account, that path can
 * end in bindFinish, which returns the result to the caller. loginWithPassword is static and takes
 * the activity as a parameter, so it needs no instance of this screen.
 */
package com.fennolor.sdk.plugin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.fennolor.log.ZLLog;
import com.fennolor.sdk.constant.HttpConstant;
import com.fennolor.sdk.constant.UserExtInfoConstant;
import com.fennolor.sdk.http.HttpResponseListener;
import com.fennolor.sdk.http.HttpUtil;
import com.fennolor.sdk.http.ZLGetHttpInfoCallbackListener;
import com.fennolor.sdk.http.ZLSDKStatusCode;
import com.fennolor.sdk.util.DeviceUtil;
import com.fennolor.sdk.util.JSONUtil;
import com.fennolor.sdk.util.LogUtil;
import com.fennolor.sdk.util.MD5Util;
import com.fennolor.sdk.util.RSAUtil;
import com.fennolor.sdk.util.StringUtil;

import java.util.Hashtable;

/**
 * The Fennolor account screen: a name and password log in. If the starting intent carries both
 * "openid" and "token", it runs in bind mode: the name and password are bound to that account and
 * the screen returns RESULT_OK with "token", "openid" and "userData". It links to the register and
 * password retrieval screens, passing the bind extras on, and relays the register screen's result.
 */
public class ZLSDKBindFennolorAccountActivity extends ZLSDKActivity implements View.OnClickListener {

    /**
     * Marks the register screen's launch, so onActivityResult can tell that screen's result apart
     * from any other.
     */
    private static final int REGISTER_REQUEST_CODE = 500002;

    /**
     * Resource ids are resolved by name at runtime in initViews; onClick compares the clicked
     * view's id with these fields.
     */
    private EditText mNameEdit;
    private EditText mPasswordEdit;
    private int backIdentifier;
    private int closeIdentifier;
    private int loginIdentifier;
    private int registerIdentifier;
    private int forgetIdentifier;

    /**
     * Set once in onCreate from the extras. It picks the button label, the status sent on close,
     * the request that is made, and whether the bind extras are passed on.
     */
    private boolean isBindAccount = false;
    private String userId = null;
    private String token = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (FennoLorSDK.isScreenLandscape()) {
            setContentView(getResources().getIdentifier("zl_sdk_bind_fennolor_account_layout_landscape", "layout", getPackageName()));
        } else {
            setContentView(getResources().getIdentifier("zl_sdk_bind_fennolor_account_layout_portrait", "layout", getPackageName()));
        }
        ZLLog.getInstance().d("20000007", "");

        // getStringExtra gives null when an extra is absent, and TextUtils.isEmpty treats null as
        // empty, so a plain login intent needs no extras.
        userId = getIntent().getStringExtra("openid");
        token = getIntent().getStringExtra("token");
        // Bind mode needs both values; with only one the screen logs in.
        isBindAccount = !TextUtils.isEmpty(userId) && !TextUtils.isEmpty(token);

        // Has to run after isBindAccount is set, because it reads that flag.
        initViews();
    }

    private void initViews() {
        backIdentifier = getResources().getIdentifier("zl_sdk_bind_fennolor_account_back_btn", "id", getPackageName());
        closeIdentifier = getResources().getIdentifier("zl_sdk_bind_fennolor_account_close_btn", "id", getPackageName());
        loginIdentifier = getResources().getIdentifier("zl_sdk_bind_fennolor_account_login_btn", "id", getPackageName());
        registerIdentifier = getResources().getIdentifier("zl_sdk_bind_fennolor_account_register_btn", "id", getPackageName());
        forgetIdentifier = getResources().getIdentifier("zl_sdk_bind_fennolor_account_forget_btn", "id", getPackageName());

        mNameEdit = (EditText) findViewById(getResources().getIdentifier("zl_sdk_bind_fennolor_account_name_edit", "id", getPackageName()));
        mPasswordEdit = (EditText) findViewById(getResources().getIdentifier("zl_sdk_bind_fennolor_account_password_edit", "id", getPackageName()));
        TextView loginBtn = (TextView) findViewById(loginIdentifier);
        // In login mode the layout's own button text stays.
        if (isBindAccount) {
            loginBtn.setText(FennoLorSDK.getResourceString("bind_now"));
        }

        ((ImageView) findViewById(backIdentifier)).setOnClickListener(this);
        ((ImageView) findViewById(closeIdentifier)).setOnClickListener(this);
        loginBtn.setOnClickListener(this);
        ((TextView) findViewById(registerIdentifier)).setOnClickListener(this);
        ((TextView) findViewById(forgetIdentifier)).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Back uses the default back handling, which ends only this screen; close below ends every
        // SDK screen.
        if (id == backIdentifier) {
            onBackPressed();
        } else if (id == closeIdentifier) {
            // All SDK screens close before the listener is told; the status depends on the mode.
            finishAll();
            if (FennoLorSDK.mListener != null) {
                if (isBindAccount) {
                    FennoLorSDK.mListener.onResponse(ZLSDKStatusCode.CLOSE_BIND_PAGE, "");
                } else {
                    FennoLorSDK.mListener.onResponse(ZLSDKStatusCode.LOGIN_CANCEL, "");
                }
            }
        } else if (id == loginIdentifier) {
            loginOrBind();
        } else if (id == registerIdentifier) {
            // The register screen is started for a result, so a bind finished there can come back
            // through onActivityResult. The password retrieval screen below is started without
            // waiting for a result.
            Intent intent = new Intent(this, ZLSDKRegisterFennolorAccountActivity.class);
            putBindExtras(intent);
            startActivityForResult(intent, REGISTER_REQUEST_CODE);
        } else if (id == forgetIdentifier) {
            Intent intent = new Intent(this, ZLSDKRetrieveFennolorAccountPWDActivity.class);
            putBindExtras(intent);
            startActivity(intent);
        }
    }

    /**
     * In login mode nothing is added.
     */
    private void putBindExtras(Intent intent) {
        if (isBindAccount) {
            intent.putExtra("openid", userId);
            intent.putExtra("token", token);
        }
    }

    /**
     * Local checks first (an empty name, then the password rules of FormatCheck), then the
     * network; only then is the request sent.
     */
    private void loginOrBind() {
        // The name is trimmed but the password is not, so spaces inside or around a password are
        // kept and count.
        String name = mNameEdit.getText().toString().trim();
        String password = mPasswordEdit.getText().toString();
        if (StringUtil.isEmpty(name)) {
            FennoLorSDK.showShortToast(FennoLorSDK.getResourceString("error_msg_username_null"));
            return;
        }
        // The password is passed as both arguments because this screen has no confirmation field.
        if (!FormatCheck.checkPassword(password, password, this, false)) {
            return;
        }
        if (!DeviceUtil.isNetworkAvailable(this)) {
            LogUtil.LogE(" login isNetworkAvailable error !");
            FennoLorSDK.showShortToast(FennoLorSDK.getResourceString("info_msg_has_no_network"));
            return;
        }
        // From here on only the MD5 of the password is used; the plain text stays in this method.
        String md5Password = MD5Util.MD5Encode(password, "");
        if (isBindAccount) {
            bindWithPassword(name, md5Password);
        } else {
            loginWithPassword(this, name, md5Password);
        }
    }

    /**
     * Logs in with a name (or e-mail) and the MD5 of the password through
     * /account2/login_with_passwd; the reply is a login reply, so it ends in LOGIN_SUCCESS.
     */
    static void loginWithPassword(final Activity activity, final String name, final String md5Password) {
        ZLLog.getInstance().d("20000008", "");
        // The parameters are built and the request is sent only inside the callback, after the
        // signature check has called back.
        FennoLorSDK.checkSignature(new ZLGetHttpInfoCallbackListener() {
            @Override
            public void onResponse() {
                FennoLorSDK.showDailogLoading(activity, FennoLorSDK.getResourceMsg("info_msg_signing_in"));
                // Device memory and network access are packed into a JSON string; a null result is
                // replaced with "" so the table gets a string value.
                String infos = JSONUtil.toJsonString(StringUtil.ofTable("memory", DeviceUtil.getSystemMemory(activity), "network_access", DeviceUtil.getNetworkAccess(activity), "idfa", ""));
                infos = (null == infos ? "" : infos);
                // The time-stamped MD5 password is RSA-encoded with the app key before it is sent.
                String passwd = RSAUtil.RSAEncode(HttpConstant.getAppKey(), RSAUtil.getPasswordWithTime(md5Password));
                final Hashtable<String, String> paramTable = StringUtil.ofTable(
                        "appid", HttpConstant.getZlAppId(),
                        "sig", FennoLorSDK.getLocalSignature(),
                        "name", name,
                        "passwd", passwd,
                        "dev_id", FennoLorSDK.getDeviceId(),
                        "dev_type", DeviceUtil.getDeviceType(activity),
                        "dev_model", DeviceUtil.getDeviceModel(),
                        "dev_sys", DeviceUtil.getAndroidSysVersion(),
                        "dev_carrier", DeviceUtil.getDeviceCarrier(activity),
                        "info", infos);
                final LoginWithTokenResponse response = new LoginWithTokenResponse(activity, null);
                // The post is started on the UI thread; paramTable and response are final so that
                // the Runnable can read them.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        HttpUtil.httpPostAsync(HttpConstant.getZlSvrUrl() + "/account2/login_with_passwd", paramTable, response);
                    }
                });
            }
        });
    }

    /**
     * Binds the name and password to the account of the extras through /account2/bind_with_passwd.
     * A guest account is upgraded (GuestBindFennolorAccountResponse); any other account gets the
     * name bound and the screen answers through bindFinish.
     */
    private void bindWithPassword(final String name, final String md5Password) {
        FennoLorSDK.checkSignature(new ZLGetHttpInfoCallbackListener() {
            @Override
            public void onResponse() {
                FennoLorSDK.showDailogLoading(ZLSDKBindFennolorAccountActivity.this, FennoLorSDK.getResourceMsg("info_msg_loading"));
                String passwd = RSAUtil.RSAEncode(HttpConstant.getAppKey(), RSAUtil.getPasswordWithTime(md5Password));
                // Unlike login, this request carries the openid and token from the extras and the
                // user info string, and has no model, system or carrier fields.
                final Hashtable<String, String> paramTable = StringUtil.ofTable(
                        "appid", HttpConstant.getZlAppId(),
                        "sig", FennoLorSDK.getLocalSignature(),
                        "name", name,
                        "passwd", passwd,
                        "dev_id", FennoLorSDK.getDeviceId(),
                        "dev_type", DeviceUtil.getDeviceType(ZLSDKBindFennolorAccountActivity.this),
                        "openid", userId,
                        "token", token,
                        "info", UserExtInfoConstant.getUserAuanyExtInfoStr());
                final HttpResponseListener response;
                // The reply handler is chosen when the callback runs, according to whether the
                // current account is a guest at that moment.
                if (FennoLorSDK.getAccountInfo().isCurGuest()) {
                    response = new GuestBindFennolorAccountResponse(ZLSDKBindFennolorAccountActivity.this);
                } else {
                    response = new UserCenterBindFennolorAccountResponse(ZLSDKBindFennolorAccountActivity.this);
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        HttpUtil.httpPostAsync(HttpConstant.getZlSvrUrl() + "/account2/bind_with_passwd", paramTable, response);
                    }
                });
            }
        });
    }

    /**
     * 绑定完账号，返回数据给绑定页面
     */
    public void bindFinish(String token, String openId, String userData) {
        // Both values are required; if one is missing, a toast is shown and the screen stays open
        // with no result set.
        if (TextUtils.isEmpty(token) || TextUtils.isEmpty(openId)) {
            LogUtil.LogE("bind account info is wrong!");
            FennoLorSDK.showShortToast("bind account info is wrong!");
            return;
        }
        Intent data = new Intent();
        data.putExtra("token", token);
        data.putExtra("openid", openId);
        data.putExtra("userData", userData);
        // The token, openid and userData go back to the screen that started this one for a result.
        setResult(RESULT_OK, data);
        finish();
    }

    /**
     * A bind made on the register screen is passed on to whoever started this screen.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful register result that carries data is passed on; a cancel or a result
        // without data leaves this screen open.
        if (requestCode == REGISTER_REQUEST_CODE && resultCode == RESULT_OK && data != null) {
            setResult(RESULT_OK, data);
            finish();
        }
    }
}
