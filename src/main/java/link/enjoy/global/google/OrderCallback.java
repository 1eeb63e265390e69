/*
 * Backend verification callback for a purchase returned by the billing flow. On success it settles
 * the purchase with retrieve false: acknowledge when skuTypes caches the product as a
 * subscription, consume for any other cached type, and for an uncached product it queries
 * subscription details and lets SkuCallback decide. On error it clears purchasing and reports to
 * the buy listener.
 */
package link.enjoy.global.google;

import com.android.billingclient.api.BillingClient.ProductType;
import com.google.gson.JsonObject;

import java.util.Collections;

import link.enjoy.global.base.util.net.HttpRequestCallBack;

class OrderCallback extends HttpRequestCallBack {
    final String productId;
    final com.android.billingclient.api.Purchase purchase;
    final GooglePayHelper helper;

    OrderCallback(GooglePayHelper helper, String productId,
                  com.android.billingclient.api.Purchase purchase) {
        this.helper = helper;
        this.productId = productId;
        this.purchase = purchase;
    }

    @Override
    protected void onError(String errorCode, String errorMsg) {
        super.onError(errorCode, errorMsg);
        helper.purchasing = false;
        if (helper.buyListener != null) {
            helper.buyListener.onBuyFailed(errorCode, errorMsg);
        }
    }

    @Override
    protected void onResponse(JsonObject object) {
        if (GooglePayHelper.skuTypes.containsKey(productId)) {
            if (ProductType.SUBS.equals(GooglePayHelper.skuTypes.get(productId))) {
                helper.acknowledgePurchase(purchase, object, false);
            } else {
                helper.consumePurchase(purchase, object, false);
            }
        } else {
            helper.querySkuDetails(
                    Collections.singletonList(productId),
                    new SkuCallback(this, object), 2);
        }
    }
}
