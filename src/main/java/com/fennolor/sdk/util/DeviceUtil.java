/*
 * Collects device, network and locale attributes for the SDK and manages a persistent device
 * identifier. Most static getters read one platform value inside try/catch and fall back to an
 * empty string, 0, "android_phone" or true instead of throwing. Several getters are fixed to
 * return "" or 0. The identifier logic compares a value from the SDK's local config with one kept
 * in the photo gallery, then caches the chosen value in SAVE_UNIQUEID for the rest of the process.
 * An asynchronous variant requests the storage or image permission first. encode and decode derive
 * a cipher key from the MD5 of a key string and exchange Base64 text.
 */
package com.fennolor.sdk.util;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.fennolor.log.ZLLog;
import com.fennolor.sdk.callback.ZLGetDeviceIdCallBack;
import com.fennolor.sdk.plugin.FennoLorSDK;

import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.apache.http.conn.util.InetAddressUtils;

public final class DeviceUtil {

    private static final String TAG = DeviceUtil.class.getSimpleName();
    /**
     * Lazily created singleton. The instance methods keep no per-instance state; every value they
     * read or write is static.
     */
    private static DeviceUtil instance = null;

    protected static final String SAVE_FILE_NAME = "zlsdk.png"; /** 新格式保存文件名称 */
    protected static final String SAVE_FILE_NAME_OLD = "zlsdk.bin"; /** 旧格式保存文件名称 */
    protected static final String SAVE_FILE_DIR = "DCIM"; /** 保存目录 */

    /**
     * Process-wide cache of the advertising id. Once it is non-empty, getGoogleAdId returns it
     * without querying Play services again.
     */
    private static String GOOGLE_AD_ID = ""; /**备份保存googleAdId*/
    /**
     * Process-wide cache of the resolved device id. Only getDeviceId() writes it, after
     * reconciling the stores. Every id entry point returns it at once when it is non-empty.
     */
    private static String SAVE_UNIQUEID = ""; /**备份保存deviceId*/
    /**
     * Key under which the device id is read from and saved to the SDK's local account info.
     */
    private static String SDK_UNIQUE_ID = "uniqueid";

    /**
     * Set by the callback form of getDeviceId before the lookup. getDeviceId() then makes it the
     * SDK's current context.
     */
    protected static Activity mCurActivity = null; /**申请权限所需的Activity*/
    /**
     * Values returned by getDeviceType.
     */
    protected static final String DEVICE_TYPE_PHONE = "android_phone";
    protected static final String DEVICE_TYPE_PAD = "android_pad";

    // 多线程中,减少申请实例的耗时
    public static DeviceUtil getInstance() {
        // Double-checked creation under the class lock, so concurrent first calls build one
        // instance and later calls skip the lock.
        if (instance == null) {
            synchronized (DeviceUtil.class) {
                if (instance == null) {
                    instance = new DeviceUtil();
                    return instance;
                }
            }
        }
        return instance;
    }

    // 判断网络是否可用
    public static boolean isNetworkAvailable(Activity activity) {
        // Returns false only when the permission is granted and the active network is missing or
        // unavailable. A null activity, a missing ACCESS_NETWORK_STATE or any exception all report
        // true, so callers proceed as if online.
        try {
            if (activity != null) {
                if(hasPermission(Manifest.permission.ACCESS_NETWORK_STATE)) {
                    ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
                    return cm.getActiveNetworkInfo() != null ? (cm.getActiveNetworkInfo().isAvailable()) : false;
                }else {
                    return true;
                }
            } else {
                return true;
            }

        } catch (Exception e) {
            Log.e("", "", e);
            LogUtil.LogE(TAG + "isNetworkAvailable Exception ", e);
            return true;
        }
    }

