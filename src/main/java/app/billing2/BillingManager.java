/*
 * Wraps a Play Billing client so callers can query product details, launch a one-time purchase,
 * consume it, load the billing config and list owned in-app purchases without handling the
 * connection themselves. Each request is packed into a PendingCallback. Its task runs once
 * ensureConnected yields a completed future, and its callback receives a BillingResult if
 * connecting fails. The shared state is billingClient and connectFuture, which lock guards, plus
 * pendingOrder. A two-thread scheduler drives connection retries and state polling. Library
 * results flow through private handlers to the BillingCallback, and pendingOrder lets the matching
 * purchase update be tagged with the order's ids.
 */
package app.billing2;

import android.app.Activity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingConfig;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.GetBillingConfigParams;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryProductDetailsResult;
import com.android.billingclient.api.QueryPurchasesParams;
import com.android.billingclient.api.UnfetchedProduct;
import com.pribevan.mars.common.utils.UjSimpleLog;
import com.pribevan.mars.core.MarsMain;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.json.JSONException;

import monitor.ActivityLifecycleTracker;
import monitor.MarsActivityCallbacks;

import app.billing.ResultCallback;

public class BillingManager implements PurchasesUpdatedListener, MarsActivityCallbacks {
    /**
     * Static, so every instance shares it; each constructor call overwrites it with the key passed
     * in.
     */
    private static String apiKey = "CONSTRUCT_YOUR_KEY_AND_PLACE_IT_HERE";
    /**
     * Static switch read by logDebug and unforced logInfo for every instance; warnings and errors
     * ignore it.
     */
    private static boolean debugEnabled = false;
    private final UjSimpleLog log = new UjSimpleLog("MARS-BillingClient");
    private BillingClient billingClient;
    /**
     * Receives every outcome. Only onPurchasesUpdated checks it for null before calling it; every
     * other handler calls it directly.
     */
    private BillingCallback listener = null;

    /**
     * Guards creating or replacing billingClient and reading or swapping connectFuture inside
     * getOrCreateConnection.
     */
    private final Object lock = new Object();
    /**
     * The connection attempt still in flight. It is reused while the client is CONNECTING, and
     * cancelled and replaced when a new attempt starts from DISCONNECTED or CLOSED.
     */
    private CompletableFuture connectFuture;
    /**
     * Runs the delayed connection retries and the connection-state polls; onActivityDestroyed
     * shuts it down.
     */
    private ScheduledExecutorService scheduler = null;
    /**
     * Set only after launchBillingFlow returns OK, and cleared when a new launch starts or an
     * update arrives with a non-OK code. onPurchasesUpdated uses it to tag the purchase whose
     * first product id matches.
     */
    private OrderInfo pendingOrder = null;

    /**
     * Carries the failing BillingResult, so the failure handlers can report the library's own
     * response code instead of a generic ERROR.
     */
    public static class BillingServiceException extends Exception {
        private final BillingResult billingResult;

        public BillingServiceException(BillingResult billingResult) {
            super("Billing service error: " + billingResult.getResponseCode()
                    + " - " + billingResult.getDebugMessage());
            this.billingResult = billingResult;
        }

        public BillingResult getBillingResult() {
            return billingResult;
        }
    }

    /**
     * Pairs the work to run once connected with the callback that gets a BillingResult when
     * connecting or the work fails; both may be null.
     */
    public static class PendingCallback {
        private final Runnable task;
        private final ResultCallback callback;

        public PendingCallback(Runnable task, ResultCallback callback) {
            this.task = task;
            this.callback = callback;
        }

        public void run() {
            if (task != null) {
                task.run();
            }
        }

        public void notifyResult(BillingResult result) {
            if (callback != null) {
                callback.onResult(result);
            }
        }
    }

    /**
     * Links a launched purchase flow to the caller's order and design ids, keyed by product id.
     */
    private static class OrderInfo {
        public String ujOrderId;
        public String designId;
        public String productId;

        public OrderInfo(String ujOrderId, String designId, String prodId) {
            this.ujOrderId = ujOrderId;
            this.designId = designId;
            this.productId = prodId;
        }
    }

    /**
     * Any exception here is only logged, so a failed construction can leave billingClient or
     * scheduler null. getOrCreateConnection rebuilds a null client on the next request.
     */
    public BillingManager(String apiKey, BillingCallback listener) {
        logDebug("Init Billing client.");
        try {
            this.apiKey = apiKey;
            this.listener = listener;

            billingClient = createBillingClient();
            // Two threads let a retry and a state poll wait at the same time.
            scheduler = Executors.newScheduledThreadPool(2);

            // Registers for activity callbacks so that onActivityDestroyed can end the connection
            // and stop the scheduler.
            ActivityLifecycleTracker.getInstance().addListener(this);
        } catch (Exception e) {
            logError(e.getMessage());
        }
    }

