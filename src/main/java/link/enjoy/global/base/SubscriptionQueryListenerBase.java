/*
 * Told the owned subscriptions, or a query error's code and message.
 */
package link.enjoy.global.base;

import java.util.List;

public interface SubscriptionQueryListenerBase {
    void onSubscriptionQuery(List<Subscription> subscriptions);

    void onQueryError(String code, String errMsg);
}