    // 获取deviceCarrier_network_access，wifi时只返回"wifi"
    public static String getNetworkAccess(Activity activity) {
        // On Wi-Fi the result is "wifi" alone. Otherwise it is the SIM operator code joined with a
        // generation tag, such as the operator code followed by "_4g" on LTE. No active network,
        // an unlisted mobile subtype or another network type leaves the tag empty, giving the
        // operator code plus a trailing "_". A missing permission, a null activity or an exception
        // yield "".
        try {
            if(hasPermission(Manifest.permission.ACCESS_NETWORK_STATE)) {
                if (activity != null) {
                    ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
                    String nettype = "";
                    NetworkInfo ni = cm.getActiveNetworkInfo();
                    if (ni != null) {
                        if (ni.getType() == ConnectivityManager.TYPE_WIFI) {
                            return "wifi";
                        } else if (ni.getType() == ConnectivityManager.TYPE_MOBILE) {
                            // Subtype buckets: CDMA, GPRS and EDGE map to 2g; UMTS, HSDPA and EVDO
                            // 0/A/B map to 3g; LTE maps to 4g.
                            int subType = ni.getSubtype();
                            if (subType == TelephonyManager.NETWORK_TYPE_CDMA || subType == TelephonyManager.NETWORK_TYPE_GPRS || subType == TelephonyManager.NETWORK_TYPE_EDGE) {
                                nettype = "2g";
                            } else if (subType == TelephonyManager.NETWORK_TYPE_UMTS || subType == TelephonyManager.NETWORK_TYPE_HSDPA || subType == TelephonyManager.NETWORK_TYPE_EVDO_A || subType == TelephonyManager.NETWORK_TYPE_EVDO_0 || subType == TelephonyManager.NETWORK_TYPE_EVDO_B) {
                                nettype = "3g";
                            } else if (subType == TelephonyManager.NETWORK_TYPE_LTE) {
                                nettype = "4g";
                            }
                        }
                    }
                    return getDeviceCarrier(activity) + "_" + nettype;
                } else {
                    return "";
                }
            }else {
                return "";
            }
        } catch (Exception e) {
            Log.e("", "", e);
            LogUtil.LogE(TAG + "isNetworkAvailable Exception ", e);
            return "";
        }
    }

    // 设备ip
    public static String getPhoneIp() {
        // Always requests IPv4, so the IPv6 branch of getIPAddress is not reached from here.
        return getIPAddress(true);
    }

    /**
     * Scans each interface and address in enumeration order and returns the first non-loopback
     * address of the requested family, uppercased. Returns "" when none matches or enumeration
     * throws.
     */
    private static String getIPAddress(boolean useIPv4) {
        try {
            List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            Iterator<NetworkInterface> interfaceIterator = interfaces.iterator();

            while (interfaceIterator.hasNext()) {
                NetworkInterface intf = interfaceIterator.next();
                List<InetAddress> addrs = Collections.list(intf.getInetAddresses());
                Iterator<InetAddress> addrIterator = addrs.iterator();

                while (addrIterator.hasNext()) {
                    InetAddress addr = addrIterator.next();
                    if (!addr.isLoopbackAddress()) {
                        String sAddr = addr.getHostAddress().toUpperCase();
                        boolean isIPv4 = InetAddressUtils.isIPv4Address(sAddr);
                        if ((useIPv4) && (isIPv4)) {
                            return sAddr;
                        }

                        if ((!useIPv4) && (!isIPv4)) {
                            // IPv6 literals may carry a zone suffix after '%', which is cut off;
                            // for example "FE80::1%WLAN0" becomes "FE80::1".
                            int delim = sAddr.indexOf('%');
                            return delim < 0 ? sAddr : sAddr.substring(0, delim);
                        }
                    }
                }
            }
        } catch (Exception e) {
            LogUtil.LogE(TAG + "getIPAddress Exception ", e);
        }

        return "";
    }

    public static String getGoogleAdId(Context paramContext) {
        // Only a non-empty id counts as cached, so an empty or null result is fetched again on the
        // next call.
        if (GOOGLE_AD_ID != null && (!TextUtils.isEmpty(GOOGLE_AD_ID))) {
            return GOOGLE_AD_ID;
        }

        //权限获取，临时获取advertisementId
        if (Build.VERSION.SDK_INT >= 23) {
            try {
                AdvertisingIdClient.Info info = AdvertisingIdClient.getAdvertisingIdInfo(paramContext);
                // If getId() returns null, that null is cached and returned. The null check above
                // then lets the next call retry.
                GOOGLE_AD_ID = info.getId();
                return GOOGLE_AD_ID;
            } catch (Exception e) {
                Log.e("", "", e);
                LogUtil.LogE(TAG + "getAdvertisingId Exception", e);
            }
        } else {
            LogUtil.LogE(TAG + "getAdvertisingId sdkversion error");
        }
        return "";
    }

