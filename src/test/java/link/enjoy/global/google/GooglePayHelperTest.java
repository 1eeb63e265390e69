/*
 * Drives GooglePayHelper and EnjoyGlobal against a local SDK server and a Play store with one
 * in-app product and one subscription. Checks what the listeners are told and what the store and
 * saved orders hold afterwards. paidFlow pays through a separate BillingClient with a listener the
 * test chooses. This lets the helper receive a purchase it never started, or leaves a paid
 * purchase owned and unprocessed.
 */
package link.enjoy.global.google;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.PlayStore;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.ellelio.wargames.Host;
import com.ellelio.wargames.MainActivity;
import com.google.gson.JsonObject;

import link.enjoy.global.BuyProductListener;
import link.enjoy.global.EnjoyGlobal;
import link.enjoy.global.RetrieveOrderListener;
import link.enjoy.global.base.GetSkuDetailListenerBase;
import link.enjoy.global.base.Purchase;
import link.enjoy.global.base.Subscription;
import link.enjoy.global.base.SubscriptionQueryListenerBase;
import link.enjoy.global.base.util.net.HttpRequestCallBack;
import link.enjoy.server.SdkServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GooglePayHelperTest {
    private SdkServer server;
    private Activity activity;
    private GooglePayHelper helper;
    /** What the helper's listeners were told, in order. */
    private final Told told = new Told();
    /** The product of the last paidFlow. */
    private SkuDetails paid;

    /** A buy and retrieve listener that records what it is told, in order. */
    public static class Told extends ArrayList<Object> implements BuyProductListener, RetrieveOrderListener {
        @Override
        public void onBuySuccess(Purchase purchase) {
            add(purchase);
        }

        @Override
        public void onBuyFailed(String code, String errMsg) {
            // Only the code is kept, so tests compare against strings such as failed 7001.
            add("failed " + code);
        }

        @Override
        public void onUserCancelled() {
            add("cancelled");
        }

        @Override
        public void onOrderRetrieve(Purchase purchase) {
            add(purchase);
        }

        @Override
        public void onRetrieveError(String code, String errMsg) {
            add("retrieve error " + code);
        }
    }

    @Before
    public void setUp() throws IOException {
        server = new SdkServer(Host.SERVER_PORT);
        PlayStore.clear();
        PlayStore.addProduct("gem_60", BillingClient.ProductType.INAPP);
        PlayStore.addProduct("vip_month", BillingClient.ProductType.SUBS);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        helper = new GooglePayHelper(activity);
        // Results of flows the helper didn't launch come here, so they land in told too.
        helper.buyListener = told;
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The user pays for an in-app product in a flow whose outcome goes to the given listener. */
    private void paidFlow(String productId, PurchasesUpdatedListener listener) {
        BillingClient client = BillingClient.newBuilder(activity).setListener(listener).build();
        client.queryProductDetailsAsync(QueryProductDetailsParams.newBuilder().setProductList(List.of(
                QueryProductDetailsParams.Product.newBuilder().setProductId(productId)
                        .setProductType(BillingClient.ProductType.INAPP).build())).build(), (result, details) -> {
            // Kept for tests that create a server order for this product after paying.
            paid = new SkuDetails(details.get(0));
            // Makes this flow end paid instead of cancelled.
            PlayStore.payNextFlow();
            client.launchBillingFlow(activity, BillingFlowParams.newBuilder().setProductDetailsParamsList(List.of(
                    BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(details.get(0)).build())).build());
        });
    }

    /**
     * Has the two keys the order code reads: product_id is the storage key and tx_id is the server
     * order.
     */
    private static JsonObject order(String txId, String productId) {
        JsonObject order = new JsonObject();
        order.addProperty("tx_id", txId);
        order.addProperty("product_id", productId);
        return order;
    }

    @Test
    public void paidFlowFailsWithoutAVerifiableOrder() {
        // No order is saved for gem_60, so the helper fails with 7001. The failure is already
        // recorded when paidFlow returns.
        paidFlow("gem_60", helper);
        assertEquals(List.of("failed 7001"), told);

        OrderStore.saveOrderInfo(activity, order("unknown", "gem_60"));
        // Set by hand so the test can see the failed verification clear it.
        helper.purchasing = true;
        paidFlow("gem_60", helper);
        Host.idleUntil(() -> told.size() == 2);
        // The server doesn't know the order unknown and answers 404, and the helper passes that
        // status on as the code.
        assertEquals("failed 404", told.get(1));
        assertFalse(helper.purchasing);
        // Neither failed purchase was consumed, so Play still owns both.
        assertEquals(2, PlayStore.owned().size());
    }

    @Test
    public void subscriptionIsAcknowledgedAndListed() {
        PlayStore.payNextFlow();
        // payNextFlow comes before the query so the purchase this listener launches is paid. The
        // last argument here is 2 for a subscription, while EnjoyGlobal passes 1 for in-app
        // details.
        helper.querySkuDetails(List.of("vip_month"), new GetSkuDetailListenerBase() {
            @Override
            public void onGetSkuSuccess(List<link.enjoy.global.base.SkuDetails> skuDetailsList) {
                helper.launchPurchase(activity, (SkuDetails) skuDetailsList.get(0), "payload", "usermark", null, told);
            }

            @Override
            public void onGetSkuFailed(String errMsg) {
                told.add(errMsg);
            }
        }, 2);
        Host.idleUntil(() -> !told.isEmpty());
        assertEquals("vip_month", ((Purchase) told.get(0)).getSku());
        // The subscription is acknowledged and stays owned instead of being consumed.
        assertTrue(PlayStore.owned().get(0).isAcknowledged());

        List<Subscription> listed = new ArrayList<>();
        new EnjoyGlobal.Builder(activity).build().querySubscriptions(new SubscriptionQueryListenerBase() {
            @Override
            public void onSubscriptionQuery(List<Subscription> subscriptions) {
                listed.addAll(subscriptions);
            }

            @Override
            public void onQueryError(String code, String errMsg) {
            }
        });
        // Checked without idling, so the listener must have been called before querySubscriptions
        // returned. The listed order id is Play's own.
        assertEquals("vip_month", listed.get(0).getSku());
        assertEquals(PlayStore.owned().get(0).getOrderId(), listed.get(0).getOrderId());
    }

    @Test
    public void ownedPurchaseWithSavedOrderIsRetrievedAfterLogin() {
        // A listener that ignores the result leaves the paid purchase owned and unprocessed.
        paidFlow("gem_60", (result, purchases) -> { });
        // The server's answer carries tx_id and product_id gem_60, and saveOrderInfo needs
        // product_id as its key.
        OrderVerifier.createOrder(activity, paid, "usermark", "payload", null, new HttpRequestCallBack() {
            @Override
            protected void onResponse(JsonObject object) {
                OrderStore.saveOrderInfo(activity, object);
            }
        });
        Host.idleUntil(() -> OrderStore.getOrderInfo(activity, "gem_60") != null);
        String txId = OrderStore.getOrderInfo(activity, "gem_60").get("tx_id").getAsString();

        // Logging in on a new MainActivity makes it retrieve owned purchases. The saved order lets
        // this one be verified, reported, consumed and removed from storage.
        MainActivity main = Host.launch(0x20000).get();
        Host.login(main);
        Host.idleUntil(() -> server.state(txId) != null);
        assertTrue(ShadowLog.getLogsForTag("MainActivity").stream().anyMatch(item -> item.msg.equals("补单")));
        assertTrue(PlayStore.owned().isEmpty());
        assertNull(OrderStore.getOrderInfo(activity, "gem_60"));
    }

    @Test
    public void savedOrdersAreClearedWhenNothingIsOwnedAndNoPurchaseIsInFlight() {
        OrderStore.saveOrderInfo(activity, order("tx", "gem_60"));
        // While a purchase is in flight, retrieval leaves saved orders alone even though nothing
        // is owned.
        helper.purchasing = true;
        helper.retrieveOrder(told);
        assertNotNull(OrderStore.getOrderInfo(activity, "gem_60"));

        helper.purchasing = false;
        // With nothing in flight and nothing owned, every saved order is cleared at once and no
        // listener is called.
        helper.retrieveOrder(told);
        assertNull(OrderStore.getOrderInfo(activity, "gem_60"));
        assertTrue(told.isEmpty());
    }
}
