/*
 * Connects the SDK's pay interface to MiPayManager and turns every MiPayManager result into a
 * status code for FennoLorSDK.mPayListener. initPay must run first. It stores the activity and
 * registers the single callback through which all pay, consume, purchase-query and price results
 * return. order gets a webhook URL, registers the order with the platform, and then starts pay.
 * Each purchase that comes back is either cached in standAloneOwnPurchaseMap and handed to the
 * caller as JSON plus signature, or sent for a server receipt check and consumed only when that
 * check passes.
 */
package com.fennolor.sdk.pay;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.xiaomi.billingclient.api.Purchase;
import com.xiaomi.billingclient.api.SkuDetails;
import com.zalmemex.mipay.MiPayInfo;
import com.zalmemex.mipay.MiPayManager;
import com.zalmemex.mipay.listeners.MiPayCallBack;
import com.fennolor.log.ZLLog;
import com.fennolor.sdk.constant.HttpConstant;
import com.fennolor.sdk.http.HttpUtil;
import com.fennolor.sdk.http.ZLCompleteCallback;
import com.fennolor.sdk.http.ZLPayGetPriceCallbackListener;
import com.fennolor.sdk.http.ZLSDKStatusCode;
import com.fennolor.sdk.plugin.CheckPayReceiptResponse;
import com.fennolor.sdk.plugin.MiPayInitResponse;
import com.fennolor.sdk.plugin.MiPayOrderResponse;
import com.fennolor.sdk.plugin.ZLPayInfo;
import com.fennolor.sdk.plugin.FennoLorSDK;
import com.fennolor.sdk.util.DeviceUtil;
import com.fennolor.sdk.util.LogUtil;
import com.fennolor.sdk.util.StringUtil;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;

/**
 * Billing bridge for Xiaomi payments. It forwards calls to MiPayManager and turns its callbacks
 * into FennoLorSDK.mPayListener responses. It runs in two modes: stand-alone, where the caller gets
 * the purchase JSON and signature and consumes it later, or server-checked, where the receipt is verified
 * by the platform and then consumed here.
 */
public class MiPay implements IZLPay{
    private static final String TAG = "MiPay";

    /**
     * Set only by initPay. The callbacks use it for receipt checks and the pending dialog, and
     * order uses it to launch pay, so those paths need initPay to have run first.
     */
    private Activity mActivity;
    /**
     * When non-empty, getWebHookUrl returns it directly and skips the init request to the
     * platform.
     */
    private String mWebHookUrl;

    /**
     * volatile is required by the double-checked locking in getInstance: a thread that skips the
     * synchronized block still sees a fully constructed instance.
     */
    private volatile static MiPay mInstance = null;

    public static MiPay getInstance() {
        if (mInstance == null) {
            synchronized (MiPay.class) {
                if (mInstance == null) {
                    mInstance = new MiPay();
                }
            }
        }
        return mInstance;
    }

    // 独立调用时，按订单号缓存Purchase
    private final HashMap<String, Purchase> standAloneOwnPurchaseMap = new HashMap<>();

    // 查询商品价格的回调
    private static ZLPayGetPriceCallbackListener mZLPayGetPriceCallbackListener = null;