    /**
     * 获取序列号
     * @return
     */
    public static String getSerialNo() {
        // Reads the ro.serialno system property through reflection on the hidden static
        // SystemProperties.get(key, default) and lowercases it. Any failure, including a blocked
        // reflective call, gives "".
        try {
            String serial = "";
            
            if (Build.VERSION.SDK_INT < 9) {
                return serial;
            }

            Class<?> c = Class.forName("android.os.SystemProperties");
            Method get = c.getMethod("get", new Class[] { String.class, String.class });
            // The receiver argument of invoke is ignored for a static method, so passing the Class
            // object works.
            String temp = (String) get.invoke(c, new Object[] { "ro.serialno", "" });
            if (!TextUtils.isEmpty(temp)) {
                serial = temp.toLowerCase();
            }
            return serial;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * 获取Mac地址
     * @param context
     * @return
     */
    public static String getMac(Context context) {
        // Handles three API ranges. On Q and later it always returns "". Below 23 it reads
        // WifiManager when ACCESS_WIFI_STATE is held. From 23 up to Q it reads the wlan0
        // interface. Each path returns uppercase hex with colons removed, or "".
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                return "";
            } else if (Build.VERSION.SDK_INT < 23) {
                if(hasPermission(Manifest.permission.ACCESS_WIFI_STATE)) {
                    //权限检查
                    String strMacAddr = "";
                    WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
                    if (wm == null) {
                        return "";
                    } else {
                        //从wifi获取Mac地址
                        WifiInfo wi = wm.getConnectionInfo();
                        String macAddress = wi.getMacAddress();
                        if (TextUtils.isEmpty(macAddress)) {
                            return "";//权限未获取，导致此错误
                        } else {
                            // Colons are stripped before uppercasing; for example
                            // "0a:1b:2c:3d:4e:5f" becomes "0A1B2C3D4E5F".
                            strMacAddr = macAddress.replace(":","");
                            return TextUtils.isEmpty(strMacAddr)? "": strMacAddr.toUpperCase();//返回大写mac地址
                        }
                    }
                }else {
                    return "";
                }
            } else {
                // Only the interface named wlan0 is considered. If none exists, the loop ends and
                // the final return gives "".
                List<NetworkInterface> all = Collections.list(NetworkInterface.getNetworkInterfaces());
                for (NetworkInterface nif : all) {
                    //只取wlan0的mac
                    if (!nif.getName().equalsIgnoreCase("wlan0")) {
                        continue;
                    }

                    byte[] macBytes = nif.getHardwareAddress();
                    if (macBytes == null) {
                        return "";
                    }

                    StringBuilder res1 = new StringBuilder();
                    for (byte b : macBytes) {
                        // Each byte becomes two uppercase hex digits plus ':', and negative bytes
                        // print as unsigned. For example, bytes 0x02 and 0xAB give "02:AB:", then
                        // "02:AB" after the trailing colon is dropped, then "02AB".
                        res1.append(String.format("%02X:", b));
                    }

                    if (res1.length() > 0) {
                        res1.deleteCharAt(res1.length() - 1);
                    }
                    //删除:
                    return res1.toString().replace(":","");
                }
            }
        } catch (Exception e) {
            Log.e("", "", e);
            LogUtil.LogE(TAG + "getMac Exception ", e);
            return "";
        }
        return "";
    }

    /**
     * 获取androidId
     * @param context
     * @return
     */
    public static String getAndroidId(Context context) {
        try {
            // Returns the ANDROID_ID secure setting. A null or empty value and any exception all
            // map to "".
            String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            if (androidId == null || androidId.equals("")) {
                return "";
            }

            return androidId;
        } catch (Exception e) {
            Log.e("", "", e);
            LogUtil.LogE(TAG + "getAndroidId Exception ", e);
            return "";
        }
    }

    /**
     * 获取系统运营商
     * @param context
     * @return
     */
    public static String getDeviceCarrier(Context context) {
        try {
            // Returns the SIM operator code without any permission check. An exception, including
            // a null context, gives "".
            TelephonyManager telManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String carrier = telManager.getSimOperator();
            return carrier;
        } catch (Exception e) {
            Log.e("", "", e);
            LogUtil.LogE(TAG + "getDeviceCarrier Exception ", e);
            return "";
        }
    }

    /**
     * 获取系统可用内存
     * @param context
     * @return
     */
    public static long getSystemAvailableMemory(Context context) {//返回的是M
        // Converts availMem from bytes to MiB with two truncating integer divisions; for example
        // 3,221,225,472 bytes gives 3072. An exception gives 0.
        try {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
            am.getMemoryInfo(memoryInfo);
            return memoryInfo.availMem / 1024 / 1024;
        } catch (Exception e) {
            Log.e("", "", e);
            return 0;
        }
    }

    /**
     * 系统内存大小，不再读取，固定返回0
     * @param context
     * @return
     */
    public static long getSystemTotalMemory(Context context) {
        return 0;
    }

    /**
     * 获取系统正在使用的内存/全部内存-(全部内存-可用内存)   内存单位M
     * @param context
     * @return
     */
    public static String getSystemMemory(Context context) {
        try {
            // The result format is "total_used" in MiB. Because getSystemTotalMemory returns 0,
            // any available memory above 0 takes the usable > total branch and returns "". Only 0
            // available memory gives "0_0".
            String totalMemStr = String.valueOf(getSystemTotalMemory(context));
            String usableMemStr = String.valueOf(getSystemAvailableMemory(context));
            if (totalMemStr == null || usableMemStr == null || "".equals(totalMemStr) || "".equals(usableMemStr)) {
                return "";
            }
            if (Integer.valueOf(usableMemStr).intValue() > Integer.valueOf(totalMemStr).intValue()) {
                return "";
            }
            String systemMemory = totalMemStr + "_" + (Integer.valueOf(totalMemStr).intValue() - Integer.valueOf(usableMemStr).intValue());
            return systemMemory;
        } catch (Exception e) {
            Log.e("", "", e);
            LogUtil.LogE(TAG + "getSystemMemory Exception ", e);
            return "";
        }
    }

