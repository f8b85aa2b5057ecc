// Stand-in for Huawei IAP (com.huawei.hms.iap, com.huawei.hmf.tasks), which no reachable
// registry serves: only the members ZLHuaWeiPay calls.
// It answers from HuaweiStore: the products and purchases a test put there, and a checkout that
// ends with the user cancelling unless a test's checkout pays.
package com.huawei.hms.iap;

import android.app.Activity;
import android.content.Intent;

import com.huawei.hmf.tasks.Task;
import com.huawei.hms.iap.entity.ConsumeOwnedPurchaseReq;
import com.huawei.hms.iap.entity.ConsumeOwnedPurchaseResult;
import com.huawei.hms.iap.entity.OwnedPurchasesReq;
import com.huawei.hms.iap.entity.OwnedPurchasesResult;
import com.huawei.hms.iap.entity.ProductInfoReq;
import com.huawei.hms.iap.entity.ProductInfoResult;
import com.huawei.hms.iap.entity.PurchaseIntentReq;
import com.huawei.hms.iap.entity.PurchaseIntentResult;
import com.huawei.hms.iap.entity.PurchaseResultInfo;
import com.huawei.hms.support.api.client.Status;

public class IapClient {
    public static final class PriceType {
        public static final int IN_APP_CONSUMABLE = 0;
        public static final int IN_APP_NONCONSUMABLE = 1;
        public static final int IN_APP_SUBSCRIPTION = 2;
    }

    public static final String ACTION_CHECKOUT = "com.huawei.hms.iap.action.CHECKOUT";
    private static final String HMS_PACKAGE_NAME = "com.huawei.hwid";
    static final int STATUS_FAILED = -1;
    static final int STATUS_PRODUCT_NOT_OWNED = 60052;

    IapClient(Activity activity) {
    }

    public Task<ProductInfoResult> obtainProductInfo(ProductInfoReq req) {
        return Task.forResult(new ProductInfoResult(HuaweiStore.findProducts(req.getPriceType(), req.getProductIds())));
    }

    /**
     * All owned purchases of the price type come in one page.
     */
    public Task<OwnedPurchasesResult> obtainOwnedPurchases(OwnedPurchasesReq req) {
        return Task.forResult(HuaweiStore.ownedPurchases(req.getPriceType()));
    }

    /**
     * Fails for a product the store does not sell; else the status's resolution opens the
     * checkout.
     */
    public Task<PurchaseIntentResult> createPurchaseIntent(PurchaseIntentReq req) {
        if (!HuaweiStore.startPurchase(req)) {
            return Task.forException(new IapApiException(new Status(STATUS_FAILED, "product not found: " + req.getProductId())));
        }
        Intent checkout = new Intent(ACTION_CHECKOUT);
        checkout.setPackage(HMS_PACKAGE_NAME);
        checkout.putExtra("productId", req.getProductId());
        return Task.forResult(new PurchaseIntentResult(new Status(0, "success", checkout)));
    }

    /**
     * The outcome of the checkout that the result came back from.
     */
    public PurchaseResultInfo parsePurchaseResultInfoFromIntent(Intent data) {
        return HuaweiStore.finishPurchase();
    }

    public Task<ConsumeOwnedPurchaseResult> consumeOwnedPurchase(ConsumeOwnedPurchaseReq req) {
        String purchaseData = HuaweiStore.consume(req.getPurchaseToken());
        if (purchaseData == null) {
            return Task.forException(new IapApiException(new Status(STATUS_PRODUCT_NOT_OWNED, "product not owned")));
        }
        return Task.forResult(new ConsumeOwnedPurchaseResult());
    }
}
