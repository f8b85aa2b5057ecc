/*
 * Bridges a native host to Android services by exposing one string-keyed entry point, action,
 * which dispatches to helpers for battery, brightness, network, CPU, safe-area, permission, photo
 * and restart features. Many helpers post work to the UI thread and return at once; their results
 * come back later through the native callback methods, either as data or as an onAsyncActionEnd
 * signal. After that signal the caller reads a cached static value, such as safeAreaString or
 * screenBrightness. The constructor must run first, because the static onActivityResult reads the
 * Activity through the last constructed instance.
 */
package com.fennolor.ZLUtility;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Binder;
import android.os.Build;
import android.os.Debug;
import android.provider.MediaStore;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Display;
import android.view.DisplayCutout;
import android.view.Surface;
import android.view.View;
import android.view.WindowInsets;
import android.view.WindowManager;

import androidx.core.app.ActivityCompat;

import com.fennolor.photoutil.ImageFilePath;
import com.fennolor.sdk.ZLPermission;
import com.fennolor.sdk.photo.ZLPhotoUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Holds one host Activity. Helpers that touch views or dialogs post a Runnable to that Activity's
 * UI thread. Results travel back through the static native callbacks, not through return values,
 * except where action returns a string directly.
 */
public class ZLUtility {
	/**
	 * Log tag for most messages in this class. A few methods log under their own literal tags
	 * instead.
	 */
	private static String TAG = "zlutility";
	/**
	 * Set only in the constructor. Every UI post, system-service lookup and package query goes
	 * through this Activity.
	 */
	private Activity mActivity;
    /**
     * Points at the most recently constructed instance. Static entry points such as
     * onActivityResult use it to reach the Activity, so they must not run before a constructor has
     * run.
     */
    public static ZLUtility currentZLUtility;
    /**
     * Stays null until the first battery request registers a receiver. getBattery checks for null
     * so that only one receiver is registered per instance.
     */
    private BroadcastReceiver batteryLevelRcvr;
    private IntentFilter  batteryLevelFilter;
	private ZLPermission m_PermissionMgr;
	/**
	 * Cached safe-area result in the form "type,a,b,c,d", where type is one of the SAFEAREA_TYPE
	 * values. getSafeArea(true) refreshes it on the UI thread, and getSafeArea(false) returns it.
	 */
	private static String safeAreaString = "0,0,0,0,0";
	/**
	 * Safe-area type codes. They are written as the first field of safeAreaString.
	 */
	static final int SAFEAREA_TYPE_UNSPECIFIC = 0;  //无概述,无法检测到凹槽屏,劉海屏等
	static final int SAFEAREA_TYPE_NORMAL = 1;		//正常返回
	static final int SAFEAREA_TYPE_NOSIZE = 2;		//异常情况,检测到不规则屏幕,但无法获取安全区域大小

	/**
	 * Return codes of getNetworkState. A mobile connection returns 200 plus the generation class
	 * from getNetworkClass, so 4G reports as 204 and an unrecognised subtype as 200.
	 */
	static final int CONNECT_TYPE_UNAVAILABLE = -1;	//未连接
	static final int CONNECT_TYPE_UNKNOWN = 0;		//未知
	static final int CONNECT_TYPE_WIFI = 100;		//wifi
	static final int CONNECT_TYPE_MOBILE = 200;		//移动网络

	/**
	 * Last window brightness read by getBrightness. It stays -1 until the first read has completed
	 * on the UI thread.
	 */
	private static float screenBrightness = -1;

	/// vivo FtFeature flags
	public static final int NOTCH_IN_SCREEN_VOIO_MARK = 0x00000020;
	/**
	 * Both flag constants are passed unchanged as the argument of the reflective feature query in
	 * isFeatureSupportInVIVO.
	 */
	public static final int ROUNDED_IN_SCREEN_VOIO_MARK = 0x00000008;
	/**
     * native 接口
     */
	public native void onBattery(int electriquantity, int temperature, int status);
    /**
     * Each native method is implemented on the native side. The helpers below call them to deliver
     * results, often from the UI thread or a worker thread rather than the thread that called
     * action.
     */
    public static native void onLowMemory(int level);
    public static native void onDestroy();
	public static native void onMessageBoxClick(int iResult, int request);
	public static native void onMsg(String data);
	public static native void onCallLua(String datastr, String para);
	public static native void onGetImage(int code, String filePath);
    public static native void onSaveImageToAlbum(int code, String filePathStr, String nameStr);
	public static native void onGetPictureData(int code,String filename, Bitmap data);
	public static native void onAsyncActionEnd(String action);
	public static native void onGetHostByNameAsync(int errcode,String domain,String url);
	public static native void onPermissionResult(int code ,String permission , int Result);
	/**
	 * Also stores this instance in the static currentZLUtility, so creating a second instance
	 * redirects every static callback path to the newer Activity. The permission manager is
	 * created here with the same Activity.
	 */
	public ZLUtility(Activity currentActivity)
	{
		Log.i(TAG, "ZLUtility Constructor called with currentActivity = " + currentActivity);
		mActivity = currentActivity;
		currentZLUtility = this;
		m_PermissionMgr = new ZLPermission(currentActivity);
	}

	public static void onActivityCreate(Activity activity)
	{
	}
	public void finishActivity()
	{
		mActivity.finish();
	}