    /**
     * Null-safe, because onActivityDestroyed sets billingClient to null.
     */
    public boolean isReady() {
        return billingClient != null && billingClient.isReady();
    }

    public boolean isConnecting() {
        return billingClient != null && billingClient.getConnectionState() == BillingClient.ConnectionState.CONNECTING;
    }

    // 启用调试日志的静态方法
    public static void setDebugEnabled(boolean enabled) {
        debugEnabled = enabled;
    }

    // 查询方法，用于检查调试模式状态
    public static boolean isDebugEnabled() {
        return debugEnabled;
    }

    /*--------------------- MarsMain Task processes --------------------*/

    private void runAfterConnect(PendingCallback pending) {
        // When the connection future fails, the stage made by thenRun fails with a
        // CompletionException that wraps the original exception. That is why
        // onExecuteConnectFailed unwraps it with getCause.
        CompletableFuture<Void> future = ensureConnected();

        future.thenRun(pending.task)
                .exceptionally(ex -> onExecuteConnectFailed(pending, ex));
    }

    /**
     * Holds the instance monitor, which is separate from lock, so calls on this path are
     * serialised with each other but not with runAfterConnect.
     */
    private synchronized void runAfterConnectSync(PendingCallback pending) {
        CompletableFuture<Void> future = ensureConnected();

        future.thenRun(pending::run)
                .exceptionally(ex -> onConnectFailed(pending, ex));
    }

    /**
     * Scheduled by scheduleRetry. It passes the already incremented attempt count back into
     * connectBillingService.
     */
    private void retryConnect(CompletableFuture future, int attempt) {
        connectBillingService(future, attempt);
    }

    /**
     * Failures of the connection reach callback through onExecuteConnectFailed. A null callback
     * makes them silent apart from the log.
     */
    private void enqueueTask(Runnable function, ResultCallback callback) {
        PendingCallback pending = new PendingCallback(function, callback);
        runAfterConnect(pending);
    }

    /**
     * Reschedules a poll until the future completes or maxWaitTime has passed since startTime.
     * Example: with the 2000 ms limit and 1000 ms interval, the first poll runs at about 1000 ms
     * and schedules one more. The next call sees about 2000 ms elapsed and fails the future with a
     * TimeoutException.
     */
    private void scheduleConnectionCheck(CompletableFuture future, long startTime, long maxWaitTime, long checkInterval) {
        // 如果future已经完成，就没有必要继续调度了
        if (future.isDone()) {
            logDebug("Connection future is already done, no need to schedule another check.");
            return;
        }

        // 检查是否超时
        if (System.currentTimeMillis() - startTime >= maxWaitTime) {
            future.completeExceptionally(new TimeoutException("Connection timed out after " + maxWaitTime + " ms"));
            return;
        }

        // 调度下一次检查
        scheduler.schedule(() -> scheduledCheckConnection(future, startTime, maxWaitTime, checkInterval), checkInterval, TimeUnit.MILLISECONDS);
    }

    /**
     * Uses the activity from MarsMain as context, allows pending purchases for one-time products,
     * and registers this object as the PurchasesUpdatedListener. A new client starts unconnected.
     */
    private BillingClient createBillingClient() {
        PendingPurchasesParams pendingPurchasesParams = PendingPurchasesParams.newBuilder()
                .enableOneTimeProducts()
                .build();

        return BillingClient.newBuilder(getActivity())
                .enablePendingPurchases(pendingPurchasesParams)
                .setListener(this).build();
    }

