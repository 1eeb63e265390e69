package link.enjoy.global.base;

/**
 * A product the store sells: its id and its type (in-app or subscription).
 */
public class SkuDetails {
    private final String sku;
    private final String type;

    protected SkuDetails(String sku, String type) {
        this.sku = sku;
        this.type = type;
    }

    public String getSku() {
        return sku;
    }

    public String getType() {
        return type;
    }
}
