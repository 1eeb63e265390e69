package link.enjoy.global.google;

interface PurchaseQueryListener {
    /**
     * Null when nothing blocks a new purchase.
     */
    void onPurchaseQueried(com.android.billingclient.api.Purchase purchase);
}
