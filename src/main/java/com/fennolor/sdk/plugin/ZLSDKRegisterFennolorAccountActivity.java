/*
 * Shows a registration screen that creates an account in one of two ways: from an email address
 * with a mailed verification code, or from a username with a repeated password. In bind mode it
 * instead links the new account to the openid and token passed in the launching intent. onCreate
 * picks a landscape or portrait layout, resolves each view by resource name, wires clicks and then
 * reads the intent extras. onClick then sends taps to tab switching, agreement toggling, code
 * requests or submission. Both network paths wait for the SDK signature check, build a parameter
 * table inside its callback, show a loading dialog and post asynchronously with a response object
 * bound to this activity. The isUserPart and isAgreeProtocol flags are state shared by the click,
 * code and submit paths.
 */
package com.fennolor.sdk.plugin;

import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.text.style.ClickableSpan;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fennolor.log.ZLLog;
import com.fennolor.sdk.R;
import com.fennolor.sdk.constant.HttpConstant;
import com.fennolor.sdk.constant.UserExtInfoConstant;
import com.fennolor.sdk.http.HttpUtil;
import com.fennolor.sdk.http.ZLCallbackListener;
import com.fennolor.sdk.http.ZLGetHttpInfoCallbackListener;
import com.fennolor.sdk.http.ZLSDKStatusCode;
import com.fennolor.sdk.plugin.UI.ZLUIConfig;
import com.fennolor.sdk.util.ButtonTimerUtil;
import com.fennolor.sdk.util.DeviceUtil;
import com.fennolor.sdk.util.DisplayUtil;
import com.fennolor.sdk.util.LogUtil;
import com.fennolor.sdk.util.MD5Util;
import com.fennolor.sdk.util.RSAUtil;
import com.fennolor.sdk.util.StringUtil;
import com.fennolor.sdk.util.ViewUtil;

import java.util.Hashtable;

/**
 * Acts as the single click listener for every tappable view; onClick tells them apart by comparing
 * the clicked view's id with the identifier fields.
 */
public class ZLSDKRegisterFennolorAccountActivity extends ZLSDKActivity implements View.OnClickListener {
    private ImageView mBackBtn;
    private ImageView mCloseBtn;
    private ImageView mProtocolIcon;
    private TextView mEmailLabel;
    private TextView mUserLabel;
    private RelativeLayout mUserName;
    private EditText mUserNameEdit;
    private RelativeLayout mUserPassword;
    private EditText mUserPasswordEdit;
    private RelativeLayout mEmailName;
    private EditText mEmailNameEdit;
    private RelativeLayout mUserAgainPassword;
    private EditText mUserAgainPasswordEdit;
    private RelativeLayout mEmailPassword;
    private EditText mEmailPasswordEdit;
    private RelativeLayout mEmailCode;
    private EditText mEmailCodeEdit;
    private TextView mEmailCodeBtn;
    private TextView mUserProtocol;
    private TextView mRegisterBtn;
    private LinearLayout mProtocol;

    /**
     * Resource ids are resolved by name in initViews and kept because onClick compares clicked ids
     * against them; getIdentifier returns 0 for a name it cannot find.
     */
    private int backIdentifier;
    private int closeIdentifier;
    private int protocolIdentifier;
    private int userProtocolIdentifier;
    private int emailCodeIdentifier;
    private int registerIdentifier;
    private int emailLabelIdentifier;
    private int userLabelIdentifier;
    private LinearLayout mRegisterTypeLayout;


    /**
     * False means the email form is active; onClick flips it only when the other tab is tapped,
     * and registerFennolorAccount reads it to choose which fields to validate and send.
     */
    private boolean isUserPart = false;//准备声明一个现在是属于账号还是邮箱登陆的界面
    /**
     * Starts true so the agreement box shows ticked; getEmailCode and registerFennolorAccount both
     * stop with a dialog while it is false.
     */
    private boolean isAgreeProtocol = true; //勾选用户协议，默认是true;
    /**
     * Set only by initData, when both the openid and token extras are non-empty; it switches
     * submission to the bind endpoint and changes the status code reported on close.
     */
    private boolean isBindAccount = false;
    private String userId = null;
    private String token = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout is chosen by name at runtime from the SDK orientation setting; both variants
        // need the same view names, because initViews looks them up identically.
        if (FennoLorSDK.isScreenLandscape()) {
            setContentView(getResources().getIdentifier("zl_sdk_register_fennolor_account_layout_landscape", "layout", getPackageName()));
        } else {
            setContentView(getResources().getIdentifier("zl_sdk_register_fennolor_account_layout_portrait", "layout", getPackageName()));
        }
        
