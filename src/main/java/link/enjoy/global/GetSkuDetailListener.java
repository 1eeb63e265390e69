/*
 * Receives product details queried through EnjoyGlobal.getSkuDetail, or the failure.
 */
package link.enjoy.global;

import link.enjoy.global.base.GetSkuDetailListenerBase;

public interface GetSkuDetailListener extends GetSkuDetailListenerBase {
}
