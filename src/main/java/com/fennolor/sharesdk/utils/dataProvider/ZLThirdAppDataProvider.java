/*
 * Reads per-platform app credentials from an encoded JSON asset bundled with the app. getAppData
 * runs loadConfig, then decodeConfig, then parseConfig. It then looks up the object under the
 * app's package name and, inside it, the object under the platform's lowercase name from
 * getTypeName. The appid and appkey strings found there are copied into a Bundle. A failed lookup
 * of the package entry, platform entry or either field, and a text that does not parse, each log
 * and return null, so a caller gets both values or nothing.
 */
package com.fennolor.sharesdk.utils.dataProvider;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.util.Log;

import com.fennolor.fileEncode.Decoder;
import com.fennolor.sharesdk.ZLThirdLogUtil;
import com.fennolor.sharesdk.ZLThirdSDKConstant;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.json.JSONException;
import org.json.JSONObject;

public class ZLThirdAppDataProvider {
    /**
     * These keys name both the JSON fields that are read and the Bundle entries that are written.
     */
    public static final String BUNDLE_APPID = "appid";
    public static final String BUNDLE_APPKEY = "appkey";

    /**
     * Path inside the APK's assets folder, opened through AssetManager.
     */
    private static final String PROVIDER_FILE = "fennolor/sharesdk/data.bin";

    public static Bundle getAppData(Context context, int platform) {
        if(context == null)
        {
            ZLThirdLogUtil.logE("getAppData context is null");
            return null;
        }

        String typeName = getTypeName(platform);
        // Platforms with no name in getTypeName return null without a log entry.
        if(typeName == null) {
            return null;
        }

        String fileContent = loadConfig(context);
        if(fileContent == null) {
            ZLThirdLogUtil.logE("load app data error");
            return null;
        }

        fileContent = decodeConfig(fileContent);


        JSONObject config = parseConfig(fileContent);
        if(config == null) {
            ZLThirdLogUtil.logE("parse app data error");
            return null;
        }

        Bundle bundle = new Bundle();
        try {
            // getJSONObject and getString throw JSONException when a key is absent. A missing
            // package entry, platform entry, appid or appkey therefore ends in the catch and a
            // null result. The config must hold both fields, even for a platform that uses only
            // one.
            JSONObject appIds = config.getJSONObject(context.getPackageName());
            JSONObject appConfig = appIds.getJSONObject(typeName);
            String appid = appConfig.getString(BUNDLE_APPID);
            String appkey = appConfig.getString(BUNDLE_APPKEY);
            bundle.putString(BUNDLE_APPID, appid);
            bundle.putString(BUNDLE_APPKEY, appkey);
        }catch (JSONException e){
            Log.w("", "", e);
            ZLThirdLogUtil.logE("load " + typeName + " data error");
            return null;
        }
        return bundle;
    }



    /**
     * Maps a platform constant to its key in the config file; an unlisted platform gives null,
     * which getAppData treats as unsupported.
     */
    private static String getTypeName(int platform)
    {
        String typeName = null;
        switch (platform) {
            case ZLThirdSDKConstant.PLATFORM_TYPE_QQ: {
                typeName = "qq";
            } break;

            case ZLThirdSDKConstant.PLATFORM_TYPE_WX: {
                typeName = "wechat";
            } break;

            case ZLThirdSDKConstant.PLATFORM_TYPE_WB: {
                typeName = "weibo";
            } break;

            case ZLThirdSDKConstant.PLATFORM_TYPE_GP: {
                typeName = "googleplay";
            } break;

            case ZLThirdSDKConstant.PLATFORM_TYPE_GPG: {
                typeName = "googleplaygames";
            } break;

            case ZLThirdSDKConstant.PLATFORM_TYPE_FB: {
                typeName = "facebook";
            } break;

            case ZLThirdSDKConstant.PLATFORM_TYPE_LINE: {
                typeName = "line";
            } break;

            case ZLThirdSDKConstant.PLATFORM_TYPE_TWITTER: {
                typeName = "twitter";
            } break;

            case ZLThirdSDKConstant.PLATFORM_TYPE_KAKAO: {
                typeName = "kakao";
            } break;
            case ZLThirdSDKConstant.PLATFORM_TYPE_INSTAGRAM:
                typeName = "instagram";
                break;
            case ZLThirdSDKConstant.PLATFORM_TYPE_VK:
                typeName = "vk";
                break;
            default:
                break;
        }
        return typeName;
    }


    /**
     * Returns null for text that does not parse as a JSON object, after logging the exception at
     * warn level.
     */
    private static JSONObject parseConfig(String fileContent)
    {
        JSONObject config = null;
        try {
            config = new JSONObject(fileContent);
        }catch (JSONException e){
            Log.w("", "", e);
        }
        return config;
    }

    private static String decodeConfig(String fileContent)
    {
        return Decoder.decode(fileContent);
    }

    /**
     * Reads the whole asset as text in the platform default charset. readLine strips line
     * terminators, so lines are joined with nothing between them: "ab" and "cd" on two lines
     * become "abcd". On an IOException, such as a missing asset, the error is logged and whatever
     * was read so far is returned, which may be an empty string rather than null.
     */
    private static String loadConfig(Context context){
        if(context == null){
            ZLThirdLogUtil.logE("loadConfig context is null");
            return null;
        }
        AssetManager assetMgr = context.getResources().getAssets();
        StringBuilder result = new StringBuilder();
        InputStream inputStream = null;
        InputStreamReader inputStreamReader = null;
        BufferedReader bufferedReader = null;
        try {
            inputStream = assetMgr.open(PROVIDER_FILE);
            inputStreamReader = new InputStreamReader(inputStream);
            bufferedReader = new BufferedReader(inputStreamReader);
            String line;
            while ((line = bufferedReader.readLine()) != null){
                result.append(line);
            }
        }catch (IOException e){
            Log.w("", "", e);
        }finally {
            // Closing the BufferedReader also closes the reader and stream it wraps, so the two
            // closes after it act on streams that are already closed.
            if (bufferedReader != null) {
                try{
                    bufferedReader.close();
                }catch (IOException e){
                    Log.w("", "", e);
                }
            }
            if (inputStreamReader != null) {
                try{
                    inputStreamReader.close();
                }catch (IOException e){
                    Log.w("", "", e);
                }
            }
            if(inputStream != null){
                try{
                    inputStream.close();
                }catch (IOException e){
                    Log.w("", "", e);
                }
            }
        }

        return result.toString();
    }
}
