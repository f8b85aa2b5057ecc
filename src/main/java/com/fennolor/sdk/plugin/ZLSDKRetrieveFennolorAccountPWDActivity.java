/*
 * Drives a screen for resetting an account password through an email captcha, choosing a landscape
 * or portrait layout and finding its views by resource name at runtime. The captcha button
 * validates the email, then sends a signed request through getVerificationCode, and its completion
 * callback starts a countdown on the button. Confirm validates the code and password, hashes the
 * password with MD5, RSA-encrypts the hash, then posts the reset through commitNewPassword. Both
 * network paths wait for FennoLorSDK.checkSignature before building signed parameters and posting
 * on the UI thread. Closing reports a bind-page close or a login cancel, depending on whether a
 * token was passed in.
 */
package com.fennolor.sdk.plugin;

import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.fennolor.log.ZLLog;
import com.fennolor.sdk.constant.HttpConstant;
import com.fennolor.sdk.http.HttpUtil;
import com.fennolor.sdk.http.ZLCallbackListener;
import com.fennolor.sdk.http.ZLGetHttpInfoCallbackListener;
import com.fennolor.sdk.http.ZLSDKStatusCode;
import com.fennolor.sdk.util.ButtonTimerUtil;
import com.fennolor.sdk.util.DeviceUtil;
import com.fennolor.sdk.util.LogUtil;
import com.fennolor.sdk.util.MD5Util;
import com.fennolor.sdk.util.RSAUtil;
import com.fennolor.sdk.util.StringUtil;

import java.util.Hashtable;

