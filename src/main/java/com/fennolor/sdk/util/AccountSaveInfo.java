/*
 * Keeps a small per-device account history in SharedPreferences: each account's field map is
 * stored as JSON under its AccountKey's key string, and a JSON list of serialized AccountKeys
 * under _PLATFORM_ORDER records the order, most recent first. Writers such as saveAccountInfo,
 * pollFirst and removeAccountType rebuild that list through getAccountList and write it back in
 * the same editor as the account data, while readers like getCurAccount and getGuestAccount walk
 * it from the front. The preferences handle and the login flag are static, so every instance
 * shares them, and the last constructor or reSetSharedPreferences call decides which file all
 * instances use. Signature, expiry and free-form key/value entries live in the same file.
 */
package com.fennolor.sdk.util;

import android.content.SharedPreferences;
import android.util.Log;

import com.fennolor.log.ZLLog;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/* 账号信息管理类 */

public class AccountSaveInfo {
    private static final String TAG="AccountSaveInfo";
    /**
     * Static and replaced by each constructor call, so it must be set before any method runs;
     * while it is null every read or write throws.
     */
    private static SharedPreferences mAccountInfo = null;
    /**
     * Held in memory only and never written to the preferences, so it starts as false again in a
     * new process.
     */
    private static boolean mIsLogined = false; //是否已登录
    /**
     * Preferences key of the JSON list of serialized AccountKeys; index 0 is the current account.
     */
    private static final String OrderKey = "_PLATFORM_ORDER";
    /**
     * saveAccountInfo trims the order list back to this many entries.
     */
    private static final int Max_Count = 10; //最大缓存账号数量
    public static final String SaveSignatureKey = "SIGNATURE"; //安全签名存储key
    public static final String SaveSignLifeKey = "SIGN_LIFE"; //安全签名生命周期存储key
    public AccountSaveInfo(SharedPreferences mSharedPreference)
    {
        // Overwrites the shared static handle, which also changes the file used by instances
        // created earlier.
        mAccountInfo = mSharedPreference;
    }

    /*刷新本地的sharedpreference对象*/
    public void reSetSharedPreferences(SharedPreferences mSharedPreferences){
        mAccountInfo = mSharedPreferences;
    }

    /*设置是否已登录*/
    public void setIsLogined(boolean isLogined) {
        mIsLogined = isLogined;
    }
    
    /*获取是否已登录*/
    public boolean isLogined() {
        return mIsLogined;
    }
    
    public Map<String, String> getAccountInfo(int showtype, String userid){
        AccountKey accountKey = new AccountKey(showtype, userid);
        return getAccountMap(accountKey);
    }
    
    /**
     * Never returns null: a null key, a null user id or no stored entry all yield an empty map, so
     * callers may call get on the result directly.
     */
    public Map<String, String> getAccountMap(AccountKey accountKey){
        Map<String, String> userMap = new HashMap<String, String>();
        if(accountKey != null && accountKey.getUserId() != null){
            String strAccount = mAccountInfo.getString(accountKey.getKeyString(), "");
            if(strAccount.equals("")){
                LogUtil.LogE(TAG + "getAccountType accountType is empty !");
                return userMap;
            }
            // The stored value is the JSON that saveAccountInfo wrote from the caller's map.
            userMap.putAll(JSONUtil.getStringMap(strAccount));
        }else{
            LogUtil.LogE(TAG + "getAccountType accountKey or userId is null !");
        }
        return userMap;
    }

    /*验证游客登录用户名是否有效*/
    public boolean checkGuestUser(String userName) {
        if (userName != null && !"".equals(userName)) {
            // Only the guest entry nearest the front of the order list is compared, so an older
            // guest id gives false.
            AccountKey guestAccountKey = getGuestAccount();
            if (guestAccountKey == null) {
                LogUtil.LogE(TAG + "guestAccountKey is null !");
                return false;
            }

            Map<String, String> accountTypeMap = getAccountMap(guestAccountKey);
            if (accountTypeMap == null) {
                LogUtil.LogE(TAG + "map is null !");
                return false;
            }

            if (userName.equals(accountTypeMap.get("userid"))) {
                return true;
            }
        } else {
            LogUtil.LogE(TAG + "userName is null !");
            return false;
        }
        return false;
    }

