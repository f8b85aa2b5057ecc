/*
 * Shared integer codes and resource names for the platform wrappers. Platform codes in the 1000
 * range key ZLThirdParty's handler map and choose the class in createThirdSDK. Share targets sit
 * in the 2000 range and share content types in the 3000 range. Nested classes group installed-app
 * package names, a Line login code and WeChat result keys.
 */
package com.fennolor.sharesdk;

/**
 * 第三方SDK常用的常量
 */

public class ZLThirdSDKConstant {
    /**
     * 第三方平台类型
     */
    public static final int PLATFORM_TYPE_BASE 	    = 0x0000; // 基本登录方式 Base
    /**
     * QQ, WX and WB have no case in ZLThirdParty.createThirdSDK, so calling init with them logs a
     * failure and creates no handler.
     */
    public static final int PLATFORM_TYPE_QQ 	    = 1001; // QQ
    public static final int PLATFORM_TYPE_WX 	    = 1002; // 微信
    public static final int PLATFORM_TYPE_WB 	    = 1003; // 微博
    public static final int PLATFORM_TYPE_FB        = 1004; // facebook 登录
    public static final int PLATFORM_TYPE_GP        = 1005; // google+ 登录
    public static final int PLATFORM_TYPE_VK 	    = 1006; // vkontakte 登录
    public static final int PLATFORM_TYPE_LINE       = 1012; // line登录
    public static final int PLATFORM_TYPE_INSTAGRAM  = 1013; // instagram登录
    public static final int PLATFORM_TYPE_TWITTER    = 1014; // twitter登录
    /**
     * GPG (1018) and KAKAO (1017) are declared out of numeric order. The values must stay
     * distinct, because they are switch case labels, and duplicate labels fail to compile.
     */
    public static final int PLATFORM_TYPE_GPG       = 1018; // google play game 登录
    public static final int PLATFORM_TYPE_KAKAO       = 1017; // kakao 登录
    /**
     * Only setTokenExpiredCallback treats 1000 as all platforms. Passed to init, it falls to the
     * default case and registers nothing.
     */
    public static final int PLATFORM_TYPE_ALL 	    = 1000; // 所有平台



    /**
     * 第三方SDK平台在资源文件中配置的key名称
     */
    public static final String PLATFORM_FB_APPID_KEYNAME_IN_RES = "facebook_app_id";
    /**
     * GPG and GP use the same resource name, so both platforms read the one configured value.
     */
    public static final String PLATFORM_GPG_APPID_KEYNAME_IN_RES = "googleplay_app_id";
    public static final String PLATFORM_GP_APPID_KEYNAME_IN_RES = "googleplay_app_id";
    public static final String PLATFORM_VK_APPID_KEYNAME_IN_RES = "com_vk_sdk_AppId";
    public static final String PLATFORM_LINE_APPID_KEYNAME_IN_RES = "line_channel_id";
    public static final String PLATFORM_INSTAGRAM_APPID_KEYNAME_IN_RES = "instagram_client_id";
    public static final String PLATFORM_TWITTER_APPID_KEYNAME_IN_RES = "twitter_key";
    /**
     * Twitter is the only platform given both an id name and a key name here, while Kakao has only
     * a key name.
     */
    public static final String PLATFORM_TWITTER_APPKEY_KEYNAME_IN_RES = "twitter_secret";
    public static final String PLATFORM_KAKAO_APPKEY_KEYNAME_IN_RES = "kakao_appkey";



    /**
     * 第三方SDK分享需要的平台类型(对应Share的请求)
     */
    public static final int SHARE_TYPE_INVALID      = 2000; //无效的分享平台
    public static final int SHARE_TYPE_QQ           = 2001; //QQ
    public static final int SHARE_TYPE_QZONE        = 2002; //QZone
    public static final int SHARE_TYPE_WB	        = 2003; //weibo
    public static final int SHARE_TYPE_WX	        = 2004; //WeChat
    public static final int SHARE_TYPE_FB	        = 2005; //FaceBook
    public static final int SHARE_TYPE_VK	        = 2006; //VK
    public static final int SHARE_TYPE_TWITTER     	= 2007; //Twitter
    public static final int SHARE_TYPE_LINE         = 2008; // line

    /**
     * 第三方SDK分享需要的内容类型
     */
    public static final int SHARE_CONTENT_TYPE_DEFAULT    = 3000; //默认
    public static final int SHARE_CONTENT_TYPE_MUSICE     = 3001; //音乐
    public static final int SHARE_CONTENT_TYPE_IMAGE      = 3002; //图片
    public static final int SHARE_CONTENT_TYPE_APP        = 3003; //应用
    public static final int SHARE_CONTENT_TYPE_VIDEO      = 3004; //视频
    public static final int SHARE_CONTENT_TYPE_TEXT       = 3005; //文本
    public static final int SHARE_CONTENT_TYPE_VOICE      = 3006; //语音
    public static final int SHARE_CONTENT_TYPE_WEB        = 3007; //web网页
    public static final int SHARE_CONTENT_TYPE_IMG_TEXT   = 3008; //图文
    /**
     * 第三方平台的包名
     */
   public static class ThirdPlatformPackageName {
       /**
        * Installed-app package names, kept apart from the resource key names above.
        */
       public static final String FACEBOOK_PACKAGE_NAME = "com.facebook.katana";
       public static final String VK_PACKAGE_NAME = "com.vkontakte.android";
       public static final String LINE_PACKAGE_NAME = "jp.naver.line.android";
       public static final String TWITTER_PACKAGE_NAME = "com.twitter.android";
   }

    public static final class LineLoginCode
    {
        // Line登陆回调
        public static final int LINE_LOGIN_CALLBACK_CORE = 8001;
    }

    /**
     * Package-private, so these keys are visible only inside com.fennolor.sharesdk.
     */
    static class WechatConstant {

        public static final String WX_code = "wx_code";
        public static final String WX_lang = "wx_lang";
        public static final String WX_country = "wx_country";
        public static final String WX_errCode = "wx_errCode";
        public static final String WX_errStr = "wx_errStr";
        public static final String WX_transaction = "wx_transaction";
        public static final String WX_respType = "wx_respType";
    }
}
