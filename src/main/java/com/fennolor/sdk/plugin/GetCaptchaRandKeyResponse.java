/*
 * Handles the server reply that carries a random value, the first step of requesting a
 * verification code. On success it waits for FennoLorSDK.checkSignature to call back, then
 * RSA-encodes, under the app key, a time-based password derived from that value. It builds the
 * captcha request parameters and posts them asynchronously from the UI thread, passing the reply
 * on to a GetCaptchaResponse. The constructor decides which GetCaptchaResponse is built: one
 * carries a completion callback and a caller-given URL, the other a button and a fixed SMS
 * endpoint. A failed retcode closes the progress dialog and shows an error dialog.
 */
package com.fennolor.sdk.plugin;

import android.app.Activity;
import android.util.Log;
import android.widget.Button;

import com.fennolor.sdk.constant.ErrorConstant;
import com.fennolor.sdk.constant.HttpConstant;
import com.fennolor.sdk.http.HttpResponseListener;
import com.fennolor.sdk.http.HttpUtil;
import com.fennolor.sdk.http.ZLCallbackListener;
import com.fennolor.sdk.http.ZLGetHttpInfoCallbackListener;
import com.fennolor.sdk.util.JSONUtil;
import com.fennolor.sdk.util.LogUtil;
import com.fennolor.sdk.util.RSAUtil;
import com.fennolor.sdk.util.StringUtil;

import java.util.Hashtable;
import java.util.Map;

public class GetCaptchaRandKeyResponse implements HttpResponseListener
{
    protected Activity      mContext                = null;
    protected String        verifycode_get_url      = null;
    protected String        username                = null;
    protected String        cellPhone               = null;
    protected String        account_type            = null;
    protected String        getCaptchaType          = null;
    /**
     * Whether this is null decides the branch inside onResponse; the button constructor never sets
     * it, so the button path is chosen.
     */
    protected ZLCallbackListener  complete_callback       = null;
    protected Button        mGetCaptchaButton       = null;

    public GetCaptchaRandKeyResponse( Activity context, String username, String cellPhone, String account_type, String verifycode_get_url,
        String getCaptchaType, ZLCallbackListener complete_callback )
    {
        this.mContext = context;
        this.verifycode_get_url = verifycode_get_url;
        this.cellPhone = cellPhone;
        this.account_type = account_type;
        this.getCaptchaType = getCaptchaType;
        this.username = username;
        this.complete_callback = complete_callback;
    }
    
    /**
     * Fixes the endpoint to the SMS captcha path and the account type to "cellphone", and leaves
     * complete_callback null, so a button-driven GetCaptchaResponse is built later.
     */
    public GetCaptchaRandKeyResponse( Activity context, String username, String cellPhone, Button getCaptchaButton,
            String getCaptchaType )
    {
        this.mContext = context;
        this.verifycode_get_url = "/api/get_sms_captcha";
        this.cellPhone = cellPhone;
        this.account_type = "cellphone";
        this.getCaptchaType = getCaptchaType;
        this.username = username;
        this.mGetCaptchaButton = getCaptchaButton;
    }