    /**
     * Each AccountKey becomes its own JSON string, so the stored order is a JSON array of strings
     * that getAccountList parses back with AccountKey.fromJson; a null or empty list is written as
     * an empty array rather than removing the key.
     */
    private String getJsonString(List<AccountKey> accountKeyList){
        List<String> resultList = new ArrayList<String>();
        if(accountKeyList == null || accountKeyList.isEmpty()){
            return JSONUtil.toJsonString(resultList);
        }
        
        for(AccountKey eachAccountKey : accountKeyList){
            resultList.add(eachAccountKey.toJson());
        }
        return JSONUtil.toJsonString(resultList);
    }

    /*将指定账户信息移动到范围最上方,并变更本地账户数据*/
    public boolean pollFirst(AccountKey accountKey){
    	if(accountKey == null){
            return false;
        }

        List<AccountKey> orderList = getAccountList();
        if(orderList != null && orderList.contains(accountKey)){
            orderList.remove(accountKey);
            orderList.add(0, accountKey);
        }else{
            return false;
        }

        SharedPreferences.Editor edit = mAccountInfo.edit();
        edit.putString(OrderKey, getJsonString(orderList));
        edit.apply();
        return true;
    }
    
    /**
     * The key is built from showtype and the map's userid, and List.remove drops any entry equal
     * to it first, so re-saving the same account moves it to the front instead of listing it
     * twice.
     */
    public boolean saveAccountInfo(int showtype, Map<String, String> map){
        if(map == null || map.isEmpty()){
            LogUtil.LogE(TAG + "saveAccountInfo map is error !");
            return false;
        }

        if(showtype < 0){
            LogUtil.LogE(TAG + "saveAccountTypeInfo accountType is error !");
            return false;
        }

        String userId = map.get("userid");
        if(StringUtil.isEmpty(userId)){
            LogUtil.LogE(TAG + "saveAccountInfo userId error !");
            return false;
        }

        AccountKey key = new AccountKey(showtype, userId);
        List<AccountKey> accountKeyList = getAccountList();
        accountKeyList.remove(key);
        accountKeyList.add(0, key);

        SharedPreferences.Editor edit = mAccountInfo.edit();
        // Example: with 10 stored accounts a new one makes 11, so the entry at index 10, the
        // oldest, loses both its order entry and its data. At most one entry is dropped per call.
        if(accountKeyList.size() > Max_Count){
            AccountKey lastKey = accountKeyList.get(Max_Count);
            edit.remove(lastKey.getKeyString());
            accountKeyList.remove(lastKey);
        }
        // The data, the trim and the new order are recorded in one editor and applied together.
        edit.putString(key.getKeyString(), JSONUtil.toJsonString(map));
        edit.putString(OrderKey, getJsonString(accountKeyList));

        edit.apply();
        return true;
    }
    /**
     * Deletes the account's data and rewrites the order list without it; a key that is not in the
     * list still causes the unchanged list to be written again.
     */
    public boolean removeAccountType(AccountKey accountKey){
        if(accountKey == null){
            LogUtil.LogE(TAG + "removeAccountType accountKey is null !");
            return false;
        }
    	
    	List<AccountKey> accountKeyList = getAccountList();
        accountKeyList.remove(accountKey);
        
        SharedPreferences.Editor edit = mAccountInfo.edit();
        edit.remove(accountKey.getKeyString());
        edit.putString(OrderKey, getJsonString(accountKeyList));
        
        edit.apply();
        return true;
    }
    
