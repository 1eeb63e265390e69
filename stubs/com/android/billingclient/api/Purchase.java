// Stand-in for Google Play Billing (stubs/, see README): only the members this project calls.
package com.android.billingclient.api;

import java.util.Collections;
import java.util.List;

public class Purchase {
    private final String orderId;
    private final String productId;
    final String type;
    private final String purchaseToken;
    private final long purchaseTime;
    boolean acknowledged;

    public interface PurchaseState {
        int PURCHASED = 1;
    }

    Purchase(String orderId, String productId, String type, String purchaseToken, long purchaseTime) {
        this.orderId = orderId;
        this.productId = productId;
        this.type = type;
        this.purchaseToken = purchaseToken;
        this.purchaseTime = purchaseTime;
    }

    public String getOrderId() {
        return orderId;
    }

    public List<String> getProducts() {
        return Collections.singletonList(productId);
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public long getPurchaseTime() {
        return purchaseTime;
    }

    /**
     * Always PURCHASED in this stub; the real client can also report a pending purchase.
     */
    public int getPurchaseState() {
        return PurchaseState.PURCHASED;
    }

    public boolean isAcknowledged() {
        return acknowledged;
    }

    public String getDeveloperPayload() {
        return "";
    }

    @Override
    public String toString() {
        return "Purchase{" + orderId + ", " + productId + ", acknowledged=" + acknowledged + "}";
    }
}
