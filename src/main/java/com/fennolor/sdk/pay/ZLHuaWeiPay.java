/*
 * Drives consumable purchases through Huawei In-App Purchases and the game's own server. A
 * purchase starts in order, which posts the order to the server; the response callback calls pay,
 * which opens the Huawei checkout with the bill id as developer payload and comes back through
 * onActivityResult. Paid or still-owned purchases go through deliverProduct to server receipt
 * checking and then consumption, and outcomes are reported to FennoLorSDK.mPayListener. The
 * singleton keeps the activity given to initPay, which order, deliverProduct, receipt checking and
 * onActivityResult rely on, so initPay must run first.
 */
package com.fennolor.sdk.pay;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;
import android.text.TextUtils;

import com.huawei.hmf.tasks.OnFailureListener;
import com.huawei.hmf.tasks.OnSuccessListener;
import com.huawei.hmf.tasks.Task;
import com.huawei.hms.iap.Iap;
import com.huawei.hms.iap.IapApiException;
import com.huawei.hms.iap.IapClient;
import com.huawei.hms.iap.entity.ConsumeOwnedPurchaseReq;
import com.huawei.hms.iap.entity.ConsumeOwnedPurchaseResult;
import com.huawei.hms.iap.entity.InAppPurchaseData;
import com.huawei.hms.iap.entity.OwnedPurchasesReq;
import com.huawei.hms.iap.entity.OwnedPurchasesResult;
import com.huawei.hms.iap.entity.ProductInfo;
import com.huawei.hms.iap.entity.ProductInfoReq;
import com.huawei.hms.iap.entity.ProductInfoResult;
import com.huawei.hms.iap.entity.PurchaseIntentReq;
import com.huawei.hms.iap.entity.PurchaseIntentResult;
import com.huawei.hms.iap.entity.PurchaseResultInfo;
import com.huawei.hms.support.api.client.Status;
import com.fennolor.log.ZLLog;
import com.fennolor.sdk.constant.HttpConstant;
import com.fennolor.sdk.http.HttpUtil;
import com.fennolor.sdk.http.ZLCompleteCallback;
import com.fennolor.sdk.http.ZLPayGetPriceCallbackListener;
import com.fennolor.sdk.http.ZLSDKStatusCode;
import com.fennolor.sdk.plugin.CheckPayReceiptResponse;
import com.fennolor.sdk.plugin.HuaWeiOrderPayResponse;
import com.fennolor.sdk.plugin.ZLPayInfo;
import com.fennolor.sdk.plugin.FennoLorSDK;
import com.fennolor.sdk.util.DeviceUtil;
import com.fennolor.sdk.util.StringUtil;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;

import org.json.JSONException;

public class ZLHuaWeiPay implements IZLPay {

    private static final String TAG = "ZLHuaWeiPay";
    /**
     * The one shared instance, created on the first getInstance call and kept for the life of the
     * process.
     */
    private static ZLHuaWeiPay mInstance;
    /**
     * Set only by initPay. It is dereferenced in order, deliverProduct, checkPurchaseReceipt and
     * onActivityResult, so calling those before initPay throws NullPointerException.
     */
    private Activity mActivity;
    /**
     * Request code passed to startResolutionForResult when checkout is launched. onActivityResult
     * ignores results carrying any other code.
     */
    public static final int REQ_CODE_BUY = 4002;

    private ZLHuaWeiPay() {

    }

    /**
     * Double-checked locking: the unsynchronized null test skips the lock once the instance
     * exists, and the second test inside the lock stops two racing threads from each creating one.
     */
    public static ZLHuaWeiPay getInstance() {
        if (mInstance == null) {
            synchronized (ZLHuaWeiPay.class) {
                if (mInstance == null) {
                    mInstance = new ZLHuaWeiPay();
                }
            }
        }
        return mInstance;
    }