    /**
     * Builds a flow for exactly one product, with the profile and account ids attached, and
     * launches it on the current activity. The listener always gets the launch result. The order
     * is remembered only on OK, so a rejected launch never tags a later purchase.
     */
    private void launchPurchaseFlow(ProductDetails productDetails, String obfuscatedProfileId,
                                    String obfuscatedAccountId, String ujOrderId, String designId) {
        BillingFlowParams.ProductDetailsParams productDetailsParams =
                BillingFlowParams.ProductDetailsParams.newBuilder()
                        .setProductDetails(productDetails)
                        .build();
        ArrayList productDetailsParamsList = new ArrayList();
        productDetailsParamsList.add(productDetailsParams);

        logDebug("Launching in-app purchase flow.");

        BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                .setProductDetailsParamsList(productDetailsParamsList)
                .setObfuscatedProfileId(obfuscatedProfileId)
                .setObfuscatedAccountId(obfuscatedAccountId)
                .build();
        BillingResult result = billingClient.launchBillingFlow(getActivity(), billingFlowParams);

        logDebug("launchBillingFlow: BillingResponse " + result);
        if (result.getResponseCode() == BillingResponseCode.OK) {
            logDebug("launchBillingFlow: BillingResponse OK, save ujOrderId: "
                    + ujOrderId + ", designId: " + designId);
            // The product id is stored so that onPurchasesUpdated can match the purchase to this
            // order.
            pendingOrder = new OrderInfo(ujOrderId, designId, productDetails.getProductId());
        }
        listener.onLaunchBillingFlowResult(result, productDetails, ujOrderId, designId);
    }

    /**
     * The consume result reaches the listener through notifyConsumed, on whatever thread the
     * library uses for the callback.
     */
    private void consumePurchase(ConsumeParams consumeParams) {
        billingClient.consumeAsync(consumeParams, (billingResult, purchaseToken) -> {
            notifyConsumed(billingResult, purchaseToken);
        });
    }

    /**
     * Entry point for polls scheduled by scheduleConnectionCheck. Any exception from checking
     * fails the future, so waiters never hang on an error.
     */
    private void scheduledCheckConnection(CompletableFuture future, long startTime, long maxWaitTime, long checkInterval) {
        try {
            checkConnectionStatus(future, startTime, maxWaitTime, checkInterval);
        } catch (Exception e) {
            logError("Error checking connection status: " + e.getMessage());
            // 如果发生异常，直接完成future并传递异常
            future.completeExceptionally(e);
        }
    }

    /**
     * Entry point for the first poll scheduled by scheduleConnectionWait; it handles errors in the
     * same way as scheduledCheckConnection.
     */
    private void checkConnectionSafely(CompletableFuture future, long startTime, long maxWaitTime, long checkInterval) {
        try {
            checkConnectionStatus(future, startTime, maxWaitTime, checkInterval);
        } catch (Exception e) {
            logError("Error checking connection status: " + e.getMessage());
            future.completeExceptionally(e);
        }
    }

    // 查询计费配置的方法，确保在连接后执行
    public void loadBillingConfig() {
        // A connection failure reaches reportConfigFailure, which reports a null config to the
        // listener. On success the result arrives through handleBillingConfig.
        PendingCallback pending = new PendingCallback(
                () -> fetchBillingConfig(),
                (result) -> reportConfigFailure(result)
        );

        runAfterConnect(pending);
    }

    public void queryInAppPurchases() {
        // Passes no failure callback, so a connection failure here is only logged.
        enqueueTask(() -> queryInAppPurchasesNow(), null);
    }

    /**
     * Every id gets the same productType. The caller's pending task runs only after the details
     * query returns OK, and its callback gets the failing result otherwise.
     */
    public void queryProductDetails(String productType, List<String> productIdArray, PendingCallback pending) {
        List<QueryProductDetailsParams.Product> productList = new ArrayList<>();

        for (String productId : productIdArray) {
            QueryProductDetailsParams.Product product =
                    QueryProductDetailsParams.Product.newBuilder()
                            .setProductType(productType)
                            .setProductId(productId)
                            .build();

            productList.add(product);
        }

        logDebug("Query the product details async");
        // The outer task does the query. A connection failure goes to onProductQueryFailed, which
        // also forwards the result to the caller's callback.
        PendingCallback wrapped = new PendingCallback(
                () -> queryProductDetailsInternal(productList, pending),
                (result) -> onProductQueryFailed(pending, result)
        );
        runAfterConnect(wrapped);
    }

    public void launchPurchase(ProductDetails productDetails, String ujOrderId, String obfuscatedProfileId,
                               String obfuscatedAccountId, String designId) {
        // Cleared before queueing so that ids from an earlier launch cannot tag the purchase from
        // this one, even if this launch fails to connect.
        pendingOrder = null;

        enqueueTask(
                () -> launchPurchaseFlow(productDetails, obfuscatedProfileId, obfuscatedAccountId, ujOrderId, designId),
                (result) -> onLaunchFailed(productDetails, ujOrderId, designId, result)
        );
    }

    /**
     * Holds the instance monitor while the request is queued; the task itself runs later on the
     * future's completing thread.
     */
    public synchronized void runWithCallback(Runnable function, ResultCallback callback) {
        PendingCallback pending = new PendingCallback(function, callback);
        runAfterConnectSync(pending);
    }

