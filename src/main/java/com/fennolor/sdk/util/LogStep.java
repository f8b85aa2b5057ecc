/*
 * Defines eight-digit string step codes, one public constant per step, that SDK code can attach to
 * log entries. The leading digit groups them: 1 for init (10…) and sharing (11…), 2 for account
 * screens, 3 for Google Pay init, payment and purchases, 4 for other SDK calls, and 9 for HTTP
 * outcomes. There are no methods and no shared state, and no two constants carry the same value.
 */
package com.fennolor.sdk.util;

/**
 * Every field is a static final String set from a literal, so Java inlines the values into the
 * classes that use them, and a changed code only reaches those callers once they are recompiled.
 */
public class LogStep {

    //-------------------------------------------------------------------------------
    // SDK init

    // 11 SDK、方法、某个关键节点的判断
    // 00 暂时补0
    // 000001 SDK内自定义

    public static final String STEPCODE_INIT ="10000001";

    /**
     * Permission request steps follow a start code plus outcome pattern: 10000002 marks the
     * request, and 10000003, 10000004 and 10000005 mark fail, refused and success.
     */
    public static final String STEPCODE_INIT_REQUEST_PERMISSION ="10000002";
    public static final String STEPCODE_INIT_REQUEST_PERMISSION_FAIL ="10000003";
    public static final String STEPCODE_INIT_REQUEST_PERMISSION_REFUSED ="10000004";
    public static final String STEPCODE_INIT_REQUEST_PERMISSION_SUCCESS ="10000005";

    /**
     * Device ID steps 10000006 to 10000009 have no success or fail codes; the three codes after
     * the start are named for the no-permission case and for the shared-preferences and sdcard
     * sources.
     */
    public static final String STEPCODE_INIT_DEVICE_ID ="10000006";
    public static final String STEPCODE_INIT_DEVICE_ID_NO_PERMISSION ="10000007";
    public static final String STEPCODE_INIT_DEVICE_ID_SHARED_PREFERECNDED ="10000008";
    public static final String STEPCODE_INIT_DEVICE_ID_SDCARD ="10000009";

    public static final String STEPCODE_INIT_THIRD = "10000010";
    public static final String STEPCODE_INIT_THIRD_FAIL = "10000011";
    public static final String STEPCODE_INIT_THIRD_SUCCESS = "10000012";

    public static final String STEPCODE_INIT_FLEXION = "10000013";
    public static final String STEPCODE_INIT_FLEXION_FAIL = "10000014";
    public static final String STEPCODE_INIT_FLEXION_SUCCESS = "10000015";

    public static final String STEPCODE_INIT_GET_SIG = "10000016";
    /**
     * STEPCODE_INIT_CONTEXT_NULL takes 10000017 between the signature codes, so numeric neighbours
     * in this group do not always belong to the same step.
     */
    public static final String STEPCODE_INIT_CONTEXT_NULL ="10000017";
    public static final String STEPCODE_INIT_GET_SIG_RESPONSE_CODE_ERROR = "10000018";
    public static final String STEPCODE_INIT_GET_SIG_RESPONSE_EXCEPTION = "10000019";

    /**
     * The success code is 10000020, yet init codes 10000021 to 10000028 follow it, so the largest
     * init value is not the success code.
     */
    public static final String STEPCODE_INIT_SUCCESS = "10000020";

    public static final String STEPCODE_INIT_GET_SHOW_PLATFORM ="10000021";
    public static final String STEPCODE_INIT_GET_SHOW_PLATFORM_CODE_ERROR ="10000022";
    public static final String STEPCODE_INIT_GET_SHOW_PLATFORM_EXCEPTION ="10000023";
    public static final String STEPCODE_INIT_GET_SHOW_PLATFORM_SUCCESS ="10000024";

    /**
     * The DNS, third-party version, GPU and DNS result codes stand alone, with no paired fail or
     * success constant.
     */
    public static final String STEPCODE_INIT_DNS ="10000025";
    public static final String STEPCODE_INIT_THIRD_VERSION ="10000026";
    public static final String STEPCODE_INIT_GET_GPU ="10000027";
    public static final String STEPCODE_INIT_GET_DNS_RESULT="10000028";




    //-------------------------------------------------------------------------------
    // Google Pay Init
    public static final String STEPCODE_INIT_GOOGLE_PAY ="30000001";
    /**
     * Google Pay init holds 30000001 to 30000003, while the order codes 30000004 to 30000009 are
     * declared further down under STEPCODE_PAY; the highest value in the 3 group is 30000032, so
     * 30000033 is the next unused one.
     */
    public static final String STEPCODE_INIT_GOOGLE_PAY_EXCEPTION = "30000002";
    public static final String STEPCODE_INIT_GOOGLE_PAY_RESULT = "30000003";