    /**
     * Storing the activity must come first because the owned-purchase sweep that follows delivers
     * through methods that use mActivity. The sweep re-delivers consumables that were paid for but
     * never consumed, for example when the app died between checkout and consumption.
     */
    public void initPay(Activity activity) {
        mActivity = activity;
        queryPayPurchases(mActivity);
    }




    /**
     * Looks up consumable products only and hands the listener a map from product id to the
     * store's price string. The listener is called once per request: with the filled map on
     * success, and with an empty map when the result is null or the request fails. Ids the store
     * does not return are simply absent from the map.
     */
    public void getProductPrice(Activity activity, List<String> productIds, ZLPayGetPriceCallbackListener listener) {
        ProductInfoReq req = new ProductInfoReq();
        req.setPriceType(IapClient.PriceType.IN_APP_CONSUMABLE);
        req.setProductIds(productIds);
        Task<ProductInfoResult> task = Iap.getIapClient(activity).obtainProductInfo(req);
        task.addOnSuccessListener(new OnSuccessListener<ProductInfoResult>() {
            @Override
            public void onSuccess(ProductInfoResult result) {
                HashMap<String, String> hashMap = new HashMap<String, String>();
                if (result != null) {
                    List<ProductInfo> productList = result.getProductInfoList();
                    int size = productList.size();
                    if (size > 0) {
                        for (ProductInfo info : productList) {
                            // Keyed by product id, so if the store returned the same id twice the
                            // later price would replace the earlier one.
                            hashMap.put(info.getProductId(), info.getPrice());
                        }
                    }
                } else {
                    ZLLog.getInstance().e("30000031", "result null");
                    if(listener!=null){
                        listener.onGetPriceCallBack(hashMap);
                    }
                    return;
                }
                ZLLog.getInstance().i("30000032",hashMap.toString());
                if(listener!=null){
                    listener.onGetPriceCallBack(hashMap);
                }

            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                ZLLog.getInstance().e("30000031", e);
                if (listener != null) {
                    listener.onGetPriceCallBack(new HashMap<>());
                }
            }
        });
    }

    /**
     * Starts the owned-purchase sweep from the first page, which a null continuation token
     * requests.
     */
    public void queryPayPurchases(Activity activity) {
        queryPayPurchases(activity, null);
    }

    /**
     * Fetches one page of owned consumables, delivers each purchase on it, then calls itself with
     * the returned continuation token. It stops when the token is empty. Each page is a separate
     * asynchronous request, so deliveries from one page can still be in flight while the next page
     * loads.
     */
    private void queryPayPurchases(Activity activity, String continuationToken) {
        OwnedPurchasesReq ownedPurchasesReq = new OwnedPurchasesReq();
        // Service type. The value can be IN_APP_CONSUMABLE, IN_APP_NONCONSUMABLE, or IN_APP_SUBSCRIPTION.
        ownedPurchasesReq.setPriceType(IapClient.PriceType.IN_APP_CONSUMABLE);
        ownedPurchasesReq.setContinuationToken(continuationToken);
        Task<OwnedPurchasesResult> task = Iap.getIapClient(activity).obtainOwnedPurchases(ownedPurchasesReq);
        task.addOnSuccessListener(new OnSuccessListener<OwnedPurchasesResult>() {
            @Override
            public void onSuccess(OwnedPurchasesResult result) {
                if (result != null) {
                    if (result.getInAppPurchaseDataList() != null) {
                        for (int i = 0; i < result.getInAppPurchaseDataList().size(); i++) {
                            String inAppPurchaseData = result.getInAppPurchaseDataList().get(i);
                            // The signature list is read at the same index as the data list; each
                            // signature belongs to the purchase data at that position.
                            String inAppPurchaseDataSing = result.getInAppSignature().get(i);
                            ZLLog.getInstance().i("30000017", "{continuationToken=" + result.getContinuationToken() + ",data=" + inAppPurchaseData + ",sign=" + inAppPurchaseDataSing + "}");

                            // Every owned purchase on the page gets its own receipt check, and a
                            // consume request if the check passes.
                            deliverProduct(inAppPurchaseData, inAppPurchaseDataSing, result.getSignatureAlgorithm());

                        }
                    }

                    String continuationToken = result.getContinuationToken();
                    if (!TextUtils.isEmpty(continuationToken)) {
                        queryPayPurchases(activity, continuationToken);
                    }
                } else {
                    ZLLog.getInstance().e("30000016", "result null");
                }
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                // Failures are only logged: no listener is told, so a failed sweep is invisible to
                // the game until the next sweep.
                if (e instanceof IapApiException) {
                    IapApiException apiException = (IapApiException) e;
                    Status status = apiException.getStatus();
                    int returnCode = apiException.getStatusCode();
                    ZLLog.getInstance().e("30000016", "{returncode=" + returnCode + "}");
                } else {
                    ZLLog.getInstance().e("30000016", e);
                }
            }
        });
    }

