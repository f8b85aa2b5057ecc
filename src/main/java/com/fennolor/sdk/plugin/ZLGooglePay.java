/*
 * Connects the SDK's IZLPay interface to GooglePayManager for Google Play purchases. initPay reads
 * product ids from an asset XML file and starts billing with a single callback object, and that
 * callback turns every billing result into a ZLSDKStatusCode event on FennoLorSDK.mPayListener. In
 * normal mode, a new or recovered purchase is reported, posted to the SDK server for a receipt
 * check, and consumed only after the check succeeds. In stand-alone mode, the raw receipt JSON and
 * signature go to the listener, and the purchase waits in a map until consumePurchaseStandAlone is
 * called with its order id. The callback that delivers all these results is registered only in
 * initPay, so initPay has to run before pay, queries or consumption can report anything.
 */
package com.fennolor.sdk.plugin;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.android.billingclient.api.AccountIdentifiers;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.zalmemex.googlepay.GooglePayInfo;
import com.zalmemex.googlepay.GooglePayManager;
import com.zalmemex.googlepay.listeners.GooglePayCallBack;
import com.fennolor.log.ZLLog;
import com.fennolor.sdk.constant.HttpConstant;
import com.fennolor.sdk.http.HttpUtil;
import com.fennolor.sdk.http.ZLCompleteCallback;
import com.fennolor.sdk.http.ZLPayGetPriceCallbackListener;
import com.fennolor.sdk.http.ZLSDKStatusCode;
import com.fennolor.sdk.pay.IZLPay;
import com.fennolor.sdk.util.DeviceUtil;
import com.fennolor.sdk.util.LogUtil;
import com.fennolor.sdk.util.StringUtil;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Objects;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Lazily created singleton. The instance owns the stand-alone purchase map, while the price
 * listener is a static field and is shared no matter which instance is used.
 */
public class ZLGooglePay implements IZLPay {
    /**
     * volatile lets the double-checked locking in getInstance hand other threads a fully built
     * object.
     */
    private static volatile ZLGooglePay mInstance;
    private static final String TAG = ZLGooglePay.class.getSimpleName();
    /**
     * Path, relative to the app's assets folder, of the product list that initPay parses.
     */
    private static final String GOOGLEPAY_ITEM_CONFIG = "fennolor/googlepay.xml";
    /**
     * Receives the price map from onQueryDetailsList. Both getProductPrice and getSUBSProductPrice
     * set it, so whichever was called last gets the next result, whichever query produced that
     * result.
     */
    private static ZLPayGetPriceCallbackListener mZLPayGetPriceCallbackListener;

    /**
     * 自家研发SDK状态下，保存未处理订单
     */
    private final HashMap<String, Purchase> standAloneOwnPurchaseMap = new HashMap<>();


    /**
     * The outer null check skips the lock once the instance exists. The inner check stops two
     * threads that both passed the first check from each building an object.
     */
    public static ZLGooglePay getInstance() {
        if (null == mInstance) {
            synchronized (ZLGooglePay.class) {
                if (null == mInstance) {
                    mInstance = new ZLGooglePay();
                }
            }
        }
        return mInstance;
    }


