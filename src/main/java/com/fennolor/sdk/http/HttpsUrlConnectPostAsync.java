/*
 * Sends the parameters as a URL-encoded form body in one HTTPS POST from doInBackground, and
 * leaves the outcome in the inherited fields stateCode and resultStr. The connection uses the base
 * timeouts, has caching off and does not follow redirects, and takes its hostname verifier and
 * socket factory from ZLSSLSocketUtil. An empty stateCode marks success, while eNetworkTimeout and
 * eNetworkError mark failures. Whatever the outcome, the finally block reports the URL and a 0 or
 * 1 state to the SDK's common listener under HTTP_CONNECT_STATE.
 */
package com.fennolor.sdk.http;

import android.text.TextUtils;
import android.util.Log;

import com.fennolor.sdk.constant.HttpConstant;
import com.fennolor.sdk.plugin.FennoLorSDK;
import com.fennolor.sdk.util.LogUtil;

import java.io.DataOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Hashtable;
import java.util.Map.Entry;
import java.util.Set;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONObject;

/**
 * 实现一个基于httpsUrlConnect的Async<br>
 * 一个通用的Post请求
 */
public class HttpsUrlConnectPostAsync extends HttpsUrlConnectBaseAsync {
protected static String HTTPS_METHOD = "POST";
    
    private static final String TAG = HttpsUrlConnectPostAsync.class.getSimpleName();
    