    /**
     * 获取系统版本号
     * @return
     */
    public static String getAndroidSysVersion() {
        try {
            String version = Build.VERSION.RELEASE;
            return version;
        } catch (Exception e) {
            Log.e("", "", e);
            LogUtil.LogE(TAG + "getAndroidSysVersion Exception ", e);
            return "";
        }
    }

    /**
     * 获取设备型号
     * @return
     */
    public static String getDeviceModel() {
        try {
            return Build.MODEL;
        } catch (Exception e) {
            Log.e("", "", e);
            LogUtil.LogE(TAG + "getDeviceModel Exception ", e);
            return "";
        }
    }

    /**
     * 获取设备类型phone、pad，屏幕对角线不小于6英寸为pad
     *
     * @return
     */
    public static String getDeviceType(Activity activity) {
        // Classifies by physical diagonal in inches: pixel width over xdpi and height over ydpi
        // give each side. For example, 1080x1920 at 420 dpi gives about 2.571 and 4.571 inches,
        // and sqrt(6.61 + 20.90) is about 5.24, so phone. A diagonal of 6.0 or more is a pad. Any
        // exception, including a null activity, gives phone.
        try {
            String screenSize = DEVICE_TYPE_PHONE;

            WindowManager w = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
            Display d = w.getDefaultDisplay();
            int widthPixels = d.getWidth();
            int heightPixels = d.getHeight();

            DisplayMetrics metrics = new DisplayMetrics();
            d.getMetrics(metrics);

            // The metrics values overwrite the getWidth/getHeight results read above, so only the
            // metrics pixel counts feed the diagonal. Dividing an int by the float dpi keeps the
            // fractional inches.
            widthPixels = metrics.widthPixels;
            heightPixels = metrics.heightPixels;

            double di = Math.sqrt(Math.pow(widthPixels / metrics.xdpi, 2) + Math.pow(heightPixels / metrics.ydpi, 2));
            if (di >= 6.0d)
                screenSize = DEVICE_TYPE_PAD;
            return screenSize;
        } catch (Exception e) {
            Log.e("", "", e);
            LogUtil.LogE(TAG + "getDeviceType Exception ", e);
            return DEVICE_TYPE_PHONE;
        }
    }

    /**
     * 不再获取手机号，固定返回空字符串
     * @param context
     * @return
     */
    public static String getPhoneNum(Context context) {
        return "";
    }

    /**
     * 获取设备的当前语言
     * @return
     */
    public static String getCurLanguage() {
        // Chinese locales are split by country: zh with CN gives "zh", and zh with any other
        // country, such as TW, gives "zh_ft". Other languages return their bare code, such as
        // "en". Because contains is used, any language code containing "zh" enters this branch.
        String language = Locale.getDefault().getLanguage();
        if (language.contains("zh")) {
            String country = Locale.getDefault().getCountry();
            if (country.contains("CN")) {
                language = "zh";
            } else {
                language = "zh_ft";
            }
        }
        return language;
    }

    /**
     * android6.0 判断Manifest权限是否有
     * @param permission
     * @return
     */
    public static boolean hasPermission(String permission) {
        // Checks against the SDK's current context, not a passed one. Returns false when
        // checkCurContext fails and the actual grant result on API 23+. Below 23 it returns true,
        // since permissions there are granted at install time.
        if(!FennoLorSDK.checkCurContext()){
            return false;
        }
        if (Build.VERSION.SDK_INT >= 23) {
            if (FennoLorSDK.getCurContext().checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            } else {
                return true;
            }
        }
        return true;
    }

    /**
     * 版本名
     * @param context
     * @return
     */
    public static String getApplicationVersion(Context context) {
        // Returns the versionName of this app's own package, or "" when the lookup throws
        // NameNotFoundException.
        String version = "";
        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            version = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return version;
    }

    public static String getKernelVersion() {
        return "";
    }

    
    /**
     * 获取设备名称
     * @return
     */
    public static String getDeviceName() {
        return "";
    }
    
    /**
     * 不再获取运营商，固定返回空字符串
     * @param context
     * @return
     */
    public static String getSubscriberId(Context context) {
        return "";
    }