    /**
     * Registers one MiPayCallBack object for the life of the bridge. Each of its methods maps a
     * numeric state from MiPayManager to a ZLSDKStatusCode and never lets an exception escape back
     * into the manager.
     */
    @Override
    public void initPay(final Activity activity) {
        ZLLog.getInstance().i("30000001","");
        LogUtil.LogI(TAG + "initPay start!");
        this.mActivity = activity;

        MiPayManager.getInstance().initPay(mActivity, new MiPayCallBack() {
            @Override
            public void onPayInit(int state) {
                ZLLog.getInstance().i("30000003","{state=" + state + "}");
                    // The purchase query runs for every state value, failures included, so
                    // existing purchases are re-examined through onQueryPurchasedList on each
                    // initPay.
                    LogUtil.LogI(TAG + "google pay init state = " + state);
                    // 支付初始化完成，查询缓存订单
                    MiPayManager.getInstance().queryPayPurchases(mActivity);
            }

            @Override
            public void onConsume(int state, Purchase purchase) {
                LogUtil.LogI(TAG + " onConsume state = " + state);
                try {
                    if(purchase != null){
                        String billPayId = purchase.getObfuscatedAccountId();
                        String orderId = purchase.getObfuscatedProfileId();

                        // States 0 and 10 both report PAY_CONSUME_SUCCESS, and -1 and 11 both
                        // report PAY_CONSUME_FAIL. Any other state is only logged and the listener
                        // hears nothing. A null purchase is also only logged.
                        switch (state) {
                            case 0:
                                //消耗订单成功
                                ZLLog.getInstance().i("30000027","{billId=" + billPayId + ",orderId=" + orderId + "}");
                                LogUtil.LogI(TAG + "onConsume success!");
                                if(FennoLorSDK.mPayListener!=null) {
                                    FennoLorSDK.mPayListener.onResponse(ZLSDKStatusCode.PAY_CONSUME_SUCCESS, purchase.getObfuscatedAccountId(), purchase.getObfuscatedProfileId());
                                }
                                break;
                            case -1:
                                //消耗订单失败
                                ZLLog.getInstance().e("30000026","{billId=" + billPayId + ",orderId=" + orderId + "}");
                                if(FennoLorSDK.mPayListener!=null) {
                                    FennoLorSDK.mPayListener.onResponse(ZLSDKStatusCode.PAY_CONSUME_FAIL,purchase.getObfuscatedAccountId(),purchase.getObfuscatedProfileId());
                                }
                                LogUtil.LogE(TAG + "onConsume failed pay success and can not buy again!");
                                break;
                            case 10:
                                //消耗订单成功通知
                                if(FennoLorSDK.mPayListener!=null) {
                                    FennoLorSDK.mPayListener.onResponse(ZLSDKStatusCode.PAY_CONSUME_SUCCESS, purchase.getObfuscatedAccountId(), purchase.getObfuscatedProfileId());
                                }
                                LogUtil.LogE(TAG + "onConsume success notice!");
                                break;
                            case 11:
                                //消耗订单失败通知
                                if(FennoLorSDK.mPayListener!=null) {
                                    FennoLorSDK.mPayListener.onResponse(ZLSDKStatusCode.PAY_CONSUME_FAIL,purchase.getObfuscatedAccountId(),purchase.getObfuscatedProfileId());
                                }
                                LogUtil.LogE(TAG + "onConsume notice failed pay success and can not buy again!");
                                break;
                            default:
                                ZLLog.getInstance().e("30000024","{state="+state+",billId=" + billPayId + ",orderId=" + orderId + "}");
                                // 消耗失败
                                LogUtil.LogE(TAG + "onConsume other error!");
                                break;
                        }
                    }else{
                        ZLLog.getInstance().e("30000024","onConsume purchase getAccountIdentifiers is empty!");
                        LogUtil.LogE(TAG + "onConsume purchase getAccountIdentifiers is empty!");
                    }
                } catch (Exception e) {
                    ZLLog.getInstance().e("30000025",e);
                    Log.e("","",e);
                    LogUtil.LogE(TAG + " onConsume error!");
                }
            }

            @Override
            public void onQueryPurchasedList(List<Purchase> purchaseList) {
                // 查询缓存订单回调
                if(purchaseList !=null && purchaseList.size() >0){
                    ZLLog.getInstance().i("30000017","{purchaseListSize=" + purchaseList.size() + "}");
                    LogUtil.LogI(TAG + " onQueryPurchasedList purchaseList size = " + purchaseList.size());
                    for(Purchase purchase : purchaseList){
                        // The mode is read per purchase. In stand-alone mode the purchase is
                        // cached under getOrderId and returned as JSON and signature for a later
                        // consumePurchaseStandAlone. Otherwise it goes straight to
                        // checkPurchaseReceipt without the PAY_SUCCESS that onPay sends first.
                        if(FennoLorSDK.isSdkStandAlone()){
                            // 缓存进队列
                            standAloneOwnPurchaseMap.put(purchase.getOrderId(), purchase);
                            callStandAloneClient(purchase);
                        }else {
                            checkPurchaseReceipt(mActivity, purchase);
                        }
                    }
                }else{
                    ZLLog.getInstance().e("30000016","");
                    LogUtil.LogE(TAG + " onQueryPurchasedList purchaseList empty!");
                }
            }



            @Override
            public void onQueryDetailsList(List<SkuDetails> skuDetailsList) {

                try {
                    // A fresh map is built per callback, and a null or empty list still delivers
                    // an empty map to the listener. A repeated SKU keeps its last price. For
                    // example, details for "gem_1" at "$0.99" and "gem_5" at "$4.99" yield
                    // {gem_1=$0.99, gem_5=$4.99}.
                    HashMap<String, String> prices = new HashMap<String, String>();

                    if (skuDetailsList != null && skuDetailsList.size() > 0) {
                        LogUtil.LogI(TAG + "onQueryDetailsList list size = !" + skuDetailsList.size());

                        for (SkuDetails skuDetails : skuDetailsList) {
                            prices.put(skuDetails.getSku(), skuDetails.getPrice());
                        }
                    }

                    ZLLog.getInstance().i("30000032",prices.toString());

                    // The listener is a static field replaced by each getProductPrice or
                    // getSUBSProductPrice call. A result from an earlier query therefore goes to
                    // whichever listener was registered last.
                    if (mZLPayGetPriceCallbackListener != null) {
                        mZLPayGetPriceCallbackListener.onGetPriceCallBack(prices);
                    }
                } catch (Exception e) {
                    ZLLog.getInstance().e("30000031",e);
                    LogUtil.LogE(TAG + "onQueryProduct 解析异常了");
                    Log.e("","",e);
                }
            }

            @Override
            public void onPay(int state, Purchase purchase, MiPayInfo payInfo) {
                LogUtil.LogI(TAG + " onPay state = " + state);
                // 返回支付结果
                String billId = "";
                String orderId = "";
                try {
                    int size = 0;
                    // The purchase takes precedence over payInfo. Quantity comes only from a
                    // purchase, so a failure that carries only payInfo logs quantity 0 with
                    // payInfo's ids.
                    if (purchase != null) {
                        billId = purchase.getObfuscatedAccountId();
                        orderId = purchase.getObfuscatedProfileId();
                        size = purchase.getQuantity();
                    } else if (payInfo != null) {
                        billId = payInfo.getObfuscatedAccountId();
                        orderId = payInfo.getObfuscatedProfileId();
                    }

                    // Nulls become "" so listeners and the log strings never receive null ids.
                    if (billId == null) {
                        billId = "";
                    }

                    if (orderId == null) {
                        orderId = "";
                    }

                    switch (state) {
                        case -1://支付失败
                            if (payInfo != null) {
                                ZLLog.getInstance().e("30000011","{code="+payInfo.getMsgCode()+",info="+payInfo.getMsgInfo()+"}");
                            }

                            if (FennoLorSDK.mPayListener != null) {
                                FennoLorSDK.mPayListener.onResponse(ZLSDKStatusCode.PAY_FAIL, billId, orderId);
                            }
                            break;
                        case 0: {
                            // 购买成功
                            ZLLog.getInstance().i("30000014","{billId="+billId+",orderId="+orderId+",quantity="+size+"}");
                            LogUtil.LogI(TAG + "onPay SUCCESS billId = " + billId + "  orderId = " + orderId);
                            // Success without a Purchase is downgraded to PAY_FAIL, because there
                            // is nothing to verify, cache or consume.
                            if (purchase != null) {
                                // In stand-alone mode the listener gets the purchase JSON and
                                // signature instead of bill and order ids.
                                if (FennoLorSDK.isSdkStandAlone()) {
                                    // ----------独立sdk调用-----------
                                    // 缓存进队列
                                    standAloneOwnPurchaseMap.put(purchase.getOrderId(), purchase);
                                    callStandAloneClient(purchase);
                                } else {
                                    // In server mode PAY_SUCCESS is reported before the receipt is
                                    // verified. The consume outcome arrives later through
                                    // onConsume, and only if the server accepts the receipt.
                                    if (FennoLorSDK.mPayListener != null) {
                                        FennoLorSDK.mPayListener.onResponse(ZLSDKStatusCode.PAY_SUCCESS, billId, orderId);
                                    }
                                    checkPurchaseReceipt(mActivity, purchase);
                                }
                            } else {
                                if (FennoLorSDK.mPayListener != null) {
                                    FennoLorSDK.mPayListener.onResponse(ZLSDKStatusCode.PAY_FAIL, billId, orderId);
                                }
                            }

                            break;
                        }
                        case -2://支付取消
                            LogUtil.LogI(TAG + "onPay cancel billid = " + billId + "  orderId = " + orderId);
                            if (FennoLorSDK.mPayListener != null) {
                                FennoLorSDK.mPayListener.onResponse(ZLSDKStatusCode.PAY_CANCEL, billId, orderId);
                            }
                            break;
                        case 1:
                            // 支付中
                            if (FennoLorSDK.mPayListener != null) {
                                FennoLorSDK.mPayListener.onResponse(ZLSDKStatusCode.PAY_PENDING, billId, orderId);
                            }
                            // Besides reporting PAY_PENDING, this shows a waiting dialog on the
                            // activity stored by initPay.
                            FennoLorSDK.showDailogWithType(mActivity, FennoLorSDK.getResourceString("info_pay_waiting"),null);
                            break;
                        case -3:
                            // 已拥有该商品
                            LogUtil.LogI(TAG + "onPay own product billId = " + billId + "  orderId = " + orderId);
                            // An already-owned product follows the same split as success.
                            // Stand-alone mode reports PAY_OWN_PURCHASE instead of PAY_SUCCESS,
                            // while server mode is identical to state 0, including the same log
                            // event.
                            if (purchase != null) {
                                if (FennoLorSDK.isSdkStandAlone()) {
                                    // ----------独立sdk调用-----------
                                    // 缓存到队列中
                                    standAloneOwnPurchaseMap.put(purchase.getOrderId(), purchase);
                                    callStandAloneOwnPurchase(purchase);
                                } else {
                                    if (FennoLorSDK.mPayListener != null) {
                                        ZLLog.getInstance().i("30000014","{billId="+billId+",orderId="+orderId+",quantity="+size+"}");
                                        FennoLorSDK.mPayListener.onResponse(ZLSDKStatusCode.PAY_SUCCESS, billId, orderId);
                                    }
                                    // 向服务器验证订单
                                    checkPurchaseReceipt(mActivity, purchase);
                                }
                            } else {
                                if (FennoLorSDK.mPayListener != null) {
                                    FennoLorSDK.mPayListener.onResponse(ZLSDKStatusCode.PAY_FAIL, billId, orderId);
                                }
                            }
                            break;
                        case -4:
                            // 版本过低
                            FennoLorSDK.showShortToast(FennoLorSDK.getResourceString("googleplay_version_too_low"));
                            if (FennoLorSDK.mPayListener != null) {
                                FennoLorSDK.mPayListener.onResponse(ZLSDKStatusCode.PAY_FAIL, billId, orderId);
                            }
                            break;
                        default:
                            // 未知异常
                            ZLLog.getInstance().e("30000012","{state="+state+"}");
                            LogUtil.LogE(TAG + "onPay not know error! billId = " + billId + "  orderId = " + orderId);
                            break;
                    }

                } catch (Exception e) {
                    // Any exception in the switch ends in PAY_FAIL, carrying the ids gathered
                    // before it was thrown, or "" if none were.
                    Log.e("","",e);
                    ZLLog.getInstance().e("30000013",e);
                    LogUtil.LogI(TAG + " onPay catch error! error msg = " + e.getMessage());
                    if (FennoLorSDK.mPayListener != null) {
                        FennoLorSDK.mPayListener.onResponse(ZLSDKStatusCode.PAY_FAIL, billId, orderId);
                    }
                }
            }
        });
    }

