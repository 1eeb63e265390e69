/*
 * Backend verification callback for an owned purchase found by queryPurchases. The retrieve flag
 * passed on is listener == null: with no query listener the call came from retrieveOrder and the
 * result goes to the retrieve listener, otherwise to the buy listener. On success it acknowledges
 * cached subscriptions or consumes other cached types, then tells the query listener the purchase
 * exists so no new order starts; uncached products are looked up as subscriptions through
 * SkuQueryCallback. On error the retrieve listener is told and the query listener still receives
 * the purchase.
 */
package link.enjoy.global.google;

import com.android.billingclient.api.BillingClient.ProductType;
import com.google.gson.JsonObject;

import java.util.Collections;

import link.enjoy.global.base.util.net.HttpRequestCallBack;

class PurchaseQueryCallback extends HttpRequestCallBack {

    final String productId;
    final com.android.billingclient.api.Purchase purchase;
    final GooglePayHelper helper;
    final PurchaseQueryListener listener;

    PurchaseQueryCallback(GooglePayHelper helper, String productId,
                          com.android.billingclient.api.Purchase purchase, PurchaseQueryListener listener) {
        this.helper = helper;
        this.productId = productId;
        this.purchase = purchase;
        this.listener = listener;
    }

    @Override
    protected void onError(String errorCode, String errorMsg) {
        super.onError(errorCode, errorMsg);

        if (helper.retrieveListener != null) {
            helper.retrieveListener.onRetrieveError(errorCode, errorMsg);
        }
        if (listener != null) {
            listener.onPurchaseQueried(purchase);
        }
    }

    @Override
    protected void onResponse(JsonObject object) {
        if (GooglePayHelper.skuTypes.containsKey(productId)) {
            if (ProductType.SUBS.equals(GooglePayHelper.skuTypes.get(productId))) {
                helper.acknowledgePurchase(purchase, object, listener == null);
                if (listener != null) {
                    listener.onPurchaseQueried(purchase);
                }
            } else {
                helper.consumePurchase(purchase, object, listener == null);
                if (listener != null) {
                    listener.onPurchaseQueried(purchase);
                }
            }

        } else {
            helper.querySkuDetails(
                    Collections.singletonList(productId),
                    new SkuQueryCallback(this, object), 2);
        }

    }

}
