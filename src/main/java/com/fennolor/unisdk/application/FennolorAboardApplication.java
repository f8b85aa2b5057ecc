/*
 * Runs application-wide startup. It reads the asset-based switch list and touches the Adjust and
 * AppsFlyer managers only when their flags are on. It then registers a listener that turns
 * asynchronous device-info events into reports. Finally it initialises DaiZong and sends its first
 * activation and step reports, in order: activity and SDK set up, then configuration loaded, then
 * reports sent.
 */
package com.fennolor.unisdk.application;

import android.util.Log;

import com.zalmemex.adjustplugin.AdjustManager;
import com.zalmemex.appsflyerplugin.AppsFlyerManager;
import com.fennolor.daizong.DaiZong;
import com.fennolor.log.ZLLog;
import com.fennolor.sdk.core.listeners.AsyncDeviceInfoBackListener;
import com.fennolor.sdk.core.open.SDKBase;
import com.fennolor.sdk.plugin.ZLSDKApplication;
import com.fennolor.sdk.util.LogUtil;
import com.fennolor.unisdk.configs.FennolorAbroadThirdPlatformConfig;

import java.util.HashMap;

/**
 * @Description SDK初始化/SDK透传参数设置
 */
public class FennolorAboardApplication extends ZLSDKApplication {
	@Override
	public void onCreate() {
		super.onCreate();
		LogUtil.LogD("FennolorAboardApplication onCreate");

		/*
		 * 按配置初始化第三方广告平台
		 * */
		FennolorAbroadThirdPlatformConfig.getInstance(this);
		if (FennolorAbroadThirdPlatformConfig.getInstance(this).getSupportThirdPlatform(FennolorAbroadThirdPlatformConfig.ADJUST_TAG)) {
			AdjustManager.getInstance(this);
		}
		if (FennolorAbroadThirdPlatformConfig.getInstance(this).getSupportThirdPlatform(FennolorAbroadThirdPlatformConfig.APPS_FLYER_TAG)) {
			AppsFlyerManager.getInstance(this);
		}

		SDKBase.setAsyncDeviceInfoBackListener(new AsyncDeviceInfoBackListener() {
			@Override
			public void onListener(String eventType, HashMap<String, String> results) {

				// Only these two event types produce a report; any other event type is ignored.
				if ("onGetGoogleAdIdAsync".equals(eventType)) {
					DaiZong.dzLogStepLogReport("1003", "","");
				} else if ("onGetGpuTypeAsync".equals(eventType)) {
					ZLLog.getInstance().important("10000027", "");
				}
			}
		});



		// DaiZong初始化工作
		try {
			DaiZong.setActivity(this);
			DaiZong.initZLSDK();
			// If the external files directory is null this throws, and the catch below skips every
			// remaining report.
			DaiZong.dzInit("config/daizong_config.xml",getExternalFilesDir(null).getPath());
			DaiZong.dzLogDeviceActive("1", "", "");
			DaiZong.dzLogStepLogReport("1001", "","");
			// 启用AppsFlyer时，通过dzLogAdDeviceId上报AppsFlyer ID
			if (FennolorAbroadThirdPlatformConfig.getInstance(this).getSupportThirdPlatform(
					FennolorAbroadThirdPlatformConfig.APPS_FLYER_TAG
			)) {
				// Reuses the AppsFlyer instance obtained above, since the same flag gated its
				// creation.
				DaiZong.dzLogAdDeviceId(AppsFlyerManager.getInstance(this).getAppsFlyerId(this), "");
			}
		} catch (Exception e) {
			Log.d("FennoLorAboardApplication", e.toString());
		}

	}
}
