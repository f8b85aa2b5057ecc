/*
 * Wraps the AppsFlyer attribution SDK in a lazily created singleton that reads the app key from
 * manifest meta-data, subscribes to deep links, registers a conversion listener, then initialises
 * and starts the SDK. A static flag, set only when that setup succeeds, is checked by every public
 * instance method, which then returns early (getAppsFlyerId returns ""). Found deep links are
 * routed to an activity in the app's root package. Event reporting and invite-link generation hand
 * results back through an AppsFlyerListener as a string map whose "state" is "0" on success and
 * "-1" on failure.
 */
package com.zalmemex.appsflyerplugin;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.appsflyer.CreateOneLinkHttpTask;
import com.appsflyer.attribution.AppsFlyerRequestListener;
import com.appsflyer.deeplink.DeepLink;
import com.appsflyer.deeplink.DeepLinkListener;
import com.appsflyer.deeplink.DeepLinkResult;
import com.appsflyer.share.LinkGenerator;
import com.appsflyer.share.ShareInviteHelper;
import com.google.gson.Gson;
import com.zalmemex.appsflyerplugin.listeners.AppsFlyerListener;
import com.zalmemex.appsflyerplugin.utils.LogUtil;
import com.fennolor.log.ZLLog;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public class AppsFlyerManager {
  private static final String TAG = "AppsFlyerManager";
  /**
   * Volatile so the double-checked locking in getInstance never publishes a half-built instance to
   * another thread.
   */
  private static volatile AppsFlyerManager single = null;
  /**
   * Static and shared by all instances; it becomes true only on the last line of a successful
   * constructor run.
   */
  private static boolean isSupportAppsFlyer = false;

  /**
   * Fallback used when the SDK class cannot be loaded; it leaves the support flag false, so every
   * gated method does nothing.
   */
  private AppsFlyerManager() {
  }

  private AppsFlyerManager(final Application application) {
    try {
      // ApplicationInfo.metaData is null when the manifest declares no meta-data, so getString
      // then throws and the catch at the end shows the toast instead.
      ApplicationInfo appInfo = application.getPackageManager().getApplicationInfo(application.getPackageName(), PackageManager.GET_META_DATA);
      String appKey = appInfo.metaData.getString("appsFlyerKey");
      // A missing or empty key returns before any SDK call, leaving the support flag false.
      if (appKey == null || TextUtils.isEmpty(appKey)) {
        ZLLog.getInstance().e("60000002", "");
        LogUtil.LogE(TAG + " ------ 读取appsFlyerKey错误！ 不使用appsFlyer数据上报功能！");
        return;
      }
      // The deep-link listener is registered before init and start below, so it is already in
      // place when the SDK starts.
      AppsFlyerLib.getInstance().subscribeForDeepLink(new DeepLinkListener() {
        @Override
        public void onDeepLinking(DeepLinkResult deepLinkResult) {
          ZLLog.getInstance().d("60000018", deepLinkResult.toString());
          DeepLinkResult.Status dlStatus = deepLinkResult.getStatus();
          // Only FOUND goes on to routing; NOT_FOUND and every error status return after logging.
          if (dlStatus == DeepLinkResult.Status.FOUND) {
            LogUtil.LogD(TAG + " ------ Deep link found");
          } else if (dlStatus == DeepLinkResult.Status.NOT_FOUND) {
            LogUtil.LogD(TAG + " ------ Deep link not found");
            return;
          } else {
            DeepLinkResult.Error dlError = deepLinkResult.getError();
            LogUtil.LogD(TAG + " ------ There was an error getting Deep Link data: " + dlError.toString());
            return;
          }

          DeepLink deepLinkObj = deepLinkResult.getDeepLink();

          // Calling toString here doubles as a null check: a null DeepLink throws, and the catch
          // stops processing.
          try {
            LogUtil.LogD(TAG + " ------ The DeepLink data is: " + deepLinkObj.toString());
          } catch (Exception e) {
            LogUtil.LogD(TAG + " ------ DeepLink data came back null");
            return;
          }

          if (deepLinkObj.isDeferred()) {
            LogUtil.LogD(TAG + " ------ This is a deferred deep link");
          } else {
            LogUtil.LogD(TAG + " ------ This is a direct deep link");
          }


          String deeplink_value;
          try {
            // A null value is not caught here; goToDeepLinkActivity rejects it instead.
            deeplink_value = deepLinkObj.getDeepLinkValue();
            LogUtil.LogD(TAG + " ------ The DeepLink will route to: " + deeplink_value);
          } catch (Exception e) {
            LogUtil.LogD(TAG + " ------ Custom param fruit_name was not found in DeepLink data");
            return;
          }

          goToDeepLinkActivity(application, deeplink_value, deepLinkObj);
        }
      });
      AppsFlyerConversionListener appsflyerConversionListener = new AppsFlyerConversionListener() {
        @Override
        public void onConversionDataSuccess(Map<String, Object> conversionData) {
          ZLLog.getInstance().d("60000020", "");
          // Each attribute is only logged, at error level, and nothing is stored or passed on.
          for (String attrName : conversionData.keySet()) {
            LogUtil.LogE(TAG + " ------ onConversionDataSuccess attribute: " + attrName + " = " + conversionData.get(attrName));
          }
        }

        @Override
        public void onConversionDataFail(String errorMessage) {
          LogUtil.LogE(TAG + " ------ onConversionDataFail error getting conversion data: " + errorMessage);
        }

        @Override
        public void onAppOpenAttribution(Map<String, String> conversionData) {
          ZLLog.getInstance().d("60000022", "");
          for (String attrName : conversionData.keySet()) {
            LogUtil.LogE(TAG + " ------ onAppOpenAttribution attribute: " + attrName + " = " + conversionData.get(attrName));
          }
        }

        @Override
        public void onAttributionFailure(String errorMessage) {
          ZLLog.getInstance().d("60000021", errorMessage);
          LogUtil.LogE(TAG + " ------ onAttributionFailure error onAttributionFailure : " + errorMessage);
        }
      };
      // Init takes the key and conversion listener, and start then begins tracking for the
      // application.
      AppsFlyerLib.getInstance().init(appKey, appsflyerConversionListener, application);
      AppsFlyerLib.getInstance().start(application);
      AppsFlyerLib.getInstance().setDebugLog(true);
      ZLLog.getInstance().i("60000004", "");
      isSupportAppsFlyer = true;
    } catch (Exception e) {
      ZLLog.getInstance().e("60000003", e);
      LogUtil.LogE(TAG + " ------ sdk初始化失败，读取appsFlyerKey错误！");
      Toast.makeText(application.getApplicationContext(), "sdk初始化失败，读取appsFlyerKey错误！", Toast.LENGTH_SHORT).show();
    }
  }

  /**
   * Builds the target class name from the deep-link value: for example "Home" in package
   * com.example becomes com.example.HomeActivity. A value such as "home.Main" or "" fails the \w+
   * match, so nothing is launched.
   */
  private void goToDeepLinkActivity(Application application, String deepLinkValue, DeepLink deepLink) {
    // the link names an activity in the package root alone: a plain name, no subpackage or nested class
    if (deepLinkValue == null || !deepLinkValue.matches("\\w+")) {
      return;
    }
    String activityString = deepLinkValue.concat("Activity");
    try {
      // If no such class exists, ClassNotFoundException is logged below and no activity starts.
      Class activityClass = Class.forName(application.getPackageName().concat(".").concat(activityString));
      LogUtil.LogD(TAG + " ------ Looking for class " + activityClass);
      Intent intent = new Intent(application.getApplicationContext(), activityClass);

      if (deepLink != null) {
        Gson gson = new Gson();
        // The whole DeepLink object is serialised with Gson so the target activity can read its
        // fields from the "dl_attrs" extra.
        String json = gson.toJson(deepLink);
        intent.putExtra("dl_attrs", json);
      }
      // NEW_TASK is required because the activity is started from the Application context, not
      // from an Activity.
      intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      application.startActivity(intent);
    } catch (ClassNotFoundException e) {
      LogUtil.LogD(TAG + " ------ Deep linking failed looking for " + deepLinkValue);
      Log.e("", "", e);
    }
  }

  /**
   * Double-checked locking: the application argument is used only by the first call that creates
   * the instance, and later calls ignore it.
   */
  public static AppsFlyerManager getInstance(Application application) {
    if (single == null) {
      synchronized (AppsFlyerManager.class) {
        if (single == null) {
          ZLLog.getInstance().i("60000001", "");
          try {
            // Probes for the SDK class first, so a build without AppsFlyer falls back to the inert
            // instance instead of failing in the constructor.
            Class.forName("com.appsflyer.AppsFlyerLib");
            single = new AppsFlyerManager(application);
          } catch (Exception e) {
            Log.e("", "", e);
            single = new AppsFlyerManager();
            isSupportAppsFlyer = false;
            ZLLog.getInstance().e("60000003", e);
          }
        }
      }
    }
    return single;
  }

  /**
   * Not gated by the support flag; it calls the SDK directly.
   */
  public static String getVersion() {
    return AppsFlyerLib.getInstance().getSdkVersion();
  }

  public static void setDebug(boolean debug) {
    LogUtil.setDebug(debug);
  }

  /**
   * 设置 AppsFlyer 的用户 id
   *
   * @param openid openid
   */
  public void setAppsFlyerUserId(String openid) {
    if (!isSupportAppsFlyer) return;
    ZLLog.getInstance().d("60000005", "{userid=" + openid + "}");
    LogUtil.LogD(TAG + " ------ setAppsFlyerUserId is called");
    AppsFlyerLib.getInstance().setCustomerUserId(openid);
  }

  /**
   * 得到 AppsFLyer_id
   *
   * @param context 上下文
   * @return AppsFLyer_id
   */
  public String getAppsFlyerId(Context context) {
    // Returns an empty string rather than null when AppsFlyer is not active.
    if (!isSupportAppsFlyer) return "";
    LogUtil.LogD(TAG + " ------ getAppsFlyerId is called");
    return AppsFlyerLib.getInstance().getAppsFlyerUID(context);
  }

  /**
   * 设置 AppsFlyer 的session 时间间隔
   *
   * @param value 时间间隔：单位-s
   */
  public void setAppsFlyerBetweenSession(int value) {
    if (!isSupportAppsFlyer) return;
    ZLLog.getInstance().d("60000014", "" + value);
    LogUtil.LogD(TAG + " ------ setAppsFlyerBetweenSession is called");
    AppsFlyerLib.getInstance().setMinTimeBetweenSessions(value);
  }

  /**
   * 设置当前币种的货币代码
   */
  public void setAppsCurrencyCode(String value) {
    if (!isSupportAppsFlyer) return;
    ZLLog.getInstance().d("60000015", value);
    LogUtil.LogD(TAG + " ------ setAppsCurrencyCode is called");
    AppsFlyerLib.getInstance().setCurrencyCode(value);
  }

  /**
   * 向 AppsFlyer 上报事件
   *
   * @param eventName  事件名
   * @param eventValue 事件数据
   */
  public void sendAppsFlyerEvent(Context context, String eventName, String eventValue, final AppsFlyerListener listener) {
    if (!isSupportAppsFlyer) return;
    LogUtil.LogD(TAG + " ------ sendAppsFlyerEvent is called");
    if (TextUtils.isEmpty(eventName)) {
      LogUtil.LogD(TAG + " ------ sendAppsFlyerEvent eventName error!");
      return;
    }
    // An empty value or the literal "[]" is replaced by "{}" because JSONObject cannot parse an
    // empty string or an array; "[]" would otherwise throw and no event would be sent.
    if (TextUtils.isEmpty(eventValue) || eventValue.equals("[]")) {
      eventValue = "{}";
    }
    ZLLog.getInstance().d("60000006", "{name=" + eventName + ",value=" + eventValue + "}");
    try {
      // 设置事件值，使用JSONObject封装
      JSONObject jsonObject = new JSONObject(eventValue);
      Map<String, Object> eventValueMap = new HashMap<>();

      Iterator<String> it = jsonObject.keys();
      while (it.hasNext()) {
        String key = it.next();
        // getString turns every value into text, so {"price":9.9} yields "9.9", and a nested
        // object is passed as its JSON string.
        eventValueMap.put(key, jsonObject.getString(key));
      }

      // Results reach the caller as a map: "state" is "0" on success, and "-1" with "errorCode"
      // and "errorMsg" on failure.
      AppsFlyerRequestListener appsFlyerRequestListener = new AppsFlyerRequestListener() {
        @Override
        public void onSuccess() {
          ZLLog.getInstance().d("60000009", "");
          LogUtil.LogD(TAG + " ------ AppsFlyer 事件上报成功");
          if (listener != null) {
            HashMap<String, String> result = new HashMap<>();
            result.put("state", "0");
            listener.onListener(result);
          }
        }

        @Override
        public void onError(int i, String s) {
          ZLLog.getInstance().d("60000007", "{msg=" + s + "}");
          LogUtil.LogE(TAG + " ------ AppsFlyer 事件上报失败，错误码：" + i + " 错误信息：" + s);
          if (listener != null) {
            HashMap<String, String> result = new HashMap<>();
            result.put("state", "-1");
            result.put("errorCode", String.valueOf(i));
            result.put("errorMsg", s);
            listener.onListener(result);
          }
        }
      };
      AppsFlyerLib.getInstance().logEvent(context, eventName, eventValueMap, appsFlyerRequestListener);
      // Logged right after the event is handed to the SDK, before the request listener reports the
      // server's answer.
      LogUtil.LogI(TAG + " ------ sendAppsFlyerEvent event success!");
    } catch (Exception e) {
      ZLLog.getInstance().e("60000008", e);
      Log.e("", "", e);
      LogUtil.LogD(TAG + " ------ sendAppsFlyerEvent event value error!");
    }
  }

  /**
   * 设置渠道来源
   *
   * @param value 渠道名
   */
  public void setAppsFlyerOutOfStore(String value) {
    if (!isSupportAppsFlyer) return;
    ZLLog.getInstance().d("60000016", value);
    LogUtil.LogD(TAG + " ------ setAppsFlyerOutOfStore is called");
    AppsFlyerLib.getInstance().setOutOfStore(value);
  }

  /**
   * 生成邀请链接
   */
  public void generateAppsFlyerInviteLink(final Context context, final HashMap<String, String> values, final AppsFlyerListener listener) {
    if (!isSupportAppsFlyer) return;
    // A null map is recorded under its own code and returns without calling the listener.
    if (values != null)
      ZLLog.getInstance().d("60000010", "{params=" + values.toString() + "}");
    if (values == null) {
      ZLLog.getInstance().d("60000011", "");
      return;
    }
    LogUtil.LogD(TAG + " ------ generateAppsFlyerInviteLink is called");
    // Known keys are removed from the caller's map, which is changed in place. For
    // {oneLinkId:"abc", channel:"x", foo:"1"}, only foo is left and passed as a custom parameter
    // at the end; without a oneLinkId no link is generated and the listener is not called.
    String oneLinkId = values.remove("oneLinkId");
    if (!TextUtils.isEmpty(oneLinkId)) {
      AppsFlyerLib.getInstance().setAppInviteOneLink(oneLinkId);
    } else {
      LogUtil.LogE(TAG + " ------ The oneLinkId is empty of generateAppsFlyerInviteLink action");
      return;
    }
    String channel = values.remove("channel");
    // Falls back to a fixed channel name when the caller supplies none; the same value is later
    // used when logging the invite.
    final String finalChannel = TextUtils.isEmpty(channel) ? "Zalmemex" : channel;
    LinkGenerator linkGenerator = ShareInviteHelper.generateInviteUrl(context);
    linkGenerator.setChannel(finalChannel);
    String campaign = values.remove("campaign");
    if (!TextUtils.isEmpty(campaign)) {
      linkGenerator.setCampaign(campaign);
    }
    String referrerName = values.remove("referrerName");
    if (!TextUtils.isEmpty(referrerName)) {
      linkGenerator.setReferrerName(referrerName);
    }
    String referrerImageURL = values.remove("referrerImageURL");
    if (!TextUtils.isEmpty(referrerImageURL)) {
      linkGenerator.setReferrerImageURL(referrerImageURL);
    }
    String referrerCustomerId = values.remove("referrerCustomerId");
    if (!TextUtils.isEmpty(referrerCustomerId)) {
      linkGenerator.setReferrerCustomerId(referrerCustomerId);
    }
    String brandDomain = values.remove("brandDomain");
    if (!TextUtils.isEmpty(brandDomain)) {
      linkGenerator.setBrandDomain(brandDomain);
    }
    // Whatever keys remain after the known ones are removed become extra link parameters.
    if (values.size() > 0) {
      linkGenerator.addParameters(values);
    }
    linkGenerator.generateLink(context, new CreateOneLinkHttpTask.ResponseListener() {
      @Override
      public void onResponse(String inviteUrl) {
        ZLLog.getInstance().d("60000013", "{inviteurl=" + inviteUrl + "}");
        if (listener != null) {
          // The invite is logged only when a listener was given, and with the map that now holds
          // only the leftover custom parameters.
          ShareInviteHelper.logInvite(context, finalChannel, values);
          HashMap<String, String> result = new HashMap<>();
          result.put("state", "0");
          result.put("inviteUrl", inviteUrl);
          listener.onListener(result);
        }
      }

      @Override
      public void onResponseError(String s) {
        // On failure the listener gets "state" "-1" and the SDK's message, with no error code.
        ZLLog.getInstance().d("60000012", "{msg=" + s + "}");
        if (listener != null) {
          HashMap<String, String> result = new HashMap<>();
          result.put("state", "-1");
          result.put("errorMsg", s);
          listener.onListener(result);
        }
      }
    });
  }

  /**
   * 刷新AppsFlyer  token
   *
   * @param token token
   */
  public void updateServerUninstallToken(Context context, String token) {
    // Like the other setters, this passes the value straight to the SDK only while AppsFlyer is
    // active.
    if (!isSupportAppsFlyer) return;
    ZLLog.getInstance().d("60000017", token);
    LogUtil.LogD(TAG + " ------ updateServerUninstallToken is called");
    AppsFlyerLib.getInstance().updateServerUninstallToken(context, token);
  }
}
