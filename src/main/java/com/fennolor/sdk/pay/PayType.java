package com.fennolor.sdk.pay;

/**
 * Pay channels that fennolor/third_platform_support.json can choose. GOOGLE is the default.
 */
public enum PayType {
    GOOGLE,
    HUAWEI,
    XSOLLA,
    XIAOMI
}
