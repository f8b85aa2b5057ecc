/*
 * Classifies accounts for display and comparison: accountType is a bit set tested with masks by
 * the isX helpers, while showtype is a single server-assigned code mapped to an icon name or a
 * platform label. getShowTypeIcon and getShowTypePlatFormStr each chain equality checks and fall
 * back to a default for unmatched codes. isSameType treats the three string codes accepted by
 * isFennolorAccount as one platform. All members are static.
 */
package com.fennolor.sdk.util;

import com.fennolor.sdk.plugin.FennoLorSDK;

public class AccountType {
    public static String TAG = "AccountType ";

    //用于生成显示的icon，如果有新的类型，必须在这儿增加对，否则显示可能有问题
    public static final String guestIcon = "sdk_img_icon_yk";
    public static final String guestIconSelect = "zl_sdk_switch_account_guest_icon";
    public static final String guestDesc = "";
    public static final String wechatIcon = "sdk_img_icon_wechat";
    public static final String wechatIconSelect = "sdk_img_icon_wechat_select";
    public static final String emailIcon = "sdk_img_icon_email";
    public static final String emailIconSelect = "sdk_img_icon_email_select";
    public static final String googleIcon = "sdk_img_icon_google";
    public static final String googleIconSelect = "zl_sdk_switch_account_google_icon";
    public static final String googlegameIconSelect = "zl_sdk_switch_account_google_game_icon";
    public static final String facebookIcon = "sdk_img_icon_facebook";
    public static final String facebookIconSelect = "zl_sdk_switch_account_facebook_icon";
    public static final String phoneIcon = "sdk_img_zhuce_icon_ip";
    public static final String phoneIconSelect = "sdk_img_zhuce_icon_ip_select";
    public static final String userIcon = "sdk_img_user";
    public static final String userIconSelect = "zl_sdk_account_fennolor_icon";
    public static final String userIconSelectSZN = "zl_sdk_szn_icon";
    public static final String closeIcon = "sdk_img_icon_close";
    public static final String vkIcon = "sdk_img_icon_vk";
    public static final String vkIconSelect = "zl_sdk_switch_account_vk_icon";

    /**
     * For twitter, line, instagram and kakao the plain and Select names hold the same string.
     */
    public static final String twitterIcon = "zl_sdk_switch_account_twitter_icon";
    public static final String twitterIconSelect = "zl_sdk_switch_account_twitter_icon";
    public static final String lineIcon = "zl_sdk_switch_account_line_icon";
    public static final String lineIconSelect = "zl_sdk_switch_account_line_icon";
    public static final String instagramIcon = "zl_sdk_switch_account_instagram_icon";
    public static final String instagramIconSelect = "zl_sdk_switch_account_instagram_icon";

    public static final String kakaoIcon = "zl_sdk_switch_account_kakao_icon";
    public static final String kakaoIconSelect = "zl_sdk_switch_account_kakao_icon";


    //用户UI显示区分用
    public static final int guestType = 0x00000001;
    /**
     * Each flag is one bit, so one accountType can combine several, e.g. 0x12 is a third-party
     * account with a bound cellphone; each isX helper tests a single bit.
     */
    public static final int bindCellphoneType = 0x00000002;
    public static final int bindEmailType = 0x00000004;
    public static final int thirdaccountType = 0x00000010;
    public static final int realnameType = 0x00000020;
    public static final int minorAccountType = 0x00000040;
    /**
     * Zero means no flag is set; isCommonUser tests for exactly this value, so any set bit,
     * forbidenType included, makes the user not common.
     */
    public static final int commonType = 0x00000000;
    public static final int forbidenType = 0x00000008;

    //服务器端返回的showtype标识，用于区分wechat,email等

    public static final int common_showtype = 1;
    /**
     * Showtype codes are whole values compared with ==, not bit flags; 10 and 11 are not assigned
     * here.
     */
    public static final int cellphone_showtype = 2;
    public static final int email_showtype = 3;
    public static final int guest_showtype = 4;
    public static final int wechat_showtype = 5;
    public static final int facebook_showtype = 6;
    public static final int google_showtype = 7;
    public static final int vk_showtype = 8;
    public static final int gamnecenter_showtype = 9;
    
    /**
     * Declared out of numeric order; lookups match by value, so the order of these lines has no
     * effect.
     */
    public static final int googlegame_showtype = 17; //google 游戏登录类型
    public static final int kakao_showtype = 16; //kakao 登录类型
    public static final int line_showtype = 12;
    public static final int apple_showtype = 15;
    public static final int twitter_showtype = 14;
    public static final int instagram_showtype = 13;

    public static boolean isCommonUser(int accountType){
        if(accountType == commonType){
            return true;
        }else{
            return false;
        }
    }
    