    /**
     * 不再生成新的设备id，固定返回空字符串
     * @param context
     * @return
     */
    public static String getNewDeviceId(Context context) {
        return "";
    }

    /**
     * 获取唯一设备号。
     * 判断当前context有效性与相册权限后，对比配置文件与相册中保存的值，
     * 都没有时生成一个UUID数值，数值保存配置文件与相册中。
     * @return
     */
    public String getDeviceId() {
        // Requires checkCurContext to pass and the storage or image permission to be held.
        // Otherwise it returns "" and leaves SAVE_UNIQUEID empty, so a later call retries.
        String deviceId = "";
        String changedDeviceId = "";
        String localUniqueId = "";
        String sdCardUniqueId = "";
        boolean bSaveLocalDeviceId = false;
        boolean bSaveSdcardDeviceId = false;

        //已缓存的deviceId直接返回
        if (SAVE_UNIQUEID != null && !SAVE_UNIQUEID.equals("")) {
            LogUtil.LogI(TAG + " DeviceUtil getDeviceId return SAVE_UNIQUEID!");
            return SAVE_UNIQUEID;
        } else {
            if (FennoLorSDK.checkCurContext()) {
                // The activity stored by the callback form replaces the SDK's current context, so
                // the permission check and gallery access below use it.
                if (mCurActivity != null) {
                    //更换上下文！！！
                    FennoLorSDK.setCurContext(mCurActivity);
                }

                ZLLog.getInstance().i("10000006", "");

                // READ_MEDIA_IMAGES is checked instead of WRITE_EXTERNAL_STORAGE only when both
                // the device API and the app's targetSdkVersion are 33 or higher.
                String permission = Manifest.permission.WRITE_EXTERNAL_STORAGE;
                if (Build.VERSION.SDK_INT >= 33) {
                    ApplicationInfo applicationInfo = FennoLorSDK.getCurContext().getApplicationInfo();
                    if (applicationInfo.targetSdkVersion >= 33) {
                        permission = Manifest.permission.READ_MEDIA_IMAGES;
                    }
                }

                //判断读写权限
                boolean hasPermission = ZLPermissionUtils.getInstance().checkSelfPermission(FennoLorSDK.getCurContext(), permission);
                // Both stored ids are read and nulls become "". If the gallery id is empty and the
                // local one is set, the local id is used and written to the gallery. If both are
                // empty, a new id is written to both. Equal ids are reused and nothing is written.
                // If the gallery id is set and differs, even from an empty local id, the gallery
                // wins and overwrites local. For example, local "A" and gallery "B" give id "B"
                // and changed id "A".
                if (hasPermission) {
                    //从配置文件中拿到已经保存的唯一id
                    localUniqueId = FennoLorSDK.getAccountInfo().getLocalSaveInfo(SDK_UNIQUE_ID);

                    ZLLog.getInstance().i("10000008", "{deviceid=" + localUniqueId + "}");
                    if (localUniqueId == null) {
                        localUniqueId = "";
                    }

                    //从相册中拿到已经保存的唯一id
                    sdCardUniqueId = ZLOperateImageUtils.getInstance().getDeviceIdFromPictures(FennoLorSDK.getCurContext());

                    ZLLog.getInstance().i("10000009", "{deviceid=" + sdCardUniqueId + "}");
                    if (sdCardUniqueId == null) {
                        sdCardUniqueId = "";
                    }

                    //对比相册与本地保存的deviceId
                    if (TextUtils.isEmpty(sdCardUniqueId)) {//原位置保存的deviceId为空
                        if(!TextUtils.isEmpty(localUniqueId)){
                            LogUtil.LogE(TAG + " DeviceUtil getDeviceId sdCardUniqueId error use localUniqueId!");
                            changedDeviceId = "";
                            deviceId = localUniqueId;
                            bSaveLocalDeviceId = false;
                            bSaveSdcardDeviceId = true;
                        }else {
                            LogUtil.LogE(TAG + " DeviceUtil getDeviceId sdCardUniqueId error use localUniqueId!");
                            changedDeviceId = "";
                            //新key ，使用新deviceId，保存！
                            deviceId = getNewCreateUniqueId();
                            bSaveLocalDeviceId = true;
                            bSaveSdcardDeviceId = true;
                        }
                    } else if (localUniqueId.equals(sdCardUniqueId)) {//原deviceId保存成功
                        LogUtil.LogE(TAG + " DeviceUtil getDeviceId localUniqueId == sdCardUniqueId ! need send bilog!");
                        changedDeviceId = "";
                        deviceId = localUniqueId;
                        bSaveLocalDeviceId = false;
                        bSaveSdcardDeviceId = false;
                    }else {
                        LogUtil.LogE(TAG + " DeviceUtil getDeviceId localUniqueId != sdCardUniqueId ! need save localUniqueId!");
                        changedDeviceId = localUniqueId;
                        deviceId = sdCardUniqueId;
                        bSaveLocalDeviceId = true;
                        bSaveSdcardDeviceId = false;
                    }

                    //修改deviceId与changeId
                    LogUtil.LogI(TAG + " DeviceUtil changedSavedDeveiceId!");
                    // changedSavedDeveiceId receives the chosen id and the replaced local id
                    // before any save happens. The replaced id is "" unless the two stores
                    // disagreed.
                    FennoLorSDK.changedSavedDeveiceId(deviceId, changedDeviceId);
                    //保存本地key
                    if (bSaveLocalDeviceId) {
                        FennoLorSDK.getAccountInfo().saveLocalInfo(SDK_UNIQUE_ID, deviceId);
                    }
                    //相册中没有保存时写入相册
                    if (bSaveSdcardDeviceId) {
                        // A failed gallery write is only logged; the id is still cached and
                        // returned. The next process start may then take the empty-gallery branch
                        // again.
                        boolean bsaveSdcard = ZLOperateImageUtils.getInstance().saveDeviceIdToPictures(FennoLorSDK.getCurContext(), deviceId);
                        if (!bsaveSdcard) {
                            LogUtil.LogE(TAG + " DeviceUtil getDeviceId saveDeviceIdToPictures error!");
                        }
                    }

                    // Caching here makes every later id call in the process return without
                    // touching storage.
                    SAVE_UNIQUEID = deviceId;
                    return deviceId;
                } else {
                    ZLLog.getInstance().w("10000007", "");
                    LogUtil.LogE(TAG + " DeviceUtil getDeviceId permission error!");
                    return "";
                }
            } else {
                LogUtil.LogE(TAG + " DeviceUtil getDeviceId activity error!");
                return "";
            }
        }
    }