    //-------------------------------------------------------------------------------
    // work flow

    //SDK分享
    public static final String STEPCODE_SHARE = "11000001";
    /**
     * Sharing uses 11 as its first two digits instead of 10, matching the two-digit field of the
     * format comment above.
     */
    public static final String STEPCODE_SHARE_PLATFORM_ERROR = "11000002";
    public static final String STEPCODE_SHARE_INIT = "11000003";
    public static final String STEPCODE_SHARE_INIT_FAIL ="11000004";
    public static final String STEPCODE_SHARE_INIT_SUCCESS = "11000005";
    public static final String STEPCODE_SHARE_LINE_FAIL ="11000006";
    public static final String STEPCODE_SHARE_LINE_SUCCESS ="11000007";
    public static final String STEPCODE_SHARE_TWITTER_FAIL ="11000008";
    public static final String STEPCODE_SHARE_TWITTER_SUCCESS ="11000009";
    /**
     * Facebook gets three codes for a missing image URL, video path or text ahead of its fail and
     * success codes, and VK alone has a cancel code besides success and fail.
     */
    public static final String STEPCODE_SHARE_FB_IMAGE_URL_NULL = "11000010";
    public static final String STEPCODE_SHARE_FB_VIDEO_PATH_NULL = "11000011";
    public static final String STEPCODE_SHARE_FB_TEXT_NULL = "11000012";
    public static final String STEPCODE_SHARE_FB_FAIL = "11000013";
    public static final String STEPCODE_SHARE_FB_SUCCESS = "11000014";
    public static final String STEPCODE_SHARE_VK_SUCCESS = "11000015";
    public static final String STEPCODE_SHARE_VK_FAIL = "11000016";
    public static final String STEPCODE_SHARE_VK_CANCEL = "11000017";

    //SDK 账号-不需要登录
    public static final String STEPCODE_UI_ACCOUNT_NAVIGATION = "20000001";
    //SDK 账号-登录-请选择要绑定的账号类型
    public static final String STEPCODE_UI_SELECT_BIND_TYPE = "20000002";
    //SDK 账号-登录-请选择登录方式
    public static final String STEPCODE_UI_SELECT_LOGIN_TYPE = "20000003";
    //SDK 账号-登录-登陆第三方
    public static final String STEPCODE_LOGIN_THIRD = "20000004";
    //SDK 账号-登录-登陆第三方失败
    public static final String STEPCODE_LOGIN_THIRD_FAIL = "20000005";
    //SDK 账号-登录-登陆第三方成功
    public static final String STEPCODE_LOGIN_THIRD_SUCCESS = "20000006";
    //SDK 账号-登录-请选择已有账号
    public static final String STEPCODE_UI_SELECT_FENNOLOR_ACCOUNT = "20000007";
    //SDK 账号-登录-登录账号
    public static final String STEPCODE_UI_LOGIN_FENNOLOR_PWD = "20000008";
    //SDK 账号-注册-注册账号
    public static final String STEPCODE_UI_REGISTER = "20000009";
    //SDK 账号-注册-重置密码
    public static final String STEPCODE_UI_RESET_PWD = "20000010";
        //协议页
    public static final String STEPCODE_UI_AGREEMENT = "20000011";


    //SDK 支付
    public static final String STEPCODE_GOOGLE_PAY = "30000010";
    /**
     * Google Pay outcomes 30000011 to 30000014 split failure into a plain fail, an other-error
     * case and an exception.
     */
    public static final String STEPCODE_GOOGLE_PAY_FAIL = "30000011";
    public static final String STEPCODE_GOOGLE_PAY_OTHER_ERROR = "30000012";
    public static final String STEPCODE_GOOGLE_PAY_EXCEPTION = "30000013";
    public static final String STEPCODE_GOOGLE_PAY_SUCCESS = "30000014";