    /**
     * Masks out one bit so other flags do not matter: 0x11 and 0x01 are both guests, while 0x10 is
     * not.
     */
    public static boolean isGuestUser(int accountType){
        if(guestType == (accountType & guestType)){
            return true;
        }else{
            return false;
        }
    }

    //区分google play game用户
    public static boolean isGooglePlayGames(int showtype) {
        if (googlegame_showtype == showtype) {
            return true;
        } else {
            return false;
        }
    }
    
    public static boolean isBindCellphone(int accountType){
        if(bindCellphoneType == (accountType & bindCellphoneType)){
            return true;
        }else{
            return false;
        }
    }
    
    public static boolean isBindEmail(int accountType){
        if(bindEmailType == (accountType & bindEmailType)){
            return true;
        }else{
            return false;
        }
    }
    
    /**
     * AccountSaveInfo.getRecentGooglePlayGamesName uses this bit to pick candidate accounts before
     * reading their stored showtype.
     */
    public static boolean isThirdAccount(int accountType){
        if(thirdaccountType == (accountType & thirdaccountType)){
            return true;
        }else{
            return false;
        }
    }

    /**
     * Unknown showtypes, including apple_showtype and gamnecenter_showtype, keep the default user
     * icon. For common_showtype, the choice also depends on FennoLorSDK.isSznFlag().
     */
    public static String getShowTypeIcon(int showtype){
        LogUtil.LogD(TAG + "getShowTypeIcon:" + showtype);
        // userIconSelect is the result for every code the chain below does not match.
        String icon = userIconSelect;
        if(common_showtype == showtype){
            if(FennoLorSDK.isSznFlag()){
                icon = userIconSelectSZN;
            }else{
                icon = userIconSelect;
            }
        }else if(cellphone_showtype == showtype){
            icon = phoneIconSelect;
        }else if(email_showtype == showtype){
            icon = emailIconSelect;
        }else if(guest_showtype == showtype){
            icon = guestIconSelect;
        }else if(wechat_showtype == showtype){
            icon = wechatIconSelect;
        }else if(facebook_showtype == showtype){
            icon = facebookIconSelect;
        }else if(google_showtype == showtype){
            icon = googleIconSelect;
        }else if(vk_showtype == showtype){
            icon = vkIconSelect;
        }else if(twitter_showtype == showtype){
            icon = twitterIconSelect;
        } else if (line_showtype == showtype){
            icon = lineIconSelect;
        } else if (instagram_showtype == showtype){
            icon = instagramIconSelect;
        } else if (kakao_showtype == showtype){
            icon = kakaoIconSelect;
        } else if (googlegame_showtype == showtype){ //google play game 登陆后的游戏头像的中心图片显示
            icon = googlegameIconSelect;
        }
        return icon;
    }

    //自定义caption对应显示的平台
    public static String getShowTypePlatFormStr(int showtype){
        LogUtil.LogD(TAG + "getShowTypePlatFormStr:" + showtype);
        // Codes 1 to 4 share the ZALMEMEX label; any code not listed, such as kakao, line or
        // googlegame, gives the empty string.
        String platformStr = "";
        if(common_showtype == showtype){
            platformStr = ZALMEMEX;
        }else if(cellphone_showtype == showtype){
        	platformStr = ZALMEMEX;
        }else if(email_showtype == showtype){
        	platformStr = ZALMEMEX;
        }else if(guest_showtype == showtype){
        	platformStr = ZALMEMEX;
        }else if(wechat_showtype == showtype){
            // The wechat case returns the value of wechatIconSelect rather than one of the label
            // constants at the end of the class.
            platformStr = wechatIconSelect;
        }else if(facebook_showtype == showtype){
            platformStr = FACEBOOK;
        }else if(google_showtype == showtype){
        	platformStr = GOOGLE;
        }else if(gamnecenter_showtype == showtype){
        	platformStr = GAMECENTER;
        }
        return platformStr;
    }

    //判断两个平台类型是否同类
    public static boolean isSameType(String curPlatform, String thirdData){
    	if(curPlatform.equals(thirdData)){
    		return true;
    	}else if(isFennolorAccount(curPlatform) && isFennolorAccount(thirdData)){
    		return true;
    	}else{
    		return false;
    	}
    }

    /**
     * desc:判断subtype是否是内部使用的平台type
     */
    public static boolean isFennolorAccount(String subtype){
		if("1".equals(subtype)){
			return true;
		} else if("2".equals(subtype)){
			return true;
		} else if("3".equals(subtype)){
			return true;
		} else {
			return false;
		}
    }

    /**
     * Labels returned by getShowTypePlatFormStr; as compile-time constants they can be used above
     * their declaration.
     */
    public static final String ZALMEMEX = "ZALMEMEX";
    public static final String FACEBOOK = "FACEBOOK";
    public static final String GOOGLE = "GOOGLE";
    public static final String GAMECENTER = "GAMECENTER";
}
