// Stand-in for Google Play's store behind the Billing client (stubs/, see README): an in-memory
// catalog that its caller fills and the purchases this device owns. A billing flow ends unpaid
// (the user cancelled) unless the caller's payNextFlow says the next one is paid.
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class PlayStore {
    static final Map<String, ProductDetails> catalog = new LinkedHashMap<>();
    static final Map<String, Purchase> owned = new LinkedHashMap<>();
    private static boolean nextFlowPaid;

    public static synchronized void addProduct(String productId, String productType) {
        catalog.put(productId, new ProductDetails(productId, productType));
    }

    public static synchronized void payNextFlow() {
        nextFlowPaid = true;
    }

    /**
     * The purchases owned now, of either type.
     */
    public static synchronized List<Purchase> owned() {
        return new ArrayList<>(owned.values());
    }

    public static synchronized void clear() {
        catalog.clear();
        owned.clear();
        nextFlowPaid = false;
    }

    static synchronized Purchase pay(ProductDetails product) {
        if (!nextFlowPaid) {
            return null;
        }
        nextFlowPaid = false;
        Purchase purchase = new Purchase("GPA." + UUID.randomUUID(), product.getProductId(),
                product.getProductType(), UUID.randomUUID().toString(), System.currentTimeMillis());
        owned.put(purchase.getPurchaseToken(), purchase);
        return purchase;
    }
}
