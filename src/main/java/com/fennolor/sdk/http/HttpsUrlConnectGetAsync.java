/*
 * Performs an HTTPS GET. doInBackground builds the query string from httpParams and opens the
 * connection with a fixed Host header, 15 s timeouts and the SDK's SSL helpers. It turns the
 * response into resultStr or a stateCode for the base class's onPostExecute: 200 with a readable
 * body is success, 408 and 504 give the timeout code, other codes or an unreadable body give the
 * network error code, and any exception gives the timeout code. Finally it reports connection
 * state "0" or "1" to the SDK's common listener.
 */
package com.fennolor.sdk.http;

import android.util.Log;

import com.fennolor.sdk.constant.HttpConstant;
import com.fennolor.sdk.plugin.FennoLorSDK;
import com.fennolor.sdk.util.LogUtil;

import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONObject;

public class HttpsUrlConnectGetAsync extends HttpsUrlConnectBaseAsync {

	private static final String TAG = HttpsUrlConnectGetAsync.class.getSimpleName();
	/**
	 * Static and not final, so a change here applies to every instance.
	 */
	protected static String HTTPS_METHOD = "GET";

	/**
	 * start http connection
	 * 
	 * @param url url address
	 * @param params  http params
	 * @param responseListener   response listener
	 */
	protected HttpsUrlConnectGetAsync(String url, Hashtable<String, String> params, 
			HttpResponseListener responseListener) {
		super(url, params, responseListener);
	}

	/**
	 * format the Http request parameters
	 * 
	 * @return Formated request parameters
	 * @throws UnsupportedEncodingException 编码字符集不满足UTF-8
	 */
	private String formatParams() throws UnsupportedEncodingException {
		// Builds key=value pairs joined by "&" in the Hashtable's iteration order; only values are
		// URL-encoded, e.g. {a: "x y"} gives "a=x+y".
		if (httpParams.isEmpty()) {
			return "";
		}
		StringBuffer param = new StringBuffer("");
		Iterator<Map.Entry<String, String>> itor = httpParams.entrySet().iterator();
		while (itor.hasNext()) {
			Map.Entry<String, String> entry = itor.next();
			param.append(entry.getKey());
			param.append("=");
			String value = entry.getValue();
			if (value != null) {
				param.append(java.net.URLEncoder.encode(value, "UTF-8"));
				param.append("&");
			}else {
				param.append("");
				param.append("&");
			}
		}
		// Drops the "&" left after the last pair; the early return for an empty map ensures there
		// is one.
		param.deleteCharAt(param.length() - 1);
		return param.toString();
	}

	@Override
	protected Object doInBackground(Object[] params) {
		// Reset so that a failure before openConnection leaves null for onPostExecute.
		httpsURLConnection = null;
		try {
			String formatParams = "";
			String requestUrl = url;
			// With no params the url is used unchanged; with {k: "v"} it becomes url + "?k=v".
			if (!httpParams.isEmpty()) {
				formatParams = formatParams();
				requestUrl = url + "?" + formatParams;
			}
			URL urlAddress = new URL(requestUrl);
			// The cast needs an https url; any exception here is caught below and reported as a
			// timeout.
			httpsURLConnection = (HttpsURLConnection) urlAddress.openConnection();
			//允许使用自定义的host
			System.setProperty("sun.net.http.allowRestrictedHeaders", "true");
			// Replaces the URL's host with the server host from HttpConstant; the property set
			// above lets implementations that honour it accept this restricted header.
			httpsURLConnection.setRequestProperty("Host", HttpConstant.getZlSvrHost());
			// 设置连接超时
			httpsURLConnection.setConnectTimeout(CONNECT_TIMEOUT);
			//设置读超时
			httpsURLConnection.setReadTimeout(READ_TIMEOUT);
			httpsURLConnection.setRequestMethod(HTTPS_METHOD);
			// 设置请求头
			httpsURLConnection.setRequestProperty("Accept", "application/json");
			// 设置字符集
			httpsURLConnection.setRequestProperty("Charset", "utf-8");
			// A GET sends no body; with output enabled Android would send it as a POST
			httpsURLConnection.setDoOutput(false);
			// 设置需要输入
			httpsURLConnection.setDoInput(true);
			// 设置是否使用缓存
			httpsURLConnection.setDefaultUseCaches(false);
			httpsURLConnection.setUseCaches(false);
			//验证
			httpsURLConnection.setHostnameVerifier(ZLSSLSocketUtil.getDefaultHostnameVerifier());
			// The SDK's socket factory is set only when useDns is false; otherwise the connection
			// keeps its default.
			if(!HttpConstant.useDns) {
				httpsURLConnection.setSSLSocketFactory(ZLSSLSocketUtil.getDefaultSslSocketFactory());
			}
			httpsURLConnection.connect();

			if (httpsURLConnection.getResponseCode()  == HttpURLConnection.HTTP_OK) {
				LogUtil.LogE(TAG+"HttpsUrlConnectGetAsync url="+urlAddress+" getResponseCode:200");
				StringBuffer resultBuffer = new StringBuffer("");
				// stateCode is reset to "" here, which is what onPostExecute reads as success.
				if (getResponse(httpsURLConnection.getInputStream(), resultBuffer)) {
					stateCode = "";
					resultStr = resultBuffer.toString();
				} else {
					httpsURLConnection.disconnect();
					stateCode = eNetworkError;
				}
			} else if(httpsURLConnection.getResponseCode() == HttpURLConnection.HTTP_CLIENT_TIMEOUT ||
					httpsURLConnection.getResponseCode() == HttpURLConnection.HTTP_GATEWAY_TIMEOUT) {
				LogUtil.LogE(TAG+"HttpsUrlConnectGetAsync url="+urlAddress+" getResponseCode:"+httpsURLConnection.getResponseCode());
				httpsURLConnection.disconnect();
				stateCode = eNetworkTimeout;
			} else {
				LogUtil.LogE(TAG+"HttpsUrlConnectGetAsync url="+urlAddress+" getResponseCode:"+httpsURLConnection.getResponseCode());
				httpsURLConnection.disconnect();
				stateCode = eNetworkError;
			}
		} catch (Exception e) {
			// Reached for any exception from formatting, connecting or reading, all of which are
			// reported as a timeout.
			if (httpsURLConnection != null) {
				httpsURLConnection.disconnect();
			}
			// onPostExecute then reports stateCode without asking the failed connection again
			httpsURLConnection = null;
			LogUtil.LogE(TAG+"HttpsUrlConnectGetAsyncException url="+url+",params="+params);
			Log.e( "","", e );
			stateCode = eNetworkTimeout;
			resultStr = "";
		} finally {
			// Runs on every path: state "1" for either failure code, "0" otherwise. If
			// getCommonLinstener() returns null, the resulting exception is caught and only
			// logged.
			try{
				JSONObject j = new JSONObject();
				j.put("url", url);
				if(stateCode.equals(eNetworkError)||stateCode.equals(eNetworkTimeout)){
					if(FennoLorSDK.getCommonLinstener()!=null){
						j.put("state", "1");
					}
				}else{
					if(FennoLorSDK.getCommonLinstener()!=null){
						j.put("state", "0");
					}
				}
				FennoLorSDK.getCommonLinstener().onResponse(ZLSDKStatusCode.HTTP_CONNECT_STATE, j.toString());
			}catch( Exception e ){
				Log.e( "","", e );
				LogUtil.LogE("send http connect state eeror!");
			}
		}
		// The outcome is passed through resultStr and stateCode, not the return value.
		return null;
	}
}