    /**
     * Purchase query and receipt check steps run from 30000015 to 30000020, with a null purchase
     * list getting its own code, 30000016, apart from the normal list result.
     */
    public static final String STEPCODE_QUERY_PURCHASES = "30000015";
    public static final String STEPCODE_GOOGLE_PAY_ON_QUERY_PURCHASED_LIST_NULL = "30000016";
    public static final String STEPCODE_GOOGLE_PAY_ON_QUERY_PURCHASED_LIST = "30000017";
    public static final String STEPCODE_GOOGLE_PAY_CHECK_PURCHASED = "30000018";
    public static final String STEPCODE_GOOGLE_PAY_CHECK_RECEIPT_RESPONSE_CODE_ERROR = "30000019";
    public static final String STEPCODE_GOOGLE_PAY_CHECK_RECEIPT_SUCCESS = "30000020";


    ///单机支付逻辑
    public static final String STEPCODE_CONSUME_STAND_ALONE ="30000021";
    /**
     * Stand-alone consume codes 30000021 to 30000027 start with a missing order ID case and then
     * mirror the pay outcomes with other-error, exception, failed and success.
     */
    public static final String STEPCODE_CONSUME_STAND_ALONE_ORDER_ID_NULL ="30000022";
    public static final String STEPCODE_GOOGLE_PAY_CONSUME_PURCHASE ="30000023";
    public static final String STEPCODE_GOOGLE_PAY_ON_CONSUME_OTHER_ERROR ="30000024";
    public static final String STEPCODE_GOOGLE_PAY_ON_CONSUME_EXCEPTION ="30000025";
    public static final String STEPCODE_GOOGLE_PAY_ON_CONSUME_FAILED ="30000026";
    public static final String STEPCODE_GOOGLE_PAY_ON_CONSUME_SUCCESS ="30000027";

    public static final String STEPCODE_GET_PRODUCT_PRICE ="30000028";
    public static final String STEPCODE_GET_SUBS_PRODUCT_PRICE="30000029";
    public static final String STEPCODE_GET_PRODUCT_PRICE_PRODUCT_SIZE_MORE_ZHAN_20="30000030";
    public static final String STEPCODE_GOOGLE_PAY_ON_QUERY_DETAILS_LIST_EXCEPTION="30000031";
    public static final String STEPCODE_GOOGLE_PAY_ON_QUERY_DETAILS_LIST="30000032";

    /**
     * These order codes fill the gap between Google Pay init at 30000003 and STEPCODE_GOOGLE_PAY
     * at 30000010.
     */
    public static final String STEPCODE_PAY = "30000004";
    public static final String STEPCODE_PAY_PARAM_NULL = "30000005";
    public static final String STEPCODE_PAY_ORDER = "30000006";
    public static final String STEPCODE_PAY_ORDER_RESPONSE_CODE_ERROR = "30000007";
    public static final String STEPCODE_PAY_ORDER_RESPONSE_EXCEPTION = "30000008";
    public static final String STEPCODE_PAY_ORDER_RESPONSE_SUCCESS = "30000009";



    //SDK 其他
    public static final String STEPCODE_SET_AUANY_INFO = "40000001";
    public static final String STEPCODE_USERCENTER = "40000002";
    /**
     * The two user center null codes take 40000011 and 40000012 although they are declared next to
     * 40000002, so values in the 4 group are not in declaration order.
     */
    public static final String STEPCODE_USERCENTER_ACCOUNT_INFO_NULL = "40000011";
    public static final String STEPCODE_USERCENTER_CURRENT_ACCOUNT_NULL = "40000012";
    public static final String STEPCODE_OPEN_GOOGLE_PLAY = "40000003";
    public static final String STEPCODE_LOGOUT = "40000004";
    public static final String STEPCODE_LOGIN_PAGE = "40000005";
    public static final String STEPCODE_QUICK_LOGIN = "40000006";
    public static final String STEPCODE_AUTO_LOGIN = "40000007";
    public static final String STEPCODE_OPEN_URL = "40000008";
    /**
     * STEPCODE_START_CAFE is 40000010 and is declared ahead of STEPCODE_CAFE_INIT at 40000009.
     */
    public static final String STEPCODE_START_CAFE = "40000010";
    public static final String STEPCODE_CAFE_INIT = "40000009";









    //-------------------------------------------------------------------------------
    // work flow

    //SDK http
    public static final String STEPCODE_HTTP_SUCCESS = "90000001";
    /**
     * HTTP results use the 9 group: 90000001 for success, 90000002 for an exception, and 90000003
     * and 90000004 for connect timeout and connect failure.
     */
    public static final String STEPCODE_HTTP_EXCEPTION = "90000002";
    public static final String STEPCODE_HTTP_CONNECT_TIMEOUT = "90000003";
    public static final String STEPCODE_HTTP_CONNECT_FAIL = "90000004";




}