    /**
     * 获取缓存的deviceId，不做相册权限的相关检测，可能出现读取不到sdk本地留存的deviceId的情况。
     * @return
     */
    public String getCacheDeviceId() {
        // Reads only the local config, with no permission check and no gallery read. If the config
        // is empty, it creates a new id and saves it there. The result is not cached in
        // SAVE_UNIQUEID. A gallery-stored id can later differ from it, and getDeviceId() then
        // adopts the gallery value. Returns "" when checkCurContext fails.
        String deviceId = "";

        if (SAVE_UNIQUEID != null && !SAVE_UNIQUEID.equals("")) {
            LogUtil.LogI(TAG + " DeviceUtil getCacheDeviceId return SAVE_UNIQUEID!");
            return SAVE_UNIQUEID;
        } else {
            if (FennoLorSDK.checkCurContext()) {
                //从配置文件中拿到已经保存的唯一id
                deviceId = FennoLorSDK.getAccountInfo().getLocalSaveInfo(SDK_UNIQUE_ID);

                //没有生成过deviceId
                if (deviceId == null || TextUtils.isEmpty(deviceId)) {
                    deviceId = getNewCreateUniqueId();
                    FennoLorSDK.getAccountInfo().saveLocalInfo(SDK_UNIQUE_ID, deviceId);
                }
                return deviceId;
            } else {
                LogUtil.LogE(TAG + " DeviceUtil getCacheDeviceId activity error!");
                return "";
            }
        }
    }