    public List<AccountKey> getAccountList(){
        List<AccountKey> result = new ArrayList<AccountKey>();

        // A missing order key means nothing has been saved yet and gives an empty mutable list;
        // callers such as saveAccountInfo add to and remove from the result without a null check.
        String strAccountOrder = mAccountInfo.getString(OrderKey, "");
        if (strAccountOrder.equals("")) {
            LogUtil.LogE(TAG + " getAccountList orderString is empty !");
            return result;
        }

        List<String> strs = JSONUtil.getStringList(strAccountOrder);
        // Entries that AccountKey.fromJson returns as null are skipped instead of failing the
        // whole list.
        for(String each : strs){
            AccountKey key = AccountKey.fromJson(each);
            if(key != null){
                result.add(key);
            }
        }

        return result;
    }
    /**
     * description:获取最近一次使用google play games登陆的名字
     */
    public String getRecentGooglePlayGamesName(){
		// Scans accounts from most to least recent and returns for the first third-party account
		// whose stored showtype equals googlegame_showtype.
		try {
			String orderStr = mAccountInfo.getString(OrderKey, "");
			if (orderStr.equals("")) {
				ZLLog.getInstance().d(TAG+" getGooglePlayGamesName orderStr is empty!");
				return null;
			}
			List<String> strs = JSONUtil.getStringList(orderStr);
			for (String each : strs) {
				AccountKey key = AccountKey.fromJson(each);
				if (key != null) {
					if (AccountType.isThirdAccount(key.getAccountType())) {
						Map<String, String> map = getAccountMap(key);
						String strshowTye = map.get("showtype");
						String sdkshowname = map.get("showname");
						if (strshowTye != null && sdkshowname != null) {
							int showtype = Integer.parseInt(strshowTye);
							if (AccountType.isGooglePlayGames(showtype)) {
								// Returns the segment after the first underscore, e.g. showname
								// "gp_player" gives "player" and "a_b_c" gives "b"; a showname
								// with no underscore throws ArrayIndexOutOfBoundsException, which
								// is caught below.
								return sdkshowname.split("_")[1];
							}
						} else {
							ZLLog.getInstance().d(TAG+" getGooglePlayGamesName showtype is empty or showname is empty!");
						}
					}
				} else {
					ZLLog.getInstance().d(TAG+" getGooglePlayGamesName accountKey is empty!");
				}
			}
		} catch (Exception e) {
					// Any exception, including a non-numeric showtype, ends the whole scan with
					// null instead of moving on to older accounts.
					Log.w(TAG, "getGooglePlayGamesName--", e);
			}
		return null;
    }

    /**
     * Returns the guest account nearest the front of the order list, or null if no entry has the
     * guest bit set.
     */
    public AccountKey getGuestAccount(){
        List<AccountKey> accountList = getAccountList();
        if(accountList == null || accountList.isEmpty()){
            return null;
        }

        for(AccountKey each : accountList){
            if(AccountType.isGuestUser(each.getAccountType())){
                return each;
            }
        }
        
        return null;
    }
    
    /**
     * The current account is the front of the order list, i.e. the one last saved or moved there
     * by pollFirst.
     */
    public AccountKey getCurAccount(){
        List<AccountKey> accountList = getAccountList();
        if(accountList == null || accountList.isEmpty()){
            return null;
        }
        
        return accountList.get(0);
    }

    public boolean isCurGuest(){
        AccountKey curAccount = getCurAccount();
        if(curAccount == null){
            return false;
        }else{
            return AccountType.isGuestUser(curAccount.getAccountType());
        }
    }

    /**
     * With no guest stored, the null key reaches removeAccountType, which logs and writes nothing.
     */
    public void removeGuest(){
        AccountKey accountKey = getGuestAccount();
        removeAccountType(accountKey);
    }

