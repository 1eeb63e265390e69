/*
 * An owned subscription's product, ids, purchase time and whether it's valid.
 */
package link.enjoy.global.base;

/**
 * An owned subscription.
 */
public interface Subscription {
    String getSku();

    String getOrderId();

    long getPurchaseTime();

    boolean isSubValid();

    String getTxId();
}