    /**
     * Only the album and camera request codes are handled. Success reports code 0 with a file
     * path, cancellation reports 1 with "failed", and any other result code sends no callback. An
     * unknown request code returns before the reset, so the photo helper's in-progress state is
     * cleared only for the two photo codes.
     */
    static public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case ZLPhotoUtils.REQUEST_CODE_ALBUM:
                // 取消照片后返回值为0
                if (resultCode == Activity.RESULT_OK) {
                    // 从相册选择照片完毕后返回
                    Uri selectedImage = data.getData();
                    // Converts the returned content URI to a file path, so native code receives a
                    // path rather than a URI.
                    String picturePath = ImageFilePath.getPath(currentZLUtility.mActivity, selectedImage);
                    onGetImage(0, picturePath);
                } else if (resultCode == Activity.RESULT_CANCELED) {
                    // 取消选择照片
					onGetImage(1, "failed");
                }
                break;
            case ZLPhotoUtils.REQUEST_CODE_CAMERA:
                if (resultCode == Activity.RESULT_OK) {
                    // 从照相机返回
                    Uri imageUri = ZLPhotoUtils.getInstance().getImageUri();
                    String picturePath = ImageFilePath.getPath(currentZLUtility.mActivity, imageUri);
					onGetImage(0, picturePath);
				} else if (resultCode == Activity.RESULT_CANCELED) {
					// 取消调用照相机
					onGetImage(1, "failed");
                }
                break;
            default:
                return;
        }
        // Clears the photo helper's in-progress flag, so that a later getImage call can start a
        // new pick instead of taking the early-return branch.
        ZLPhotoUtils.getInstance().reSetGetImage();
    }
	/**
	 * Decodes the file on the UI thread and always reports through onGetPictureData. Code 0
	 * carries the bitmap, code 1 means the decoder returned null (unreadable or not an image), and
	 * code 2 means an exception was thrown.
	 */
	private void getPictureData(final String filename)
	{
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					BitmapFactory.Options bfOptions=new BitmapFactory.Options();
					bfOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
					// ARGB_8888 asks for 4 bytes per pixel, so a 1000x1000 image takes about 4 MB
					// in memory.
					Bitmap bmp=BitmapFactory.decodeFile(filename ,bfOptions);
					if(bmp == null) {
						Log.e("getUriBitmap", "decodeStream data error filename:" + filename);
						onGetPictureData(1, filename,null);
					}else {
						onGetPictureData(0, filename,bmp);
					}
				} catch(Exception e) {
					Log.e("getUriBitmap", "getUriBitmap data error！ info:" + e.getMessage());
					onGetPictureData(2, filename,null);
				}
			} 
		});
	}
	public static Thread.UncaughtExceptionHandler getOnDestroyObj() {
		return new ExceptionHandler();
	}
	public static class ExceptionHandler implements Thread.UncaughtExceptionHandler 
	{

		@Override
		public void uncaughtException(Thread thread, Throwable ex) {
		}

    }
	/*
	 * [native接口：弹窗提示select] 接口参数：
	 * message 提示内容
	 * title 提示标题
	 * request 调用方请求ID，回调时返回
	 * btn 确定按钮内容
	 */
	public void showMessageBox(final String message, final String title,final int request,final String btn){
		// Builds and shows a one-button dialog on the UI thread. Pressing the button reports 1
		// together with the caller's request ID. No cancel listener is set, so dismissing the
		// dialog by other means sends no callback.
		mActivity.runOnUiThread(new Runnable() {
			@Override
	    public void run(){
	    	AlertDialog.Builder xDialogBuilder = new AlertDialog.Builder(mActivity,android.R.style.Theme_DeviceDefault_Light_Dialog_Alert);
	    	xDialogBuilder.setMessage(message).setTitle(title);
	    	xDialogBuilder.setPositiveButton(btn, new DialogInterface.OnClickListener(){
	    		  public void onClick(DialogInterface xDialogInterface,int iWhich){
	    			  onMessageBoxClick(1, request);	    			  
	    		  }
	    	});
	    	AlertDialog xAlertDialog;
	    	xAlertDialog = xDialogBuilder.create();
	    	xAlertDialog.show();
	    	
	    }});
	}
		/*
		 * [native接口：弹窗提示select] 接口参数：
		 * message 提示内容
		 * title 提示标题
		 * request 调用方请求ID，回调时返回
		 * btn1 确认按钮内容
		 * btn2 取消按钮内容，空则屏蔽按钮
		 */
		public void showMessageBox(final String message,final String title,final int request,final String btn1,final String btn2){
			// Same as the one-button form, but the positive button reports 1 and the negative
			// button reports 2, each with the caller's request ID.
			mActivity.runOnUiThread(new Runnable() {
				@Override
			public void run(){
				AlertDialog.Builder xDialogBuilder = new AlertDialog.Builder(mActivity,android.R.style.Theme_DeviceDefault_Light_Dialog_Alert);
				xDialogBuilder.setMessage(message).setTitle(title);
				xDialogBuilder.setPositiveButton(btn1, new DialogInterface.OnClickListener(){
					  public void onClick(DialogInterface xDialogInterface,int iWhich){
						  onMessageBoxClick(1, request);
					  }
				});
				// The second button is the negative button, so native code sees 2 for it.
				xDialogBuilder.setNegativeButton(btn2, new DialogInterface.OnClickListener(){
					  public void onClick(DialogInterface xDialogInterface,int iWhich){
						  onMessageBoxClick(2, request);
					  }
				});
				
				AlertDialog xAlertDialog;
					xAlertDialog = xDialogBuilder.create();
				xAlertDialog.show();
				
			}});
	}
	
	/*
	 * [native接口：弹窗提示select] 接口参数：
	 * message 提示内容
	 * title 提示标题
	 * request   调用方请求ID， 回调时返回
	 * btn1 按钮1内容
	 * btn2 按钮2内容
	 * btn3 按钮3内容
	 */
	public void showMessageBox(final String message,final String title,final int request,final String btn1,final String btn2,final String btn3){
		// Three-button variant. The positive, neutral and negative buttons report 1, 2 and 3 in
		// that order, so native code must map btn1, btn2 and btn3 to those codes.
		mActivity.runOnUiThread(new Runnable() {
			@Override
	    public void run(){
	    	AlertDialog.Builder xDialogBuilder = new AlertDialog.Builder(mActivity,android.R.style.Theme_DeviceDefault_Light_Dialog_Alert);
	    	xDialogBuilder.setMessage(message).setTitle(title);
	    	xDialogBuilder.setPositiveButton(btn1, new DialogInterface.OnClickListener(){
	    		  public void onClick(DialogInterface xDialogInterface,int iWhich){
	    			  onMessageBoxClick(1, request);
	    		  }
	    	});
	    	// The middle button uses the neutral slot, which places it between the other two
	    	// buttons in the dialog's layout.
	    	xDialogBuilder.setNeutralButton(btn2, new DialogInterface.OnClickListener(){
	    		  public void onClick(DialogInterface xDialogInterface,int iWhich){
	    			  onMessageBoxClick(2, request);
	    		  }
	    	});
	    	xDialogBuilder.setNegativeButton(btn3, new DialogInterface.OnClickListener(){
	    		  public void onClick(DialogInterface xDialogInterface,int iWhich){
	    			  onMessageBoxClick(3, request);
	    		  }
	    	});
	    	AlertDialog xAlertDialog;
	    	xAlertDialog = xDialogBuilder.create();
	    	xAlertDialog.show();
	    	
	    }});
	}

	/**
	 * Scans /proc/cpuinfo for the first line containing "Hardware" and returns the text after its
	 * first colon, untrimmed: "Hardware : abc" gives " abc". If no such line exists or reading
	 * fails, it returns Build.HARDWARE prefixed with "$", so the caller can tell the fallback from
	 * a value parsed from the file.
	 */
	private String getCpuName(){
		try{
		        FileReader fr = new FileReader("/proc/cpuinfo");
		        BufferedReader br = new BufferedReader(fr);
		        String text;
		        while ((text=br.readLine())!=null) {
		                if (text.contains("Hardware"))
		                {
		                        // A matching line without a colon makes array[1] throw. The catch
		                        // below then handles it, so the result becomes the "$"-prefixed
		                        // fallback.
		                        String[] array = text.split(":");
		                        br.close();
		                        return array[1];
		                }
		        }
		        br.close();
		}
		catch(Exception e){

		}
		return "$"+Build.HARDWARE;
	}
	/**
	 * Probes cpu0, cpu1 and so on until a core has no cpuinfo_max_freq file, and returns the
	 * largest value read, in the kernel's units. A parse or read failure stops the scan and keeps
	 * the maximum found so far, so it returns 0 when even cpu0 cannot be read.
	 */
	private int getCpuMaxFrequency()
			{
		int nContinue=1;
		int iCpu=0;
		int iMax=0;
		while(nContinue!=0)
		{
			// Core directories are assumed to be numbered without gaps, because the first missing
			// index ends the loop.
			String strPath=String.format("/sys/devices/system/cpu/cpu%d/cpufreq/cpuinfo_max_freq", iCpu);
			try{
				File file = new File(strPath);
				if(file.isFile() && file.exists())
				{

					FileReader fr = new FileReader(strPath);
					BufferedReader br = new BufferedReader(fr);
					String text = br.readLine();
					if(text!=null)
					{
						int iFreq=Integer.parseInt(text);
						if(iFreq>iMax)
							iMax=iFreq;
					}
					br.close();
				}
				else
				{
					// no more cpu entries
					break;
				}
			}
			catch(Exception e){
				// A failure on one core ends the whole scan instead of skipping to the next core.
				nContinue=0;
				e.printStackTrace();
				break;
			}
			iCpu++;
			nContinue=1;
		}
		return iMax;
	}
	
	/**
	 * Returns the first five characters of the subscriber ID, or "" when the ID is null or shorter
	 * than five characters. Under the IMSI format these characters are the country code and the
	 * start of the network code.
	 */
	private String getNetworkProviderID()
	{
		TelephonyManager tm = (TelephonyManager) mActivity.getSystemService(Context.TELEPHONY_SERVICE);
		String strIMSI = tm.getSubscriberId();
		if(strIMSI != null && strIMSI.length() >= 5)
		{
			return strIMSI.substring(0, 5);
		}
		return "";
	}
	/**
	 * Checks Wi-Fi before mobile, so a device with both connected reports CONNECT_TYPE_WIFI. An
	 * active network that is neither reports CONNECT_TYPE_UNKNOWN, and a missing or unavailable
	 * network reports CONNECT_TYPE_UNAVAILABLE.
	 */
	private int getNetworkState()
	{
		ConnectivityManager connectivityManager = (ConnectivityManager) mActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
		if (activeNetInfo != null ) {
			if(activeNetInfo.isAvailable()) {
				NetworkInfo.State wifiState = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();
				if(wifiState==NetworkInfo.State.CONNECTED) 
					return CONNECT_TYPE_WIFI;
				NetworkInfo.State mobileState = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState();
				if(mobileState==NetworkInfo.State.CONNECTED) {
					int subType = activeNetInfo.getSubtype();
					// The active network's subtype decides the generation. For example, an LTE
					// subtype gives 200 + 4 = 204.
					return CONNECT_TYPE_MOBILE+getNetworkClass(subType);
					}
				return CONNECT_TYPE_UNKNOWN;
			}else {	
			return CONNECT_TYPE_UNAVAILABLE;
			}
		}else
		return CONNECT_TYPE_UNAVAILABLE;
	}
	/**
	 * 2G 2 1G网  3,3G网 3.5G 4 LTE
	 * @param subType
	 * @return
	 */
	protected int getNetworkClass(int subType) {
        	// Groups telephony subtypes into generations: 2 for 2G, 3 for 3G-class, 4 for LTE, and
        	// 0 for anything not listed, such as newer radio types.
        	switch (subType) {
        	case TelephonyManager.NETWORK_TYPE_GPRS:
        	case TelephonyManager.NETWORK_TYPE_CDMA:
        	case TelephonyManager.NETWORK_TYPE_EDGE:
        	case TelephonyManager.NETWORK_TYPE_1xRTT:
        	case TelephonyManager.NETWORK_TYPE_IDEN://api<8 : replace by 11
                return 2;
                
        	case TelephonyManager.NETWORK_TYPE_UMTS:
        	case TelephonyManager.NETWORK_TYPE_EVDO_0:
        	case TelephonyManager.NETWORK_TYPE_EVDO_A:
        	case TelephonyManager.NETWORK_TYPE_HSDPA:
        	case TelephonyManager.NETWORK_TYPE_HSUPA:
        	case TelephonyManager.NETWORK_TYPE_HSPA:
        	case TelephonyManager.NETWORK_TYPE_EVDO_B://api<9 : replace by 12
        	case TelephonyManager.NETWORK_TYPE_EHRPD:  //api<11 : replace by 14
        	case TelephonyManager.NETWORK_TYPE_HSPAP:  //api<13 : replace by 15
                return 3;                
                
        	case TelephonyManager.NETWORK_TYPE_LTE:    //api<11 : replace by 13
                return 4;
        	default:
                return 0;
        	}
	}
	private String getHostByName(String domain)
	{
		return "0";
	}
	/**
	 * Runs the lookup on a new thread, so onGetHostByNameAsync is called from that worker thread,
	 * not from the UI thread. A result of "0" is reported as error code 1; any other result is
	 * reported as code 0 with the address.
	 */
	private void getHostByNameAsync(final String domain)
	{
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					final String ServiceAddress = getHostByName(domain);
					if(ServiceAddress.equals("0"))
					{
						onGetHostByNameAsync(1,"0","0");
						return;
					}
					onGetHostByNameAsync(0,ServiceAddress,"0");
				
				} catch (Exception e) {
					e.printStackTrace();
					Log.e(TAG, "getHostByNameAsync tencen get url error!");
				}
			}
		}).start();
	}
	private void startHttpDns(final String qqAppKey)
	{
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
			}});
	}
	private void startWebView(String strUrl)
	{
	}


	/**
	 * Registers the battery receiver at most once. Later calls return early, and readings keep
	 * arriving through onBattery each time the system broadcasts a battery change.
	 */
	private void getBattery() {
		// The null check runs on the calling thread, but the receiver is assigned later on the UI
		// thread.
		if (batteryLevelRcvr != null) 
		{
			return;
		}
		mActivity.runOnUiThread(new Runnable(){
			@Override
		public void run() {
			monitorBatteryState();
		}});
	}
	/**
	 * Writes the window's brightness override on the UI thread. The value follows the
	 * layout-parameter convention, where a negative value means the window uses the system
	 * setting.
	 */
	private void setBrightness( final float fBrightness)
	{   
		mActivity.runOnUiThread(new Runnable(){
			@Override
			public void run() {
				WindowManager.LayoutParams lp =mActivity.getWindow().getAttributes();  
				lp.screenBrightness = fBrightness;  
				mActivity.getWindow().setAttributes(lp); 
				Log.d(TAG,String.format("set android brightness %f",fBrightness));
			}});
	}
	/**
	 * Reads the window brightness on the UI thread into the static cache, then signals
	 * "getBrightness" completion. Callers should wait for that signal before calling
	 * getOldBrightness.
	 */
	private void getBrightness(){
		mActivity.runOnUiThread(new Runnable(){
			@Override
			public void run() {
				screenBrightness = mActivity.getWindow().getAttributes().screenBrightness;
				Log.d(TAG,String.format("get android brightness %f",screenBrightness));
				onAsyncActionEnd("getBrightness");
			}});
	}
	/**
	 * Returns the cached value without touching the window. Before any read has finished it
	 * returns -1.
	 */
	private float getOldBrightness()
	{
		Log.d(TAG,String.format("get android old brightness %f",screenBrightness));
		return screenBrightness;
	}
	//监听电池状态变化
	private void monitorBatteryState() {
		// The battery-changed broadcast is sticky, so registering the receiver normally delivers
		// the current state immediately and then delivers each later change.
		batteryLevelRcvr = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				if (Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction())) {
					int level = -1;
					int scale = -1;
					int status = -1;
					int health = -1;
					int temperature = -1;

					int rawlevel = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
					scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
					// extract the health value from the intent
					health = intent.getIntExtra(BatteryManager.EXTRA_HEALTH, -1);
					// Extract Charging Status
					status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);

					temperature = intent.getIntExtra(
							BatteryManager.EXTRA_TEMPERATURE, -1);
					// sanity check on the level value
					if (rawlevel >= 0 && scale > 0) 
					{
						// Converts the reading to a percentage with integer division. A raw level
						// of 45 on a scale of 50 gives 90, and 1 of 3 gives 33. A negative level
						// or a non-positive scale leaves level at -1.
						level = (rawlevel * 100) / scale;
					}
					// report the level only for a known charging status
					if (status != BatteryManager.BATTERY_STATUS_CHARGING
							&& status != BatteryManager.BATTERY_STATUS_FULL
							&& status != BatteryManager.BATTERY_STATUS_DISCHARGING
							&& status != BatteryManager.BATTERY_STATUS_NOT_CHARGING
					) 
					{
						// Any status outside charging, full, discharging or not-charging replaces
						// the level with -1. Temperature and status are still passed through
						// unchanged.
						level = -1;
					}
					onBattery(level,temperature,status);
				}
			}
		};
		batteryLevelFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
		// Registered on the Activity, so the receiver's lifetime is tied to that Activity's
		// context.
		mActivity.registerReceiver(batteryLevelRcvr, batteryLevelFilter);
	}

	private boolean isUseHTTPProxy(){
		String host = System.getProperty("http.proxyHost");  
        String port = System.getProperty("http.proxyPort");
		if(host == null || port == null)return false;
		return true;
	}
	/**
	 * With bBegin false, returns the cached string immediately. With bBegin true, starts a fresh
	 * probe on the UI thread and still returns the previous cached value, which is "0,0,0,0,0" on
	 * the first call. Native code should wait for onAsyncActionEnd("getSafeArea") and then call
	 * again with false.
	 */
	private String getSafeArea(boolean bBegin)
	{
		if(bBegin == false)
			{
				Log.i(TAG, "ZLUtility getSafeArea = " + safeAreaString);
				return safeAreaString;
			}
		// The checks run in a fixed order and the first match wins: three vendor feature probes,
		// then two vendor notch queries, then the platform cutout API, and finally UNSPECIFIC. A
		// device matching several checks reports only the first.
		mActivity.runOnUiThread(new Runnable(){
			@Override
			public void run() {
				// oppo
				if (mActivity.getPackageManager().hasSystemFeature("com.oppo.feature.screen.heteromorphism"))
				{
					Log.i(TAG, "ZLUtility oppo notch");
					// These vendor probes detect an irregular screen but give no size, so only the
					// type field is set and all four insets are 0.
					safeAreaString = String.format("%d,0,0,0,0", SAFEAREA_TYPE_NOSIZE);
					onAsyncActionEnd("getSafeArea");
					return;
				}

				// vivo
				if(isFeatureSupportInVIVO(mActivity,NOTCH_IN_SCREEN_VOIO_MARK)) // notch mark
				{
					Log.i(TAG, "ZLUtility vivo notch");
					safeAreaString = String.format("%d,0,0,0,0", SAFEAREA_TYPE_NOSIZE);
					onAsyncActionEnd("getSafeArea");
					return;
				}
				// A rounded-corner flag is treated the same way as a notch, giving type NOSIZE
				// with zero insets.
				if(isFeatureSupportInVIVO(mActivity,ROUNDED_IN_SCREEN_VOIO_MARK)) // round angles mark
				{
					Log.i(TAG, "ZLUtility vivo round corner");
					safeAreaString = String.format("%d,0,0,0,0", SAFEAREA_TYPE_NOSIZE);
					onAsyncActionEnd("getSafeArea");
					return;
				}

				// xiaomi
				if (hasNotchAtXiaomi())
				{
					final int notchHeight = getNotchHeightAtXiaomi();
					Log.i(TAG, String.format("ZLUtility xiaomi notch %d",notchHeight));
					// The single notch height fills the second and fourth fields. A height of 80
					// gives "1,80,0,80,0".
					safeAreaString = String.format("%d,%d,0,%d,0", SAFEAREA_TYPE_NORMAL,notchHeight,notchHeight);
					onAsyncActionEnd("getSafeArea");
					return;
				}

				// huawei
				if (hasNotchAtHuawei(mActivity))
				{
					Log.i(TAG, "ZLUtility huawei notch");
					final int notchHeight = getNotchHeightAtHuawei();
					safeAreaString = String.format("%d,%d,0,%d,0", SAFEAREA_TYPE_NORMAL,notchHeight,notchHeight);
					onAsyncActionEnd("getSafeArea");
					return;
				}

				// android p
				if (isNotchInAndroidP())
				{
					Log.i(TAG, "android p notch");
					int[] safeArea = getSafeAreaInAndroidP();
					// Field order here is type, left, top, right, bottom, taken straight from the
					// cutout's safe insets.
					safeAreaString = String.format("%d,%d,%d,%d,%d", SAFEAREA_TYPE_NORMAL,safeArea[0],safeArea[1],safeArea[2],safeArea[3]);
					onAsyncActionEnd("getSafeArea");
					return;
				}

				Log.i(TAG, "ZLUtility not detect notch screen");
				safeAreaString = String.format("%d,0,0,0,0",SAFEAREA_TYPE_UNSPECIFIC);
				onAsyncActionEnd("getSafeArea");
			}});
		// This returns before the posted probe has run, so the value is the cached one from the
		// previous probe.
		return safeAreaString;
	}

	/**
	 * True only on API 28 or later, with the decor view attached (root insets are non-null) and a
	 * cutout reporting at least one bounding rectangle.
	 */
	private boolean isNotchInAndroidP()
	{
		View decorView = mActivity.getWindow().getDecorView();
		if(decorView != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
		{
			WindowInsets windowInsets = decorView.getRootWindowInsets();
			if (windowInsets != null) {
				DisplayCutout cutout = windowInsets.getDisplayCutout();
				if(cutout != null)
				{
					List<Rect> rects = cutout.getBoundingRects();
					if(rects != null && rects.size() != 0) //判断是否矩形区域是否为空
					{
						return true;
					}
				}
			}
		}
		return false;
	}

	private int[] getSafeAreaInAndroidP()
	{
		// Every early exit returns all zeros, so callers always receive four entries.
		int[] ret = {0,0,0,0};
		View decorView = mActivity.getWindow().getDecorView();
		if(decorView == null)return ret;
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
			WindowInsets windowInsets = decorView.getRootWindowInsets();
			if (windowInsets != null) {
				DisplayCutout cutout = windowInsets.getDisplayCutout();
				if(cutout != null){
					ret[0] = cutout.getSafeInsetLeft();  //矩形安全区域距离左边的距离
					ret[1] = cutout.getSafeInsetTop();  //...上边...
					ret[2] = cutout.getSafeInsetRight();
					ret[3] = cutout.getSafeInsetBottom();
				}
			}
		}
		return ret;
	}

	/**
	 * True only when the system property read through getInt equals 1. Any other value, a failed
	 * read or a non-matching manufacturer gives false.
	 */
	private boolean hasNotchAtXiaomi()
	{
		return getInt("ro.miui.notch",mActivity) == 1;
	}

	/**
	 * Reads an integer system property through the hidden SystemProperties class by reflection,
	 * with 0 as the default. It returns 0 on devices whose manufacturer string does not match and
	 * whenever reflection fails.
	 */
	public static int getInt(String key, Activity activity) {
		if (isXiaomi()) {
			try {
				ClassLoader classLoader = activity.getClassLoader();
				@SuppressWarnings("rawtypes")
				Class SystemProperties = classLoader.loadClass("android.os.SystemProperties"); 
				//参数类型
				@SuppressWarnings("rawtypes")
				Class[] paramTypes= {String.class, int.class};
				Method getInt = SystemProperties.getMethod("getInt", paramTypes);
				//参数
				Object[] params={new String(key),new Integer(0)};
				// getInt is static, so the receiver passed to invoke is ignored.
				Integer value = (Integer) getInt.invoke(SystemProperties,params);
				return value.intValue();
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return 0;
	}
	public static boolean isXiaomi() {
		return "Xiaomi".equals(Build.MANUFACTURER);
	}
	private int getNotchHeightAtXiaomi()
	{
		// Looks up the framework dimension resource by name. A lookup that finds nothing returns
		// an ID of 0, so the height falls back to 0.
		int resourceId = mActivity.getResources().getIdentifier("notch_height", "dimen", "android");
		if (resourceId > 0){
			return mActivity.getResources().getDimensionPixelSize(resourceId);
		}
		return 0;
	}

	/**
	 * Asks a vendor utility class, loaded by reflection, for the notch size and returns the second
	 * element of the array it gives back. A missing class, a missing method, a null result or an
	 * array shorter than 2 all give 0.
	 */
	private int getNotchHeightAtHuawei()
	{
		int[] ret = new int[]{0, 0};
		try {
			ClassLoader cl = mActivity.getClassLoader();
			Class HwNotchSizeUtil = cl.loadClass("com.huawei.android.util.HwNotchSizeUtil");
			Method get = HwNotchSizeUtil.getMethod("getNotchSize");
			ret = (int[])get.invoke(HwNotchSizeUtil);
		} catch (ClassNotFoundException e) {
			Log.i(TAG, "getNotchSize class not found, maybe not Huawei devices, or Huawei api changed");
		} catch (NoSuchMethodException e) {
			Log.e(TAG, "getNotchSize NoSuchMethodException");
		} catch (Exception e) {
			Log.e(TAG, "getNotchSize Exception");
		} finally {
			// A return inside finally discards any exception still pending, so this method never
			// throws.
			if (null != ret && 2 <= ret.length)
			{
				return ret[1];
			}
			return 0;
		}
	}

	public static boolean hasNotchAtHuawei(Context context) {
		boolean ret = false;
		try {
			ClassLoader cl = context.getClassLoader();
			Class HwNotchSizeUtil = cl.loadClass("com.huawei.android.util.HwNotchSizeUtil");
			Method get = HwNotchSizeUtil.getMethod("hasNotchInScreen");
			// A null result fails to unbox and throws, which the generic catch turns into false.
			ret = (boolean)get.invoke(HwNotchSizeUtil);
		} catch (ClassNotFoundException e) {
			Log.i(TAG, "getNotchSize class not found, maybe not Huawei devices, or Huawei api changed");
		} catch (NoSuchMethodException e) {
			Log.e(TAG, "hasNotchAtHuawei NoSuchMethodException");
		} catch (Exception e) {
			Log.e(TAG, "hasNotchAtHuawei Exception");
		} finally {
			return ret;
		}
	}

	/**
	 * Checks an app-op for this package through the reflective checkOpNoThrow(int, int, String)
	 * call. It returns true below KitKat and, from KitKat on, only when the mode is MODE_ALLOWED.
	 * A mode of ignored, errored or default, a non-Integer result or any reflection failure gives
	 * false.
	 */
	private  static boolean isAllowed(Context ctx, int op) {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
			return true;
		}
		String pkg=ctx.getApplicationContext().getPackageName();
		AppOpsManager aom=(AppOpsManager) ctx.getSystemService(Context.APP_OPS_SERVICE);
		// Outside a binder call, getCallingUid returns this process's own UID, which is the UID
		// the op is checked against.
		int uid=Binder.getCallingUid();
		try {
			Class clazz=aom.getClass();
			Class[] argsClass=new Class[3];
			argsClass[0]=int.class;
			argsClass[1]=int.class;
			argsClass[2]=String.class;;
			Method method=clazz.getDeclaredMethod("checkOpNoThrow",argsClass);
			Object result=method.invoke(aom,op,uid,pkg);
			if(!(result instanceof Integer)){
				return false;
			}else{
				int mode=((Integer)result).intValue();
				if(mode==AppOpsManager.MODE_ALLOWED){
					return true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return false;
	}

	/**
	 * Queries a vendor feature class by reflection with the given flag. On devices without that
	 * class, or on any reflection error, it logs the failure and returns false.
	 */
	public static boolean isFeatureSupportInVIVO(Context context, int nFlag) {
		boolean ret = false;
		try {
			ClassLoader cl = context.getClassLoader();
			Class cls = cl.loadClass("android.util.FtFeature");
			Method get = cls.getMethod("isFeatureSupport", int.class);

			ret = (boolean)get.invoke(cls, nFlag);
		} catch (ClassNotFoundException e) {
			Log.i(TAG, "hasNotchInScreen maybe not vivo device");
		} catch (NoSuchMethodException e) {
			Log.e(TAG, "hasNotchInScreen maybe not vivo device");
		} catch (Exception e) {
			Log.e(TAG, "hasNotchInScreen maybe not vivo device");
		} finally {
			return ret;
		}
	}

	 /**
	  * A debugging hook: if a file named force-anr exists in the app's external files directory,
	  * the process sends SIGQUIT to itself. It does nothing when external storage is unavailable,
	  * because getExternalFilesDir then returns null.
	  */
	 public static void checkForceANR(Context context)
	 {
	 	final String TAG = "ForceANR";
	 	File fdir =  context.getExternalFilesDir(null);
	 	if (fdir != null)
		{
			String skyRootPath = fdir.getAbsolutePath();
			File file = new File(skyRootPath + "/force-anr");
			if (file.exists())
			{
				Log.i(TAG, "force anr flag detected");
				android.os.Process.sendSignal(android.os.Process.myPid(), android.os.Process.SIGNAL_QUIT);	// force anr
                // Deleting the flag file after signalling makes the trigger fire once per file
                // rather than on every check.
                file.delete();
			}
		}
	 }

	/**
	 * Synchronous check that returns true only for PERMISSION_GRANTED. It can be called from any
	 * thread.
	 */
	private boolean checkSelfPermission(String permission)
	{
		int permissionCheck = ActivityCompat.checkSelfPermission(mActivity, permission);
		return (permissionCheck == PackageManager.PERMISSION_GRANTED);
	}

	/**
	 * True when the system recommends showing a rationale, which typically happens after an
	 * earlier denial without "don't ask again".
	 */
	private boolean shouldShowRequestPermission(String permission)
	{
		boolean should_show_request = ActivityCompat.shouldShowRequestPermissionRationale(mActivity, permission);
		return should_show_request;
	}

	/**
	 * Requests a single permission on the UI thread. The result arrives later through the
	 * Activity's permission callback, not through this method.
	 */
	private void requestPermissions(final String permission, final int request_code)
	{
		mActivity.runOnUiThread(new Runnable(){
			@Override
			public void run() {
				ActivityCompat.requestPermissions(mActivity, new String[]{permission}, request_code);
			}});
	}

	/**
	 * The host Activity must forward its permission callback here. The arguments are not passed
	 * on; the permission manager receives only the notification.
	 */
	public static void onRequestPermissionsResult(int request_code, String permissions[], int[] grant_results)
	{
		ZLPermission.OnRequestPermissionsResult();
	}

	private void _onRequestPermissionsResult(int request_code, String permissions[], int[] grant_results)
	{
		for (int i = 0; i < grant_results.length; i++) {
			if (grant_results[i] == PackageManager.PERMISSION_GRANTED) {
				onPermissionResult(request_code,permissions[i],1);
			} else
			{
				onPermissionResult(request_code,permissions[i],0);
			}

		}
	}

	/**
	 * Opens this app's system details page so the user can change permissions manually. NEW_TASK
	 * allows the settings screen to start as a separate task.
	 */
	private void showPermissionSettings()
	{
		mActivity.runOnUiThread(new Runnable(){
			@Override
			public void run() {
				Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				Uri uri = Uri.fromParts("package", mActivity.getApplicationContext().getPackageName(), null);  //后面填上本应用的包名
				intent.setData(uri);
				mActivity.startActivity(intent);  //启动应用信息页面
			}});
	}

	/**
	 * Hands the permission request and the strings for three dialog stages to the permission
	 * manager on the UI thread. It always returns 0 immediately, so any outcome arrives through
	 * later callbacks.
	 */
	private int getPermission(final boolean isNativeReq,			//是否打开Native Ui权限提示窗
							   final String permissionStr,   	//权限
							   final String title1,				//权限请求第一个提示框——提示标题
							   final String content1,              //权限请求第一个提示框-提示内容
							   final String confirmButtonStr1,    //权限请求第一个提示框-确认按钮文字(确认-去申请权限)
							   final String cancelButtonStr1,	   //权限请求第一个提示框-取消按钮文字(取消-返回算了,什么都不做)
							   final String title2,				//权限请求第二个提示框——提示标题
							   final String content2,              //权限请求第二个提示框-提示内容
							   final String confirmButtonStr2,    //权限请求第二个提示框-确认按钮文字（重试-再次尝试申请权限）
							   final String cancelButtonStr2,	   //权限请求第二个提示框-取消按钮文字(取消-返回算了,什么都不做)
							   final String title3,				//权限请求第三个提示框——提示标题
							   final String content3,              //权限请求第三个提示框-提示内容
							   final String confirmButtonStr3,    //权限请求第三个提示框-确认按钮文字（设置-去App详情页打开权限）
							   final String cancelButtonStr3	   //权限请求第三个提示框-取消按钮文字(取消-返回算了,什么都不做)

	)
	{
		Log.i("ZLUtility","getPermission " +title1 + " "+permissionStr + " " +content1
				+" "+ cancelButtonStr1 + " " + title2 + " " + content2 + " " + cancelButtonStr2
				+ " " + title3 + " " + content3 + " " + cancelButtonStr3);
		mActivity.runOnUiThread(new Runnable(){
			@Override
			public void run() {
				if (null != m_PermissionMgr)
				{
					// Order matters: index 0 is the first prompt, 1 the retry prompt, and 2 the
					// go-to-settings prompt, matching the parameter groups above.
					List<ZLPermission.AlterDialogStr> strList = new ArrayList<ZLPermission.AlterDialogStr>();

					ZLPermission.AlterDialogStr alterDialogStr = new ZLPermission.AlterDialogStr(
							title1,
							content1,
							confirmButtonStr1,
							cancelButtonStr1);
					strList.add(alterDialogStr);

					alterDialogStr = new ZLPermission.AlterDialogStr(title2,
							content2,
							confirmButtonStr2,
							cancelButtonStr2);
					strList.add(alterDialogStr);

					alterDialogStr = new ZLPermission.AlterDialogStr(title3,
							content3,
							confirmButtonStr3,
							cancelButtonStr3);
					strList.add(alterDialogStr);

					m_PermissionMgr.GetPermission(isNativeReq,permissionStr, strList);
				}
			}});
		return 0;
	}

	private void showAppDetailSettingAlterDialog(
		boolean isNativeReq,
		String permissionStr,   	//权限
		String title,				//提示标题
		String content,             //提示内容
		String confirmButtonStr,    //确认按钮文字（设置-去App详情页打开权限）
		String cancelButtonStr	   //取消按钮文字(取消-返回算了,什么都不做)
	)
	{
		if (null != m_PermissionMgr) {
			m_PermissionMgr.ShowAppDetailSettingAlterDialog(isNativeReq, permissionStr, title, content, confirmButtonStr, cancelButtonStr);
		}
	}

	/**
	 * Delegates to the permission manager. The call is skipped silently if the manager is null.
	 */
	private void getAppDetailSettingIntent()
	{
		if (null != m_PermissionMgr) {
			m_PermissionMgr.GetAppDetailSettingIntent();
		}
	}
	/**
	 * Starts a photo pick through the photo helper singleton. If a pick is already in progress, it
	 * only asks the helper whether to reset that state and returns without starting another.
	 */
	private void getImage(HashMap<String, String> args) {
		if(ZLPhotoUtils.getInstance().isGetImage()) {
			ZLPhotoUtils.getInstance().checkNeedReSetGetImage();
			return;
		}
		ZLPhotoUtils.getInstance().getImage(mActivity);
	}

	/**
	 * Inserts the file into the shared image collection on the UI thread and reports code 0 with
	 * both names. Any exception from opening, decoding or inserting is reported as code 1 with an
	 * empty album name.
	 */
	private void saveImageToAlbum(final String filenameStr ,final String nameInAlbumstr)
	{
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					Uri url = AzureInsertImage(mActivity.getContentResolver(),filenameStr, nameInAlbumstr,null);
					// Sends a scan broadcast with the new content URI so gallery views refresh.
					mActivity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, url));//文件更新通知回调
					onSaveImageToAlbum(0, filenameStr, nameInAlbumstr);
				}catch(Exception e) {
					Log.e("saveImageToAlbum",filenameStr);
					Log.e("saveImageToAlbum", "saveImageToAlbum error！ info:" + e.getMessage());
					onSaveImageToAlbum(1, filenameStr, "");
				}
			} 
		});
	}
	/**
	 * Opening the FileInputStream first makes a missing file fail with FileNotFoundException
	 * before any decoding. The file is then decoded separately from its path, and the stream is
	 * only closed.
	 */
	public static final Uri AzureInsertImage(ContentResolver cr, String imagePath, String title,
										String description) throws FileNotFoundException {
		FileInputStream imageStream = new FileInputStream(imagePath);//获取文件输入流
		try {
			Bitmap bm = BitmapFactory.decodeFile(imagePath);
			String ret = AzureInsertImage(cr, bm, title, description);
			// The bitmap has already been compressed into the media store by this point, so
			// recycling it frees its pixels early.
			bm.recycle();
			return Uri.parse(ret);
		} finally {
			try {
				imageStream.close();
			} catch (IOException e) {
			}
		}
	}
	/**
	 * Inserts a media-store row with title, description, PNG type and current timestamps, then
	 * writes the bitmap as PNG into it. It returns the row's URI as a string, or null if the
	 * source was null or any step failed.
	 */
	public static final String AzureInsertImage(ContentResolver cr, Bitmap source, String title,
										   String description) {
		ContentValues values = new ContentValues();
		values.put(MediaStore.Images.Media.TITLE, title);
		values.put(MediaStore.Images.Media.DESCRIPTION, description);
		values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
		values.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis());
		values.put(MediaStore.Images.Media.DATE_ADDED, System.currentTimeMillis());
		values.put(MediaStore.Images.Media.DATE_MODIFIED, System.currentTimeMillis());

		Uri url = null;
		String stringUrl = null;    /* value to be returned */

		try {
			// The row exists before any pixels are written, so every failure path below must
			// delete it to avoid leaving an empty image entry.
			url = cr.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
			if (source != null) {
				OutputStream imageOut = cr.openOutputStream(url);//图片输出流
				try {
					source.compress(Bitmap.CompressFormat.PNG, 100, imageOut);
				} finally {
					imageOut.close();
				}
				// The numeric row ID is taken from the end of the inserted URI and is needed for
				// the thumbnail requests.
				long id = ContentUris.parseId(url);
				// 生成缩略图
				Bitmap miniThumb = MediaStore.Images.Thumbnails.getThumbnail(cr, id,  MediaStore.Images.Thumbnails.MINI_KIND,null);
				Bitmap microThumb = MediaStore.Images.Thumbnails.getThumbnail(cr, id,   MediaStore.Images.Thumbnails.MICRO_KIND,null);
			} else {
				// A null bitmap leaves the row empty, so the row is deleted and null is returned.
				Log.e(TAG, "Failed to create thumbnail, removing original");
				cr.delete(url, null, null);
				url = null;
			}
		} catch (Exception e) {
			Log.e(TAG, "Failed to insert image", e);
			// The row is removed only if the insert itself succeeded before the failure.
			if (url != null) {
				cr.delete(url, null, null);
				url = null;
			}
		}
		if (url != null) {
			stringUrl = url.toString();
		}
		return stringUrl;
	}


	private void setDnsOpenId(final String openId)
	{
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {

			} 
		});
	}
   /**
    * Schedules the app's launch intent through AlarmManager 100 ms in the future, then kills the
    * process with System.exit so the alarm relaunches the app. Each null service or intent is
    * logged and the restart is abandoned.
    */
   private void restart()
   {
	   
		/**获取上下文对象 */
		Context ctx = mActivity;
		try {
			if (ctx == null) { Log.e(TAG, "Was not able to restart application, Context null"); }
			else {
				PackageManager pm = ctx.getPackageManager();
				if (pm == null) { Log.e(TAG, "Was not able to restart application, PM null");} 
				else {
					Intent mStartActivity = pm.getLaunchIntentForPackage(ctx.getPackageName());
					if (mStartActivity == null) { Log.e(TAG, "Was not able to restart application, mStartActivity null"); } 
					else {
						mStartActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						int mPendingIntentId = 1105218881;
						// FLAG_CANCEL_CURRENT replaces any earlier pending intent with the same
						// request ID, so repeated restarts do not reuse stale extras.
						PendingIntent mPendingIntent = PendingIntent.getActivity(ctx, mPendingIntentId, mStartActivity, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
						AlarmManager mgr = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
						// RTC does not wake a sleeping device, so the relaunch fires once the
						// device is awake.
						mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 100, mPendingIntent);
						Log.i(TAG,"Restart application...");
						System.exit(0);
					}}}} catch (Exception ex) { Log.e(TAG, "Was not able to restart application"); }  
   }
   /**
    * Returns the package name, or "" on failure.
    */
   public String getBundleName()
   {
	   String bundleName="";
	   try
		{
			bundleName = mActivity.getPackageName();
		}catch(Exception e){
			e.printStackTrace();
		}
	   return bundleName;
   }
   /**
    * Returns the target SDK from the manifest, or 0 if the package lookup fails.
    */
   public int getTargetSdkVersion()
   {
	   int nSdkVersion = 0;
	   try {
		   PackageInfo info = mActivity.getPackageManager().getPackageInfo(mActivity.getPackageName(), 0);
		   nSdkVersion = info.applicationInfo.targetSdkVersion;
	   }catch(Exception e){
		   e.printStackTrace();
	   }
	   return nSdkVersion;
   }
   public int getOSSdkVersion()
   {
   	return Build.VERSION.SDK_INT;
   }
   /**
    * Returns the manifest version code, or 1 if the package lookup fails.
    */
   public int getAndroidVersionCode()
   {
		int nVersion = 1;
		try {
			PackageInfo info = mActivity.getPackageManager().getPackageInfo(mActivity.getPackageName(), 0);
			nVersion = info.versionCode;
		}catch(Exception e){
			e.printStackTrace();
		}
		return nVersion;
   }
   	/**
   	 * Fills a fresh MemoryInfo for the current process. action reads its total PSS in kilobytes.
   	 */
   	public static Debug.MemoryInfo getMemInfo()
   	{
	   	Debug.MemoryInfo meminfo = new Debug.MemoryInfo();
	   	Debug.getMemoryInfo(meminfo);
	   	return meminfo;
   }
   /**
    * Joins version name and code with a space. Name "1.2" and code 34 give "1.2 34"; a lookup
    * failure gives "".
    */
   public String getBundleVersion()
   {
	   String strVersion = "";
	   try {
	   	PackageManager manager = mActivity.getPackageManager();
		PackageInfo info = manager.getPackageInfo(mActivity.getPackageName(), 0);
		String versionName = info.versionName;
		int versionCode = info.versionCode;
		strVersion = versionName+" "+versionCode;
		}catch(Exception e){
			e.printStackTrace();
		}
		return strVersion;
   }

   	public int getDisplayRotationAngle()
   	{
		Display display = mActivity.getWindowManager().getDefaultDisplay();
		int screenRotation = 0;

		// Converts the Surface rotation constant to degrees. Any value not listed falls back to 0.
		switch (display.getRotation()) {
			case Surface.ROTATION_90:
				screenRotation = 90;
				break;
			case Surface.ROTATION_180:
				screenRotation = 180;
				break;
			case Surface.ROTATION_270:
				screenRotation = 270;
				break;
			default:
				screenRotation = 0;
			break;
		}
   		return screenRotation;
   	}
	/**
	 * Dispatches a command name to its helper and always returns a string: a result,
	 * "true"/"false", or "". Unknown names and any exception thrown inside return "", so native
	 * code cannot tell a failure from an empty result. Asynchronous commands return before their
	 * work is done.
	 */
	public String action(String name, HashMap<String, String> paraList)
	{
		try
		{
		if (name.equals("getBattery")) {
			getBattery();
			return "";
		} 
		else if (name.equals("setBrightness")) {
			// The brightness parameter is stored under key "1". When it is missing, the default
			// "1" sets full brightness.
			String fValue = getValue(paraList, "1", "1");
			float fParam = Float.parseFloat(fValue);
			setBrightness(fParam);
			return "";
		} 
		else if (name.equals("getBrightness")) {
			getBrightness();
			return "";
		} 
		else if (name.equals("getOldBrightness")) {
			// Returns the cached brightness from the last completed getBrightness, formatted by
			// Float.toString, for example "0.5" or "-1.0".
			return Float.toString(getOldBrightness());
		} 
		else if (name.equals("getNetworkState")) {
			return Integer.toString(getNetworkState());
		} 
		else if (name.equals("getNetworkProviderID")) {
			return getNetworkProviderID();
		}
		else if (name.equals("openUrl")) {
			startWebView(getValue(paraList, "url", "www.163.com"));
			return "";
		}
		else if (name.equals("restart")) {
			restart();
			return "";
		} 
		else if (name.equals("getCpuName")) {
			return getCpuName();
		}
		else if (name.equals("getCpuMaxFrequency")) {
			return Integer.toString(getCpuMaxFrequency());
		} 
		else if (name.equals("isAllowed")) {
			// A missing op uses the sentinel -1, which skips the check and returns "" instead of
			// "false".
			String opstr = getValue(paraList, "op", "-1");
			int op = Integer.parseInt(opstr);
			if(op != -1)
				return isAllowed(mActivity,op)?"true":"false";
			return "";
		} 
		else if (name.equals("getImage")) {
			getImage(paraList);
			return "";
		} 
		else if (name.equals("getPictureData")) {
			getPictureData(paraList.get("filename"));
			return "";
		} 
		else if (name.equals("startHttpDns")) {
			startHttpDns(paraList.get("qqAppKey"));
			return "true";
		} 
		else if (name.equals("getHostByName")) {
			return getHostByName(paraList.get("domain"));
		} 
		else if (name.equals("getHostByNameAsync")) {
			getHostByNameAsync(paraList.get("domain"));
			return "true";
		} 
		else if (name.equals("setDnsOpenId")) {
			setDnsOpenId(paraList.get("openId"));
			return "true";
		} 
		else if (name.equals("saveImageToAlbum")) {
			saveImageToAlbum(paraList.get("filename"), paraList.get("nameInAlbum"));
			return "true";
		} 
		else if (name.equals("isUseHTTPProxy")) {
			return isUseHTTPProxy()?"true":"false";
		} 
		else if (name.equals("getSafeArea")) {
			// Boolean.parseBoolean returns false for a missing or non-"true" value, so omitting
			// "begin" only reads the cache.
			return getSafeArea(Boolean.parseBoolean(paraList.get("begin")));
		} 
		else if (name.equals("checkSelfPermission")) {
			return checkSelfPermission(paraList.get("permission"))?"true":"false";
		}
		else if (name.equals("shouldShowRequestPermission" )) {
			return shouldShowRequestPermission(paraList.get("permission"))?"true":"false";
		}
		else if( name.equals("requestPermissions"))
		{
			// A missing request code defaults to 0. A non-numeric value throws and ends in the
			// catch below, which returns "".
			final int nRequestCode = Integer.parseInt(getValue(paraList, "requestCode", "0"));
			requestPermissions(paraList.get("permission"), nRequestCode);
			return "";
		}
		else if( name.equals("getPermission"))
		{
			// A missing "isNativeReq" key makes equals throw on null, so the whole command returns
			// "" without requesting anything.
			int nRet = getPermission( paraList.get("isNativeReq").equals("true"),
									  paraList.get("permissionStr"),
									  paraList.get("title1"),
									  paraList.get("content1"),
									  paraList.get("confirmButtonStr1"),
									  paraList.get("cancelButtonStr1"),
									  paraList.get("title2"),
									  paraList.get("content2"),
									  paraList.get("confirmButtonStr2"),
									  paraList.get("cancelButtonStr2"),
									  paraList.get("title3"),
									  paraList.get("content3"),
									  paraList.get("confirmButtonStr3"),
									  paraList.get("cancelButtonStr3"));
			return Integer.toString(nRet);
		}
		else if (name.equals("showAppDetailSettingAlterDialog")) {
			showAppDetailSettingAlterDialog(paraList.get("isNativeReq").equals("true"),
											paraList.get("permissionStr"),
											paraList.get("title"),
											paraList.get("content"),
											paraList.get("confirmButtonStr"),
											paraList.get("cancelButtonStr")
											);
			return "";
		} 
		else if (name.equals("getAppDetailSettingIntent")) {
			getAppDetailSettingIntent();
			return "";
		}
		else if( name.equals("showPermissionSettings"))
		{
			showPermissionSettings();
			return "";
		}
		else if( name.equals("getTotalPss"))
		{
			return Integer.toString(getMemInfo().getTotalPss());
		}
		else if (name.equals("getBundleVersion"))
		{
			return getBundleVersion();
		}
		else if (name.equals("getBundleName"))
		{
			return getBundleName();
		}
		return "";
		}catch(Exception e){
			e.printStackTrace();
			return "";
		}
	}
	
	/**
	 * Returns the mapped value, or the default when the key is absent or mapped to null.
	 */
	private static String getValue(HashMap<String, String> paraList, String key, String defaultValue){
		String value = paraList.get(key);
		if(value == null){
			return defaultValue;
		}
		return value;
	}
	
 
}
