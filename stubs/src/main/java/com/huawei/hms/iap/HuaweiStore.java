// Stand-in for Huawei IAP (com.huawei.hms.iap, com.huawei.hmf.tasks), which no reachable
// registry serves: only the members ZLHuaWeiPay calls.
// The store behind the stand-in IapClient: it knows no products and no purchases until a test
// adds them, and its checkout answers "user cancelled" unless a test sets a checkout that pays.
package com.huawei.hms.iap;

import com.huawei.hms.iap.entity.InAppPurchaseData;
import com.huawei.hms.iap.entity.OwnedPurchasesResult;
import com.huawei.hms.iap.entity.ProductInfo;
import com.huawei.hms.iap.entity.PurchaseIntentReq;
import com.huawei.hms.iap.entity.PurchaseResultInfo;

import org.json.JSONException;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class HuaweiStore {
    public static final int ORDER_STATE_SUCCESS = 0;
    public static final int ORDER_STATE_CANCEL = 60000;
    public static final String SIGNATURE_ALGORITHM = "SHA256WithRSA";

    /**
     * A purchase: its InAppPurchaseData JSON and the signature of that JSON.
     */
    public static final class Receipt {
        public final String purchaseData;
        public final String signature;

        public Receipt(String purchaseData, String signature) {
            this.purchaseData = purchaseData;
            this.signature = signature;
        }
    }

    /**
     * The user at the checkout: answers the purchase made for the product and the app's payload,
     * or null when the user backs out.
     */
    public interface Checkout {
        Receipt checkout(String productId, int priceType, String developerPayload);
    }

    private static final Map<String, ProductInfo> products = new LinkedHashMap<>();
    private static final List<Receipt> owned = new ArrayList<>();
    private static Checkout checkout = null;
    private static PurchaseIntentReq pendingPurchase = null;

    private HuaweiStore() {
    }

    /**
     * Puts a product on sale; priceType is one of IapClient.PriceType.
     */
    public static synchronized void addProduct(String productId, int priceType, String price) {
        products.put(productId, new ProductInfo(productId, priceType, price));
    }

    /**
     * A purchase the user already owns.
     */
    public static synchronized void addPurchase(Receipt receipt) {
        owned.add(receipt);
    }

    public static synchronized void setCheckout(Checkout userCheckout) {
        checkout = userCheckout;
    }

    public static synchronized void reset() {
        products.clear();
        owned.clear();
        checkout = null;
        pendingPurchase = null;
    }

    static synchronized List<ProductInfo> findProducts(int priceType, List<String> productIds) {
        List<ProductInfo> found = new ArrayList<>();
        for (String productId : productIds) {
            ProductInfo info = products.get(productId);
            if (info != null && info.getPriceType() == priceType) {
                found.add(info);
            }
        }
        return found;
    }

    static synchronized OwnedPurchasesResult ownedPurchases(int priceType) {
        List<String> data = new ArrayList<>();
        List<String> signatures = new ArrayList<>();
        for (Receipt receipt : owned) {
            if (priceTypeOf(receipt) == priceType) {
                data.add(receipt.purchaseData);
                signatures.add(receipt.signature);
            }
        }
        return new OwnedPurchasesResult(data, signatures, SIGNATURE_ALGORITHM, null);
    }

    static synchronized boolean startPurchase(PurchaseIntentReq req) {
        ProductInfo info = products.get(req.getProductId());
        if (info == null || info.getPriceType() != req.getPriceType()) {
            return false;
        }
        pendingPurchase = req;
        return true;
    }

    /**
     * Ends the open checkout; a paid purchase becomes owned.
     */
    static synchronized PurchaseResultInfo finishPurchase() {
        PurchaseIntentReq req = pendingPurchase;
        pendingPurchase = null;
        if (req == null) {
            return new PurchaseResultInfo(IapClient.STATUS_FAILED, null, null, null);
        }
        Receipt receipt = checkout == null ? null : checkout.checkout(req.getProductId(), req.getPriceType(), req.getDeveloperPayload());
        if (receipt == null) {
            return new PurchaseResultInfo(ORDER_STATE_CANCEL, null, null, null);
        }
        owned.add(receipt);
        return new PurchaseResultInfo(ORDER_STATE_SUCCESS, receipt.purchaseData, receipt.signature, SIGNATURE_ALGORITHM);
    }

    /**
     * Answers the consumed purchase data, or null when no owned purchase has the token.
     */
    static synchronized String consume(String purchaseToken) {
        for (int i = 0; i < owned.size(); i++) {
            if (purchaseToken != null && purchaseToken.equals(tokenOf(owned.get(i)))) {
                return owned.remove(i).purchaseData;
            }
        }
        return null;
    }

    private static String tokenOf(Receipt receipt) {
        try {
            return new InAppPurchaseData(receipt.purchaseData).getPurchaseToken();
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * A purchase of a product the store does not sell counts as consumable.
     */
    private static int priceTypeOf(Receipt receipt) {
        try {
            ProductInfo info = products.get(new InAppPurchaseData(receipt.purchaseData).getProductId());
            return info == null ? IapClient.PriceType.IN_APP_CONSUMABLE : info.getPriceType();
        } catch (JSONException e) {
            return IapClient.PriceType.IN_APP_CONSUMABLE;
        }
    }
}
