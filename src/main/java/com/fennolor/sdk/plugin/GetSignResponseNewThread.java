/*
 * Handles the signature reply in the same way as the main signature response, except that saving
 * the signature and lifetime and resuming the waiting listener happen on a newly started thread.
 * onResponse therefore returns without waiting for them. Empty or non-zero retcodes and save
 * exceptions still reset FennoLorSDK.mInitStatus and can report INIT_GET_SIG_ERROR to
 * FennoLorSDK.mListener. A network error moves to the next server through
 * HttpConstant.changeNextUrl; the retry there goes through FennoLorSDK.getSignInfo, which takes no
 * listener.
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

public class GetSignResponseNewThread implements HttpResponseListener
{
    protected Activity mContext                 = null;
    protected ZLGetHttpInfoCallbackListener zlGetHttpInfoCallbackListener   = null;

    public GetSignResponseNewThread( Activity context, ZLGetHttpInfoCallbackListener zlGetHttpInfoCallbackListener )
    {
        this.mContext = context;
        this.zlGetHttpInfoCallbackListener = zlGetHttpInfoCallbackListener;
    }

    @Override
    public void onResponse( String response )
    {
        LogUtil.LogD( "GetSignResponse=" + response );
        // Declared final so the background Runnable can read it after this method has returned.
        final Map<String, String> retMap = JSONUtil.getStringMap( response );
        
        FennoLorSDK.closeDailog();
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

            // The dialog callback sets UNINITED whatever the result, and notifies mListener only
            // on SDK_SELF_USE_DIALOG_CONFIRM.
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
            // Saving, logging and the listener call run on the new thread in that order, so the
            // listener sees the saved signature.
            Runnable runnable = new Runnable()
            {
                @Override
                public void run()
                {

                    FennoLorSDK.getAccountInfo().SaveSignature( retMap.get("sig") );
                    FennoLorSDK.getAccountInfo().SaveSignLife(retMap.get("life"));

                    // 打印日志
                    ZLLog.getInstance().i( "10000020", "{sig=" + retMap.get( "sig" ) + "}" );
                    if( zlGetHttpInfoCallbackListener != null )
                    {
                        zlGetHttpInfoCallbackListener.onResponse();
                    }
                }
            };

            // The catch below covers only creating and starting the thread. Exceptions thrown
            // inside run() stay on that thread and do not show the parameter-error dialog.
            new Thread(runnable).start();
        }
        catch( Exception e )
        {
            // 打印日志
            ZLLog.getInstance().w("10000019", e.getMessage());
            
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
        ZLLog.getInstance().d( "GetSignResponseNewThread onError" );
        FennoLorSDK.closeDailog();
        
        // changeNextUrl chooses between onNext, which retries, and onFinish, which reports the
        // failure; no error dialog is shown on this path.
        HttpConstant.changeNextUrl( new HttpConstant.UrlCallback()
        {

            @Override
            public void onNext()
            {
                // getSignInfo takes no argument, so the zlGetHttpInfoCallbackListener held by this
                // object is not handed to the retried request.
                FennoLorSDK.getSignInfo();
            }

            @Override
            public void onFinish()
            {
                // The message sent to mListener is the current server index; the status resets
                // only while init is not yet INITED.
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
