/*
 * Sells in-app products and subscriptions through a Google Play Billing client, pairing each store
 * purchase with an order created on a backend and saved in OrderStore. launchPurchase first checks
 * owned purchases through queryPurchases, then creates and saves a backend order and opens the
 * billing flow; the result returns in onPurchasesUpdated, which sends the purchase to
 * OrderVerifier with the saved tx_id. The verification callback consumes one-time products or
 * acknowledges subscriptions, and handleConsumeResult removes the saved order, reports its state
 * and notifies the buy or retrieve listener. Public entry points call ensureConnected first and,
 * when the client is not ready, run themselves again once setup succeeds. The purchasing flag and
 * the listener fields are shared with the callback classes in this package.
 */
package link.enjoy.global.google;

import static com.android.billingclient.api.BillingClient.BillingResponseCode.OK;
import static com.android.billingclient.api.BillingClient.BillingResponseCode.USER_CANCELED;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClient.ProductType;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingFlowParams.ProductDetailsParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import link.enjoy.global.base.BuyProductListenerBase;
import link.enjoy.global.base.GetSkuDetailListenerBase;
import link.enjoy.global.base.RetrieveOrderListenerBase;
import link.enjoy.global.base.Subscription;
import link.enjoy.global.base.SubscriptionQueryListenerBase;
import link.enjoy.global.base.util.LogUtil;
import link.enjoy.global.base.util.net.HttpRequestCallBack;

import org.json.JSONException;

/**
 * Registers itself as the client's PurchasesUpdatedListener, so every billing-flow result arrives
 * in onPurchasesUpdated.
 */
public class GooglePayHelper implements PurchasesUpdatedListener {

    /**
     * Receives the outcome of the current purchase; set by launchPurchase and read directly by
     * OrderCallback and SkuCallback, which is why it is package-private.
     */
    BuyProductListenerBase buyListener;
    /**
     * Set by retrieveOrder; PurchaseQueryCallback and SkuQueryCallback report retrieval errors to
     * it, and handleConsumeResult delivers retrieved purchases to it.
     */
    RetrieveOrderListenerBase retrieveListener;
    private BillingClient billingClient;
    private Context context;
    /**
     * orderId, payload and extra are copied from the last launchPurchase call so queryPurchases
     * can create a backend order for the requested product when none is saved.
     */
    private String orderId;
    private String payload;
    private String extra;
    /**
     * True from the moment launchPurchase decides to create a new order until the flow ends by
     * cancel, error, failed verification or handleConsumeResult; while true, queryPurchases keeps
     * saved orders even when the store reports no purchases.
     */
    boolean purchasing;
    /**
     * Product id to product type, filled by querySkuDetails and read by the callbacks to choose
     * consume or acknowledge without another query; being static, it is shared by all helper
     * instances, and writes are synchronized on the map.
     */
    static final Map<String, String> skuTypes = new TreeMap<>();

    /**
     * Builds the client with pending purchases enabled and this object as purchase listener, then
     * starts connecting at once so a later public call may find the client already ready.
     */
    public GooglePayHelper(Context context) {
        this.context = context;
        billingClient = BillingClient
                .newBuilder(context)
                .enablePendingPurchases()
                .setListener(this)
                .build();
        connectBilling();
    }

    /**
     * Handles each billing-flow result. On OK, every purchase in PURCHASED state is checked
     * product by product against the order saved before the flow; purchases in any other state are
     * ignored here. A missing saved order ends the purchase with a failure, since there is no
     * tx_id to verify against.
     */
    @Override
    public void onPurchasesUpdated(BillingResult billingResult,
                                   List<com.android.billingclient.api.Purchase> purchases) {
        if (billingResult.getResponseCode() == OK) {
            for (int i = 0; i < purchases.size(); i++) {
                com.android.billingclient.api.Purchase purchase = purchases.get(i);

                if (purchase.getPurchaseState() == com.android.billingclient.api.Purchase.PurchaseState.PURCHASED) {
                    // The product id is also the OrderStore key.
                    for (String productId : purchase.getProducts()) {
                        JsonObject object = OrderStore.getOrderInfo(context, productId);
                        if (object != null) {
                            OrderInfo info = OrderInfo.byJsonObject(object);
                            // Verification runs on the backend; OrderCallback then consumes or
                            // acknowledges the purchase on success, or clears purchasing and
                            // reports the failure to the buy listener.
                            OrderVerifier.verifyPurchase(context, purchase, info.getTx_id(),
                                    new OrderCallback(this, productId, purchase));
                        } else {
                            purchasing = false;
                            if (buyListener != null) {
                                buyListener.onBuyFailed("7001", "order info gone. ");
                            }
                        }
                    }
                }
            }


        } else if (billingResult.getResponseCode() == USER_CANCELED) {
            // A cancel is reported even when no purchase was in progress, and purchasing is
            // cleared so queryPurchases may again drop saved orders on an empty result.
            if (buyListener != null) {
                buyListener.onUserCancelled();
            }
            if (purchasing) {
                purchasing = false;
            }
        } else {
            // Any other response code ends the purchase; the numeric code, turned into a string,
            // becomes the error code given to the buy listener.
            if (purchasing) {
                purchasing = false;
            }
            LogUtil.e("GooglePay",
                    billingResult.getDebugMessage() + "(" + billingResult.getResponseCode() + ")");
            if (buyListener != null) {
                buyListener.onBuyFailed(String.valueOf(billingResult.getResponseCode()),
                        billingResult.getDebugMessage());
            }
        }
    }

