/*
 * Told a purchase's outcome: success, failure with code, or cancellation.
 */
package link.enjoy.global.base;

public interface BuyProductListenerBase {
    void onBuySuccess(Purchase purchase);

    void onBuyFailed(String code, String errMsg);

    void onUserCancelled();
}
