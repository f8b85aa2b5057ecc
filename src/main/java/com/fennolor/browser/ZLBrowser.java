/*
 * Singleton that gathers in-app browser settings through its setters, or from a string map in
 * pushBuiltInBrowserWebview, and then shows the page in open. When mFullScreen is set, open packs
 * the settings into a Bundle and starts BrowserActivity; otherwise it configures and shows the
 * BrowserWindow created in the constructor. close and isShowing check mFullScreen again when they
 * run, so the mode should not change between open and those calls. Settings stay on the singleton
 * between calls, and the last callback given to open is kept statically so the static callBack
 * methods can report status codes to it.
 */
package com.fennolor.browser;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.fennolor.browser.view.BrowserWindow;

import java.util.Map;

/**
 * 内置浏览器
 */
public class ZLBrowser implements IZLBrowser {
	/**
	 * Status codes passed to ZLBrowserCallback.onListener; within this class only PARAM_ERROR is
	 * sent, when the params map or the URL is missing.
	 */
	public final static int START_LOAD = 0;
	public final static int LOAD_SUCCESS = 1;
	public final static int LOAD_FAILED = 2;
	public final static int WEB_CLOSE = 3;
	public final static int APP_UNINSTALL = 4;
	public final static int TENCENT_GRAPHIC_VIERFY_SUCCESS = 5;
	public final static int TENCENT_GRAPHIC_VIERFY_CLOSE = 6;
	public final static int PARAM_ERROR = 7;

	/**
	 * Used only until setSize runs; pushBuiltInBrowserWebview always calls setSize, so a missing
	 * width or height there becomes 0 rather than these defaults.
	 */
	private final static int DEFAULT_WIDTH = 600;
	private final static int DEFAULT_HEIGHT = 800;
	private BrowserWindow mBrowserWindow;

	/**
	 * Static so the static callBack methods can reach the callback; the context comes from the
	 * first getInstance call, and the full-screen path of open casts it to Activity.
	 */
	private static Context mContext;
	private static ZLBrowserCallback mCallback;

	/**
	 * Only the three listed strings are accepted by setScreenOrientation; the window path of open
	 * never reads this field.
	 */
	private String mScreenOrientation = "portrait";// 横竖屏方向 landscape:横屏 portrait:竖屏 auto:自适应
	private boolean mFullScreen = true;// 是否全屏
	private int mWidth = DEFAULT_WIDTH;
	private int mHeight = DEFAULT_HEIGHT;
	private boolean mRefreshButtonVisible = false;// 刷新按钮
	private boolean mFrontButtonVisible = false;// 前进按钮
	private boolean mBackButtonVisible = false;// 后退按钮
	private boolean mCloseButtonVisible = false;// 关闭按钮
	private boolean mTitleBarVisible = false;// 标题栏
	private boolean mDraggable = false;// 拖拽
	private boolean mTransparent = false;// 浏览器透明
	private boolean mDisLongClickCopy = false;   //禁止长按复制
	/************************************************************************************************
	 *	单例模式
	 ************************************************************************************************/
	private volatile static ZLBrowser sZLBrowser;

	/**
	 * The context is stored and the BrowserWindow is built once here, so the context passed to any
	 * later getInstance call is ignored.
	 */
	private ZLBrowser(Context context) {
		mContext = context;
		mBrowserWindow = new BrowserWindow(context, "", "");
	}

	/**
	 * Double-checked locking on the volatile field means concurrent first calls still create just
	 * one instance.
	 */
	public static ZLBrowser getInstance(Context context) {
		if (sZLBrowser == null) {
			synchronized (ZLBrowser.class) {
				if (sZLBrowser == null) {
					sZLBrowser = new ZLBrowser(context);
				}
			}
		}
		return sZLBrowser;
	}

