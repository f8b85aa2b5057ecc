/*
 * Handles the server reply to a request that unbinds the account whose openid is given at
 * construction. A successful reply carries the remaining bound accounts inside userData. From
 * these the handler picks which account becomes current, saves it through
 * FennoLorSDK.getAccountInfo() and passes the new account map to refreshAccountInfoCallBcak. It
 * then refreshes the screen when the caller is a ZLSDKBindAccountActivity and removes the unbound
 * openid from the stored account list. A non-zero rescode goes through the shared error checks and
 * then to an error dialog, and onError shows a dialog built from a resource string.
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

/**
 * Each instance serves one reply and holds the activity used for dialogs and the openid being
 * unbound.
 */
public class UnBindAccountResponse implements HttpResponseListener {

    private static final String TAG = UnBindAccountResponse.class.getSimpleName();

    /**
     * Owns the error dialogs and is type-checked after success to decide whether the bind screen
     * gets refreshData.
     */
    protected Activity mContext;
    // 解除绑定的openid
    protected String unbindOpenId = "";

    /**
     * A null openId makes unbindOpenId.equals(...) throw during success handling, and the catch
     * turns that into a parameter_error dialog.
     */
    public UnBindAccountResponse(Activity context, String openId) {
        mContext = context;
        unbindOpenId = openId;
    }

    @Override
    public void onResponse(String resp) {
        LogUtil.LogD("GetAccountBindInfoResponse=" + resp);
        // The reply is read as a flat string map, and userData is taken from it as JSON text and
        // parsed again below.
        Map<String, String> map = JSONUtil.getStringMap(resp);

        // 关闭等待框
        FennoLorSDK.closeDailog();

        // 接口访问返回值
        String rescode = map.get("rescode");
        // A missing or empty rescode falls through with no message and no account change.
        if (rescode != null && !"".equals(rescode)) {
            if (rescode.equals("0")) {
                try {
                    // 解析openid和token
                    String userData = StringUtil.formatString(map.get("userData"));
                    if (TextUtils.isEmpty(userData)) {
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

                    AccountKey accountKey = FennoLorSDK.getAccountInfo().getCurAccount();
                    JSONObject jo = null;
                    // When the current account is the one being unbound, the first remaining bound
                    // entry becomes current; an empty list makes get(0) throw into the catch.
                    if (unbindOpenId.equals(accountKey.getUserId())) { // 当前游戏账号openid是解除绑定openid的时候
                        jo = new JSONObject(listBindAccounts.get(0));
                    } else {
                        // Otherwise the handler looks for a bound entry whose showtype matches the
                        // show type of the current account.
                        String curType = FennoLorSDK.getAccountInfo().getShowType(accountKey) + "";
                        for (String stringJO : listBindAccounts) {
                            jo = new JSONObject(stringJO);
                            String jsonType = jo.getString("showtype");
                            if (AccountType.isSameType(curType, jsonType)) {
                                break;
                            }

                            // Resetting after each miss leaves jo non-null only when some entry
                            // matched; an empty list or no match leaves it null.
                            jo = null;
                        }
                    }

                    Map<String, String> newAccountMap = new HashMap<>();
                    String usertype;

                    // With no chosen entry, the token, openid, usertype and show fields come from
                    // the top level of the reply.
                    if (jo == null) {// 当前是游戏帐号未绑定任何第三方帐号
                        String token = StringUtil.formatString(map.get("token"));
                        String openId = StringUtil.formatString(map.get("openid"));

                        if (TextUtils.isEmpty(token) || TextUtils.isEmpty(openId)) {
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
                    } else {// 切换成选中的已绑定帐号
                        // The chosen entry supplies its own credentials, and jo.getString throws
                        // JSONException for any missing key, which lands in the catch.
                        String token = jo.getString("token");
                        String openId = jo.getString("openid");

                        if (TextUtils.isEmpty(token) || TextUtils.isEmpty(openId)) {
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

                    // usertype must parse as a decimal integer; otherwise Integer.valueOf throws
                    // before anything is saved or passed to the callback.
                    FennoLorSDK.getAccountInfo().saveAccountInfo(Integer.valueOf(usertype), newAccountMap);
                    FennoLorSDK.refreshAccountInfoCallBcak(newAccountMap);

                    // rsp参数
                    String newToken = StringUtil.formatString(map.get("token"));
                    // The top-level token and openid are checked only after the account is saved
                    // and the callback has run, so an empty value here skips only the screen
                    // refresh and the local removal.
                    String newOpenid = StringUtil.formatString(map.get("openid"));

                    if (TextUtils.isEmpty(newToken) || TextUtils.isEmpty(newOpenid)) {
                        FennoLorSDK.showShortToast("GetAccountBindInfoResponse get newToken or newOpenid is null!");
                        LogUtil.LogE(TAG + "GetAccountBindInfoResponse get newToken or newOpenid is null!");
                        return;
                    }
                    if (mContext instanceof ZLSDKBindAccountActivity) {
                        ((ZLSDKBindAccountActivity) mContext).refreshData(newToken, newOpenid, userData);
                    }
                    // Only the first stored account whose userid equals the unbound openid is
                    // removed, and the loop breaks at once so the list is not iterated after it
                    // changes.
                    if (unbindOpenId != null && !TextUtils.isEmpty(unbindOpenId)) {
                        List<AccountKey> accountTypeList = FennoLorSDK.getAccountInfo().getAccountList();
                        for (AccountKey key : accountTypeList) {
                            if (unbindOpenId.equals(key.getUserId())) {
                                FennoLorSDK.getAccountInfo().removeAccountType(key);
                                break;
                            }
                        }
                    }
                } catch (Exception e) {
                    // Any parse or lookup failure in the success path ends here with the generic
                    // parameter_error dialog.
                    Log.e("", "", e);
                    FennoLorSDK.showDailogError(mContext, FennoLorSDK.getResourceString("parameter_error"), "",
                            null);
                    LogUtil.LogE(TAG + "GetAccountBindInfoResponse get userData params error!");
                }
            } else {
                // 返回值不为0,查询错误
                if (FennoLorSDK.checkErrorType(rescode, null)) {
                    return;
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
                    LogUtil.LogD("GetAccountBindInfoResponse  error: " + rescode);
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
