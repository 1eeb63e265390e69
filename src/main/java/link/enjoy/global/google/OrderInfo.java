/*
 * Holds a saved order's tx_id; byJsonObject needs that key present.
 */
package link.enjoy.global.google;

import com.google.gson.JsonObject;

/**
 * A server order saved on the device.
 */
class OrderInfo {
    private String tx_id;

    static OrderInfo byJsonObject(JsonObject object) {
        OrderInfo info = new OrderInfo();
        info.tx_id = object.get("tx_id").getAsString();
        return info;
    }

    String getTx_id() {
        return tx_id;
    }
}