	/**
	 * APP打开指定启动模式WEBVIEW
	 *
	 * @param params
	 *            参数集：type=场景风格[0:竖屏全屏;1:横屏全屏;2:半模态;3:自适应全屏]<br/>
	 *            url=加载地址<br/>
	 *            height=窗口高度<br/>
	 *            width=窗口宽度<br/>
	 *            isBack[是否含返回按钮：1=含返回按钮；0=不含返回按钮]<br/>
	 *            isForward[是否含前进按钮：1=含前进按钮；0=不含前进按钮]<br/>
	 *            isReload[是否含刷新按钮：1=含刷新按钮；0=不含刷新按钮]<br/>
	 *            isStop[是否含关闭按钮：1=含关闭按钮；0=不含关闭按钮]<br/>
	 *            isNav[是否含caption导航栏：1=含caption导航栏；0=不含caption导航栏]<br/>
	 * @param callback 回调函数
	 */
	@Override
	public void pushBuiltInBrowserWebview(Map<String, String> params,
										  ZLBrowserCallback callback) {
		if(params == null){
			callback.onListener(ZLBrowser.PARAM_ERROR, null);
			return;
		}
		// A missing type counts as "0"; an unknown type changes neither mode nor orientation, and
		// "2" keeps the orientation from an earlier call.
		String type = params.get("type");
		if(TextUtils.isEmpty(type)){
			type = "0";
		}
		if("0".equals(type)){//竖屏全屏
			setFullScreen(true);
			setScreenOrientation("portrait");
		}else if("1".equals(type)){//横屏全屏
			setFullScreen(true);
			setScreenOrientation("landscape");
		}else if("2".equals(type)){//半模态
			setFullScreen(false);
		}else if("3".equals(type)){//自适应全屏
			setFullScreen(true);
			setScreenOrientation("auto");
		}

		String width = params.get("width");
		String height = params.get("height");
		// For example, "720" gives 720, while null, "" or "abc" give 0.
		int widthInt = getIntFromStr(width);
		int heightInt = getIntFromStr(height);
		setSize(widthInt, heightInt);

		String isBack = params.get("isBack");
		if(TextUtils.isEmpty(isBack)){
			isBack = "0";
		}
		// Any non-empty value other than "0" turns the button on, so "yes" counts as true, whereas
		// isDraggable, transparent and disLongClickCopy below need exactly "1".
		boolean backEnable = !"0".equals(isBack);

		String isForward = params.get("isForward");
		if(TextUtils.isEmpty(isForward)){
			isForward = "0";
		}
		boolean forwardEnable = !"0".equals(isForward);

		String isReload = params.get("isReload");
		if(TextUtils.isEmpty(isReload)){
			isReload = "0";
		}
		boolean reloadEnable = !"0".equals(isReload);

		String isStop = params.get("isStop");
		if(TextUtils.isEmpty(isStop)){
			isStop = "0";
		}
		boolean stopEnable = !"0".equals(isStop);

		String isNav = params.get("isNav");
		if(TextUtils.isEmpty(isNav)){
			isNav = "0";
		}
		boolean navEnable = !"0".equals(isNav);
		setDraggable("1".equals(params.get("isDraggable")));
		setTitleBarVisible(navEnable);
		setButtonVisible(reloadEnable, forwardEnable, backEnable, stopEnable);

		String transparent = params.get("transparent");
		setTransparent("1".equals(transparent));

		String disLongClickCopy = params.get("disLongClickCopy");
		setDisLongClickCopy("1".equals(disLongClickCopy));

		String title = params.get("title");
		String url = params.get("url");
		// A missing url becomes "" and open then reports PARAM_ERROR through the callback.
		open(title == null ? "" : title, url == null ? "" : url, callback);
	}


	/**
	 * Values outside int range also fail parsing and yield 0.
	 */
	private int getIntFromStr(String s){
		if(s == null){
			return 0;
		}
		if(s.equals("")){
			return 0;
		}
		try{
			return Integer.parseInt(s);
		}catch(Exception e){
			return 0;
		}
	}

	/**
	 * 设置屏幕方向
	 */
	@Override
	public void setScreenOrientation(String screenOrientation) {
		// Any other string leaves the previous orientation in place; a null argument throws
		// NullPointerException because equals is called on it.
		if(screenOrientation.equals("landscape") || screenOrientation.equals("portrait") ||
		   screenOrientation.equals("auto")	)	{
			mScreenOrientation = screenOrientation;
		}
	}

	/**
	 * 设置全屏或者半模态
	 * @param fullScreen true 全屏 false半模态
	 */
	@Override
	public void setFullScreen(boolean fullScreen) {
		mFullScreen = fullScreen;
	}

	/**
	 * 设置显示窗口的宽和高
	 * @param width 宽度
	 * @param height 高度
	 */
	@Override
	public void setSize(int width, int height) {
		mWidth = width;
		mHeight = height;
	}

	/**
	 * 设置四个按钮是否可见
	 * @param refresh 刷新按钮
	 * @param front 前进按钮
	 * @param back 后退按钮
	 * @param close 关闭按钮
	 */
	@Override
	public void setButtonVisible(boolean refresh, boolean front,
			boolean back, boolean close) {
		mRefreshButtonVisible = refresh;
		mFrontButtonVisible = front;
		mBackButtonVisible = back;
		mCloseButtonVisible = close;
	}