    /**
     * Supplies the webhook URL to the callback. It uses the mWebHookUrl field when that is
     * non-empty, and otherwise hands the callback to a MiPayInitResponse for an init request to
     * the platform.
     */
    private void getWebHookUrl(MiPayInitResponse.MiPayInitCallback callback){
        if(!TextUtils.isEmpty(mWebHookUrl)){
            callback.onResult(mWebHookUrl);
        }else {
            // 向支付平台请求小米支付初始化参数
            final Hashtable paramTable = StringUtil.ofTable( "appid", HttpConstant.getZlAppId(),"sig", FennoLorSDK.getLocalSignature(),"device_uuid", FennoLorSDK.getDeviceId());
            final MiPayInitResponse response = new MiPayInitResponse(FennoLorSDK.getCurContext(),callback);
            // The HTTP request is started from the UI thread of the SDK's current context.
            FennoLorSDK.getCurContext().runOnUiThread(new Runnable() {
                public void run() {
                    HttpUtil.httpPostAsync(HttpConstant.getZlSvrUrl() + "/account2/xiaomiPayInit", paramTable, response);
                }
            });
        }
    }

    // 向支付平台下单，成功后拉起支付
    @Override
    public void order(final ZLPayInfo payInfo) {
        // Two requests run in sequence. First the webhook URL is obtained, then the order is
        // posted, and only the order response's onOrderPay launches the payment. A failure at
        // either step means pay is never called from here.
        getWebHookUrl(new MiPayInitResponse.MiPayInitCallback() {
            @Override
            public void onResult(String webHookUrl) {
                // The URL is given to MiPayManager before the order request, so it is in place
                // when pay starts.
                MiPayManager.getInstance().setWebHookUrl(webHookUrl);
                // 支付平台，向研发方下单
                final Hashtable paramTable = StringUtil.ofTable("appid", HttpConstant.getZlAppId(),
                        "userid", payInfo.getOpenid(), "roleid", payInfo.getRoleId(), "sig", FennoLorSDK.getLocalSignature(),
                        "token", FennoLorSDK.getAccessToken(), "order_id", payInfo.getOrderId(), "server_id", payInfo.getServer_id(),
                        "product_id", payInfo.getProduct_id(), "amount", payInfo.getAmount(), "currency", payInfo.getCurrency(),
                        "pay_type", "xiaomi", "callback_url", payInfo.getGm_callback_url(), "device_uuid", FennoLorSDK.getDeviceId(),
                        "device_type", DeviceUtil.getDeviceType(FennoLorSDK.getCurContext()), "device_os", DeviceUtil.getAndroidSysVersion(),
                        "ext_info", payInfo.getExtInfo()
                );

                // 保存当前支付参数
                FennoLorSDK.set_curPayInfo(paramTable);

                // The log receives a copy with the token removed, while paramTable, which is also
                // saved as the current pay info and posted, keeps it.
                ZLLog.getInstance().i("30000006",withoutToken(paramTable).toString());
                final MiPayOrderResponse response = new MiPayOrderResponse(FennoLorSDK.getCurContext(), payInfo, new MiPayOrderResponse.MiPayOrderCallback() {
                    @Override
                    public void onOrderPay(String billId, String orderId, String productId) {
                        // Uses the activity stored by initPay, passes autoConsume false and an
                        // empty ext_info. Consumption in this class goes through consumePurchase
                        // after a passing receipt check, or through consumePurchaseStandAlone.
                        pay(mActivity, productId, billId, orderId, false, "");
                    }
                });
                FennoLorSDK.getCurContext().runOnUiThread(new Runnable() {
                    public void run() {
                        HttpUtil.httpPostAsync(HttpConstant.getZlSvrUrl() + "/account2/getXiaoMiBillidWithUserId", paramTable, response);
                    }
                });
            }
        });

    }

