/*
 * Wraps the Play Billing library's BillingClient in a singleton that connects to the store, caches
 * product details, launches purchases and consumes or acknowledges them, reporting outcomes to one
 * GooglePayCallBack as integer codes. initGooglePay must run first: it stores the listener and id
 * lists, builds the client on the UI thread and connects, and a successful setup loads the
 * remembered details, whose first good result fires onGooglePayInit(0). pay finds cached or
 * fetched details, and payWithProductDetails stores the request in curGooglePayInfo before
 * launching the flow, for the purchase listener to report with. Purchases, queries and consumption
 * share curOwnPurchaseMap, which pay checks to refuse buying a product still held.
 */
package com.zalmemex.googlepay;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.zalmemex.googlepay.listeners.GooglePayCallBack;
import com.zalmemex.googlepay.listeners.GooglePayGetProductDetails;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * All state below lives in the one instance from getInstance, so every caller shares the same
 * client, listener, caches and in-progress flag.
 */
public class GooglePayManager {
    private static final String TAG = "GooglePayManager";
    /**
     * Set once the first successful product-detail load has reported onGooglePayInit(0), so later
     * reloads after reconnects do not report init again; it is never cleared.
     */
    private boolean initNoticeFlag = false;
    /**
     * Replaced by each initGooglePay call; the query, pay and consume entry points check its
     * readiness through isGooglePayInit before using it.
     */
    private BillingClient mBillingClient = null;
    /**
     * Single receiver for every result code; initGooglePay stores it before the activity check,
     * and most callbacks invoke it without a null check, so init must have run first.
     */
    private GooglePayCallBack mGooglePayListener = null;

    /**
     * Request data of the most recent launched payment; payWithProductDetails sets it just before
     * launchBillingFlow, and onPurchasesUpdated writes the result code and message into it and
     * passes it to onPay.
     */
    private GooglePayInfo curGooglePayInfo = null;

    /**
     * Kept only when initGooglePay receives a non-empty list; each successful connection reloads
     * details for it, which also drives the init notification.
     */
    private List<String> curInAppProductIdList = null;
    /**
     * Same role as the in-app list but queried with the SUBS type.
     */
    private List<String> curSubsProductIdList = null;
    /**
     * Product id to details cache read by pay and consumePurchase. getCurProductDetails and
     * queryProductDetails only add ids not yet present, while getNewProductDetails overwrites, so
     * the single-product fetch in pay is the one path that refreshes an entry.
     */
    private final HashMap<String, ProductDetails> curProductDetailsMap = new HashMap<>();
    /**
     * Product id (first product of a purchase) to a purchase still held; pay answers -3 for any id
     * found here, and entries leave only when consumePurchase succeeds or finds an already
     * acknowledged subscription.
     */
    private final HashMap<String, Purchase> curOwnPurchaseMap = new HashMap<>();

    // Connect GooglePlay reconnect when the app becomes disconnected. Start with one second delay.
    private static final int RECONNECT_TIMER_START_MILLISECONDS = 1000;
    /**
     * Public aliases of the library's type strings, for callers of queryProductDetails.
     */
    public static final String INAPP = BillingClient.ProductType.INAPP;
    public static final String SUBS = BillingClient.ProductType.SUBS;

    /**-------------------pay start------------------------------*/
    private boolean payingFlag = false;
    /**
     * Counts pay calls while a payment is in progress; see the guard in pay for how it releases
     * the flag.
     */
    private int payNum = 0;
    /**
     * Public and non-final, so callers can change how many refused pay calls pass before the
     * in-progress flag is dropped.
     */
    public static int TRY_PAY_NUM = 3;
    /**
     * Bound to the main looper so the delayed reconnect after a disconnect runs on the UI thread.
     */
    private final Handler mUiHandler = new Handler(Looper.getMainLooper());
    /**-------------------- pay end ---------------------------*/

    private static volatile GooglePayManager single=null;

    /**
     * Private so instances come only from getInstance.
     */
    private GooglePayManager() {}

    /**
     * Double-checked locking: the volatile field plus the second null check inside the lock make
     * concurrent first calls create exactly one instance.
     */
    public static GooglePayManager getInstance() {
        if (single == null) {
            synchronized (GooglePayManager.class) {
                if (single == null) {
                    single = new GooglePayManager();
                }
            }
        }
        return single;
    }

