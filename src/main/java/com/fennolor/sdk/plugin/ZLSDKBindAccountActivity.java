/*
 * Shows the account binding screen for the signed-in user, with one row per login platform
 * (Fennolor plus eight third-party services) and a terms checkbox. onCreate picks a portrait or
 * landscape layout. initViews resolves every view and resource by name, initListeners routes taps
 * to onClick, and initData reads the current account's token, user id and bind JSON. refreshData
 * parses that JSON into the shared BindAccountUtil map of platform to bound flag, which
 * refreshViews paints onto the rows. Tapping a bound row confirms and posts an unbind request;
 * tapping an unbound row opens the Fennolor bind screen or starts a third-party login, and results
 * come back through onActivityResult.
 */
package com.fennolor.sdk.plugin;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fennolor.log.ZLLog;
import com.fennolor.sdk.constant.HttpConstant;
import com.fennolor.sdk.constant.UserExtInfoConstant;
import com.fennolor.sdk.http.HttpUtil;
import com.fennolor.sdk.http.ZLGetHttpInfoCallbackListener;
import com.fennolor.sdk.http.ZLSDKStatusCode;
import com.fennolor.sdk.plugin.UI.ZLUIConfig;
import com.fennolor.sdk.plugin.floatView.ZLSDKDialog;
import com.fennolor.sdk.util.AccountKey;
import com.fennolor.sdk.util.AccountSaveInfo;
import com.fennolor.sdk.util.AccountType;
import com.fennolor.sdk.util.BindAccountUtil;
import com.fennolor.sdk.util.JSONUtil;
import com.fennolor.sdk.util.LogUtil;
import com.fennolor.sdk.util.StringUtil;
import com.fennolor.sdk.util.ViewUtil;
import com.fennolor.sharesdk.ZLThirdParty;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class ZLSDKBindAccountActivity extends ZLSDKActivity implements View.OnClickListener {

    /**
     * Resource ids resolved by name in initViews. onClick compares the tapped view's id against
     * these, so they must be set before any listener can fire.
     */
    private int closeIdentifier;

    private ImageView mIconImageView;
    private ImageView mLogoImageView;
    private ImageView mCloseBtn;
    private RelativeLayout mFacebookBtn;
    private TextView mFacebookLabel;
    private ImageView mFacebookSwitch;
    private int facebookIdentifier;

    private RelativeLayout mGoogleBtn;
    private TextView mGoogleLabel;
    private ImageView mGoogleSwitch;
    private int googleIdentifier;

    private RelativeLayout mGoogleGameBtn;
    private TextView mGoogleGameLabel;
    private ImageView mGoogleGameSwitch;
    private int googleGameIdentifier;

    private RelativeLayout mFennolorBtn;
    private TextView mFennolorLabel;
    private ImageView mFennolorSwitch;
    private int fennolorIdentifier;

    private RelativeLayout mTwitterBtn;
    private TextView mTwitterLabel;
    private ImageView mTwitterSwitch;
    private int twitterIdentifier;

    private RelativeLayout mVKBtn;
    private TextView mVKLabel;
    private ImageView mVKSwitch;
    private int vkIdentifier;

    private RelativeLayout mInstagramBtn;
    private TextView mInstagramLabel;
    private ImageView mInstagramSwitch;
    private int instagramIdentifier;

    private RelativeLayout mLineBtn;
    private TextView mLineLabel;
    private ImageView mLineSwitch;
    private int lineIdentifier;

    private RelativeLayout mKaKaoBtn;
    private TextView mKaKaoLabel;
    private ImageView mKaKaoSwitch;
    private int kaKaoIdentifier;

    private LinearLayout mProtocol;
    private TextView mUserProtocol;
    private ImageView mProtocolCheckbox;
    /**
     * These two ids are used only to find views. The checkbox is matched in onClick through its
     * own getId instead.
     */
    private int protocolIdentifier;
    private int userProtocolIdentifier;

    /**
     * Row appearance loaded once in initViews. The normal color, text and switch mark an unbound
     * row; the select ones mark a bound row. setItemView applies one set at a time.
     */
    private int itemNormalColor;
    private String itemUnbindText;
    private Drawable itemNormalSwitch;
    private int itemSelectColor;
    private String itemBindText;
    private Drawable itemSelectSwitch;

    /**
     * Credentials of the current account, kept across refreshData calls. bindEvent refuses to bind
     * while curToken or curUserId is empty. curUserData holds the last non-empty bind JSON, which
     * unBindPlatform parses again.
     */
    private String curToken;
    private String curUserId;
    private String curUserData;

    /**
     * Starts checked. While false, a tap on an unbound row shows the agree-terms error instead of
     * binding; unbinding a bound row does not look at it.
     */
    private boolean isAgreeProtocol = true;

    /**
     * Order matters here. initViews must fill the view fields before initListeners attaches to
     * them. initData comes last because the repaint it triggers uses the labels, switches and row
     * resources that initViews loaded.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (FennoLorSDK.isScreenLandscape()) {
            setContentView(getResources().getIdentifier("zl_sdk_bind_account_layout_landscape", "layout", getPackageName()));
        } else {
            setContentView(getResources().getIdentifier("zl_sdk_bind_account_layout_portrait", "layout", getPackageName()));
        }
        // Logs a fixed event code with an empty payload through ZLLog before any view is built.
        ZLLog.getInstance().d("20000002","");
        initViews();
        initListeners();
        initData();
    }

    /**
     * Hands the current account's token, userid and userData entries to refreshData. If the saved
     * account info or its current account is missing, it shows the no-user error, opens the
     * Fennolor bind screen with no extras and finishes, returning before any row is painted.
     */
    private void initData() {
        AccountSaveInfo accountSaveInfo = FennoLorSDK.getAccountInfo();
        if (null == accountSaveInfo) {
            FennoLorSDK.showDailogError(this, FennoLorSDK.getResourceString("error_bind_nouser"), "", null);
            LogUtil.LogE("ZLSDKBindAccountActivity initData curAccount error!");
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Intent intent = new Intent(ZLSDKBindAccountActivity.this, ZLSDKBindFennolorAccountActivity.class);
                    startActivity(intent);
                }
            });
            finish();
            return;
        }
        AccountKey curAccount = accountSaveInfo.getCurAccount();
        if (null == curAccount) {
            FennoLorSDK.showDailogError(this, FennoLorSDK.getResourceString("error_bind_nouser"), "", null);
            LogUtil.LogE("ZLSDKBindAccountActivity initData curAccount error!");
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Intent intent = new Intent(ZLSDKBindAccountActivity.this, ZLSDKBindFennolorAccountActivity.class);
                    startActivity(intent);
                }
            });
            finish();
            return;
        }
        // Account info is fetched again from FennoLorSDK rather than reusing accountSaveInfo. A
        // key missing from the map yields null, which refreshData treats as keep-old for token and
        // openid and as no bindings for userData.
        Map<String, String> curAccountMap = FennoLorSDK.getAccountInfo().getAccountMap(curAccount);
        String token = curAccountMap.get("token");
        String openid = curAccountMap.get("userid");
        String bindInfo = curAccountMap.get("userData");

        refreshData(token, openid, bindInfo);
    }

    /**
     * The close button, all nine rows and the checkbox share this activity as listener, so onClick
     * tells them apart only by view id.
     */
    private void initListeners() {
        mCloseBtn.setOnClickListener(this);

        mFacebookBtn.setOnClickListener(this);
        mGoogleBtn.setOnClickListener(this);
        mGoogleGameBtn.setOnClickListener(this);
        mFennolorBtn.setOnClickListener(this);
        mTwitterBtn.setOnClickListener(this);
        mVKBtn.setOnClickListener(this);
        mInstagramBtn.setOnClickListener(this);
        mLineBtn.setOnClickListener(this);
        mKaKaoBtn.setOnClickListener(this);
        mProtocolCheckbox.setOnClickListener(this);
    }

    /**
     * getIdentifier returns 0 for a name it cannot find, and findViewById then returns null. Both
     * orientation layouts must therefore define every id looked up here, since later code calls
     * methods on these fields without checks.
     */
    private void initViews() {

        // On API 28 and later the window may draw into the short-edge display cutout.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.P) {
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            getWindow().setAttributes(lp);
        }

        View decorView = getWindow().getDecorView();
        // Context.getColor exists only from API 23, so older devices use the Resources.getColor
        // overload that takes no theme.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            decorView.setBackgroundColor(getColor(
                    getResources().getIdentifier("zl_sdk_white", "color", getPackageName())
            ));
        } else {
            decorView.setBackgroundColor(getResources().getColor(
                    getResources().getIdentifier("zl_sdk_white", "color", getPackageName())
            ));
        }

        // These ids are kept in fields because onClick compares against them. Label and switch ids
        // are looked up once and not stored.
        closeIdentifier = getResources().getIdentifier("zl_sdk_bind_account_close_btn", "id", getPackageName());

        facebookIdentifier = getResources().getIdentifier("zl_sdk_bind_account_facebook", "id", getPackageName());
        googleIdentifier = getResources().getIdentifier("zl_sdk_bind_account_google", "id", getPackageName());
        googleGameIdentifier = getResources().getIdentifier("zl_sdk_bind_account_google_game", "id", getPackageName());
        fennolorIdentifier = getResources().getIdentifier("zl_sdk_bind_account_fennolor", "id", getPackageName());

        twitterIdentifier = getResources().getIdentifier("zl_sdk_bind_account_twitter", "id", getPackageName());
        vkIdentifier = getResources().getIdentifier("zl_sdk_bind_account_vk", "id", getPackageName());
        instagramIdentifier = getResources().getIdentifier("zl_sdk_bind_account_instagram", "id", getPackageName());
        lineIdentifier = getResources().getIdentifier("zl_sdk_bind_account_line", "id", getPackageName());
        kaKaoIdentifier = getResources().getIdentifier("zl_sdk_bind_account_kakao", "id", getPackageName());
        protocolIdentifier = getResources().getIdentifier("zl_sdk_bind_account_protocol", "id", getPackageName());
        userProtocolIdentifier = getResources().getIdentifier("zl_sdk_bind_account_user_protocol", "id", getPackageName());

        mCloseBtn = findViewById(closeIdentifier);

        mFacebookBtn = findViewById(facebookIdentifier);
        mFacebookLabel = findViewById(getResources().getIdentifier("zl_sdk_bind_account_facebook_label", "id", getPackageName()));
        mFacebookSwitch = findViewById(getResources().getIdentifier("zl_sdk_bind_account_facebook_switch", "id", getPackageName()));

        mGoogleBtn = findViewById(googleIdentifier);
        mGoogleLabel = findViewById(getResources().getIdentifier("zl_sdk_bind_account_google_label", "id", getPackageName()));
        mGoogleSwitch = findViewById(getResources().getIdentifier("zl_sdk_bind_account_google_switch", "id", getPackageName()));

        mGoogleGameBtn = findViewById(googleGameIdentifier);
        mGoogleGameLabel = findViewById(getResources().getIdentifier("zl_sdk_bind_account_google_game_label", "id", getPackageName()));
        mGoogleGameSwitch = findViewById(getResources().getIdentifier("zl_sdk_bind_account_google_game_switch", "id", getPackageName()));

        mFennolorBtn = findViewById(fennolorIdentifier);
        mFennolorLabel = findViewById(getResources().getIdentifier("zl_sdk_bind_account_fennolor_label", "id", getPackageName()));
        mFennolorSwitch = findViewById(getResources().getIdentifier("zl_sdk_bind_account_fennolor_switch", "id", getPackageName()));

        mTwitterBtn = findViewById(twitterIdentifier);
        mTwitterLabel = findViewById(getResources().getIdentifier("zl_sdk_bind_account_twitter_label", "id", getPackageName()));
        mTwitterSwitch = findViewById(getResources().getIdentifier("zl_sdk_bind_account_twitter_switch", "id", getPackageName()));

        mVKBtn = findViewById(vkIdentifier);
        mVKLabel = findViewById(getResources().getIdentifier("zl_sdk_bind_account_vk_label", "id", getPackageName()));
        mVKSwitch = findViewById(getResources().getIdentifier("zl_sdk_bind_account_vk_switch", "id", getPackageName()));

        mInstagramBtn = findViewById(instagramIdentifier);
        mInstagramLabel = findViewById(getResources().getIdentifier("zl_sdk_bind_account_instagram_label", "id", getPackageName()));
        mInstagramSwitch = findViewById(getResources().getIdentifier("zl_sdk_bind_account_instagram_switch", "id", getPackageName()));

        mLineBtn = findViewById(lineIdentifier);
        mLineLabel = findViewById(getResources().getIdentifier("zl_sdk_bind_account_line_label", "id", getPackageName()));
        mLineSwitch = findViewById(getResources().getIdentifier("zl_sdk_bind_account_line_switch", "id", getPackageName()));

        mKaKaoBtn = findViewById(kaKaoIdentifier);
        mKaKaoLabel = findViewById(getResources().getIdentifier("zl_sdk_bind_account_kakao_label", "id", getPackageName()));
        mKaKaoSwitch = findViewById(getResources().getIdentifier("zl_sdk_bind_account_kakao_switch", "id", getPackageName()));

        mProtocol = findViewById(protocolIdentifier);
        mUserProtocol = findViewById(userProtocolIdentifier);
        // The first span toggles agreement exactly like the checkbox and has its underline
        // removed. The second span keeps the default link style and opens the agreement web page.
        ClickableSpan selectProtoSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                switchProtocolAgreeStatus();
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setUnderlineText(false);
            }
        };
        ClickableSpan goToSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent intent = new Intent(ZLSDKBindAccountActivity.this, ZLAgreementWebActivity.class);
                startActivity(intent);
            }
        };
        ViewUtil.setProtocolText(mUserProtocol, selectProtoSpan, goToSpan);
        // The checkbox is found here but gets no drawable in this method; onResume sets it from
        // isAgreeProtocol.
        mProtocolCheckbox = findViewById(getResources().getIdentifier("zl_sdk_bind_account_protocol_checkbox", "id", getPackageName()));

        // 预加载布局情况
        itemNormalColor = getResources().getColor(getResources().getIdentifier("zl_sdk_text_select", "color", getPackageName()));
        itemUnbindText = getResources().getString(getResources().getIdentifier("bind_now", "string", getPackageName()));
        itemNormalSwitch = getResources().getDrawable(getResources().getIdentifier("zl_sdk_bind_account_switch_normal", "drawable", getPackageName()));
        // The bound-row color, connected text and select switch are read once here, like the
        // unbound set above, and every refreshViews call reuses them.
        itemSelectColor = getResources().getColor(getResources().getIdentifier("zl_sdk_text_green", "color", getPackageName()));
        itemBindText = getResources().getString(getResources().getIdentifier("plugin_bind_connected", "string", getPackageName()));
        itemSelectSwitch = getResources().getDrawable(getResources().getIdentifier("zl_sdk_bind_account_switch_select", "drawable", getPackageName()));

        //根据配置检查三方登录按钮是否隐藏
        HashMap<String, View> authTypeMap = new HashMap<>();
        // The Fennolor row is not in this map, so the UI config can hide only third-party rows,
        // never the Fennolor row.
        authTypeMap.put(ThirdSDKUtils.PLATFORM_FB, mFacebookBtn);
        authTypeMap.put(ThirdSDKUtils.PLATFORM_GP, mGoogleBtn);
        authTypeMap.put(ThirdSDKUtils.PLATFORM_GPG, mGoogleGameBtn);
        authTypeMap.put(ThirdSDKUtils.PLATFORM_LINE, mLineBtn);
        authTypeMap.put(ThirdSDKUtils.PLATFORM_INSTAGRAM, mInstagramBtn);
        authTypeMap.put(ThirdSDKUtils.PLATFORM_TWITTER, mTwitterBtn);
        authTypeMap.put(ThirdSDKUtils.PLATFORM_VK, mVKBtn);
        authTypeMap.put(ThirdSDKUtils.PLATFORM_KAKAO, mKaKaoBtn);
        // Instagram is forced visible first, so its visibility from here on is whatever
        // checkHideThirdLogin leaves it at, even if the layout hid it.
        mInstagramBtn.setVisibility(View.VISIBLE);
        // The flag passed on is true for portrait and false for landscape, taken from the current
        // configuration rather than from FennoLorSDK.isScreenLandscape().
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            ZLUIConfig.getInstance().checkHideThirdLogin(true, authTypeMap);
        } else {
            ZLUIConfig.getInstance().checkHideThirdLogin(false, authTypeMap);
        }

        mLogoImageView = findViewById(getResources().getIdentifier("zl_sdk_bind_account_logo", "id", getPackageName()));
        ZLUIConfig.getInstance().setSZNImageLogo(this, mLogoImageView);
        mIconImageView = findViewById(getResources().getIdentifier("zl_sdk_bind_account_fennolor_icon", "id", getPackageName()));
        ZLUIConfig.getInstance().setSZNImageIcon(this, mIconImageView);

        // When the szn flag is set, the Fennolor row text is replaced; a layout without that
        // TextView is skipped.
        if (FennoLorSDK.isSznFlag()) {
            TextView mSznTipText = findViewById(getResources().getIdentifier("zl_sdk_bind_account_fennolor_txt", "id", getPackageName()));
            if (mSznTipText != null) {
                mSznTipText.setText(FennoLorSDK.getResourceString("plugin_new_szn_bind"));
            }
        }
    }


    /**
     * 绑定页面中各按钮的点击事件
     * Click events of the buttons on the bind page.
     *
     * @param arg0 view
     */
    public void onClick(View arg0) {
        int id = arg0.getId();
        // Close calls finishAll first, then reports CLOSE_BIND_PAGE with an empty message, but
        // only when a global listener is registered.
        if (id == closeIdentifier) {
            finishAll();
            if (FennoLorSDK.mListener != null) {
                FennoLorSDK.mListener.onResponse(ZLSDKStatusCode.CLOSE_BIND_PAGE, "");
            }
        } else if (id == facebookIdentifier) {
            bindEvent(ThirdSDKUtils.PLATFORM_FB);
        } else if (id == googleIdentifier) {
            bindEvent(ThirdSDKUtils.PLATFORM_GP);
        } else if (id == googleGameIdentifier) {
            bindEvent(ThirdSDKUtils.PLATFORM_GPG);
        } else if (id == fennolorIdentifier) {
            bindEvent(ThirdSDKUtils.PLATFORM_ZL);
        } else if (id == twitterIdentifier) {
            bindEvent(ThirdSDKUtils.PLATFORM_TWITTER);
        } else if (id == vkIdentifier) {
            bindEvent(ThirdSDKUtils.PLATFORM_VK);
        } else if (id == instagramIdentifier) {
            bindEvent(ThirdSDKUtils.PLATFORM_INSTAGRAM);
        } else if (id == lineIdentifier) {
            bindEvent(ThirdSDKUtils.PLATFORM_LINE);
        } else if (id == kaKaoIdentifier) {
            bindEvent(ThirdSDKUtils.PLATFORM_KAKAO);
        } else if (id == mProtocolCheckbox.getId()) {
            switchProtocolAgreeStatus();
        }
    }

    /**
     * Flips isAgreeProtocol and redraws the checkbox to match. Both the checkbox and the first
     * protocol span call it, so the two always agree. Example: starting from true, one tap sets
     * false and shows the normal drawable.
     */
    private void switchProtocolAgreeStatus() {
        isAgreeProtocol = !isAgreeProtocol;
        if (isAgreeProtocol) {
            mProtocolCheckbox.setImageDrawable(getResources().getDrawable(getResources().getIdentifier("zl_sdk_bind_account_protocol_select", "drawable", getPackageName())));
        } else {
            mProtocolCheckbox.setImageDrawable(getResources().getDrawable(getResources().getIdentifier("zl_sdk_bind_account_protocol_normal", "drawable", getPackageName())));
        }
    }

    /**
     * Chooses between unbind and bind using the shared BindAccountUtil map. A true entry means
     * bound; a missing or false entry means not bound. Example: after refreshData saw showtype 6,
     * a Facebook tap takes the unbind branch.
     */
    private void bindEvent(final String bindType) {
        // 绑定或解绑账号
        Boolean isLogin = BindAccountUtil.getInstance().get(bindType);
        if (isLogin != null && isLogin) {
            // Refuses to unbind when fewer than two platforms are marked bound. The toast explains
            // why and no dialog appears.
            if (isLastBindAccount()) {
                FennoLorSDK.showShortToast(FennoLorSDK.getResourceString("unbind_last_account_error"));
                return;
            }
            // Unbinding waits for confirmation. Yes starts unBindPlatform and then dismisses the
            // dialog; No only dismisses it.
            final ZLSDKDialog dialog = new ZLSDKDialog(ZLSDKBindAccountActivity.this);
            dialog.setOnYesClickListener(new ZLSDKDialog.OnYesClickListener() {
                @Override
                public void onYesClick() {
                    unBindPlatform(bindType);
                    dialog.dismiss();
                }
            });
            dialog.setOnNoClickListener(new ZLSDKDialog.OnNoClickListener() {

                @Override
                public void onNoClick() {
                    dialog.dismiss();
                }
            });
            dialog.show();
        } else {
            //未勾选同意协议时弹窗提示
            if (isAgreeProtocol) {
                // Binding needs the token and user id set by refreshData. If either is empty, a
                // plain toast is shown and nothing starts.
                if (!TextUtils.isEmpty(curToken) && !TextUtils.isEmpty(curUserId)) {
                    if (bindType.equals(ThirdSDKUtils.PLATFORM_ZL)) {
                        Intent intent = new Intent(ZLSDKBindAccountActivity.this, ZLSDKBindFennolorAccountActivity.class);
                        intent.putExtra("openid", curUserId);
                        intent.putExtra("token", curToken);
                        // The Fennolor bind screen answers through onActivityResult under request
                        // code 500001.
                        startActivityForResult(intent, 500001);
                    } else {
                        // For third-party platforms, the current openid and token are stored in
                        // static FennoLorSDK fields and the bind flag is set. ThirdSDKUtils then
                        // logs the platform out and starts a fresh login.
                        FennoLorSDK.is_bind_account_flag = true;
                        FennoLorSDK.saveBindAccountOpenid = curUserId;
                        FennoLorSDK.saveBindAccountToken = curToken;
                        ThirdSDKUtils.thirdLogOut(this, ThirdSDKUtils.getPlatformType(bindType));
                        ThirdSDKUtils.thirdLogin(this, bindType);
                    }
                } else {
                    FennoLorSDK.showShortToast("current user data is empty");
                }
            } else {
                showNotAgreeProtocolTipDialog();
            }
        }
    }


    /**
     * Rebuilds the shared bind map from the account's bind JSON and repaints the screen. The map
     * is cleared first, so platforms absent from userData end up unbound. Empty or null userData
     * repaints with no bindings and leaves curUserData unchanged. Only the first entry of the
     * outer JSON object is read; its value is a JSON list of strings, each a JSON object with a
     * showtype field.
     */
    public void refreshData(String token, String openid, String userData) {
        // Null keeps the previous token or openid. An empty string is stored, though, which then
        // blocks binding in bindEvent.
        if (token != null) {
            curToken = token;
        }
        if (openid != null) {
            curUserId = openid;
        }

        if (BindAccountUtil.getInstance().size() > 0) {
            BindAccountUtil.getInstance().clear();
        }
        if (TextUtils.isEmpty(userData)) {
            refreshAllActivityViews();
            return;
        }
        curUserData = userData;
        try {
            // An empty map makes next() throw NoSuchElementException, which lands in the catch
            // below.
            Map.Entry entry = (Map.Entry) JSONUtil.getStringMap(curUserData).entrySet().iterator().next();
            List<String> bindInfoList = JSONUtil.getStringList((String) entry.getValue());
            for (String binditem : bindInfoList) {
                // Each item is parsed on its own. A malformed item or a non-numeric showtype
                // throws into the catch, and any platforms put before it stay marked bound.
                JSONObject objectitem = new JSONObject(binditem);
                // showtype to platform: 6 FB, 7 GP, 8 VK, 12 LINE, 13 Instagram, 14 Twitter, 16
                // KakaoTalk, 17 GPG, and anything below 4 Fennolor. Other values are ignored.
                int typeitem = Integer.parseInt(StringUtil.formatString(objectitem.getString("showtype")));
                if (typeitem == AccountType.facebook_showtype) {
                    BindAccountUtil.getInstance().put(ThirdSDKUtils.PLATFORM_FB, true);
                } else if (typeitem == AccountType.google_showtype) {
                    // Google is recorded only when the SDK shows Google Play. Otherwise the Google
                    // row stays unbound even if the JSON lists it.
                    if (FennoLorSDK.getIsNeedShowGooglePlay()) {
                        BindAccountUtil.getInstance().put(ThirdSDKUtils.PLATFORM_GP, true);
                    }
                } else if (typeitem < 4) {
                    BindAccountUtil.getInstance().put(ThirdSDKUtils.PLATFORM_ZL, true);
                } else if (typeitem == AccountType.twitter_showtype) {
                    BindAccountUtil.getInstance().put(ThirdSDKUtils.PLATFORM_TWITTER, true);
                } else if (typeitem == AccountType.vk_showtype) {
                    BindAccountUtil.getInstance().put(ThirdSDKUtils.PLATFORM_VK, true);
                } else if (typeitem == AccountType.instagram_showtype) {
                    BindAccountUtil.getInstance().put(ThirdSDKUtils.PLATFORM_INSTAGRAM, true);
                } else if (typeitem == AccountType.line_showtype) {
                    BindAccountUtil.getInstance().put(ThirdSDKUtils.PLATFORM_LINE, true);
                } else if (typeitem == AccountType.kakao_showtype) {
                    BindAccountUtil.getInstance().put(ThirdSDKUtils.PLATFORM_KAKAO, true);
                } else if (typeitem == AccountType.googlegame_showtype) {
                    BindAccountUtil.getInstance().put(ThirdSDKUtils.PLATFORM_GPG, true);
                }
            }
        } catch (Exception e) {
            Log.e("", "", e);
            FennoLorSDK.showShortToast("ZLSDKBindAccountActivity initData get bindInfo to json data error!");
            refreshAllActivityViews();
            return;
        }
        // The success path posts the repaint to the UI thread. The empty and error paths above
        // repaint directly on the calling thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                refreshAllActivityViews();
            }
        });
    }

    /**
     * Paints all nine rows as unbound, then repaints as bound each row whose platform key maps to
     * true. Unknown keys and false values are skipped. Example: a map {FB:true, VK:false} leaves
     * only the Facebook row in the select color with the connected text.
     */
    public void refreshViews() {
        // 预加载布局情况
        setItemView(mFacebookLabel, mFacebookSwitch, itemNormalColor, itemUnbindText, itemNormalSwitch);
        setItemView(mGoogleLabel, mGoogleSwitch, itemNormalColor, itemUnbindText, itemNormalSwitch);
        setItemView(mGoogleGameLabel, mGoogleGameSwitch, itemNormalColor, itemUnbindText, itemNormalSwitch);
        setItemView(mFennolorLabel, mFennolorSwitch, itemNormalColor, itemUnbindText, itemNormalSwitch);
        setItemView(mTwitterLabel, mTwitterSwitch, itemNormalColor, itemUnbindText, itemNormalSwitch);
        setItemView(mVKLabel, mVKSwitch, itemNormalColor, itemUnbindText, itemNormalSwitch);
        setItemView(mInstagramLabel, mInstagramSwitch, itemNormalColor, itemUnbindText, itemNormalSwitch);
        setItemView(mLineLabel, mLineSwitch, itemNormalColor, itemUnbindText, itemNormalSwitch);
        setItemView(mKaKaoLabel, mKaKaoSwitch, itemNormalColor, itemUnbindText, itemNormalSwitch);

        for (String key : BindAccountUtil.getInstance().keySet()) {
            if (key.equals(ThirdSDKUtils.PLATFORM_FB)) {
                Boolean isLogin = BindAccountUtil.getInstance().get(ThirdSDKUtils.PLATFORM_FB);
                if (isLogin != null && isLogin) {
                    setItemView(mFacebookLabel, mFacebookSwitch, itemSelectColor, itemBindText, itemSelectSwitch);
                }
            } else if (key.equals(ThirdSDKUtils.PLATFORM_GP)) {
                Boolean isLogin = BindAccountUtil.getInstance().get(ThirdSDKUtils.PLATFORM_GP);
                if (isLogin != null && isLogin) {
                    setItemView(mGoogleLabel, mGoogleSwitch, itemSelectColor, itemBindText, itemSelectSwitch);
                }
            } else if (key.equals(ThirdSDKUtils.PLATFORM_GPG)) {
                Boolean isLogin = BindAccountUtil.getInstance().get(ThirdSDKUtils.PLATFORM_GPG);
                if (isLogin != null && isLogin) {
                    setItemView(mGoogleGameLabel, mGoogleGameSwitch, itemSelectColor, itemBindText, itemSelectSwitch);
                }
            } else if (key.equals(ThirdSDKUtils.PLATFORM_ZL)) {
                Boolean isLogin = BindAccountUtil.getInstance().get(ThirdSDKUtils.PLATFORM_ZL);
                if (isLogin != null && isLogin) {
                    setItemView(mFennolorLabel, mFennolorSwitch, itemSelectColor, itemBindText, itemSelectSwitch);
                }
            } else if (key.equals(ThirdSDKUtils.PLATFORM_TWITTER)) {
                Boolean isLogin = BindAccountUtil.getInstance().get(ThirdSDKUtils.PLATFORM_TWITTER);
                if (isLogin != null && isLogin) {
                    setItemView(mTwitterLabel, mTwitterSwitch, itemSelectColor, itemBindText, itemSelectSwitch);
                }
            } else if (key.equals(ThirdSDKUtils.PLATFORM_VK)) {
                Boolean isLogin = BindAccountUtil.getInstance().get(ThirdSDKUtils.PLATFORM_VK);
                if (isLogin != null && isLogin) {
                    setItemView(mVKLabel, mVKSwitch, itemSelectColor, itemBindText, itemSelectSwitch);
                }
            } else if (key.equals(ThirdSDKUtils.PLATFORM_INSTAGRAM)) {
                Boolean isLogin = BindAccountUtil.getInstance().get(ThirdSDKUtils.PLATFORM_INSTAGRAM);
                if (isLogin != null && isLogin) {
                    setItemView(mInstagramLabel, mInstagramSwitch, itemSelectColor, itemBindText, itemSelectSwitch);
                }
            } else if (key.equals(ThirdSDKUtils.PLATFORM_LINE)) {
                Boolean isLogin = BindAccountUtil.getInstance().get(ThirdSDKUtils.PLATFORM_LINE);
                if (isLogin != null && isLogin) {
                    setItemView(mLineLabel, mLineSwitch, itemSelectColor, itemBindText, itemSelectSwitch);
                }
            } else if (key.equals(ThirdSDKUtils.PLATFORM_KAKAO)) {
                Boolean isLogin = BindAccountUtil.getInstance().get(ThirdSDKUtils.PLATFORM_KAKAO);
                if (isLogin != null && isLogin) {
                    setItemView(mKaKaoLabel, mKaKaoSwitch, itemSelectColor, itemBindText, itemSelectSwitch);
                }
            }
        }
    }

    /**
     * Applies one color, text and switch drawable to a row. The same Drawable objects are passed
     * for every row in that state.
     */
    private void setItemView(TextView label, ImageView switchView, int color, String text, Drawable drawable) {
        label.setTextColor(color);
        label.setText(text);
        switchView.setImageDrawable(drawable);
    }

    /**
     * Answers whether fewer than two map entries are true. A map of size 0 or 1 returns true
     * without reading values. Otherwise the count stops at the second true entry, in whatever
     * order the keys come. Example: {FB:true, GP:false, ZL:true} reaches 2 and returns false;
     * {FB:true, GP:false} ends at 1 and returns true.
     */
    private boolean isLastBindAccount() {
        if (BindAccountUtil.getInstance().size() <= 1) {
            return true;
        }
        int index = 0;
        for (String key : BindAccountUtil.getInstance().keySet()) {
            Boolean isLogin = BindAccountUtil.getInstance().get(key);
            if (isLogin != null && isLogin) {
                index += 1;
            }
            if (index >= 2) {
                return false;
            }
        }
        return true;
    }


    /**
     * Maps the platform to its showtype and finds the matching item in curUserData to get that
     * binding's own token and openid. After FennoLorSDK.checkSignature calls back, it shows a
     * loading dialog and posts the unbind request. The response goes to UnBindAccountResponse,
     * which is given the openid being unbound.
     */
    private void unBindPlatform(final String curBindType) {
        // Fennolor keeps type 1 and matches any bind item whose showtype is 1 to 3.
        int type = 1;
        if (curBindType.equals(ThirdSDKUtils.PLATFORM_FB)) {
            type = AccountType.facebook_showtype;
        } else if (curBindType.equals(ThirdSDKUtils.PLATFORM_GP)) {
            type = AccountType.google_showtype;
        } else if (curBindType.equals(ThirdSDKUtils.PLATFORM_ZL)) {
            // 祖龙账号使用默认类型 1
        } else if (curBindType.equals(ThirdSDKUtils.PLATFORM_TWITTER)) {
            type = AccountType.twitter_showtype;
        } else if (curBindType.equals(ThirdSDKUtils.PLATFORM_VK)) {
            type = AccountType.vk_showtype;
        } else if (curBindType.equals(ThirdSDKUtils.PLATFORM_INSTAGRAM)) {
            type = AccountType.instagram_showtype;
        } else if (curBindType.equals(ThirdSDKUtils.PLATFORM_LINE)) {
            type = AccountType.line_showtype;
        } else if (curBindType.equals(ThirdSDKUtils.PLATFORM_KAKAO)) {
            type = AccountType.kakao_showtype;
        } else if (curBindType.equals(ThirdSDKUtils.PLATFORM_GPG)) {
            type = AccountType.googlegame_showtype;
        }

        // A bindType matching none of the cases above keeps type 1 and is therefore matched like
        // Fennolor.
        try {
            Map.Entry entry = (Map.Entry) JSONUtil.getStringMap(curUserData).entrySet().iterator().next();
            List<String> bindInfoList = JSONUtil.getStringList((String) entry.getValue());
            String curBindToken = "";
            String curBindOpenId = "";
            boolean found = false;
            for (String binditem : bindInfoList) {
                JSONObject objectitem = new JSONObject(binditem);
                int typeitem = Integer.parseInt(StringUtil.formatString(objectitem.getString("showtype")));
                // Token and openid are read from every item before the match test, so after a
                // break they belong to the matched item. A missing token, openid or showtype key
                // makes org.json's getString throw into the catch.
                curBindToken = StringUtil.formatString(objectitem.getString("token"));
                curBindOpenId = StringUtil.formatString(objectitem.getString("openid"));
                // Example: unbinding VK uses type 8, which matches only an item whose showtype is
                // 8. An exact match is required for any type above 4.
                if (type > 4 && type == typeitem) {
                    StringUtil.formatString(objectitem.getString("showname"));
                    found = true;
                    break;
                } else if (typeitem > 0 && type == 1 && typeitem < 4) {
                    StringUtil.formatString(objectitem.getString("showname"));
                    found = true;
                    break;
                }
            }
            // 未找到对应绑定项时不使用任何 token 和 openid
            if (!found) {
                curBindToken = "";
                curBindOpenId = "";
            }

            // Both values must be non-empty before anything is sent. No match, or a matched item
            // with an empty token or openid, ends here with a toast and a log line.
            if (curBindToken == null || TextUtils.isEmpty(curBindToken) || curBindOpenId == null || TextUtils.isEmpty(curBindOpenId)) {
                FennoLorSDK.showShortToast("ZLBindAccountActivity    unBindPlatform : token and openid error!");
                LogUtil.LogE(FennoLorSDK.TAG + "ZLBindAccountActivity    unBindPlatform : token and openid error!");
                return;
            }

            final String curAccountOpenId = curBindOpenId;
            final String curAccountToken = curBindToken;

            // The request is built only inside the signature-check callback, and the current
            // account is read there, so unbind_self uses whoever is signed in when the callback
            // runs.
            FennoLorSDK.checkSignature(new ZLGetHttpInfoCallbackListener() {
                @Override
                public void onResponse() {
                    AccountKey accountKey = FennoLorSDK.getAccountInfo().getCurAccount();
                    if (null == accountKey) {
                        LogUtil.LogE("current account key is null");
                        return;
                    }
                    // unbind_self is true when the binding being removed has the same openid as
                    // the current account's user id. It is sent as the string "true" or "false".
                    boolean isUnbindSelf = curAccountOpenId.equals(accountKey.getUserId());
                        final Hashtable paramTable = StringUtil.ofTable(
                                "appid", HttpConstant.getZlAppId(),
                                "openid", curAccountOpenId,
                                "sig", FennoLorSDK.getLocalSignature(),
                                "token", curAccountToken,
                                "bindtype", curBindType,
                                "dev_id", FennoLorSDK.getDeviceId(),
                                "unbind_self", isUnbindSelf + "",
                                "info", UserExtInfoConstant.getUserAuanyExtInfoStr()
                        );
                    // The loading dialog is shown before the request is queued, and the async post
                    // is started from the UI thread.
                    FennoLorSDK.showDailogLoading(ZLSDKBindAccountActivity.this, FennoLorSDK.getResourceMsg("info_msg_loading"));
                    final UnBindAccountResponse callBackListener = new UnBindAccountResponse(ZLSDKBindAccountActivity.this, curAccountOpenId);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            HttpUtil.httpPostAsync(HttpConstant.getZlSvrUrl() + "/account2/unbind_account_in_app", paramTable, callBackListener);
                        }
                    });
                }
            });
        } catch (Exception e) {
            // Failures while reading the bind JSON end here with a toast and a log line, and no
            // request is sent.
            Log.e("", "", e);
            FennoLorSDK.showShortToast("ZLBindAccountActivity    unBindPlatform : params info error!");
            LogUtil.LogE(FennoLorSDK.TAG + "ZLBindAccountActivity    unBindPlatform : params info error!");
        }
    }

    /**
     * Redraws the checkbox from isAgreeProtocol each time the screen returns, for example after
     * the agreement web page closes. The null check covers a layout that lacks the checkbox.
     */
    protected void onResume() {
        super.onResume();
        if (null == mProtocolCheckbox) {
            return;
        }
        //加载协议勾选框状态
        if (isAgreeProtocol) {
            mProtocolCheckbox.setImageDrawable(getResources().getDrawable(getResources().getIdentifier("zl_sdk_bind_account_protocol_select", "drawable", getPackageName())));
        } else {
            mProtocolCheckbox.setImageDrawable(getResources().getDrawable(getResources().getIdentifier("zl_sdk_bind_account_protocol_normal", "drawable", getPackageName())));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A Fennolor bind result is used only when both token and openid are non-empty.
        if (requestCode == 500001 && data != null) {
            String token = data.getStringExtra("token");
            String openId = data.getStringExtra("openid");
            if (TextUtils.isEmpty(token) || TextUtils.isEmpty(openId)) {
                return;
            }
            // userData may be null here. In that case refreshData stores the new token and openid,
            // clears the bind map and repaints every row as unbound.
            refreshData(token, openId, data.getStringExtra("userData"));
        }
        // Results that get past the check above, including those for other request codes, are
        // forwarded to ZLThirdParty with the original codes and data.
        ZLThirdParty.getInstance().onActivityResult(this, requestCode, resultCode, data);
    }

    /**
     * Shows the agree-terms error dialog with an empty second text and a null last argument.
     * bindEvent calls it when an unbound row is tapped while the checkbox is unchecked.
     */
    private void showNotAgreeProtocolTipDialog() {
        FennoLorSDK.showDailogError(
                ZLSDKBindAccountActivity.this,
                FennoLorSDK.getResourceString("error_need_agree_service"),
                "",
                null);
    }
}