    /**
     * 初始化GooglePay
     *
     * @param context 调用上下文：Activity
     */
    @Override
    public void initPay(final Activity context) {
        // Parses the XML synchronously on the calling thread, then passes both id lists to
        // GooglePayManager. An item counts only inside an inapp or subs element, and only its
        // first attribute is taken, whatever its name. For example, <inapp><item
        // id="a"/></inapp><subs><item id="b"/></subs> gives arrayInit [a] and arrayInitSubs [b],
        // and an item outside both elements is skipped. If reading fails partway, the ids gathered
        // so far are still passed on, and init goes ahead even with empty lists.
        ZLLog.getInstance().i("30000001", "");
        LogUtil.LogI(TAG + "initGooglePay start!");
        ArrayList<String> arrayInit = new ArrayList<>();
        ArrayList<String> arrayInitSubs = new ArrayList<>();
        InputStream is = null;
        try {
            // 读取googlepay.xml中配置的产品ID，传给google服务器
            is = context.getResources().getAssets().open(GOOGLEPAY_ITEM_CONFIG);
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            factory.setNamespaceAware(true);
            XmlPullParser xml = factory.newPullParser();
            xml.setInput(new InputStreamReader(is));
            int eventType = xml.getEventType();
            boolean bIsInInApp = false;
            boolean bIsInSubs = false;
            // The two flags track which section the parser is in. Each is set on its opening tag
            // and cleared on its closing tag, so a subs block nested inside inapp would add its
            // items to both lists.
            while (!(eventType == XmlPullParser.END_DOCUMENT)) {
                if (eventType == XmlPullParser.START_TAG) {
                    if ("inapp".equals(xml.getName())) {
                        bIsInInApp = true;
                    } else if ("subs".equals(xml.getName())) {
                        bIsInSubs = true;
                    }
                    if (bIsInInApp && xml.getName().equals("item")) {
                        arrayInit.add(xml.getAttributeValue(0));
                    }
                    if (bIsInSubs && xml.getName().equals("item")) {
                        arrayInitSubs.add(xml.getAttributeValue(0));
                    }
                } else if (eventType == XmlPullParser.END_TAG) {
                    if ("inapp".equals(xml.getName())) {
                        bIsInInApp = false;
                    } else if ("subs".equals(xml.getName())) {
                        bIsInSubs = false;
                    }
                }
                eventType = xml.next();
            }
        } catch (Exception e) {
            ZLLog.getInstance().e("30000002", e);
            Log.e("", "", e);
            LogUtil.LogE(TAG + "init error read googlepay.xml error!");
        } finally {
            // Closing the asset stream also ends the reader over it.
            if (is != null) {
                try {
                    is.close();
                } catch (Exception e) {
                    Log.e("", "", e);
                }
            }
        }
        // Every later billing result reaches this class through the callback object below. Its
        // methods run whenever GooglePayManager calls them, and they use the activity captured
        // from this initPay call.
        GooglePayManager.getInstance().initGooglePay(context, arrayInit, arrayInitSubs, new GooglePayCallBack() {
            @Override
            public void onGooglePayInit(int responseCode) {
                ZLLog.getInstance().i("30000003", "{state=" + responseCode + "}");
                LogUtil.LogI(TAG + "google pay init state = " + responseCode);
                // The owned-purchase query runs after init whatever the response code, even a
                // failing one, so any purchases it reports are handled in onQueryPurchasedList.
                GooglePayManager.getInstance().queryGooglePayPurchases(context);
            }

            /**
             * 消耗商品调用结束，返回状态
             *
             * @param responseCode 消耗商品状态码
             * @param purchase   订单的具体参数
             */
            @Override
            public void onConsume(int responseCode, Purchase purchase) {
                // Maps the consume result to a listener event carrying the purchase's account id
                // and profile id, the same pair that onPay reports as bill id and order id. Codes
                // 0 and 10 send PAY_CONSUME_SUCCESS, and 11 and -1 send PAY_CONSUME_FAIL. Any
                // other code is only logged, as is a null purchase or one without account
                // identifiers, and the listener then hears nothing.
                LogUtil.LogI(TAG + " onConsume state = " + responseCode);
                try {
                    if (purchase != null && purchase.getAccountIdentifiers() != null) {
                        String billId = purchase.getAccountIdentifiers().getObfuscatedAccountId();
                        String orderId = purchase.getAccountIdentifiers().getObfuscatedProfileId();
                        switch (responseCode) {
                            case 0: {
                                ZLLog.getInstance().i("30000027",
                                        "{billId=" + billId + ",orderId=" + orderId + "}");
                                LogUtil.LogI(TAG + "onConsume success!");
                                if (FennoLorSDK.mPayListener != null) {
                                    FennoLorSDK.mPayListener.onResponse(ZLSDKStatusCode.PAY_CONSUME_SUCCESS, purchase.getAccountIdentifiers().getObfuscatedAccountId(), purchase.getAccountIdentifiers().getObfuscatedProfileId());
                                }
                            }
                            break;
                            case 10: {
                                if (FennoLorSDK.mPayListener != null) {
                                    FennoLorSDK.mPayListener.onResponse(ZLSDKStatusCode.PAY_CONSUME_SUCCESS, purchase.getAccountIdentifiers().getObfuscatedAccountId(), purchase.getAccountIdentifiers().getObfuscatedProfileId());
                                }
                                LogUtil.LogE(TAG + "onConsume success notice!");
                            }
                            break;
                            case 11: {
                                if (FennoLorSDK.mPayListener != null) {
                                    FennoLorSDK.mPayListener.onResponse(ZLSDKStatusCode.PAY_CONSUME_FAIL, purchase.getAccountIdentifiers().getObfuscatedAccountId(), purchase.getAccountIdentifiers().getObfuscatedProfileId());
                                }
                                LogUtil.LogE(TAG + "onConsume notice failed pay success and can not buy again!");
                            }
                            break;
                            case -1: {
                                ZLLog.getInstance().e("30000026",
                                        "{billId=" + billId + ",orderId=" + orderId + "}");
                                if (FennoLorSDK.mPayListener != null) {
                                    FennoLorSDK.mPayListener.onResponse(ZLSDKStatusCode.PAY_CONSUME_FAIL, purchase.getAccountIdentifiers().getObfuscatedAccountId(), purchase.getAccountIdentifiers().getObfuscatedProfileId());
                                }
                                LogUtil.LogE(TAG + "onConsume failed pay success and can not buy again!");
                            }
                            break;
                            default: {
                                ZLLog.getInstance().e("30000024",
                                        "{state=" + responseCode + ",billId=" + billId + ",orderId=" + orderId + "}");
                                LogUtil.LogE(TAG + "onConsume other error!");
                            }
                            break;
                        }
                    } else {
                        ZLLog.getInstance().e("30000024",
                                "onConsume purchase getAccountIdentifiers is empty!");
                        LogUtil.LogE(TAG + "onConsume purchase getAccountIdentifiers is empty!");
                    }
                } catch (Exception e) {
                    ZLLog.getInstance().e("30000025", e);
                    Log.e("", "", e);
                    LogUtil.LogE(TAG + " onConsume error!");
                }
            }

            /**
             *  支付丢失时补单接口
             * @param purchaseList
             */
            @Override
            public void onQueryPurchasedList(List<Purchase> purchaseList) {
                // Handles each purchase on its own; a null or empty list is only logged. In
                // stand-alone mode the purchase is stored under its Google order id and reported
                // as PAY_SUCCESS with receipt JSON and signature, the same event a fresh purchase
                // produces. Otherwise it goes to the server check with the compensation check type
                // and is consumed only if that check succeeds.
                if (purchaseList != null && purchaseList.size() > 0) {
                    ZLLog.getInstance().i("30000017",
                            "{purchaseListSize=" + purchaseList.size() + "}");
                    LogUtil.LogI(TAG + " onQueryPurchasedList purchaseList size = " + purchaseList.size());
                    for (Purchase purchase : purchaseList) {
                        if (FennoLorSDK.isSdkStandAlone()) {
                            // 按订单号保存purchase，供之后消耗
                            standAloneOwnPurchaseMap.put(purchase.getOrderId(), purchase);
                            // 调用自家研发闭环支付流程
                            callStandAloneClient(purchase);
                        } else {
                            // 验单接口
                            checkPurchaseReceipt(context, purchase, ZLSDKStatusCode.PAY_SYSTEM_COMPENSATION_ORDER.getCode());
                        }
                    }
                } else {
                    ZLLog.getInstance().e("30000016",
                            "");
                    LogUtil.LogE(TAG + " onQueryPurchasedList purchaseList empty!");
                }
            }

            @Override
            public void onQueryDetailsList(List<ProductDetails> list) {
                // Builds a map from product id to formatted price out of whatever detail list
                // arrives, and a null or empty list still delivers an empty map. In-app products
                // use the one-time offer price. A product of any other type, or one with no offer,
                // maps to an empty string. An exception anywhere skips the listener call, so the
                // caller then receives nothing for that query.
                try {
                    HashMap<String, String> priceMap = new HashMap<>();
                    if (list != null && list.size() > 0) {
                        LogUtil.LogI(TAG + "onQueryDetailsList list size = !" + list.size());
                        for (ProductDetails skuDetail : list) {
                            String price = "";
                            if (skuDetail.getProductType().equals(BillingClient.ProductType.INAPP)) {
                                if (skuDetail.getOneTimePurchaseOfferDetails() != null) {
                                    price = skuDetail.getOneTimePurchaseOfferDetails().getFormattedPrice();
                                }
                            } else if (skuDetail.getProductType().equals(BillingClient.ProductType.SUBS)) {
                                // All three conditions are checked before indexing, so get(0) on
                                // the offer list and on the phase list below cannot go out of
                                // range.
                                if (skuDetail.getSubscriptionOfferDetails() != null
                                        && !skuDetail.getSubscriptionOfferDetails().isEmpty()
                                        && !skuDetail.getSubscriptionOfferDetails().get(0).getPricingPhases().getPricingPhaseList().isEmpty()) {
                                    List<ProductDetails.SubscriptionOfferDetails> subscriptionOfferDetailsList =
                                            skuDetail.getSubscriptionOfferDetails();
                                    // For subscriptions only the first pricing phase of the first
                                    // offer is used; with no offer or no phase the price is "".
                                    ProductDetails.PricingPhase pricingPhase = subscriptionOfferDetailsList.get(0)
                                            .getPricingPhases().getPricingPhaseList().get(0);
                                    price = pricingPhase.getFormattedPrice();
                                }
                            }
                            // A repeated product id overwrites the earlier entry, so the map holds
                            // one price per id.
                            priceMap.put(skuDetail.getProductId(), price);
                        }
                    }
                    ZLLog.getInstance().i("30000032", priceMap.toString());
                    // The static listener is not cleared after delivery, so any later
                    // onQueryDetailsList result reaches it again.
                    if (null != mZLPayGetPriceCallbackListener) {
                        mZLPayGetPriceCallbackListener.onGetPriceCallBack(priceMap);
                    }
                } catch (Exception e) {
                    ZLLog.getInstance().e("30000031", e);
                    LogUtil.LogE(TAG + "onQueryProduct 解析异常了");
                    Log.e("", "", e);
                }
            }

            @Override
            public void onPay(int responseCode, Purchase purchaseInfo, GooglePayInfo googlePayInfo) {
                // Turns one purchase-flow result into at most one listener event. Bill and order
                // ids come from the purchase's account identifiers when present, otherwise from
                // googlePayInfo, otherwise empty. A null is turned into "", so every listener call
                // below, including the one in the catch block, gets non-null ids.
                LogUtil.LogI(TAG + " onPay state = " + responseCode);
                String billid = "";
                String orderid = "";
                try {
                    billid = (purchaseInfo != null && purchaseInfo.getAccountIdentifiers() != null) ? purchaseInfo.getAccountIdentifiers().getObfuscatedAccountId() : (googlePayInfo != null ? googlePayInfo.getObfuscatedAccountId() : "");
                    if (billid == null) {
                        billid = "";
                    }
                    orderid = (purchaseInfo != null && purchaseInfo.getAccountIdentifiers() != null) ? purchaseInfo.getAccountIdentifiers().getObfuscatedProfileId() : (googlePayInfo != null ? googlePayInfo.getObfuscatedProfileId() : "");
                    if (orderid == null) {
                        orderid = "";
                    }
                    // quantity is used only in the log lines of cases -3 and 0. It is 0 when the
                    // account identifiers are missing, even if the purchase object exists.
                    int quantity = (purchaseInfo != null && purchaseInfo.getAccountIdentifiers() != null) ? purchaseInfo.getQuantity() : 0;
                    switch (responseCode) {
                        // Both -4 and -1 end in PAY_FAIL. Here -4 also shows the
                        // googleplay_version_too_low resource string as a toast, while -1 logs
                        // googlePayInfo's message code and text when present.
                        case -4: {
                            FennoLorSDK.showShortToast(FennoLorSDK.getResourceString("googleplay_version_too_low"));
                            if (FennoLorSDK.mPayListener != null) {
                                FennoLorSDK.mPayListener.onResponse(ZLSDKStatusCode.PAY_FAIL, billid, orderid);
                            }
                        }
                        break;
                        case -1: {
                            if (googlePayInfo != null) {
                                ZLLog.getInstance().e("30000011",
                                        "{code=" + googlePayInfo.getMsgCode() + ",info=" + googlePayInfo.getMsgInfo() + "}");
                            }
                            if (FennoLorSDK.mPayListener != null) {
                                FennoLorSDK.mPayListener.onResponse(ZLSDKStatusCode.PAY_FAIL, billid, orderid);
                            }
                        }
                        break;
                        case -2: {
                            LogUtil.LogI(TAG + "onPay cancel billid = " + billid + "  orderId = " + orderid);
                            if (FennoLorSDK.mPayListener != null) {
                                FennoLorSDK.mPayListener.onResponse(ZLSDKStatusCode.PAY_CANCEL, billid, orderid);
                            }
                        }
                        break;
                        // Unlike case 0, stand-alone mode reports PAY_OWN_PURCHASE instead of
                        // PAY_SUCCESS, and normal mode uses the compensation check type instead of
                        // PAY_CHECK_ORDER. PAY_SUCCESS is sent before the server check, so it does
                        // not mean the receipt was accepted. A null purchase gives PAY_FAIL.
                        case -3: {
                            LogUtil.LogI(TAG + "onPay own product billId = " + billid + "  orderId = " + orderid);
                            if (null != purchaseInfo) {
                                if (FennoLorSDK.isSdkStandAlone()) {
                                    // 按订单号保存purchase，供之后消耗
                                    standAloneOwnPurchaseMap.put(purchaseInfo.getOrderId(), purchaseInfo);
                                    // 调用自家研发补单流程
                                    callStandAloneOwnPurchase(purchaseInfo);
                                } else {
                                    if (FennoLorSDK.mPayListener != null) {
                                        ZLLog.getInstance().i("30000014",
                                                "{billId=" + billid + ",orderId=" + orderid + ",quantity=" + quantity + "}");
                                        FennoLorSDK.mPayListener.onResponse(ZLSDKStatusCode.PAY_SUCCESS, billid, orderid);
                                    }
                                    checkPurchaseReceipt(context, purchaseInfo, ZLSDKStatusCode.PAY_SYSTEM_COMPENSATION_ORDER.getCode());
                                }
                            } else {
                                if (FennoLorSDK.mPayListener != null) {
                                    FennoLorSDK.mPayListener.onResponse(ZLSDKStatusCode.PAY_FAIL, billid, orderid);
                                }
                            }
                        }
                        break;
                        // In normal mode PAY_SUCCESS goes out first and checkPurchaseReceipt
                        // follows, so consumption waits for the server result and is reported
                        // later through onConsume. In stand-alone mode, the listener's second and
                        // third arguments carry receipt JSON and signature instead of bill and
                        // order ids.
                        case 0: {
                            ZLLog.getInstance().i("30000014",
                                    "{billId=" + billid + ",orderId=" + orderid + ",quantity=" + quantity + "}");
                            LogUtil.LogI(TAG + "onPay SUCCESS billId = " + billid + "  orderId = " + orderid);
                            if (null != purchaseInfo) {
                                if (FennoLorSDK.isSdkStandAlone()) {
                                    // 按订单号保存purchase，供之后消耗
                                    standAloneOwnPurchaseMap.put(purchaseInfo.getOrderId(), purchaseInfo);
                                    // 调用自家研发闭环支付流程
                                    callStandAloneClient(purchaseInfo);
                                } else {
                                    // 返回支付成功信息，只能说支付成功（无法作为发货依据）
                                    if (FennoLorSDK.mPayListener != null) {
                                        FennoLorSDK.mPayListener.onResponse(ZLSDKStatusCode.PAY_SUCCESS, billid, orderid);
                                    }
                                    // 验单接口
                                    checkPurchaseReceipt(context, purchaseInfo, ZLSDKStatusCode.PAY_CHECK_ORDER.getCode());
                                }
                            } else {
                                if (FennoLorSDK.mPayListener != null) {
                                    FennoLorSDK.mPayListener.onResponse(ZLSDKStatusCode.PAY_FAIL, billid, orderid);
                                }
                            }
                        }
                        break;
                        // Sends PAY_PENDING and shows a waiting dialog on the captured activity.
                        // The purchase is neither stored nor checked at this point.
                        case 1: {
                            if (FennoLorSDK.mPayListener != null) {
                                FennoLorSDK.mPayListener.onResponse(ZLSDKStatusCode.PAY_PENDING, billid, orderid);
                            }
                            FennoLorSDK.showDailogWithType(context, FennoLorSDK.getResourceString("info_pay_waiting"), null);
                        }
                        break;
                        // Unknown codes are only logged. The listener is not called, so the caller
                        // gets no event for this purchase flow.
                        default: {
                            ZLLog.getInstance().e("30000012",
                                    "{state=" + responseCode + "}");
                            LogUtil.LogE(TAG + "onPay not know error! billId = " + billid + "  orderId = " + orderid);
                        }
                        break;
                    }
                } catch (Exception e) {
                    // Any exception ends in PAY_FAIL with whatever ids were read before it. In a
                    // branch that had already sent PAY_SUCCESS, the listener then receives both
                    // events.
                    Log.e("", "", e);
                    ZLLog.getInstance().e("30000013", e);
                    LogUtil.LogI(TAG + " onPay catch error! error msg = " + e.getMessage());
                    if (FennoLorSDK.mPayListener != null) {
                        FennoLorSDK.mPayListener.onResponse(ZLSDKStatusCode.PAY_FAIL, billid, orderid);
                    }
                }
            }
        });
    }

