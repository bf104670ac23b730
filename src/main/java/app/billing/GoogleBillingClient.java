/*
 * Wraps the Play Billing BillingClient so callers can run a step once the service is connected and
 * get every outcome through one BillingListener. Work enters through runWhenConnected, which
 * checks the connection state and either runs the step at once or hands it to startConnection as
 * the single pendingAction. A failed or lost connection starts a 500 ms polling loop that
 * reconnects through RetryConnectionListener, which shares retryCount and pendingAction with this
 * class. Purchase results arrive in onPurchasesUpdated, where the order and design ids saved by a
 * successful launchPurchaseFlow are attached to the matching purchase.
 */
package app.billing;

import android.app.Activity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingConfig;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.GetBillingConfigParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.pribevan.mars.common.utils.UjSimpleLog;
import com.pribevan.mars.core.MarsMain;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;

public class GoogleBillingClient implements PurchasesUpdatedListener {
    private final UjSimpleLog log;
    /**
     * Static, so every instance shares it. It gates logDebug and unforced logInfo, while warnings
     * and errors are always logged.
     */
    private static boolean debugEnabled = false;
    private BillingClient billingClient;
    /**
     * Replaced by each scheduleRetry and set to null by cancelRetry. The executor made in the
     * constructor is shut down by the first startConnection that finds the client not ready.
     */
    private ScheduledExecutorService retryExecutor = null;
    /**
     * Order id, design id and product id saved when a launch succeeds. All three are set and
     * cleared together, and they stay empty while no launch is waiting for its purchase.
     */
    private String pendingOrderId = "";
    private String pendingDesignId = "";
    private String pendingProductId = "";
    BillingListener listener = null;
    private static String publicKey = "CONSTRUCT_YOUR_KEY_AND_PLACE_IT_HERE";
    /**
     * Both state checks report false when no client exists.
     */
    public boolean isConnecting() {
        if(this.billingClient == null) {
            return false;
        }
        return this.billingClient.getConnectionState() == BillingClient.ConnectionState.CONNECTING;
    }
    public boolean isReady() {
        if(this.billingClient == null) {
            return false;
        }
        return this.billingClient.isReady();
    }
    /**
     * Shared with RetryConnectionListener, which counts failed attempts here and gives up at 3.
     * scheduleRetry resets it to 0.
     */
    int retryCount = 0;

    void logInfo(String msg) {
        this.logInfoConditional(msg, false);
    }
    void logError(String msg) {
        this.log.LogErr(msg);
    }