    /**
     * 读取deviceId，并通过回调返回。
     * 没有相册权限时先动态申请，申请失败或读取失败时返回本地缓存的deviceId。
     * @param context
     * @param getDeviceIdCallBack
     */
    public void getDeviceId(Activity context, ZLGetDeviceIdCallBack getDeviceIdCallBack) {
        // Reports through the callback with a map of state, msg and deviceId. A cached id is
        // reported at once. With the permission held, getDeviceId() runs synchronously. Without
        // it, a permission request runs, and its callback repeats the lookup or falls back to
        // getCacheDeviceId. A null callback means nothing is reported.
        LogUtil.LogI(TAG + " DeviceUtil getDeviceId(XX) start!");
        // One map is shared by every branch, including the permission callbacks that fill it
        // later.
        HashMap<String, String> callbackHashMap = new HashMap<String, String>();

        //已缓存的deviceId直接返回
        if (SAVE_UNIQUEID != null && !SAVE_UNIQUEID.equals("")) {
            LogUtil.LogI(TAG + " DeviceUtil getDeviceId(XX) return SAVE_UNIQUEID!");

            if (getDeviceIdCallBack != null) {
                callbackHashMap.put("state", "1");
                callbackHashMap.put("msg", "getDeviceId success!");
                callbackHashMap.put("deviceId", SAVE_UNIQUEID);
                getDeviceIdCallBack.onGetDeviceIdCallBack(callbackHashMap);
                return;
            }
        } else {
            if (context != null && getDeviceIdCallBack != null) {
                // Must be set before getDeviceId() runs, because that method switches the SDK
                // context to this activity.
                mCurActivity = context;

                //判断读写权限
                String permission = Manifest.permission.WRITE_EXTERNAL_STORAGE;
                if (Build.VERSION.SDK_INT >= 33) {
                    ApplicationInfo applicationInfo = FennoLorSDK.getCurContext().getApplicationInfo();
                    if (applicationInfo.targetSdkVersion >= 33) {
                        permission = Manifest.permission.READ_MEDIA_IMAGES;
                    }
                }

                //判断读写权限
                boolean hasPermission = ZLPermissionUtils.getInstance().checkSelfPermission(FennoLorSDK.getCurContext(), permission);

                //读写权限
                if (!hasPermission) {
                    //动态权限申请
                    LogUtil.LogE(TAG + " DeviceUtil getDeviceId(XX) request permission!");

                    List<String> permissionList = new ArrayList<String>();
                    permissionList.add(permission);
                    // The request completes asynchronously. onSuccess and onFail each fill the
                    // shared map and invoke the callback once.
                    ZLPermissionUtils.getInstance().requestPermissions(context, permissionList, new ZLPermissionUtils.ZLGetPermissionCallBack() {
                        @Override
                        public void onSuccess() {
                            //重新执行获取deviceId的方法
                            LogUtil.LogE(TAG + " DeviceUtil getDeviceId(XX) request permission success!");
                            // With the permission now granted, the full reconciliation runs. An
                            // empty result means a check inside it still failed, and the
                            // local-config lookup supplies the id instead.
                            String deviceId = DeviceUtil.this.getDeviceId();

                            if (deviceId != null && !TextUtils.isEmpty(deviceId)) {
                                callbackHashMap.put("state", "0");
                                callbackHashMap.put("msg", "getDeviceId success!");
                                callbackHashMap.put("deviceId", deviceId);
                                getDeviceIdCallBack.onGetDeviceIdCallBack(callbackHashMap);
                            } else {
                                callbackHashMap.put("state", "1");
                                callbackHashMap.put("msg", "getDeviceId requestPermissions fail!");
                                //使用缓存的方式，不需要读取sdcard权限
                                deviceId = DeviceUtil.this.getCacheDeviceId();

                                //deviceId为空
                                if (deviceId == null) {
                                    // Null is normalized so the map never carries a null deviceId.
                                    deviceId = "";
                                }
                                callbackHashMap.put("deviceId", deviceId);
                                getDeviceIdCallBack.onGetDeviceIdCallBack(callbackHashMap);
                            }
                        }

                        @Override
                        public void onFail(String permission) {
                            LogUtil.LogE(TAG + " getDeviceId(XX) requestPermissions onFail! permission = " + permission);

                            callbackHashMap.put("state", "1");
                            callbackHashMap.put("msg", "getDeviceId fail request sdcard permission!");
                            //使用缓存的方式，不需要读取sdcard权限
                            String deviceId = DeviceUtil.this.getCacheDeviceId();
                            String tempDeviceId = deviceId == null ? "" : deviceId;
                            callbackHashMap.put("deviceId", tempDeviceId);

                            getDeviceIdCallBack.onGetDeviceIdCallBack(callbackHashMap);
                        }
                    });
                } else {
                    LogUtil.LogI(TAG + " DeviceUtil getDeviceId(XX) callback!");
                    // The permission is already held, so the lookup and the callback happen
                    // synchronously on the calling thread.
                    String deviceId = getDeviceId();

                    //deviceId对的
                    if (deviceId != null && !TextUtils.isEmpty(deviceId)) {
                        callbackHashMap.put("state", "0");
                        callbackHashMap.put("msg", "getDeviceId success!");
                        callbackHashMap.put("deviceId", deviceId);
                        getDeviceIdCallBack.onGetDeviceIdCallBack(callbackHashMap);
                    } else {
                        //deviceId错误
                        callbackHashMap.put("state", "1");
                        callbackHashMap.put("msg", "getDeviceId requestPermissions fail!");
                        //使用缓存的方式，不需要读取sdcard权限
                        deviceId = getCacheDeviceId();

                        //deviceId为空
                        if(deviceId == null){
                            deviceId = "";
                        }

                        callbackHashMap.put("deviceId", deviceId);
                        getDeviceIdCallBack.onGetDeviceIdCallBack(callbackHashMap);
                    }
                }
            } else {
                LogUtil.LogE(TAG + " DeviceUtil getDeviceId(XX) getDeveiceIdCallBack activity error!");

                if (getDeviceIdCallBack != null) {
                    callbackHashMap.put("state", "1");
                    callbackHashMap.put("msg", "getDeviceId getDeviceIdCallBack activity error!");

                    //拿到缓存中的deviceId
                    String deviceId = getCacheDeviceId();
                    //deviceId为null
                    if (deviceId == null) {
                        deviceId = "";
                    }

                    callbackHashMap.put("deviceId", deviceId);
                    getDeviceIdCallBack.onGetDeviceIdCallBack(callbackHashMap);
                }
            }
        }
    }

