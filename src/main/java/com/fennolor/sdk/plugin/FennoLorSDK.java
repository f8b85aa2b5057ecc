/*
 * Static entry point of an Android game SDK. It keeps one current Activity, the saved-account
 * store and the caller's listeners in static fields, and routes init, login, account binding,
 * payment, dialogs and Facebook analytics through that shared state. init checks the app id, key
 * and URL lists, sets up HttpConstant and the payment backend, and then fetches a signature from
 * /api/sig, sometimes after a storage permission prompt. Most later server calls wait on
 * checkSignature, so a saved signature exists before their parameter table is built. Requests are
 * started with HttpUtil on the UI thread, and response classes deliver the results to mListener,
 * mPayListener or a per-call callback.
 */
package com.fennolor.sdk.plugin;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.FacebookSdk;
import com.facebook.LoggingBehavior;
import com.facebook.appevents.AppEventsLogger;
import com.fennolor.log.ZLLog;
import com.fennolor.sdk.callback.ZLBindThirdPlatformWithTokenExtCallBack;
import com.fennolor.sdk.callback.ZLGetDeviceIdCallBack;
import com.fennolor.sdk.callback.ZLGetGuestUserIdCallBack;
import com.fennolor.sdk.callback.ZLLoginWithTokenExtCallBack;
import com.fennolor.sdk.callback.ZLThirdLoginCallBack;
import com.fennolor.sdk.callback.ZLThirdLoginWithTokenExtCallBack;
import com.fennolor.sdk.constant.ErrorConstant;
import com.fennolor.sdk.constant.HttpConstant;
import com.fennolor.sdk.constant.InitStatus;
import com.fennolor.sdk.constant.LoginType;
import com.fennolor.sdk.constant.UserExtInfoConstant;
import com.fennolor.sdk.core.open.SDKBase;
import com.fennolor.sdk.http.HttpUtil;
import com.fennolor.sdk.http.TencenHttpDnsMgr;
import com.fennolor.sdk.http.ZLAlertCallbackListener;
import com.fennolor.sdk.http.ZLCallbackListener;
import com.fennolor.sdk.http.ZLGetHttpInfoCallbackListener;
import com.fennolor.sdk.http.ZLPayCallbackListener;
import com.fennolor.sdk.http.ZLPayGetPriceCallbackListener;
import com.fennolor.sdk.http.ZLSDKStatusCode;
import com.fennolor.sdk.http.ZLShareCallbackListener;
import com.fennolor.sdk.http.ZLTimeCallbackListener;
import com.fennolor.sdk.pay.PayType;
import com.fennolor.sdk.pay.ZLPayFactory;
import com.fennolor.sdk.plugin.floatView.ZLSDKDialog;
import com.fennolor.sdk.plugin.floatView.ZLTipNoTitleDialog;
import com.fennolor.sdk.util.AccountKey;
import com.fennolor.sdk.util.AccountSaveInfo;
import com.fennolor.sdk.util.AccountType;
import com.fennolor.sdk.util.DeviceUtil;
import com.fennolor.sdk.util.JSONUtil;
import com.fennolor.sdk.util.LogUtil;
import com.fennolor.sdk.util.StringUtil;
import com.fennolor.sdk.util.TimerUtil;
import com.fennolor.sdk.util.ZLConfigUtil;
import com.fennolor.sdk.util.ZLOperateImageUtils;
import com.fennolor.sdk.util.ZLPermissionUtils;
import com.fennolor.sharesdk.ZLThirdLogUtil;
import com.fennolor.sharesdk.ZLThirdParty;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Currency;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Stack;

import org.json.JSONException;
import org.json.JSONObject;

public class FennoLorSDK {

	/**
	 * TAG is also the name of the private SharedPreferences file that backs the account store.
	 * Renaming it changes where saved accounts and signatures are read from.
	 */
	public static final String TAG = "FennoLorSDK";

	/**
	 * Asset read by getSdkSvnVersion. The version number it holds is sent with every /api/sig
	 * request and passed to ZLLog during init.
	 */
	private static final String SDK_SVN_VERSION_FILE_NAME = "channelSvnVersion.json";
	private static boolean bDebug = false;
	public static boolean isSznFlag() {
		return sznFlag;
	}

	public static void setSznFlag(boolean sznFlag) {
		FennoLorSDK.sznFlag = sznFlag;
	}

	public static boolean isDebug() {
		return bDebug;
	}

	/**
	 * Also forwards the flag to ZLThirdLogUtil, so the SDK and the third-party login and share
	 * module switch debug output together.
	 */
	public static void setDebug(boolean bDebug) {
		FennoLorSDK.bDebug = bDebug;
		ZLThirdLogUtil.setIsDebug(bDebug);
	}

	/**
	 * The single Activity that every static method reads. init, initSDKsa, start, bind,
	 * quickStart, pay, paysa, guestQuickLogin, setCurContext and getDeviceId(Activity, ...)
	 * replace it. It stays null until one of them runs, which is why most methods call
	 * checkCurContext first.
	 */
	protected static Activity mContext;


	/**
	 * Cleared by guestQuickLoginNew on every guest login. Nothing in this class sets it back to
	 * true.
	 */
	protected static boolean is_first_guest_login = true;
	
	/**
	 * Only "landscape" or "portrait" ever gets stored here, through setScreenOrientation(String).
	 * isScreenLandscape compares against it.
	 */
	protected static String mScreenOrientation = "landscape";
	/**
	 * Value passed to Activity.setRequestedOrientation by setActivityScreenOrientation. It starts
	 * at 0, and initSDKsa copies the launching activity's requested orientation into it.
	 */
	protected static int ScreenOrientation;

	protected static boolean is_bind_account_flag;
	protected static boolean is_guest_login_bind;
	protected static String saveBindAccountOpenid = "";
	protected static String saveBindAccountToken = "";
	protected static String saveBindGuestOpenid = "";
	protected static String saveBindGuestToken = "";

	/**
	 * Shared table of current pay or request data. getShowPlatform replaces it with its own
	 * request parameters (appid, sig, device_uuid). isSDKShowing(pay_type, cancel_type) reads
	 * pay_type, bill_id, username, product_id, amount, currency and ext_info from it.
	 */
	protected static Hashtable<String, String> _curPayInfo;
	/**
	 * Account store backed by the TAG preferences. init and initSDKsa always build a fresh one,
	 * and getAccountInfo builds one lazily.
	 */
	protected static AccountSaveInfo _mAccountInfo;
	protected static Map<String,String> _curExtendInfo;
	
	/**
	 * True while an SDK screen is considered open. accountSwitch and quickLoginWithAccount set it.
	 * finishActivity clears it when the activity stack empties, and clearActivitys clears it
	 * unconditionally.
	 */
	protected static boolean sdk_show_flag;
	
	/**
	 * One dialog slot shared by both showDailogWithType variants and by showDailogLoading. Opening
	 * any of them dismisses what is in the slot first, and dismiss() closes whatever is current.
	 */
	private static Dialog dialog;

	/**
	 * Kept apart from dialog, so the top login banner can be shown while a tip or loading dialog
	 * is being replaced or dismissed.
	 */
	private static Dialog loginDialog;
	 /**
	  * SDK activities registered through addActivity. It is a plain Stack, so the same Activity
	  * added twice is held twice.
	  */
	 private static Stack<Activity> activityStack = new Stack<Activity>();
	 /**
	  * Holds the most recent toast only. Each showShortToast or showLongToast call overwrites it.
	  */
	 private static Toast zlsdk_toast;
	
	protected static ZLShareCallbackListener mShareListener;
	/**
	 * Receives payment results and consume failures. pay, paysa and initSDKsa replace it.
	 * consumePurchaseStandAlone reports parameter errors to whatever listener is stored at the
	 * time.
	 */
	public static ZLPayCallbackListener mPayListener;
	/**
	 * Common listener for init, login, context and account-refresh events. init stores it before
	 * any validation, so even a rejected init reports through the new listener.
	 */
	protected static ZLCallbackListener mListener;

	protected static boolean is_need_show_googleplay = true;

	/**
	 * Read only by the sign callback in getSignInfo. While it is false, that callback goes to
	 * getShowPlatform instead of marking the SDK INITED. This class never assigns it.
	 */
	protected static boolean is_get_show_plat;

	protected static boolean sznFlag = false;
	/**
	 * Created on the first call of an addLoggerWihtFaceBook* method and bound to the context
	 * current at that moment. Later context changes do not rebind it.
	 */
	private static AppEventsLogger faceBookLogger = null;

	/**
	 * Callback for the newest loginThirdPlatform call. Each call overwrites it, so only the latest
	 * caller is kept.
	 */
	protected static ZLThirdLoginCallBack mZLThirdLoginCallBack = null;

	/**
	 * @return 当前支付信息
	 */
	public static Hashtable<String,String> get_curPayInfo() {
		return _curPayInfo;
	}

	public static void set_curPayInfo(Hashtable<String,String> pay_info) {
		_curPayInfo = pay_info;
	}
	
	/**
	 * When true, init reports INIT_SUCCESS immediately with the cached device id, and the sign
	 * callback does not send a second INIT_SUCCESS.
	 */
	protected static boolean sdk_stand_alone = false;

	/**
	 * Built lazily from the "FennoLorSDK" private preferences. Returns null while no usable context
	 * is set, and that check itself can fire CONTEXT_ERROR.
	 */
	public static AccountSaveInfo getAccountInfo() {
		// The store is created once. Later context changes go through reSetSharedPreferences in
		// start, bind, pay, quickStart and guestQuickLogin. checkCurContext can fire CONTEXT_ERROR
		// and tear down SDK activities as a side effect of this getter.
		if(_mAccountInfo == null && checkCurContext()) {
			_mAccountInfo = new AccountSaveInfo(mContext.getSharedPreferences(TAG,Context.MODE_PRIVATE));
		}
	
		return _mAccountInfo;
	}
	
	public static void submitExtendInfo(
			Map<String, String> extendInfo) {
		_curExtendInfo = extendInfo;
	}

	public static void shareGameAppWithType(Map<String,String> shareParams, String platformType,
			int shareType,ZLShareCallbackListener listener) {

		// The log payload is built as {platform=...,sharetype=...,params=...}. shareParams must be
		// non-null, because its toString is called here before anything else.
		ZLLog.getInstance().i("11000001", "{platform=" + platformType + ",sharetype="+shareType+",params="+shareParams.toString()+"}");

		// Stored before the share is dispatched, so the share result path can find the listener.
		mShareListener = listener;

		LogUtil.LogI(TAG + " shareGameAppWithType shareParams " + shareParams.toString() + " platformType " + platformType +
				" platformType " + shareType);

		ThirdSDKUtils.shareGameWithType(mContext,shareParams,platformType,shareType);
	}

	public static String getUserId() {
		LogUtil.LogI(TAG + " getUserId " + " ");
		// Returns "" when no account is current. Otherwise it returns the stored "userid" entry
		// passed through StringUtil.formatString.
		AccountKey accountKey = getAccountInfo().getCurAccount();
		if(accountKey != null ) {
			return StringUtil.formatString(getAccountInfo().getAccountMap(accountKey).get("userid"));
		}
		
		return "";
	}

	public static int getSdkSvnVersion(Context context) {
		// Joins the asset's lines with no separator and parses them as JSON. For example,
		// {"svn_version":42} gives 42. A missing file, invalid JSON or a missing key all give 0.
		StringBuilder svnBuilder = new StringBuilder();

		try {
			AssetManager am = context.getAssets();

			BufferedReader reader = new BufferedReader(new InputStreamReader(am.open(SDK_SVN_VERSION_FILE_NAME)));

			String str = null;
			while((str = reader.readLine()) != null) {
				svnBuilder.append(str);
			}
			reader.close();

			JSONObject json = new JSONObject(svnBuilder.toString());
			// optInt supplies 0 when the key is absent or not numeric.
			return json.optInt("svn_version",0);
		} catch (IOException e) {
			Log.e(TAG,SDK_SVN_VERSION_FILE_NAME+" file is not exist");
			Log.e("","",e);
		} catch (JSONException e) {
			Log.e(TAG,SDK_SVN_VERSION_FILE_NAME+" file is not json data");
			Log.e("","",e);
		}

		return 0;
	}

	protected static boolean isLogined() {

		LogUtil.LogI(TAG + " isLogined " + " ");

		// Defaults to false when no account store can be built because no usable context is set.
		boolean is_logined = false;
		
		if(getAccountInfo() != null) {
			is_logined = getAccountInfo().isLogined();
		}
		
		return is_logined;
	}
	
	public static String getAccessToken() {
		LogUtil.LogI(TAG + " getAccessToken " + " ");

		// Returns "" when there is no current account or no map is stored for it. Otherwise it
		// returns the "token" entry after formatting.
		String retToken = "";
		AccountKey accountKey = getAccountInfo().getCurAccount();
		if(accountKey != null ) {
			Map<String,String> accountMap = getAccountInfo().getAccountMap(accountKey);
			if(accountMap != null) {
				retToken = accountMap.get("token");
				retToken = StringUtil.formatString(retToken);
			}
		}
		
		return retToken;
	}
	

	protected static void addActivity(Activity activity) {
		// Recreates the stack if it is null. Duplicates are not checked.
		if(activityStack == null) {
			activityStack = new Stack<Activity>();
		}
		activityStack.add(activity);
	}

	 /**
	  * Removes one matching entry and finishes the activity even when it was never registered.
	  * sdk_show_flag drops to false only when the stack becomes empty.
	  */
	 protected static void finishActivity(Activity activity) {
		if(activity != null && activityStack != null) {
			activityStack.remove(activity);
			activity.finish();
			if(activityStack.size() == 0) {
				sdk_show_flag = false;
			}
		}

	}

	 protected static void clearActivitys() {
	 	if(activityStack != null && !activityStack.equals("")) {
			// Iterates over a copy because finishActivity removes entries from activityStack.
			// Changing the stack inside the for-each would throw ConcurrentModificationException.
			Stack<Activity> tmpStack = new Stack<Activity>();
			tmpStack.addAll(activityStack);
			for(Activity activity: tmpStack){
				if(activity != null) {
					finishActivity(activity);
				}
			}
		}
		// The shared dialog is dismissed and the flag cleared even when the stack was already
		// empty.
		dismiss();
		sdk_show_flag = false;
	}

	 protected static void finishActivity(Class<?> activityClass) {
		
		if(activityClass == null) {
			return;
		}
		
		 // 结束指定类名的Activity
		Stack<Activity> tmpStack = new Stack<Activity>();
		tmpStack.addAll(activityStack);
        for (Activity activity : tmpStack) {
        	if (activity.getClass().equals(activityClass)) {
        		finishActivity(activity);
            }
        }
    }
	
	/**
	 * Does nothing without a valid context or for a null string. The toast is built on the main
	 * thread with a custom view.
	 */
	public static void showShortToast(final String toastStr) {
		if(!checkCurContext()) {
			return;
		}
		
		if(toastStr == null) {
			return;
		}
		runOnMainThread(new Runnable() {
			@Override
			public void run() {
				// The toast is created with empty text and then given the styled view from
				// getToastView. The text shown therefore comes from that view, not from makeText.
				zlsdk_toast = Toast.makeText(mContext,"",Toast.LENGTH_SHORT);
				zlsdk_toast.setDuration(Toast.LENGTH_SHORT);
				zlsdk_toast.setView(getToastView(toastStr));
				zlsdk_toast.show();
			}
		});
	}

	public static void showLongToast(final String toastStr) {
		if(!checkCurContext()) {
			return;
		}
		
		if(toastStr == null) {
			return;
		}
		runOnMainThread(new Runnable() {
			@Override
			public void run() {
				zlsdk_toast = Toast.makeText(mContext,"",Toast.LENGTH_LONG);
				zlsdk_toast.setDuration(Toast.LENGTH_LONG);
				zlsdk_toast.setView(getToastView(toastStr));
				zlsdk_toast.show();
			}
		});
	}

