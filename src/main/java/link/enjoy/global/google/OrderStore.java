package link.enjoy.global.google;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * The server's orders kept on the device, keyed by product id, until their purchase is finished.
 */
class OrderStore {
    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences("enjoy_global_orders", Context.MODE_PRIVATE);
    }

    static void saveOrderInfo(Context context, JsonObject object) {
        preferences(context).edit().putString(object.get("product_id").getAsString(), object.toString()).apply();
    }

    static JsonObject getOrderInfo(Context context, String productId) {
        String order = preferences(context).getString(productId, null);
        return order == null ? null : JsonParser.parseString(order).getAsJsonObject();
    }

    static void removeOrderInfo(Context context, String productId) {
        preferences(context).edit().remove(productId).apply();
    }

    /**
     * Removes every saved order; with commit true the removal is written before this returns.
     */
    static void clearOrders(Context context, boolean commit) {
        SharedPreferences.Editor editor = preferences(context).edit().clear();
        if (commit) {
            editor.commit();
        } else {
            editor.apply();
        }
    }
}