    /**
     * 不再生成UUID，固定返回空字符串
     * @return
     */
    public static String getUniqueId(Context context) {
        return "";
    }
    /**
     *
     * 不再获取旧deviceId，固定返回空字符串
     * @param context
     * @return
     */
    public static String getUniqueIdOld(Context context) {
        return "";
    }


    /**
     *
     * 生成新随机唯一值
     * @return
     */
    public static String getNewCreateUniqueId() {
        // Concatenates a random UUID (36 characters with dashes), the current epoch milliseconds
        // in decimal and 3 random lowercase letters or digits, with no separators. Returns "" when
        // checkCurContext fails.
        if (FennoLorSDK.checkCurContext()) {
            UUID uuid = UUID.randomUUID();
            long time = System.currentTimeMillis();
            String randomStr = getRandomStr(3);
            return uuid.toString() + time + randomStr;
        } else {
            return "";
        }
    }

    public static String getRandomStr(int length) {
        // The alphabet has 36 symbols: 26 lowercase letters at indices 0–25, then 10 digits at
        // 26–35.
        char[] chars = {'a', 'b', 'c', 'd', 'e', 'f', 'g', 'h', 'i', 'j', 'k', 'l', 'm', 'n', 'o', 'p', 'q', 'r', 's', 't', 'u', 'v', 'w', 'x', 'y', 'z',
                '0', '1', '2', '3', '4', '5', '6', '7', '8', '9'};

        StringBuffer sb = new StringBuffer("");
        Random rand = new Random();
        int i = 0;
        int index = 0;
        // nextInt(36) always yields 0–35, so each pass appends one character and the loop runs
        // exactly length times. A length of 0 or less returns "". A new Random is created on each
        // call.
        while (i < length) {
            index = Math.abs(rand.nextInt(36));
            if (index >= 0 && index < 36) {
                sb.append(chars[index]);
                i++;
            }
        }
        return sb.toString();
    }

    /**
     * 对字符串进行加密操作
     * @param sSrc
     * @param sKey
     * @return
     */
    public static String encode(String sSrc, String sKey) {
        // The key is the 16-byte MD5 digest of sKey's bytes in the platform default charset, so
        // any key string maps to a fixed-size key. The same code-point-built algorithm name is
        // used for the key spec and the Cipher. The output is the Base64 text of the ciphertext.
        // Any exception, including null input, returns "".
        try {
            //生成AES密钥
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] keyRaw = md.digest(sKey.getBytes());
            //1.标准JAVA加密AES密钥生成方法
            SecretKeySpec aesKey = new SecretKeySpec(keyRaw, new String(new int[]{0x41, 0x45, 0x53}, 0, 3));
            Cipher cipher = Cipher.getInstance(new String(new int[]{0x41, 0x45, 0x53}, 0, 3));// 创建密码器

            //2.初始化
            cipher.init(Cipher.ENCRYPT_MODE, aesKey);// 初始化
            byte[] encrypted = cipher.doFinal(sSrc.getBytes());
            return new String(Base64.encode(encrypted).getBytes(), "utf-8");
        } catch (Exception e) {
            Log.e("", "", e);
            return "";
        }
    }

    /**
     * 对字符串进行解密
     * @param sSrc realdata
     * @param sKey keydata
     * @return
     */
    public static String decode(String sSrc, String sKey) {
        // Mirrors encode: the same MD5-derived key decrypts the Base64-decoded bytes, which are
        // read as UTF-8. A wrong key or malformed input throws inside and yields "", so an empty
        // result cannot be told apart from an empty plaintext.
        try {
            //生成AES密钥
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] keyRaw = md.digest(sKey.getBytes());
            //1.标准JAVA加密AES密钥生成方法
            SecretKeySpec aesKey = new SecretKeySpec(keyRaw, new String(new int[]{0x41, 0x45, 0x53}, 0, 3));
            Cipher cipher = Cipher.getInstance(new String(new int[]{0x41, 0x45, 0x53}, 0, 3));// 创建密码器

            //2.初始化
            cipher.init(Cipher.DECRYPT_MODE, aesKey);// 初始化
            byte[] encrypted = cipher.doFinal(Base64.decode(sSrc));

            return new String(encrypted, "utf-8");
        } catch (Exception e) {
            Log.e("", "", e);
            return "";
        }
    }
}
