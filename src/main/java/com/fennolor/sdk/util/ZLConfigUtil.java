/*
 * Loads one JSON config from the app assets and turns its keys into SDK settings: szn and
 * standalone switch flags on FennoLorSDK, and log sets the static level read by getShowLog and
 * getCanShowLog. The singleton has no instance fields, so all state lives in statics and in
 * FennoLorSDK. loadConfig has to run before code that reads these settings, such as
 * ViewUtil.setProtocolText checking the szn flag.
 */
package com.fennolor.sdk.util;

import android.content.Context;
import android.content.res.AssetManager;
import android.text.TextUtils;
import android.util.Log;

import com.fennolor.sdk.plugin.FennoLorSDK;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.json.JSONObject;

/****
 *   读取assets中的SDK配置文件
 *
 */
public class ZLConfigUtil {
    /**
     * Reads assets/fennolor/zlsdk.config as one JSON object.
     */
    public static final String TAG = "ZLConfigUtil";
    private static ZLConfigUtil mInstance;

    private static final String PROVIDER_FILE = "fennolor" + "/" + "zlsdk" + ".config";

    /**
     * Starts at 0, so until a config sets it, getCanShowLog is true only for levels of 0 or below.
     */
    private static int showLog = 0;  //判断是否显示

    public static ZLConfigUtil getInstance() {
        if (mInstance == null) {
            synchronized (ZLConfigUtil.class) {
                // The second null check inside the lock stops a thread that waited on the lock
                // from creating a second instance.
                if (mInstance == null) {
                    mInstance = new ZLConfigUtil();
                }
            }
        }
        return mInstance;
    }

    public static int getShowLog(){
        return showLog;
    }

    public static boolean getCanShowLog(int level){
        // With showLog set to 3, levels 1 to 3 pass and level 4 does not.
        return showLog >= level;
    }

    public static void setShowLog(int show){
        showLog = show;
    }


    public void loadConfig(Context context){
        // A null context logs an error and returns before any flag or the log level is touched.
        if(context==null){
            Log.e(TAG, "loadConfig context is null");
            return;
        }
        AssetManager am = context.getResources().getAssets();
        InputStream is = null;
        InputStreamReader reader = null;
        BufferedReader bufferedReader = null;
        StringBuilder sb = new StringBuilder();
        //获取配置文件的内容
        try {
            is = am.open(PROVIDER_FILE);
            // AssetManager.open throws an IOException when the asset is missing, so that case ends
            // in the catch block with an empty builder.
            if(is!=null){
                reader = new InputStreamReader(is);
                bufferedReader = new BufferedReader(reader);
                //读取
                String line = null;
                // readLine drops line terminators and lines are appended with nothing between
                // them, so the JSON text arrives as one line.
                while ((line = bufferedReader.readLine()) != null) {
                    sb.append(line);
                }
                //解析jsonobject数据
                JSONObject obj=new JSONObject(sb.toString());


                // Any non-empty value turns the flag on, even "0" or "false"; a missing or empty
                // key leaves the flag as it was, since this method never sets either flag to
                // false.
                if(obj.has("szn")){
                    String szn = obj.getString("szn");
                    if(szn != null && !TextUtils.isEmpty(szn)){
                        FennoLorSDK.setSznFlag(true);
                    }
                }

                if(obj.has("standalone")){
                    String standalone = obj.getString("standalone");
                    if(standalone != null && !TextUtils.isEmpty(standalone)){
                        FennoLorSDK.setSDKStandAlone(true);
                    }
                }

                if(obj.has("log")){
                    String log = obj.getString("log");
                    if(log != null && !TextUtils.isEmpty(log)){
                        // The value must parse as a decimal int: "2" sets level 2, while "abc"
                        // throws NumberFormatException, which the catch block logs, leaving
                        // showLog unchanged.
                        setShowLog(Integer.parseInt(log));
                        LogUtil.LogE(TAG+" open LogUtil!");
                    }
                }

            }else{
                LogUtil.LogE(TAG+" loadConfig openfile error!");
            }
        } catch (Exception e) {
            // Flags set before a failure stay set and keys after the failing one are skipped;
            // invalid JSON sets nothing.
            Log.e("","",e);
        } finally {
            // Closing bufferedReader also closes reader and is, which makes the later closes no-ops.
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (IOException e) {
                    Log.e("","",e);
                }
            }
            if (reader != null) {
                try {
                    reader.close();

                } catch (IOException e) {
                    Log.e("","", e);
                }
            }
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    Log.e("","",e);
                }
            }
        }
        // Logs the raw concatenated text, which is empty when the asset could not be opened.
        LogUtil.LogD(sb.toString());
    }
}
