/*
 * Declares the built-in browser's entry points: setters for orientation, full screen, size,
 * buttons, title bar, dragging and transparency, and two ways to open a page with a callback.
 */
package com.fennolor.browser;

import java.util.Map;

/**
 * 内置浏览器接口
 */
public interface IZLBrowser {
	void pushBuiltInBrowserWebview(Map<String, String> params, ZLBrowser.ZLBrowserCallback callback);

	void setScreenOrientation(String screenOrientation);

	void setFullScreen(boolean fullScreen);

	void setSize(int width, int height);

	void setButtonVisible(boolean refresh, boolean front, boolean back, boolean close);

	void setTitleBarVisible(boolean visible);

	void setDraggable(boolean enable);

	void setTransparent(boolean enable);

	void open(String title, String url, ZLBrowser.ZLBrowserCallback callback);
}
