/*
 * Handles the server reply after the current player binds an account from one of the SDK's bind or
 * register screens. On success it parses the bound-account list in userData and picks the entry
 * whose showtype matches the current login, using 1 when the current account is a guest. If no
 * entry matches, it falls back to the top-level reply fields. It then drops any guest record,
 * saves the result, notifies the game, finishes the calling activity unless that is the SDK
 * context or a ZLSDKActivity, and clears the first-login bind flag. Finally it passes the new
 * token and openid to the bind or register activity through bindFinish. Failed codes go through
 * FennoLorSDK's error checks before an error dialog is shown.
 */
package com.fennolor.sdk.plugin;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import com.fennolor.sdk.constant.ErrorConstant;
import com.fennolor.sdk.http.HttpResponseListener;
import com.fennolor.sdk.util.AccountKey;
import com.fennolor.sdk.util.AccountType;
import com.fennolor.sdk.util.JSONUtil;
import com.fennolor.sdk.util.LogUtil;
import com.fennolor.sdk.util.StringUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class UserCenterBindFennolorAccountResponse implements HttpResponseListener {

    private static final String TAG = UserCenterBindFennolorAccountResponse.class.getSimpleName();

    /**
     * Owns the dialogs, may be finished after success, and is type-checked to choose which screen
     * receives bindFinish.
     */
    protected Activity mContext;

    public UserCenterBindFennolorAccountResponse(Activity context) {
        mContext = context;
    }

    @Override
    public void onResponse(String resp) {
        LogUtil.LogD("UserCenterBindFennolorAccountResponse=" + resp);
        // The reply is read as a flat string map, and userData is taken from it as JSON text and
        // parsed again below.
        Map<String, String> map = JSONUtil.getStringMap(resp);

        // 关闭等待框
        FennoLorSDK.closeDailog();

        // 接口访问返回值
        String rescode = map.get("rescode");
        if (rescode != null && !"".equals(rescode)) {
            if (rescode.equals("0")) {// 绑定帐号成功

                try {
                    // 解析openid和token
                    String userData = StringUtil.formatString(map.get("userData"));
                    if (userData == null || TextUtils.isEmpty(userData)) {
                        FennoLorSDK.showShortToast("GetAccountBindInfoResponse get userData is null!");
                        return;
                    }

                    Map<String, String> uMap = JSONUtil.getStringMap(userData);
                    // Only the first entry of the userData object is used, and its value is parsed
                    // as a list of bound-account JSON strings; an empty object makes it.next()
                    // throw into the catch.
                    Iterator<Map.Entry<String, String>> it = uMap.entrySet().iterator();
                    Map.Entry<String, String> entry = it.next();
                    String jsonBindAccountList = entry.getValue();
                    List<String> listBindAccounts = JSONUtil.getStringList(jsonBindAccountList);

                    int showType;
                    // For a guest, the show type to match is fixed at 1 instead of being read
                    // through getShowType.
                    if (FennoLorSDK.getAccountInfo().isCurGuest()){
                        // 当前是游客帐号的情况
                        showType = 1;
                    }else {
                        AccountKey accountKey = FennoLorSDK.getAccountInfo().getCurAccount(); // 获取当前登陆的游戏帐号
                        showType = FennoLorSDK.getAccountInfo().getShowType(accountKey); // 获取当前登陆的游戏帐号的类型
                    }
                    JSONObject jo = null;
                    // The loop keeps the first entry whose showtype matches, and jo is reset after
                    // each miss, so it stays null when the list is empty or nothing matches.
                    for (String stringJO : listBindAccounts) {
                        jo = new JSONObject(stringJO);
                        String jsonType = jo.getString("showtype");
                        if (AccountType.isSameType(jsonType, "" + showType)) {
                            break;
                        }

                        jo = null;
                    }

                    Map<String, String> newAccountMap = new HashMap<>();
                    String usertype;

                    // With no matching entry, the token, openid, usertype and show fields come
                    // from the top level of the reply.
                    if (jo == null) {// 没有与当前帐号类型相同的已绑定帐号
                        String token = StringUtil.formatString(map.get("token"));
                        String openId = StringUtil.formatString(map.get("openid"));

                        if (token == null || TextUtils.isEmpty(token) || openId == null
                                || TextUtils.isEmpty(openId)) {
                            FennoLorSDK.showShortToast("GetAccountBindInfoResponse get token or openid is null!");
                            LogUtil.LogE(TAG + "GetAccountBindInfoResponse get token or openid is null!");
                            return;
                        }
                        usertype = StringUtil.formatString(map.get("usertype"));

                        newAccountMap.put("token", token);
                        newAccountMap.put("userid", openId);
                        newAccountMap.put("usertype", usertype);
                        newAccountMap.put("username", StringUtil.formatString(map.get("showname")));
                        newAccountMap.put("showname", StringUtil.formatString(map.get("showname")));
                        newAccountMap.put("showtype", StringUtil.formatString(map.get("showtype")));
                    } else {// 使用与当前帐号类型相同的已绑定帐号
                        // A matching entry supplies its own credentials, and jo.getString throws
                        // JSONException for any missing key, which lands in the catch.
                        String token = jo.getString("token");
                        String openId = jo.getString("openid");

                        if (token == null || TextUtils.isEmpty(token) || openId == null
                                || TextUtils.isEmpty(openId)) {
                            FennoLorSDK.showShortToast("GetAccountBindInfoResponse get token or openid is null!");
                            LogUtil.LogE(TAG + "GetAccountBindInfoResponse get token or openid is null!");
                            return;
                        }
                        usertype = StringUtil.formatString(jo.getString("usertype"));

                        newAccountMap.put("token", token);
                        newAccountMap.put("userid", openId);
                        newAccountMap.put("usertype", usertype);
                        newAccountMap.put("showname", StringUtil.formatString(jo.getString("showname")));
                        newAccountMap.put("showtype", StringUtil.formatString(jo.getString("showtype")));
                    }

                    // uni_userid always comes from the top-level userid, whichever branch filled
                    // the rest of the map.
                    newAccountMap.put("uni_userid", StringUtil.formatString(map.get("userid")));
                    if (map.containsKey("userData")) {
                        newAccountMap.put("userData", StringUtil.formatString(map.get("userData")));
                    }

                    // The guest record is removed before the new account is saved, so the guest is
                    // already gone from the stored accounts when the bound account is added.
                    if (FennoLorSDK.getAccountInfo().isCurGuest()){
                        // 去掉游客帐号
                        FennoLorSDK.getAccountInfo().removeGuest();
                    }
                    // usertype must parse as a decimal integer; otherwise Integer.valueOf throws
                    // before the save, the callback and everything after it.
                    FennoLorSDK.getAccountInfo().saveAccountInfo(Integer.valueOf(usertype), newAccountMap);
                    FennoLorSDK.refreshAccountInfoCallBcak(newAccountMap);
                    // The calling screen is finished right after the save, before the token check
                    // and the bindFinish call below.
                    if (mContext != FennoLorSDK.mContext && !(mContext instanceof ZLSDKActivity)) {
                        FennoLorSDK.finishActivity(mContext);
                    }
                    // The first-login bind flag is cleared as soon as the save succeeds, even if
                    // the token check below then returns early.
                    if (FennoLorSDK.is_bind_account_flag) {// 第一次登录绑定
                        FennoLorSDK.is_bind_account_flag = false;
                    }

                    // rsp参数
                    String newToken = StringUtil.formatString(map.get("token"));
                    String newOpenid = StringUtil.formatString(map.get("openid"));

                    // The top-level token and openid are checked only after the account is saved,
                    // so an empty value here skips only the bindFinish call.
                    if (newToken == null || TextUtils.isEmpty(newToken) || newOpenid == null
                            || TextUtils.isEmpty(newOpenid)) {
                        FennoLorSDK.showShortToast("GetAccountBindInfoResponse get newToken or newOpenid is null!");
                        LogUtil.LogE(TAG + "GetAccountBindInfoResponse get newToken or newOpenid is null!");
                        return;
                    }
                    // Only the bind and register activities receive bindFinish, and any other
                    // caller gets no further callback.
                    if (mContext instanceof ZLSDKBindFennolorAccountActivity) {
                        ZLSDKBindFennolorAccountActivity bindActivity = (ZLSDKBindFennolorAccountActivity) mContext;
                        bindActivity.bindFinish(newToken, newOpenid, userData);
                    } else if (mContext instanceof ZLSDKRegisterFennolorAccountActivity){
                        ZLSDKRegisterFennolorAccountActivity registerActivity = (ZLSDKRegisterFennolorAccountActivity)mContext;
                        registerActivity.bindFinish(newToken, newOpenid, userData);
                    }
                } catch (Exception e) {
                    // Any parse or lookup failure in the success path ends here with the generic
                    // parameter_error dialog.
                    Log.e("", "", e);
                    FennoLorSDK.showDailogError(mContext, FennoLorSDK.getResourceString("parameter_error"), "",
                            null);
                }

            } else {
                //获取当前类型的后端showtype
                String showType = StringUtil.formatString(map.get("showtype"));

                // With rescode 10170 and a showtype in the reply, the context-aware overload
                // receives that showtype; any other code passes through both general checks, and
                // either one can consume it by returning true.
                if(showType != null && !TextUtils.isEmpty(showType) && "10170".equals(rescode)){
                    if (FennoLorSDK.checkErrorType(mContext, rescode, showType, null)) {
                        return;
                    }
                }else{
                    if (FennoLorSDK.checkErrorType(rescode, null)) {
                        return;
                    }
                    if (FennoLorSDK.checkErrorType(mContext, rescode, map, null, null)) {
                        return;
                    }
                }

                // For 10072 a non-empty err_messige is shown as is; otherwise the text comes from
                // ErrorConstant.GetErrorDesc with the optional messige field.
                if ("10072".equals(rescode)) {
                    String agedMes = map.get("err_messige");
                    if (agedMes == null || "".equals(agedMes)) {
                        String information = "";
                        if (map.containsKey("messige")) {
                            information = map.get("messige");
                        }
                        FennoLorSDK.showDailogError(mContext, ErrorConstant.GetErrorDesc(rescode, information), "", null);
                    } else {
                        FennoLorSDK.showDailogError(mContext, agedMes, "", null);
                    }
                } else {
                    String information = "";
                    if (map.containsKey("messige")) {
                        information = map.get("messige");
                    }
                    FennoLorSDK.showDailogError(mContext, ErrorConstant.GetErrorDesc(rescode, information), "", null);
                    LogUtil.LogD("UserCenterBindFennolorAccountResponse  error: " + rescode);
                }
            }
        }
    }

    @Override
    public void onError(String resp) {
        // resp is used as the name of a string resource, so the dialog shows the text stored under
        // that name.
        FennoLorSDK.showDailogError(mContext, FennoLorSDK.getResourceString(resp), "", null);
    }
}