    /**
     * Builds the session JSON from the given map, or from the current account's stored map when
     * the argument is null or empty.
     */
    public String getAccountInfoStr(Map<String, String> map){
        Map<String, String> platform = null;
        if(map == null || map.isEmpty()){
        	platform = getAccountMap(getCurAccount());
        }else{
        	platform = map;
        }
        if(platform == null || platform.isEmpty()){
            LogUtil.LogE(TAG + "getSession platform is null !");
            return "";
        }

        try {
	        // Only the listed fields are copied, each passed through StringUtil.formatString;
	        // other stored fields such as realname are left out.
	        Map<String, String> accountinfo = new HashMap<String, String>();
	        if(platform.containsKey("uni_userid")){
	            accountinfo.put("uni_userid", StringUtil.formatString(platform.get("uni_userid")));
	        }
            if(platform.containsKey("userid")){
                accountinfo.put("userid", StringUtil.formatString(platform.get("userid")));
            }
            if(platform.containsKey("usertype")) {
                accountinfo.put("usertype", StringUtil.formatString(platform.get("usertype")));
            }
            if(platform.containsKey("token")) {
                accountinfo.put("token", StringUtil.formatString(platform.get("token")));
            }
            if(platform.containsKey("deviceId")) {
                accountinfo.put("deviceId", StringUtil.formatString(platform.get("deviceId")));
            }
            if(platform.containsKey("username")) {
                accountinfo.put("username", StringUtil.formatString(platform.get("username")));
            }
            if(platform.containsKey("nickname")) {
                accountinfo.put("nickname", StringUtil.formatString(platform.get("nickname")));
            }
            if(platform.containsKey("showtype")) {
                accountinfo.put("showtype", StringUtil.formatString(platform.get("showtype")));
            }
            if(platform.containsKey("showname")) {
                accountinfo.put("showname", StringUtil.formatString(platform.get("showname")));
            }
            if(platform.containsKey("cellphone")) {
                accountinfo.put("cellphone", StringUtil.formatString(platform.get("cellphone")));
            }
            if(platform.containsKey("last_logintime")) {
                accountinfo.put("last_logintime", StringUtil.formatString(platform.get("last_logintime")));
            }
            //支持userData透传通道
			if(platform.containsKey("userData")) {
				accountinfo.put("userData", StringUtil.formatString(platform.get("userData")));
			}
            Map<String, String> returnMap = new HashMap<String, String>();
            // accountinfo holds a JSON string nested inside the outer JSON rather than an object,
            // so readers parse twice; accountype is taken without formatString and is null when
            // usertype is absent.
            returnMap.put("accountinfo", JSONUtil.toJsonString(accountinfo));
            returnMap.put("accountype", platform.get("usertype"));
            return JSONUtil.toJsonString(returnMap);

        } catch (Exception e) {
            Log.e("", "", e);
            LogUtil.LogE(TAG + "getAccountInfoStr get account info data error!");
        }
        // Reached when building the JSON throws.
        return "";
    }
    
    /**
     * Reads the stored username field, not a nickname field.
     */
    public String getNickname(AccountKey key){
        if(key == null){
            return "";
        }
        Map<String, String> map = getAccountMap(key);
        return StringUtil.formatString(map.get("username"));
    }
    
    public String getShowName(AccountKey key){
        if(key == null){
            return "";
        }
        Map<String, String> map = getAccountMap(key);
        // Prefers showname and falls back to username when showname is empty.
        String name = StringUtil.formatString(map.get("showname"));
        if(!name.equals("")){
            return name;
        }
        
        return StringUtil.formatString(map.get("username"));
    }
    
    /**
     * Returns 0 for a null key, a missing showtype or one that Integer.parseInt rejects; 0 matches
     * no showtype constant in AccountType.
     */
    public int getShowType(AccountKey key){
        if(key == null){
            return 0;
        }
        Map<String, String> map = getAccountMap(key);
        String showtype = StringUtil.formatString(map.get("showtype"));
        if(showtype.isEmpty()){
            return 0;
        }
        
        int result = 0;
        try {
            result = Integer.parseInt(showtype);
        } catch (NumberFormatException e) {
            Log.e("", "", e);
        }
        return result;
    }

    public String getBaseName(AccountKey key){
        if(key == null){
            return "";
        }
        Map<String, String> map = getAccountMap(key);
        return StringUtil.formatString(map.get("realname"));
    }
    
    public String getSaveToken(AccountKey key){
    	if(key == null){
            return "";
        }
    	Map<String, String> map = getAccountMap(key);
        String token = StringUtil.formatString(map.get("token"));

        return token;
    }

