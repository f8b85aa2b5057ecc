package com.fennolor.sdk.constant;

import java.net.URI;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * Server settings handed in by FennoLorSDK.init: the app id and key, and the gateway URLs
 * followed by the backup URLs. Requests go to the URL at the current index; changeNextUrl moves
 * on to the next one when a server does not answer.
 */
public class HttpConstant {

	/**
	 * On: the DNS service resolves the server and requests go out without the SDK's own SSL
	 * socket factory.
	 */
	public static boolean useDns = false;

	private static String zlAppId = "";
	private static String appKey = "";
	private static final List<String> svrUrls = new ArrayList<String>();
	private static volatile int svrIndex = 0;
	private static boolean inited = false;
	private static boolean isAndroid = true;
	private static String agreementUrl = "";

	public interface UrlCallback {
		/** The next URL is now current. */
		void onNext();

		/** No URL is left to try. */
		void onFinish();
	}

	/**
	 * @param appInfo keys "zl_appId" and "app_key"
	 * @param gatewayUrl tried first, in order
	 * @param backupUrl tried after the gateways, in order
	 */
	public static synchronized void init(Hashtable<String, String> appInfo, ArrayList<String> gatewayUrl,
			ArrayList<String> backupUrl) {
		zlAppId = appInfo.get("zl_appId") == null ? "" : appInfo.get("zl_appId");
		appKey = appInfo.get("app_key") == null ? "" : appInfo.get("app_key");

		svrUrls.clear();
		addUrls(gatewayUrl);
		addUrls(backupUrl);
		svrIndex = 0;

		inited = !zlAppId.isEmpty() && !svrUrls.isEmpty();
	}

	private static void addUrls(List<String> urls) {
		if (urls == null) {
			return;
		}
		for (String url : urls) {
			if (url == null) {
				continue;
			}
			String trimmed = url.trim();
			while (trimmed.endsWith("/")) {
				trimmed = trimmed.substring(0, trimmed.length() - 1);
			}
			if (!trimmed.isEmpty()) {
				svrUrls.add(trimmed);
			}
		}
	}

	public static boolean isInited() {
		return inited;
	}

	public static String getZlAppId() {
		return zlAppId;
	}

	public static String getAppKey() {
		return appKey;
	}

	/**
	 * The current server as scheme://host[:port], without a trailing slash, or "" before init.
	 */
	public static synchronized String getZlSvrUrl() {
		if (svrUrls.isEmpty()) {
			return "";
		}
		return svrUrls.get(svrIndex);
	}

	/**
	 * The current server's host, with its port when the URL names one (the Host header).
	 */
	public static String getZlSvrHost() {
		URI uri = toUri(getZlSvrUrl());
		if (uri == null || uri.getHost() == null) {
			return "";
		}
		return uri.getPort() == -1 ? uri.getHost() : uri.getHost() + ":" + uri.getPort();
	}

	public static int getZlSvrIndex() {
		return svrIndex;
	}

	/**
	 * Moves to the next URL and calls onNext, or calls onFinish, staying on the last URL, when
	 * every URL has been tried.
	 */
	public static void changeNextUrl(UrlCallback callback) {
		boolean hasNext;
		synchronized (HttpConstant.class) {
			hasNext = svrIndex + 1 < svrUrls.size();
			if (hasNext) {
				svrIndex++;
			}
		}

		if (callback == null) {
			return;
		}
		if (hasNext) {
			callback.onNext();
		} else {
			callback.onFinish();
		}
	}

	/**
	 * Accepts the host of any configured gateway or backup URL.
	 */
	public static synchronized boolean checkHost(String hostname) {
		if (hostname == null) {
			return false;
		}
		for (String url : svrUrls) {
			URI uri = toUri(url);
			if (uri != null && hostname.equalsIgnoreCase(uri.getHost())) {
				return true;
			}
		}
		return false;
	}

	private static URI toUri(String url) {
		try {
			return new URI(url);
		} catch (Exception e) {
			return null;
		}
	}

	public static void setIsAndroid(boolean android) {
		isAndroid = android;
	}

	public static boolean getIsAndroid() {
		return isAndroid;
	}

	public static void setAgreementUrl(String url) {
		agreementUrl = url == null ? "" : url;
	}

	public static String getAgreementUrl() {
		return agreementUrl;
	}
}