    /**
     * Does nothing. Purchase outcomes reach this class through the MiPayCallBack registered in
     * initPay, not through activity results.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void queryPayPurchases(final Activity activity){
        // This is the same query initPay issues after init, so callers can trigger another scan of
        // existing purchases at any time.
        LogUtil.LogI(TAG + "queryGooglePayPurchases start!");
        // 查询缓存订单，结果回调 onQueryPurchasedList
        MiPayManager.getInstance().queryPayPurchases(activity);
    }

    @Override
    public void pay(final Activity activity, final String productId, final String billId, final String orderId, final boolean autoConsume, String ext_info) {
        LogUtil.LogI(TAG + "pay start!");

        // Arguments are reordered for the manager: billId, orderId, productId, whereas this method
        // receives productId first.
        MiPayManager.getInstance().pay(activity, billId, orderId, productId, autoConsume, ext_info);
    }

    /**
     * Called only after a receipt check returns true. The ids default to "" in the log when
     * purchase is null, and the consume result arrives at onConsume.
     */
    private void consumePurchase(Activity activity, Purchase purchase){
        LogUtil.LogI(TAG + "consumePurchase start!");
        String billId = "";
        String orderId = "";
        if(purchase != null){
            billId = purchase.getObfuscatedAccountId();
            orderId = purchase.getObfuscatedProfileId();
        }
        ZLLog.getInstance().i("30000023","{billId="+billId+",orderId="+orderId+"}");
        // 消耗订单
        MiPayManager.getInstance().consumePurchase(activity, purchase);
    }