    /**---------- inner method start ---------*/
    /**
     * 此方法为重连Google Play的方法，为内部方法,请勿调用
     */
    private void connectGooglePay() {
        // Any exception, such as a null client when called before initGooglePay, is only logged;
        // the listener hears nothing.
        try {
            Log.i(TAG, "connectGooglePay called Google Pay isReady: " + mBillingClient.isReady());
            // A ready client skips the handshake and reports success at once; otherwise
            // startConnection delivers the outcome to the callbacks below.
            if (!mBillingClient.isReady()) {
                mBillingClient.startConnection(
                        new BillingClientStateListener() {
                            @Override
                            public void onBillingSetupFinished(@NonNull BillingResult billingResult) {
                                Log.i(TAG, "onBillingSetupFinished");
                                int response = billingResult.getResponseCode();
                                switch (response) {
                                    case BillingClient.BillingResponseCode.OK:
                                        // Success here does not call onGooglePayInit itself; the
                                        // detail loads do, from their first OK response, so with
                                        // neither list stored this branch reports nothing to the
                                        // listener.
                                        if (curInAppProductIdList != null && curInAppProductIdList.size() > 0) {
                                            getCurProductDetails(BillingClient.ProductType.INAPP, curInAppProductIdList);
                                        }
                                        if (curSubsProductIdList != null && curSubsProductIdList.size() > 0) {
                                            getCurProductDetails(BillingClient.ProductType.SUBS, curSubsProductIdList);
                                        }
                                        break;
                                    case BillingClient.BillingResponseCode.BILLING_UNAVAILABLE:
                                        Log.e(TAG, "onBillingSetupFinished 该版本 Billing API 不支持该请求");
                                        // -2 tells the listener billing is unavailable on this
                                        // device or store version.
                                        mGooglePayListener.onGooglePayInit(-2);
                                        break;
                                    default:
                                        // Other setup failures are only logged; no init result is
                                        // sent, so the caller waits without an answer.
                                        Log.e(TAG, "onBillingSetupFinished errorCode: " + response + " errorMsg: " + billingResult.getDebugMessage());
                                        break;
                                }
                            }

                            @Override
                            public void onBillingServiceDisconnected() {
                                Log.e(TAG, "onBillingServiceDisconnected");
                                // Each disconnect schedules one retry after one second; the retry
                                // re-enters connectGooglePay, which again starts a connection if
                                // the client is still not ready, so retries continue while
                                // disconnects repeat.
                                mUiHandler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        connectGooglePay();
                                    }
                                }, RECONNECT_TIMER_START_MILLISECONDS);
                            }
                        });
            } else {
                // Reached when init or a reconnect finds the client already connected; this path
                // ignores initNoticeFlag, so it can report 0 again.
                mGooglePayListener.onGooglePayInit(0);
                Log.i(TAG, "onGooglePayInit success!");
            }
        } catch (Exception e) {
            Log.e(TAG, "", e);
            Log.d(TAG, "onGooglePayInit error! = " + e.getMessage());
        }
    }


    /**
     * 此方法为获取当前商品详情的方法,不支持订阅组合的商品详情获取,为内部方法,请勿调用
     */
    private void getCurProductDetails(String productType, List<String> productIdList) {
        Log.i(TAG, "getCurProductDetails" + (productIdList == null ? "null" : productIdList.toString()));
        try {
            // Nothing to query; the listener is not told, so init success then depends on the
            // other list.
            if (productIdList == null || productIdList.size() == 0) {
                Log.e(TAG, "getCurProductDetails productIdList is empty");
                return;
            }

            List<QueryProductDetailsParams.Product> skuList = new ArrayList<>();
            // Any type other than SUBS, including null, is queried as INAPP.
            if(productType != null && productType.equals(BillingClient.ProductType.SUBS)){
                for (String productId : productIdList) {
                    skuList.add(QueryProductDetailsParams.Product.newBuilder().setProductId(productId).setProductType(BillingClient.ProductType.SUBS).build());
                }
            }else{
                for (String productId : productIdList) {
                    skuList.add(QueryProductDetailsParams.Product.newBuilder().setProductId(productId).setProductType(BillingClient.ProductType.INAPP).build());
                }
            }
            QueryProductDetailsParams queryProductDetailsParams = QueryProductDetailsParams.newBuilder().setProductList(skuList).build();
            // The response arrives asynchronously; this method returns before the cache is filled.
            mBillingClient.queryProductDetailsAsync(queryProductDetailsParams, new ProductDetailsResponseListener() {
                @Override
                public void onProductDetailsResponse(@NonNull BillingResult billingResult, @NonNull List<ProductDetails> list) {
                    int response = billingResult.getResponseCode();
                    Log.i(TAG, "getCurProductDetails onProductDetailsResponse responseCode: " + response + " responseMsg: " + billingResult.getDebugMessage());
                    try {
                        switch (response) {
                            case BillingClient.BillingResponseCode.OK:
                                Log.i(TAG, "getCurProductDetails onProductDetailsResponse OK list is " + list);
                                for (ProductDetails detail : list) {
                                    // Existing entries win, so a product already cached keeps its
                                    // earlier details.
                                    if (!curProductDetailsMap.containsKey(detail.getProductId())) {
                                        curProductDetailsMap.put(detail.getProductId(), detail);
                                    }
                                }
                                // The first OK from either list reports init success; when both
                                // lists are loaded, the second response finds the flag set and
                                // stays silent.
                                if (!initNoticeFlag) {
                                    mGooglePayListener.onGooglePayInit(0);
                                    Log.i(TAG, "getCurProductDetails onProductDetailsResponse onGooglePayInit success!");
                                    initNoticeFlag = true;
                                }
                                break;
                            // A failed load is only logged, and initNoticeFlag stays false, so a
                            // later successful load can still report init.
                            default:
                                Log.e(TAG, "getCurProductDetails onProductDetailsResponse errorCode: " + response + " errorMsg: " + billingResult.getDebugMessage());
                                break;
                        }
                    } catch (Exception e) {
                        Log.e(TAG, "", e);
                        Log.d(TAG, "getCurProductDetails onProductDetailsResponse 存在 JSON 异常 = " + e.getMessage());
                    }
                }
            });
        } catch (Exception e) {
            Log.e(TAG, "", e);
            Log.d(TAG, "getCurProductDetails error = " + e.getMessage());
        }
    }

    /**
     * Fetches one product's details and always ends in exactly one getProductDetails call: the
     * found details, or null. A non-SUBS type that yields nothing is retried once as SUBS.
     * Example: pay passes INAPP for a subscription id, the INAPP query returns an empty list, the
     * method calls itself with SUBS, that query finds the product, caches it and hands it back;
     * had SUBS also failed, the callback gets null.
     */
    private void getNewProductDetails(String productType, String productId, GooglePayGetProductDetails googlePayGetProductDetails) {
        try {
            Log.e(TAG, "getNewProductDetails start! use " + productType + " type!");
            List<QueryProductDetailsParams.Product> skuList = new ArrayList<>();
            // Same type rule as getCurProductDetails: only SUBS is kept, anything else becomes
            // INAPP.
            QueryProductDetailsParams.Product product = productType != null && productType.equals(BillingClient.ProductType.SUBS) ? QueryProductDetailsParams.Product.newBuilder().setProductId(productId).setProductType(BillingClient.ProductType.SUBS).build() : QueryProductDetailsParams.Product.newBuilder().setProductId(productId).setProductType(BillingClient.ProductType.INAPP).build();
            skuList.add(product);
            QueryProductDetailsParams queryProductDetailsParams = QueryProductDetailsParams.newBuilder().setProductList(skuList).build();
            mBillingClient.queryProductDetailsAsync(queryProductDetailsParams, new ProductDetailsResponseListener() {
                @Override
                public void onProductDetailsResponse(@NonNull BillingResult billingResult, @NonNull List<ProductDetails> productDetailsList) {
                    int response = billingResult.getResponseCode();
                    Log.i(TAG, "getNewProductDetails onProductDetailsResponse responseCode: " + response + " responseMsg: " + billingResult.getDebugMessage());
                    try {
                        switch (response) {
                            case BillingClient.BillingResponseCode.OK:
                                Log.i(TAG, "onProductDetailsResponse BillingResponseCode.OK");
                                // Only one product was requested, so the first element is the
                                // answer.
                                if (productDetailsList != null && productDetailsList.size() > 0) {
                                    Log.i(TAG, "onProductDetailsResponse OK list is " + productDetailsList);
                                    ProductDetails productDetails = productDetailsList.get(0);
                                    if (productDetails != null) {
                                        // Overwrites any cached entry so the fresh details are
                                        // used from now on.
                                        curProductDetailsMap.put(productDetails.getProductId(), productDetails);
                                        googlePayGetProductDetails.getProductDetails(productDetails);
                                        return;
                                    }
                                }
                                // An OK with no usable details is handled like a failure: a SUBS
                                // attempt ends with null, any other type falls through to the SUBS
                                // retry.
                                if(productType != null && productType.equals(BillingClient.ProductType.SUBS)){
                                    googlePayGetProductDetails.getProductDetails(null);
                                }else{
                                    getNewProductDetails(BillingClient.ProductType.SUBS, productId, googlePayGetProductDetails);
                                }
                                break;
                            default:
                                // Error codes follow the same rule as an empty OK result: retry as
                                // SUBS, or give null when SUBS already failed.
                                if(productType != null && productType.equals(BillingClient.ProductType.SUBS)){
                                    googlePayGetProductDetails.getProductDetails(null);
                                }else{
                                    getNewProductDetails(BillingClient.ProductType.SUBS, productId, googlePayGetProductDetails);
                                }
                                Log.e(TAG, "getNewProductDetails onProductDetailsResponse errorCode: " + response + " errorMsg: " + billingResult.getDebugMessage());
                                break;
                        }
                    } catch (Exception e) {
                        // The callback still fires with null, so a waiting pay can clear its
                        // in-progress flag.
                        googlePayGetProductDetails.getProductDetails(null);
                        Log.e(TAG, "", e);
                        Log.d(TAG, "getNewProductDetails onProductDetailsResponse 存在 JSON 异常 = " + e.getMessage());
                    }
                }
            });
        } catch (Exception e) {
            // Covers failures while building or sending the query, such as a null client.
            googlePayGetProductDetails.getProductDetails(null);
            Log.e(TAG, "", e);
            Log.d(TAG, "getNewProductDetails error = " + e.getMessage());
        }
    }
    /**-----------inner method end------------------------------*/


    /**-------GooglePay provide method start-------------*/
    /**
     * 获取当前Google Play是否已经初始化
     */
    public boolean isGooglePayInit() {
        // True only when init has stored both a client and a listener and the client reports it is
        // connected; a disconnected client makes callers fail fast instead of waiting for a
        // reconnect.
        if (mBillingClient == null || mGooglePayListener == null) {
            Log.e(TAG, "mBillingClient mGooglePayListener params error! please init again!");
            return false;
        } else if (mBillingClient.isReady()) {
            return true;
        } else {
            Log.e(TAG, "mBillingClient is not ready please init again!");
            return false;
        }
    }

    /**
     * 初始化方法,调用后监听初始化结果
     * @param curInAppProductIdList 你需要提前初始化的商品
     * @param listener 初始化结果监听器
     */
    public void initGooglePay(final Activity mActivity, List<String> curInAppProductIdList, List<String> curSubsProductIdList, final GooglePayCallBack listener) {
        // Can be called again: each call replaces the listener and client, while the id lists and
        // caches persist.
        Log.i(TAG, "initGooglePay start");
        // Without a listener there is nowhere to report, so init stops silently.
        if (listener == null) {
            Log.e(TAG, "initGooglePay GooglePayCallBack is null!");
            return;
        }
        // Stored before the activity check so the -1 below and all later results reach this
        // listener.
        mGooglePayListener = listener;
        if (mActivity == null) {
            Log.e(TAG, "initGooglePay mActivity is null!");
            listener.onGooglePayInit(-1);
            return;
        }
        // A null or empty list leaves any previously stored list in place rather than clearing it.
        if(curInAppProductIdList != null && curInAppProductIdList.size() >0){
            this.curInAppProductIdList = curInAppProductIdList;
        }
        if(curSubsProductIdList != null && curSubsProductIdList.size() >0){
            this.curSubsProductIdList = curSubsProductIdList;
        }
        // The client is built and connected on the UI thread even when init is called from another
        // thread, so the returned method finishes before the client exists.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // enablePendingPurchases lets purchases arrive in the PENDING state, which the
                    // listener reports as code 1.
                    mBillingClient = BillingClient.newBuilder(mActivity).enablePendingPurchases().setListener(new PurchasesUpdatedListener() {
                        @Override
                        public void onPurchasesUpdated(@NonNull BillingResult billingResult, @Nullable List<Purchase> purchases) {
                            // Any purchase update, success or failure, ends the in-progress
                            // payment so pay can run again.
                            if (payingFlag) {
                                payingFlag = false;
                                payNum = 0;
                            }
                            int response = billingResult.getResponseCode();
                            // Null until a payment has been launched; updates before that are
                            // reported with null info.
                            if (curGooglePayInfo != null) {
                                curGooglePayInfo.setMsgInfo(billingResult.getDebugMessage());
                                curGooglePayInfo.setMsgCode(String.valueOf(response));
                            }
                            Log.i(TAG, "onPurchasesUpdated responseCode: " + response + " responseMsg: " + billingResult.getDebugMessage());
                            try {
                                switch (response) {
                                    case BillingClient.BillingResponseCode.OK:
                                        // onPay codes: 0 purchased, 1 pending, -1 for an OK
                                        // without purchases or for failures, -2 user cancel. Only
                                        // purchased items enter curOwnPurchaseMap, keyed by their
                                        // first product id.
                                        if(purchases != null){
                                            for(Purchase purchase:purchases){
                                                // Purchases in any other state are skipped without a
                                                // call.
                                                if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                                                    mGooglePayListener.onPay(0, purchase, curGooglePayInfo);
                                                    curOwnPurchaseMap.put(purchase.getProducts().get(0), purchase); // 存入当前拥有的商品,方便查询使用
                                                }  else if (purchase.getPurchaseState() == Purchase.PurchaseState.PENDING) {
                                                    // 等待支付的状态
                                                    mGooglePayListener.onPay(1, purchase, curGooglePayInfo);// 等待支付处理
                                                }
                                            }
                                        }else{
                                            mGooglePayListener.onPay(-1, null, curGooglePayInfo);
                                        }
                                        break;
                                    case BillingClient.BillingResponseCode.USER_CANCELED:
                                        mGooglePayListener.onPay(-2, null, curGooglePayInfo);
                                        break;
                                    case BillingClient.BillingResponseCode.SERVICE_DISCONNECTED:
                                        // A lost connection triggers a reconnect instead of an
                                        // onPay call.
                                        connectGooglePay();
                                        break;
                                    case BillingClient.BillingResponseCode.ITEM_UNAVAILABLE:
                                        Log.e(TAG, "onPurchasesUpdated ITEM_UNAVAILABLE");
                                        mGooglePayListener.onPay(-1, null, curGooglePayInfo);
                                        break;
                                    case BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED:
                                        // An owned item is answered through onQueryPurchasedList
                                        // rather than onPay, and the query records held purchases
                                        // so later pay calls return -3 for them.
                                        queryGooglePayPurchases(mActivity);
                                        break;
                                    default:
                                        mGooglePayListener.onPay(-1, null, curGooglePayInfo);
                                        break;
                                }
                            } catch (Exception e) {
                                Log.e(TAG, "", e);
                                Log.d(TAG, "onPurchasesUpdated error! = " + e.getMessage());
                            }
                        }
                    }).build();
                    // Connection is started after the client is built; results arrive through
                    // connectGooglePay's callbacks.
                    connectGooglePay();
                    Log.i(TAG, "initGooglePay end");
                } catch (AssertionError | Exception e) {
                    Log.e(TAG, "", e);
                    Log.d(TAG, "initGooglePay error message = " + e.getMessage());
                    listener.onGooglePayInit(-1);
                }
            }
        });
    }

    /**
     * 查询当前用户拥有的商品
     */
    public void queryGooglePayPurchases(final Activity mActivity) {
        // Runs two asynchronous queries, in-app then subscriptions when supported, so
        // onQueryPurchasedList can be called twice, once per type, and the code sets no order
        // between the two calls.
        Log.i(TAG, "queryGooglePayPurchases called");
        // An uninitialised or disconnected client answers null at once.
        if (!isGooglePayInit()) {
            if (mGooglePayListener != null) {
                mGooglePayListener.onQueryPurchasedList(null);
            } else {
                Log.e(TAG, "queryGooglePayPurchases Init mGooglePayListener error!");
            }
            return;
        }
        if (mActivity == null) {
            Log.e(TAG, "queryGooglePayPurchases mActivity content is null!");
            mGooglePayListener.onQueryPurchasedList(null);
            return;
        }
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // In-app query keeps every PURCHASED item, acknowledged or not.
                    mBillingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build(), new PurchasesResponseListener() {
                        @Override
                        public void onQueryPurchasesResponse(@NonNull BillingResult billingResult, @NonNull List<Purchase> results) {
                            // A null result list produces no listener call for this type.
                            if (results != null) {
                                List<Purchase> curResults = new ArrayList<>();
                                Log.i(TAG, "queryGooglePayPurchases onQueryPurchasesResponse inApp results size: " + results.size());
                                Log.i(TAG, "queryGooglePayPurchases onQueryPurchasesResponse inApp results : " + results);
                                for(int i=0;i<results.size();i++){
                                    Purchase curPurchase = results.get(i);
                                    if(curPurchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED){
                                        curResults.add(curPurchase);
                                    }
                                }
                                // Each held purchase is keyed by its first product id, so pay will
                                // refuse those ids until they are consumed.
                                if(curResults.size()>0){
                                    for(Purchase curPurchase:curResults){
                                        curOwnPurchaseMap.put(curPurchase.getProducts().get(0), curPurchase);
                                    }
                                }
                                // An empty list is still delivered, meaning no in-app purchases
                                // are held.
                                mGooglePayListener.onQueryPurchasedList(curResults);
                            }
                        }
                    });
                    // The subscription query runs only when the store reports the feature; a
                    // disconnected client starts a reconnect there and the query is skipped.
                    if (isSupportedFeature(BillingClient.FeatureType.SUBSCRIPTIONS)) {
                        mBillingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.SUBS).build(), new PurchasesResponseListener() {
                            @Override
                            public void onQueryPurchasesResponse(@NonNull BillingResult billingResult, @NonNull List<Purchase> results) {
                                if (results != null) {
                                    List<Purchase> curResults = new ArrayList<>();
                                    Log.i(TAG, "queryGooglePayPurchases onQueryPurchasesResponse subs results size: " + results.size());
                                    Log.i(TAG, "queryGooglePayPurchases onQueryPurchasesResponse subs results : " + results);
                                    for(int i=0;i<results.size();i++){
                                        Purchase curPurchase = results.get(i);
                                        // Unlike the in-app branch, only purchased subscriptions
                                        // not yet acknowledged are listed and recorded.
                                        if(curPurchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED && !curPurchase.isAcknowledged()){
                                            curResults.add(curPurchase);
                                        }
                                    }
                                    if(curResults.size()>0){
                                        for(Purchase curPurchase:curResults){
                                            curOwnPurchaseMap.put(curPurchase.getProducts().get(0), curPurchase);
                                        }
                                    }
                                    mGooglePayListener.onQueryPurchasedList(curResults);
                                }
                            }
                        });
                    }
                } catch (Exception e) {
                    Log.e(TAG, "", e);
                    Log.d(TAG, "queryGooglePayPurchases error message = " + e.getMessage());
                    // Only a synchronous failure while issuing the queries reports null here.
                    mGooglePayListener.onQueryPurchasedList(null);
                }
            }
        });
    }

    /**
     * 查询该功能是否支持
     * @param featureType e.g. BillingClient.FeatureType.SUBSCRIPTIONS
     */
    private boolean isSupportedFeature(String featureType) {
        // True only for an OK response; a disconnect also starts a reconnect and, like every other
        // code or an exception, returns false.
        Log.i(TAG, "isSupportedFeature called");
        try {
            BillingResult billingResult = mBillingClient.isFeatureSupported(featureType);
            int response = billingResult.getResponseCode();
            switch (response) {
                case BillingClient.BillingResponseCode.OK:
                    return true;
                case BillingClient.BillingResponseCode.SERVICE_DISCONNECTED:
                    connectGooglePay();
                    break;
                default:
                    Log.e(TAG, "isSupportedFeature errorCode: " + response + " errorMsg: " + billingResult.getDebugMessage());
                    break;
            }
        } catch (Exception e) {
            Log.e(TAG, "", e);
            Log.d(TAG, "isSupportedFeature error! = " + e.getMessage());
        }
        return false;
    }

    /**-------------------------pay start----------------------------*/

    /**
     * 查询商品详情,请传入类型和商品id
     * @param productType e.g. GooglePayManager.SUBS 或 GooglePayManager.INAPP
     * @param productIdList 你希望获取到的商品列表
     */
    public void queryProductDetails(final Activity mActivity, String productType, List<String> productIdList) {
        // Delivers exactly one onQueryDetailsList call per request on every path except an
        // exception inside the response handler: the list, or null for an uninitialised client,
        // null activity, empty id list or error.
        if (!isGooglePayInit()) {
            if (mGooglePayListener != null) {
                mGooglePayListener.onQueryDetailsList(null);
            } else {
                Log.e(TAG, "queryProductDetails Init mGooglePayListener error!");
            }
            return;
        }
        Log.i(TAG, "queryProductDetails called productType: " + productType + " productIdList: " + (productIdList == null ? "null" : productIdList.toString()));
        if (mActivity == null) {
            Log.e(TAG, "queryProductDetails mActivity content is null!");
            mGooglePayListener.onQueryDetailsList(null);
            return;
        }
        // A null or empty id list is rejected before anything is sent to the store.
        if (productIdList == null || productIdList.size() <= 0) {
            Log.e(TAG, "queryProductDetails productIdList size is empty!");
            mGooglePayListener.onQueryDetailsList(null);
            return;
        }
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    List<QueryProductDetailsParams.Product> skuList = new ArrayList<>();
                    // Type rule as elsewhere: SUBS stays SUBS, any other value is queried as
                    // INAPP.
                    if(productType != null && productType.equals(BillingClient.ProductType.SUBS)){
                        for (String productId : productIdList) {
                            skuList.add(QueryProductDetailsParams.Product.newBuilder().setProductId(productId).setProductType(BillingClient.ProductType.SUBS).build());
                        }
                    }else{
                        for (String productId : productIdList) {
                            skuList.add(QueryProductDetailsParams.Product.newBuilder().setProductId(productId).setProductType(BillingClient.ProductType.INAPP).build());
                        }
                    }
                    QueryProductDetailsParams queryProductDetailsParams = QueryProductDetailsParams.newBuilder().setProductList(skuList).build();
                    mBillingClient.queryProductDetailsAsync(queryProductDetailsParams, new ProductDetailsResponseListener() {
                        @Override
                        public void onProductDetailsResponse(@NonNull BillingResult billingResult, @NonNull List<ProductDetails> list) {
                            int response = billingResult.getResponseCode();
                            Log.i(TAG, "queryProductDetails onProductDetailsResponse responseCode: " + response + " responseMsg: " + billingResult.getDebugMessage());
                            try {
                                switch (response) {
                                    case BillingClient.BillingResponseCode.OK:
                                        Log.i(TAG, "onProductDetailsResponse OK list is " + list);
                                        // The listener receives the list before caching, and ids
                                        // already cached keep their older details.
                                        mGooglePayListener.onQueryDetailsList(list);
                                        for (ProductDetails detail : list) {
                                            if (!curProductDetailsMap.containsKey(detail.getProductId())) {
                                                curProductDetailsMap.put(detail.getProductId(), detail);
                                            }
                                        }
                                        break;
                                    default:
                                        Log.e(TAG, "queryProductDetails onProductDetailsResponse errorCode: " + response + " errorMsg: " + billingResult.getDebugMessage());
                                        // Failure is reported as null, not as an empty list.
                                        mGooglePayListener.onQueryDetailsList(null);
                                        break;
                                }
                            } catch (Exception e) {
                                Log.e(TAG, "", e);
                                Log.d(TAG, "queryProductDetails onProductDetailsResponse 存在异常 = " + e.getMessage());
                            }
                        }
                    });
                } catch (Exception e) {
                    Log.e(TAG, "", e);
                    Log.d(TAG, "queryProductDetails error message = " + e.getMessage());
                    mGooglePayListener.onQueryDetailsList(null);
                }
            }
        });
    }
    /**
     * provide method to pay
     * @param activity be required, not null
     * @param productId be required  not null
     * @param obfuscatedAccountId  be required  not null
     * @param obfuscatedProfileId  be required  not null
     * @param isOfferPersonalized whether the offer is personalized
     * @param oldPurchaseToken only used for subscription updates, may be empty
     */
    public void pay(final Activity activity, String productId, String obfuscatedAccountId, String obfuscatedProfileId, boolean isOfferPersonalized, String oldPurchaseToken) {
        // Checks run in a fixed order and each failure ends in one onPay call: held product -3,
        // not initialised -1, no activity -1, unsupported feature -4, missing id or account fields
        // -1, payment already in progress -1. Only after all pass is the in-progress flag set and
        // the flow started.
        Log.i(TAG, "pay start pay called productId: " + productId);

        // Built first so every failure below can carry its message and the code -1000 back to the
        // listener.
        GooglePayInfo googlePayInfo = new GooglePayInfo(productId, obfuscatedAccountId, obfuscatedProfileId, isOfferPersonalized, oldPurchaseToken);
        // Runs before the init check and passes null info; a purchase recorded as held must be
        // consumed through consumePurchase before the same id can be bought again.
        if(curOwnPurchaseMap.size()>0){
            Purchase purchase = curOwnPurchaseMap.get(productId);
            if(purchase != null){
                mGooglePayListener.onPay(-3,purchase, null);
                Log.e(TAG, "pay product is payed need consume first productId = " + productId);
                return;
            }
        }

        // A failure before init with no listener is only logged.
        if (!isGooglePayInit()) {
            Log.e(TAG, "pay google pay init error !");
            if (mGooglePayListener != null) {
                googlePayInfo.setMsgInfo("pay googlePay is not init!");
                googlePayInfo.setMsgCode(String.valueOf(-1000));
                mGooglePayListener.onPay(-1, null, googlePayInfo);
            } else {
                Log.e(TAG, "pay Init mGooglePayListener error!");
            }
            return;
        }

        if(activity == null){
            Log.e(TAG, "pay start activity is null!");
            googlePayInfo.setMsgInfo("params error! activity is null!");
            googlePayInfo.setMsgCode(String.valueOf(-1000));
            mGooglePayListener.onPay(-1, null, googlePayInfo);
            return;
        }

        // 检查 Google Play 商店是否支持所需功能
        if(!isSupportedFeature("bbb") || !isSupportedFeature("fff")){
            Log.e(TAG, "pay google store need update");
            googlePayInfo.setMsgInfo("google store does not support payment, please upgrade google store");
            googlePayInfo.setMsgCode(String.valueOf(-1000));
            mGooglePayListener.onPay(-4, null, googlePayInfo);
            return;
        }

        // TextUtils.isEmpty treats null and empty alike, so both fail here; oldPurchaseToken is
        // optional and not checked.
        if(TextUtils.isEmpty(productId) || TextUtils.isEmpty(obfuscatedAccountId) || TextUtils.isEmpty(obfuscatedProfileId)){
            Log.e(TAG, "pay called productId: " + productId + " obfuscatedAccountId: " + obfuscatedAccountId+" obfuscatedProfileId: " + obfuscatedProfileId + " isOfferPersonalized: " + isOfferPersonalized + " oldPurchaseToken: " +oldPurchaseToken);
            googlePayInfo.setMsgInfo("params error! need params is null!");
            googlePayInfo.setMsgCode(String.valueOf(-1000));
            mGooglePayListener.onPay(-1, null, googlePayInfo);
            return;
        }

        // While a payment is open, each extra call is refused and counted. With TRY_PAY_NUM 3 and
        // payNum starting at 1, the second and third calls raise it to 2 and 3, the fourth raises
        // it to 4, which exceeds 3 and clears the flag, yet that call is still refused, so the
        // fifth call goes through.
        if(payingFlag){
            payNum++;
            if(payNum > TRY_PAY_NUM){
                payingFlag = false;
                payNum = 0;
            }
            Log.e(TAG, "pay Payment in progress,please try later! called productId: " + productId+" obfuscatedAccountId: " + obfuscatedAccountId+" obfuscatedProfileId: " + obfuscatedProfileId + " isOfferPersonalized: " + isOfferPersonalized + " oldPurchaseToken: " +oldPurchaseToken);
            googlePayInfo.setMsgInfo("Payment in progress,please try later!");
            googlePayInfo.setMsgCode(String.valueOf(-1000));
            mGooglePayListener.onPay(-1, null, googlePayInfo);
            return;
        }

        // Set before the details lookup so a second pay during the asynchronous fetch is refused.
        payingFlag = true;
        payNum = 1;

        // A cache miss fetches details, starting as INAPP and falling back to SUBS inside
        // getNewProductDetails.
        ProductDetails productDetails = curProductDetailsMap.get(productId);
        if (productDetails == null) {
            Log.e(TAG, "pay productDetails is null! productId = " + productId);
            getNewProductDetails(BillingClient.ProductType.INAPP, productId, new GooglePayGetProductDetails() {
                @Override
                public void getProductDetails(ProductDetails productDetails) {
                    // The fetch callback may arrive off the UI thread, so the result is handled on
                    // it.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // A failed fetch releases the in-progress flag here, since no purchase
                            // update will follow to clear it.
                            if(productDetails == null){
                                payingFlag = false;
                                payNum = 0;
                                googlePayInfo.setMsgInfo("getNewProductDetails getProductDetails is null pleas try again!");
                                googlePayInfo.setMsgCode(String.valueOf(-1000));
                                mGooglePayListener.onPay(-1, null, googlePayInfo);
                            }else{
                                payWithProductDetails(activity, googlePayInfo, productDetails);
                            }
                        }
                    });
                }
            });
        } else {
            payWithProductDetails(activity, googlePayInfo, productDetails);
        }
    }
    /**
     * Builds the billing flow for one product and launches it on the UI thread; the checks below
     * report -1 with code -1000 and return before anything is launched.
     */
    private void payWithProductDetails(Activity activity, GooglePayInfo googlePayInfo, ProductDetails productDetails) {
        Log.i(TAG, " payWithProductDetails start payWithProductDetails !");
        if(googlePayInfo == null){
            Log.i(TAG, " payWithProductDetails googlePayInfo is null!");
            GooglePayInfo payInfo = new GooglePayInfo();
            payInfo.setMsgInfo("GooglePay params info error!");
            payInfo.setMsgCode(String.valueOf(-1000));
            mGooglePayListener.onPay(-1, null, payInfo);
            return;
        }

        if (productDetails == null) {
            Log.e(TAG, " payWithProductDetails productDetails is null! productId = " + googlePayInfo.getProductId());
            googlePayInfo.setMsgInfo("not find productDetails in curProductDetailsMap pleas try again!");
            googlePayInfo.setMsgCode(String.valueOf(-1000));
            mGooglePayListener.onPay(-1, null, googlePayInfo);
            return;
        }

        if(activity == null){
            Log.e(TAG, " payWithProductDetails start activity is null!");
            googlePayInfo.setMsgInfo("params error! activity is null!");
            googlePayInfo.setMsgCode(String.valueOf(-1000));
            mGooglePayListener.onPay(-1, null, googlePayInfo);
            return;
        }

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    List<BillingFlowParams.ProductDetailsParams> productDetailsParams = new ArrayList<>();
                    BillingFlowParams billingFlowParams;

                    // A subscription with offers uses the first offer's token; in-app products,
                    // and subscriptions without offers, are sent without one.
                    if(productDetails.getProductType().equals(BillingClient.ProductType.SUBS) && productDetails.getSubscriptionOfferDetails() != null && productDetails.getSubscriptionOfferDetails().size()>0){
                        productDetailsParams.add(BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(productDetails).setOfferToken(productDetails.getSubscriptionOfferDetails().get(0).getOfferToken()).build());
                    }else{
                        productDetailsParams.add(BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(productDetails).build());
                    }
                    // In-app products never get update parameters; any other type gets
                    // SubscriptionUpdateParams only when oldPurchaseToken is non-empty, which
                    // turns the flow into a replacement of that earlier subscription.
                    if(productDetails.getProductType().equals(BillingClient.ProductType.INAPP)){
                        billingFlowParams = BillingFlowParams.newBuilder().setIsOfferPersonalized(googlePayInfo.isOfferPersonalized()).setProductDetailsParamsList(productDetailsParams).setObfuscatedAccountId(googlePayInfo.getObfuscatedAccountId()).setObfuscatedProfileId(googlePayInfo.getObfuscatedProfileId()).build();
                    }else{
                        if(!TextUtils.isEmpty(googlePayInfo.getOldPurchaseToken())){
                            BillingFlowParams.SubscriptionUpdateParams subscriptionUpdateParams = BillingFlowParams.SubscriptionUpdateParams.newBuilder().setOldPurchaseToken(googlePayInfo.getOldPurchaseToken()).build();
                            billingFlowParams = BillingFlowParams.newBuilder().setIsOfferPersonalized(googlePayInfo.isOfferPersonalized()).setProductDetailsParamsList(productDetailsParams).setObfuscatedAccountId(googlePayInfo.getObfuscatedAccountId()).setObfuscatedProfileId(googlePayInfo.getObfuscatedProfileId()).setSubscriptionUpdateParams(subscriptionUpdateParams).build();
                        }else{
                            billingFlowParams = BillingFlowParams.newBuilder().setIsOfferPersonalized(googlePayInfo.isOfferPersonalized()).setProductDetailsParamsList(productDetailsParams).setObfuscatedAccountId(googlePayInfo.getObfuscatedAccountId()).setObfuscatedProfileId(googlePayInfo.getObfuscatedProfileId()).build();
                        }
                    }

                    // Set immediately before the launch so onPurchasesUpdated can report this
                    // request's data with its result.
                    curGooglePayInfo = googlePayInfo;
                    // The purchase result is not returned here; it arrives later through the
                    // client's PurchasesUpdatedListener.
                    mBillingClient.launchBillingFlow(activity, billingFlowParams);
                    Log.e(TAG, " payWithProductDetails pay start!");
                } catch (Exception e) {
                    Log.e(TAG, "", e);
                    Log.d(TAG, " payWithProductDetails on catch some error! = " + e.getMessage());
                    GooglePayInfo payInfo = new GooglePayInfo();
                    payInfo.setMsgInfo("pay on catch some error!");
                    payInfo.setMsgCode(String.valueOf(-1000));
                    mGooglePayListener.onPay(-1, null, payInfo);
                }
            }
        });
    }

    /**
     * provide method to consume purchase
     * @param activity be required, not null
     * @param purchase your requirement Consume goods,Purchase item obtained when querying purchased methods
     */
    public void consumePurchase(final Activity activity, final Purchase purchase) {
        // The purchase is read before any check, so it must be non-null.
        Log.i(TAG, "consumePurchase called productIds: " + purchase.getProducts() +" isConsume: "+purchase.getPurchaseState());
        // Both failure branches answer onConsume(-1) when a listener exists and return without
        // touching the store.
        if (activity == null) {
            if (mGooglePayListener != null) {
                mGooglePayListener.onConsume(-1, purchase);
            } else {
                Log.e(TAG, "consumePurchase mGooglePayListener is null!");
            }
            Log.e(TAG, "consumePurchase activity is null!");
            return;
        } else if (!isGooglePayInit()) {
            if (mGooglePayListener != null) {
                mGooglePayListener.onConsume(-1, purchase);
            } else {
                Log.e(TAG, "consumePurchase mGooglePayListener is null!");
            }
            Log.e(TAG, "consumePurchase GooglePay not init!");
            return;
        }

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Only the first product of the purchase is used to find its type and to
                    // update curOwnPurchaseMap.
                    String productId = purchase.getProducts().get(0);
                    ProductDetails productDetails = curProductDetailsMap.get(productId);
                    // Consumption is the default; only cached details of type SUBS switch to
                    // acknowledgement, so a subscription whose details are not cached is sent to
                    // consumeAsync.
                    boolean isConsume = true;
                    if(productDetails != null && productDetails.getProductType().equals(BillingClient.ProductType.SUBS)){
                        isConsume = false;
                    }
                    if (isConsume) {
                        ConsumeParams consumeParams = ConsumeParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build();
                        mBillingClient.consumeAsync(consumeParams, new ConsumeResponseListener() {
                            @Override
                            public void onConsumeResponse(@NonNull BillingResult billingResult, @NonNull String purchaseToken) {
                                int response = billingResult.getResponseCode();
                                Log.i(TAG, "consumePurchase onConsumeResponse responseCode: " + response + " responseMsg: " + billingResult.getDebugMessage());
                                try {
                                    switch (response) {
                                        case BillingClient.BillingResponseCode.OK:
                                        // ITEM_NOT_OWNED counts as success too, so a repeated
                                        // consume still reports 0 and drops the held entry,
                                        // letting pay sell the product again.
                                        case BillingClient.BillingResponseCode.ITEM_NOT_OWNED:
                                            mGooglePayListener.onConsume(0, purchase);
                                            if (curOwnPurchaseMap.size() > 0) {
                                                curOwnPurchaseMap.remove(productId);
                                            }
                                            break;
                                        default:
                                            mGooglePayListener.onConsume(-1, purchase);
                                            break;
                                    }
                                } catch (Exception e) {
                                    Log.e(TAG, "", e);
                                    Log.d(TAG, "consumePurchase onConsumeResponse error! = " + e.getMessage());
                                }
                            }
                        });
                    } else {
                        // Handle the success of the subscription
                        if(!purchase.isAcknowledged()){
                            AcknowledgePurchaseParams acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build();
                            mBillingClient.acknowledgePurchase(acknowledgePurchaseParams, new AcknowledgePurchaseResponseListener() {
                                @Override
                                public void onAcknowledgePurchaseResponse(@NonNull BillingResult billingResult) {
                                    int response = billingResult.getResponseCode();
                                    Log.i(TAG, "consumePurchase onAcknowledgePurchaseResponse responseCode: " + response + " responseMsg: " + billingResult.getDebugMessage());
                                    try {
                                        switch (response) {
                                            case BillingClient.BillingResponseCode.OK:
                                            case BillingClient.BillingResponseCode.ITEM_NOT_OWNED:
                                                mGooglePayListener.onConsume(10, purchase);
                                                if (curOwnPurchaseMap.size() > 0) {
                                                    curOwnPurchaseMap.remove(productId);
                                                }
                                                break;
                                            default:
                                                mGooglePayListener.onConsume(11, purchase);
                                                break;
                                        }
                                    } catch (Exception e) {
                                        Log.e(TAG, "", e);
                                        Log.d(TAG, "consumePurchase onAcknowledgePurchaseResponse error! = " + e.getMessage());
                                    }
                                }
                            });
                        }else{
                            // An already acknowledged subscription only leaves curOwnPurchaseMap;
                            // no onConsume call is made on this path.
                            Log.i(TAG, "consumePurchase acknowledged sub product, productId: " + productId);
                            if (curOwnPurchaseMap.size() > 0) {
                                curOwnPurchaseMap.remove(productId);
                            }
                        }
                    }
                } catch (Exception e) {
                    Log.e(TAG, "", e);
                    Log.d(TAG, "consumePurchase error message = " + e.getMessage());
                    // Only failures while preparing or sending the request land here; errors
                    // inside the async handlers are logged without a callback.
                    mGooglePayListener.onConsume(-1, purchase);
                }
            }
        });
    }
    /**-------------------------pay end----------------------------*/

    /**-------GooglePay provide method end-------------*/

    public static String getVersion(){
        // Returns a fixed string, independent of any instance or connection state.
        return "5.0.0";
    }
}