    /*---------------------- MarsMain Delegated activity Task processes ----------------------*/
    @Override
    public void onActivityDestroyed(Activity activity) {
        // The activity argument is not checked, so any destroyed-activity notification releases
        // the client and the scheduler.
        logWarn("SdkInitActivityDestroyed -- UJBillingClient -- release resources.");

        if(billingClient != null) {
            billingClient.endConnection();
            // Nulling the client makes the next request create a fresh one in
            // getOrCreateConnection.
            billingClient = null;
        }

        shutdownScheduler();
    }

    /*---------------------- PurchasesUpdatedListener ----------------------*/

    @Override // PurchasesUpdatedListener
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        logDebug("onPurchasesUpdated: " + billingResult.getResponseCode());

        final int responseCode = billingResult.getResponseCode();
        int purchasesCount = 0;
        // Stays empty for any non-OK code, so the listener always receives a non-null list.
        List<PurchaseRecord> userPurchases = new ArrayList<PurchaseRecord>();

        if(purchases != null) {
            purchasesCount = purchases.size();
        }

        // On OK each purchase is copied into a PurchaseRecord, and the one matching pendingOrder
        // gets its order id, design id and the charged-by-player flag.
        if (responseCode == BillingResponseCode.OK) {
            if(purchases != null) {
                for (Purchase purchase : purchases) {
                    try {
                        PurchaseRecord purchaseRecord = PurchaseRecord.getPurchaseRecord(purchase);
                        // 检查 pendingOrder 并更新 PurchaseRecord
                        if (pendingOrder != null && purchase.getProducts().get(0).equals(pendingOrder.productId)) {
                            purchaseRecord.setChargeByPlayer(true);
                            purchaseRecord.setUjOrderId(pendingOrder.ujOrderId);
                            purchaseRecord.setPayDesignId(pendingOrder.designId);

                            logDebug("update current purchase data: " + purchaseRecord.toString());
                        }
                        userPurchases.add(purchaseRecord);
                    } catch (JSONException e) {
                        // A parse failure aborts the loop and propagates from the callback, so the
                        // listener is not notified for this update.
                        throw new RuntimeException(e);
                    }

                }
            }

            logDebug("onPurchasesUpdated() - success, count: " + purchasesCount);
        } else {
            // Any non-OK update, including a cancel, ends the link to the launched order.
            pendingOrder = null;

            if (responseCode == BillingResponseCode.USER_CANCELED) {
                // skip canceled purchases
                logDebug("onPurchasesUpdated() - user cancelled the purchase flow - skipping, count: " + purchasesCount);
                if(purchasesCount > 0) {
                    for (final Purchase purchase : purchases) {
                        logDebug(" purchase: " + purchase.toString());
                    }
                }

            } else {
                logWarn("onPurchasesUpdated() got unknown resultCode: " + responseCode);
            }
        }