    protected HttpsUrlConnectPostAsync(String url, Hashtable<String, String> params, HttpResponseListener responseListener)
    {
        super(url, params, responseListener);
    }
    @Override
    protected Object doInBackground(Object[] params)
    {
        // Cleared first so the catch block never disconnects a connection left over from an
        // earlier run of this object.
        httpsURLConnection = null;
        try
        {
            URL urlTemp = new URL(url);

            // The cast needs an https URL; any other scheme throws ClassCastException, which the
            // catch block reports as eNetworkTimeout.
            httpsURLConnection = (HttpsURLConnection) urlTemp.openConnection();
            
            httpsURLConnection.setConnectTimeout(CONNECT_TIMEOUT);
            httpsURLConnection.setReadTimeout(READ_TIMEOUT);

            httpsURLConnection.setRequestMethod(HTTPS_METHOD);
            // With redirects off, a 3xx reply is not followed and ends in the non-200 branch as
            // eNetworkError.
            httpsURLConnection.setInstanceFollowRedirects(false);
            
            httpsURLConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
            httpsURLConnection.setDoInput(true);
            httpsURLConnection.setDoOutput(true);
            httpsURLConnection.setDefaultUseCaches(false);
            httpsURLConnection.setUseCaches(false);
            
            httpsURLConnection.setHostnameVerifier(ZLSSLSocketUtil.getDefaultHostnameVerifier());
            // When useDns is on, the connection keeps its default socket factory and only the
            // hostname verifier is replaced.
            if(!HttpConstant.useDns){
                httpsURLConnection.setSSLSocketFactory(ZLSSLSocketUtil.getDefaultSslSocketFactory());
            }
            
            JSONObject data = new JSONObject();
            Set<Entry<String, String>> entries = httpParams.entrySet();
            for (Entry<String, String> entry : entries)
            {
                String key = entry.getKey();
                String value = entry.getValue();

                if (key == null || TextUtils.isEmpty(key))
                {
                    continue;
                }
                if (value == null)
                {
                    value = "";
                }
                data.put(key, value);
            }

            // Keys are appended as they are and only values are URL-encoded, in Hashtable
            // iteration order, which is unspecified. Example: {a:"x y", b:"1&2"} gives
            // a=x+y&b=1%262 (or the pairs swapped) plus a trailing '&' removed below.
            StringBuffer postFields = new StringBuffer("");
            Set<Entry<String, String>> set = httpParams.entrySet();
            
            for (Entry<String, String> entry : set)
            {
                postFields.append(entry.getKey());
                postFields.append("=");
                
                String arg = entry.getValue();
                if (arg != null)
                {
                    postFields.append(URLEncoder.encode(arg, "UTF-8"));
                    postFields.append("&");
                }
                else
                {
                    postFields.append("");
                    postFields.append("&");
                }
            }
            // Drops the '&' after the last pair; with no parameters the body is empty.
            if (postFields.length() > 0)
            {
                postFields.deleteCharAt(postFields.length() - 1);
            }

            // writeBytes keeps only the low byte of each char, which is enough for the encoded
            // values because URLEncoder output is ASCII.
            DataOutputStream writeStream = new DataOutputStream(httpsURLConnection.getOutputStream());
            writeStream.writeBytes(postFields.toString());
            writeStream.flush();
            writeStream.close();
            if (httpsURLConnection.getResponseCode() == HttpURLConnection.HTTP_OK)
            {
                LogUtil.LogE(TAG + "HttpsUrlConnectPostAsync url=" + urlTemp + " getResponseCode:" + 200);
                StringBuffer stringBuffer = new StringBuffer("");
                // Only when getResponse returns true does the filled buffer become resultStr with
                // an empty stateCode.
                if (getResponse(httpsURLConnection.getInputStream(), stringBuffer))
                {
                    stateCode = "";
                    resultStr = stringBuffer.toString();
                    return null;
                }
                else
                {
                    httpsURLConnection.disconnect();
                    stateCode = eNetworkError;
                    return null;
                }

            }
            else
            {
                // Only 408 and 504 count as timeouts; every other non-200 code becomes
                // eNetworkError.
                if (httpsURLConnection.getResponseCode() == HttpURLConnection.HTTP_CLIENT_TIMEOUT || httpsURLConnection.getResponseCode() == HttpURLConnection.HTTP_GATEWAY_TIMEOUT)
                {
                    LogUtil.LogE(TAG + "HttpsUrlConnectPostAsync url=" + urlTemp + " getResponseCode:" + httpsURLConnection.getResponseCode());
                    httpsURLConnection.disconnect();
                    stateCode = eNetworkTimeout;
                    return null;
                }
                LogUtil.LogE(TAG + "HttpsUrlConnectPostAsync url=" + urlTemp + " getResponseCode:" + httpsURLConnection.getResponseCode());
                httpsURLConnection.disconnect();
                stateCode = eNetworkError;
                return null;
            }
        }
        catch (Exception e)
        {
            if(httpsURLConnection != null){
        	httpsURLConnection.disconnect();
            }
            // onPostExecute then reports stateCode without asking the failed connection again
            httpsURLConnection = null;
            LogUtil.LogE(TAG + "HttpsUrlConnectPostAsyncException url=" + url + ",params=" + params);
            Log.e("", "", e);
            // Any exception is reported as eNetworkTimeout with an empty result, whether it comes
            // from a bad URL, the connect or read timeout, or a stream failure.
            stateCode = eNetworkTimeout;
            resultStr = "";
        }finally{
	      // Runs after each return in the try block as well as after the catch, so every request
	      // sends one HTTP_CONNECT_STATE report: "1" for eNetworkError or eNetworkTimeout, "0"
	      // otherwise. Errors while reporting are only logged and leave stateCode and resultStr
	      // unchanged.
	      try{
		JSONObject object = new JSONObject();
	        object.put("url", url);
	        if(stateCode == eNetworkError || stateCode == eNetworkTimeout){
		  if(null != FennoLorSDK.getCommonLinstener()){
		     object.put("state", "1");
		  }
	        }else{
		  if(null != FennoLorSDK.getCommonLinstener()){
		     object.put("state", "0");
		  }
	        }
	        FennoLorSDK.getCommonLinstener().onResponse(ZLSDKStatusCode.HTTP_CONNECT_STATE, object.toString());
	      }catch(Exception e){
	        Log.e("", "", e);
		LogUtil.LogE("send http connect state eeror!");
	      }
        }
        // Reached only after the catch block, because each try branch returns from inside.
        return null;
    }
}