    void logInfoConditional(String msg, boolean force) {
        if(debugEnabled || force)
            this.log.LogInfo(msg);
    }
    /**
     * Builds the BillingClient right away, which needs the app's current Activity. An exception
     * here is only logged and leaves billingClient null; startConnection creates a client when it
     * finds none.
     */
    public GoogleBillingClient(String pubKey, BillingListener listener) {
        log = new UjSimpleLog("MARS-BillingClient");
        logDebug("Init Billing client.");
        try {
            publicKey = pubKey;
            this.listener = listener;
            billingClient = createBillingClient();
            retryExecutor = Executors.newSingleThreadScheduledExecutor();
        } catch (Exception e) {
            logError(e.getMessage());
        }
    }
    void logDebug(String msg) {
        if(debugEnabled)
            this.log.LogDebug(msg);
    }
    void logWarn(String msg) {
        this.log.LogWarn(msg);
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> list) {
        logDebug("onPurchasesUpdated: " + billingResult.getResponseCode());

        // 将 com.android.billingclient.api.Purchase转换成UjPurchase对象
        List<UjPurchase> purchases = new ArrayList<>();
        // The count is taken before the result check so the logs can report it for both the
        // success path and the cancel path.
        int count = list != null ? list.size() : 0;
        if (BillingClient.BillingResponseCode.OK == billingResult.getResponseCode()) {
            if (list != null) {
                for (Purchase purchase : list) {
                    try {
                        UjPurchase ujPurchase = UjPurchase.fromPurchase(purchase);
                        // Only the first product of each purchase is compared with the pending
                        // product id.
                        String productId = purchase.getProducts().get(0);
                        // The pending ids are cleared after a match, so only the first matching
                        // purchase in a batch is tagged as charged by the player. Later matches,
                        // and purchases of other products, pass through untagged.
                        if(productId.equals(pendingProductId)) {
                            ujPurchase.setChargedByPlayer(true);
                            ujPurchase.setUjOrderId(pendingOrderId);
                            ujPurchase.setPayDesignId(pendingDesignId);
                            pendingOrderId = "";
                            pendingDesignId = "";
                            pendingProductId = "";
                            logDebug("update current purchase data: " + ujPurchase);
                        }
                        purchases.add(ujPurchase);

                    } catch (JSONException e) {
                        // A purchase whose JSON cannot be parsed aborts the whole callback with an
                        // unchecked exception, so the listener is not called for that batch.
                        throw new RuntimeException(e);
                    }
                }
            }
            logDebug("onPurchasesUpdated() - success, count: "+count);
        } else {
            // Any non-OK result drops the pending launch ids, so a later purchase of the same
            // product is not tagged with them.
            pendingOrderId = "";
            pendingDesignId = "";
            pendingProductId = "";
            // Handle any other error codes.
            if (BillingClient.BillingResponseCode.USER_CANCELED == billingResult.getResponseCode()) {
                // Handle an error caused by a user cancelling the purchase flow.
                logDebug("onPurchasesUpdated() - user cancelled the purchase flow - skipping, count: "+count);
                if(count > 0) {
                    for (Purchase purchase : list) {
                        logDebug(" purchase: " + purchase.toString());
                    }
                }
            } else {
                logWarn("onPurchasesUpdated() got unknown resultCode: " + billingResult.getResponseCode());
            }

        }
        // On a non-OK result the listener receives an empty list rather than the raw one.
        if(this.listener != null) {
            this.listener.onPurchasesUpdated(billingResult, purchases);
        }
    }

    /**
     * Pairs the step to run once connected with the callback that receives the BillingResult when
     * connecting fails for good. Either part may be null.
     */
    public static class BillingAction {
        private final Runnable runnable;
        private final ResultCallback callback;

        public BillingAction(Runnable runnable, ResultCallback callback) {
            this.runnable = runnable;
            this.callback = callback;
        }

        public void execute() {
            if (runnable != null) {
                runnable.run();
            }
        }

        public void notifyResult(BillingResult result) {
            if (callback != null) {
                callback.onResult(result);
            }
        }
    }


