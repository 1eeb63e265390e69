/*
 * Reports a billing connection attempt's success or failure, with its BillingResult.
 */
package link.enjoy.global.google;

import com.android.billingclient.api.BillingResult;

interface ConnectCallback {
    void success(BillingResult billingResult);

    void fail(BillingResult billingResult);
}