    /**
     * Starts a connection whose result is only logged; it is also the reconnect path when the
     * service disconnects.
     */
    private void connectBilling() {
        ensureConnected(new ConnectCallback() {
            @Override
            public void success(BillingResult billingResult) {
                LogUtil.e("GooglePay", "billingResult Connection success");
            }

            @Override
            public void fail(BillingResult billingResult) {
                LogUtil.e(
                        "GooglePay",
                        "billingClient Connection Failed . "
                                + "errorCode:" + billingResult.getResponseCode()
                                + ":::errorMsg:" + billingResult.getDebugMessage());
            }
        });
    }

    /**
     * Consumes a one-time purchase by its token so the product can be bought again; the async
     * result goes to handleConsumeResult with the same order object, and the retrieve flag there
     * selects whether the buy or the retrieve listener hears about it.
     */
    final void consumePurchase(final com.android.billingclient.api.Purchase purchase, final JsonObject object,
                               final boolean retrieve) {
        ConsumeParams consumeParams =
                ConsumeParams.newBuilder()
                        .setPurchaseToken(purchase.getPurchaseToken())
                        .build();
        ConsumeResponseListener listener = new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(final BillingResult billingResult, String purchaseToken) {
                handleConsumeResult(purchase, object, retrieve, billingResult);
            }
        };
        billingClient.consumeAsync(consumeParams, listener);
    }

    //是否是重复购买
    private void queryPurchases(SkuDetails skuDetails, final PurchaseQueryListener listener) {
        // Looks up owned one-time purchases, either before a new buy (skuDetails set) or for order
        // retrieval (skuDetails and listener both null). The listener gets null when nothing
        // blocks the buy and a Purchase when an owned purchase was found or is being settled;
        // launchPurchase only creates a new order on null.
        billingClient.queryPurchasesAsync(
                QueryPurchasesParams.newBuilder()
                        .setProductType(ProductType.INAPP)
                        .build(), (billingResult, purchasesList) -> {
                    // A failed query is treated as nothing owned, so the buy goes on.
                    if (billingResult.getResponseCode() != OK) {
                        if (listener != null) {
                            listener.onPurchaseQueried(null);
                        }
                        return;
                    }
                    // No owned purchases means saved orders are stale, unless a purchase is in
                    // progress whose saved order onPurchasesUpdated still needs.
                    if (purchasesList.isEmpty()) {
                        LogUtil.i("GooglePay", "queryPurchases for each purchasesList : empty");
                        if (!purchasing) {
                            OrderStore.clearOrders(context, true);
                        }
                        if (listener != null) {
                            listener.onPurchaseQueried(null);
                        }
                        return;
                    }
                    LogUtil.i("GooglePay", "queryPurchases for each purchasesList :" + purchasesList);
                    boolean retry = true;
                    for (int index = 0; index < purchasesList.size(); index++) {
                        com.android.billingclient.api.Purchase purchase = purchasesList.get(index);
                        LogUtil.i("GooglePay", "queryPurchases for purchase :" + purchase.getProducts());
                        if (purchase.getPurchaseState() == com.android.billingclient.api.Purchase.PurchaseState.PURCHASED) {
                            for (String productId : purchase.getProducts()) {
                                // With no requested product every owned product is handled, as
                                // retrieval needs; otherwise only the product being bought.
                                if (skuDetails == null || productId.equals(skuDetails.getSku())) {
                                    LogUtil.i("GooglePay", "queryPurchases for purchase :" + productId + " checking");
                                    OrderInfo orderInfo;
                                    JsonObject orderInfoObject = OrderStore.getOrderInfo(context, productId);
                                    // A saved order lets the purchase be verified and settled now,
                                    // which is done only when a retrieve listener or the query
                                    // listener will hear the result.
                                    if (orderInfoObject != null) {
                                        if (retrieveListener != null || listener != null) {
                                            orderInfo = OrderInfo.byJsonObject(orderInfoObject);
                                            // PurchaseQueryCallback consumes or acknowledges the
                                            // purchase and, in the buy path, hands it to the
                                            // listener so launchPurchase does not start a second
                                            // order.
                                            OrderVerifier.verifyPurchase(context, purchase, orderInfo.getTx_id(),
                                                    new PurchaseQueryCallback(this, productId, purchase, listener));
                                        } else {
                                            LogUtil.i("GooglePay", "queryPurchases for retrieveOrderListener: is null");
                                            if (listener != null) {
                                                listener.onPurchaseQueried(purchase);
                                            }
                                            continue;
                                        }
                                    } else if (skuDetails != null && skuDetails.getSku().equals(productId)) {
                                        OrderVerifier.createOrder(context, skuDetails, this.orderId, payload, extra,
                                                new HttpRequestCallBack() {
                                                    @Override
                                                    protected void onError(String errorCode, String errorMsg) {
                                                        super.onError(errorCode, errorMsg);
                                                        if (listener != null) {
                                                            listener.onPurchaseQueried(purchase);
                                                        }
                                                    }

                                                    @Override
                                                    protected void onResponse(JsonObject object) {
                                                        OrderStore.saveOrderInfo(context, object);
                                                        if (listener != null) {
                                                            listener.onPurchaseQueried(purchase);
                                                        }
                                                    }
                                                });
                                    }
                                }
                            }
                        } else {
                            // A purchase not yet PURCHASED, such as a pending one, is reported as
                            // null and so does not block a new buy.
                            LogUtil.i("GooglePay", "queryPurchases for purchase stat error:" + purchase.getProducts() + " " + purchase.getPurchaseState());
                            if (listener != null) {
                                listener.onPurchaseQueried(null);
                            }
                        }
                        retry = false;
                    }

                    if (retry) {
                        if (listener != null) {
                            listener.onPurchaseQueried(null);
                        }
                    }

                });
    }


    /**
     * Returns true when the client is ready and the caller may go on. Otherwise it starts a
     * connection with its own listener and returns false, and the callback later receives the
     * setup result; callers use success to run themselves again and fail to report an error.
     */
    private boolean ensureConnected(final ConnectCallback callback) {
        if (!billingClient.isReady()) {
            BillingClientStateListener listener = new BillingClientStateListener() {
                @Override
                public void onBillingSetupFinished(BillingResult result) {
                    if (result.getResponseCode() == OK) {
                        // The billing client is ready, you can query purchases here.
                        LogUtil.e("GooglePay", "billingResult Connection success");
                        callback.success(result);
                    } else {
                        callback.fail(result);
                    }
                }

                @Override
                public void onBillingServiceDisconnected() {
                    // Reconnects through connectBilling, whose result is only logged, so the
                    // callback given to this call is not run again after a disconnect.
                    connectBilling();
                }
            };
            billingClient.startConnection(listener);
            return false;
        }
        return true;
    }


    /**
     * Starts a purchase: reconnects if needed, stores the listener and order fields, checks owned
     * purchases, then creates a backend order, saves it and opens the billing flow; the outcome
     * arrives in onPurchasesUpdated.
     */
    public void launchPurchase(final Activity activity, final SkuDetails skuDetails, final String payload,
                                  final String orderId, final String extra,
                                  final BuyProductListenerBase buyListener) {
        if (!ensureConnected(new ConnectCallback() {
            @Override
            public void success(BillingResult result) {
                launchPurchase(activity, skuDetails, payload, orderId, extra, buyListener);
            }

            @Override
            public void fail(BillingResult result) {
                buyListener.onBuyFailed("3003",
                        String.format("GooglePay Failed. ErrorMsg:%s",
                                "BillingClient Is Not Ready"));
            }
        })) {
            return;
        }
        // Stored before the query so that the callbacks reached from queryPurchases and
        // onPurchasesUpdated report to this caller and use these order fields.
        this.buyListener = buyListener;
        this.payload = payload;
        this.orderId = orderId;
        this.extra = extra;

        LogUtil.i("GooglePay", "start queryPurchases");
        queryPurchases(skuDetails, new PurchaseQueryListener() {
            @Override
            public void onPurchaseQueried(com.android.billingclient.api.Purchase purchase) {
                // An owned or settling purchase of this product stops the new buy here; if
                // PurchaseQueryCallback settles it, handleConsumeResult reports it to the buy
                // listener.
                if (purchase != null) {
                    return;
                }

                // From here the saved order must survive an empty purchase query, so purchasing is
                // set before the order is created.
                purchasing = true;

                if (billingClient.isReady()) {
                    // The backend order is created first so onPurchasesUpdated can find its tx_id;
                    // the billing flow opens only after the response has been saved.
                    OrderVerifier.createOrder(activity, skuDetails, orderId, payload, extra,
                            new HttpRequestCallBack() {
                                @Override
                                protected void onError(String errorCode, String errorMsg) {
                                    super.onError(errorCode, errorMsg);
                                    if (GooglePayHelper.this.buyListener != null) {
                                        GooglePayHelper.this.buyListener.onBuyFailed(errorCode, errorMsg);
                                    }
                                }

                                @Override
                                protected void onResponse(JsonObject object) {
                                    OrderStore.saveOrderInfo(activity, object);

                                    // The network round trip may outlast the connection, so
                                    // readiness is checked again before launching.
                                    if (billingClient.isReady()) {
                                        // Launch the billing flow
                                        ProductDetailsParams.Builder productDetailsParamsBuilder = ProductDetailsParams
                                                .newBuilder()
                                                .setProductDetails(skuDetails.getProductDetails());
                                        // Subscriptions need an offer token; the first offer is
                                        // taken, and if the product has no offer list the
                                        // exception is only logged and the flow is built without a
                                        // token.
                                        if (ProductType.SUBS.equals(skuDetails
                                                .getProductDetails()
                                                .getProductType())) {
                                            try {
                                                productDetailsParamsBuilder
                                                        .setOfferToken(skuDetails
                                                                .getProductDetails()
                                                                .getSubscriptionOfferDetails()
                                                                .get(0).getOfferToken());
                                            } catch (RuntimeException e) {
                                                Log.w("GooglePay", e);
                                            }
                                        }

                                        // Each flow carries exactly one product.
                                        BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                                                .setProductDetailsParamsList(
                                                        Collections
                                                                .singletonList(productDetailsParamsBuilder
                                                                        .build())
                                                )
                                                .build();
                                        billingClient.launchBillingFlow(activity, billingFlowParams);
                                    } else if (GooglePayHelper.this.buyListener != null) {
                                        GooglePayHelper.this.buyListener.onBuyFailed("3003",
                                                "GooglePay Failed. BillingClient Is Not Ready");
                                    }

                                }

                            });
                } else if (GooglePayHelper.this.buyListener != null) {
                    // The connection state number is used in both the error code and the message.
                    GooglePayHelper.this.buyListener.onBuyFailed(
                            "Connect state:" + billingClient.getConnectionState(),
                            "GooglePay Failed Connect state. " + billingClient.getConnectionState());
                }
            }
        });

    }

    /**
     * Acknowledges a subscription purchase, which keeps it owned instead of consuming it; the
     * result goes through the same handleConsumeResult path. A purchase not in PURCHASED state or
     * already acknowledged gets no call, so no listener hears anything for it.
     */
    void acknowledgePurchase(final com.android.billingclient.api.Purchase purchase, final JsonObject object,
                             final boolean retrieve) {
        if (purchase.getPurchaseState() == com.android.billingclient.api.Purchase.PurchaseState.PURCHASED) {
            if (!purchase.isAcknowledged()) {
                AcknowledgePurchaseParams acknowledgePurchaseParams =
                        AcknowledgePurchaseParams.newBuilder()
                                .setPurchaseToken(purchase.getPurchaseToken())
                                .build();

                AcknowledgePurchaseResponseListener listener = new AcknowledgePurchaseResponseListener() {
                    @Override
                    public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                        handleConsumeResult(purchase, object, retrieve, billingResult);
                    }
                };

                billingClient.acknowledgePurchase(acknowledgePurchaseParams, listener);
            }
        }
    }

    /**
     * Finishes a purchase after consume or acknowledge; purchasing is cleared whatever the result.
     * On OK, for each product the saved order is removed and its state reported to the backend
     * with 0, then a Purchase built from the store purchase and the verification response is sent
     * to the buy listener, or to the retrieve listener when retrieve is true.
     */
    private void handleConsumeResult(final com.android.billingclient.api.Purchase purchase,
                                     final JsonObject object, final boolean retrieve,
                                     final BillingResult billingResult) {
        if (purchasing) {
            purchasing = false;
        }

        if (billingResult.getResponseCode() == OK) {
            for (String productId : purchase.getProducts()) {
                JsonObject orderInfoObject = OrderStore.getOrderInfo(context, productId);
                if (orderInfoObject != null) {
                    OrderStore.removeOrderInfo(context, productId);
                    OrderInfo orderInfo = OrderInfo.byJsonObject(orderInfoObject);
                    OrderVerifier.reportOrderState(context, purchase, orderInfo.getTx_id(), 0);
                }

                for (String sku : purchase.getProducts()) {
                    try {
                        Purchase tempPurchase = new Purchase(purchase, sku);
                        // usermark and payload are copied only when the verification response has
                        // them, while tx_id is read from it directly.
                        if (object.has("usermark")) {
                            tempPurchase.setUsermark(object.get("usermark").getAsString());
                        }
                        if (object.has("payload")) {
                            tempPurchase.setPayload(object.get("payload").getAsString());
                        }
                        tempPurchase.setTxId(object.get("tx_id").getAsString());
                        if (!retrieve) {
                            if (buyListener != null) {
                                buyListener.onBuySuccess(tempPurchase);
                            }
                        }
                        if (retrieve) {
                            if (retrieveListener != null) {
                                retrieveListener.onOrderRetrieve(tempPurchase);
                            }
                        }

                    } catch (JSONException e) {
                        // The Purchase constructor can throw JSONException; only the buy path
                        // reports it to a listener.
                        e.printStackTrace();
                        if (!retrieve) {
                            if (buyListener != null) {
                                buyListener.onBuyFailed("-3", e.getLocalizedMessage());
                            }
                        }
                    }

                }
            }

        } else {
            // A failed consume or acknowledge is reported only to the buy listener; in retrieval
            // it is only logged.
            LogUtil.e("GooglePay",
                    "consumeFail:" + billingResult.getDebugMessage() + "(" + billingResult.getResponseCode() + ")");
            if (!retrieve) {
                if (buyListener != null) {
                    buyListener.onBuyFailed(String.valueOf(billingResult.getResponseCode()),
                            billingResult.getDebugMessage());
                }
            }
        }
    }

    /**
     * Fetches product details for the given ids, all of one type, converts them to the base
     * SkuDetails list and caches each id's type in skuTypes before calling the listener, so later
     * callbacks can choose consume or acknowledge.
     */
    public void querySkuDetails(final List<String> productIds, final GetSkuDetailListenerBase listener,
                                   final int type) {
        if (!ensureConnected(new ConnectCallback() {

            @Override
            public void fail(BillingResult billingResult) {
                if (listener != null) {
                    listener.onGetSkuFailed(
                            String.format(
                                    "GooglePay Failed. ErrorCode:%s. ErrorMsg:%s",
                                    "3003",
                                    "BillingClient Is Not Ready"));

                }
            }

            @Override
            public void success(BillingResult billingResult) {
                querySkuDetails(productIds, listener, type);
            }
        })) {
            return;
        }

        // Only 2 selects subscriptions; for example type 2 gives SUBS, while 1 or 0 gives INAPP.
        String skuType = type == 2 ? ProductType.SUBS : ProductType.INAPP;

        List<QueryProductDetailsParams.Product> productList = new ArrayList<>();

        for (String productId : productIds) {
            productList.add(
                    QueryProductDetailsParams.Product.newBuilder()
                            .setProductId(productId)
                            .setProductType(skuType)
                            .build());
        }

        Log.i("GooglePay", "start queryProductDetailsAsync");

        billingClient.queryProductDetailsAsync(
                QueryProductDetailsParams.newBuilder()
                        .setProductList(productList)
                        .build(),
                (billingResult, productDetailsList) -> {
                    Log.i("GooglePay", "callback queryProductDetailsAsync:" + billingResult.getResponseCode() + " = " + OK);
                    if (billingResult.getResponseCode() == OK) {
                        try {
                            List<link.enjoy.global.base.SkuDetails> skuDetails =
                                    SkuDetails.forList(productDetailsList);
                            // Synchronized because the static map can be written from callbacks of
                            // several queries.
                            synchronized (skuTypes) {
                                for (link.enjoy.global.base.SkuDetails details : skuDetails) {
                                    skuTypes.put(details.getSku(), details.getType());
                                }
                            }
                            Log.i("GooglePay", "skuType:" + skuTypes);
                            if (listener != null) {
                                listener.onGetSkuSuccess(skuDetails);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            if (listener != null) {
                                listener.onGetSkuFailed(e.getLocalizedMessage());
                            }
                        }
                    } else if (listener != null) {
                        listener.onGetSkuFailed(String
                                .format(
                                        "GooglePay Get Sku Detail Failed. ErrorCode:%s. ErrorMsg:%s",
                                        String.valueOf(billingResult.getResponseCode()),
                                        billingResult.getDebugMessage()));
                    }

                });


    }

    /**
     * Settles purchases the store still holds and reports each to the given listener once it is
     * consumed or acknowledged.
     */
    public void retrieveOrder(final RetrieveOrderListenerBase listener) {
        if (!ensureConnected(new ConnectCallback() {
            @Override
            public void fail(BillingResult billingResult) {
                if (listener != null) {
                    listener.onRetrieveError("3003",
                            String.format("GooglePay Failed. ErrorMsg:%s",
                                    "BillingClient Is Not Ready"));
                }
            }

            @Override
            public void success(BillingResult billingResult) {
                GooglePayHelper.this.retrieveOrder(listener);
            }
        })) {
            return;
        }

        // Kept as a field because PurchaseQueryCallback and SkuQueryCallback read it.
        this.retrieveListener = listener;

        // No product filter settles every owned product, and a null query listener makes the
        // callbacks pass retrieve as true.
        this.queryPurchases(null, null);

    }

    /**
     * Lists the subscription purchases the store holds and maps each product of each purchase to a
     * Subscription whose validity is reported as true and whose tx id is the purchase's developer
     * payload.
     */
    public void querySubscriptions(final SubscriptionQueryListenerBase listener) {
        if (!ensureConnected(new ConnectCallback() {
            @Override
            public void fail(BillingResult billingResult) {
                if (listener != null) {
                    listener.onQueryError("3003",
                            String.format("GooglePay Failed. ErrorMsg:%s",
                                    "BillingClient Is Not Ready"));
                }
            }

            @Override
            public void success(BillingResult billingResult) {
                GooglePayHelper.this.querySubscriptions(listener);
            }
        })) {
            return;
        }

        billingClient.queryPurchasesAsync(
                QueryPurchasesParams.newBuilder()
                        .setProductType(ProductType.SUBS)
                        .build(), (billingResult, list) -> {
                    if (billingResult.getResponseCode() == OK) {
                        // An empty list is a successful result, not an error.
                        if (list.isEmpty()) {
                            //空订阅
                            listener.onSubscriptionQuery(Collections.emptyList());
                        } else {
                            List<Subscription> subscriptions = new ArrayList<>();
                            // A purchase with several products yields one Subscription per
                            // product, all sharing the purchase's order id and time.
                            for (com.android.billingclient.api.Purchase purchase : list) {
                                for (String productId : purchase.getProducts()) {
                                    subscriptions.add(
                                            new Subscription() {


                                                @Override
                                                public String getSku() {
                                                    return productId;
                                                }

                                                @Override
                                                public String getOrderId() {
                                                    return purchase.getOrderId();
                                                }

                                                @Override
                                                public long getPurchaseTime() {
                                                    return purchase.getPurchaseTime();
                                                }

                                                @Override
                                                public boolean isSubValid() {
                                                    return true;
                                                }

                                                @Override
                                                public String getTxId() {
                                                    return purchase.getDeveloperPayload();
                                                }

                                                @Override
                                                public String toString() {
                                                    return "txId:" + purchase.getDeveloperPayload()
                                                            + " sku:" + productId
                                                            + " orderId:" + purchase.getOrderId()
                                                            + " isSubValid:" + true
                                                            + "(Auto)";
                                                }
                                            }
                                    );
                                }
                            }
                            listener.onSubscriptionQuery(subscriptions);
                        }
                    } else {
                        LogUtil.e(
                                "GooglePay",
                                "billingClient Connection Failed . "
                                        + "errorCode:"
                                        + billingResult.getResponseCode() + ":::errorMsg:" + billingResult.getResponseCode());
                        // Only the numeric response code reaches the listener, in both the code
                        // and the message strings.
                        listener.onQueryError("code:" + billingResult.getResponseCode(),
                                "error msg:("
                                        + billingResult.getResponseCode()
                                        + ")");
                    }

                });

    }

}
