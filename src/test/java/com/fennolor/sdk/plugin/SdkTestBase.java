package com.fennolor.sdk.plugin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.android.billingclient.api.GoogleStore;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.fennolor.sdk.constant.InitStatus;
import com.fennolor.sdk.pay.MiPay;
import com.fennolor.sdk.pay.PayType;
import com.fennolor.sdk.pay.ZLHuaWeiPay;
import com.fennolor.sdk.pay.ZLPayFactory;
import com.fennolor.sdk.plugin.UI.ZLUIConfig;
import com.fennolor.sdk.util.AccountSaveInfo;
import com.fennolor.sdk.util.ButtonTimerUtil;
import com.fennolor.sharesdk.ZLThirdParty;
import com.huawei.hms.iap.HuaweiStore;
import com.vk.sdk.VKSdk;
import com.xiaomi.billingclient.api.XiaomiStore;
import com.zalmemex.googlepay.GooglePayManager;
import com.zalmemex.mipay.MiPayManager;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * What the login, account, pay and third-party login tests share: the SDK's static state, which
 * outlives a test, put back before and after each test in one place, and the screen helpers.
 */
public abstract class SdkTestBase {

    private final List<String> hiddenPlatforms = new ArrayList<String>();

    @Before
    public void resetBefore() throws Exception {
        hiddenPlatforms.addAll(ZLUIConfig.getInstance().getSdkCheckHidePlatformList());
        resetSdkState();
    }

    @After
    public void resetAfter() throws Exception {
        resetSdkState();
    }

    /** Puts back the SDK's, the pay channels', the stores' and the platforms' static state. */
    private void resetSdkState() throws Exception {
        ZLSDKActivity.finishAll();
        FennoLorSDK.clearActivitys();
        if (FennoLorSDK._mAccountInfo != null) {
            FennoLorSDK._mAccountInfo.setIsLogined(false);
        }
        new AccountSaveInfo(RuntimeEnvironment.getApplication().getSharedPreferences("FennoLorSDK", 0)).setIsLogined(false);
        FennoLorSDK.mInitStatus = InitStatus.UNINITED;
        FennoLorSDK.is_get_show_plat = false;
        FennoLorSDK.is_first_guest_login = true;
        FennoLorSDK.setSDKStandAlone(false);
        FennoLorSDK.is_bind_account_flag = false;
        FennoLorSDK.saveBindAccountOpenid = FennoLorSDK.saveBindAccountToken = "";
        FennoLorSDK.saveBindGuestOpenid = FennoLorSDK.saveBindGuestToken = "";
        FennoLorSDK.mListener = null;
        FennoLorSDK.mPayListener = null;
        FennoLorSDK.mZLThirdLoginCallBack = null;
        FennoLorSDK._curPayInfo = null;
        FennoLorSDK.mContext = null;
        FennoLorSDK._mAccountInfo = null;
        ButtonTimerUtil.timer_running_flag = false;
        ZLUIConfig.getInstance().getSdkCheckHidePlatformList().clear();
        ZLUIConfig.getInstance().setHidePlatformList(hiddenPlatforms);

        GoogleStore.reset();
        HuaweiStore.reset();
        XiaomiStore.reset();
        ZLPayFactory.setPayType(PayType.GOOGLE);
        forgetPayChannels();

        // the platforms' SDKs keep their sessions in static state
        if (FacebookSdk.isInitialized()) {
            LoginManager.getInstance().logOut();
        }
        VKSdk.logout();
        forget(ZLThirdParty.class, "mThis");
    }

    /** The pay channels and billing managers are singletons bound to the main looper of a test. */
    protected static void forgetPayChannels() throws Exception {
        forget(GooglePayManager.class, "single");
        forget(ZLGooglePay.class, "mInstance");
        forget(ZLHuaWeiPay.class, "mInstance");
        forget(MiPay.class, "mInstance");
        forget(MiPayManager.class, "single");
    }

    /** Drops a singleton that a class keeps in a static field. */
    public static void forget(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, null);
    }

    protected static View view(Activity screen, String id) {
        return screen.findViewById(screen.getResources().getIdentifier(id, "id", screen.getPackageName()));
    }

    protected static void fill(Activity screen, String id, String text) {
        ((TextView) view(screen, id)).setText(text);
    }

    /** The text of the SDK's last toast once the main looper has run, or null. */
    protected static String toast() {
        shadowOf(Looper.getMainLooper()).idle();
        Toast toast = ShadowToast.getLatestToast();
        return toast == null ? null : ((TextView) toast.getView()).getText().toString();
    }

    /** The text of the dialog shown last (tip dialog or yes/no dialog), or null. */
    protected static String dialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog == null || !dialog.isShowing()) {
            return null;
        }
        for (String id : new String[]{"zl_tip_dialog_content", "zl_sdk_dialog_content"}) {
            View content = dialog.findViewById(dialog.getContext().getResources().getIdentifier(id, "id",
                    dialog.getContext().getPackageName()));
            if (content != null) {
                return ((TextView) content).getText().toString();
            }
        }
        return null;
    }
}
