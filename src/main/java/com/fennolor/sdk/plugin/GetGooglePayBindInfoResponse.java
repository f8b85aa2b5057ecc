/*
 * Handles the server reply that precedes a Google Play purchase. It closes the progress dialog and
 * reports a non-zero retcode. On success it decrypts the returned public key with the app key: if
 * that yields nothing, it clears the SDK activities and shows a payment-server toast. Otherwise it
 * posts ZLGooglePay.pay to the main thread with the product, bill and order ids. Afterwards, if a
 * current pay record exists, every bill field is non-empty and its pay_type is "googlepay", the
 * bill id is written into that record.
 */
package com.fennolor.sdk.plugin;

import android.app.Activity;
import android.util.Log;

import com.fennolor.log.ZLLog;
import com.fennolor.sdk.constant.ErrorConstant;
import com.fennolor.sdk.constant.HttpConstant;
import com.fennolor.sdk.http.HttpResponseListener;
import com.fennolor.sdk.util.JSONUtil;
import com.fennolor.sdk.util.LogUtil;
import com.fennolor.sdk.util.RSAUtil;
import com.fennolor.sdk.util.StringUtil;

import java.util.Map;

public class GetGooglePayBindInfoResponse implements HttpResponseListener
{
    /** activity */
    protected Activity mContext       = null;
    /** 支付信息  */
    protected ZLPayInfo mZLPayInfo      = null;
    
    public GetGooglePayBindInfoResponse( Activity context, ZLPayInfo payInfo )
    {
        this.mContext = context;  
        mZLPayInfo = payInfo;
    }
    
    @Override
    public void onResponse( String result )
    {
        LogUtil.LogD( "GetGooglePayBindInfoResponse=" + result );
        Map<String, String> retMap = JSONUtil.getStringMap( result );
    
        // Closed before the retcode is read, so the dialog goes away on both success and failure.
        FennoLorSDK.closeDailog();
    
        String retcode = StringUtil.formatString( retMap.get( "retcode" ) );
        if( !retcode.equals("0") )
        {
            // 打印日志
            ZLLog.getInstance()
                    .e( "30000007", "{retcode=" + retcode + "}" );

            // If checkErrorType consumes the code, no error dialog is shown here.
            if( FennoLorSDK.checkErrorType( retcode, null ) ) return;
            
            String msg="";
            if (retMap.containsKey("errormsg")) {
          	  msg = retMap.get("errormsg");
			}
            
            FennoLorSDK.showDailogError( mContext, ErrorConstant.GetErrorDesc( retcode, msg ), "", null );
            LogUtil.LogE( "GetGooglePayBindInfoResponse error: " + retcode );
            return;
        }
        
          try
        {
              String encrypted_publickey = retMap.get( "encrypted_publickey" );
              encrypted_publickey = StringUtil.formatString( encrypted_publickey );
              
              // The decrypted key is only tested for emptiness below; it is not passed to the pay
              // call.
              final String publicKey = RSAUtil.RSAShortDecode( HttpConstant.getAppKey(), encrypted_publickey );
              
              final String bill_id = StringUtil.formatString( retMap.get("bill_id") );
              final String order_id = StringUtil.formatString( retMap.get("order_id") );
              final String product_id = StringUtil.formatString( retMap.get("product_id") );
              final String amount = StringUtil.formatString( retMap.get("amount") );
              final String currency = StringUtil.formatString( retMap.get("currency") );
              final String isOfferPersonalizedStr = retMap.get("isOfferPersonalized");
              // Only the exact string "true" sets the flag; an absent value, "TRUE" or "1" all
              // give false.
              final boolean isOfferPersonalized = isOfferPersonalizedStr != null && isOfferPersonalizedStr.equals("true");
              final String oldPurchaseToken = StringUtil.formatString( retMap.get("oldPurchaseToken") );
              
              if( publicKey == null || publicKey.equals("") )
              {
                  FennoLorSDK.clearActivitys();
                  FennoLorSDK.showShortToast( FennoLorSDK.getResourceString( "error_pay_server" ) );
                  return;
              }
              
              // 打印日志
              ZLLog.getInstance().i( "30000009", "" );
              
              // The purchase is only posted here. The bill_id bookkeeping below continues on this
              // thread and does not wait for the purchase to start or finish.
              FennoLorSDK.runOnMainThread( new Runnable()
              {
                  @Override
                  public void run()
                  {
                      // 打印日志
                      String log = "{product_id=" + product_id 
                              + "," + "bill_id=" + bill_id 
                              + "," + "order_id=" + order_id 
                              + "," + "isOfferPersonalized=" + isOfferPersonalized
                              + "," + "oldPurchaseToken=" + oldPurchaseToken
                              + "}";
                      ZLLog.getInstance().i( "30000010", log );
                      
                      ZLGooglePay.getInstance().pay( mContext, product_id, bill_id, order_id, isOfferPersonalized, oldPurchaseToken );
                  }
              } );
              
              // Returning here or at the empty-field check does not undo the purchase, which has
              // already been posted.
              if( FennoLorSDK.get_curPayInfo() == null )
                  return;
              
              if( bill_id == null || bill_id.equals("") || 
                  order_id == null || order_id.equals("") || 
                  product_id == null || product_id.equals("") || 
                  amount == null || amount.equals("") || 
                  currency == null || currency.equals("") )
              {
                  return;
              }
              
              String payType = FennoLorSDK.get_curPayInfo().get( "pay_type" );
              
              // Only a googlepay record receives bill_id; records of other pay types are left
              // unchanged.
              if( payType.equals( "googlepay" ) )
              {
                  FennoLorSDK.get_curPayInfo().put( "bill_id", bill_id );
              }
              
        }
        catch( Exception e )
        {
            //日志
            ZLLog.getInstance().e( "30000008", e );
            // Exceptions from decoding or reading the reply or the pay record end in the generic
            // parameter-error dialog.
            Log.e( "", "", e );
            FennoLorSDK.showDailogError( mContext, FennoLorSDK.getResourceString( "parameter_error" ), "", null );
        }   
    }

    @Override
    public void onError(String error)
    {
        LogUtil.LogE("GetGooglePayBindInfoResponse "+error);
        // The error string is looked up as a resource name before it is displayed.
        FennoLorSDK.showDailogError(mContext , FennoLorSDK.getResourceString(error), "", null );
    }

}