        ZLLog.getInstance().d("20000009", "");

        // Order matters: initListeners dereferences the views that initViews assigns, so swapping
        // the two calls would throw a NullPointerException.
        initViews();
        initListeners();
        initData();
    }

    /**
     * Missing extras come back as null; TextUtils.isEmpty treats null and empty alike, so if
     * either value is absent the activity stays in plain register mode.
     */
    private void initData() {
        Intent intent = getIntent();
        this.userId = intent.getStringExtra("openid");
        this.token = intent.getStringExtra("token");

        if (!TextUtils.isEmpty(this.userId) && !TextUtils.isEmpty(this.token)) {
            this.isBindAccount = true;
        }

    }

    /**
     * Only these seven views take clicks here; the agreement text handles its own taps through the
     * ClickableSpan objects built in initViews.
     */
    private void initListeners() {
        mBackBtn.setOnClickListener(this);
        mCloseBtn.setOnClickListener(this);
        mEmailLabel.setOnClickListener(this);
        mUserLabel.setOnClickListener(this);
        mEmailCodeBtn.setOnClickListener(this);
        mRegisterBtn.setOnClickListener(this);
        mProtocolIcon.setOnClickListener(this);

    }

    /**
     * Views are looked up by resource name through getIdentifier, while the tab drawables,
     * dimensions and colours in onClick and setTabSelected use R fields directly.
     */
    private void initViews() {
        // On API 28 and later the window may draw into the display cutout on the short edges.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            getWindow().setAttributes(lp);
        }
        View contentView = getWindow().getDecorView();
        // Context.getColor exists from API 23; older releases fall back to the Resources overload.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            contentView.setBackgroundColor(getColor(getResources().getIdentifier("zl_sdk_white", "color", getPackageName())));
        } else {
            contentView.setBackgroundColor(getResources().getColor(getResources().getIdentifier("zl_sdk_white", "color", getPackageName())));
        }
        backIdentifier = getResources().getIdentifier("zl_sdk_register_fennolor_account_back_btn", "id", getPackageName());
        closeIdentifier = getResources().getIdentifier("zl_sdk_register_fennolor_account_close_btn", "id", getPackageName());
        emailCodeIdentifier = getResources().getIdentifier("zl_sdk_register_fennolor_account_email_code_btn", "id", getPackageName());
        registerIdentifier = getResources().getIdentifier("zl_sdk_register_fennolor_account_user_register_btn", "id", getPackageName());
        protocolIdentifier = getResources().getIdentifier("zl_sdk_register_fennolor_account_protocol", "id", getPackageName());
        userProtocolIdentifier = getResources().getIdentifier("zl_sdk_register_fennolor_account_user_protocol", "id", getPackageName());
        emailLabelIdentifier = getResources().getIdentifier("zl_sdk_register_fennolor_account_email_label", "id", getPackageName());
        userLabelIdentifier = getResources().getIdentifier("zl_sdk_register_fennolor_account_user_label", "id", getPackageName());
        int accountLogoIdentifier = getResources().getIdentifier("zl_sdk_account_logo", "id", getPackageName());

        mBackBtn = (ImageView) findViewById(backIdentifier);
        mCloseBtn = (ImageView) findViewById(closeIdentifier);
        mEmailLabel = (TextView) findViewById(emailLabelIdentifier);
        mUserLabel = (TextView) findViewById(userLabelIdentifier);
        mUserName = (RelativeLayout) findViewById(getResources().getIdentifier("zl_sdk_register_fennolor_account_user_name", "id", getPackageName()));
        mUserNameEdit = (EditText) findViewById(getResources().getIdentifier("zl_sdk_register_fennolor_account_user_name_edit", "id", getPackageName()));
        mEmailName = (RelativeLayout) findViewById(getResources().getIdentifier("zl_sdk_register_fennolor_account_email_name", "id", getPackageName()));
        mEmailNameEdit = (EditText) findViewById(getResources().getIdentifier("zl_sdk_register_fennolor_account_email_name_edit", "id", getPackageName()));
        mUserPassword = (RelativeLayout) findViewById(getResources().getIdentifier("zl_sdk_register_fennolor_account_user_password", "id", getPackageName()));
        mUserPasswordEdit = (EditText) findViewById(getResources().getIdentifier("zl_sdk_register_fennolor_account_user_password_edit", "id", getPackageName()));
        // Each of the three password inputs gets the default typeface and a
        // PasswordTransformationMethod, so typed characters are masked.
        mUserPasswordEdit.setTypeface(Typeface.DEFAULT);
        mUserPasswordEdit.setTransformationMethod(new PasswordTransformationMethod());
        mEmailCode = (RelativeLayout) findViewById(getResources().getIdentifier("zl_sdk_register_fennolor_account_email_code", "id", getPackageName()));
        mEmailCodeEdit = (EditText) findViewById(getResources().getIdentifier("zl_sdk_register_fennolor_account_email_code_edit", "id", getPackageName()));
        mEmailCodeBtn = (TextView) findViewById(emailCodeIdentifier);
        mUserAgainPassword = (RelativeLayout) findViewById(getResources().getIdentifier("zl_sdk_register_fennolor_account_user_again_password", "id", getPackageName()));
        mUserAgainPasswordEdit = (EditText) findViewById(getResources().getIdentifier("zl_sdk_register_fennolor_account_user_again_password_edit", "id", getPackageName()));
        mUserAgainPasswordEdit.setTypeface(Typeface.DEFAULT);
        mUserAgainPasswordEdit.setTransformationMethod(new PasswordTransformationMethod());
        mEmailPassword = (RelativeLayout) findViewById(getResources().getIdentifier("zl_sdk_register_fennolor_account_email_password", "id", getPackageName()));
        mEmailPasswordEdit = (EditText) findViewById(getResources().getIdentifier("zl_sdk_register_fennolor_account_email_password_edit", "id", getPackageName()));
        mEmailPasswordEdit.setTypeface(Typeface.DEFAULT);
        mEmailPasswordEdit.setTransformationMethod(new PasswordTransformationMethod());
        mRegisterBtn = (TextView) findViewById(registerIdentifier);
        mRegisterTypeLayout = (LinearLayout) findViewById(getResources().getIdentifier("zl_sdk_register_fennolor_account_type", "id", getPackageName()));
        // When the configured register type is email only, the tab row is hidden, so the username
        // form can never be reached and isUserPart stays false.
        if (ZLUIConfig.REGISTER_TYPE_EMAIL.equals(ZLUIConfig.getInstance().getRegisterType())) {
            mRegisterTypeLayout.setVisibility(View.GONE);
        }
        mProtocol = (LinearLayout) findViewById(protocolIdentifier);
        mProtocolIcon = (ImageView) findViewById(getResources().getIdentifier("zl_sdk_register_fennolor_account_protocol_icon", "id", getPackageName()));
        mUserProtocol = (TextView) findViewById(userProtocolIdentifier);

        // This span in the agreement text toggles the checkbox just as the icon does, and it is
        // drawn without the usual link underline.
        ClickableSpan cs1 = new ClickableSpan() {

            @Override
            public void onClick(View widget) {
                switchProtocolAgreeStatus();//调用切换是否同意的方法
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setUnderlineText(false);
            }
        };

        // This span opens the agreement page in a web activity and keeps the default span styling.
        ClickableSpan cs2 = new ClickableSpan() {

            @Override
            public void onClick(View widget) {
                //点击用户协议进入到用户协议页面
                Intent intent = new Intent(ZLSDKRegisterFennolorAccountActivity.this, ZLAgreementWebActivity.class);
                startActivity(intent);
            }

        };
        ViewUtil.setProtocolText(mUserProtocol, cs1, cs2);

        // The logo image is applied through the UI config singleton.
        ImageView logo = (ImageView) findViewById(accountLogoIdentifier);
        ZLUIConfig.getInstance().setSZNImageLogo(this, logo);
    }

    /**
     * Dispatches by id; the tab branches also test isUserPart, so tapping the tab that is already
     * selected matches no branch and does nothing.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == backIdentifier) {
            onBackPressed();
        } else if (id == closeIdentifier) {
            // All SDK activities are finished before the listener is told; if the listener is
            // null, the close is not reported. Bind mode reports CLOSE_BIND_PAGE and register mode
            // LOGIN_CANCEL, each with an empty message.
            finishAll();
            if (FennoLorSDK.mListener != null) {
                if (this.isBindAccount) {
                    FennoLorSDK.mListener.onResponse(ZLSDKStatusCode.CLOSE_BIND_PAGE, "");
                } else {
                    FennoLorSDK.mListener.onResponse(ZLSDKStatusCode.LOGIN_CANCEL, "");
                }
            }
        } else if (id == emailLabelIdentifier && isUserPart) {
            isUserPart = false;
            // Backgrounds have landscape and portrait variants, chosen again on each switch; text
            // size, weight and colour are set separately by setTabSelected.
            mEmailLabel.setBackgroundResource(FennoLorSDK.isScreenLandscape() ? R.drawable.register_mail_tab_bg_selected_landscape : R.drawable.register_mail_tab_bg_selected);
            mUserLabel.setBackgroundResource(FennoLorSDK.isScreenLandscape() ? R.drawable.register_user_tab_bg_unselected_landscape : R.drawable.register_user_tab_bg_unselected);

            setTabSelected(mEmailLabel, true);
            setTabSelected(mUserLabel, false);

            // Email mode shows the address, code and password rows and hides the three username
            // rows; the user branch below is the exact mirror of this.
            mEmailName.setVisibility(View.VISIBLE);
            mEmailCode.setVisibility(View.VISIBLE);
            mEmailPassword.setVisibility(View.VISIBLE);
            mUserName.setVisibility(View.GONE);
            mUserPassword.setVisibility(View.GONE);
            mUserAgainPassword.setVisibility(View.GONE);
        } else if (id == userLabelIdentifier && !isUserPart) {
            isUserPart = true;
            mEmailLabel.setBackgroundResource(FennoLorSDK.isScreenLandscape() ? R.drawable.register_mail_tab_bg_unselected_landscape : R.drawable.register_mail_tab_bg_unselected);
            mUserLabel.setBackgroundResource(FennoLorSDK.isScreenLandscape() ? R.drawable.register_user_tab_bg_selected_landscape : R.drawable.register_user_tab_bg_selected);

            setTabSelected(mEmailLabel, false);
            setTabSelected(mUserLabel, true);

            mUserName.setVisibility(View.VISIBLE);
            mUserPassword.setVisibility(View.VISIBLE);
            mUserAgainPassword.setVisibility(View.VISIBLE);
            mEmailName.setVisibility(View.GONE);
            mEmailCode.setVisibility(View.GONE);
            mEmailPassword.setVisibility(View.GONE);
        } else if (id == mProtocolIcon.getId()) {
            switchProtocolAgreeStatus();
        } else if (id == emailCodeIdentifier) {
            getEmailCode();
        } else if (id == registerIdentifier) {
            registerFennolorAccount();
        }
    }

    /**
     * Both drawables are loaded on every call. The flag flips before the icon is chosen, so a
     * toggle from true shows the normal icon and blocks both request paths.
     */
    private void switchProtocolAgreeStatus() {
        Drawable normalIcon = this.getResources().getDrawable(getResources().getIdentifier("zl_sdk_register_fennolor_account_protocol_normal", "drawable", getPackageName()));
        Drawable selectIcon = this.getResources().getDrawable(getResources().getIdentifier("zl_sdk_register_fennolor_account_protocol_select", "drawable", getPackageName()));
        isAgreeProtocol = !isAgreeProtocol;
        if (isAgreeProtocol)
            mProtocolIcon.setImageDrawable(selectIcon);
        else
            mProtocolIcon.setImageDrawable(normalIcon);
    }

    /**
     * Size, weight and colour all follow the selected flag; getDimension returns pixels, which
     * DisplayUtil.px2dip converts before they are applied with the DIP unit.
     */
    private void setTabSelected(TextView tab, boolean selected) {
        int textSizeId = selected ? R.dimen.register_tab_selected_text_size : R.dimen.register_tab_unselected_text_size;
        tab.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DisplayUtil.px2dip(this, getResources().getDimension(textSizeId)));
        tab.setTypeface(Typeface.defaultFromStyle(selected ? Typeface.BOLD : Typeface.NORMAL));
        int colorId = selected ? R.color.zlsdk_register_tab_selected_text_color : R.color.zlsdk_register_tab_unselected_text_color;
        tab.setTextColor(getResources().getColor(colorId));
    }

    /**
     * 获取邮箱验证码
     */
    private void getEmailCode() {
        // Checks run in a fixed order: agreement, address format, running countdown, network. An
        // invalid address still gets its toast while a countdown runs, but a valid one during the
        // countdown returns silently.
        if (!isAgreeProtocol) {
            showNotAgreeProtocolTipDialog();
            return;
        }

        String email = mEmailNameEdit.getText().toString();
        if (!FormatCheck.checkEmailAddress(email)) {
            FennoLorSDK.showShortToast(FennoLorSDK.getResourceString("error_retrieve_pwd_input_invalid"));
            return;
        }

        // timer_running_flag is a static field of ButtonTimerUtil, so a countdown started from any
        // screen also blocks a new request here.
        if (ButtonTimerUtil.timer_running_flag) {
            return;
        }

        // 网络有效性检测
        if (!DeviceUtil.isNetworkAvailable(FennoLorSDK.mContext)) {
            LogUtil.LogE(FennoLorSDK.TAG + " register isNetworkAvailable error !");
            FennoLorSDK.showShortToast(FennoLorSDK.getResourceString("info_msg_has_no_network"));
            return;
        }

        // The callback ignores the status code, so the button enters its countdown of 30 with the
        // resend text even when the request failed.
        ZLCallbackListener completeCallback = new ZLCallbackListener() {

            @Override
            public void onResponse(ZLSDKStatusCode statusCode, String msg) {
                ButtonTimerUtil.startTimer(mEmailCodeBtn, 30, FennoLorSDK.getResourceString("time_after_resend"), FennoLorSDK.getResourceString("get_verification_code"));
            }
        };

        // The helper is parameterised by account type and endpoints; with type "email", the typed
        // address is sent under the key email.
        getVerificationCode(email, "email", "/api/get_rand_for_emailcaptcha",
                "/api/get_email_captcha", completeCallback);
    }

    /**
     * 获取验证码
     */
    private void getVerificationCode(final String account_str, final String account_type, final String url_get_randkey, final String url_get_verification, final ZLCallbackListener complete_callback) {


        // The request is built only inside the checkSignature callback because the "sig" parameter
        // comes from FennoLorSDK.getLocalSignature().
        FennoLorSDK.checkSignature(new ZLGetHttpInfoCallbackListener() {

            @Override
            public void onResponse() {
                // The address goes under the key named by account_type, the username is sent
                // empty, and operation_name marks the request as part of registration.
                final Hashtable paramTable = StringUtil.ofTable(
                        "appid", HttpConstant.getZlAppId(),
                        "username", "",
                        account_type, account_str,
                        "device_uuid", FennoLorSDK.getDeviceId(),
                        "operation_name", "register",
                        "sig", FennoLorSDK.getLocalSignature());

                // The captcha endpoint, operation name and completion callback are handed to the
                // response handler; this method itself only posts to the rand-key endpoint.
                final GetCaptchaRandKeyResponse response = new GetCaptchaRandKeyResponse(ZLSDKRegisterFennolorAccountActivity.this,
                        "", account_str, account_type, url_get_verification, "register", complete_callback);

                FennoLorSDK.showDailogLoading(ZLSDKRegisterFennolorAccountActivity.this, FennoLorSDK.getResourceMsg("info_msg_loading"));

                // runOnUiThread runs the post at once if this callback is already on the main
                // thread, and otherwise queues it there; the loading dialog is shown first either
                // way.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        HttpUtil.httpPostAsync(HttpConstant.getZlSvrUrl() + url_get_randkey, paramTable, response);
                    }
                });

            }
        });
        

    }

    /**
     * 注册账号
     */
    private void registerFennolorAccount() {
        // Agreement is checked before any field is read, so an unticked box takes precedence over
        // every input error.
        if (!isAgreeProtocol) {
            showNotAgreeProtocolTipDialog();
            return;
        }

        // Fields the chosen mode lacks stay empty; in username mode the code is sent as an empty
        // string.
        String requestName = "";
        String requestPassword = "";
        String requestCode = "";
        if (isUserPart) {
            requestName = mUserNameEdit.getText().toString();
            requestPassword = mUserPasswordEdit.getText().toString();
            String againPwd = mUserAgainPasswordEdit.getText().toString();

            if (!FormatCheck.checkUsername(requestName)) {
                LogUtil.LogE(" register checkUsername error !");
                return;
            }

            // Here the password is compared against the repeat field; the email form has no such
            // field, so its branch below passes the same password twice.
            if (!FormatCheck.checkPassword(requestPassword, againPwd, this, false)) {
                LogUtil.LogE(" register checkPassword error !");
                return;
            }
        } else {
            requestName = mEmailNameEdit.getText().toString();
            requestCode = mEmailCodeEdit.getText().toString();
            requestPassword = mEmailPasswordEdit.getText().toString();

            if (!FormatCheck.checkEmailAddress(requestName)) {
                FennoLorSDK.showShortToast(FennoLorSDK.getResourceString("error_retrieve_pwd_input_invalid"));
                return;
            }

            if (!FormatCheck.checkCaptchaAddress(requestCode)) {
                FennoLorSDK.showShortToast(FennoLorSDK.getResourceString("error_captcha"));
                return;
            }

            if (!FormatCheck.checkPassword(requestPassword, requestPassword, this, false)) {
                LogUtil.LogE(" register checkEmailPassword error !");
                return;
            }
        }

        // This empty-name check runs after the format checks, so it only fires if a FormatCheck
        // method accepts an empty name.
        final String requestAccountName = requestName;
        if (TextUtils.isEmpty(requestName)) {
            FennoLorSDK.showShortToast(FennoLorSDK.getResourceString("error_msg_username_null"));
            return;
        }
        // The typed password and code are captured before requestPassword is overwritten;
        // RegisterResponse later gets this typed value, while the server receives only the
        // processed one.
        final String requestAccountPassword = requestPassword, requestAccountCode = requestCode;
        // Processing nests three calls: MD5Util.MD5Encode with an empty second argument, then
        // RSAUtil.getPasswordWithTime, then RSA encoding keyed by the app key.
        requestPassword = RSAUtil.RSAEncode(HttpConstant.getAppKey(), RSAUtil.getPasswordWithTime(MD5Util.MD5Encode(requestPassword, "")));
        final String requestProcPwd = requestPassword;

        // Network is checked after the password processing, so when offline that work is done but
        // nothing is sent.
        if (!DeviceUtil.isNetworkAvailable(FennoLorSDK.mContext)) {
            LogUtil.LogE(" register isNetworkAvailable error !");
            FennoLorSDK.showShortToast(FennoLorSDK.getResourceString("info_msg_has_no_network"));
            return;
        }


        FennoLorSDK.checkSignature(new ZLGetHttpInfoCallbackListener() {

            @Override
            public void onResponse() {
                // Bind and register share the signature step but differ in endpoint, the extra
                // openid and token fields, the info value and the response handler.
                if (ZLSDKRegisterFennolorAccountActivity.this.isBindAccount) {
                    final Hashtable paramTable;
                    // The credentials are checked again at send time; if either is missing the
                    // screen closes with a login error instead of posting.
                    if (token == null || userId == null || token.isEmpty() || userId.isEmpty()) {
                        //信息登录出错
                        finish();
                        FennoLorSDK.showShortToast(FennoLorSDK.getResourceString("error_msg_login_error"));
                        return;
                    }
                    FennoLorSDK.showDailogLoading(ZLSDKRegisterFennolorAccountActivity.this, FennoLorSDK.getResourceMsg("info_msg_registering"));
                    paramTable = StringUtil.ofTable(
                            "appid", HttpConstant.getZlAppId(),
                            "sig", FennoLorSDK.getLocalSignature(),
                            "name", requestAccountName,
                            "passwd", requestProcPwd,
                            "code", requestAccountCode,
                            "dev_id", FennoLorSDK.getDeviceId(),
                            "dev_type", DeviceUtil.getDeviceType(ZLSDKRegisterFennolorAccountActivity.this),
                            "openid", userId,
                            "token", token,
                            "info", UserExtInfoConstant.getUserAuanyExtInfoStr());
                    // The bind response handler is given only this activity.
                    final UserCenterBindFennolorAccountResponse registerResponse = new UserCenterBindFennolorAccountResponse(ZLSDKRegisterFennolorAccountActivity.this);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            HttpUtil.httpPostAsync(HttpConstant.getZlSvrUrl() + "/account2/bind_new_account", paramTable, registerResponse);
                        }
                    });
                    // This return keeps the plain register request below from also being sent in
                    // bind mode.
                    return;
                }

                FennoLorSDK.showDailogLoading(ZLSDKRegisterFennolorAccountActivity.this, FennoLorSDK.getResourceMsg("info_msg_registering"));

                // Register sends info as an empty string, where bind sends the user extension info
                // string.
                final Hashtable paramTable = StringUtil.ofTable(
                        "appid", HttpConstant.getZlAppId(),
                        "sig", FennoLorSDK.getLocalSignature(),
                        "name", requestAccountName,
                        "passwd", requestProcPwd,
                        "code", requestAccountCode,
                        "dev_id", FennoLorSDK.getDeviceId(),
                        "dev_type", DeviceUtil.getDeviceType(ZLSDKRegisterFennolorAccountActivity.this),
                        "info", "");

                // The handler holds the account name and the typed password together with this
                // activity.
                final RegisterResponse  registerResponse = new RegisterResponse(ZLSDKRegisterFennolorAccountActivity.this,
                        requestAccountName,requestAccountPassword);
                
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        HttpUtil.httpPostAsync(HttpConstant.getZlSvrUrl() + "/account2/user_register", paramTable, registerResponse);
                    }
                });


            }
        });

        

    }

    /**
     * Redraws the agreement icon from isAgreeProtocol each time the screen resumes, for example
     * after coming back from the agreement page.
     */
    @Override
    protected void onResume() {
        super.onResume();

        // onCreate assigns the icon before onResume runs, so it is null only if the layout lacks
        // that view; the guard keeps the refresh from crashing.
        if (mProtocolIcon == null) {
            return;
        }

        // 初始化是否同意协议
        Drawable normalIcon = this.getResources().getDrawable(getResources().getIdentifier("zl_sdk_register_fennolor_account_protocol_normal", "drawable", getPackageName()));
        Drawable selectIcon = this.getResources().getDrawable(getResources().getIdentifier("zl_sdk_register_fennolor_account_protocol_select", "drawable", getPackageName()));

        if (isAgreeProtocol) {
            mProtocolIcon.setImageDrawable(selectIcon);
        } else {
            mProtocolIcon.setImageDrawable(normalIcon);
        }
    }

    /**
     * 绑定完账号介绍，返回数据给游戏方
     *
     * @param token
     * @param openId
     * @param userData
     */
    public void bindFinish(String token, String openId, String userData) {
        // Both values must be non-empty; otherwise it logs, shows a toast and leaves the screen
        // open with no result set.
        if (TextUtils.isEmpty(token) || TextUtils.isEmpty(openId)) {
            LogUtil.LogE("bind account info is wrong!");
            FennoLorSDK.showShortToast("bind account info is wrong!");
            return;
        }
        // On success the caller gets RESULT_OK with the token, openid and userData extras;
        // userData is passed through unchecked and may be null or empty.
        Intent data = new Intent();
        data.putExtra("token", token);
        data.putExtra("openid", openId);
        data.putExtra("userData", userData);
        setResult(RESULT_OK, data);
        finish();
    }

    /**
     * 未打勾用户协议提示
     */
    private void showNotAgreeProtocolTipDialog() {
        // Shown by both getEmailCode and registerFennolorAccount while the agreement box is
        // unticked.
        FennoLorSDK.showDailogError(ZLSDKRegisterFennolorAccountActivity.this, FennoLorSDK.getResourceString("error_need_agree_service"), "", null);
    }

}
