/*
 * Base class for HTTPS requests run as an AsyncTask. Subclasses fill resultStr or stateCode in
 * doInBackground; onPostExecute here logs the request and sends the result to the
 * HttpResponseListener. An empty stateCode means success and leads to onResponse with the body;
 * any other value goes to onError. A ring of the last 20 response times is shared by all requests,
 * and their average is logged with each success.
 */
package com.fennolor.sdk.http;

import android.os.AsyncTask;

import com.fennolor.log.ZLLog;
import com.fennolor.sdk.util.LogUtil;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.SocketTimeoutException;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

public abstract class HttpsUrlConnectBaseAsync extends AsyncTask {

	/**
	 * Size of the shared ring of response times used for the average.
	 */
	private static final int REQUEST_MAX_COUNT = 20;
	private static final String TAG = HttpsUrlConnectBaseAsync.class.getSimpleName();
	static final int CONNECT_TIMEOUT = 15 * 1000;
	static final int READ_TIMEOUT = 15 * 1000;
	
	protected static final String eNetworkError = "info_msg_network_exception";
	protected static final String eNetworkTimeout = "info_msg_network_timeout";

	
	/**请求次数,总数**/
	private static int mRequestCount = 0;
	/**请求次数指针**/
	private static int mRequestIndex = 0;
	/**请求响应时间**/
	private static int[] mRequestTimes = new int[REQUEST_MAX_COUNT];
	/**请求发出时间**/
	private long mRequestTime;
	/**
	 * Set only when getResponse finishes reading a body, so it stays 0 on paths that never read
	 * one.
	 */
	private long mResponseTime;

	/**
	 * Https connection
	 */
	protected HttpsURLConnection httpsURLConnection = null;
	/**
	 * Http params
	 */
	protected Hashtable<String, String> httpParams = new Hashtable<String, String>();
	/**
	 * URL address
	 */
	protected String url;
	/**
	 * "" means success; subclasses set eNetworkError or eNetworkTimeout, which onPostExecute
	 * passes to onError.
	 */
	protected String stateCode = "";
	
	/**
	 * http request return result
	 */
	protected String resultStr = "";

	/**
	 * listener
	 */
	protected HttpResponseListener responseListener;

	/**
	 * http connection constructor
	 * 
	 * @param url url address
	 * @param params http params
	 * @param responseListener  response listener
	 */
	protected HttpsUrlConnectBaseAsync(String url, Hashtable<String, String> params, HttpResponseListener responseListener) {
		this.url = url;
		this.responseListener = responseListener;
		if (params != null) {
			httpParams.putAll(params);
		}
		// Each request keeps its own send and response times.
		mRequestTime = System.currentTimeMillis();
	}

	/**
	 * read response content
	 * 
	 * @param inputStream input stream
	 * @param outStr  read stream Line by Line
	 * @return Whether the success
	 */
	protected boolean getResponse(InputStream inputStream,StringBuffer outStr) {
		if (inputStream == null) {
			LogUtil.LogE(TAG+"getResponse inputStream is null ");
			return false;
		}
		BufferedReader bufferedReader = null;
		try {
			// Lines are appended with no separators, so a multi-line body comes out joined into
			// one string.
			bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
			String line = "";
			while ((line = bufferedReader.readLine()) != null) {
				outStr.append(line);
			}
			// Taken after the whole body is read, so the measured time includes the download.
			mResponseTime = System.currentTimeMillis();
			LogUtil.LogD(TAG+"Http Response = " + outStr.toString());
		} catch (Exception e) {
			LogUtil.LogD(TAG+"getResponse Exception=" + e.getMessage());
			return false;
		} finally {
			try {
				if (bufferedReader != null) {
					bufferedReader.close();
				}
			} catch (Exception e) {
			}
		}
		return true;
	}
	
	/**
	 * on stop connection
	 */
	protected void onStop(){
		cancel(true);
	}
	
 
	@Override
	protected void onPostExecute(Object result) {
		super.onPostExecute(result);
		Map<String, String> map = new LinkedHashMap<String, String>();
		map.put("url", url);
		//delete appkey
		Hashtable<String, String> paramsTemp =new Hashtable<String, String>(httpParams);
		paramsTemp.remove("appkey");
		map.put("requestparam", paramsTemp.toString());
		try {
			// A request that failed, or opened no connection, has none left here, and its stateCode
			// is reported as it is.
			if (httpsURLConnection != null) {
				map.put("responsecode", "" +httpsURLConnection.getResponseCode());
			}
			if (stateCode.equals("")) {
				map.put("responseparam", resultStr);
				map.put("restime", getAverageResponseTime());
				ZLLog.getInstance().i("90000001", map.toString());
				responseListener.onResponse(resultStr);
			} else {
				ZLLog.getInstance().w("90000004", map.toString());
				responseListener.onError(stateCode);
			}

		} catch (SocketTimeoutException e1) {
			ZLLog.getInstance().w("90000003", map.toString());
			responseListener.onError(eNetworkTimeout);
		} catch (Exception e2) {
			ZLLog.getInstance().w("90000002", e2.getMessage());
			responseListener.onError(eNetworkError);
		}
		// Cleared so the finished task holds no connection; the cancel in onStop comes after
		// completion.
		httpsURLConnection = null;
		onStop();
	}


	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		LogUtil.LogI(TAG+"HttpsUrlConnectBaseAsync onPreExecute");
	}


	/**
	 * Stores this response time at mRequestIndex, wraps the index at 20, and averages the slots
	 * filled so far. For example, responses of 100, 200 and 400 ms give count 3, average 233.333…,
	 * round(23333.33) = 23333, and the result "233.33". After more than 20 requests, all 20 slots
	 * are averaged. It is called only from onPostExecute's success branch.
	 */
	String getAverageResponseTime() {
		++mRequestCount;
		mRequestTimes[mRequestIndex ++] = getResponseTime();
		if (mRequestIndex >= REQUEST_MAX_COUNT) {
			mRequestIndex = 0;
		}
		double average = 0;
		int count = mRequestCount > REQUEST_MAX_COUNT? REQUEST_MAX_COUNT: mRequestCount;
		for(int i = 0; i < count; ++i){
			average += mRequestTimes[i];
		}
		average = average / count;
		return "" + (Math.round(average*100) / 100.0);
	}
	
	/**求两次发送时间差**/
	int getResponseTime() {
		// Milliseconds from construction to the end of the body, e.g. sent at 1000 and read at
		// 1350 gives 350; only meaningful after getResponse succeeded.
		return (int)(mResponseTime - mRequestTime);
	}

	
}
