/*
 * Finishes PurchaseQueryCallback when the product type was not cached. Unlike SkuCallback it does
 * not compare product ids: any returned detail of type SUBS makes it acknowledge, otherwise it
 * consumes, with retrieve true when there is no query listener. After either call the query
 * listener, if present, is told the purchase exists. A failed lookup reaches the retrieve listener
 * with its message as both code and text, and the query listener still receives the purchase, so
 * launchPurchase does not start a new order.
 */
package link.enjoy.global.google;

import com.android.billingclient.api.BillingClient.ProductType;
import com.google.gson.JsonObject;

import java.util.List;

import link.enjoy.global.base.GetSkuDetailListenerBase;

class SkuQueryCallback implements GetSkuDetailListenerBase {
    final PurchaseQueryCallback callback;

    final JsonObject object;

    SkuQueryCallback(PurchaseQueryCallback callback, JsonObject object) {
        this.callback = callback;
        this.object = object;
    }

    @Override
    public void onGetSkuFailed(String errorMsg) {

        if (callback.helper.retrieveListener != null) {
            callback.helper.retrieveListener.onRetrieveError(errorMsg, errorMsg);
        }
        if (callback.listener != null) {
            callback.listener.onPurchaseQueried(callback.purchase);
        }
    }

    @Override
    public void onGetSkuSuccess(List<link.enjoy.global.base.SkuDetails> detailsList) {
        boolean isSubOrder = false;
        for (link.enjoy.global.base.SkuDetails skuDetails : detailsList) {
            if (skuDetails.getType().equals(ProductType.SUBS)) {
                isSubOrder = true;
                break;
            }

        }
        if (isSubOrder) {
            callback.helper.acknowledgePurchase(callback.purchase, object,
                    callback.listener == null);
            if (callback.listener != null) {
                callback.listener.onPurchaseQueried(callback.purchase);
            }

        } else {
            callback.helper.consumePurchase(callback.purchase, object,
                    callback.listener == null);
            if (callback.listener != null) {
                callback.listener.onPurchaseQueried(callback.purchase);
            }
        }
    }


}