    /**
     * Parses the purchase JSON and acts on its purchase state. State 0 goes to server receipt
     * verification with the developer payload as bill id. State 3 only shows a waiting dialog, and
     * every other state is ignored. A JSON parse failure is printed and otherwise dropped, so the
     * purchase is simply left as it was.
     */
    private void deliverProduct(String inAppPurchaseData, String inAppPurchaseDataSing, String signatureAlgorithm) {
        InAppPurchaseData inAppPurchaseDataBean = null;
        try {
            inAppPurchaseDataBean = new InAppPurchaseData(inAppPurchaseData);
            int purchaseState = inAppPurchaseDataBean.getPurchaseState();
            String developerPayload = inAppPurchaseDataBean.getDeveloperPayload();
            switch (purchaseState) {
                case 0:
                    // The developerPayload carries the bill id; verify the receipt before delivering and consuming.
                    checkPurchaseReceipt(mActivity, inAppPurchaseData, inAppPurchaseDataSing, signatureAlgorithm, developerPayload);
                    break;
                // Nothing is consumed here, so the purchase stays owned and a later owned-purchase
                // sweep sees it again.
                case 3:
                    FennoLorSDK.showDailogWithType(mActivity, FennoLorSDK.getResourceString("info_pay_waiting"), null);
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the order parameters, keeps them as the current pay info, and posts them to the
     * server. The response object receives the server's answer and calls back with a bill id,
     * which starts the Huawei checkout. The store is never contacted before the server has
     * answered.
     */
    public void order(ZLPayInfo payInfo) {
        final Hashtable<String, String> paramTable = StringUtil.ofTable(
                "appid", HttpConstant.getZlAppId(),
                "userid", payInfo.getOpenid(),
                "roleid", payInfo.getRoleId(),//玩家角色ID
                "sig", FennoLorSDK.getLocalSignature(),
                "token", FennoLorSDK.getAccessToken(),
                "order_id", payInfo.getOrderId(),
                "server_id", payInfo.getServer_id(),
                "product_id", payInfo.getProduct_id(),
                "amount", payInfo.getAmount(),
                "currency", payInfo.getCurrency(),
                "pay_type", "huawei",
                "callback_url", payInfo.getGm_callback_url(),
                "device_uuid", FennoLorSDK.getDeviceId(),
                "device_type", DeviceUtil.getDeviceType(mActivity),
                "device_os", DeviceUtil.getAndroidSysVersion(),
                "ext_info", payInfo.getExtInfo()
        );
        // Stored before the request is sent, so onActivityResult and consumePurchase can later
        // read this order's order_id from the current pay info.
        FennoLorSDK.set_curPayInfo(paramTable);
        final HuaWeiOrderPayResponse response = new HuaWeiOrderPayResponse(mActivity, payInfo, new HuaWeiOrderPayResponse.HuaWeiOrderPayCallback() {
            @Override
            public void onOrderPay(String productId, String billId, String orderId) {
                // Checkout always uses the product id from payInfo as a consumable,
                // non-subscription purchase with an empty landing page, whatever product id the
                // callback passes.
                pay(mActivity, payInfo.getProduct_id(), billId, orderId, false, "");
            }
        });

        // The post is started from the UI thread; httpPostAsync returns immediately and the
        // response object handles the reply.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                HttpUtil.httpPostAsync(HttpConstant.getZlSvrUrl() + "/account2/getHuaWeiBillidWithUserId", paramTable, response);
            }
        });

    }

