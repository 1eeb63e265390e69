package link.enjoy.global.base;

/**
 * A finished purchase as the game sees it: the product, the server's order (tx_id) and what the
 * game sent with it (usermark, payload).
 */
public class Purchase {
    protected String sku;
    private String usermark;
    private String payload;
    private String txId;

    public String getSku() {
        return sku;
    }

    public String getUsermark() {
        return usermark;
    }

    public void setUsermark(String usermark) {
        this.usermark = usermark;
    }

    public String getPayload() {
        return payload;
    }

    public void setPayload(String payload) {
        this.payload = payload;
    }

    public String getTxId() {
        return txId;
    }

    public void setTxId(String txId) {
        this.txId = txId;
    }
}