    @Override
    public void onResponse( final String result )
    {
    	/*错误返回处理*/
    	LogUtil.LogD( "GetCaptchaRandKeyResponse=" + result );
    	final Map<String, String> retMap = JSONUtil.getStringMap( result );
    	String retcode = StringUtil.formatString( retMap.get( "retcode" ) );
    	
        // Any retcode other than "0" ends here. Code "10016" gets its own message, but only when
        // the context is the register-account activity. Otherwise FennoLorSDK.checkErrorType may
        // consume the code and stop. Failing that, the server errormsg, or "" when absent, goes to
        // ErrorConstant.GetErrorDesc.
        if( !retcode.equals("0") )
        {
            FennoLorSDK.closeDailog();
            if( retcode.equals("10016") && mContext instanceof ZLSDKRegisterFennolorAccountActivity)
            {
            	FennoLorSDK.showDailogError( mContext, FennoLorSDK.getResourceString("error_guest_bind_email_used"), "", null);
                return;
        	}
            
              if( FennoLorSDK.checkErrorType( retcode, null ) ) return;
              
              String msg="";
              if (retMap.containsKey("errormsg")) {
            	  msg = retMap.get("errormsg");
			}
              FennoLorSDK.showDailogError( mContext, ErrorConstant.GetErrorDesc( retcode, msg ), "", null );
              LogUtil.LogD( "GetCaptchaRandKeyResponse error: " + retcode );
              return;
        }
        
        // The request is built only inside this callback, so nothing is sent until checkSignature
        // invokes onResponse.
        FennoLorSDK.checkSignature( new ZLGetHttpInfoCallbackListener()
    	{
    		@Override
    		public void onResponse() 
    		{
		    	try 
		    	{
		    		//读取回应中的rand的值，使用RSA加密
		    		String rand = retMap.get( "rand" );
		    		if( rand == null || "".equals( rand ) )
		    		{
		    			FennoLorSDK.closeDailog();
		    			FennoLorSDK.showDailogError( mContext, FennoLorSDK.getResourceString( "parameter_error" ), "", null );
	            		return;
	            	}
		    		
		    		String s_appKey = HttpConstant.getAppKey();
		    		String s_passwd = RSAUtil.getPasswordWithTime(rand);
		    		// rand_sign is the RSA encoding, under the app key, of a password RSAUtil
		    		// derives from rand; a missing or empty rand has already stopped the flow with
		    		// a parameter error.
		    		final String rand_sign = RSAUtil.RSAEncode( s_appKey, s_passwd );
	    		
		            // ofTable takes alternating keys and values. The phone number is stored under
		            // the account_type value itself as its key, so with the button constructor it
		            // is sent as "cellphone".
		            final Hashtable<String, String> paramTable = StringUtil.ofTable(
		            		"appid", HttpConstant.getZlAppId(),
		            		account_type, cellPhone,
		            		"rand_sign", rand_sign,
		            		"operation_name", getCaptchaType,
		            		"username", username,
		                    "device_uuid", FennoLorSDK.getDeviceId(),
		                    "sig", FennoLorSDK.getLocalSignature() );
		            
		            if( complete_callback != null )
                    {
                        final GetCaptchaResponse response = new GetCaptchaResponse(
                                mContext, complete_callback, account_type );

                        // The two branches differ only in which GetCaptchaResponse constructor is
                        // used; in both, the asynchronous post is started from inside
                        // runOnUiThread.
                        mContext.runOnUiThread( new Runnable(){
                          @Override
                          public void run()
                          {
                              HttpUtil.httpPostAsync( HttpConstant.getZlSvrUrl() + verifycode_get_url, paramTable,
                                      response );
                          }
                      } );  
                    }
                    else
                    {
                        final GetCaptchaResponse response = new GetCaptchaResponse(
                                mContext, mGetCaptchaButton, account_type );

                        mContext.runOnUiThread( new Runnable(){
                          @Override
                          public void run()
                          {
                              HttpUtil.httpPostAsync( HttpConstant.getZlSvrUrl() + verifycode_get_url, paramTable,
                                      response );
                          }
                      } );  
                    }
                    
		        } 
		    	catch( Exception e ) 
		        {
		        	// Any exception while signing or building parameters closes the dialog and
		        	// shows the generic parameter error, and no request is sent.
		        	FennoLorSDK.closeDailog();
		        	Log.e( "", "", e );
		        	FennoLorSDK.showDailogError( mContext, FennoLorSDK.getResourceString( "parameter_error" ), "", null );
		        }
    		}
    	} );
    }

    @Override
    public void onError( String error )
    {
        // The incoming error string is used as a resource name and replaced by its localized text;
        // this path does not close the progress dialog.
        error = FennoLorSDK.getResourceString( error );
        FennoLorSDK.showDailogError( mContext, error, "", null );
    }
}
