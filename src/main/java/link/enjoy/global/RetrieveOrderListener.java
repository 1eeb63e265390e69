/*
 * Receives owned purchases finished by EnjoyGlobal.queryPurchases, or their errors.
 */
package link.enjoy.global;

import link.enjoy.global.base.RetrieveOrderListenerBase;

public interface RetrieveOrderListener extends RetrieveOrderListenerBase {
}
