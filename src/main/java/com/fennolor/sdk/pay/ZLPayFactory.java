package com.fennolor.sdk.pay;

import com.fennolor.sdk.plugin.ZLGooglePay;

/**
 * The pay channel in use: Google Play unless init sets another. XSOLLA has no channel here, so it
 * keeps Google Play.
 */
public class ZLPayFactory {

    private static PayType payType = PayType.GOOGLE;

    public static void setPayType(PayType type) {
        payType = type == null ? PayType.GOOGLE : type;
    }

    public static IZLPay getPay() {
        switch (payType) {
            case HUAWEI:
                return ZLHuaWeiPay.getInstance();
            case XIAOMI:
                return MiPay.getInstance();
            default:
                return ZLGooglePay.getInstance();
        }
    }
}
