package link.enjoy.global;

import android.app.Activity;
import android.content.Intent;

import java.util.List;

import link.enjoy.global.base.SkuDetails;
import link.enjoy.global.base.SubscriptionQueryListenerBase;
import link.enjoy.global.base.util.LogUtil;
import link.enjoy.global.google.GooglePayHelper;
import link.enjoy.global.ui.EnjoyGlobalUI;

/**
 * The SDK's entry point: products, payments and owned purchases through Google Play, and the
 * results of the SDK's screens.
 */
public class EnjoyGlobal {
    private final GooglePayHelper payHelper;

    private EnjoyGlobal(Activity activity) {
        payHelper = new GooglePayHelper(activity);
    }

    /**
     * Queries the in-app details of the given products.
     */
    public void getSkuDetail(List<String> skuIds, GetSkuDetailListener listener) {
        payHelper.querySkuDetails(skuIds, listener, 1);
    }

    /**
     * Buys a product; usermark and payload go with the server's order and come back on the
     * Purchase.
     */
    public void productPay(Activity activity, String payload, SkuDetails skuDetails, String usermark,
                           BuyProductListener listener) {
        payHelper.launchPurchase(activity, (link.enjoy.global.google.SkuDetails) skuDetails, payload,
                usermark, null, listener);
    }

    /**
     * Verifies and finishes owned purchases that have a saved order.
     */
    public void queryPurchases(RetrieveOrderListener listener) {
        payHelper.retrieveOrder(listener);
    }

    public void querySubscriptions(SubscriptionQueryListenerBase listener) {
        payHelper.querySubscriptions(listener);
    }

    /**
     * Hands the results of the SDK's screens on.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == EnjoyGlobalUI.REQUEST_LOGIN) {
            EnjoyGlobalUI.onLoginResult(resultCode, data);
        }
    }

    public static class Builder {
        private final Activity activity;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder setDebug(boolean debug) {
            LogUtil.setDebug(debug);
            return this;
        }

        public EnjoyGlobal build() {
            return new EnjoyGlobal(activity);
        }
    }
}