        // Forwards the original result along with the built records, including the empty list
        // after a cancel or error.
        if(listener != null) {
            listener.onPurchasesUpdated(billingResult, userPurchases);
        }
    }

    /*--------------------- Connection & Retry Logic --------------------*/

    private void connectBillingService(CompletableFuture future, int attemptCount) {
        // Stops a scheduled retry whose future was already cancelled by a newer attempt, has
        // already failed, or has already succeeded.
        if(future.isDone()) {
            if(future.isCancelled()) {
                logDebug("Connection attempt cancelled, stopping retry");
            }
            else if(future.isCompletedExceptionally()) {
                logDebug("Connection already failed with exception, stopping retry");
            }
            else{
                logDebug("Connection already completed successfully, stopping retry");
            }

            return;
        }

        // Completes at once if the client became ready while the retry was waiting.
        if(billingClient != null && billingClient.isReady()) {
            logDebug("Billing client is already ready. No need to connect again.");
            future.complete(null);
            return;
        }

        // Returns without completing the future. It is left for the listener of the connection
        // already in progress.
        if(billingClient != null && billingClient.getConnectionState() == BillingClient.ConnectionState.CONNECTING) {
            logDebug("Billing client is currently connecting. Waiting for connection to complete.");
            return;
        }

        logDebug("Attempting to connect to BillingService, attempt " + (attemptCount + 1));

        // Retries are counted from zero. Example: failures at attempts 0 and 1 each schedule a
        // retry 1000 ms later, and a failure at attempt 2 makes (2 + 1) >= 3 true, so the future
        // fails. That gives three tries in total.
        billingClient.startConnection(new BillingClientStateListener() {

            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                if (billingResult.getResponseCode() == BillingResponseCode.OK) {
                    logMessage("BillingService setup successful");

                    // The listener hears about setup only on success or on the final failure, not
                    // on failures that are retried.
                    listener.onBillingSetupFinished(billingResult);

                    future.complete(null);
                } else {
                    logWarn("BillingService setup failed, response code: " + billingResult.getResponseCode()
                        + ", msg: " + billingResult.getDebugMessage());

                    if ((attemptCount + 1) >= 3) {
                        logWarn("retry BillingService count is reach max retry times. stop retry.");

                        listener.onBillingSetupFinished(billingResult);
                        // Carries the last setup result so that queued tasks report the real
                        // response code.
                        future.completeExceptionally(new BillingServiceException(billingResult));
                    } else {
                        logDebug("Retrying to connect to BillingService...");
                        scheduleRetry(future, 1000, attemptCount + 1);
                    }
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                logWarn("BillingService disconnected.");
                // A disconnect uses the same attempt counter and limit as a failed setup.
                if ((attemptCount + 1) >= 3) {
                    logError("retry BillingService count is reach max retry times. stop retry.");

                    BillingResult disconnectResult = BillingResult.newBuilder()
                            .setResponseCode(BillingResponseCode.SERVICE_DISCONNECTED)
                            .setDebugMessage("Service disconnected")
                            .build();

                    listener.onBillingServiceDisconnected();
                    // Builds a SERVICE_DISCONNECTED result so callers can tell this apart from a
                    // setup failure.
                    future.completeExceptionally(new BillingServiceException(disconnectResult));
                }else{
                    logDebug("Retrying to connect to BillingService, attempt " + (attemptCount + 1));
                    scheduleRetry(future, 1000, attemptCount + 1);
                }
            }
        });
    }

    /**
     * Each retry runs on the scheduler thread after retryInterval milliseconds, not on the library
     * callback thread.
     */
    private void scheduleRetry(CompletableFuture future, long retryInterval, int attemptCount) {
        logDebug("Scheduling retry to connect to BillingService, attempt " + attemptCount);
        scheduler.schedule(() -> retryConnect(future, attemptCount), retryInterval, TimeUnit.MILLISECONDS);
    }

    /**
     * Polls the client state for a wait future. CONNECTED completes it, CLOSED fails it with an
     * ERROR result, and any other state schedules another poll, subject to the timeout.
     */
    private void checkConnectionStatus(CompletableFuture future, long startTime, long maxWaitTime, long checkInterval) {
        // 如果future已经完成，直接返回，停止检查
        if (future.isDone()) {
            logDebug("Connection future is already done, no need to check connection status.");
            return;
        }

        logDebug("Checking billing client connection status...");

        // A null client is treated as not yet connected, and polling continues until the timeout.
        if (billingClient == null) {
            logWarn("BillingClient is null during connection check");
            scheduleConnectionCheck(future, startTime, maxWaitTime, checkInterval);
            return;
        }

        int connectionState = billingClient.getConnectionState();

        switch(connectionState) {
            case BillingClient.ConnectionState.CONNECTED:
                logMessage("BillingClient is connected");
                future.complete(null);
                return;
            case BillingClient.ConnectionState.CONNECTING:
                logDebug("BillingClient is still connecting...");
                break;
            case BillingClient.ConnectionState.CLOSED:
                logError("BillingClient is closed during connection wait");
                BillingResult closedResult = BillingResult.newBuilder()
                        .setResponseCode(BillingResponseCode.ERROR)
                        .setDebugMessage("BillingClient closed unexpectedly")
                        .build();
                future.completeExceptionally(new BillingServiceException(closedResult));
                return;
            // DISCONNECTED does not start a new connection here; polling just continues until the
            // timeout.
            case BillingClient.ConnectionState.DISCONNECTED:
            default:
                logWarn("BillingClient is disconnected, waiting for reconnection...");
                break;
        }

        scheduleConnectionCheck(future, startTime, maxWaitTime, checkInterval);
    }

    /**
     * Takes checkInterval before maxWaitTime, the reverse of the order used by the polling methods
     * it calls.
     */
    private void scheduleConnectionWait(CompletableFuture future, long startTime, long checkInterval, long maxWaitTime) {
        logDebug("Waiting for BillingClient connection to complete..."
                + " Start time: " + startTime
                + ", Check interval: " + checkInterval + " ms"
                + ", Timeout: " + maxWaitTime + " ms");

        scheduler.schedule(() -> checkConnectionSafely(future, startTime, maxWaitTime, checkInterval), checkInterval, TimeUnit.MILLISECONDS);
    }

    /**
     * Returns a future that completes when the client is connected. A CONNECTED client gets an
     * already completed future, and a connection in progress gets the existing or a polled future.
     * Otherwise a new connection attempt starts and replaces any older future. The whole decision
     * runs under lock, so concurrent callers share one future.
     */
    private CompletableFuture getOrCreateConnection(long maxWaitTimeMs) {
        synchronized (lock) {
            if(billingClient == null) {
                logWarn("Billing client is null. Create new one.");
                billingClient = createBillingClient();
            }

            int connectionState = billingClient.getConnectionState();
            switch (connectionState) {
                case BillingClient.ConnectionState.CONNECTED:
                    return CompletableFuture.completedFuture(null);

                case BillingClient.ConnectionState.CONNECTING:
                    // If already connecting and there is a valid future, return it directly
                    if (connectFuture != null && !connectFuture.isDone()) {
                        logMessage("Billing service connection is in progress. Returning existing future.");
                        return connectFuture;
                    }

                    // If no future is found but the client is connecting, it indicates a potential issue
                    logDebug("Billing service is connecting, but no existing future found. Creating new one.");

                    // With no known future, completion can only be detected by polling the state.
                    // This future fails after maxWaitTimeMs if the client never reaches CONNECTED.
                    CompletableFuture waitFuture = new CompletableFuture<>();
                    connectFuture = waitFuture;

                    // Set a timeout to avoid waiting indefinitely
                    long startTime = System.currentTimeMillis();
                    long checkInterval = 1000; // Check interval is 1 second
                    scheduleConnectionWait(waitFuture, startTime, checkInterval, maxWaitTimeMs);
                    return waitFuture;

                case BillingClient.ConnectionState.CLOSED:
                    // When the client is closed, we need to re-create a new client
                    logWarn("billing client die. Create new one.");

                    if(billingClient != null) {
                        billingClient.endConnection();
                    }
                    // There is no break after this case, so the new client goes straight on to a
                    // fresh connection attempt in the DISCONNECTED case.
                    billingClient = createBillingClient();
                    // 关闭了就需要重新创建一个连接future
                    // Fall through to disconnected handling logic
                case BillingClient.ConnectionState.DISCONNECTED:
                default:
                    // Disconnected, closed or any other state:
                    if(connectFuture != null && !connectFuture.isDone()) {
                        logMessage("found existing connection future, cancelling previous connection attempt.");
                        // Cancelling fails every task chained to the old future, and each gets an
                        // ERROR result through the failure handlers. Pending retries for that
                        // future stop in connectBillingService.
                        connectFuture.cancel(false); // 取消之前的连接尝试
                    }

                    CompletableFuture newFuture = new CompletableFuture<>();

                    connectFuture = newFuture;
                    logDebug("Starting new billing service connection...");
                    // Starts at attempt 0, so up to three connection tries are made for this
                    // future.
                    connectBillingService(newFuture, 0);
                    return newFuture;
            }
        }
    }

    /**
     * The 2000 ms limit applies only when the wait is polled; the retry path has its own limit of
     * three attempts.
     */
    private CompletableFuture ensureConnected() {
        // Wrap the internal method to use the default timeout
        return getOrCreateConnection(2000);
    }

    /*--------------------- Product & Purchase Processing --------------------*/

    private void fetchBillingConfig() {
        // Default parameters; the result goes through handleBillingConfig to the listener.
        GetBillingConfigParams params = GetBillingConfigParams.newBuilder().build();
        BillingManager self = this;
        billingClient.getBillingConfigAsync(params,
                (billingResult, billingConfig) -> self.handleBillingConfig(billingResult, billingConfig));
    }

    private void queryInAppPurchasesNow() {
        // Recorded so that onPurchasesQueried can log how long the query took.
        long time = System.currentTimeMillis();
        BillingManager self = this;
        billingClient.queryPurchasesAsync(
                QueryPurchasesParams.newBuilder()
                        .setProductType(BillingClient.ProductType.INAPP)
                        .build(),
                (billingResult, purchases) -> {
                    self.onPurchasesQueried(time, billingResult, purchases);
                }
        );
    }

    /**
     * The caller's pending is handed to handleProductDetails, which runs its task or reports the
     * failure there.
     */
    private void queryProductDetailsInternal(List<QueryProductDetailsParams.Product> products, PendingCallback pending) {
        logDebug("Running Query the product details async");
        QueryProductDetailsParams queryProductDetailsParams =
                QueryProductDetailsParams.newBuilder()
                        .setProductList(products)
                        .build();

        BillingManager self = this;
        billingClient.queryProductDetailsAsync(queryProductDetailsParams,
                (billingResult, productDetailsResult) -> self.handleProductDetails(pending, billingResult, productDetailsResult));
    }

    /*--------------------- Helper methods --------------------*/
    private void shutdownScheduler() {
        try {
            logDebug("stop scheduled billing service connection retry.");
            scheduler.shutdown();

            // Allows running tasks one second to finish before interrupting them.
            if(!scheduler.awaitTermination(1, TimeUnit.SECONDS)) {
                scheduler.shutdownNow();
            }
        } catch (InterruptedException e) {
            logError("Failed to stop scheduled billing service connection retry: " + e.getMessage());

            scheduler.shutdownNow();
            // Restores the interrupt flag that awaitTermination cleared.
            Thread.currentThread().interrupt();
        }
    }

    /*---------------------- Callback Handlers ----------------------*/
    private void handleBillingConfig(BillingResult billingResult, BillingConfig billingConfig) {
        logDebug("Billing config response code: " + billingResult.getResponseCode());
        if (billingResult.getResponseCode() == BillingResponseCode.OK && billingConfig != null) {
            logDebug("Billing config: " + billingConfig);
        }
        // The listener is called for every response code, and the config may be null.
        listener.onBillingConfigResponse(billingResult, billingConfig);
    }

    private void handleProductDetails(PendingCallback pending, BillingResult billingResult, QueryProductDetailsResult productDetailsResult) {
        try {
            logDebug("onProductDetailsResponse, status = " + billingResult.getResponseCode());

            // 通知监听器
            listener.onProductDetailsResponse(billingResult, productDetailsResult);

            List<ProductDetails> productDetailsList = productDetailsResult.getProductDetailsList();
            List<UnfetchedProduct> unfetchedProductList = productDetailsResult.getUnfetchedProductList();

            if (billingResult.getResponseCode() != BillingResponseCode.OK) {
                logError("Query product details failed, BillingResponse "
                        + billingResult.getResponseCode() + " " + billingResult.getDebugMessage());
                // Thrown so that the catch below reports the library's own result to pending
                // rather than a generic ERROR.
                throw new BillingServiceException(billingResult);
            }

            // 记录所有获取到的产品信息
            for (ProductDetails detail : productDetailsList) {
                logDebug("onProductDetailsResponse, = " + detail.toString());
            }

            // 记录未获取到的产品信息
            for (UnfetchedProduct unfetchedProduct : unfetchedProductList) {
                logDebug("UnfetchedProduct = " + unfetchedProduct.toString());
            }

            // 检查是否有部分产品未获取到
            if (!unfetchedProductList.isEmpty()) {
                logWarn("Some products could not be fetched, count: " + unfetchedProductList.size());
            }

            // 执行 pending 回调
            if (pending != null) {
                // Running inside the try means an exception from the caller's task is reported to
                // its callback as an ERROR result.
                pending.run();
            }
        } catch (Exception e) {
            logError(e.getMessage());

            // Keeps the original result for a non-OK response; any other exception becomes ERROR
            // with the exception message.
            BillingResult errorResult = e instanceof BillingServiceException
                    ? ((BillingServiceException)e).getBillingResult()
                    : BillingResult.newBuilder()
                    .setResponseCode(BillingResponseCode.ERROR)
                    .setDebugMessage("Exception during product details query: " + e.getMessage())
                    .build();

            if (pending != null) {
                pending.notifyResult(errorResult);
            }
        }
    }


    private void reportConfigFailure(BillingResult billingResult) {
        logError("Failed to get billing config: " + billingResult.getDebugMessage());
        // Uses the same listener method as a successful load, with a null config.
        listener.onBillingConfigResponse(billingResult, null);
    }

    private void onProductQueryFailed(PendingCallback pending, BillingResult billingResult) {
        logError("Query product details failed, BillingResponse "
                + billingResult.getResponseCode() + " " + billingResult.getDebugMessage());

        // The listener gets a null details result, in the same call it uses for successful
        // queries.
        listener.onProductDetailsResponse(billingResult, null);
        if(pending != null)
            pending.notifyResult(billingResult);
    }

    /**
     * Handles a failed connection for runAfterConnect. The exception normally arrives wrapped in a
     * CompletionException, so its cause is inspected. A cancelled or timed-out connection becomes
     * an ERROR result, while a failed setup or a disconnect keeps its own code.
     */
    private Void onExecuteConnectFailed(PendingCallback pending, Throwable ex) {
        logError("Execute Error, Failed to connect to BillingService: " + ex.getMessage());

        BillingResult errorResult = ex.getCause() instanceof BillingServiceException
                ? ((BillingServiceException)ex.getCause()).getBillingResult()
                : BillingResult.newBuilder()
                .setResponseCode(BillingResponseCode.ERROR)
                .setDebugMessage("Unexpected error: " + ex.getMessage())
                .build();

        pending.notifyResult(errorResult);
        return null;
    }

    /**
     * Does the same unwrapping for runAfterConnectSync. Returning null gives exceptionally its
     * Void result.
     */
    private Void onConnectFailed(PendingCallback pending, Throwable ex) {
        logError("Failed to connect to BillingService: " + ex.getMessage());

        BillingResult errorResult = ex.getCause() instanceof BillingServiceException
                ? ((BillingServiceException)ex.getCause()).getBillingResult()
                : BillingResult.newBuilder()
                .setResponseCode(BillingResponseCode.ERROR)
                .setDebugMessage("Unexpected error: " + ex.getMessage())
                .build();

        pending.notifyResult(errorResult);
        return null;
    }

    private void onLaunchFailed(ProductDetails productDetails, String ujOrderId, String designId, BillingResult billingResult) {
        logWarn("launchBillingFlow fail, BillingResponse " + billingResult.getResponseCode()
                + " " + billingResult.getDebugMessage());

        // Uses the same listener method as a launch that ran, so the caller handles both outcomes
        // in one place.
        listener.onLaunchBillingFlowResult(billingResult, productDetails, ujOrderId, designId);
    }

    /**
     * Converts owned in-app purchases to PurchaseRecord without order tagging, so their order and
     * design ids stay empty. The first success message is logged whatever the response code.
     */
    private void onPurchasesQueried(long time, BillingResult result, List<Purchase> purchases) {
        int responseCode = result.getResponseCode();

        logDebug("Query purchase was successful.");
        logDebug("Querying in-app result code: " + responseCode + " res: " + purchases.size());
        logDebug("Querying purchases elapsed time: " + (System.currentTimeMillis() - time) + "ms");
        List<PurchaseRecord> purchaseRecordList = new ArrayList<PurchaseRecord>();

        for(Purchase purchase : purchases) {
            try {
                purchaseRecordList.add(PurchaseRecord.getPurchaseRecord(purchase));
            } catch (JSONException e) {
                // A parse failure propagates from the callback, and the listener is not called.
                throw new RuntimeException(e);
            }
        }

        listener.onQueryPurchasesResponse(result, BillingClient.ProductType.INAPP, purchaseRecordList);
    }

    /**
     * Reached when connecting fails before consumption, with the failure result and the original
     * token.
     */
    private void onConsumeResult(String token, BillingResult billingResult) {
        listener.onConsumeResponse(billingResult, token);
    }

    /**
     * Reached with the library's consume result.
     */
    private void notifyConsumed(BillingResult billingResult, String purchaseToken) {
        listener.onConsumeResponse(billingResult, purchaseToken);
    }

    /**
     * The token is captured in both lambdas, so the listener can match either outcome to its
     * purchase.
     */
    public void consumeAsync(String purchaseToken) {
        logDebug("consumeAsync ");

        ConsumeParams params = ConsumeParams.newBuilder()
                .setPurchaseToken(purchaseToken)
                .build();

        BillingManager self = this;
        enqueueTask(
                () -> self.consumePurchase(params),
                (result) -> self.onConsumeResult(purchaseToken, result)
        );
    }

    private Activity getActivity() {
        // The billing client and the purchase flow both depend on MarsMain holding a current
        // activity.
        Activity activity = MarsMain.Instance().GetActivity();
        return activity;
    }

    /*--------------------- Logging Method --------------------*/
    void logDebug(String message) {
        // Debug output appears only when the static switch is on.
        if(debugEnabled)
            log.LogDebug(message);
    }

    void logInfo(String message, boolean force) {
        // force bypasses the switch; logMessage passes false.
        if(debugEnabled || force)
            log.LogInfo(message);
    }

    void logMessage(String message) {
        logInfo(message, false);
    }

    // force use log to output message mainly for error.
    void logWarn(String message) {
        log.LogWarn(message);
    }

    void logError(String message) {
        log.LogErr(message);
    }
}
