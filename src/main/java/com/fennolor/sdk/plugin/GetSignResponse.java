/*
 * Handles the reply to a signature request and ties it to the SDK init state. A successful reply
 * stores the signature and its lifetime in the account info, then resumes the waiting caller
 * through its ZLGetHttpInfoCallbackListener. An empty retcode, a non-zero retcode not consumed by
 * checkErrorType, or an exception while saving sets FennoLorSDK.mInitStatus to UNINITED and can
 * report INIT_GET_SIG_ERROR to FennoLorSDK.mListener. On a network error,
 * HttpConstant.changeNextUrl either retries with the same listener or reports the failure.
 */
package com.fennolor.sdk.plugin;

import android.app.Activity;
import android.util.Log;

import com.fennolor.log.ZLLog;
import com.fennolor.sdk.constant.ErrorConstant;
import com.fennolor.sdk.constant.HttpConstant;
import com.fennolor.sdk.constant.InitStatus;
import com.fennolor.sdk.http.HttpResponseListener;
import com.fennolor.sdk.http.ZLCallbackListener;
import com.fennolor.sdk.http.ZLGetHttpInfoCallbackListener;
import com.fennolor.sdk.http.ZLSDKStatusCode;
import com.fennolor.sdk.util.JSONUtil;
import com.fennolor.sdk.util.LogUtil;

import java.util.Map;

public class GetSignResponse implements HttpResponseListener
{
    protected Activity mContext                 = null;
    protected ZLGetHttpInfoCallbackListener zlGetHttpInfoCallbackListener   = null;

    public GetSignResponse( Activity context, ZLGetHttpInfoCallbackListener zlGetHttpInfoCallbackListener )
    {
        this.mContext = context;
        this.zlGetHttpInfoCallbackListener = zlGetHttpInfoCallbackListener;
    }

    @Override
    public void onResponse( String response )
    {
        LogUtil.LogD( "GetSignResponse=" + response );
        Map<String, String> retMap = JSONUtil.getStringMap( response );
        
        FennoLorSDK.closeDailog();
        // Read raw, without StringUtil.formatString, so null and "" are both caught by the check
        // below.
        final String retcode = retMap.get( "retcode" );
        
        // 获取sign返回回应中的retcode为空处理
        if( retcode == null || "".equals(retcode) )
        {
            // 打印日志
            ZLLog.getInstance().w( "10000018", "{retcode=}" );
            
            // An empty retcode changes state only while init is not yet INITED; after init it is
            // only logged.
            if( FennoLorSDK.mInitStatus != InitStatus.INITED )
            {
                FennoLorSDK.mInitStatus = InitStatus.UNINITED;
                if( FennoLorSDK.mListener != null )
                    FennoLorSDK.mListener.onResponse( ZLSDKStatusCode.INIT_GET_SIG_ERROR, "getSignaInf call back error!" );
            }
            
            return;
        }
        
        // 获取sign返回回应中的retcode不为0处理

        if( !retcode.equals("0") )
        {
            // 打印日志
            ZLLog.getInstance().w( "10000018", "{retcode=" + retcode + "}" );
            
            if( FennoLorSDK.checkErrorType( retcode, null ) ) return;
            
            String msg="";
            if (retMap.containsKey("errormsg")) {
          	  msg = retMap.get("errormsg");
			}

            // The dialog callback sets UNINITED whatever the dialog result, but notifies mListener
            // only when the result is SDK_SELF_USE_DIALOG_CONFIRM.
            FennoLorSDK.showDailogError( mContext, ErrorConstant.GetErrorDesc( retcode, msg ), "", new ZLCallbackListener(
                    )
            {
                @Override
                public void onResponse( ZLSDKStatusCode code, String arg )
                {
                    FennoLorSDK.mInitStatus = InitStatus.UNINITED;

                    if( ZLSDKStatusCode.SDK_SELF_USE_DIALOG_CONFIRM.equals(code) )
                    {
                        if( FennoLorSDK.mListener != null )
                            FennoLorSDK.mListener.onResponse( ZLSDKStatusCode.INIT_GET_SIG_ERROR,
                                    "getsignalinfo retcode : " + retcode );
                    }
                }
            } );
            LogUtil.LogD( "GetSignResponse error: " + retcode );
            return;
        }

        // 获取sign返回回应中的retcode为0处理
        try
        {
            // The signature and life are saved before the listener runs, so the resumed caller
            // already sees the new signature.
            FennoLorSDK.getAccountInfo().SaveSignature( retMap.get("sig") );
            FennoLorSDK.getAccountInfo().SaveSignLife( retMap.get("life") );
            
            // 打印日志
            ZLLog.getInstance().i( "10000020", "{sig=" + retMap.get( "sig" ) + "}" );
            if( zlGetHttpInfoCallbackListener != null )
            {
                zlGetHttpInfoCallbackListener.onResponse();
            }
            
        }
        catch( Exception e )
        {
            // 打印日志
            ZLLog.getInstance().w( "10000019", e.getMessage() );
            
            Log.e( "", "", e );
            // Same dialog pattern as the retcode branch, with the exception message in place of
            // the retcode.
            FennoLorSDK.showDailogError( mContext, FennoLorSDK.getResourceString( "parameter_error" ), "", new ZLCallbackListener(
                    )
            {
                @Override
                public void onResponse( ZLSDKStatusCode code, String arg )
                {
                    FennoLorSDK.mInitStatus = InitStatus.UNINITED;

                    if( ZLSDKStatusCode.SDK_SELF_USE_DIALOG_CONFIRM.equals(code) )
                    {
                        if( FennoLorSDK.mListener != null )
                            FennoLorSDK.mListener.onResponse( ZLSDKStatusCode.INIT_GET_SIG_ERROR,
                                    "getsignalinfo exception : " + e.getMessage() );
                    }
                }
            } );
        }
    }

    @Override
    public void onError( String error )
    {
        FennoLorSDK.closeDailog();
        
        // changeNextUrl decides which callback runs: onNext repeats the signature request with the
        // same listener, and onFinish reports the failure. No error dialog is shown on this path.
        HttpConstant.changeNextUrl( new HttpConstant.UrlCallback()
        {

            @Override
            public void onNext()
            {
                FennoLorSDK.getSignaInfo( zlGetHttpInfoCallbackListener );
            }

            @Override
            public void onFinish()
            {
                // The message sent to mListener is the current server index from
                // HttpConstant.getZlSvrIndex.
                if( FennoLorSDK.mInitStatus != InitStatus.INITED )
                {
                    FennoLorSDK.mInitStatus = InitStatus.UNINITED;
                    if( FennoLorSDK.mListener != null )
                        FennoLorSDK.mListener.onResponse( ZLSDKStatusCode.INIT_GET_SIG_ERROR,
                                String.valueOf( HttpConstant.getZlSvrIndex() ) );
                }
                LogUtil.LogD( "GetSignResponse getsign onError\uff01" );
            }
        } );
    }
}
