/*
 * Finishes OrderCallback when the product type was not cached. The lookup asked for subscription
 * details only, so if the returned list contains the product id the purchase is treated as a
 * subscription and acknowledged; otherwise it is consumed. Both paths pass retrieve false,
 * reporting to the buy listener, and a failed lookup reaches the buy listener with its message as
 * both code and text.
 */
package link.enjoy.global.google;

import com.google.gson.JsonObject;

import java.util.List;

import link.enjoy.global.base.GetSkuDetailListenerBase;

class SkuCallback implements GetSkuDetailListenerBase {
    final OrderCallback orderCallback;
    final JsonObject object;

    SkuCallback(OrderCallback orderCallback, JsonObject object) {
        this.orderCallback = orderCallback;
        this.object = object;
    }

    @Override
    public void onGetSkuFailed(String errorMsg) {
        orderCallback.helper.buyListener.onBuyFailed(errorMsg, errorMsg);
    }

    @Override
    public void onGetSkuSuccess(List<link.enjoy.global.base.SkuDetails> detailsList) {
        boolean isSubOrder = false;
        for (link.enjoy.global.base.SkuDetails skuDetails : detailsList) {
            if (orderCallback.productId.equals(skuDetails.getSku())) {
                isSubOrder = true;
                break;
            }
        }
        if (isSubOrder) {
            orderCallback.helper.acknowledgePurchase(orderCallback.purchase,
                    object, false);
        } else {
            orderCallback.helper.consumePurchase(orderCallback.purchase,
                    object, false);
        }
    }
}