    /**
     * A ready client runs the action at once. Otherwise the action becomes the sole pendingAction,
     * replacing any earlier one that has not run yet, and any retry loop is stopped before a fresh
     * connection attempt starts.
     */
    private synchronized void startConnection(BillingAction action) {
        if (billingClient == null) {
            logWarn("billing client is null. Create new one.");
            billingClient = createBillingClient();
        }

        if (billingClient.isReady()) {
            logInfo("billing client is ready. execute success callback.");
            action.execute();
        } else {
            pendingAction = action;
            cancelRetry(); // 停止之前的重试

            billingClient.startConnection(new BillingClientStateListener() {
                @Override
                public void onBillingServiceDisconnected() {
                    logWarn("BillingService disconnected. retry to connect.");
                    // Losing the service starts the 500 ms retry loop instead of failing the
                    // pending action.
                    scheduleRetry();
                }

                @Override
                public void onBillingSetupFinished(BillingResult billingResult) {
                    logDebug("BillingService Setup finished. Response code: " + billingResult.getResponseCode());
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        logInfo("BillingService setup successful");
                        listener.onSetupFinished(billingResult);
                        
                        // The action runs once and is then cleared, so neither the retry loop nor
                        // RetryConnectionListener runs it again.
                        if (pendingAction != null) {
                            pendingAction.execute();
                            clearPendingAction();
                        }
                    } else {
                        logWarn("BillingService setup failed, response code: " + billingResult.getResponseCode() + ", msg: " + billingResult.getDebugMessage());
                        scheduleRetry();
                    }
                }
            });
        }
    }
    final void clearPendingAction() {
        pendingAction = null;
    }
    final synchronized void cancelRetry() {
        if (retryExecutor != null) {
            logDebug("stop scheduled billing service connection retry.");
            // shutdownNow also interrupts a tick that is in progress. Nulling the field lets a
            // later cancelRetry see that no loop is left.
            retryExecutor.shutdownNow();
            retryExecutor = null;
        }
    }
    BillingAction pendingAction = null;
    
    /**
     * Starts a fresh loop with a failure count of zero. The first tick runs at once, and each
     * later tick starts 500 ms after the previous one ends.
     */
    private synchronized void scheduleRetry() {
        retryExecutor = Executors.newScheduledThreadPool(1);
        retryCount = 0;
        retryExecutor.scheduleWithFixedDelay(() -> {
            try {
                // Ready: run and clear the pending action, then stop the loop.
                if (billingClient.isReady()) {
                    logDebug("billing client is ready. execute success callback.");
                    if (pendingAction != null) {
                        pendingAction.execute();
                        clearPendingAction();
                    }
                    cancelRetry();
                } else {
                    // While a connection attempt is in flight, the loop stops and the state
                    // listener of that attempt decides what happens next.
                    if (billingClient.getConnectionState() == BillingClient.ConnectionState.CONNECTING) {
                        logDebug("billing client is connecting. stop retry.");
                        cancelRetry();
                    } else {
                        logDebug("retry BillingService connection .... ");
                        billingClient.startConnection(new RetryConnectionListener(this));
                    }
                }
            } catch (Exception e) {
                // Catching here keeps the periodic task alive, because a scheduled executor drops
                // a repeating task once it throws. Each caught exception adds to retryCount but
                // does not by itself stop the loop.
                retryCount++;
                logError("retry BillingService connection failed. retry count: " + retryCount + ", msg: " + e.getMessage());
            }
        }, 0, 500, TimeUnit.MILLISECONDS); // 每0.5s重试一次
    }

    private void notifyConsumed(String s, BillingResult billingResult) {
        listener.onConsumed(billingResult, s);
    }

    private void notifyResponseCode(int responseCode, BillingResult billingResult) {
        listener.onFailure(billingResult, responseCode);
    }

    /**
     * Registers this object as the purchases listener, so every purchase result of this client
     * reaches onPurchasesUpdated.
     */
    private BillingClient createBillingClient() {
        Activity activity = getActivity();
        return BillingClient.newBuilder(activity)
                .enablePendingPurchases()
                .setListener(this)
                .build();
    }

    private Activity getActivity() {
        return MarsMain.Instance().GetActivity();
    }

    /**
     * Reports the result under the in-app type, the only type queryInappPurchases asks for.
     */
    private void handlePurchaseQuery(long startTimeMs, BillingResult billingResult, List<Purchase> purchases) {
        logDebug("Query purchase was successful.");
        logDebug("Querying in-app result code: " + billingResult.getResponseCode() + " res: " + purchases.size());
        logDebug("Querying purchases elapsed time: " + (System.currentTimeMillis() - startTimeMs) + "ms");
        List<UjPurchase> ujPurchases = new ArrayList<>();
        for (Purchase purchase : purchases) {
            UjPurchase ujPurchase = null;
            try {
                ujPurchase = UjPurchase.fromPurchase(purchase);
            } catch (JSONException e) {
                throw new RuntimeException(e);
            }
            ujPurchases.add(ujPurchase);

        }
        this.listener.onPurchasesQueried(billingResult, BillingClient.ProductType.INAPP, ujPurchases);
    }

    /**
     * With no callback, a failure to connect is reported through listener.onFailure with the fixed
     * code 4.
     */
    public void queryPurchases() {
        runWhenConnected(() -> {
            this.queryInappPurchases();
        }, null);

    }
    private void queryInappPurchases() {
        long startTime = System.currentTimeMillis();
        QueryPurchasesParams params = QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build();
        this.billingClient.queryPurchasesAsync(params, (result, purchases) -> {
           this.handlePurchaseQuery(startTime, result, purchases);
        });
    }

    /**
     * Calls the client directly, without the connection check the other queries go through.
     */
    public void queryBillingConfig() {
        GetBillingConfigParams params = GetBillingConfigParams.newBuilder().build();
        this.billingClient.getBillingConfigAsync(params,this::handleBillingConfig);
    }
    private void handleBillingConfig(BillingResult result, BillingConfig billingConfig) {
        logDebug("Billing config response code: " + result.getResponseCode());
        if(result.getResponseCode() == BillingClient.BillingResponseCode.OK && billingConfig != null) {
            logDebug("Billing config: " + billingConfig);
        }
        listener.onBillingConfigResponse(result, billingConfig);
    }

    /**
     * A failed connection and the real consume result both reach listener.onConsumed with the
     * token, so the listener can tell them apart only by the BillingResult.
     */
    public void consumeAsync(final String purchaseToken) {
        logDebug("consumeAsync ");
        final ConsumeParams params = ConsumeParams.newBuilder()
                .setPurchaseToken(purchaseToken)
                .build();
        runWhenConnected(() -> {
            this.doConsume(params);
        }, result -> {
            this.notifyConsumed(purchaseToken, result);
        });

    }

    private void doConsume(ConsumeParams consumeParams) {
        this.billingClient.consumeAsync(consumeParams,this::handleConsumeResult);
    }

    private void handleConsumeResult(BillingResult billingResult, String purchaseToken) {
        listener.onConsumed(billingResult, purchaseToken);
    }

    /**
     * Each id becomes a product of the same type, and an empty id list builds an empty product
     * list. The action runs only after an OK details response, and its callback is called only if
     * connecting fails; on a non-OK response neither is called.
     */
    public void queryProductDetails(String type, List<String> skuList, BillingAction action) {
        List<QueryProductDetailsParams.Product> productList = new ArrayList<>();
        for (String sku : skuList) {
            QueryProductDetailsParams.Product product = QueryProductDetailsParams.Product.newBuilder().setProductType(type).setProductId(sku).build();
            productList.add(product);
        }
        this.logDebug("Query the product details async");
        runWhenConnected(() -> {
            this.queryProductDetailsAsync(productList, action);
        }, result -> {
            this.notifyProductDetailsFailed(action, result);
        });
    }
    private void queryProductDetailsAsync(List<QueryProductDetailsParams.Product> productList, BillingAction action) {
        this.logDebug("Running Query the product details async");
        QueryProductDetailsParams queryProductDetailsParams = QueryProductDetailsParams.newBuilder().setProductList(productList).build();
        this.billingClient.queryProductDetailsAsync(queryProductDetailsParams, (responseCode, productDetails) -> {
            handleProductDetails(action, responseCode, productDetails);
        });
    }

    /**
     * On a connection failure the listener sees null details.
     */
    private void notifyProductDetailsFailed(BillingAction action, BillingResult billingResult) {
        listener.onProductDetailsResponse(billingResult, null);
        if(action != null) {
            action.notifyResult(billingResult);
        }
    }

    /**
     * The listener hears every response before the action runs. An exception from the listener or
     * from the action is logged and swallowed.
     */
    private void handleProductDetails(BillingAction action, BillingResult billingResult, List<ProductDetails> productDetails) {
        try {
            this.logDebug("onProductDetailsResponse, status = " + billingResult.getResponseCode());
            listener.onProductDetailsResponse(billingResult, productDetails);
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                for (ProductDetails p : productDetails) {
                    logDebug("onProductDetailsResponse, = " + p.toString());
                }
                if(action != null) {
                    action.execute();
                }
            }
        } catch (Exception e) {
            logError(e.getMessage());
        }
    }

    public static void setDebugEnabled(boolean enabled) {
        debugEnabled =  enabled;
    }

    public static boolean isDebugEnabled() {
        return debugEnabled;
    }

    /**
     * Clears ids left from an earlier launch, so a purchase arriving before this launch succeeds
     * cannot be matched to them.
     */
    public void launchBillingFlow(ProductDetails details, String ujOrderId, String userProfileId, String userAccountId, String designId) {
        this.pendingOrderId = "";
        this.pendingDesignId = "";
        this.pendingProductId = "";
        this.runWhenConnected(() -> {
            this.launchPurchaseFlow(details, userProfileId, userAccountId,ujOrderId,designId);
        }, result -> {
            this.handleLaunchFailure(details, ujOrderId, designId, result);
        });
    }

    private void handleLaunchFailure(ProductDetails details, String ujOrderId, String designId, BillingResult result) {
        logWarn("launchBillingFlow fail, BillingResponse " + result.getResponseCode() + " " + result.getDebugMessage());
        this.listener.onLaunchBillingFlow(result, details, ujOrderId, designId);

    }

    private void launchPurchaseFlow(ProductDetails details, String userProfileId, String userAccountId, String ujOrderId, String designId) {
        BillingFlowParams.ProductDetailsParams productDetailsParams = BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(details).build();
        ArrayList<BillingFlowParams.ProductDetailsParams> paramList = new ArrayList<>();
        paramList.add(productDetailsParams);
        logDebug("Launching in-app purchase flow.");
        // The profile and account ids travel with the purchase through the billing flow
        // parameters.
        BillingFlowParams params = BillingFlowParams.newBuilder().
                setProductDetailsParamsList(paramList).setObfuscatedProfileId(userProfileId).
                setObfuscatedAccountId(userAccountId).
                build();
        BillingResult billingResult = this.billingClient.launchBillingFlow(getActivity(), params);
        logDebug("launchBillingFlow: BillingResponse " + billingResult.getResponseCode() + " " + billingResult.getDebugMessage());
        // Only a successful launch records the ids that onPurchasesUpdated later attaches. The
        // listener is told about the launch either way.
        if(billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            logDebug("launchBillingFlow: BillingResponse OK, save ujOrderId: " + ujOrderId + ", designId: " + designId);
            pendingOrderId = ujOrderId;
            pendingDesignId = designId;
            pendingProductId = details.getProductId();
        }
        this.listener.onLaunchBillingFlow(billingResult, details, ujOrderId, designId);
    }

    /**
     * Used when the caller gave no callback: a failure becomes listener.onFailure carrying
     * responseCode.
     */
    private void runWithFallback(Runnable runnable, int responseCode) {
        this.runWhenReady(runnable, result -> {
            this.notifyResponseCode(responseCode, result);
        });
    }

    public void runWhenConnected(Runnable runnable, ResultCallback callback) {
        if (callback == null) {
            this.runWithFallback(runnable, 4);
        } else {
            this.runWhenReady(runnable, callback);
        }

    }

    /**
     * Holds the instance lock across startConnection, the same lock that scheduleRetry and
     * cancelRetry use.
     */
    public synchronized void connectAndRun(Runnable runnable, ResultCallback callback) {
        this.startConnection(new BillingAction(runnable, callback));
    }

    /**
     * Branches on the client's connection state. State 0, logged as disconnected, queues the work
     * and reconnects. States 1, logged as connecting, and 2 run the runnable at once without
     * waiting. State 3 ends the old client and connects a new one. Any other state runs nothing
     * and calls no callback.
     */
    private void runWhenReady(Runnable runnable, ResultCallback callback) {
        int connectionState = this.billingClient.getConnectionState();
        switch(connectionState) {
            case 0:
                logWarn("billing client disconnected. restart billing service");
                connectAndRun(runnable, callback);
                break;
            case 1:
                logWarn("billing client connecting. wait for connected.");
                if (runnable != null) {
                    runnable.run();
                }
                break;
            case 2:
                if (runnable != null) {
                    runnable.run();
                }
                break;
            case 3:
                logWarn("billing client die. Create new one.");
                this.billingClient.endConnection();
                this.billingClient = createBillingClient();
                this.connectAndRun(runnable, callback);
                break;
        }

    }
}