	/**
	 * 设置标题栏是否可见
	 * @param visible
	 */
	@Override
	public void setTitleBarVisible(boolean visible) {
		mTitleBarVisible = visible;
	}

	/**
	 * 设置浏览器是否可拖动
	 * @param enable
	 */
	@Override
	public void setDraggable(boolean enable) {
		mDraggable = enable;
	}

	/**
	 * 设置浏览器是否透明  (自选配置)
	 * @param enable
	 */
	@Override
	public void setTransparent(boolean enable) {
		mTransparent = enable;
	}

	/**
	 * 设置是否禁止长按复制  (自选配置)
	 * @param enable
	 */
	public void setDisLongClickCopy(boolean enable){
		mDisLongClickCopy = enable;
	}

	/**
	 * 打开这个浏览器
	 * @param title 浏览器的title
	 * @param url  加载的url网址
	 * @param callback 回调函数
	 */
	@Override
	public void open(String title, String url, ZLBrowserCallback callback) {
		// The callback is stored before the URL check, so later callBack calls go to it even when
		// this open fails.
		mCallback = callback;
		if(TextUtils.isEmpty(url)){
			callback.onListener(ZLBrowser.PARAM_ERROR, null);
			return;
		}
		// In the Bundle, size is the array [width, height] and buttonVisible is in the order
		// refresh, forward, back, close, so the reader must use these keys and positions.
		if (mFullScreen) {
			Intent intent = new Intent(mContext,
					BrowserActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("title", title);
			bundle.putString("url", url);

			bundle.putString("orientation", mScreenOrientation);
			bundle.putIntArray("size", new int[] {mWidth, mHeight});

			bundle.putBooleanArray("buttonVisible", new boolean[] {
					mRefreshButtonVisible, mFrontButtonVisible,
					mBackButtonVisible, mCloseButtonVisible });

			bundle.putBoolean("titleBarVisible", mTitleBarVisible);
			//添加透明浏览器
			bundle.putBoolean("transparent",mTransparent);
			//添加是否禁止长按复制
			bundle.putBoolean("disLongClickCopy",mDisLongClickCopy);
			intent.putExtras(bundle);
			// overridePendingTransition(0, 0) turns off the transition animation, and the cast
			// fails unless the stored context is an Activity.
			mContext.startActivity(intent);
			((Activity)mContext).overridePendingTransition(0, 0);
		} else {
			mBrowserWindow.setTitle(title);
			mBrowserWindow.setUrl(url);

			mBrowserWindow.setDraggable(mDraggable);
			// setButtonEnable takes back, forward, refresh, close, which differs from the Bundle
			// order above.
			mBrowserWindow.setButtonEnable(mBackButtonVisible,
					mFrontButtonVisible, mRefreshButtonVisible, mCloseButtonVisible);
			mBrowserWindow.setTitleBarVisible(mTitleBarVisible);

			mBrowserWindow.setSize(mWidth, mHeight);
			mBrowserWindow.setTransparent(mTransparent);
			mBrowserWindow.setDisLongClickCopy(mDisLongClickCopy);
			mBrowserWindow.show();
		}
	}

	/**
	 * 关闭浏览器
	 */
	public void close() {
		// The path is chosen by the current mFullScreen, so changing the mode after open sends
		// close to the other view.
		if (mFullScreen) {
			BrowserActivity.closeBrowserActivity();
		} else {
			mBrowserWindow.close();
		}
	}

	/**
	 * 判断是否正在显示浏览器
	 * @return true 正在显示 false 没正常显示
	 */
	public boolean isShowing() {
		if(mFullScreen){
			return BrowserActivity.isShowBrowserActivity();
		}else{
			return mBrowserWindow.isShowing();
		}
	}

	/**
	 * 回调接口
	 */
	public interface ZLBrowserCallback {
		/**
		 * 把浏览器状态回调给上层
		 *
		 * @param code 状态码
		 * @param params 附加参数，可为空
		 */
		public void onListener(int code, Map<String, String> params);
	}

	/**
	 * Status reports are dropped when no open call has stored a callback yet.
	 */
	public static void callBack(int code) {
		if (mCallback != null) {
			mCallback.onListener(code, null);
		}
	}

	public static void callBack(int code, Map<String, String> params) {
		if (mCallback != null) {
			mCallback.onListener(code, params);
		}
	}
}