    public String getGuestToken(){
        List<AccountKey> accountList = getAccountList();
        for(AccountKey each : accountList){
            if(AccountType.isGuestUser(each.getAccountType())){
                Map<String, String> map = getAccountMap(each);
                return StringUtil.formatString(map.get("token"));
            }
        }
        return "";
    }
    /**
     * Unlike getSaveToken there is no null check or formatString; a null key gives an empty map,
     * so the result is null rather than empty when no token is stored.
     */
    public String getToken(AccountKey key){
        Map<String, String> map = getAccountMap(key);
        String token = map.get("token");

        return token;
    }

    public String getSaveSignature(){
        String saveSignature = mAccountInfo.getString(SaveSignatureKey,"");
        if (saveSignature.equals("")) {
            LogUtil.LogE(TAG + "saveSignature is empty !");
            return "";
        }else {
            return saveSignature;
        }
    }

    /**
     * The stored value is an absolute expiry in epoch seconds written by SaveSignLife and is
     * returned only while it is not yet past, e.g. stored 4600 with the clock at 5000 seconds
     * gives an empty string.
     */
    public String getSaveSignLife(){
        String saveSignLife = mAccountInfo.getString(SaveSignLifeKey,"");
        if (saveSignLife.equals("")) {
            LogUtil.LogE(TAG + "saveLife is empty !");
            return "";
        }else {
            Date date = null;
            date = new Date(System.currentTimeMillis());
            long nowtime = date.getTime() / 1000;
            // A non-numeric or out-of-int-range stored value makes parseInt throw to the caller.
            int savetime = Integer.parseInt(saveSignLife);
            if (savetime < nowtime){
                LogUtil.LogE(TAG + "timeout request for new signature!");
                return "";
            }
            return saveSignLife;
        }
    }

    /**
     * An empty or null signature is only logged; the write still happens.
     */
    public void SaveSignature(String signature){
        if (signature==null || signature.equals("")){
            LogUtil.LogE(TAG + " signature is empty !");
        }
        SharedPreferences.Editor edit = mAccountInfo.edit();
        edit.remove(SaveSignatureKey);
        edit.putString(SaveSignatureKey, signature);
        edit.apply();
    }

    public void SaveSignLife(String atferSeconds){
        if (atferSeconds==null || atferSeconds.equals("")){
            LogUtil.LogE(TAG + " sign life is empty !");
            return;
        }
        Date date = null;
        date = new Date(System.currentTimeMillis());
        // Turns a relative lifetime in seconds into an absolute epoch-second expiry, e.g. "3600"
        // with the clock at 1000 stores "4600"; parseInt throws on non-numeric input.
        long usetime = Integer.parseInt(atferSeconds) + (date.getTime() / 1000);
        SharedPreferences.Editor edit = mAccountInfo.edit();
        edit.remove(SaveSignLifeKey);
        edit.putString(SaveSignLifeKey, String.valueOf(usetime));
        edit.apply();
    }

    /**
     * Reads any key from the same file as the account data, so keys share one namespace with
     * _PLATFORM_ORDER, the account keys and the signature keys.
     */
    public String getLocalSaveInfo(String saveKey){
        if (saveKey==null || saveKey.equals("")){
            LogUtil.LogE(TAG + " saveKey is empty !");
            return "";
        }
        String saveInfo = mAccountInfo.getString(saveKey,"");
            if (saveInfo.equals("")) {
                LogUtil.LogE(TAG + " saveInfo is empty !");
                return "";
            } else {
                return saveInfo;
            }
        }

    /**
     * Empty keys and values are rejected, so an entry cannot be cleared through this method; a
     * saveKey equal to an account or order key overwrites that entry.
     */
    public Boolean saveLocalInfo(String saveKey,String saveInfo){
        if (saveKey==null || saveKey.equals("") || saveInfo==null || saveInfo.equals("")){
            LogUtil.LogE(TAG + " saveinfo is empty !");
            return false;
        }
        SharedPreferences.Editor edit = mAccountInfo.edit();
        edit.remove(saveKey);
        edit.putString(saveKey, saveInfo);
        edit.apply();
        return true;
    }

}
