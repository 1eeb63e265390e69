/*
 * Builds the JSON bodies for the SDK server's order endpoints and posts them through HttpRequest.
 * createOrder sends the product and what the game supplied. verifyPurchase and reportOrderState
 * both send the server's tx_id with Play's purchase token, and add either the Play order id or the
 * state.
 */
package link.enjoy.global.google;

import android.content.Context;

import com.google.gson.JsonObject;

import link.enjoy.global.base.util.LogUtil;
import link.enjoy.global.base.util.net.HttpRequest;
import link.enjoy.global.base.util.net.HttpRequestCallBack;

/**
 * The SDK server's order requests: create an order before paying, verify a paid purchase against
 * it, and report the order's state.
 */
class OrderVerifier {

    /**
     * orderId is the game's mark for the purchase (its usermark).
     */
    static void createOrder(Context context, SkuDetails skuDetails, String orderId, String payload,
                            String extra, HttpRequestCallBack callBack) {
        JsonObject params = new JsonObject();
        params.addProperty("product_id", skuDetails.getSku());
        params.addProperty("product_type", skuDetails.getType());
        params.addProperty("usermark", orderId);
        params.addProperty("payload", payload);
        // extra may be null; Gson's addProperty then stores a JSON null instead of leaving the key
        // out.
        params.addProperty("extra", extra);
        HttpRequest.post(context, "order/create", params, callBack);
    }

    static void verifyPurchase(Context context, com.android.billingclient.api.Purchase purchase, String txId,
                               HttpRequestCallBack callBack) {
        JsonObject params = purchaseParams(purchase, txId);
        params.addProperty("order_id", purchase.getOrderId());
        HttpRequest.post(context, "order/verify", params, callBack);
    }

    static void reportOrderState(Context context, com.android.billingclient.api.Purchase purchase, String txId,
                                 int state) {
        JsonObject params = purchaseParams(purchase, txId);
        params.addProperty("state", state);
        // Nothing comes back to the caller: success is only logged, and failures go to the default
        // onError, which only logs as well.
        HttpRequest.post(context, "order/state", params, new HttpRequestCallBack() {
            @Override
            protected void onResponse(JsonObject object) {
                LogUtil.i("GooglePay", "order " + txId + " state " + state + " reported");
            }
        });
    }

    /**
     * Used by both the verify request and the state request, so each names the purchase the same
     * way, by server tx_id and Play purchase token.
     */
    private static JsonObject purchaseParams(com.android.billingclient.api.Purchase purchase, String txId) {
        JsonObject params = new JsonObject();
        params.addProperty("tx_id", txId);
        params.addProperty("purchase_token", purchase.getPurchaseToken());
        return params;
    }
}