    /**
     * Creates a consumable purchase intent for the product and opens the Huawei checkout when the
     * store returns a resolution. The purchase result then arrives in onActivityResult under
     * REQ_CODE_BUY. Every other outcome, including a null result, a null status, no resolution, a
     * failed launch or a failed task, reports PAY_FAIL with the given bill and order ids.
     */
    public void pay(Activity activity, String productId, String billId, String orderId, boolean isProductSubscription, String landingPage) {
        PurchaseIntentReq req = new PurchaseIntentReq();
        req.setProductId(productId);
        req.setPriceType(IapClient.PriceType.IN_APP_CONSUMABLE);
        // The bill id travels inside the purchase as its developer payload. deliverProduct sends
        // it to the server as bill_id, and consumePurchase matches it against the current pay info
        // to recover the order id.
        req.setDeveloperPayload(billId);

        Task<PurchaseIntentResult> task = Iap.getIapClient(activity).createPurchaseIntent(req);
        task.addOnSuccessListener(new OnSuccessListener<PurchaseIntentResult>() {
            @Override
            public void onSuccess(PurchaseIntentResult result) {
                if (result != null) {
                    Status status = result.getStatus();
                    if (status == null) {
                        ZLLog.getInstance().e("30000011", "status null");
                        if (FennoLorSDK.mPayListener != null) {
                            FennoLorSDK.mPayListener.onResponse(ZLSDKStatusCode.PAY_FAIL, billId, orderId);
                        }
                        return;
                    }
                    // Only a status with a resolution can be launched as the checkout screen;
                    // without one there is nothing to show the user.
                    if (status.hasResolution()) {
                        try {
                            status.startResolutionForResult(activity, REQ_CODE_BUY);
                        } catch (IntentSender.SendIntentException exp) {
                            ZLLog.getInstance().e("30000011", exp);
                            if (FennoLorSDK.mPayListener != null) {
                                FennoLorSDK.mPayListener.onResponse(ZLSDKStatusCode.PAY_FAIL, billId, orderId);
                            }
                        }
                    } else {
                        ZLLog.getInstance().e("30000011", "status.hasResolution false");
                        if (FennoLorSDK.mPayListener != null) {
                            FennoLorSDK.mPayListener.onResponse(ZLSDKStatusCode.PAY_FAIL, billId, orderId);
                        }
                    }
                } else {
                    ZLLog.getInstance().e("30000011", "result null");
                    if (FennoLorSDK.mPayListener != null) {
                        FennoLorSDK.mPayListener.onResponse(ZLSDKStatusCode.PAY_FAIL, billId, orderId);
                    }
                }
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                // The listener is told before the error is logged, so the game learns of the
                // failure even if building the log message were to throw.
                if (FennoLorSDK.mPayListener != null) {
                    FennoLorSDK.mPayListener.onResponse(ZLSDKStatusCode.PAY_FAIL, billId, orderId);
                }

                if (e instanceof IapApiException) {
                    IapApiException apiException = (IapApiException) e;
                    Status status = apiException.getStatus();
                    int returnCode = apiException.getStatusCode();
                    ZLLog.getInstance().e("30000011", "{returncode=" + returnCode + ",errorstring=" + status.getErrorString() + "}");

                } else {
                    ZLLog.getInstance().e("30000011", e);
                }
            }
        });
    }