	/**
	 * Builds a white 15dp TextView with 50/30 px padding on the drawable named
	 * "zl_sdk_toast_background_shape", which is looked up by name in the app package.
	 */
	private static View getToastView(String toastMsg) {
		TextView text = new TextView(mContext) ;
		text.setGravity(Gravity.START);
		text.setPadding(50,30,50,30);
		text.setTextColor(Color.WHITE);
		text.setText(toastMsg);
		text.setTextSize(TypedValue.COMPLEX_UNIT_DIP,15);
		text.setBackground(mContext.getDrawable(FennoLorSDK.getResourceId("zl_sdk_toast_background_shape", "drawable")));
		return text;
	}

	//点击确定直接关闭显示框
	 protected static void showDailogError(
			 final Activity curActivity,final String tip, final String layout_name,final ZLCallbackListener listener) {

		// Uses a ZLTipNoTitleDialog, not the shared dialog field, so it does not close an open
		// loading or tip dialog. Confirming sends SDK_SELF_USE_DIALOG_CONFIRM when a listener is
		// given.
		runOnMainThread(new Runnable() {
			@Override
			public void run() {
				try {

					if(curActivity == null) {
						LogUtil.LogE("showDailogError curActivity is null!");
						return;
					}

					// When the activity's root view is not shown, the method returns silently and
					// the listener never hears back.
					if(!curActivity.getWindow().getDecorView().getRootView().isShown()){
						LogUtil.LogE("showDailogError curActivity is not show!");
						return;
					}

					ZLTipNoTitleDialog dialog = new ZLTipNoTitleDialog(
							curActivity);
					dialog.setContent(tip);
					dialog.setOnYesClickListener(new ZLTipNoTitleDialog.OnYesClickListener() {
						@Override
						public void onYesClick() {
							if(listener != null) {
								listener.onResponse(ZLSDKStatusCode.SDK_SELF_USE_DIALOG_CONFIRM,"");
							}
						}
					});
					dialog.show();
				}catch (Exception e){
					Log.e("","",e);
					LogUtil.LogE(TAG+"showDailogWithType error!");
				}
			}
		});
	}

