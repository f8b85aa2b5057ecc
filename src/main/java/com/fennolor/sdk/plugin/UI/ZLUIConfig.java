/*
 * Keeps one shared list of platform names to hide on the login screen and applies it to views.
 * getInstance fills the list with five defaults, and setHidePlatformList and
 * removeHidePlatformList change it at runtime for every later pass. setSupportPlatformByServer
 * gets the ids to hide from getHideIds, which maps each name to a pair index through
 * getHideIndices and the getPlatformIndex overloads, then sizes the views left visible.
 * checkHideThirdLogin applies the same list to views keyed by name.
 */
package com.fennolor.sdk.plugin.UI;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.fennolor.log.ZLLog;
import com.fennolor.sdk.plugin.ThirdSDKUtils;
import com.fennolor.sdk.plugin.FennoLorSDK;
import com.fennolor.sdk.util.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;

public class ZLUIConfig {
    /**
     * Filled in getInstance, changed by the two synchronized mutators, and read by getHideIndices
     * and checkHideThirdLogin.
     */
    private List<String> mHidePlatformList = null;
    private static volatile ZLUIConfig mInstance;

    private  static int everyHeight = 40;

    private String registerType;

    public static final String REGISTER_TYPE_EMAIL = "email";
    public static final String REGISTER_TYPE_ALL = "all";


    /**
     * The list is filled on a local object before it is written to the volatile field, so no
     * caller sees an instance with an empty list.
     */
    public static ZLUIConfig getInstance() {
        if (mInstance == null) {
            synchronized (ZLUIConfig.class) {
                if (mInstance == null) {
                    ZLUIConfig config = new ZLUIConfig();
                    config.mHidePlatformList = new ArrayList<>();
                    config.mHidePlatformList.add(ThirdSDKUtils.PLATFORM_VK);
                    config.mHidePlatformList.add(ThirdSDKUtils.PLATFORM_LINE);
                    config.mHidePlatformList.add(ThirdSDKUtils.PLATFORM_INSTAGRAM);
                    config.mHidePlatformList.add(ThirdSDKUtils.PLATFORM_KAKAO);
                    config.mHidePlatformList.add(ThirdSDKUtils.PLATFORM_GPG);
                    mInstance = config;
                }
            }
        }
        return mInstance;
    }