public class ZLSDKRetrieveFennolorAccountPWDActivity extends ZLSDKActivity implements
        View.OnClickListener {
    private ImageView mBackBtn;
    private ImageView mCloseBtn;
    private EditText mEmailEdit;
    private EditText mCodeEdit;
    private TextView mCodeBtn;
    private EditText mPasswordEdit;
    private TextView mConfirmBtn;

    /**
     * True only when the launching intent carried a non-empty "token"; it decides which status
     * code the close button reports.
     */
    private boolean isBindAccount = false;
    /**
     * Runtime resource ids of the four clickable views, kept so onClick can compare them against
     * the clicked view's id.
     */
    private int backIdentifier, closeIdentifier, codeBtnIdentifier, confirmBtnIdentifier;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Layouts are resolved by name with getIdentifier, which returns 0 when no resource of
        // that name exists in this package.
        if (FennoLorSDK.isScreenLandscape()) {
            setContentView(getResources()
                    .getIdentifier(
                            "zl_sdk_retrieve_fennolor_account_password_layout_landscape",
                            "layout",
                            this.getPackageName()
                    ));
        } else {
            setContentView(getResources()
                    .getIdentifier(
                            "zl_sdk_retrieve_fennolor_account_password_layout_portrait",
                            "layout",
                            this.getPackageName()
                    ));
        }
        // Records a log event with an empty payload when the screen opens.
        ZLLog.getInstance().d("20000010", "");
        String token = getIntent().getStringExtra("token");
        // Null and empty tokens are treated alike, so isBindAccount stays false for both.
        if (token != null && !"".equals(token)) {
            isBindAccount = true;
        }
        // Views must be looked up before initListeners runs, because it dereferences every field
        // set here.
        initViews();
        initListeners();
    }

    private void initListeners() {
        // Key listeners restrict which characters the captcha and password fields accept.
        mCodeEdit.setKeyListener(StringUtil.createCaptchaKeyFilter());
        mPasswordEdit.setKeyListener(StringUtil.createPasswordKeyFilter());

        mBackBtn.setOnClickListener(this);
        mCloseBtn.setOnClickListener(this);
        mCodeBtn.setOnClickListener(this);
        mConfirmBtn.setOnClickListener(this);
    }

    private void initViews() {
        // From API 28, lets the window extend into a display cutout on the short edges.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            getWindow().setAttributes(lp);
        }
        View decorView = getWindow().getDecorView();
        // Context.getColor(int) exists only from API 23, so older devices use Resources.getColor
        // instead.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            decorView.setBackgroundColor(this.getColor(getResources().getIdentifier("zl_sdk_white", "color", getPackageName())));
        } else {
            decorView.setBackgroundColor(this.getResources().getColor(getResources().getIdentifier("zl_sdk_white", "color", getPackageName())));
        }

        backIdentifier = getResources()
                .getIdentifier("zl_sdk_retrieve_fennolor_account_password_back_btn", "id", this.getPackageName());
        closeIdentifier = getResources()
                .getIdentifier("zl_sdk_retrieve_fennolor_account_password_close_btn", "id", this.getPackageName());
        codeBtnIdentifier = getResources()
                .getIdentifier("zl_sdk_retrieve_fennolor_account_password_code_btn", "id", this.getPackageName());
        confirmBtnIdentifier = getResources()
                .getIdentifier("zl_sdk_retrieve_fennolor_account_password_confirm_btn", "id", this.getPackageName());

        mBackBtn = (ImageView) findViewById(backIdentifier);
        mCloseBtn = (ImageView) findViewById(closeIdentifier);
        mEmailEdit = (EditText) findViewById(getResources().getIdentifier(
                "zl_sdk_retrieve_fennolor_account_password_email_edit", "id", this.getPackageName()));
        mCodeEdit = (EditText) findViewById(getResources().getIdentifier(
                "zl_sdk_retrieve_fennolor_account_password_code_edit", "id", this.getPackageName()));
        mCodeBtn = (TextView) findViewById(codeBtnIdentifier);
        mPasswordEdit = (EditText) findViewById(getResources()
                .getIdentifier("zl_sdk_retrieve_fennolor_account_password_password_edit", "id", this.getPackageName()));
        // Uses the default typeface and masks the typed password with
        // PasswordTransformationMethod.
        mPasswordEdit.setTypeface(Typeface.DEFAULT);
        mPasswordEdit.setTransformationMethod(new PasswordTransformationMethod());
        mConfirmBtn = (TextView) findViewById(confirmBtnIdentifier);

        // Only when the SDK flag is set, swaps in an alternate description; the null check covers
        // layouts without that view.
        if (FennoLorSDK.isSznFlag()) {
            TextView tv = (TextView) findViewById(
                    getResources().getIdentifier("zl_sdk_retrieve_fennolor_account_password_description", "id", this.getPackageName())
            );

            if (tv != null) {
                tv.setText(FennoLorSDK.getResourceString("plugin_new_retrieve_password_description_szn"));
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Ids come from getIdentifier rather than R constants, so the branches are an if-chain
        // over the stored fields instead of a switch.
        int btnId = v.getId();
        if (btnId == backIdentifier) {
            this.onBackPressed();

        } else if (btnId == closeIdentifier) {// 关闭
            // Finishes the SDK activities before notifying the listener; nothing is reported when
            // no listener is registered.
            finishAll();
            if (FennoLorSDK.mListener != null) {
                if (isBindAccount) {
                    FennoLorSDK.mListener.onResponse(ZLSDKStatusCode.CLOSE_BIND_PAGE, "");
                } else {
                    FennoLorSDK.mListener.onResponse(ZLSDKStatusCode.LOGIN_CANCEL, "");
                }
            }

        } else if (btnId == codeBtnIdentifier) {
            getCode();

        } else if (btnId == confirmBtnIdentifier) {
            confirmRetrieveAccount();

        }
    }
    /**
     * Checks run in order: captcha non-empty, SDK context, password format, network, then email
     * format. The first failure shows a toast or log and stops the submission.
     */
    private void confirmRetrieveAccount() {
        String email = mEmailEdit.getText().toString();
        String verifyCode = mCodeEdit.getText().toString();
        if (verifyCode == null) {
            FennoLorSDK.showShortToast(FennoLorSDK.getResourceString("error_captcha"));
            return;
        }
        if (verifyCode.equals("")) {
            FennoLorSDK.showShortToast(FennoLorSDK.getResourceString("input_verification_code"));
            return;
        }
        // Returns without a toast when the SDK context check fails.
        if (!FennoLorSDK.checkCurContext())
            return;

        String password = mPasswordEdit.getText().toString();

        // Passes the same string twice, so any confirmation comparison inside checkPassword always
        // matches.
        if (!FormatCheck.checkPassword(password, password, this, true)) {
            LogUtil.LogE(" register UnionRSAUtil.RSAEncode error !");
            return;
        }

        // The MD5 hash is both wrapped with time data and RSA-encrypted under the app key for the
        // "passwd" field, and passed in plain form to the reset response handler.
        String tempPassword = MD5Util.MD5Encode(password, "");
        String rsa_password = RSAUtil.RSAEncode(HttpConstant.getAppKey(),
                RSAUtil.getPasswordWithTime(tempPassword));

        if (!DeviceUtil.isNetworkAvailable(FennoLorSDK.mContext)) {
            LogUtil.LogE(" register isNetworkAvailable error !");
            FennoLorSDK.showShortToast(FennoLorSDK.getResourceString("info_msg_has_no_network"));
            return;
        }
        // Only email accounts are supported here; any other input gets the invalid-input toast
        // after all the earlier work.
        if (StringUtil.isEmailAddr(email)) {
            // "email" and "emailcaptcha" become the parameter names for the account and the code
            // in the request table.
            commitNewPassword(email, "email", verifyCode, "emailcaptcha", rsa_password, tempPassword,
                    "/api/findpasswd_by_email");
        } else {
            FennoLorSDK.showShortToast(FennoLorSDK.getResourceString("error_retrieve_pwd_input_invalid"));
        }

    }

    private void getCode() {
        // The email is validated with FormatCheck here but with StringUtil.isEmailAddr on confirm,
        // so an address must pass both checks to finish the reset.
        if (!FormatCheck.checkEmailAddress(mEmailEdit.getText().toString())) {
            FennoLorSDK.showShortToast(FennoLorSDK.getResourceString("error_retrieve_pwd_input_invalid"));
            return;
        }

        // Returns early while ButtonTimerUtil.timer_running_flag is set, so no new request starts
        // during a running countdown.
        if (ButtonTimerUtil.timer_running_flag)
            return;

        if (!DeviceUtil.isNetworkAvailable(FennoLorSDK.mContext)) {
            LogUtil.LogE(" register isNetworkAvailable error !");
            FennoLorSDK.showShortToast(FennoLorSDK.getResourceString("info_msg_has_no_network"));
            return;
        }
        // The first URL fetches a random key and the second is handed to the response object along
        // with the callback below.
        getVerificationCode(mEmailEdit.getText().toString(), "email",
                "/api/get_rand_for_emailcaptcha", "/api/get_email_captcha", new ZLCallbackListener() {
                    @Override
                    public void onResponse(ZLSDKStatusCode statusCode, String data) {
                        // Starts a countdown of 30 on the code button, showing the resend text and
                        // then restoring the get-code label.
                        ButtonTimerUtil.startTimer(mCodeBtn, 30,
                                FennoLorSDK.getResourceString("time_after_resend"),
                                FennoLorSDK.getResourceString("get_verification_code"));
                    }
                });
    }

    /**
     * Runs only after checkSignature calls back, so the "sig" value read from getLocalSignature is
     * available when the parameters are built.
     */
    private void getVerificationCode(final String account_str, final String account_type,
                                    final String url_get_randkey, final String url_get_verification,
                                    final ZLCallbackListener complete_callback) {
        FennoLorSDK.checkSignature(new ZLGetHttpInfoCallbackListener() {

            @Override
            public void onResponse() {
                // The username is sent empty, and the account string goes under the key named by
                // account_type, for example "email" mapped to the typed address.
                final Hashtable paramTable = StringUtil.ofTable("appid",
                        HttpConstant.getZlAppId(), "username", "", account_type, account_str,
                        "device_uuid", FennoLorSDK.getDeviceId(), "operation_name", "getbackpasswd", "sig",
                        FennoLorSDK.getLocalSignature());

                // The response object holds the verification URL, the operation name and the
                // completion callback, so the second step and the countdown are driven from it.
                final GetCaptchaRandKeyResponse response = new GetCaptchaRandKeyResponse(
                        ZLSDKRetrieveFennolorAccountPWDActivity.this, "", account_str, account_type,
                        url_get_verification, "getbackpasswd", complete_callback);

                // The loading dialog is shown before the request is posted.
                FennoLorSDK.showDailogLoading(ZLSDKRetrieveFennolorAccountPWDActivity.this,
                        FennoLorSDK.getResourceMsg("info_msg_loading"));

                // The POST is started from the UI thread through runOnUiThread, whatever thread
                // delivers the signature callback.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        HttpUtil.httpPostAsync(HttpConstant.getZlSvrUrl() + url_get_randkey, paramTable,
                                response);
                    }
                });
            }
        });
    }

    /**
     * Like getVerificationCode, builds its signed parameters inside the checkSignature callback
     * and posts from the UI thread.
     */
    private void commitNewPassword(final String account_str, final String account_type,
                                  final String captchaCode, final String captchaType, final String rsaPassword,
                                  final String tempPassword, final String url_commit_password) {

        FennoLorSDK.checkSignature(new ZLGetHttpInfoCallbackListener() {

            @Override
            public void onResponse() {

                FennoLorSDK.showDailogLoading(ZLSDKRetrieveFennolorAccountPWDActivity.this,
                        FennoLorSDK.getResourceMsg("info_msg_resetpassword"));

                // Keys alternate with values, so the table maps "email" to the address,
                // "emailcaptcha" to the code and "passwd" to the encrypted password.
                final Hashtable paramTable = StringUtil
                        .ofTable("appid", HttpConstant.getZlAppId(), account_type, account_str,
                                captchaType, captchaCode, "passwd", rsaPassword, "device_uuid",
                                FennoLorSDK.getDeviceId(), "sig", FennoLorSDK.getLocalSignature());

                // The handler receives the account and the MD5 hash.
                final ReSetPasswordNewResponse response = new ReSetPasswordNewResponse(
                        ZLSDKRetrieveFennolorAccountPWDActivity.this, account_str, tempPassword);

                FennoLorSDK.showDailogLoading(ZLSDKRetrieveFennolorAccountPWDActivity.this,
                        FennoLorSDK.getResourceMsg("info_msg_loading"));

                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        // The full endpoint is the server base URL joined with the path from
                        // confirmRetrieveAccount, for example base plus
                        // "/api/findpasswd_by_email".
                        HttpUtil.httpPostAsync(HttpConstant.getZlSvrUrl() + url_commit_password, paramTable,
                                response);
                    }
                });
            }
        });
    }
}