    @Override
    public void getProductPrice(final Activity activity, List<String> productIdList, ZLPayGetPriceCallbackListener listener){
        LogUtil.LogI(TAG + "getProductPrice start!");
        // A null listener means no query is made and nothing is ever called back. A non-null one
        // replaces the static listener shared by both price methods.
        if(listener!=null){
            mZLPayGetPriceCallbackListener = listener;
            // 查询商品定价时，回调 onQueryDetailsList（inApp，subs通用）
            MiPayManager.getInstance().queryProductDetails(activity, "inapp",productIdList);
        }else{
            LogUtil.LogE(TAG + "getProductPrice ZLPayGetPriceCallbackListener is error!");
        }
    }

    @Override
    public void getSUBSProductPrice(final Activity activity, List<String> productIdList, ZLPayGetPriceCallbackListener listener){
        LogUtil.LogI(TAG + "getSUBSProductPrice start!");
        if(listener!=null){
            // Same flow as getProductPrice, but it queries the "subs" product type. Its results
            // arrive in the same onQueryDetailsList and go to the same static listener.
            mZLPayGetPriceCallbackListener = listener;
            // 查询商品定价时，回调 onQueryDetailsList（inApp，subs通用）
            MiPayManager.getInstance().queryProductDetails(activity, "subs",productIdList);
        }else{
            LogUtil.LogE(TAG + "getSUBSProductPrice ZLPayGetPriceCallbackListener is error!");
        }
    }

