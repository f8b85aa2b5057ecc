/*
 * Holds relative server paths as string constants. Each starts with a slash and has no scheme or
 * host, so a base address has to come from somewhere else. Most paths sit under /api or /account2,
 * a few under /usercenter, /usercenter2 and /accountdelete, and one at the root with no prefix.
 * Several operations appear in both the /api and /account2 groups with different spellings. Like
 * any static final String set from a literal, each path is copied into the classes that read it at
 * compile time.
 */
package com.fennolor.sdk.constant;

public class URLFunAdd {

	public static final String GetSigURL = "/api/sig";
	
	/* 注册*/
	public static final String GetCaptchaRandKeyURL = "/api/get_rand_for_captcha";
	public static final String RegisterCheckURL = "/api/check_name_available";
	public static final String RegisterURL = "/api/register";
	public static final String QuickURL = "/api/guestlogin";
	public static final String GuestUpdateURL = "/api/guestupgrade";

	/* 登录*/
	public static final String LoginURL = "/api/login";
	public static final String LoginWithPassWordURL = "/api/loginwithpasswd";
	/**
	 * Java identifiers are case-sensitive, so this field and LOGIN_WITH_TOKEN_URL below are
	 * separate constants. They also hold different paths: loginwithtoken under /api versus
	 * login_with_token under /account2.
	 */
	public static final String LoginWithTokenURL = "/api/loginwithtoken";
	public static final String ThirdLoginURL = "/api/thirdaccountlogin";

	/* 找回密码*/
	public static final String RetrieveURL = "/api/getbackpasswd_by_cellphone";
	public static final String RetrieveEmailAccountURL = "/api/findpasswd_by_email";
	public static final String RetrievePhoneAccountURL = "/api/findpasswd_by_cellphone";

	/* 获取支付签名*/
	public static final String PAYSDKURL = "/get_payjsp_with_openid";
	/* 发短信*/
	public static final String RegisterGetCaptchaURL = "/api/get_sms_captcha";

	/**
	 * Holds exactly the same path as GuestUpdateURL above. Both constants therefore name one
	 * endpoint, and editing only one of them would make them diverge.
	 */
	public static final String BindAccountURL = "/api/guestupgrade";	//绑定账号
	public static final String BindPhoneNumURL = "/api/bind_cellphone"; //绑定手机
	public static final String UnBindPhoneNumURL = "/api/unbind_cellphone";//解绑手机
	public static final String RegisterCheckCaptchaURL = "/api/check_sms_captcha";//SMS验证码确认
	public static final String CHECK_GAME_UPDATE_URL = "/api/get_latest_version"; //检测游戏更新地址
	public static final String CREATE_ALIPAY_ORDER_URL = "/api/get_alipay_billid_with_openid";	//创建支付宝订单

	public static final String GetEmailVerifyCodeURL = "/api/get_email_captcha";
	public static final String GetEmailVerifyRandKeyURL = "/api/get_rand_for_emailcaptcha";
	
	/**
	 * This path parallels ThirdLoginURL above but is spelled differently and sits under /account2,
	 * so the two constants are not interchangeable.
	 */
	public static final String THIRD_LOGIN_URL = "/account2/media_user_login";
	public static final String BIND_WITH_TOKEN_URL = "/account2/bind_with_token";
	public static final String LOGIN_WITH_TOKEN_URL = "/account2/login_with_token";
	public static final String BIND_WITH_PASSWD_URL = "/account2/bind_with_passwd";
	public static final String LOGIN_WITH_PASSWORD_URL = "/account2/login_with_passwd";
	public static final String USER_REGISTER_URL = "/account2/user_register";
	public static final String GET_BIND_INFO_URL = "/account2/get_bind_info";
	public static final String UNBIND_ACCOUNT_URL = "/account2/unbind_account";
	public static final String ACCOUNT_CANCEL_DELETE_URL = "/accountdelete/cancelDeleteApply";
	public static final String USER_CENTER_BIND_URL = "/usercenter/getbindjsp";
	/**
	 * This is a different path from UNBIND_ACCOUNT_URL, extended with an _in_app suffix.
	 */
	public static final String UNBIND_ACCOUNT_URL_IN_APP = "/account2/unbind_account_in_app";
	public static final String USER_CENTER_URL = "/usercenter2/getusercenterjsp";

	public static final String CREATE_WXPAY_ORDER_URL = "/api/get_wxpay_billid_with_openid"; //创建微信订单地址
	public static final String CREATE_UNIONPAY_ORDER_URL = "/api/get_unionpay_billid"; //创建银联订单地址

	public static final String CANCEL_BILLID = "/api/cancel_billid_with_openid";

	/**
	 * Its path ends the same way as CHECK_GOOGLEPAY_RECEIPT_URL two lines down, but under /api
	 * instead of /account2. The two constants therefore name different endpoints despite the
	 * shared tail.
	 */
	public static final String CHECK_GOOGLEPAY_ORDER_URL = "/api/check_google_receipt_with_openid";
	public static final String CREATE_GOOGLEPAY_ORDER_URL = "/api/get_googleplay_billid_with_openid";
	public static final String CHECK_GOOGLEPAY_RECEIPT_URL = "/account2/check_google_receipt_with_openid";
	public static final String GET_GOOGLEPAY_ORDER_URL = "/account2/get_googleplay_billid_with_openid";
	public static final String GET_USER_JSON_WEB_TOKEN_URL = "/api/pay/getUserJsonWebToken";
	public static final String GET_SHOW_PLATFORM = "/api/get_thirdplat_hide";

	//XiaoMi  Pay
	public static final String CHECK_MIPAY_RECEIPT_URL = "/account2/checkXiaoMiReceiptWithUserId";
	public static final String GET_MIPAY_ORDER_URL = "/account2/getXiaoMiBillidWithUserId";
	public static final String MIPAY_INIT = "/account2/xiaomiPayInit";

	//HUAWEI Pay
	public static final String CHECK_HUAWEI_PAY_RECEIPT_URL = "/account2/checkHuaWeiReceiptWithUserId";
	public static final String GET_HUAWEI_PAY_ORDER_URL = "/account2/getHuaWeiBillidWithUserId";

	//XSOLLA  Pay
	public static final String GET_XSOLLA_PAY_ORDER_URL = "/api/pay/getXsollaBillidWithUserId";

	//===== BIND ========================//
	public static final String BIND_NEW_ACCOUNT_URL = "/account2/bind_new_account";
	public static final String BIND_THIRD_ACCOUNT_URL = "/account2/bind_media_account";

	//quick login of Guest
	public static final String GUEST_LOGIN_URL = "/account2/guest_login";	//游客登录
}