    @Override
    public void order(final ZLPayInfo zlPayInfo) {
        // Builds the order request from zlPayInfo and session values, stores it as the current pay
        // info, and posts it to the server. The reply goes to GetGooglePayBindInfoResponse, which
        // is built with the same zlPayInfo. This method only requests the bill id and does not
        // itself open the Google Play purchase screen.
        final Hashtable<String, String> paramTable = StringUtil.ofTable("appid", HttpConstant.getZlAppId(),
                "openid", zlPayInfo.getOpenid(),
                "sig", FennoLorSDK.getLocalSignature(),
                "token", FennoLorSDK.getAccessToken(),
                "order_id", zlPayInfo.getOrderId(),
                "server_id", zlPayInfo.getServer_id(),
                "product_id", zlPayInfo.getProduct_id(),
                "amount", zlPayInfo.getAmount(),
                "currency", zlPayInfo.getCurrency(),
                "callback_url", zlPayInfo.getGm_callback_url(),
                "pay_type", "googlepay",
                "device_uuid", FennoLorSDK.getDeviceId(),
                "device_type", DeviceUtil.getDeviceType(FennoLorSDK.getCurContext()),
                "device_os", DeviceUtil.getAndroidSysVersion(),
                "roleid", zlPayInfo.getRoleId(),
                "ext_info", zlPayInfo.getExtInfo());
        FennoLorSDK.set_curPayInfo(paramTable);
        // 日志中不输出token
        Hashtable<String, String> logTable = new Hashtable<>(paramTable);
        // Removing the token from the copy leaves it in paramTable, which the request still sends
        // in full.
        logTable.remove("token");
        ZLLog.getInstance().i("30000006", logTable.toString());
        final GetGooglePayBindInfoResponse response = new GetGooglePayBindInfoResponse(FennoLorSDK.getCurContext(), zlPayInfo);
        // The post runs on the UI thread of the activity returned by FennoLorSDK.getCurContext().
        // If order is already on that thread, runOnUiThread starts it at once instead of queueing
        // it.
        FennoLorSDK.getCurContext().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // 和后台交互，获取bill_id
                HttpUtil.httpPostAsync(HttpConstant.getZlSvrUrl() + "/account2/get_googleplay_billid_with_openid", paramTable, response);
            }
        });
    }

    @Override
    public void queryPayPurchases(Activity context) {
        // Runs the owned-purchase query again. Results arrive in onQueryPurchasedList of the
        // callback set in initPay, not as a return value here.
        LogUtil.LogI(TAG + "queryGooglePayPurchases start!");
        GooglePayManager.getInstance().queryGooglePayPurchases(context);
    }

    @Override
    public void pay(Activity context, String productId, String role_id, String gm_callback_url, boolean isSubscription, String orderId) {
        // 唤起google pay
        LogUtil.LogI(TAG + "pay start!");
        // Starts the purchase flow with every argument passed through unchanged. The outcome comes
        // back later in onPay.
        GooglePayManager.getInstance().pay(context, productId, role_id, gm_callback_url, isSubscription, orderId);
    }

    /**
     * 消耗商品，使其可以再次购买
     *
     * @param purchase
     */
    private void consumePurchase(Activity context, Purchase purchase) {
        // Logs the account and profile ids, which stay empty when the purchase or its identifiers
        // are missing, then asks GooglePayManager to consume the purchase, with the outcome
        // reported in onConsume. It is called only from the success branch of the receipt check.
        LogUtil.LogI(TAG + "consumePurchase start!");
        String obfuscatedAccountId = "";
        String obfuscatedProfileId = "";
        if (purchase != null && purchase.getAccountIdentifiers() != null) {
            obfuscatedAccountId = purchase.getAccountIdentifiers().getObfuscatedAccountId();
            obfuscatedProfileId = purchase.getAccountIdentifiers().getObfuscatedProfileId();
        }
        ZLLog.getInstance().i("30000023",
                "{billId=" + obfuscatedAccountId + ",orderId=" + obfuscatedProfileId + "}");
        GooglePayManager.getInstance().consumePurchase(context, purchase);
    }


    /**
     * 查询指定商品的价格
     *
     * @param context：上下文对象
     * @param productList：需要查询ProductID的list
     * @param zlPayGetPriceCallbackListener：返回商品ID和售价的HashMap集合
     */
    @Override
    public void getProductPrice(Activity context, List<String> productList,
                                ZLPayGetPriceCallbackListener zlPayGetPriceCallbackListener) {
        // Stores the listener in the shared static field before querying in-app details, so the
        // map built in onQueryDetailsList goes to it. A null listener skips the query entirely and
        // is only logged.
        LogUtil.LogI(TAG + "getProductPrice start!");
        if (null != zlPayGetPriceCallbackListener) {
            mZLPayGetPriceCallbackListener = zlPayGetPriceCallbackListener;
            GooglePayManager.getInstance().queryProductDetails(context, BillingClient.ProductType.INAPP, productList);
        } else {
            LogUtil.LogE(TAG + "getProductPrice ZLPayGetPriceCallbackListener is error!");
        }
    }

    /**
     * 查询指定商品的续订价格
     *
     * @param context：上下文对象
     * @param productList：需要查询ProductID的list
     * @param zlPayGetPriceCallbackListener：返回商品ID和售价的HashMap集合
     */
    @Override
    public void getSUBSProductPrice(Activity context, List<String> productList,
                                    ZLPayGetPriceCallbackListener zlPayGetPriceCallbackListener) {
        // Works like getProductPrice but for subscriptions. Because the listener field is shared,
        // starting this while an in-app price query is still pending sends both results to this
        // listener.
        LogUtil.LogI(TAG + "getSUBSProductPrice start!");
        if (null != zlPayGetPriceCallbackListener) {
            mZLPayGetPriceCallbackListener = zlPayGetPriceCallbackListener;
            GooglePayManager.getInstance().queryProductDetails(context, BillingClient.ProductType.SUBS, productList);
        } else {
            LogUtil.LogE(TAG + "getSUBSProductPrice ZLPayGetPriceCallbackListener is error!");
        }
    }


    /**
     * 调用服务器接口验单，验单成功后消耗商品
     *
     * @param purchase
     */
    private void checkPurchaseReceipt(final Activity context, final Purchase purchase, int checkType) {
        // Sends the purchase's account id as bill_id, its original JSON as signed_data and its
        // signature to the server, along with checkType. checkType is PAY_CHECK_ORDER for a fresh
        // purchase and PAY_SYSTEM_COMPENSATION_ORDER for one found by the owned-purchase query or
        // returned with code -3. requireNonNull throws before any request is built if the purchase
        // has no account identifiers.
        LogUtil.LogI(TAG + "checkPurchaseReceipt start!");
        String purchaseOrderId = "";
        String payload = "";
        AccountIdentifiers accountIdentifiers = purchase.getAccountIdentifiers();
        Objects.requireNonNull(accountIdentifiers);
        purchaseOrderId = accountIdentifiers.getObfuscatedAccountId();
        payload = purchase.getOriginalJson();
        String signatrue = purchase.getSignature();
        final Hashtable<String, String> paramTable = StringUtil.ofTable(
                "appid", HttpConstant.getZlAppId(),
                "openid", FennoLorSDK.getUserId(),
                "sig", FennoLorSDK.getLocalSignature(),
                "token", FennoLorSDK.getAccessToken(),
                "bill_id", purchaseOrderId,//googlePlayBillID
                "device_uuid", FennoLorSDK.getDeviceId(),
                "check_type", String.valueOf(checkType),
                "signed_data", payload,
                "signature", signatrue
        );
        // 日志中不输出token
        Hashtable<String, String> logTable = new Hashtable<>(paramTable);
        logTable.remove("token");
        ZLLog.getInstance().i("30000018", logTable.toString());
        LogUtil.LogE(TAG + "谷歌支付成功！ paramTable內容：" + logTable);
        // Only a true result leads to consumePurchase. On false, nothing more happens here and the
        // purchase stays unconsumed.
        final CheckPayReceiptResponse response = new CheckPayReceiptResponse(context, new ZLCompleteCallback() {
            @Override
            public void onComplete(boolean isSuccess) {
                // 验单成功后消耗商品
                if (isSuccess) {
                    consumePurchase(context, purchase);
                }
            }
        });
        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Which server reply counts as success is decided inside CheckPayReceiptResponse,
                // which then calls the callback above.
                HttpUtil.httpPostAsync(HttpConstant.getZlSvrUrl() + "/account2/check_google_receipt_with_openid",
                        paramTable, response);
                LogUtil.LogE(TAG + "發起驗單流程！");
            }
        });
    }

    /**
     * 调用客户端闭环支付流程
     *
     * @param purchaseInfo
     */
    private void callStandAloneClient(Purchase purchaseInfo) {
        // Sends PAY_SUCCESS with the raw receipt JSON and signature in the two slots that carry
        // bill and order ids elsewhere. Nothing is checked or consumed here; consumption waits
        // until consumePurchaseStandAlone is called with this purchase's order id.
        LogUtil.LogI(TAG + "callStandAloneClient start!");
        String payReceipt = purchaseInfo.getOriginalJson();
        String paySignature = purchaseInfo.getSignature();
        if (FennoLorSDK.mPayListener != null) {
            FennoLorSDK.mPayListener.onResponse(ZLSDKStatusCode.PAY_SUCCESS, payReceipt,
                    paySignature);
        }
    }

    /**
     * 自家研发SDK下，通知已拥有的未消耗订单
     *
     * @param purchaseInfo
     */
    private void callStandAloneOwnPurchase(Purchase purchaseInfo) {
        // Carries the same receipt-and-signature payload as callStandAloneClient but is tagged
        // PAY_OWN_PURCHASE. onPay uses it for the -3 result in stand-alone mode.
        LogUtil.LogI(TAG + "callStandAloneOwnPurchase start!");
        String payReceipt = purchaseInfo.getOriginalJson();
        String paySignature = purchaseInfo.getSignature();
        if (FennoLorSDK.mPayListener != null) {
            FennoLorSDK.mPayListener.onResponse(ZLSDKStatusCode.PAY_OWN_PURCHASE, payReceipt,
                    paySignature);
        }
    }

    /**
     * 自家研发SDK未归档订单尝试消耗补单
     *
     * @param context
     * @param customerOrderId
     */
    @Override
    public void consumePurchaseStandAlone(Activity context, String customerOrderId) {
        // Looks the id up in standAloneOwnPurchaseMap, which is keyed by Purchase.getOrderId, so
        // the caller must pass that Google order id and not a bill id or SDK order id. A match is
        // consumed and the method returns, with the result reported through onConsume. An empty
        // map or an unknown id sends PAY_CONSUME_FAIL with the id and a message, while a null or
        // empty id is only logged.
        LogUtil.LogI(TAG + "consumePurchaseStandAlone start!");
        if (null != customerOrderId && !TextUtils.isEmpty(customerOrderId)) {
            if (standAloneOwnPurchaseMap.size() > 0) {
                Purchase purchase = standAloneOwnPurchaseMap.get(customerOrderId);
                if (null != purchase) {
                    GooglePayManager.getInstance().consumePurchase(context, purchase);
                    return;
                } else {
                    LogUtil.LogE(TAG + " consumePurchaseStandAlone consumePurchase is null!");
                }
            } else {
                LogUtil.LogE(TAG + " consumePurchaseStandAlone standAloneOwnPurchaseMap error!");
            }
            if (FennoLorSDK.mPayListener != null) {
                FennoLorSDK.mPayListener.onResponse(ZLSDKStatusCode.PAY_CONSUME_FAIL,
                        customerOrderId,
                        "consumePurchase params error!");
            }
        } else {
            LogUtil.LogE(TAG + " consumePurchaseStandAlone purchaseOrderId error!");
        }
    }

    /**
     * 检验错误码返回的信息
     *
     * @param googlePayErrorCode
     * @return
     */
    @Override
    public boolean checkPayErrorCode(String googlePayErrorCode) {
        // Returns false for 10071, 10123, 10125, 10126 and 9999, and true for 0, every other
        // listed code and any unlisted one. For example, "10123" gives false and "12345" gives
        // true. Each non-zero listed code is logged with its text. A null argument throws
        // NullPointerException, because equals is called on it.
        LogUtil.LogI(TAG + "checkGooglePayErrorCode errorcode = " + googlePayErrorCode);
        if (googlePayErrorCode.equals("0")) {
            return true;
        } else if (googlePayErrorCode.equals("10071")) {
            LogUtil.LogE(TAG + "checkGooglePayErrorCode error:token change error");
            return false;
        } else if (googlePayErrorCode.equals("10174")) {
            LogUtil.LogE(TAG + "checkGooglePayErrorCode error:no Player ID bound with this account");
            return true;
        } else if (googlePayErrorCode.equals("10035")) {
            LogUtil.LogE(TAG + "checkGooglePayErrorCode error:billid not exist");
            return true;
        } else if (googlePayErrorCode.equals("10037")) {
            LogUtil.LogE(TAG + "checkGooglePayErrorCode error:receipt check invalid");
            return true;
        } else if (googlePayErrorCode.equals("10039")) {
            LogUtil.LogE(TAG + "checkGooglePayErrorCode error:receipt match other billid");
            return true;
        } else if (googlePayErrorCode.equals("10041")) {
            LogUtil.LogE(TAG + "checkGooglePayErrorCode error:product id invalid");
            return true;
        } else if (googlePayErrorCode.equals("10044")) {
            LogUtil.LogE(TAG + "checkGooglePayErrorCode error:receipt already check success");
            return true;
        } else if (googlePayErrorCode.equals("10122")) {
            LogUtil.LogE(TAG + "checkGooglePayErrorCode error:googlePlay signature error");
            return true;
        } else if (googlePayErrorCode.equals("10123")) {
            LogUtil.LogE(TAG + "checkGooglePayErrorCode error:googlePlay server no reply error");
            return false;
        } else if (googlePayErrorCode.equals("10124")) {
            LogUtil.LogE(TAG + "checkGooglePayErrorCode error:googlePlay payload invalid error");
            return true;
        } else if (googlePayErrorCode.equals("10125")) {
            LogUtil.LogE(TAG + "checkGooglePayErrorCode error:googlePlay procedure error");
            return false;
        } else if (googlePayErrorCode.equals("10126")) {
            LogUtil.LogE(TAG + "checkGooglePayErrorCode error:googlePlay failed already exist error");
            return false;
        } else if (googlePayErrorCode.equals("10139")) {
            LogUtil.LogE(TAG + "checkGooglePayErrorCode error:googlePlay packageName error");
            return true;
        } else if (googlePayErrorCode.equals("10140")) {
            LogUtil.LogE(TAG + "checkGooglePayErrorCode error:googlePlay parse data error");
            return true;
        } else if (googlePayErrorCode.equals("10141")) {
            LogUtil.LogE(TAG + "checkGooglePayErrorCode error:googlePlay product already consume error");
            return true;
        } else if (googlePayErrorCode.equals("9999")) {
            LogUtil.LogE(TAG + "checkGooglePayErrorCode error:reserved server error");
            return false;
        }
        return true;
    }

    /**
     * Empty, since no result handling happens here. Purchase outcomes reach this class only
     * through the callback registered in initPay.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }
}
