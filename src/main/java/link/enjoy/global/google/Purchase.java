package link.enjoy.global.google;

import org.json.JSONException;

/**
 * The game's view of one product of a Play Billing purchase.
 */
class Purchase extends link.enjoy.global.base.Purchase {
    Purchase(com.android.billingclient.api.Purchase purchase, String sku) throws JSONException {
        this.sku = sku;
    }
}
