/*
 * Marks the listener the game hands to EnjoyGlobal.productPay for purchase outcomes.
 */
package link.enjoy.global;

import link.enjoy.global.base.BuyProductListenerBase;

public interface BuyProductListener extends BuyProductListenerBase {
}