    /**
     * 根据服务器配置设置每个第三方登录的长宽等信息.
     */
    public void setSupportPlatformByServer(boolean isHideAccount, LinearLayout layout, ArrayList<Integer> ids, int totalWidth) {
        int idSize = ids.size();
        List<Integer> listOrgin = new ArrayList<>();
        listOrgin.addAll(ids);
        // listSize is the number of ids left visible once the hidden ids are removed.
        List<Integer> listHide = getHideIds(isHideAccount, ids);
        int listSize = idSize - listHide.size();
        // When nothing is left to show, every listed view is set GONE and no sizes change.
        if(listSize < 1){
            for(Integer i : listOrgin){
                View view = layout.findViewById(i);
                if(view != null){
                    view.setVisibility(View.GONE);
                }
            }
            return;
        }

        int lines = (listSize + 1)/2;
        int width = (totalWidth - (lines-1))/lines;
        int showNum = 0;

        for(Integer i : listOrgin){
            View view = layout.findViewById(i);
            if(view != null){
                // Each found view is made visible first, so a view hidden by an earlier call shows
                // again once its platform leaves the list.
                view.setVisibility(View.VISIBLE);

                if(listHide.contains(i)){
                    LogUtil.LogD("ZLUIConfig setSupportPlatformByServerhide view id :" + i);
                    view.setVisibility(View.GONE);
                }else{
                    showNum++;

                    // Only the first view of each visible pair (the 1st, 3rd and so on) is
                    // resized, to width by everyHeight dp.
                    if(showNum % 2 != 0){
                        ViewGroup.LayoutParams param = view.getLayoutParams();
                        // width and everyHeight are read as dp and turned into pixels with the
                        // current SDK context's display metrics.
                        param.width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, width, FennoLorSDK.getCurContext().getResources().getDisplayMetrics());
                        param.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, everyHeight, FennoLorSDK.getCurContext().getResources().getDisplayMetrics());
                        view.setLayoutParams(param);
                    }
                }
            }
        }
    }

    /**
     * Appends without checking for repeats; removeHidePlatformList drops every copy of a name at
     * once, since removeAll removes all matches.
     */
    public synchronized void setHidePlatformList(List<String> platform) {
        this.mHidePlatformList.addAll(platform);
    }

    public synchronized void removeHidePlatformList(List<String> list) {
        this.mHidePlatformList.removeAll(list);
    }

    /**
     * Returns the field itself, so changes made through the result affect later hide decisions.
     */
    public List<String> getSdkCheckHidePlatformList() {
        return mHidePlatformList;
    }

    /**
     * Turns pair indices into view ids: pair n covers positions 2n and 2n+1 of ids. Positions
     * outside ids are skipped, and each id is listed once.
     */
    public synchronized List<Integer> getHideIds(boolean isHideAccount, ArrayList<Integer> ids) {
        ArrayList<Integer> hideIds = new ArrayList<Integer>();
        //倒数第二个index
        int maxIndex = ids.size() - 2;
        //最后一个index
        int lastIndex = ids.size() - 1;
        //需要隐藏的index
        List<Integer> indexs = getHideIndices(isHideAccount);

        for (Integer index : indexs) {
            int firstId = index << 1;
            int secondId = firstId + 1;

            // When 2n is the last position of an odd-length list, the view before it is hidden in
            // place of 2n+1. Example: with 5 ids, pair index 2 gives firstId 4 equal to lastIndex
            // 4, so positions 3 and 4 are hidden and the markers move to 2 and 1.
            if(firstId == lastIndex){
                if(maxIndex >=0 && maxIndex<ids.size()){
                    hideIds.add(ids.get(maxIndex));
                }
                lastIndex = lastIndex - 2;
                maxIndex = maxIndex - 2;
            }else{
                LogUtil.LogD("ZLUiConfig hide index:"+secondId);
                if(secondId >=0 && secondId<ids.size()){
                    hideIds.add(ids.get(secondId));
                }
            }

            if(secondId == maxIndex){
                maxIndex = maxIndex -2;
            }

            LogUtil.LogD("ZLUiConfig hide index:"+firstId);

            if (firstId >=0 &&firstId<ids.size()) {
                hideIds.add(ids.get(firstId));
            }
        }
        // Several names can map to the same index and the odd-length case can reach a position
        // twice, so a LinkedHashSet drops repeats while keeping first-seen order.
        return new ArrayList<Integer>(new LinkedHashSet<Integer>(hideIds));
    }

    /**
     * Names that map to -1 are skipped; a null list gives an empty result.
     */
    private List<Integer> getHideIndices(boolean isHideAccount) {
        List<Integer> platformIndex = new ArrayList<Integer>();

        if (mHidePlatformList != null) {
            for (String hidePlatformStr : mHidePlatformList) {
                int index = getPlatformIndex(isHideAccount, hidePlatformStr);
                if(index != -1){
                    platformIndex.add(index);
                }
            }
        } else {
            LogUtil.LogE("ShowPlatformList Is Null");
        }
        return platformIndex;
    }

    /**
     * When isHideAccount is false, every known index moves up by one pair, e.g. "qq" gives 1 with
     * the flag true and 2 with it false.
     */
    private int getPlatformIndex(boolean isHideAccount, String platforms) {
        int platform = getPlatformIndex(platforms);
        int offsetVal = 0;

        if(platform == -1){
            return platform;
        }
        if(!isHideAccount){
            offsetVal = 1;
        }
        return platform + offsetVal;
    }

    /**
     * fennolor, wechat and facebook all give 0; any name not listed gives -1 and is dropped by
     * getHideIndices.
     */
    private int getPlatformIndex(String sdkPlatform) {
        if (sdkPlatform.equals("fennolor")) {
            return 0;
        } else if (sdkPlatform.equals("wechat")) {
            return 0;
        } else if(sdkPlatform.equals("facebook")){
            return 0;
        } else if(sdkPlatform.equals("qq")){
            return 1;
        } else if(sdkPlatform.equals("googleplay")){
            return 1;
        } else if(sdkPlatform.equals("weibo")){
            return 2;
        } else if(sdkPlatform.equals("vk")){
            return 2;
        } else{
            return -1;
        }

    }

    /**
     * Every view in the map is first set VISIBLE, then each listed name found in the map is
     * hidden: INVISIBLE keeps its space when isHideAccount is false, GONE removes it when true.
     */
    public void checkHideThirdLogin(boolean isHideAccount, HashMap<String, View> thirdLoginViews) {
        if (this.mHidePlatformList == null){
            LogUtil.LogI("ZLUIConfig checkHideThirdLogin mHidePlatformList is null!");
            return;
        }

        if(thirdLoginViews == null || thirdLoginViews.isEmpty()){
            LogUtil.LogE("ZLUIConfig checkHideThirdLogin thirdLoginViews is empty!");
            return;
        }

        for (View view : thirdLoginViews.values()) {
            view.setVisibility(View.VISIBLE);
        }

        for (String platform : this.mHidePlatformList) {
            if (thirdLoginViews.containsKey(platform)) {
                View view = thirdLoginViews.get(platform);
                if(view == null){
                    continue;
                }

                if(!isHideAccount){
                    view.setVisibility(View.INVISIBLE);
                }else{
                    view.setVisibility(View.GONE);
                }
            }
        }

        // 某些平台的隐藏是由文件字符串控制的
        View view = thirdLoginViews.get(ThirdSDKUtils.PLATFORM_VK);
        if (view == null) {
            return;
        }
        Context context = view.getContext();
        String vkHide = "";
        try {
            // If no vk_hide string exists, getIdentifier returns 0 and getString(0) throws
            // Resources.NotFoundException, which is logged and ends the method with the VK view as
            // set above.
            vkHide = context.getString(context.getResources().getIdentifier(
                    "vk_hide", "string", context.getPackageName()));
        } catch (Resources.NotFoundException e) {
            ZLLog.getInstance().d(e.getMessage());
            return;
        }

        // Only the exact text "true" hides the VK view, with the same INVISIBLE or GONE choice as
        // above.
        if ("true".equals(vkHide)) {
            if(!isHideAccount){
                view.setVisibility(View.INVISIBLE);
            }else {
                view.setVisibility(View.GONE);
            }

        }
    }

    /**
     * Only runs when FennoLorSDK.isSznFlag() is true. A missing zl_sdk_szn_logo_icon drawable, or
     * any other exception, is logged and leaves the image unchanged.
     */
    public void setSZNImageLogo(Activity mActivity,ImageView logoImage){
        if(!FennoLorSDK.isSznFlag()){
            LogUtil.LogI("setSZNImageLogo not szn not need to set logo!");
            return;
        }


        if(mActivity != null && logoImage != null){
            try {
                Drawable sznDrawable = mActivity.getResources().getDrawable(mActivity.getResources().getIdentifier("zl_sdk_szn_logo_icon","drawable",mActivity.getPackageName()));
                if(sznDrawable != null){
                    logoImage.setImageDrawable(sznDrawable);
                }else{
                    LogUtil.LogE("setSZNImageLogo error sznDrawable is null!");
                }
            }catch (Exception e){
                Log.e("","",e);
                LogUtil.LogE("setSZNImageLogo error!");
            }
        }else{
            LogUtil.LogE("setSZNImageLogo mActivity or logoImage error!");
        }
    }

    /**
     * Same flow as setSZNImageLogo, but loads the zl_sdk_szn_icon drawable.
     */
    public void setSZNImageIcon(Activity mActivity,ImageView logoImage){
        if(!FennoLorSDK.isSznFlag()){
            LogUtil.LogI("setSZNImageIcon not szn not need to set logo!");
            return;
        }

        if(mActivity != null && logoImage != null){
            try {
                Drawable sznDrawable = mActivity.getResources().getDrawable(mActivity.getResources().getIdentifier("zl_sdk_szn_icon","drawable",mActivity.getPackageName()));
                if(sznDrawable != null){
                    logoImage.setImageDrawable(sznDrawable);
                }else{
                    LogUtil.LogE("setSZNImageIcon error sznDrawable is null!");
                }

            }catch (Exception e){
                Log.e("","",e);
                LogUtil.LogE("setSZNImageIcon error!");
            }
        }else{
            LogUtil.LogE("setSZNImageIcon mActivity or logoImage error!");
        }
    }

    public void setRegisterType(String registerType) {
        this.registerType = registerType;
    }

    /**
     * Never returns null: an unset register type reads as an empty string.
     */
    public String getRegisterType() {
        return (registerType == null)? "":registerType;
    }
}