    /**
     * The host activity must forward its results here. The reported billId and orderId are those
     * of the latest order kept in the current pay info, and empty when there is none (the game
     * was restarted during checkout).
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Bill and order ids come from the current pay info saved by order, or are empty when none
        // is held.
        if (requestCode == REQ_CODE_BUY) {
            String billId = FennoLorSDK.get_curPayInfo() != null ? FennoLorSDK.get_curPayInfo().get("bill_id") : "";
            String orderId = FennoLorSDK.get_curPayInfo() != null ? FennoLorSDK.get_curPayInfo().get("order_id") : "";
            if (data == null) {
                ZLLog.getInstance().e("30000011", "data null");
                if (FennoLorSDK.mPayListener != null) {
                    FennoLorSDK.mPayListener.onResponse(ZLSDKStatusCode.PAY_FAIL, billId, orderId);
                }
                return;
            }
            // The Huawei client decodes the checkout result from the returned intent, including
            // its return code, purchase data and signature.
            PurchaseResultInfo purchaseResultInfo = Iap.getIapClient(mActivity).parsePurchaseResultInfoFromIntent(data);

            switch (purchaseResultInfo.getReturnCode()) {
                case 60000:
                    // User cancels the purchase
                    if (FennoLorSDK.mPayListener != null) {
                        FennoLorSDK.mPayListener.onResponse(ZLSDKStatusCode.PAY_CANCEL, billId, orderId);
                    }
                    break;
                // These codes report PAY_FAIL, and owned purchases are swept again as well, so a
                // payment that did go through is still verified and consumed.
                case -1:
                case 1:
                case 60052:
                    // The purchase failed here, but owned purchases are queried again in case one still needs delivery.
                    ZLLog.getInstance().e("30000011", "{orderCode="+purchaseResultInfo.getReturnCode()+"}");
                    if (FennoLorSDK.mPayListener != null) {
                        FennoLorSDK.mPayListener.onResponse(ZLSDKStatusCode.PAY_FAIL, billId, orderId);
                    }
                    queryPayPurchases(mActivity);
                    break;
                // PAY_SUCCESS is reported before anything is verified. The real delivery runs
                // through the sweep, receipt check and consumption, and ends in a later
                // PAY_CONSUME_SUCCESS or PAY_CONSUME_FAIL callback.
                case 60051:
                    // Only consumable products can be repurchased after they are consumed.
                    // Therefore, for consumable products, the OrderStatusCode.ORDER_PRODUCT_OWNED error indicates that your app has not delivered these products to users.
                    // You are advised to deliver the products to users first.
                    //复购成功回，也要先check，然后再消耗商品
                    ZLLog.getInstance().i("30000014", "{orderCode="+purchaseResultInfo.getReturnCode()+"}");
                    if (FennoLorSDK.mPayListener != null) {
                        FennoLorSDK.mPayListener.onResponse(ZLSDKStatusCode.PAY_SUCCESS, billId, orderId);
                    }
                    queryPayPurchases(mActivity);
                    break;
                // A completed checkout reports PAY_SUCCESS at once, then verifies and consumes
                // asynchronously. If the server rejects the receipt, no further callback follows
                // for this purchase.
                case 0:
                    String inAppPurchaseData = purchaseResultInfo.getInAppPurchaseData();
                    String inAppDataSignature = purchaseResultInfo.getInAppDataSignature();
                    ZLLog.getInstance().i("30000014", "{orderCode="+purchaseResultInfo.getReturnCode()+",inAppPurchaseData="+inAppPurchaseData+",inAppPurchaseDataSignature="+inAppDataSignature+"}");
                    if (FennoLorSDK.mPayListener != null) {
                        FennoLorSDK.mPayListener.onResponse(ZLSDKStatusCode.PAY_SUCCESS, billId, orderId);
                    }
                    deliverProduct(inAppPurchaseData, inAppDataSignature, purchaseResultInfo.getSignatureAlgorithm());
                    break;
                // Any code not listed above reports PAY_FAIL, and no owned-purchase sweep follows.
                default:
                    ZLLog.getInstance().e("30000011", "{orderCode="+purchaseResultInfo.getReturnCode()+"}");
                    if (FennoLorSDK.mPayListener != null) {
                        FennoLorSDK.mPayListener.onResponse(ZLSDKStatusCode.PAY_FAIL, billId, orderId);
                    }
                    break;
            }

        }

    }

    /**
     * Posts the signed purchase data, its signature, its signature algorithm and the bill id to
     * the server for verification. The purchase is consumed only when the response callback
     * reports true. On false it stays owned, so the next owned-purchase sweep, such as the one in
     * initPay, submits it again.
     */
    private void checkPurchaseReceipt(final Activity activity, final String inAppPurchaseData,
                                      String inAppPurchaseDataSing, String signatureAlgorithm, String billId) {
        // userid here comes from FennoLorSDK.getUserId, while order uses the pay info's openid.
        final Hashtable<String, String> paramTable = StringUtil.ofTable("appid", HttpConstant.getZlAppId(),
                "userid", FennoLorSDK.getUserId(),
                "sig", FennoLorSDK.getLocalSignature(),
                "token", FennoLorSDK.getAccessToken(),
                "bill_id", billId,
                "signed_data", inAppPurchaseData,
                "signature", inAppPurchaseDataSing,
                "signature_algorithm", signatureAlgorithm,
                "device_uuid", FennoLorSDK.getDeviceId()
        );

        // The completion callback decides consumption. Consuming before the server confirms the
        // receipt would remove the purchase from the store with nothing recorded on the server
        // side.
        final CheckPayReceiptResponse response = new CheckPayReceiptResponse(activity, new ZLCompleteCallback() {
            @Override
            public void onComplete(boolean result) {
                if (result) {
                    consumePurchase(activity, inAppPurchaseData);
                }
            }
        });
        // The thread hop goes through the stored activity rather than the activity parameter, so
        // this also needs initPay to have run.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                HttpUtil.httpPostAsync(HttpConstant.getZlSvrUrl() + "/account2/checkHuaWeiReceiptWithUserId", paramTable, response);
            }
        });
    }


    @Override
    public void consumePurchaseStandAlone(Activity activity, String mpurchaseToken) {
    }

    /**
     * Consumes one verified purchase by its purchase token. The reported bill id is the one the
     * purchase carries in its developerPayload; the order id comes from the current pay info when
     * that is the same bill, and stays empty otherwise.
     */
    private void consumePurchase(Activity activity, String inAppPurchaseData) {
        // Both ids start empty so every listener call below gets non-null strings, even when
        // parsing fails before they are filled.
        String billId = "";
        String orderId = "";

        // Construct a ConsumeOwnedPurchaseReq object.
        ConsumeOwnedPurchaseReq req = new ConsumeOwnedPurchaseReq();
        // purchaseToken is the same as that in the InAppPurchaseData in the OwnedPurchasesResult object.
        String purchaseToken = null;
        try {
            InAppPurchaseData purchaseData = new InAppPurchaseData(inAppPurchaseData);
            purchaseToken = purchaseData.getPurchaseToken();
            billId = purchaseData.getDeveloperPayload();
            // The order id is taken only when this purchase belongs to the order in progress. For
            // example, payload "B1" with current bill_id "B1" yields that order's order_id. A
            // purchase left over from an earlier session, with payload "B0", keeps an empty order
            // id.
            if (FennoLorSDK.get_curPayInfo() != null && billId.equals(FennoLorSDK.get_curPayInfo().get("bill_id"))) {
                orderId = FennoLorSDK.get_curPayInfo().get("order_id");
            }
        } catch (JSONException e) {
            ZLLog.getInstance().e("30000026", e);
            if (FennoLorSDK.mPayListener != null) {
                FennoLorSDK.mPayListener.onResponse(ZLSDKStatusCode.PAY_CONSUME_FAIL, billId, orderId);
            }
            return;
        }
        // The consume request is identified by the purchase token alone, which comes from the same
        // purchase data that passed the receipt check.
        req.setPurchaseToken(purchaseToken);

        // Final copies are taken because the anonymous listeners below can only capture
        // effectively final locals, and billId and orderId are reassigned above.
        final String finalBillId = billId;
        final String finalOrderId = orderId;
        Task<ConsumeOwnedPurchaseResult> task = Iap.getIapClient(activity).consumeOwnedPurchase(req);
        task.addOnSuccessListener(new OnSuccessListener<ConsumeOwnedPurchaseResult>() {
            @Override
            public void onSuccess(ConsumeOwnedPurchaseResult result) {
                // Consume success
                ZLLog.getInstance().i("30000027","");
                if (FennoLorSDK.mPayListener != null) {
                    FennoLorSDK.mPayListener.onResponse(ZLSDKStatusCode.PAY_CONSUME_SUCCESS, finalBillId, finalOrderId);
                }
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                // The consumption fails. Process the error.
                if (FennoLorSDK.mPayListener != null) {
                    // The game is told about the failure before the error is logged. The purchase
                    // is not consumed, so it stays owned and will come back in a later
                    // owned-purchase sweep.
                    FennoLorSDK.mPayListener.onResponse(ZLSDKStatusCode.PAY_CONSUME_FAIL, finalBillId, finalOrderId);
                }
                if (e instanceof IapApiException) {
                    IapApiException apiException = (IapApiException) e;
                    Status status = apiException.getStatus();
                    int returnCode = apiException.getStatusCode();
                    ZLLog.getInstance().e("30000026", "{returncode=" + returnCode + ",errorstring=" + status.getErrorString() + "}");
                } else {
                    ZLLog.getInstance().e("30000026", e);
                }
            }
        });
    }


    /**
     * Works like getProductPrice but asks for subscription products. The listener gets the product
     * id to price map, or an empty map on a null result or failure.
     */
    public void getSUBSProductPrice(Activity activity, List<String> productIds, ZLPayGetPriceCallbackListener listener) {
        ProductInfoReq req = new ProductInfoReq();
        req.setPriceType(IapClient.PriceType.IN_APP_SUBSCRIPTION);
        req.setProductIds(productIds);
        Task<ProductInfoResult> task = Iap.getIapClient(activity).obtainProductInfo(req);
        task.addOnSuccessListener(new OnSuccessListener<ProductInfoResult>() {
            @Override
            public void onSuccess(ProductInfoResult result) {
                HashMap<String, String> hashMap = new HashMap<String, String>();
                if (result != null) {
                    List<ProductInfo> productList = result.getProductInfoList();
                    int size = productList.size();
                    if (size > 0) {
                        for (ProductInfo info : productList) {
                            hashMap.put(info.getProductId(), info.getPrice());
                        }
                    }
                } else {
                    ZLLog.getInstance().e("30000031", "result null");
                    if(listener!=null){
                        listener.onGetPriceCallBack(hashMap);
                    }
                    return;
                }
                ZLLog.getInstance().i("30000032",hashMap.toString());
                if(listener!=null){
                    listener.onGetPriceCallBack(hashMap);
                }
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                ZLLog.getInstance().e("30000031", e);
                if (listener != null) {
                    listener.onGetPriceCallBack(new HashMap<>());
                }
            }
        });
    }

    /**
     * Returns false only for the five listed codes and true for every other value, including
     * unknown ones. The code must be non-null, because a switch on a null String throws
     * NullPointerException.
     */
    @Override
    public boolean checkPayErrorCode(String returnCode) {
        switch (returnCode) {
            case "10247":
            case "10248":
            case "10249":
            case "10251":
            case "10253":
                return false;
            default:
                return true;
        }
    }
}