    // 日志用的参数副本，去掉访问令牌
    private static Hashtable withoutToken(Hashtable paramTable){
        // The copy lets the log drop the token while the caller's table, which is still posted
        // with the request, keeps it.
        Hashtable logTable = new Hashtable(paramTable);
        logTable.remove("token");
        return logTable;
    }

    /**
     * 验证订单信息，正常的订单流程不能先消耗，需要验证后消耗
     * @param mActivity
     * @param purchase
     */
    private void checkPurchaseReceipt(final Activity mActivity, final Purchase purchase){
        // Sends the purchase token and ids to the platform for verification and consumes the
        // purchase only when the response reports success.
        LogUtil.LogI(TAG + "checkPurchaseReceipt start!");

        // The user id comes from the SDK's current login, not from the pay info. Only the first
        // SKU is sent, so the purchase must carry at least one.
        final Hashtable paramTable = StringUtil.ofTable("appid", HttpConstant.getZlAppId(), "userid", FennoLorSDK.getUserId(),
                "sig", FennoLorSDK.getLocalSignature(), "token", FennoLorSDK.getAccessToken(),
                "bill_id", purchase.getObfuscatedAccountId(), "purchase_token", purchase.getPurchaseToken(),"product_id",
                purchase.getSkus().get(0), "order_id", purchase.getObfuscatedProfileId(),"device_uuid",FennoLorSDK.getDeviceId());

        Hashtable logTable = withoutToken(paramTable);
        ZLLog.getInstance().i("30000018",logTable.toString());
        LogUtil.LogE(TAG + "谷歌支付成功！ paramTable內容："+logTable);

        // A false result does nothing further here. The purchase stays unconsumed, and the
        // listener gets no consume status for it.
        final CheckPayReceiptResponse response = new CheckPayReceiptResponse(mActivity, new ZLCompleteCallback() {
            @Override
            public void onComplete(boolean result) {
                if (result) {
                    // 验证成功后消耗订单
                    consumePurchase(mActivity, purchase);
                }
            }
        });
        // The parameter mActivity shadows the field. The request is started on the UI thread of
        // the activity passed in.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                HttpUtil.httpPostAsync(HttpConstant.getZlSvrUrl() + "/account2/checkXiaoMiReceiptWithUserId", paramTable, response);
                LogUtil.LogE(TAG + "發起驗單流程！");
            }
        });
    }

    // 独立调用时，把签名回调给调用方
    private void callStandAloneClient(final Purchase purchase) {
        // As ZLGooglePay does: the purchase JSON in the bill id slot and its signature in the order
        // id slot. The JSON holds the order id, under which standAloneOwnPurchaseMap keeps the
        // purchase for consumePurchaseStandAlone.
        LogUtil.LogI(TAG + "callStandAloneClient start!");
        // If no listener is set the JSON and signature are dropped, but the caller has already
        // cached the purchase, so it can still be consumed by order id.
        if (FennoLorSDK.mPayListener != null) {
            FennoLorSDK.mPayListener.onResponse(ZLSDKStatusCode.PAY_SUCCESS, purchase.getOriginalJson(), purchase.getSignature());
        }
    }

    /**
     * Same hand-off as callStandAloneClient, but with PAY_OWN_PURCHASE, so the caller can tell an
     * already-owned product from a new purchase.
     */
    private void callStandAloneOwnPurchase(Purchase purchase){
        LogUtil.LogI(TAG + "callStandAloneOwnPurchase start!");
        if (FennoLorSDK.mPayListener != null) {
            FennoLorSDK.mPayListener.onResponse(ZLSDKStatusCode.PAY_OWN_PURCHASE, purchase.getOriginalJson(), purchase.getSignature());
        }
    }

    /**
     * 独立调用时，消耗缓存的订单
     * @param productIdentifier
     */
    @Override
    public void consumePurchaseStandAlone(Activity activity, String productIdentifier){
        // The identifier must be the purchase's getOrderId value, since that is the key used when
        // caching. A null or empty identifier is only logged. An empty map or an unknown key
        // reports PAY_CONSUME_FAIL with the identifier and an error text. A found purchase's
        // result comes through onConsume.
        LogUtil.LogI(TAG + "consumePurchaseStandAlone start!");
        if (productIdentifier != null && !TextUtils.isEmpty(productIdentifier)) {
            if (standAloneOwnPurchaseMap.size() > 0) {
                Purchase purchase = standAloneOwnPurchaseMap.get(productIdentifier);
                if(purchase != null){
                    MiPayManager.getInstance().consumePurchase(activity,purchase);
                }else{
                    LogUtil.LogE(TAG + " consumePurchaseStandAlone consumePurchase is null!");
                    if (FennoLorSDK.mPayListener != null) {
                        FennoLorSDK.mPayListener.onResponse(ZLSDKStatusCode.PAY_CONSUME_FAIL, productIdentifier, "consumePurchase params error!");
                    }
                }
            }else{
                LogUtil.LogE(TAG + " consumePurchaseStandAlone standAloneOwnPurchaseMap error!");
                if (FennoLorSDK.mPayListener != null) {
                    FennoLorSDK.mPayListener.onResponse(ZLSDKStatusCode.PAY_CONSUME_FAIL, productIdentifier, "consumePurchase params error!");
                }
            }
        }else{
            LogUtil.LogE(TAG + " consumePurchaseStandAlone purchaseOrderId error!");
        }
    }

    /**
     * 根据服务器返回的错误码判断结果
     * @param errorCode
     * @return
     */
    @Override
    public boolean checkPayErrorCode(String errorCode){

        LogUtil.LogI(TAG + "checkPayErrorCode errorcode = " + errorCode);
        // ret starts as true, so any code not listed also returns true. The codes returning false
        // are 10071, 10123, 10125, 10126, 10266, 10268 and 9999. For example, "10044" gives true,
        // "10123" gives false and an unlisted "12345" gives true.
        boolean ret = true;
        if(errorCode.equals("0")){
            ret = true;
        }else if(errorCode.equals("10071")){
            LogUtil.LogE(TAG + "checkPayErrorCode error:token change error");
            ret = false;
        }else if(errorCode.equals("10174")){
            LogUtil.LogE(TAG + "checkPayErrorCode error:no Player ID bound with this account");
            ret = true;
        }else if(errorCode.equals("10035")){
            LogUtil.LogE(TAG + "checkPayErrorCode error:billid not exist");
            ret = true;
        }else if(errorCode.equals("10037")){
            LogUtil.LogE(TAG + "checkPayErrorCode error:receipt check invalid");
            ret = true;
        }else if(errorCode.equals("10039")){
            LogUtil.LogE(TAG + "checkPayErrorCode error:receipt match other billid");
            ret = true;
        }else if(errorCode.equals("10041")){
            LogUtil.LogE(TAG + "checkPayErrorCode error:product id invalid");
            ret = true;
        }else if(errorCode.equals("10044")){
            LogUtil.LogE(TAG + "checkPayErrorCode error:receipt already check success");
            ret = true;
        }else if(errorCode.equals("10122")){
            LogUtil.LogE(TAG + "checkPayErrorCode error:mipay signature error");
            ret = true;
        }else if(errorCode.equals("10123")){
            LogUtil.LogE(TAG + "checkPayErrorCode error:mipay server no reply error");
            ret = false;
        }else if(errorCode.equals("10124")){
            LogUtil.LogE(TAG + "checkPayErrorCode error:mipay payload invalid error");
            ret = true;
        }else if(errorCode.equals("10125")){
            LogUtil.LogE(TAG + "checkPayErrorCode error:mipay procedure error");
            ret = false;
        }else if(errorCode.equals("10126")){
            LogUtil.LogE(TAG + "checkPayErrorCode error:mipay failed already exist error");
            ret = false;
        }else if(errorCode.equals("10139")){
            LogUtil.LogE(TAG + "checkPayErrorCode error:mipay packageName error");
            ret = true;
        }else if(errorCode.equals("10140")){
            LogUtil.LogE(TAG + "checkPayErrorCode error:mipay parse data error");
            ret = true;
        }else if(errorCode.equals("10141")){
            LogUtil.LogE(TAG + "checkPayErrorCode error:mipay product already consume error");
            ret = true;
        }else if(errorCode.equals("10266")){
            LogUtil.LogE(TAG + " xiaomipay server reply error");
            ret = false;
        }else if(errorCode.equals("10268")){
            LogUtil.LogE(TAG + " xiaomipay procedure error");
            ret = false;
        }else if(errorCode.equals("9999")){
            LogUtil.LogE(TAG + "checkPayErrorCode error:reserved server error");
            ret = false;
        }
        return ret;
    }

}
