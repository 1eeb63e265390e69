/*
 * Told each retrieved purchase, or a retrieval error's code and message.
 */
package link.enjoy.global.base;

public interface RetrieveOrderListenerBase {
    void onOrderRetrieve(Purchase purchase);

    void onRetrieveError(String code, String errMsg);
}
