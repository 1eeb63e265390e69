/*
 * Wraps Play's ProductDetails as the SDK's product type, taking the id and type from it and
 * keeping it so package code can get it back.
 */
package link.enjoy.global.google;

import com.android.billingclient.api.ProductDetails;

import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/**
 * A product as Play Billing describes it.
 */
public class SkuDetails extends link.enjoy.global.base.SkuDetails {
    private final ProductDetails productDetails;

    SkuDetails(ProductDetails productDetails) {
        super(productDetails.getProductId(), productDetails.getProductType());
        this.productDetails = productDetails;
    }

    ProductDetails getProductDetails() {
        return productDetails;
    }

    /**
     * Gives one wrapper per entry, in input order; an empty list gives an empty list.
     */
    static List<link.enjoy.global.base.SkuDetails> forList(List<ProductDetails> productDetailsList)
            throws JSONException {
        List<link.enjoy.global.base.SkuDetails> list = new ArrayList<>();
        for (ProductDetails productDetails : productDetailsList) {
            list.add(new SkuDetails(productDetails));
        }
        return list;
    }
}