	/**
	 * Shows the sdk_tip layout in the shared slot. The sure and cancel buttons dismiss it first
	 * and then report SDK_SELF_USE_DIALOG_CONFIRM or SDK_SELF_USE_DIALOG_CANCEL.
	 */
	public static void showDailogWithType(final Activity curActivity,final String tip,final ZLCallbackListener listener) {

		runOnMainThread(new Runnable() {
			@Override
			public void run() {
				try {

					if(curActivity == null) {
						LogUtil.LogE("showDailogWithType curActivity is null!");
						return;
					}

					if(!curActivity.getWindow().getDecorView().getRootView().isShown()){
						LogUtil.LogE("showDailogWithType curActivity is not show!");
						return;
					}

					// Any dialog already in the shared slot is closed, so only one tip or loading
					// dialog exists at a time.
					if (dialog != null) {
						dialog.dismiss();
						dialog = null;
					}

					dialog = new Dialog(curActivity,FennoLorSDK.getResourceId("dialog_style","style"));
					LayoutInflater inflater = LayoutInflater.from(curActivity);

					View dialogView = inflater.inflate(
							FennoLorSDK.getResourceId("sdk_tip", "layout"), null);

					dialog.setContentView(dialogView);

					TextView txtTip = (TextView) dialogView
							.findViewById(FennoLorSDK.getResourceId("txt_tip"));
					txtTip.setText(tip);

					Button btnSure = (Button) dialogView
							.findViewById(getResourceId("button_sure"));

					btnSure.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.dismiss();
							if(listener != null) {
								listener.onResponse(ZLSDKStatusCode.SDK_SELF_USE_DIALOG_CONFIRM,"");
							}

						}
					});

					Button btnCancel = (Button) dialogView
							.findViewById(FennoLorSDK.getResourceId("button_cancel"));
					btnCancel.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.dismiss();
							if(listener != null) {
								listener.onResponse(ZLSDKStatusCode.SDK_SELF_USE_DIALOG_CANCEL,"");
							}
						}
					});

					// Not cancelable, so the back key does not close it. Only the two buttons do.
					dialog.setCancelable(false);
					dialog.show();
				}catch (Exception e){
					Log.e("","",e);
					LogUtil.LogE(TAG+"showDailogWithType error!");
				}
			}
		});
	}

	/**
	 * The layout is picked by name and must contain txt_tip, button_sure and button_cancel. Button
	 * labels come from the arguments. Sure calls onSure and cancel calls onCancel, each after the
	 * dialog is dismissed.
	 */
	protected static void showDailogWithType(final Activity curActivity,final String layout_name,
			final String tip, final ZLAlertCallbackListener listener, final String btn_sure_str,final String btn_cancel_str) {

		if(layout_name == null || "".equals(layout_name)){
			return;
		}

		// Resolved before posting. An unknown name or a failed context check gives 0, and then the
		// method returns without any callback.
		final int dialogid = FennoLorSDK.getResourceId(layout_name,"layout");

		if(dialogid <= 0) {
			return;
		}

		runOnMainThread(new Runnable() {
			@Override
			public void run() {
				try {

					if(curActivity == null) {
						LogUtil.LogE("showDailogWithType curActivity is null!");
						return;
					}

					if(!curActivity.getWindow().getDecorView().getRootView().isShown()){
						LogUtil.LogE("showDailogWithType curActivity is not show!");
						return;
					}

					if (dialog != null) {
						dialog.dismiss();
						dialog = null;
					}

					dialog = new Dialog(curActivity, FennoLorSDK.getResourceId("dialog_style","style"));
					LayoutInflater inflater = LayoutInflater.from(curActivity);

					View dialogView = inflater.inflate(dialogid,null);

					dialog.setContentView(dialogView);


					TextView txtTip = (TextView) dialogView
							.findViewById(FennoLorSDK.getResourceId("txt_tip"));
					txtTip.setText(tip);

					Button btnSure = (Button) dialogView
							.findViewById(getResourceId("button_sure"));
					btnSure.setText(btn_sure_str);
					btnSure.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.dismiss();
							if(listener != null) {
								listener.onSure();
							}

						}
					});

					Button btnCancel = (Button) dialogView
							.findViewById(FennoLorSDK.getResourceId("button_cancel"));
					btnCancel.setText(btn_cancel_str);
					btnCancel.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.dismiss();
							if(listener != null) {
								listener.onCancel();
							}
						}
					});

					dialog.setCancelable(false);
					dialog.show();
				}catch (Exception e) {
					Log.e("", "", e);
					LogUtil.LogE(TAG + "showDailogWithType error!");
				}
			}
		});

	}
	
	/**
	 * tipResId is a string resource id, such as getResourceMsg("info_msg_signing_in"). The dialog
	 * cannot be closed by the user. It ends through dismiss()/closeDailog or when the next dialog
	 * takes the shared slot.
	 */
	protected static void showDailogLoading(final Activity curActivity, final int tipResId) {

		runOnMainThread(new Runnable() {
			@Override
			public void run() {
				try {

					if(curActivity == null) {
						LogUtil.LogE("showDailogWithType curActivity is null!");
						return;
					}

					if(!curActivity.getWindow().getDecorView().getRootView().isShown()){
						LogUtil.LogE("showDailogWithType curActivity is not show!");
						return;
					}

					if (dialog != null) {
						dialog.dismiss();
						dialog = null;
					}
					dialog = new Dialog(curActivity, FennoLorSDK.getResourceId("dialog_style","style"));
					LayoutInflater inflater = LayoutInflater.from(curActivity);
					View dialogView = inflater.inflate(
							FennoLorSDK.getResourceId("sdk_loading", "layout"), null);

					TextView txtTip = (TextView) dialogView
							.findViewById(FennoLorSDK.getResourceId("txt_loading"));
					// setText(int) resolves the id as a string resource. An id of 0 throws
					// Resources.NotFoundException, which the catch below only logs.
					txtTip.setText(tipResId);

					dialog.setContentView(dialogView);
					dialog.setCancelable(false);
					dialog.show();
				} catch (Exception e) {
					ZLLog.getInstance().d("dialog show exception "+e.getMessage());
					LogUtil.LogE(TAG + "showDailogLoading error!");
				}
			}
		});

	}

	 /**
	  * The field is cleared only when the dialog is showing. A dialog that exists but is not
	  * showing stays in the slot until the next show call replaces it.
	  */
	 protected static void dismiss() {
		 runOnMainThread(new Runnable() {
			@Override
			public void run() {
				try {
					if (dialog != null && dialog.isShowing()) {
						dialog.dismiss();
						dialog = null;
					}
				} catch (Exception e) {
					ZLLog.getInstance().d("FennoLorSDK dismiss Exception "+e.getMessage());
					LogUtil.LogE(TAG + "dismiss error!");
				}
			}
		});
	}

	/**
	 * Created by init or initSDKsa on the main looper. Until then, runOnMainThread falls back to
	 * Activity.runOnUiThread.
	 */
	protected static Handler sMainThreadHandler = null;

	/**
	 * With the Handler, the runnable is always queued, even when the caller is already on the main
	 * thread, so it runs after the caller returns. With neither a handler nor a context, the
	 * runnable is dropped silently.
	 */
	protected static void runOnMainThread(Runnable runnable) {
		if (sMainThreadHandler != null) {
			sMainThreadHandler.post(runnable);
		} else if (mContext != null && mContext instanceof Activity) {
			mContext.runOnUiThread(runnable);
		}
	}
	
	 /**
	  * Looks the name up in the current app package's resources. It returns 0 for an unknown name,
	  * an exception or a failed context check, and that check may itself fire CONTEXT_ERROR.
	  */
	 public static int getResourceId(String nameType, String type) {
		if(!checkCurContext()) {
			return 0;
		}
		
		try {
			DeviceUtil.getCurLanguage();
			return mContext.getResources().getIdentifier(
					nameType, type, mContext.getPackageName());
		}catch (Exception e){
			Log.e("","",e);
			LogUtil.LogE(TAG,e);
			return 0;
		}

	}
	
	 /**
	  * Returns "" on any failure. An unknown name gives id 0, getString(0) throws, and the catch
	  * turns that into "".
	  */
	 public static String getResourceString(String nameType) {
		if(!checkCurContext()) {
			return "";
		}

		try {
			int id = getResourceMsg(nameType);
			return mContext.getResources().getString(id);
		}catch (Exception e){
			Log.e("","",e);
			LogUtil.LogE(TAG,e);
			return "";
		}

	}
	
	 protected static int getResourceMsg(String nameType) {
		return getResourceId(nameType, "string");
	}

	protected static int getResStyleId(String nameType) {
		return getResourceId(nameType, "style");
	}
	
	 protected static int getResourceId(String nameType) {
		return getResourceId(nameType, "id");
	}

	/**
	 * 登出
	 */
	protected static void logout() {

		// Only clears the logged-in flag in the account store. Saved accounts and tokens are left
		// in place.
		ZLLog.getInstance().i("40000004", "{platform=fennolor}");

		getAccountInfo().setIsLogined(false);

	}

	/**
	 * Opens the account-switch screen on the main thread and marks the SDK as showing once the
	 * activity has been started.
	 */
	protected static void accountSwitch() {
		if (!checkCurContext()) {
			return;
		}
		
		runOnMainThread(new Runnable() {
			@Override
			public void run() {
				Intent loginIntent = new Intent(mContext, ZLSDKSwitchAccountActivity.class);
				mContext.startActivity(loginIntent);
				LogUtil.LogE("sdk 启动成功!");
				sdk_show_flag = true;
			}
		});
	}

	/**
	 * 获取设备ID
	 *
	 * @return 设备ID
	 */
	public static String getDeviceId() {
		// Tries DeviceUtil's live device id first and falls back to the cached id when that is
		// empty. A null from the cache becomes "", so callers never get null.
		LogUtil.LogI(TAG + " getDeviceId()");
		if (!checkCurContext()) {
			return "";
		}

		String devUuid = DeviceUtil.getInstance().getDeviceId();
		if(TextUtils.isEmpty(devUuid)) {
			devUuid = getCacheDeviceId();
			if (devUuid == null) {
				return "";
			}
		}

		return devUuid;
	}

	/**
	 * Returns Build.BRAND, the device brand string, not the OS version.
	 */
	protected static String getDeviceSys() {
		LogUtil.LogI(TAG + " getDeviceSys");
		if (!checkCurContext()) {
			return "";
		}
		
		String devSys = "";
		try {
			devSys = android.os.Build.BRAND;
		} catch (Exception e) {
			LogUtil.LogE(TAG + " getDeviceSys error!");
			return "";
		}
		return devSys;
	}

	/**
	 * Gate used before most server calls. With a saved signature it runs the listener
	 * synchronously and returns true. Otherwise it starts getSignaInfo and returns false, and the
	 * listener goes to GetSignResponse. A failed context check returns false with no callback.
	 */
	protected static Boolean checkSignature(ZLGetHttpInfoCallbackListener listener) {
		if (!checkCurContext()) {
			return false;
		}

		String local_sign = getLocalSignature();
		if (local_sign == null || local_sign.equals("")) {
			getSignaInfo(listener);
			return false;
		} else {
			if (listener != null) {
				listener.onResponse();
			}

			return true;
		}
	}

	/**
	 * Always requests a new signature, unlike checkSignature. Without network it shows a toast and
	 * returns, and the listener is never called. It does not change mInitStatus.
	 */
	protected static void getSignaInfo(ZLGetHttpInfoCallbackListener listener) {
		LogUtil.LogI(TAG + " getSignaInfo callback");
		if (!checkCurContext()) {
			return;
		}

		if(!DeviceUtil.isNetworkAvailable(mContext)) {
			LogUtil.LogE("has no network!");
			FennoLorSDK.showShortToast(FennoLorSDK.getResourceString("info_msg_has_no_network"));
			return;
		}

		// Same parameter set as getSignInfo: app id, app key, device id and the asset SVN version,
		// which is 0 when the asset is unreadable.
		final Hashtable<String, String> paramTable = StringUtil.ofTable("appid",
						HttpConstant.getZlAppId(),
				"appkey", HttpConstant.getAppKey(),
				"device_uuid", getDeviceId(),
				"version",String.valueOf(getSdkSvnVersion(mContext)));
		final GetSignResponse httpResponse = new GetSignResponse(mContext,listener);

		// The async GET is started from the UI thread of the current activity, and its result
		// arrives through the response object.
		mContext.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				HttpUtil.httpGetAsync(HttpConstant.getZlSvrUrl() + "/api/sig", paramTable, httpResponse);
			}
		});
	}

	/**
	 * Drives init to completion. A failed context check or missing network sets UNINITED and
	 * reports INIT_PARAMETER_ERROR or INIT_NO_NETWORK. Otherwise it GETs /api/sig and continues in
	 * the callback below. checkErrorType also calls it again to re-fetch the signature.
	 */
	public static void getSignInfo() {
		ZLLog.getInstance().i("10000016", "");

		LogUtil.LogI(TAG + " getSignInfo");
		if (!checkCurContext()) {
			ZLLog.getInstance().e("10000017", "");
			mInitStatus = InitStatus.UNINITED;
			if(mListener != null) {
				mListener.onResponse(ZLSDKStatusCode.INIT_PARAMETER_ERROR,"context null! init error!");
			}
			return;
		}
		
		if(!DeviceUtil.isNetworkAvailable(mContext)) {
			LogUtil.LogE("has no network!");
			FennoLorSDK.showShortToast(FennoLorSDK.getResourceString("info_msg_has_no_network"));
			mInitStatus = InitStatus.UNINITED;
			if(mListener != null) {
				mListener.onResponse(ZLSDKStatusCode.INIT_NO_NETWORK,String.valueOf(HttpConstant.getZlSvrIndex()));
			}
			return;
		}

		// The loading dialog appears only when the server index is 0. The same index is also sent
		// as the message of INIT_NO_NETWORK and INIT_SUCCESS.
		if(HttpConstant.getZlSvrIndex() == 0) {
			showDailogLoading(mContext, getResourceMsg("info_msg_loading"));
		}

		final Hashtable<String, String> paramTable = StringUtil.ofTable("appid",
				HttpConstant.getZlAppId(),
				"appkey", HttpConstant.getAppKey(),
				"device_uuid", getDeviceId(),
				"version",String.valueOf(getSdkSvnVersion(mContext)));
		final GetSignResponseNewThread httpResponse = new GetSignResponseNewThread(mContext, new ZLGetHttpInfoCallbackListener() {
			@Override
			public void onResponse() {
				// While is_get_show_plat is false, the platform-visibility request and the DNS
				// timing log run, and mInitStatus is not set to INITED here. Once it is true,
				// INITED is set, and INIT_SUCCESS is sent unless the SDK is stand-alone, because
				// init already reported success on that path.
				if (!is_get_show_plat) {
					getShowPlatform();
					logDns();
				} else {
					mInitStatus = InitStatus.INITED;
					if (mListener != null && !isSdkStandAlone()) {
						mListener.onResponse(ZLSDKStatusCode.INIT_SUCCESS, String.valueOf(HttpConstant.getZlSvrIndex()));
					}
				}
			}
		});

		mContext.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				HttpUtil.httpGetAsync(HttpConstant.getZlSvrUrl() + "/api/sig", paramTable, httpResponse);
			}
		});

	}

	/**
	 * 测试dns解析的解析时间
	 */
	private static void logDns() {
		// Runs on a new background thread because getdnstime blocks on an external process and its
		// output.
		Runnable runnable = new Runnable() {

			public void run() {
				double dnstime = getdnstime();
				ZLLog.getInstance().important("10000025", "{dns="+dnstime+"}");
			}
		};
		new Thread(runnable).start();
	}


	/**
	 * linux 命令获取dns解析时间(毫秒)
	 */
	private static double getdnstime() {

		// Runs curl with -w %{time_namelookup} against the server URL and reads its whole stdout.
		// The value is converted from seconds to milliseconds with two decimals. Any exec, read or
		// parse failure gives 0.
		double result = 0;
		Process process = null;
		Runtime runtime = Runtime.getRuntime();
		BufferedReader in = null;
		int readLen;
		try {
			//采用命令来获取dns解析的时间
			process = runtime.exec("curl -o /dev/null -s -w %{time_namelookup} " + HttpConstant.getZlSvrUrl());
			in = new BufferedReader(new InputStreamReader(process.getInputStream()));
			char[] b = new char[1024];
			StringBuffer sb = new StringBuffer();
			while ((readLen = in.read(b)) != -1) {
				sb.append(b, 0, readLen);
			}

			in.close();
			//保留两位小数
			try {
				// For example, output "0.012345" becomes 0.012345 * 1000 * 100 = 1234.5, rounds to
				// 1235, and then 1235 / 100.0 = 12.35 ms.
				result = Math.round(Double.parseDouble(sb.toString())*1000*100) / 100.0;
			}catch (Exception e) {
				Log.e("","",e);
				result = 0;
			}
		}  catch (OutOfMemoryError | IOException ex) {
			Log.e("","",ex);
			result = 0;
		}


		return result;

	}


	protected static void closeDailog() {
		dismiss();
	}


	/**
	 * A signature counts only when both the saved signature and its saved life value are
	 * non-empty. Otherwise it returns "", which checkSignature treats as missing.
	 */
	public static String getLocalSignature() {
		String sign = "";
		if (getAccountInfo() != null) {
			String saved_sign = getAccountInfo().getSaveSignature();
			String sign_life = getAccountInfo().getSaveSignLife();
			if (saved_sign != null && sign_life != null && !saved_sign.equals("") && !sign_life.equals("")) {
				return saved_sign;
			}
		}

		LogUtil.LogI(TAG + " getLocalSignature error!");
		return sign;
	}
	
	/*
	 *  设置手机屏幕朝向
	 */
	protected static void setScreenOrientation(int screenOrientation) {
		LogUtil.LogI(TAG + " setScreenOrientation");
		// The stored value changes only while a context is set and the previously stored value is
		// at least -1.
		if (mContext != null && ScreenOrientation >= -1) {
			ScreenOrientation = screenOrientation;
		}
	}
	
	protected static void setActivityScreenOrientation(Activity activity) {
		LogUtil.LogI(TAG + " setActivityScreenOrientation");
		// On Android 7.0 (API 24) and above this returns without touching the activity's
		// orientation. Below that, the stored value is applied only when it differs and is at
		// least -1.
		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			return;
		}
		if(activity != null) {
			if((activity.getRequestedOrientation() != ScreenOrientation) && ScreenOrientation >= -1) {
				activity.setRequestedOrientation(ScreenOrientation);
			}
		}
	}
	
	protected static boolean isOutOfBounds(Activity context,
			MotionEvent event) {
		// Reports a touch more than one window-touch slop outside the decor view. For example,
		// with width 1080 and slop 16, x = 1100 is past 1096 and counts as out of bounds, while x
		// = 1090 does not.
		final int x = (int) event.getX();
		final int y = (int) event.getY();
		final int slop = ViewConfiguration.get(context).getScaledWindowTouchSlop();
		final View decorView = context.getWindow().getDecorView();
		return (x < -slop) || (y < -slop)
				|| (x > (decorView.getWidth() + slop))
				|| (y > (decorView.getHeight() + slop));
	}
	
	
	protected static String getLayoutPostfix() {
		
		// Falls back to "_landscape" when the context is invalid, on API 24 and above, or for an
		// undefined orientation. Only a portrait configuration below API 24 gives "_portrait".
		if(!checkCurContext()) {
			return "_landscape";
		}
		
		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			return "_landscape";
		}

		Configuration newConfig = mContext.getResources().getConfiguration();

		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			return "_landscape";
		} else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			return "_portrait";
		} else {
			return "_landscape";
		}
	}
	
	protected static boolean checkErrorType(final Activity mActivity, String errorType, final Map<String,String> retMap,
			final AccountKey curAccount, final ZLCallbackListener loginFailListener) {
		// Returns true when the code was handled here, so the caller should stop its own error
		// handling. Null, empty and unlisted codes return false.
		LogUtil.LogI(TAG + " checkErrorType " + errorType);
		if(errorType == null || "".equals(errorType)) {
			return  false;
		}

		// For "10212", the account is removed through the switch-account screen when that is the
		// calling activity, so its list stays in step. Otherwise it is removed from the account
		// store. An error dialog then reports back to loginFailListener.
		if("10212".equals(errorType)) {
			if(curAccount != null) {
				if (mActivity instanceof ZLSDKSwitchAccountActivity) {
					((ZLSDKSwitchAccountActivity) mActivity).removeAccount(curAccount);
				} else {
					getAccountInfo().removeAccountType(curAccount);
				}
			}

			FennoLorSDK.showDailogError(mActivity, ErrorConstant.GetErrorDesc("10212",""),"",loginFailListener);

			return true;
		}

		// For "10211", a confirm dialog is shown. Yes posts a cancel request to
		// /accountdelete/cancelDeleteApply, and no reports SDK_SELF_USE_DIALOG_CANCEL to
		// loginFailListener.
		if("10211".equals(errorType)) {
			final ZLSDKDialog dialog = new ZLSDKDialog(mActivity);

			String delete_tip =  mActivity.getString(mActivity.getResources().getIdentifier("account_cancel_delete_tip", "string", mActivity.getPackageName()));
			dialog.setContent(delete_tip);
			dialog.setOnYesClickListener(new ZLSDKDialog.OnYesClickListener() {  //点击确定按钮事件
				@Override
				public void onYesClick() {

					dialog.dismiss();

					// The server response map provides the token and openid. The openid is sent as
					// "userid", and missing values are formatted by StringUtil.formatString.
					String token = StringUtil.formatString(retMap.get("token"));
					String userId = StringUtil.formatString(retMap.get("openid"));
					final Hashtable<String, String> paramTable = StringUtil.ofTable("appid",
							HttpConstant.getZlAppId(),
							"userid",userId,
							"device_uuid", getDeviceId(),
							"token", token,
							"sig",getLocalSignature(),
							"messige", UserExtInfoConstant.getUserAuanyExtInfoStr()
							);

					// AccountCancelDeleteResponse receives the same loginFailListener, so both
					// dialog outcomes end at one listener.
					final AccountCancelDeleteResponse httpResponse = new AccountCancelDeleteResponse(mActivity,loginFailListener);

					mActivity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							HttpUtil.httpPostAsync(HttpConstant.getZlSvrUrl() + "/accountdelete/cancelDeleteApply", paramTable, httpResponse);
						}
					});

				}
			});
			dialog.setOnNoClickListener(new ZLSDKDialog.OnNoClickListener() {  //点击取消按钮事件
				@Override
				public void onNoClick() {
					dialog.dismiss();
					if(loginFailListener != null){
						loginFailListener.onResponse(ZLSDKStatusCode.SDK_SELF_USE_DIALOG_CANCEL,"");
					}
				}
			});
			dialog.show();

			return true;
		}

		return false;
	}

	/**
	 * Handles errors with no activity at hand. The three listed codes drop the given account, or
	 * the current one when null, close every SDK screen and reopen the binding screen with a
	 * toast. "10038" re-fetches the signature, and "10146" shows an error dialog on mContext.
	 */
	protected static boolean checkErrorType(String errorType,AccountKey curAccount) {
		LogUtil.LogI(TAG + " checkErrorType " + errorType);
		if(errorType == null || "".equals(errorType)) {
			return  false;
		} else if("10071".equals(errorType)
				|| "10101".equals(errorType)
				|| "10004".equals(errorType)) {

			LogUtil.LogE("token error restart sdk!");
			// Returns false, meaning not handled, when no account store can be built, so nothing
			// is torn down in that case.
			if(getAccountInfo() == null) {
				LogUtil.LogE("checkErrorType:"+errorType+" account info is null");
				return false;
			}
			if(curAccount == null) {
				curAccount = getAccountInfo().getCurAccount();
			}
			getAccountInfo().removeAccountType(curAccount);
			// The order matters. All ZLSDKActivity screens and registered activities are finished
			// before the new binding screen is posted, so the new screen is not closed by the same
			// teardown.
			ZLSDKActivity.finishAll();
			clearActivitys();
			if (checkCurContext()) {

				runOnMainThread(new Runnable() {
					@Override
					public void run() {
						Intent reloginIntent = new Intent(mContext, ZLSDKBindFennolorAccountActivity.class);
						mContext.startActivity(reloginIntent);
						FennoLorSDK.showShortToast(ErrorConstant.GetErrorDesc(errorType,""));
					}
				});
			}
			return true;
		} else if("10038".equals(errorType)) {
			LogUtil.LogE("sign error reget sign!");
			FennoLorSDK.showShortToast(ErrorConstant.GetErrorDesc("10038",""));
			if(checkCurContext()) {
				getSignInfo();
			}
			return true;
		} else if("10146".equals(errorType)) {

			FennoLorSDK.showDailogError(mContext, ErrorConstant.GetErrorDesc("10146",""),"",null);

			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Same handling as the two-argument form, but the relogin screen starts from mActicity and a
	 * null activity returns false. It adds one case: "10170" with a non-empty showType shows the
	 * bind_account_already_existed dialog.
	 */
	protected static boolean checkErrorType(final Activity mActicity, String errorType, final String showType, AccountKey curAccount) {
		LogUtil.LogI(TAG + " checkErrorType " + errorType + " showtype " + showType);
		if(mActicity == null || errorType == null || "".equals(errorType)) {
			return  false;
		} else if("10071".equals(errorType)
				|| "10101".equals(errorType)
				|| "10004".equals(errorType)) {

			LogUtil.LogE("token error restart sdk!");
			if(getAccountInfo() == null) {
				LogUtil.LogE("checkErrorType:"+errorType+" account info is null");
				return false;
			}
			if(curAccount == null) {
				curAccount = getAccountInfo().getCurAccount();
			}
			getAccountInfo().removeAccountType(curAccount);
			ZLSDKActivity.finishAll();
			clearActivitys();
			if (checkCurContext()) {
				runOnMainThread(new Runnable() {
					@Override
					public void run() {
						Intent reloginIntent = new Intent(mActicity, ZLSDKBindFennolorAccountActivity.class);
						mActicity.startActivity(reloginIntent);
						FennoLorSDK.showShortToast(ErrorConstant.GetErrorDesc(errorType,""));
					}
				});
			}
			return true;
		} else if("10038".equals(errorType)) {
			LogUtil.LogE("sign error reget sign!");
			FennoLorSDK.showShortToast(ErrorConstant.GetErrorDesc("10038",""));
			if(checkCurContext()) {
				getSignInfo();
			}
			return true;
		} else if("10170".equals(errorType) && showType != null && !TextUtils.isEmpty(showType)) {

			FennoLorSDK.showDailogError(mActicity, "" + getResourceString("bind_account_already_existed"),"",null);

			return true;
		} else if("10146".equals(errorType)) {

			FennoLorSDK.showDailogError(mActicity, ErrorConstant.GetErrorDesc("10146",""),"",null);

			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * POSTs appid, sig and device_uuid to /api/get_thirdplat_hide. The same table is stored as the
	 * current pay info, replacing what was there.
	 */
	private static void getShowPlatform() {
		ZLLog.getInstance().i("10000021", "");

		LogUtil.LogD(TAG + " getShowPlatform called");

		final Hashtable<String, String> paramTable = StringUtil.ofTable("appid",
				HttpConstant.getZlAppId(), "sig",
				getLocalSignature(),
				"device_uuid",
				getDeviceId());
		set_curPayInfo(paramTable);
		final GetUIConfigResponse httpResponse = new GetUIConfigResponse(mContext);
		mContext.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				HttpUtil.httpPostAsync(HttpConstant.getZlSvrUrl() + "/api/get_thirdplat_hide", paramTable, httpResponse);
			}
		});
	
	}
	
	/**
	 * Moves UNINITED to INITING in init, and to INITED only in the getSignInfo callback. Failures
	 * on the permission and context paths set it back to UNINITED.
	 */
	protected static InitStatus mInitStatus = InitStatus.UNINITED;

	/**
	 * Runs once per process state. INITED and INITING calls return at once with INIT_SUCCESS or
	 * INIT_INITING. Otherwise it checks the arguments, configures HttpConstant, logging, DNS, the
	 * account store, third-party SDKs and the pay backend, and then goes down the stand-alone,
	 * permission or direct path to getSignInfo.
	 */
	public static void init(Context context,
			final ZLCallbackListener listener,
			String appid, String appkey, ArrayList<String> gatewayUrl,
			ArrayList<String> backupUrl, boolean isAndroid) {

		LogUtil.LogE(TAG + " init start!");

		mListener = listener;
		// Assigned before any check, so a repeat or rejected call still rebinds the listener and
		// activity. The (Activity) cast throws ClassCastException for a non-Activity context.
		mContext = (Activity)context;
		if(InitStatus.INITED.equals(mInitStatus)) {
			if(mListener != null) {
				mListener.onResponse(ZLSDKStatusCode.INIT_SUCCESS,"inited");
			}
			return ;
		}

		if(InitStatus.INITING.equals(mInitStatus)) {
			if(mListener != null) {
				mListener.onResponse(ZLSDKStatusCode.INIT_INITING,"initing");
			}
			return ;
		}

		// Null checks come before the empty checks so that the equals and isEmpty calls below
		// cannot throw NullPointerException.
		if (context == null || listener == null
				|| appkey == null || appid == null || gatewayUrl == null || backupUrl == null) {
			if(mContext != null) {
				Toast.makeText(mContext, FennoLorSDK.getResourceString("init_sdk_error"), Toast.LENGTH_SHORT).show();
			}
			if(mListener != null) {
				mListener.onResponse(ZLSDKStatusCode.INIT_PARAMETER_ERROR,"init sdk params error!");
			}
			return;
		}
		
		if(appkey.equals("") || appid.equals("") || gatewayUrl.isEmpty() || backupUrl.isEmpty()) {
			Toast.makeText(mContext, FennoLorSDK.getResourceString("init_sdk_error"), Toast.LENGTH_SHORT).show();
			if(mListener != null) {
				mListener.onResponse(ZLSDKStatusCode.INIT_PARAMETER_ERROR,"init sdk params error!");
			}
			return;
		}

		// Set only after validation, so a rejected call leaves the previous status untouched and a
		// later call can try again.
		mInitStatus = InitStatus.INITING;

		Hashtable<String, String> appInfoTab = new Hashtable<String, String>();
		appInfoTab.put("zl_appId", appid);
		appInfoTab.put("app_key", appkey);

		HttpConstant.init(appInfoTab,gatewayUrl,backupUrl);
		
		HttpConstant.setIsAndroid(isAndroid);

		SDKBase.getGpuTypeAsync(mContext);

		ZLLog.getInstance().setDaizongParameter(
				HttpConstant.getZlAppId(),
				mContext.getPackageName(),
				DeviceUtil.getApplicationVersion(mContext),
				String.valueOf(getSdkSvnVersion(mContext)));

		ZLLog.getInstance().i("10000001", "{appid="  + appid + "}");
		ZLLog.getInstance().d("FennoLorSDK isAndroid is "+isAndroid);

		if(sMainThreadHandler == null) {
			sMainThreadHandler = new Handler(Looper.getMainLooper());
		}
		
		if(HttpConstant.useDns) {
			TencenHttpDnsMgr.initTencenHttpDns(context);
		}
		
		// Always replaces any account store built lazily before init, binding it to this
		// activity's preferences.
		_mAccountInfo = new AccountSaveInfo(mContext.getSharedPreferences(TAG,Context.MODE_PRIVATE));

		try {
			// Only loads android.os.AsyncTask by name. A missing class is logged and init
			// continues.
			Class.forName("android.os.AsyncTask");
		} catch (ClassNotFoundException e) {
			Log.e("","",e);
		}

		ThirdSDKUtils.initThirdSDK(mContext,ThirdSDKUtils.PLATFORM_FB);

		//读取支付方式对应的配置文件
		try {
			// Reads fennolor/third_platform_support.json and joins its lines. The first of the
			// three flags found true, in the order checked, picks the pay type. When no flag is
			// set or the file is missing or invalid, ZLPayFactory keeps its current type.
			StringBuilder payTypeStr = new StringBuilder();
			AssetManager am = mContext.getAssets();
			BufferedReader reader =
					new BufferedReader(new InputStreamReader(am.open("fennolor/third_platform_support.json")));


			String str = null;
			while((str = reader.readLine()) != null) {
				payTypeStr.append(str);
			}
			reader.close();

			JSONObject json = new JSONObject(payTypeStr.toString());

			//获取支持的支付方式
			boolean is_support_huaweipay =  json.optBoolean("HuaweiPay",false);
			boolean is_support_Xsollapay =  json.optBoolean("XsollaPay",false);
			boolean is_support_Mipay =  json.optBoolean("MiPay",false);

			if(is_support_huaweipay) {
				ZLPayFactory.setPayType(PayType.HUAWEI);
			} else if(is_support_Xsollapay) {
				ZLPayFactory.setPayType(PayType.XSOLLA);
			} else if(is_support_Mipay) {
				ZLPayFactory.setPayType(PayType.XIAOMI);
			}

		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// Runs after the pay type is chosen, so initPay goes to the backend picked from the JSON.
		ZLPayFactory.getPay().initPay(getCurContext());

		// Stand-alone mode reports INIT_SUCCESS at once, with the cached device id or "". The
		// signature fetch still runs, but its callback does not send a second success.
		if(isSdkStandAlone()) {
			String devUuid = getCacheDeviceId();
			if (devUuid == null || TextUtils.isEmpty(devUuid)) {
				devUuid = "";
			}
			if(mListener != null) {
				mListener.onResponse(ZLSDKStatusCode.INIT_SUCCESS,devUuid);
			}
			getSignInfo();
		} else if(HttpConstant.getIsAndroid()) {
			ZLLog.getInstance().i("10000002", "");

			List<String> permissionList = new ArrayList<String>();

			// The permission asked for follows the platform level. API 33+ with a target of 33+
			// asks for READ_MEDIA_IMAGES, and every other case asks for WRITE_EXTERNAL_STORAGE.
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
				if(context.getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.TIRAMISU) {
					permissionList.add("android.permission.READ_MEDIA_IMAGES");
				} else {
					permissionList.add("android.permission.WRITE_EXTERNAL_STORAGE");
				}
			} else {
				permissionList.add("android.permission.WRITE_EXTERNAL_STORAGE");
			}

			ZLPermissionUtils.getInstance().requestPermissions(mContext, permissionList, new ZLPermissionUtils.ZLGetPermissionCallBack() {
				@Override
				public void onFail(String permission) {
					ZLLog.getInstance().w("10000003", "");

					LogUtil.LogE(TAG +"requestPermissions onFail! permission = "+permission);
					mInitStatus = InitStatus.UNINITED;
					if(mListener != null) {
						mListener.onResponse(ZLSDKStatusCode.INIT_PERMISSION_ERROR,"requestPermissions error! init error!");
					}

					// The process exits right after INIT_PERMISSION_ERROR is reported, so a denial
					// ends the app and not just init.
					System.exit(0);
				}

				@Override
				public void onSuccess() {
					ZLLog.getInstance().i("10000005", "");

					LogUtil.LogE(TAG + " requestPermissions onSuccess!");
					getSignInfo();
				}
			});
		} else {
			getSignInfo();
		}
	}

	/**
	 * Values other than "landscape" and "portrait" are ignored, so the previous value, landscape
	 * by default, remains.
	 */
	public static void setScreenOrientation(String screenOrientation) {
		LogUtil.LogI(TAG + " setScreenOrientation");

		if(screenOrientation == null) {
			return;
		}

		if("landscape".equals(screenOrientation)) {
			mScreenOrientation = screenOrientation;
		} else if("portrait".equals(screenOrientation)) {
			mScreenOrientation = screenOrientation;
		}
	}
	
	public static boolean isScreenLandscape() {  
		return "landscape".equals(mScreenOrientation);
	}
	
	public static void setShowLogLevel(int logLevel) {
		ZLConfigUtil.setShowLog(logLevel);
	}

	/**
	 * A null context reports CONTEXT_ERROR and closes SDK screens. Otherwise the context is
	 * swapped, the account store is pointed at its preferences, and the account-switch screen
	 * opens.
	 */
	public static void start(Context context) {
		ZLLog.getInstance().i("40000005","");

		LogUtil.LogE(TAG + " zulongsdk start!");

		if (context == null) {
			LogUtil.LogE(TAG + "start context is null!");

			if(mListener != null) {
				mListener.onResponse(ZLSDKStatusCode.CONTEXT_ERROR,"context error please start sdk!");
			}
			clearActivitys();
			return;
		}

		mContext = (Activity)context;
		
		getAccountInfo().reSetSharedPreferences(
				mContext.getSharedPreferences(TAG,Context.MODE_PRIVATE));

		accountSwitch();
	}


	/**
	 * The login check runs against the account store built for the context that was already set,
	 * before the new context is stored. A user who is not logged in gets NOT_LOGIN_ERROR and no
	 * screen.
	 */
	public static void bind(Context context) {
		LogUtil.LogE(TAG + " zulongsdk bind!");

		if (context == null) {
			LogUtil.LogE(TAG + "bind context is null!");

			if(mListener != null) {
				mListener.onResponse(ZLSDKStatusCode.CONTEXT_ERROR,"context error please start sdk!");
			}
			clearActivitys();
			return;
		}

		if(getAccountInfo() == null || !getAccountInfo().isLogined()) {
			if(mListener != null) {
				mListener.onResponse(ZLSDKStatusCode.NOT_LOGIN_ERROR,"");
			}
			return;
		}

		mContext = (Activity)context;
		
		getAccountInfo().reSetSharedPreferences(
				mContext.getSharedPreferences(TAG,Context.MODE_PRIVATE));

		runOnMainThread(new Runnable() {
			@Override
			public void run() {
				Intent bindIntent = new Intent(mContext, ZLSDKBindAccountActivity.class);
				mContext.startActivity(bindIntent);
			}
		});

	}

	/**
	 * 自动登录
	 *
	 * @param loginType
	 */
	public static void autoLogin(final LoginType loginType) {
		// Needs a valid context and network. Without network it reports LOGIN_FAIL with the server
		// index. The choice between saved account, Google game login, guest login or the switch
		// screen is made on the UI thread.
		LogUtil.LogE(TAG + " zulongsdk autoLogin!");

		if (!checkCurContext()) {
			return;
		}

		if(!DeviceUtil.isNetworkAvailable(mContext)) {
			LogUtil.LogE("has no network!");
			FennoLorSDK.showShortToast(FennoLorSDK.getResourceString("info_msg_has_no_network"));
			if(mListener != null) {
				mListener.onResponse(ZLSDKStatusCode.LOGIN_FAIL,String.valueOf(HttpConstant.getZlSvrIndex()));
			}
			return ;
		}

		mContext.runOnUiThread(new Runnable() {
			@Override
			public void run() {

				ZLLog.getInstance().i("40000007", "");

				LogUtil.LogI(TAG + "autoLogin is strart!");

				AccountKey curAccount = getAccountInfo().getCurAccount();
				// A saved current account logs in with its stored token once a signature is
				// available.
				if(curAccount != null){
					checkSignature(new ZLGetHttpInfoCallbackListener() {
						@Override
						public void onResponse() {
							loginWithSaveAccount(curAccount);
						}
					});
				} else {
					// With no saved account, GOOGLE_GAME goes to the PLATFORM_GPG third-party
					// login, and other types go to guest login on the Android build or to the
					// switch screen otherwise.
					if(loginType == LoginType.GOOGLE_GAME) {

						checkSignature(new ZLGetHttpInfoCallbackListener() {
							@Override
							public void onResponse() {
								ThirdSDKUtils
										.thirdLogin(mContext,ThirdSDKUtils.PLATFORM_GPG);
							}
						});

					} else {
						if(HttpConstant.getIsAndroid()) {
							checkSignature(new ZLGetHttpInfoCallbackListener() {
								@Override
								public void onResponse() {
									guestQuickLoginNew();
								}
							});
						} else {
							accountSwitch();
						}
					}
				}
			}
		});

	}

	/**
	 * 快速登录,有保存的账号时直接登录，否则弹账号选择界面。
	 * @param context
	 */
	public static void quickStart(Context context) {
		// Replaces the context, rebinds the account store and hands off to quickLoginWithAccount.
		// A null context reports INIT_PARAMS_ERROR, not CONTEXT_ERROR, and closes SDK screens.
		ZLLog.getInstance().i("40000006", "");

		LogUtil.LogE(TAG + " zulongsdk quickStart!");

		if (context == null) {
			LogUtil.LogE(TAG + "start context is null!");

			if(mListener != null) {
				mListener.onResponse(ZLSDKStatusCode.INIT_PARAMS_ERROR,"context error in quickStart sdk!");
			}

			clearActivitys();
			return;
		}
		
		if(!DeviceUtil.isNetworkAvailable(mContext)) {
			LogUtil.LogE("has no network!");
			FennoLorSDK.showShortToast(FennoLorSDK.getResourceString("info_msg_has_no_network"));
			if(mListener != null) {
				mListener.onResponse(ZLSDKStatusCode.LOGIN_FAIL,String.valueOf(HttpConstant.getZlSvrIndex()));
			}
			return ;
		}
		
		mContext = (Activity)context;
		
		getAccountInfo().reSetSharedPreferences(
				mContext.getSharedPreferences(TAG,Context.MODE_PRIVATE));

		DeviceUtil.getNetworkAccess(mContext);

		quickLoginWithAccount();

	}

	/**
	 * Auto-logs in with the saved current account: any saved account on the Android build,
	 * non-guest accounts only on other builds. Anything else opens the switch screen. Unlike
	 * autoLogin, each login path always fetches a fresh signature.
	 */
	protected static void quickLoginWithAccount() {
		LogUtil.LogE(TAG + " zulongsdk quickLoginWithAccount!");
		if (!checkCurContext()) {
			return;
		}
	
		mContext.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				AccountKey curAccount = getAccountInfo().getCurAccount();
				if(HttpConstant.getIsAndroid() && curAccount != null) {
					if (!checkCurContext()) {
						return;
					}
					getSignaInfo(new ZLGetHttpInfoCallbackListener() {
						@Override
						public void onResponse() {
							loginWithSaveAccount(curAccount);
						}
					});
				} else if (!HttpConstant.getIsAndroid() && curAccount != null && !AccountType.isGuestUser(curAccount.getAccountType())) {
					if (!checkCurContext()) {
						return;
					}
					getSignaInfo(new ZLGetHttpInfoCallbackListener() {
						@Override
						public void onResponse() {
							loginWithSaveAccount(curAccount);
						}
					});
				} else {
					if (!checkCurContext()) {
						return;
					}
					runOnMainThread(new Runnable() {
						@Override
						public void run() {
							Intent loginIntent = new Intent(mContext, ZLSDKSwitchAccountActivity.class);
							mContext.startActivity(loginIntent);
						}
					});

				}
				LogUtil.LogI("sdk 启动成功!");
				// Set in every branch, including the asynchronous login paths, before any screen
				// or result has appeared.
				sdk_show_flag = true;
			}
		});
		
	}

	/**
	 * With no saved token it opens the account-switch screen. Otherwise it posts the account's
	 * openid and token plus device details to /account2/login_with_token behind a loading dialog,
	 * and LoginWithTokenResponse handles the outcome for curAccount.
	 */
	protected static void loginWithSaveAccount(AccountKey curAccount) {
		LogUtil.LogE(TAG + " loginWithSaveAccount!");

		String token = getAccountInfo().getSaveToken(curAccount);
		if(token == null || token.isEmpty()){
			runOnMainThread(new Runnable() {
				@Override
				public void run() {
					Intent loginIntent = new Intent(mContext, ZLSDKSwitchAccountActivity.class);
					mContext.startActivity(loginIntent);
				}
			});

			return;
		} else {
			String memory = DeviceUtil.getSystemMemory(mContext);
			String network_access = DeviceUtil.getNetworkAccess(mContext);

			// Device info goes as a JSON string of memory, network access and an empty idfa. A
			// null conversion result is sent as "".
			Hashtable info = StringUtil.ofTable("memory",memory , "network_access", network_access, "idfa", "");
			String info_str = JSONUtil.toJsonString(info);

			String dev_type = DeviceUtil.getDeviceType(mContext);
			String dev_model = DeviceUtil.getDeviceModel();
			String dev_sys = DeviceUtil.getAndroidSysVersion();
			String dev_carrier = DeviceUtil.getDeviceCarrier(mContext);
			if(info_str == null) {
				info_str = "";
			}

			final Hashtable<String, String> paramTable = StringUtil.ofTable("appid",
							HttpConstant.getZlAppId(), "sig",
							getLocalSignature(), "openid",
							curAccount.getUserId(), "token", token, "dev_id",getDeviceId(),"dev_type",dev_type,"dev_model",dev_model,"dev_sys",dev_sys
							,"dev_carrier",dev_carrier,"info",info_str);

			final LoginWithTokenResponse httpResponse = new LoginWithTokenResponse(mContext, curAccount);

			// The loading dialog is queued before the request, so the shared slot already shows
			// progress when the response's own dialogs replace it.
			showDailogLoading(mContext, getResourceMsg("info_msg_signing_in"));

			mContext.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					HttpUtil.httpPostAsync(HttpConstant.getZlSvrUrl() + "/account2/login_with_token", paramTable, httpResponse);
				}
			});
		}
	}

	/**
	 * 获取商品价格
	 * @param activity 平台上下文
	 * @param productIds 商品id列表
	 * @param zlPayGetPriceCallbackListener 请求监听
	 */
	public static void getProductPrice(final Activity activity, final List<String> productIds, final ZLPayGetPriceCallbackListener zlPayGetPriceCallbackListener) {
		// Logs the ids joined by commas, so productIds must be non-null. A missing listener shows
		// a parameter-error dialog. Otherwise the query is left to the current pay backend.
		LogUtil.LogE(TAG + " getProductPrice start!");


		ZLLog.getInstance().i("30000028", "{productid=" + TextUtils.join(",",productIds) + "}");
		if(zlPayGetPriceCallbackListener == null) {
			LogUtil.LogE(TAG + " getProductPrice ZLPayGetPriceCallbackListener is null!");
			showDailogError(activity,FennoLorSDK.getResourceString("parameter_error"),"",null);
			return;
		}
		
		ZLPayFactory.getPay().getProductPrice(activity, productIds, zlPayGetPriceCallbackListener);

	}

	/**
	 * 获取订阅商品价格
	 * @param productIds 商品id列表
	 */
	public static void getSUBSProductPrice(final Activity activity, final List<String> productIds, final ZLPayGetPriceCallbackListener zlPayGetPriceCallbackListener) {
		// Same checks as getProductPrice, but queries subscription products.
		LogUtil.LogE(TAG + " getProductPrice start!");

		ZLLog.getInstance().i("30000029", "{productid=" + TextUtils.join(",",productIds) + "}");

		if(zlPayGetPriceCallbackListener == null) {
			LogUtil.LogE(TAG + " getProductPrice ZLPayGetPriceCallbackListener is null!");
			showDailogError(activity,FennoLorSDK.getResourceString("parameter_error"),"",null);
			return;
		}

		ZLPayFactory.getPay().getSUBSProductPrice(activity, productIds, zlPayGetPriceCallbackListener);
	}

	/**
	 * A null activity only logs and returns. Otherwise the pay backend looks for existing
	 * purchases.
	 */
	public static void queryGooglePayPurchases(Activity activity) {
		if(activity == null) {
			LogUtil.LogE(TAG + "queryGooglePayPurchases params is null!");
			return;
		}

		ZLLog.getInstance().i("30000015", "");

		ZLPayFactory.getPay().queryPayPurchases(activity);
	}


	/**
	 * 调用Google支付
	 * @param productId 商品id
	 * @param productName 商品名称
	 * @param productDesc 商品描述
	 * @param price 商品价格
	 * @param currency 货币类型
	 * @param cp_order_no cp订单号
	 * @param zoneId 用户区服ID
	 * @param callback
	 */
	public static void pay(Context context, String productId,
						   String productName, String productDesc, String price, String currency,
						   String cp_order_no, String zoneId, String cp_agent, String cp_notify_url,
						   ZLPayCallbackListener callback) {
		// Requires a context, a logged-in user and a callback. The callback becomes the global
		// mPayListener before the order, so every pay result goes there. The order starts only
		// after checkPayInfo passes and a signature is available.
		LogUtil.LogE(TAG + " pay start!");

		if (context == null) {
			LogUtil.LogE(TAG + "start context is null!");
			if(mListener != null) {
				mListener.onResponse(ZLSDKStatusCode.CONTEXT_ERROR,"context error please start sdk!");
			}
			clearActivitys();
			return;
		}

		mContext = (Activity)context;
		
		getAccountInfo().reSetSharedPreferences(
				mContext.getSharedPreferences(TAG,Context.MODE_PRIVATE));
		
		// Checked after the store is rebound to the new context's preferences, so login state
		// comes from that activity's view of the TAG file.
		if(getAccountInfo() == null || !getAccountInfo().isLogined() ) {
			showDailogError(mContext,getResourceString("error_pay_nouser"),"",null);
			return;
		}
		
		if(callback != null) {
			mPayListener = callback;
			String userId = getUserId();
			// The user id comes from the stored current account, and zoneId fills two positions of
			// ZLPayInfo.
			final ZLPayInfo mPayInfo = new ZLPayInfo(productId,
					cp_order_no, price, currency, zoneId, cp_notify_url, userId, zoneId,
					cp_agent, "");

			ZLLog.getInstance().i("30000004", mPayInfo.toString());

			if(!mPayInfo.checkPayInfo()) {
				ZLLog.getInstance().e("30000005", "");
				showDailogError(mContext,FennoLorSDK.getResourceString("parameter_error"),"",null);
				return;
			}

			// When a signature must be fetched first, the loading dialog and order wait for that
			// callback. Without network, the order never starts.
			checkSignature(new ZLGetHttpInfoCallbackListener() {
				@Override
				public void onResponse() {
					showDailogLoading(mContext, getResourceMsg("info_msg_paying"));
					ZLPayFactory.getPay().order(mPayInfo);
				}
			});

			LogUtil.LogE("启动支付!");


		} else {
			showDailogError(mContext,getResourceString("parameter_error"),"",null);
		}
	}

	public static void handleRequestPermissionsResult(int requestCode, String[] permissions,
													  int[] grantResults) {
		// Forwards results to ZLPermissionUtils, which completes the requestPermissions callbacks
		// started by init and getDeviceId.
		LogUtil.LogE(TAG + " handleRequestPermissionsResult requestCode "+requestCode +" permissions "+ Arrays.toString(permissions) +" grantResults "+  Arrays.toString(grantResults));
		ZLPermissionUtils.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	public static boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		// Offers every result to permissions, third-party login, image picking and payment in that
		// order. It always returns true, whichever handler, if any, owned the request code.
		LogUtil.LogE(TAG + " handleActivityResult requestCode "+requestCode +" resultCode "+resultCode + " data "+ (data == null ? "" : data.toString()));
		ZLPermissionUtils.getInstance().onActivityResult(requestCode, resultCode, data);
		ZLThirdParty.getInstance().onActivityResult(getCurContext(),requestCode, resultCode, data);
		ZLOperateImageUtils.getInstance().onActivityResult(requestCode, resultCode, data);
		ZLPayFactory.getPay().onActivityResult(requestCode, resultCode, data);
		return true;
	}



	public static String getCurUserName() {
		LogUtil.LogI(TAG + " getCurUserName " );

		if(getAccountInfo() == null) {
			LogUtil.LogE("getCurUserName error getAccountInfo() is null!");
			return "";
		}

		// Returns "" only when no account store exists. Otherwise the nickname lookup gets the
		// current account, which may be null.
		return getAccountInfo().getNickname(getAccountInfo().getCurAccount());
	}

	public static boolean checkCurContext() {
		// Not a pure check. On failure it sends CONTEXT_ERROR to mListener, finishes all
		// registered SDK activities and dismisses the shared dialog before returning false.
		if(mContext == null || mContext.getResources() == null || mContext.getPackageName() == null){
			if(mListener != null) {
				mListener.onResponse(ZLSDKStatusCode.CONTEXT_ERROR,"context error please start sdk!");
			}
			clearActivitys();
			LogUtil.LogE("context error restart sdk!");
			return false;
		}
		return true;
	}

	/**
	 * Accepts only a non-null activity that exposes resources and a package name. The stored
	 * context changes only on success.
	 */
	public static boolean setCurContext(Activity activity) {

		if(activity == null) {
			LogUtil.LogE("setCurContext mActivity error!");
			return false;
		}

		if(activity != null && activity.getResources() != null && activity.getPackageName() != null){
			mContext = activity;
			LogUtil.LogE("setCurContext success!");
			return true;
		}
		return false;
	}

	/**
	 * Needs a valid context, a logged-in user and a current account key. Not being logged in shows
	 * a toast, and the other failures only log. The web user center receives the token and user id
	 * as intent extras.
	 */
	public static void startUserCenter() {
		LogUtil.LogE(TAG + " startUserCenter ");
		if(!checkCurContext()) {
			return;
		}
		
		if(!isLogined()) {
			FennoLorSDK.showShortToast(FennoLorSDK.getResourceString("error_need_login_first"));
			return;
		}
		
		if(getAccountInfo() == null) {
			ZLLog.getInstance().w("40000011", "");
			LogUtil.LogE("Account Info is null");
			return ;
		}
		
		AccountKey curAccount = getAccountInfo().getCurAccount();
		if(curAccount == null) {
			ZLLog.getInstance().w("40000012", "");
			LogUtil.LogE("current account key is null");
			return;
		}
		
		final String token = getAccountInfo().getToken(curAccount);
		final String userid = curAccount.getUserId();
		
		runOnMainThread(new Runnable() {
			@Override
			public void run() {
				Intent userCenterIntent = new Intent(mContext, ZLUserCenterWebActivity.class);
				userCenterIntent.putExtra("token",token);
				userCenterIntent.putExtra("userid",userid);
				mContext.startActivity(userCenterIntent);
			}
		});
	}

	/**
	 * Same checks as startUserCenter after rejecting an empty urlFunAddStr. The string is passed
	 * as the "urlfunadd" extra.
	 */
	public static void startUserCenterWithAPI(final String urlFunAddStr) {
		LogUtil.LogE(TAG + " startUserCenterWithAPI "+urlFunAddStr);

		if(urlFunAddStr == null || urlFunAddStr.isEmpty()) {
			LogUtil.LogE("start usercenter urlFunAdd is error!");
			return;
		}

		if(!checkCurContext()) {
			return;
		}
		
		if(!isLogined()) {
			FennoLorSDK.showShortToast(FennoLorSDK.getResourceString("error_need_login_first"));
			return;
		}
		
		if(getAccountInfo() == null) {
			LogUtil.LogE("Account Info is null");
			return ;
		}
		
		AccountKey curAccount = getAccountInfo().getCurAccount();
		if(curAccount == null) {
			LogUtil.LogE("current account key is null");
			return;
		}
		
		final String token = getAccountInfo().getToken(curAccount);
		final String userid = curAccount.getUserId();
		
		runOnMainThread(new Runnable() {
			@Override
			public void run() {
				Intent userCenterIntent = new Intent(mContext, ZLUserCenterWebActivity.class);
				userCenterIntent.putExtra("token",token);
				userCenterIntent.putExtra("userid",userid);
				userCenterIntent.putExtra("urlfunadd",urlFunAddStr);
				mContext.startActivity(userCenterIntent);
			}
		});
		
	}

	public static boolean isSDKShowing() {

		return sdk_show_flag;
	}

	/**
	 * Cancels the stored bill only when pay info exists, its pay_type equals the argument and
	 * bill_id is non-empty. Any mismatch returns silently. The GET to
	 * /api/cancel_billid_with_openid waits for a signature.
	 */
	public static void isSDKShowing(String pay_type,String cancel_type) {
		LogUtil.LogI(TAG + " isSDKShowing ");
		if(get_curPayInfo() == null) {
			return;
		}
		if(get_curPayInfo().get("pay_type") == null || "".equals(get_curPayInfo().get("pay_type")))
		{
			return;
		}
		if(!pay_type.equals(get_curPayInfo().get("pay_type")) || get_curPayInfo().get("bill_id") == null || "".equals(get_curPayInfo().get("bill_id")))
		{
			return;
		}
		checkSignature(new ZLGetHttpInfoCallbackListener() {
			@Override
			public void onResponse() {
				// The pay type sent is the argument, which at this point matches the stored one.
				// Every other field comes from the stored pay info or the current account.
				final Hashtable<String, String> paramTable = StringUtil.ofTable("appid",
								HttpConstant.getZlAppId(), "username",
								get_curPayInfo().get("username"), "sig", getLocalSignature(),
						"token", getAccessToken(), "product_id", get_curPayInfo().get("product_id"),
						"amount", get_curPayInfo().get("amount"), "currency", get_curPayInfo().get("currency"), "pay_type",
						pay_type, "bill_id", get_curPayInfo().get("bill_id"), "device_uuid",
						getDeviceId(), "device_type",
						DeviceUtil.getDeviceType(mContext), "device_os",
						DeviceUtil.getAndroidSysVersion(), "ext_info",
						get_curPayInfo().get("ext_info"), "cancel_type", cancel_type);

				final CancelBillResponse httpResponse = new CancelBillResponse(mContext);

				mContext.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						HttpUtil.httpGetAsync(HttpConstant.getZlSvrUrl() + "/api/cancel_billid_with_openid", paramTable, httpResponse);
					}
				});
			}
		});
	}

	//发送facebook 统计
	public static void addLoggerWihtFaceBook(String logType,Map<String,String> params) {
		// Needs a valid context, an initialized Facebook SDK and a non-empty event name. A null or
		// empty params map logs the event without parameters.
		LogUtil.LogI(TAG + " addLoggerWihtFaceBook ");

		if(!checkCurContext()) {
			LogUtil.LogE("addLoggerWihtFaceBook:curcontext not exist");
			return;
		}

		if (!FacebookSdk.isInitialized()) {
			LogUtil.LogE("addLoggerWihtFaceBook:facebook did not init");
			return;
		}

		if(logType == null || logType.isEmpty()) {
			LogUtil.LogE("addLoggerWihtFaceBook:LogType is empty");
			return;
		}

		// Created on first use with the context of that moment and reused afterwards.
		if(faceBookLogger == null) {
			faceBookLogger = AppEventsLogger.newLogger(mContext);
		}

		Bundle params_bun = null;
		if(params != null && !params.isEmpty()) {
			params_bun = new Bundle();
			for (Map.Entry<String, String> entry: params.entrySet()) {
				params_bun.putString(entry.getKey(), entry.getValue());
			}
		}

		if (params_bun != null) {
			faceBookLogger.logEvent(logType, params_bun);
		}
		else {
			faceBookLogger.logEvent(logType);
		}

	}

	//发送facebook 购买统计
	public static void addLoggerWihtFaceBookPurchese(float pay_price,String pay_currency,Map<String,String> params) {
		// A price of 0 is accepted, and only negative prices are rejected. Currency.getInstance
		// throws IllegalArgumentException for a code that is not ISO 4217, for example "US".
		LogUtil.LogI(TAG + " addLoggerWihtFaceBookPurchese ");

		if(!checkCurContext()) {
			LogUtil.LogE("addLoggerWihtFaceBookPurchese:curcontext not exist");
			return;
		}

		if (!FacebookSdk.isInitialized()) {
			LogUtil.LogE("addLoggerWihtFaceBookPurchese:facebook did not init");
			return;
		}

		if(pay_price < 0 || pay_currency == null || pay_currency.isEmpty()) {
			LogUtil.LogE("addLoggerWihtFaceBookPurchese:params is empty");
			return;
		}

		if(faceBookLogger == null) {
			faceBookLogger = AppEventsLogger.newLogger(mContext);
		}

		Bundle params_bun = null;
		if(params != null && !params.isEmpty()) {
			params_bun = new Bundle();
			for (Map.Entry<String, String> entry: params.entrySet()) {
				params_bun.putString(entry.getKey(), entry.getValue());
			}
		}

		if (params_bun != null) {
			faceBookLogger.logPurchase(new BigDecimal(pay_price), Currency.getInstance(pay_currency), params_bun);
		}
		else {
			faceBookLogger.logPurchase(new BigDecimal(pay_price), Currency.getInstance(pay_currency));
		}

	}

	//发送自定义统计收入事件
	public static void addLoggerWihtFaceBookToalNum(String logType,Map<String,String> params,double toalSum) {
		// Like addLoggerWihtFaceBook, but logs toalSum as the event's value to sum.
		LogUtil.LogI(TAG + " addLoggerWihtFaceBookToalNum ");

		if(!checkCurContext()) {
			LogUtil.LogE("addLoggerWihtFaceBook:curcontext not exist");
			return;
		}

		if (!FacebookSdk.isInitialized()) {
			LogUtil.LogE("addLoggerWihtFaceBook:facebook did not init");
			return;
		}

		if(logType == null || logType.isEmpty()) {
			LogUtil.LogE("addLoggerWihtFaceBook:LogType is empty");
			return;
		}

		if(faceBookLogger == null) {
			faceBookLogger = AppEventsLogger.newLogger(mContext);
		}


		Bundle params_bun = null;
		if(params != null && !params.isEmpty()) {
			params_bun = new Bundle();
			for (Map.Entry<String, String> entry: params.entrySet()) {
				params_bun.putString(entry.getKey(), entry.getValue());
			}
		}

		if (params_bun != null) {
			faceBookLogger.logEvent(logType, toalSum,params_bun);
		}
		else {
			faceBookLogger.logEvent(logType, toalSum);
		}

	}

	/**
	 * Shows a top banner with the user name and an account-type icon, then uses TimerUtil to close
	 * it. The timer's stop callback closes SDK screens and reports LOGIN_SUCCESS with the stored
	 * account info. A failed context check returns inside the runnable, so no success is sent.
	 */
	protected static void showLoginDailog(final int showType, final String username, final AccountKey loginSuccessAccount) {
		LogUtil.LogI(TAG + " showLoginDailog");
		runOnMainThread(new Runnable() {
			@Override
			public void run() {

				try {

					if(!checkCurContext()) {
						return;
					}

					// Only a banner that is still showing is dismissed and cleared. A banner that
					// exists but is hidden is simply replaced.
					if (loginDialog != null&& loginDialog.isShowing()) {
						loginDialog.dismiss();
						loginDialog = null;
					}

					loginDialog = new Dialog(mContext);
					LayoutInflater inflater = LayoutInflater.from(mContext);

					View dialogView = inflater.inflate(
							FennoLorSDK.getResourceId("sdk_activity_login_msg", "layout"), null);

					dialogView.setClickable(true);

					dialogView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Without an account, tapping does nothing. Otherwise a tap closes the
							// banner and stops the timer.
							if(loginSuccessAccount == null) {
								return;
							}
							if(loginDialog != null && loginDialog.isShowing()) {
								loginDialog.dismiss();
							}
							TimerUtil.stopTimer();
						}
					});

					TextView txtName = (TextView) dialogView
							.findViewById(FennoLorSDK.getResourceId("text_username"));
					txtName.setText(username);

					ImageView loginIconImag = (ImageView)dialogView.findViewById(FennoLorSDK.getResourceId("img_icon"));
					loginIconImag.setImageResource(FennoLorSDK.getResourceId(AccountType.getShowTypeIcon(showType), "drawable"));

					TimerUtil.startTimer(0.5f, 0.5f, new ZLTimeCallbackListener() {
						@Override
						public void onStartTimer() {

						}

						@Override
						public void onStopTimer() {
							if(loginDialog != null && loginDialog.isShowing()) {
								loginDialog.dismiss();
							}

							clearActivitys();
							Map<String,String> accountInfo = getAccountInfo().getAccountMap(loginSuccessAccount);


							// LOGIN_SUCCESS is sent only when the account map is still stored. An
							// account removed meanwhile ends the flow with no callback.
							if(mListener != null && accountInfo != null) {
								mListener.onResponse(ZLSDKStatusCode.LOGIN_SUCCESS,getAccountInfo().getAccountInfoStr(accountInfo));
							}

						}

						@Override
						public void onPerTimeChange() {

						}
					});

					// Must come before setContentView, because window features cannot be requested
					// after content is added.
					loginDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
					loginDialog.getWindow().setBackgroundDrawable(
							new ColorDrawable(Color.TRANSPARENT));
					loginDialog.setContentView(dialogView);

					loginDialog.getWindow().getAttributes().gravity = Gravity.TOP;
					int resourceId = mContext.getResources().getIdentifier("status_bar_height", "dimen", "android");
					// The banner sits 20 px below the status bar. The platform's status_bar_height
					// dimen is used when present, else 70 px. For example, 63 px gives y = 83, and
					// the fallback gives 90.
					int statusBarHeight = 70;
					if (resourceId > 0) {
						statusBarHeight = mContext.getResources().getDimensionPixelSize(resourceId);
					}
					loginDialog.getWindow().getAttributes().y = statusBarHeight + 20;

					loginDialog.getWindow().setWindowAnimations(FennoLorSDK.getResourceId("sdk_dialog_anim","style"));
					loginDialog.getWindow().getDecorView().setPadding(0, 50, 0, 0);
					WindowManager.LayoutParams lp = loginDialog.getWindow()
							.getAttributes();
					lp.width = WindowManager.LayoutParams.MATCH_PARENT;
					lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
					loginDialog.getWindow().setAttributes(lp);

					loginDialog.show();
					// Touching outside or pressing back cancels the banner, because both flags are
					// set after it is shown.
					loginDialog.setCanceledOnTouchOutside(true);
					loginDialog.setCancelable(true);
				} catch (Exception e) {
					Log.e("", "", e);
					LogUtil.LogE(TAG + "login tip error = " + loginSuccessAccount.toString());
				}

			}
		});

	}

	public static void setAgreementUrl(String agreementUrl) {
		LogUtil.LogI(TAG + " setAgreementUrl");
		HttpConstant.setAgreementUrl(agreementUrl);
	}

	public static Activity getCurContext() {
		return mContext;
	}

	/**
	 * The string is kept globally. It goes as "messige" in cancel-delete requests and as "info" in
	 * third-party bind requests. Null or empty input returns false and keeps the old value.
	 */
	public static boolean setUserAuanyExtInfo(String  auanyExtInfoStr) {
		LogUtil.LogI(TAG + " setUserAuanyExtInfo");
		if(auanyExtInfoStr == null || auanyExtInfoStr.isEmpty()) {
			LogUtil.LogE("userAuanyExtInfoStr is error!");
			return false;
		}

		ZLLog.getInstance().i("40000001", "{extinfo="+auanyExtInfoStr+"}");

		UserExtInfoConstant.setUserAuanyExtInfoStr(auanyExtInfoStr);

		return true;
	}


	/**
	 * 游客一键登录,根据appid自动创建游客用户，进行登录
	 * @param context
	 */
	public static void guestQuickLogin(Context context) {
		// A null context reports INIT_PARAMS_ERROR and closes SDK screens. On the Android build it
		// fetches a fresh signature and then runs the guest login. Other builds only log.
		LogUtil.LogE(TAG + " guestQuickLogin");

		if (context == null) {
			LogUtil.LogE(TAG + " guestQuickLogin context is null!");

			if(mListener != null) {
				mListener.onResponse(ZLSDKStatusCode.INIT_PARAMS_ERROR,"context error in guestQuickLogin sdk!");
			}

			clearActivitys();
			return;
		}

		mContext = (Activity)context;

		getAccountInfo().reSetSharedPreferences(
				mContext.getSharedPreferences(TAG,Context.MODE_PRIVATE));
		if(HttpConstant.getIsAndroid()) {
			getSignaInfo(new ZLGetHttpInfoCallbackListener() {
				@Override
				public void onResponse() {
					guestQuickLoginNew();
				}
			});
		} else {
			ZLLog.getInstance().d("Google play for pc not support guestQuickLogin function");
		}

	}

	/**
	 * Always shows a loading dialog and posts an empty token with the device details to
	 * /account2/guest_login. GuestLoginResponse handles the result. The caller must make sure a
	 * signature exists, because the stored one is read as is.
	 */
	protected static void guestQuickLoginNew() {
		LogUtil.LogE(TAG + " guestQuickLoginNew !");
		is_first_guest_login = false;
		showDailogLoading(mContext, getResourceMsg("info_msg_signing_in"));

		String memory = DeviceUtil.getSystemMemory(mContext);
		String network_access = DeviceUtil.getNetworkAccess(mContext);

		Hashtable info = StringUtil.ofTable("memory",memory , "network_access", network_access, "idfa", "");
		String info_str = JSONUtil.toJsonString(info);

		String dev_type = DeviceUtil.getDeviceType(mContext);
		String dev_model = DeviceUtil.getDeviceModel();
		String dev_sys = DeviceUtil.getAndroidSysVersion();
		String dev_carrier = DeviceUtil.getDeviceCarrier(mContext);
		if(info_str == null) {
			info_str = "";
		}

		final Hashtable<String, String> paramsTable = StringUtil.ofTable("appid",
						HttpConstant.getZlAppId(), "token", "",
				"dev_id",getDeviceId(),"dev_type",dev_type,"dev_model",dev_model,"dev_sys",dev_sys
				,"dev_carrier",dev_carrier,"info",info_str,
				"sig",getLocalSignature());
	     /*set success listener*/
		final GuestLoginResponse httpResponse = new GuestLoginResponse(mContext);


		mContext.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				HttpUtil.httpPostAsync(HttpConstant.getZlSvrUrl() + "/account2/guest_login", paramsTable, httpResponse);
			}
		});

	}

	/**
	 * After a signature is available, hands the update check to ZLSDKUpdateMgr. The result is only
	 * logged and never reaches mListener.
	 */
	public static void checkNeedUpdata(){
		LogUtil.LogI(TAG + " checkNeedUpdata !");

		if(!checkCurContext()) {
			return;
		}

		checkSignature(new ZLGetHttpInfoCallbackListener() {
			@Override
			public void onResponse() {
				ZLSDKUpdateMgr.checkGameUpdate(mContext, new ZLCallbackListener() {
					@Override
					public void onResponse(ZLSDKStatusCode zlsdkStatusCode, String retString) {
						LogUtil.LogE(TAG + "code = " + zlsdkStatusCode + " paramString = " + retString);
					}
				});
			}
		});

	}

	public static ZLCallbackListener getCommonLinstener() {
		return mListener;
	}

	/**
	 * Only logs. It does not restore the context or any dialog.
	 */
	public static void onResume() {
		LogUtil.LogI(TAG + " onResume !");

	}

	public static void setIsNeedShowGooglePlay(boolean needShow) {
		is_need_show_googleplay = needShow;
	}

	public static boolean getIsNeedShowGooglePlay() {
		return is_need_show_googleplay;
	}

	/**
	 * Maps friendly event names to Facebook standard events, filling defaults for missing fields:
	 * NumItems 1, ContentType "product", Currency "USD". Unknown names are logged as given with
	 * all params as strings. Each call builds a new logger bound to the current context.
	 */
	public static void sendFacebookEvent(String eventName, Map<String,String> eventParams) {
		LogUtil.LogI(TAG + " sendFacebookEvent !");

		AppEventsLogger logger = AppEventsLogger.newLogger(getCurContext());

		if( eventName.equals("Purchase") ){//如果是Purchase

			Bundle facebookParam = new Bundle();
			int numItems = convertInteger(eventParams.get("NumItems"));
			facebookParam.putInt("fb_num_items", numItems);//购买的商品数量
			String paramContentType = convertContentType(eventParams.get("ContentType"));
			facebookParam.putString("fb_content_type", paramContentType);//统计的内容类型

			String paramContentId = eventParams.get("ContentId");
			String paramContent = eventParams.get("Content");

			//如果ContentId和content 没有填写，无法进行统计
			if(contentOrIdNotEmpty(paramContentId, paramContent)) {
				if(!TextUtils.isEmpty(paramContentId)) {
					facebookParam.putString("fb_content_id", paramContentId);
				}

				if(!TextUtils.isEmpty(paramContent)) {
					facebookParam.putString("fb_content", paramContent);//统计的内容
				}

				facebookParam.putString("fb_currency", convertCurrency(eventParams.get("Currency")));//统计的货币类型

				double purchaseAmount = convertDouble(eventParams.get("PurchaseAmount"));
				if(purchaseAmount != 0) {
					logger.logEvent("fb_mobile_purchase", purchaseAmount, facebookParam);
				} else {
					LogUtil.LogE(TAG +"sendFacebookEvent - Purchase - purchaseAmount is zero!");
					return;
				}


			} else {
				LogUtil.LogE(TAG +"sendFacebookEvent - Purchase - ContentId & Content is empty");
				return;
			}

		} else if(eventName.equals("Initiated Checkout")){

			// Initiated Checkout has the same ContentId or Content rule and drops the event when
			// ValueToSum is 0. PaymentInfoAvailable accepts only 0 or 1 and defaults to 1.
			Bundle facebookParam = new Bundle();

			facebookParam.putString("fb_content_type", convertContentType(eventParams.get("ContentType")));//统计的内容类型
			String paramContentId = eventParams.get("ContentId");
			String paramContent = eventParams.get("Content");

			if(contentOrIdNotEmpty(paramContentId, paramContent)) {
				if(!TextUtils.isEmpty(paramContentId)) {
					facebookParam.putString("fb_content_id", paramContentId);
				}

				if(!TextUtils.isEmpty(paramContent)) {
					facebookParam.putString("fb_content", paramContent);//统计的内容
				}


				facebookParam.putInt("fb_num_items", convertInteger(eventParams.get("NumItems")));//购买的商品数量
				facebookParam.putInt("fb_payment_info_available",convertPaymentInfoAvailable(eventParams.get("PaymentInfoAvailable")));
				facebookParam.putString("fb_currency", convertCurrency(eventParams.get("Currency")));//统计的货币类型

				double valuetoSum = convertDouble(eventParams.get("ValueToSum"));
				if(valuetoSum != 0) {
					logger.logEvent("fb_mobile_initiated_checkout", valuetoSum, facebookParam);
				} else {
					LogUtil.LogE(TAG +"sendFacebookEvent - Initiated Checkout - ValueToSum is zero!");
					return;
				}

			} else {
				LogUtil.LogE(TAG +"sendFacebookEvent - Purchase - ContentId & Content is empty");
				return;
			}

		} else if(eventName.equals("Complete Tutorial")){
			// Complete Tutorial needs ContentId or Content. Success is limited to 0 or 1 and
			// defaults to 0.
			Bundle facebookParam = new Bundle();

			String paramContentId = eventParams.get("ContentId");
			String paramContent = eventParams.get("Content");

			if(contentOrIdNotEmpty(paramContentId, paramContent)) {

				if(!TextUtils.isEmpty(paramContentId)) {
					facebookParam.putString("fb_content_id", paramContentId);
				}

				if(!TextUtils.isEmpty(paramContent)) {
					facebookParam.putString("fb_content", paramContent);//统计的内容
				}

				facebookParam.putInt("fb_success", convertSuccess(eventParams.get("Success")));
				logger.logEvent("fb_mobile_tutorial_completion", facebookParam);
			} else {
				LogUtil.LogE(TAG +"sendFacebookEvent - Purchase - ContentId & Content is empty");
				return;
			}

		} else if(eventName.equals("Achieve Level")){
			Bundle facebookParam = new Bundle();

			// An empty or missing Level is sent as "0". No content check applies.
			facebookParam.putString("fb_level", TextUtils.isEmpty(eventParams.get("Level")) ? "0":eventParams.get("Level"));
			logger.logEvent("fb_mobile_level_achieved", facebookParam);

		} else if(eventName.equals("Spent Credits")){
			// Spent Credits needs ContentId or Content and a non-zero ValueToSum.
			Bundle facebookParam = new Bundle();
			facebookParam.putString("fb_content_type", convertContentType(eventParams.get("ContentType")));//统计的内容类型
			String paramContentId = eventParams.get("ContentId");
			String paramContent = eventParams.get("Content");

			if(contentOrIdNotEmpty(paramContentId, paramContent)) {
				if(!TextUtils.isEmpty(paramContentId)) {
					facebookParam.putString("fb_content_id", paramContentId);
				}

				if(!TextUtils.isEmpty(paramContent)) {
					facebookParam.putString("fb_content", paramContent);//统计的内容
				}

				double valuetoSum = convertDouble(eventParams.get("ValueToSum"));
				if(valuetoSum != 0) {
					logger.logEvent("fb_mobile_spent_credits", valuetoSum, facebookParam);
				} else {
					LogUtil.LogE(TAG +"sendFacebookEvent - Spent Credits - ValueToSum is zero!");
					return;
				}

			} else {
				LogUtil.LogE(TAG +"sendFacebookEvent - Purchase - ContentId & Content is empty");
				return;
			}

		} else if(eventName.equals("Complete Registration")) {
			Bundle facebookParam = new Bundle();

			String paramRegistrationMethod = eventParams.get("RegistrationMethod");
			// A missing RegistrationMethod is sent as an empty string, and the event is always
			// logged.
			facebookParam.putString("fb_registration_method", paramRegistrationMethod == null ? "" : paramRegistrationMethod);
			logger.logEvent("fb_mobile_complete_registration", facebookParam);
		} else if(eventName.equals("Rate")) {
			// Rate needs ContentId or Content, but unlike the other valued events it is logged
			// even when ValueToSum is 0.
			Bundle facebookParam = new Bundle();
			facebookParam.putString("fb_content_type", convertContentType(eventParams.get("ContentType")));//统计的内容类型
			String paramContentId = eventParams.get("ContentId");
			String paramContent = eventParams.get("Content");

			if(contentOrIdNotEmpty(paramContentId, paramContent)) {
				if(!TextUtils.isEmpty(paramContentId)) {
					facebookParam.putString("fb_content_id", paramContentId);
				}

				if(!TextUtils.isEmpty(paramContent)) {
					facebookParam.putString("fb_content", paramContent);//统计的内容
				}

				facebookParam.putInt("fb_max_rating_value", convertInteger(eventParams.get("MaxRatingValue")));
				double valuetoSum = convertDouble(eventParams.get("ValueToSum"));
				logger.logEvent("fb_mobile_rate", valuetoSum, facebookParam);
			} else {
				LogUtil.LogE(TAG +"sendFacebookEvent - Purchase - ContentId & Content is empty");
				return;
			}

		} else {
			// Unmapped names pass through unchanged. A null map logs the bare event.
			if(eventParams != null ) {
				Bundle facebookParam = new Bundle();
				for (String key : eventParams.keySet()) {
					facebookParam.putString(key, eventParams.get(key));
				}

				logger.logEvent(eventName, facebookParam);
			} else {
				logger.logEvent(eventName);
			}
		}
	}

	/**
	 * Empty input and non-numeric text both give 1. For example, "3" gives 3 and "x" gives 1.
	 */
	private static int convertInteger(String str) {
		int result = 1;
		if(TextUtils.isEmpty(str)) {
			return result;
		}

		try {
			result = Integer.valueOf(str).intValue();
		} catch (Exception e) {}
		return result;
	}

	private static String convertContentType(String contentType) {
		String result = "product";

		if(!TextUtils.isEmpty(contentType)) {
			result = contentType;
		}

		return result;
	}

	private static String convertCurrency(String currency) {
		String result = "USD";

		if(!TextUtils.isEmpty(currency)) {
			result = currency;
		}

		return result;
	}

	/**
	 * Empty or unparsable input gives 0. The callers treat that 0 as missing and drop the event,
	 * except for Rate.
	 */
	private static double convertDouble(String doubleStr) {
		double result = 0;

		if(TextUtils.isEmpty(doubleStr)) {
			return result;
		}

		try {
			result = Double.valueOf(doubleStr).doubleValue();
		} catch (Exception e) {}
		return result;
	}


	/**
	 * Only 0 or 1 is kept. For example, "2" and "x" both give the default 1, while "0" gives 0.
	 */
	private static int convertPaymentInfoAvailable(String paymentInfoAvailableStr) {
		int result = 1;

		if(TextUtils.isEmpty(paymentInfoAvailableStr)) {
			return result;
		}

		try {
			int tmpInt = Integer.valueOf(paymentInfoAvailableStr).intValue();
			if(tmpInt == 1 || tmpInt == 0) {
				result = tmpInt;
			}

		} catch (Exception e) {}
		return result;
	}

	/**
	 * Like convertPaymentInfoAvailable, but the default is 0, so "2" gives 0.
	 */
	private static int convertSuccess(String successStr) {
		int result = 0;

		if(TextUtils.isEmpty(successStr)) {
			return result;
		}

		try {
			int tmpInt = Integer.valueOf(successStr).intValue();
			if(tmpInt == 1 || tmpInt == 0) {
				result = tmpInt;
			}

		} catch (Exception e) {}
		return result;
	}

	private static boolean contentOrIdNotEmpty(String paramContentId, String paramContent) {
		return (!TextUtils.isEmpty(paramContentId)) || (!TextUtils.isEmpty(paramContent));
	}

	/**
	 * 增加facebook debug
	 * @param isDebug
	 */
	public static void setFacebookLoggerDebug(boolean isDebug) {
		// Also adds APP_EVENTS logging behaviour on every call, whichever value isDebug has.
		FacebookSdk.setIsDebugEnabled(isDebug);
		FacebookSdk.addLoggingBehavior(LoggingBehavior.APP_EVENTS);
	}

	/**
	 * 设置是否自动统计facebook
	 * @param aSwitch
	 */
	public static void setFacebookAutoLogger(boolean aSwitch) {
		FacebookSdk.setAutoLogAppEventsEnabled(aSwitch);
	}


	public static void openGooglePlayStore(String appPackageName) {
		LogUtil.LogI(TAG + " openGooglePlayStore !");

		if(!checkCurContext()) {
			return;
		}

		if(appPackageName == null || TextUtils.isEmpty(appPackageName)) {
			appPackageName = mContext.getPackageName();
			LogUtil.LogE(TAG + "openGooglePlayStore appPackageName error use CurAppPackageName = "+appPackageName);
		}
		ZLLog.getInstance().i("40000003", "{packagename={"+appPackageName+"}");
		final String usePackageName = appPackageName;

		mContext.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setData(Uri.parse("market://details?id=" + usePackageName));
					// resolveActivity checks that some app can handle the intent, so startActivity
					// is not called with no receiver.
					if (intent.resolveActivity(mContext.getPackageManager()) != null) {
						mContext.startActivity(intent);
					} else {
						intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + usePackageName));
						if (intent.resolveActivity(mContext.getPackageManager()) != null) {
							mContext.startActivity(intent);
						} else {
							FennoLorSDK.showShortToast("openGooglePlayStore Fail!");
							LogUtil.LogE(TAG + "openGooglePlayStore open google play web error!");
						}
					}
				} catch (Exception e) {
					Log.e("","",e);
					LogUtil.LogE(TAG + "openGooglePlayStore catch excepion!");
				}
			}
		});
	}

	/**
	 * 调用cp接口来确定到底使用cp缓存还是sdk缓存
	 * @param curDeviceId
	 * @param oldDeviceId
	 */
	public static void changedSavedDeveiceId(String curDeviceId,String oldDeviceId) {
		// Sends CHANGE_DEVICEID_NOTICE with JSON {"curDeviceId": ..., "cacheDeviceId": ...} so the
		// caller can choose which id to keep. Without mListener the notice is only logged.
		LogUtil.LogE(TAG + " changedSavedDeveiceId !");

		if(mListener != null) {
			LogUtil.LogE(TAG + "changedSdcardDeveiceId onResponse!");
			try {
				JSONObject deviceidJson = new JSONObject();
				deviceidJson.put("curDeviceId",curDeviceId);
				deviceidJson.put("cacheDeviceId",oldDeviceId);

				mListener.onResponse(ZLSDKStatusCode.CHANGE_DEVICEID_NOTICE,deviceidJson.toString());

			} catch (Exception e) {
				Log.e("","",e);
				LogUtil.LogE(TAG + "changedSdcardDeveiceId make params error!");
			}

		} else {
			LogUtil.LogE(TAG + "changedSdcardDeveiceId FennoLorSDK.mListener error!");
		}
	}

	/**
	 * Converts the map to a flat JSON object and sends it as REFRESH_ACCOUNTINFO. A null or empty
	 * map, or a missing listener, is only logged.
	 */
	public static void refreshAccountInfoCallBcak(Map<String,String> accountInfo) {

		LogUtil.LogI(TAG + " refreshAccountInfoCallBcak !");

		if(accountInfo == null || accountInfo.size() <= 0) {
			LogUtil.LogE(TAG + " refreshAccountInfoCallBcak accountInfo data error!");
			return;
		}

		if(mListener != null) {
			try {
				JSONObject accountInfoJson = new JSONObject();
				for(Map.Entry<String, String> entry:accountInfo.entrySet()) {
					accountInfoJson.put(entry.getKey(),entry.getValue());
				}
				mListener.onResponse(ZLSDKStatusCode.REFRESH_ACCOUNTINFO, accountInfoJson.toString());
			} catch (Exception e) {
				Log.e("", "", e);
				LogUtil.LogE(TAG + " refreshAccountInfoCallBcak error ! message = " + e.getMessage());
			}
		} else {
			LogUtil.LogE(TAG + " refreshAccountInfoCallBcak mListener is null!");
		}

	}

	/**
	 * Lighter init for the stand-alone flow. It sets context, listeners, account store, handler,
	 * orientation, third-party SDKs and pay, then reports INIT_SUCCESS with the cached device id.
	 * It sets up neither HttpConstant nor a signature and does not change mInitStatus.
	 */
	public static void initSDKsa(Context context, ZLCallbackListener zlCommonLinstener, ZLPayCallbackListener zlPayListener) {
		if (context == null || zlCommonLinstener == null|| zlPayListener == null) {
			if(mContext != null) {
				Toast.makeText(mContext, FennoLorSDK.getResourceString("init_sdk_error"), Toast.LENGTH_SHORT).show();
			}
			if(mListener != null) {
				mListener.onResponse(ZLSDKStatusCode.INIT_PARAMS_ERROR,"init sdk params error!");
			}
			return;
		}

		mContext = (Activity)context;

		mListener = zlCommonLinstener;
		mPayListener = zlPayListener;

		_mAccountInfo = new AccountSaveInfo(mContext.getSharedPreferences(TAG,Context.MODE_PRIVATE));

		if(sMainThreadHandler == null) {
			sMainThreadHandler = new Handler(Looper.getMainLooper());
		}

		// Copies the launching activity's requested orientation for setActivityScreenOrientation
		// to apply to SDK screens later.
		setScreenOrientation(mContext.getRequestedOrientation());

		try {
			Class.forName("android.os.AsyncTask");
		} catch (ClassNotFoundException e) {
			Log.e("","",e);
		}

		ThirdSDKUtils.initThirdSDK(mContext,ThirdSDKUtils.PLATFORM_FB);

		ZLPayFactory.getPay().initPay(getCurContext());

		String devUuid = getCacheDeviceId();
		if (devUuid == null || TextUtils.isEmpty(devUuid)) {
			devUuid = "";
		}

		if(mListener != null) {
			mListener.onResponse(ZLSDKStatusCode.INIT_SUCCESS,devUuid);
		}
	}

	//获取缓存的设备id
	protected static String getCacheDeviceId() {
		if (!checkCurContext()) {
			return "";
		}

		return DeviceUtil.getInstance().getCacheDeviceId();
	}

	//获取设备id
	public static void getDeviceId(Activity activity, ZLGetDeviceIdCallBack getDeviceIdCallBack) {
		// A null activity or callback gives state "-1", when a callback exists. Otherwise the
		// device id is read directly when the storage or media permission is held. After a denial
		// or a request exception the callback gets state "1" with the cached id instead.
		LogUtil.LogI(TAG +" getDeviceId start!");
		HashMap<String,String> callbackInfo = new HashMap<String,String>();

		if(activity == null || getDeviceIdCallBack == null) {
			LogUtil.LogE(TAG +" getDeviceId params error!");
			if(getDeviceIdCallBack != null) {
				callbackInfo.put("state","-1");
				callbackInfo.put("msg","getDeviceId params error!");
				getDeviceIdCallBack.onGetDeviceIdCallBack(callbackInfo);
			}
			return;
		}

		mContext = activity;

		// 检查是否有权限
		String permission = "android.permission.WRITE_EXTERNAL_STORAGE";
		// READ_MEDIA_IMAGES replaces WRITE_EXTERNAL_STORAGE only when both the device and the app
		// target are API 33 or higher, the same rule init uses.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && getCurContext().getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.TIRAMISU){
			permission = "android.permission.READ_MEDIA_IMAGES";
		}

		boolean hasSdcardPermissionn = ZLPermissionUtils.getInstance().checkSelfPermission(getCurContext(), permission);
		if(hasSdcardPermissionn) {
			LogUtil.LogI(TAG + " getDeviceId has permission!");
			DeviceUtil.getInstance().getDeviceId(activity,getDeviceIdCallBack);
		} else {
			LogUtil.LogI(TAG + " getDeviceId need request permission!");
			try{
				List<String> permissinItems = new ArrayList<String>();
				permissinItems.add(permission);
				ZLPermissionUtils.getInstance().requestPermissions(mContext, permissinItems, new ZLPermissionUtils.ZLGetPermissionCallBack() {
					@Override
					public void onFail(String permission) {
						LogUtil.LogE(TAG +" requestPermissions onFail! permission = "+permission);
						if(getDeviceIdCallBack != null) {
							// A new map is built here. The outer callbackInfo belongs to the
							// synchronous paths.
							HashMap<String,String> callbackInfo = new HashMap<String, String>();
							callbackInfo.put("state", "1");
							callbackInfo.put("msg", "fail request sdcard permission!");

							String cacheDeviceId = getCacheDeviceId();
							if(cacheDeviceId == null) {
								cacheDeviceId = "";
							}

							callbackInfo.put("deviceId",cacheDeviceId);
							getDeviceIdCallBack.onGetDeviceIdCallBack(callbackInfo);
						}
					}

					@Override
					public void onSuccess() {
						LogUtil.LogI(TAG + " getDeviceId request permission success!");
						DeviceUtil.getInstance().getDeviceId(activity, getDeviceIdCallBack);
					}
				});
			}catch (Exception e) {
				// On a request exception the outer callbackInfo is filled, so the callback still
				// gets the cached id, or "" when none is cached.
				Log.e("","",e);
				LogUtil.LogE(TAG+"getDeviceId requestPermissions error!");
				if(getDeviceIdCallBack != null) {
					callbackInfo.put("state","1");
					callbackInfo.put("msg","getDeviceId requestPermissions exception!");

					String cacheDeviceId = getCacheDeviceId();
					if(cacheDeviceId == null) {
						cacheDeviceId = "";
					}
					callbackInfo.put("deviceId",cacheDeviceId);
					getDeviceIdCallBack.onGetDeviceIdCallBack(callbackInfo);
				}
			}
		}
		LogUtil.LogI(TAG+"getDeviceId end!");
	}

	/**
	 * Needs a valid context and a callback. The callback replaces mZLThirdLoginCallBack, and the
	 * platform is logged out before login so that a fresh sign-in is forced.
	 */
	public static void loginThirdPlatform(String platformName, ZLThirdLoginCallBack zlThirdLoginCallBack) {
		LogUtil.LogI(TAG+"loginThirdPlatform start platformName = "+platformName);

		if(!checkCurContext()) {
			LogUtil.LogE(TAG+"cur Conent error! Please init First!");
			return;
		}

		if(zlThirdLoginCallBack == null) {
			LogUtil.LogE(TAG+"zlThirdLoginCallBack error! Please try again!");
			return;
		}

		FennoLorSDK.mZLThirdLoginCallBack = zlThirdLoginCallBack;
		ThirdSDKUtils.thirdLogOutWithPlatformName(getCurContext(),platformName);
		ThirdSDKUtils.thirdLogin(getCurContext(),platformName);
	}

	/**
	 * Logs the logout event with the platform name and signs out of that platform only. The SDK
	 * account state is left as it is.
	 */
	public static void logoutThirdPlatform(String platformName) {
		LogUtil.LogI(TAG+"logoutThirdPlatform start platformName = "+platformName);

		if(!checkCurContext()) {
			LogUtil.LogE(TAG+"cur Conent error! Please init First!");
			return;
		}

		ZLLog.getInstance().i("40000004", "{platform="+platformName+"}");

		ThirdSDKUtils.thirdLogOutWithPlatformName(getCurContext(),platformName);
	}


	/**
	 * platform and thirdtoken must be non-empty, while thirdcode only needs to be non-null.
	 * Failures return state "-1" through onFail. After a signature is available, the media
	 * credentials and device details are posted to /account2/media_user_login.
	 */
	public static void thirdLoginWithTokenExt(String platform, String thirdcode, String thirdtoken, ZLThirdLoginWithTokenExtCallBack zlThirdLoginWithTokenExtCallBack){
		LogUtil.LogI(TAG+"thirdLoginWithTokenExt start！");
		if(platform == null
				|| thirdtoken == null
				|| thirdcode == null
				|| zlThirdLoginWithTokenExtCallBack == null
				|| TextUtils.isEmpty(platform)
				|| TextUtils.isEmpty(thirdtoken)){
			LogUtil.LogE(TAG+" thirdLoginWithTokenExt params error!");
			if(zlThirdLoginWithTokenExtCallBack != null) {
				HashMap<String,String> callbackInfo = new HashMap<String, String>();
				callbackInfo.put("state","-1");
				callbackInfo.put("msg","thirdLoginWithTokenExt params error!");
				zlThirdLoginWithTokenExtCallBack.onFail(callbackInfo);
			}
			return;
		}

		// On a context failure, checkCurContext has already sent CONTEXT_ERROR to mListener, so
		// the caller is told twice.
		if(!checkCurContext()) {
			LogUtil.LogE(TAG+" thirdLoginWithTokenExt cur Conent error! Please init First!");
			HashMap<String,String> callbackInfo = new HashMap<String, String>();
			callbackInfo.put("state","-1");
			callbackInfo.put("msg","cur Conent error! Please init First!");
			zlThirdLoginWithTokenExtCallBack.onFail(callbackInfo);
			return;
		}

		checkSignature(new ZLGetHttpInfoCallbackListener() {
			@Override
			public void onResponse() {
				String memory = DeviceUtil.getSystemMemory(mContext);
				String network_access = DeviceUtil.getNetworkAccess(mContext);

				Hashtable info = StringUtil.ofTable("memory",memory , "network_access", network_access, "idfa", "");
				String info_str = JSONUtil.toJsonString(info);

				String dev_type = DeviceUtil.getDeviceType(mContext);
				String dev_model = DeviceUtil.getDeviceModel();
				String dev_sys = DeviceUtil.getAndroidSysVersion();
				String dev_carrier = DeviceUtil.getDeviceCarrier(mContext);
				if(info_str == null) {
					info_str = "";
				}

				final Hashtable<String, String> paramTable = StringUtil.ofTable("appid",
								HttpConstant.getZlAppId(),
								"media_plat", platform,
								"media_code", thirdcode,
								"media_token", thirdtoken,
								"dev_id",getDeviceId(),
								"dev_type",dev_type,
								"dev_model",dev_model,
								"dev_sys",dev_sys,
								"dev_carrier",dev_carrier,
								"info",info_str,"sig",getLocalSignature());

				/*set success listener*/
				final ThirdLoginWithTokenExtResponse httpResponse = new ThirdLoginWithTokenExtResponse(mContext,zlThirdLoginWithTokenExtCallBack);

				mContext.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						HttpUtil.httpPostAsync(HttpConstant.getZlSvrUrl() + "/account2/media_user_login", paramTable, httpResponse);
					}
				});
			}
		});
		LogUtil.LogI(TAG+"thirdLoginWithTokenExt end！");
	}

	/**
	 * userid and token must be non-empty. The call mirrors loginWithSaveAccount without any saved
	 * account or loading dialog, and the result goes only to the given callback through
	 * LoginWithTokenExtResponse.
	 */
	public static void loginWithTokenExt(String userid, String token, ZLLoginWithTokenExtCallBack zlLoginWithTokenExtCallBack){
		LogUtil.LogI(TAG+"loginWithTokenExt start！");
		if(token == null
				|| userid == null
				|| zlLoginWithTokenExtCallBack == null
				|| TextUtils.isEmpty(token)
				|| TextUtils.isEmpty(userid)){
			LogUtil.LogE(TAG+" loginWithTokenExt params error!");
			if(zlLoginWithTokenExtCallBack != null) {
				HashMap<String,String> callbackInfo = new HashMap<String, String>();
				callbackInfo.put("state","-1");
				callbackInfo.put("msg","loginWithTokenExt params error!");
				zlLoginWithTokenExtCallBack.onFail(callbackInfo);
			}
			return;
		}

		if(!checkCurContext()) {
			LogUtil.LogE(TAG+" loginWithTokenExt cur Conent error! Please init First!");
			HashMap<String,String> callbackInfo = new HashMap<String, String>();
			callbackInfo.put("state","-1");
			callbackInfo.put("msg","cur Conent error! Please init First!");
			zlLoginWithTokenExtCallBack.onFail(callbackInfo);
			return;
		}

		checkSignature(new ZLGetHttpInfoCallbackListener() {
			@Override
			public void onResponse() {
				String memory = DeviceUtil.getSystemMemory(mContext);
				String network_access = DeviceUtil.getNetworkAccess(mContext);

				Hashtable info = StringUtil.ofTable("memory",memory , "network_access", network_access, "idfa", "");
				String info_str = JSONUtil.toJsonString(info);

				String dev_type = DeviceUtil.getDeviceType(mContext);
				String dev_model = DeviceUtil.getDeviceModel();
				String dev_sys = DeviceUtil.getAndroidSysVersion();
				String dev_carrier = DeviceUtil.getDeviceCarrier(mContext);

				if(info_str == null) {
					info_str = "";
				}

				final Hashtable<String, String> paramTable = StringUtil.ofTable("appid",
								HttpConstant.getZlAppId(), "sig",
								getLocalSignature(), "openid",
								userid, "token", token, "dev_id",getDeviceId(),"dev_type",dev_type,"dev_model",dev_model
								,"dev_sys",dev_sys,"dev_carrier",dev_carrier,"info",info_str);

				final LoginWithTokenExtResponse httpResponse = new LoginWithTokenExtResponse(mContext, zlLoginWithTokenExtCallBack);

				mContext.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						HttpUtil.httpPostAsync(HttpConstant.getZlSvrUrl() + "/account2/login_with_token", paramTable, httpResponse);
					}
				});
			}
		});

		LogUtil.LogI(TAG+"loginWithTokenExt end！");
	}

	/**
	 * Only userid, token and the callback are checked. Platform, code and token are sent as given
	 * to /account2/bind_media_account together with the stored ext-info string.
	 */
	public static void bindThirdPlatformWithTokenExt(final String userid, final String token,
													 final String platform, final String thirdcode,
													 final String thirdtoken, ZLBindThirdPlatformWithTokenExtCallBack zlBindThirdPlatformWithTokenExtCallBack) {

		LogUtil.LogI(TAG+"bindThirdPlatformWithTokenExt start！");
		if(token == null
				|| userid == null
				|| zlBindThirdPlatformWithTokenExtCallBack == null
				|| TextUtils.isEmpty(token)
				|| TextUtils.isEmpty(userid)){
			LogUtil.LogE(TAG+" bindThirdPlatformWithTokenExt params error!");
			if(zlBindThirdPlatformWithTokenExtCallBack != null) {
				HashMap<String,String> callbackInfo = new HashMap<String, String>();
				callbackInfo.put("state","-1");
				callbackInfo.put("msg","bindThirdPlatformWithTokenExt params error!");
				zlBindThirdPlatformWithTokenExtCallBack.onFail(callbackInfo);
			}
			return;
		}

		if(!checkCurContext()) {
			LogUtil.LogE(TAG+" bindThirdPlatformWithTokenExt cur Conent error! Please init First!");
			HashMap<String,String> callbackInfo = new HashMap<String, String>();
			callbackInfo.put("state","-1");
			callbackInfo.put("msg","cur Conent error! Please init First!");
			zlBindThirdPlatformWithTokenExtCallBack.onFail(callbackInfo);
			return;
		}

		checkSignature(new ZLGetHttpInfoCallbackListener() {
			@Override
			public void onResponse() {
				final Hashtable<String, String> paramTable = StringUtil.ofTable("appid",
								HttpConstant.getZlAppId(),
								"openid",userid,
								"token",token,
								"media_plat", platform,
								"media_code", thirdcode,
								"media_token", thirdtoken,
								"dev_id", getDeviceId(),
								"info", UserExtInfoConstant.getUserAuanyExtInfoStr(),
								"sig",getLocalSignature()
						);

				final BindThirdPlatformWithTokenExtResponse httpResponse = new BindThirdPlatformWithTokenExtResponse(mContext, zlBindThirdPlatformWithTokenExtCallBack);

				mContext.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						HttpUtil.httpPostAsync(HttpConstant.getZlSvrUrl() + "/account2/bind_media_account", paramTable, httpResponse);
					}
				});
			}
		});


		LogUtil.LogI(TAG+"bindThirdPlatformWithTokenExt end！");
	}

	public static boolean isSdkStandAlone() {
		return sdk_stand_alone;
	}

	public static void setSDKStandAlone(boolean sdk_stand_alone) {
		FennoLorSDK.sdk_stand_alone = sdk_stand_alone;
	}

	/**
	 * A null context reports PAY_FAIL through the given listener. A missing listener shows a
	 * parameter-error toast. Otherwise the listener becomes mPayListener and the pay backend runs
	 * on the main thread with the purchase arguments.
	 */
	public static void paysa(Context context, String product_id, String bill_id, String ext_info, boolean isOfferPersonalized, String purchaseToken, ZLPayCallbackListener paulistener) {
		LogUtil.LogI(TAG+"paysa start! product_id = "+product_id+" "+ext_info);
		if(context == null) {
			LogUtil.LogE(TAG+"paysa start context is null!");
			if(paulistener != null){
				paulistener.onResponse(ZLSDKStatusCode.PAY_FAIL,bill_id,ext_info);
			}
			return;
		}

		mContext = (Activity)context;

		if(paulistener != null) {
			mPayListener = paulistener;
			runOnMainThread(new Runnable() {
				@Override
				public void run() {
					ZLPayFactory.getPay().pay(mContext, product_id, bill_id, ext_info, isOfferPersonalized, purchaseToken);
				}
			});

			LogUtil.LogE("paysa started!");


		} else {
			showShortToast(getResourceString("parameter_error"));
			LogUtil.LogE(TAG+"paysa paylistener is null!");
		}
	}

	//消耗订单
	public static void consumePurchaseStandAlone(Activity curActivity, String orderId) {
		// A missing activity or order id reports PAY_CONSUME_FAIL to the stored mPayListener. The
		// error is logged only when an activity exists.
		if(curActivity == null || orderId == null || TextUtils.isEmpty(orderId)) {
			if(curActivity != null) {
				//记录消耗订单失败
				ZLLog.getInstance().e("30000022", "");
			}
			LogUtil.LogE(TAG+" consumePurchaseStandAlone parmas error!");
			if(mPayListener != null) {
				mPayListener.onResponse(ZLSDKStatusCode.PAY_CONSUME_FAIL,orderId,"consumePurchase params error!");
			}
			return;
		}

		ZLLog.getInstance().i("30000021", "{orderId=" + orderId + "}");

		ZLPayFactory.getPay().consumePurchaseStandAlone(curActivity,orderId);
	}

	/**
	 * A missing callback ends silently. Errors come back as state "-1" for bad params or
	 * exceptions, "-2" when HttpConstant is not initialized and "-3" when the given deviceId
	 * differs from getDeviceId(). A context failure returns without any callback.
	 */
	public static void getGuestUseridBacakgroundFromSDKServer(HashMap<String,String> paramsData, ZLGetGuestUserIdCallBack zlGetGuestUserIdCallBack) {
		LogUtil.LogI(TAG+"getGuestUseridBacakgroundFromSDKServer start");

		if(zlGetGuestUserIdCallBack == null) {
			LogUtil.LogE(TAG+"getGuestUseridBacakgroundFromSDKServer zlGetUserIdFromSDKServerCallBack error!");
			return;
		}

		if(paramsData == null || paramsData.size() == 0) {
			LogUtil.LogE(TAG+"getGuestUseridBacakgroundFromSDKServer paramsData error!");
			HashMap<String,String> callbackInfo = new HashMap<String, String>();
			callbackInfo.put("state","-1");
			callbackInfo.put("msg","getGuestUseridBacakgroundFromSDKServer params error!");
			zlGetGuestUserIdCallBack.onGetUserIdCallBack(callbackInfo);
			return;
		}

		if(!checkCurContext()) {
			LogUtil.LogE(TAG+" getGuestUseridBacakgroundFromSDKServer cur Conent error! Please init First!");
			return;
		}

		if(!HttpConstant.isInited()) {
			LogUtil.LogE(TAG+"getGuestUseridBacakgroundFromSDKServer HttpConstant error!");
			HashMap<String,String> callbackInfo = new HashMap<String, String>();
			callbackInfo.put("state","-2");
			callbackInfo.put("msg","getUserIdFromSDKServer HttpConstant is not inited!");
			zlGetGuestUserIdCallBack.onGetUserIdCallBack(callbackInfo);
			return;
		}

		try {

			final String deviceId = paramsData.get("deviceId");
			final String curDeviceId = FennoLorSDK.getDeviceId();

			// Only a deviceId equal to this device's current id may request a guest id, and the id
			// sent is the caller's value.
			if(deviceId == null || !deviceId.equals(curDeviceId)) {
				HashMap<String,String> callbackInfo = new HashMap<String, String>();
				callbackInfo.put("state","-3");
				callbackInfo.put("msg","getUserIdFromSDKServer deviceId not match curDeviceId!");
				zlGetGuestUserIdCallBack.onGetUserIdCallBack(callbackInfo);
				return;
			}

			checkSignature(new ZLGetHttpInfoCallbackListener() {
				@Override
				public void onResponse() {

					try{

						String memory = DeviceUtil.getSystemMemory(mContext);
						String network_access = DeviceUtil.getNetworkAccess(mContext);

						Hashtable info = StringUtil.ofTable("memory",memory , "network_access", network_access, "idfa", "");
						String info_str = JSONUtil.toJsonString(info);

						String dev_type = DeviceUtil.getDeviceType(mContext);
						String dev_model = DeviceUtil.getDeviceModel();
						String dev_sys = DeviceUtil.getAndroidSysVersion();
						String dev_carrier = DeviceUtil.getDeviceCarrier(mContext);
						if(info_str == null) {
							info_str = "";
						}

						// Same guest_login request as guestQuickLoginNew, but without a loading
						// dialog or is_first_guest_login update, and the result goes to
						// GetGuestUserIdBackgroundResponse.
						final Hashtable<String, String> paramsTable = StringUtil.ofTable("appid",
										HttpConstant.getZlAppId(), "token", "",
								"dev_id",deviceId,"dev_type",dev_type,"dev_model",dev_model,"dev_sys",dev_sys
								,"dev_carrier",dev_carrier,"info",info_str,
								"sig",getLocalSignature());

						/*set success listener*/
						final GetGuestUserIdBackgroundResponse httpResponse = new GetGuestUserIdBackgroundResponse(mContext,zlGetGuestUserIdCallBack);

						mContext.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								HttpUtil.httpPostAsync(HttpConstant.getZlSvrUrl() + "/account2/guest_login", paramsTable, httpResponse);
							}
						});
					} catch (Exception e){
						Log.e("","",e);
						HashMap<String,String> callbackInfo = new HashMap<String, String>();
						callbackInfo.put("state","-1");
						callbackInfo.put("msg","getGuestUseridBacakgroundFromSDKServer error msg = "+e.getMessage());
						zlGetGuestUserIdCallBack.onGetUserIdCallBack(callbackInfo);
					}

				}
			});

		}catch (Exception e) {
			Log.e("","",e);
			LogUtil.LogE(TAG + "getUserIdFromSDKServer Exception error! "+e.getMessage());
			HashMap<String,String> callbackInfo = new HashMap<String, String>();
			callbackInfo.put("state","-1");
			callbackInfo.put("msg","getGuestUseridBacakgroundFromSDKServer error msg = "+e.getMessage());
			zlGetGuestUserIdCallBack.onGetUserIdCallBack(callbackInfo);
		}

		LogUtil.LogI(TAG+"getGuestUseridBacakgroundFromSDKServer end!");
	}

	/**
	 * Instance hooks with no logic. The key and touch handlers report every event as consumed by
	 * returning true.
	 */
	public boolean dispatchKeyEvent(KeyEvent event) {
		return true;
	}

	public boolean dispatchTouchEvent(MotionEvent event) {
		return true;
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {}

	public void onBackPressed() {}

	public void onConfigurationChanged(Configuration newConfig) {}

	public void onCreate(Bundle savedInstanceState) {}

	public void onDestroy() {}

	public void onNewIntent(Intent intent) {}

	public void onPause() {}

	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {}

	public void onRestart() {}

	public void onSaveInstanceState(Bundle outState) {}

	public void onStart() {}

	public void onStop() {}

	public boolean onTouchEvent(MotionEvent event) {
		return true;
	}

}
