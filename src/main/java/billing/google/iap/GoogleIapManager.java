/*
 * Singleton that drives Google Play in-app billing for the game and reports each outcome through
 * MarsMain messages on channel "2". Setup runs in stages: init stores character data and sends
 * request 70; onAllProductIdResponse sets flags and connects the client; onProductDetailsResponse
 * marks products ready and queries owned purchases. A purchase runs purchase, then launchPurchase
 * (request 53), then onCreateOrderResult, then launchBillingFlow. Updated or queried purchases go
 * into a PurchaseQueue that is verified one at a time: handlePurchase, then onVerifyPurchaseResult
 * or onConsumed, then verifyNextPurchase. Progress depends on the shared BillingStateFlags bits,
 * the queue's current purchase and the billingFlowBusy flag.
 */
package billing.google.iap;

import androidx.lifecycle.r_2;
import androidx.lifecycle.t_2;

import com.android.billingclient.api.BillingConfig;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.core.common.utils.WaitProgressManager;
import com.pribevan.mars.googlebilling.data.UJBillingProduct;
import com.pribevan.mars.net.NetworkAgent;
import com.pribevan.mars.net.NetworkDefine;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import character.CharacterInfoMgr;

import app.helper.CooldownTimer;

import org.json.JSONException;
import org.json.JSONObject;

import app.billing.BaseBillingManager;
import app.billing.BillingListener;
import app.billing.GoogleBillingClient;
import app.billing.ResultCallback;
import app.billing.SingleLiveEvent;
import app.billing.UjPurchase;

public class GoogleIapManager extends BaseBillingManager implements BillingListener {

    /**
     * Built eagerly, and the constructor is private, so every caller shares this one instance and
     * its queue and flags.
     */
    private static final GoogleIapManager instance = new GoogleIapManager();

    /**
     * purchase refuses a new call while this timer is not idle, and arms it with startFor(1000f)
     * on each call it accepts.
     */
    private final CooldownTimer flowGate = new CooldownTimer();

    /**
     * Carries purchase lists from onPurchasesUpdated to processQueriedPurchases through the single
     * observer that observePurchases attaches on the UI thread.
     */
    private final SingleLiveEvent purchaseQuery;


    /**
     * Bit 2 is set on a successful product-id reply and cleared on 67022. Bit 4 is set once
     * character data is accepted, bit 8 after product ids, bit 16 by the setup and disconnect
     * callbacks, and bit 32 after the first product details.
     */
    private final BillingStateFlags state = new BillingStateFlags();
    private final PurchaseQueue purchaseQueue = new PurchaseQueue();
    /**
     * Loaded in the constructor. Its entries are re-queued on every processQueriedPurchases run,
     * removed by Google order id in onConsumed, and cleared on dispose.
     */
    private final UnfinishedConsumeStore consumeStore = new UnfinishedConsumeStore();


    /**
     * Holds the pendingCount of the last successful verification until reportPendingCount sends it
     * as message "22" and resets it to 0.
     */
    private int pendingResultCode = 0;
    /**
     * launchBillingFlow returns early while this is true. Only onLaunchBillingFlow with code 0
     * sets it. launchPurchase, finishFlowWithError and the code-1 branch of onPurchasesUpdated
     * clear it.
     */
    private boolean billingFlowBusy = false;
    /**
     * The last value passed to purchase. It decides whether onVerifyPurchaseResult shows the extra
     * progress display after a delivered purchase.
     */
    private boolean showProgress = true;

    /**
     * Starts at -1, so the first init with any other region counts as a change and runs the
     * character-data update.
     */
    private int regionCode = -1;

    /**
     * Replaced wholesale on each successful onAllProductIdResponse. It is cleared first, then
     * filled from the reply when the reply is non-empty.
     */
    private final HashMap recheckList = new HashMap();


    private GoogleIapManager() {
        this.purchaseQuery = new SingleLiveEvent();
        // Runs once, while the singleton is built, so stored unfinished consumes exist before the
        // first purchase query re-queues them.
        this.consumeStore.load();
    }

    /**
     * Used by init as the action passed to runOnBilling when the client needs restarting. It sends
     * message "1" with "1" before asking for fresh in-app products.
     */
    private void initBilling() {
        String[] args = new String[1];
        args[0] = "1";
        sendMarsMessage("1", args);
        refreshInappProducts();
    }

    /**
     * Request 52 carries signature, raw JSON, order id, app id and merchant id. handlePurchase
     * treats -1 as a failed send and any other value as waiting for onVerifyPurchaseResult.
     */
    private int verifyPurchase(String orderId, String signature, String rawData) {
        return NetworkAgent.getInstance().sendRequest(NetworkDefine.AgentID.MarsAgent, 52, new String[]{signature, rawData, orderId, appId, merchantId});
    }

    /**
     * Request 53. launchPurchase treats a return of -1 as failure; any other value leaves the next
     * step to onCreateOrderResult.
     */
    private int submitOrder(String orderId, String appId, String merchant, String server, String productId, int regionCode) {
        return NetworkAgent.getInstance().sendRequest(NetworkDefine.AgentID.MarsAgent, 53, new String[]{orderId, appId, merchant, server, productId, String.valueOf(regionCode)});
    }

    private void reportError(int errorCode) {
        finishFlowWithError(errorCode, "");
    }

    /**
     * Clears the busy flag before sending message "4" with the code and order id, so a later
     * launchBillingFlow is not blocked by the failed flow.
     */
    private void finishFlowWithError(int errorCode, String orderId) {
        this.billingFlowBusy = false;
        sendMarsMessage("4", new String[]{String.valueOf(errorCode), orderId});
    }

    private void sendOrderStatus(String payDesignId, int status, String orderId) {
        sendMarsMessage("19", new String[]{payDesignId, String.valueOf(status), orderId});
    }

    /**
     * Only submits the order; the billing UI opens later from onCreateOrderResult. The busy flag
     * is cleared on both outcomes. On a send failure the game gets message "4" with 67005 and an
     * empty order id.
     */
    private void launchPurchase(String orderId, String productId) {
        if (submitOrder(orderId, this.appId, this.merchantId, this.serverId, productId, this.regionCode) == -1) {
            int errCode = 67005;
            // %S upper-cases both arguments, so the toast is the resource text followed by 67005,
            // all in capitals.
            UjTools.SafeToast(String.format("%S%S", UjTools.GetStringResource("PurchaseFail"), errCode));
            MarsMain.Instance().SendMessage("2", "4", new String[]{String.valueOf(errCode), ""});
        }
        this.billingFlowBusy = false;
    }

    private void logPurchaseError(String orderId, String googleOrderId, String sku, String phase) {
        UjLog.LogErr(new StringBuilder().append("[GoogleIAB]playerID=").append(LoginMgr.Instance().GetPlayerID()).append(" uj_orderID=").append(orderId).append(", google orderID=").append(googleOrderId).append(", sku=").append(sku).append(", on phase=").append(phase).toString(), true);
    }

    /**
     * Needs cached ProductDetails for productId. When they are missing, the error 67003 is
     * reported even if a flow is busy, because that check comes first. A busy flow returns without
     * any message. Otherwise the progress display is shown and the result arrives in
     * onLaunchBillingFlow.
     */
    private void launchBillingFlow(String productId, String orderId, String playerId, String accountId, String payDesignId) {
        ProductDetails productDetails = getProductDetails(productId);
        String tag = "MissIAPProductInfo";
        if (productDetails == null) {
            UjTools.SafeToast(UjTools.GetStringResource(tag));
            reportError(67003);
            return;
        }
        if (this.billingFlowBusy) {
            UjLog.LogWarn("Billing flow is busy.");
            return;
        }
        UjLog.LogDebug(String.format("launchBillingFlow : sku:%s, orderId: %s, ProfileId:%s, AccountId:%s",                   productId, orderId, playerId, accountId));
        WaitProgressManager wp = WaitProgressManager.Instance();
        String message = "Waiting";
        String resource = UjTools.GetStringResource(message);
        wp.ShowProgressWithMessage(resource);
        getBillingClient().launchBillingFlow(productDetails, orderId, playerId, accountId, payDesignId);
    }

    private void sendMarsMessage(String type, String[] arr) {
        MarsMain.Instance().SendMessage("2", type, arr);
    }

    /**
     * Picks an action from the order status. Status 2 or 0 is sent for remote verification, status
     * 5 is consumed, and any other status counts as failure (-1). Any value other than -1 returns
     * and leaves the chain to onVerifyPurchaseResult or onConsumed.
     */
    private void handlePurchase(final UjPurchase purchase) {
        int pendingCount;
        int orderStatus;
        String orderId = purchase.getUjOrderId();
        try {
            try {
                UjLog.LogDebug(new StringBuilder().append("Got a verified purchase, state: ").append(purchase.getPurchaseState()).toString());
                orderStatus = purchase.getOrderStatus();
                UjLog.LogDebug(new StringBuilder().append("handlePurchase: ").append(orderStatus).toString());
                // A non-empty developer payload replaces the order id used for verification or
                // consume.
                if (!purchase.getDeveloperPayload().equals("")) {
                    UjLog.LogDebug(new StringBuilder().append("Got old_ver purchase: ").append(purchase.getDeveloperPayload()).toString());
                    orderId = purchase.getDeveloperPayload();
                }
                if (orderStatus == 2 || orderStatus == 0) {
                    pendingCount = verifyPurchase(orderId, purchase.getSignature(), purchase.getOriginalJson());
                } else {
                    boolean isRestored = orderStatus == 5;
                    if (!isRestored) {
                        pendingCount = -1;
                    } else {
                        // consumePurchase always returns true, so status 5 always yields 0 here
                        // and waits for onConsumed.
                        pendingCount = consumePurchase(purchase, orderId) ? 0 : -1;
                    }
                }
                if (pendingCount != -1) {
                    return;
                }
            } catch (RuntimeException e) {
                UjLog.printStackTrace(e);
            }
        } catch (Throwable th) {
            UjLog.LogWarn("http request failed, processNextPurchase...");
            this.verifyNextPurchase(41005);
            throw th;
        }
        UjLog.LogWarn("http request failed, processNextPurchase...");

        // Reached for -1 or a caught RuntimeException. 41005 is one of the codes
        // verifyNextPurchase treats as a network error, so the verify phase stops.
        verifyNextPurchase(41005);
    }

    private void reportPurchaseState(UjPurchase purchase, int state) {
        sendOrderStatus(purchase.getPayDesignId(), state, purchase.getUjOrderId());
    }

    /**
     * Shows the progress display and starts an asynchronous consume by purchase token. It always
     * returns true, and the real outcome arrives in onConsumed.
     */
    private boolean consumePurchase(Purchase purchase, String orderId) {
        UjLog.LogDebug(new StringBuilder().append("consume purchase: ").append(purchase.getOrderId()).toString());
        WaitProgressManager wp = WaitProgressManager.Instance();
        String message = "Waiting";
        String resource = UjTools.GetStringResource(message);
        wp.ShowProgressWithMessage(resource);
        getBillingClient().consumeAsync(purchase.getPurchaseToken());
        return true;
    }

    /**
     * Connect's success callback. It refreshes products only while bit 32 is clear, then sends
     * message "1" with "1" in every case.
     */
    private void onInventoryReady() {
        if (!state.isProductReady()) {
            UjLog.LogInfo("Google query inventory");
            refreshInappProducts();
        }
        String[] args = new String[1];
        args[0] = "1";
        sendMarsMessage("1", args);
    }

    /**
     * Starts the chain only when no purchase is current, so at most one verification chain runs.
     * With no current purchase, verifyNextPurchase(0) goes straight to the queue's next entry.
     */
    private void processPurchaseQueue() {
        boolean busy = this.hasPendingPurchase();
        if (busy) {
            UjLog.LogDebug("BillingQueue is busy, wait...");
            return;
        } else {
            verifyNextPurchase(0);
        }
    }

    /**
     * Guards with hasObservers, so repeated init calls attach only one observer. Each posted value
     * is handed to processQueriedPurchases as a List.
     */
    private void observePurchases() {
        boolean status = purchaseQuery.hasObservers();
        if (!status) {
            final SingleLiveEvent finalLiveData = this.purchaseQuery;
            r_2 observer =             list -> processQueriedPurchases((List) list);

            finalLiveData.observe(t_2.h(), observer);
        }
    }

    private void onInitFailed(BillingResult result) {
        String[] args = new String[1];
        args[0] = "0";
        sendMarsMessage("1", args);
    }

    /**
     * Failure callback for purchase. It reports the response code through message "4", then toasts
     * either the unavailable text (code 3) or the disconnected text with the code, both
     * upper-cased by %S.
     */
    private void onServiceError(BillingResult result) {
        String billingService = "BillingServiceDisconnected";
        int responseCode = result.getResponseCode();
        reportError(result.getResponseCode());
        String message = String.format("%S(%S)", UjTools.GetStringResource(billingService), responseCode);
        int error = 3;
        String finalMessage = result.getResponseCode() == error ? UjTools.GetStringResource("PlayBillingUnavailable") : message;
        UjTools.SafeToast(finalMessage);
    }

    /**
     * Sorts each purchase before the queue is processed. Purchased (state 1) items whose first
     * product ends in ".rew" go to OrderStore, other purchased items go to the queue, and pending
     * (state 2) items are queued only if charged by the player. Stored unfinished consumes are
     * then appended.
     */
    private void processQueriedPurchases(List list) {
        if (list == null) {
            return;
        }
        for (int i = 0; i < list.size(); i++) {
            try {
                final UjPurchase purchase = (UjPurchase) list.get(i);
                // Marking status 2 sends the purchase to remote verification when handlePurchase
                // reaches it.
                purchase.setOrderStatus(2);

                UjPurchase tail = this.purchaseQueue.getCurrent();
                // Checks duplicates only against the purchase now in process, using equals;
                // entries already waiting in the queue are not compared.
                boolean tailEqualsItem = tail != null;
                if (tailEqualsItem) {
                        UjPurchase head = this.purchaseQueue.getCurrent();
                        tailEqualsItem = head.equals(purchase);
                    }

                if (tailEqualsItem) {
                    UjLog.LogDebug(new StringBuilder().append("skip duplicate purchase: ").append(purchase.getPurchaseToken()).toString());
                } else {
                    if (purchase.getPurchaseState() == 1) {
                        List products = purchase.getProducts();
                        // Only the first product is examined. An empty product list throws, and
                        // the per-item catch then skips just that purchase.
                        if (((String) products.get(0)).endsWith(".rew")) {
                            OrderStore orderStore = OrderStore.getInstance();
                            orderStore.add(purchase);
                        } else {
                            this.purchaseQueue.add(purchase);
                        }
                    } else {
                        // States other than 1 and 2 are dropped without a toast.
                        if (purchase.getPurchaseState() != 2) {
                            continue;
                        }
                        UjLog.LogDebug(new StringBuilder().append("Got a pending purchase, pass it: ").append(purchase.getOrderId()).toString());
                        if (purchase.isChargedByPlayer()) {
                            this.purchaseQueue.add(purchase);
                        }
                        UjTools.SafeToast(UjTools.GetStringResource("GotPendingPurchase"));
                    }
                }
            } catch (Exception e) {
                UjLog.printStackTrace(e);
            }
        }
        // Each stored entry is rebuilt from its OriginalJson and Signature. A JSONException ends
        // the rest of the map walk, because the try wraps the whole loop.
        try {
            Map pendingMap = consumeStore.getAll();
            Iterator keyIterator = pendingMap.keySet().iterator();

            while (keyIterator.hasNext()) {
                String key = (String) keyIterator.next();
                Map item = (Map) pendingMap.get(key);
                Purchase purchase = new Purchase((String) item.get("OriginalJson"), (String) item.get("Signature"));
                UjLog.LogDebug(new StringBuilder().append("add unfinished consume data: ").append(purchase.toString()).toString());
                this.purchaseQueue.add(UjPurchase.fromPurchase(purchase));
            }
        } catch (JSONException e) {
            UjLog.printStackTrace(e);
        }
        UjLog.LogDebug(new StringBuilder().append("onPurchaseQueue, wait process count: ").append(this.purchaseQueue.size()).toString());
        this.processPurchaseQueue();
    }

    /**
     * Request 70, with the region sent as a string. init treats a return of -1 as the player not
     * being logged in and returns 41009.
     */
    private int verifyPurchaseRemote(String publicKey, String regionCode, String appId, String merchantId, String serverId) {
        return NetworkAgent.getInstance().sendRequest(NetworkDefine.AgentID.MarsAgent, 70, new String[]{publicKey, regionCode, appId, merchantId, serverId});
    }

    /**
     * Records errorCode on the current purchase, decides whether to retry or stop, then advances.
     * Codes 0, 67018, 67036, 67038, 67051 and 67052 get no retry. Codes 41005 to 41008 retry and
     * also stop the phase. Any other code only retries.
     */
    private void verifyNextPurchase(int errorCode) {
        UjPurchase currentPurchase = this.purchaseQueue.getCurrent();
        if (currentPurchase != null) {
            currentPurchase.setPendingCount(errorCode);
            int pendingCount = currentPurchase.getPendingCount();
            // unexpected codes are retried; network errors additionally stop the verify phase
            boolean shouldRetry = true;
            boolean isNetworkError = false;
            if (pendingCount != 0 && pendingCount != 67018 && pendingCount != 67036 && pendingCount != 67038) {
                switch (pendingCount) {
                    case 41005:
                    case 41006:
                    case 41007:
                    case 41008:
                        isNetworkError = true;
                        break;
                    default:
                        switch (pendingCount) {
                            case 67051:
                            case 67052:
                                shouldRetry = false;
                                break;
                            default:
                                isNetworkError = false;
                        }
                }
            } else {
                shouldRetry = false;
            }
            if (shouldRetry) {
                // A purchase is re-queued while its incremented count stays below 2. A count of 1
                // goes back into the queue; a count of 2 is logged and dropped.
                currentPurchase.incrementVerifyFailedTimes();
                if (currentPurchase.getVerifyFailedTimes() < 2) {
                    this.purchaseQueue.add(currentPurchase);
                } else {
                    logPurchaseError(currentPurchase.getUjOrderId(), currentPurchase.getOrderId(), (String) currentPurchase.getProducts().get(0), "verify fail count too many, force quit verify phase");
                }
            }
            // On a network code the queue is cleared, including a purchase just re-added, and the
            // method returns without calling next. Nothing further is handled until
            // processPurchaseQueue runs again.
            if (isNetworkError) {
                UjLog.LogWarn("Got Network error,  stopping verify phase...");
                this.purchaseQueue.clear();
                logVerifyError( "Got Network error, force quit verify phase, remain purchase:" + this.purchaseQueue.size());
                reportPendingCount();
                return;
            }
        }
        // When next gives null the phase is over, so the pending count is reported and OrderStore
        // is flushed with the ".rew" purchases collected earlier.
        UjPurchase nextPurchase = this.purchaseQueue.next();
        if (nextPurchase == null) {
            UjLog.LogDebug("purchase process finished..");
            reportPendingCount();
            OrderStore.getInstance().flush();
        } else {
            if (!this.purchaseQueue.isEmpty()) {
                reportPendingCount();
            }
            UjLog.LogDebug(new StringBuilder().append("process next purchase..").append(nextPurchase.getOrderId()).toString());
            UjLog.LogDebug("purchase count: " + this.purchaseQueue.size());
            handlePurchase(nextPurchase);
        }
    }


    private void onRestartFailed(BillingResult result) {
        UjLog.LogDebug("restart billing service connection failed - 1");

        sendMarsMessage("1", new String[]{"0"});
    }


    private void logVerifyError(String message) {
        UjLog.LogErr("[GoogleIAB] playerID="+LoginMgr.Instance().GetPlayerID()+", "+message, true);
    }

    /**
     * Sends message "22" only for a positive value and always resets the field to 0, so each value
     * is reported at most once; for example, 3 is sent as "22" with "3", then becomes 0.
     */
    private void reportPendingCount() {
        int code = this.pendingResultCode;
        if (code > 0) {
            sendMarsMessage("22", new String[]{String.valueOf(code)});
        }
        this.pendingResultCode = 0;
    }

    public static GoogleIapManager getInstance() {
        return instance;
    }

    /**
     * Reads bit 8, which onAllProductIdResponse sets and init clears whenever the region or
     * character data changes.
     */
    public boolean isInitialized() {
        boolean status = state.isInitDone();
        return status;
    }

    /**
     * Marks each converted purchase with status 5, so handlePurchase consumes it without
     * verification. Conversion failures are logged and skipped, and an empty list returns before
     * any processing starts.
     */
    public void consumePurchases(List purchases) {
        if (purchases.size() == 0) {
            return;
        }
        for (int i = 0; i < purchases.size(); i++) {
            try {
                UjPurchase purchase = UjPurchase.fromPurchase((Purchase) purchases.get(i));
                purchase.setOrderStatus(5);
                this.purchaseQueue.add(purchase);
            } catch (JSONException e) {
                UjLog.LogErr(new StringBuilder().append("doConsumePurchase error: ").append(e.getMessage()).toString());
            }
        }
        processPurchaseQueue();
    }

    /**
     * Works in three stages. With no flags set it stores the key and attaches the observer on the
     * UI thread. A changed region, changed character data or clear bit 4 resets bits 8 and 32 and
     * re-registers the character data. Then it requests product ids, reports ready, or restarts
     * the client. A return of 0 means accepted.
     */
    public int init(String publicKey, final String appId, final String merchantId, final String serverId, int regionCode) {
        if (this.state.isIdle()) {
            UjLog.LogDebug("start init google IAB");

            this.publicKey = publicKey;
            final GoogleIapManager self = this;
            Runnable runnable = (() -> self.observePurchases());
            MarsMain.Instance().GetActivity().runOnUiThread(runnable);
        }

        // Compares against the stored fields before they are overwritten. isBillingInit reads bit
        // 4.
        boolean needsUpdate =  this.regionCode != regionCode || CharacterInfoMgr.getInstance().isChanged(appId, merchantId, serverId)|| !isBillingInit();

        if (needsUpdate) {

            UjLog.LogDebug("reset billing country filter: " + regionCode);
            this.regionCode = regionCode;
            // Clearing bits 8 and 32 makes the branch below send request 70 again and lets
            // onInventoryReady refresh products.
            this.state.clearFlag(8);
            this.state.clearFlag(32);

            if (!CharacterInfoMgr.getInstance().isValid(appId, merchantId, serverId)) {
                UjLog.LogWarn("invalid parameter - character data");
                // Returns after bits 8 and 32 are cleared and regionCode is updated, but before
                // bit 4 or the character fields change.
                return 67026;
            }

            UjLog.LogDebug("reset character data...");
            CharacterInfoMgr.getInstance().update(appId, merchantId, serverId);
            this.appId = appId;
            this.merchantId = merchantId;
            this.serverId = serverId;
            this.state.setFlag(4);
        }

        if (!isInitialized()) {
            // Uses the method's own appId, merchantId and serverId arguments rather than the
            // stored fields.
            int status = verifyPurchaseRemote(this.publicKey, String.valueOf(this.regionCode), appId, merchantId, serverId);
            int LOGIN_FAIL = -1;
            if (status == LOGIN_FAIL) {
                UjLog.LogWarn("player not login yet..");
                int TAG_CODE = 41009;
                return TAG_CODE;
            }
        } else if (isReady()) {
            if (isInitialized() && isReady()) {
                String[] args = new String[1];
                args[0] = "1";
                sendMarsMessage("1", args);
            }
        } else {
            UjLog.LogWarn("restart billing service connection on Init");
            final GoogleIapManager self2 = this;
            Runnable init = () -> self2.initBilling();
            ResultCallback result = (result1 -> onRestartFailed(result1));
            // Passes initBilling as the action and onRestartFailed as the failure callback to the
            // base class's runOnBilling.
            runOnBilling(init, result);
        }
        int DONE = 0;
        return DONE;
    }

    /**
     * Returns 0 once the request is accepted; the outcome arrives later through messages. The
     * cooldown is armed before the readiness checks, so calls that return 67026, 67039 or 67022
     * also start it. When ready, launchPurchase runs directly on the calling thread.
     */
    public int purchase(String orderId, String sku, boolean isProgressShown) {
        this.showProgress = isProgressShown;
        if (!this.flowGate.isIdle()) {
            UjLog.LogWarn("Billing flow is Busy");

            int error = 41010;
            String TAG = UjTools.GetStringResource("PurchaseFail");
            UjTools.SafeToast(String.format("%S%S", TAG, error));
            return error;
        }

        this.flowGate.startFor(1000f);

        final GoogleIapManager self = this;
        Runnable purchaseAction = (() -> self.launchPurchase(orderId, sku));
        ResultCallback errorCallback = (result -> self.onServiceError(result));


        boolean isReadyStatus = isReady() && this.isBillingReady();

        final int TAG_CODE = 0;


        if (isReadyStatus) {
           if (!CharacterInfoMgr.getInstance().isValid(this.appId, this.merchantId, this.serverId)) {
               final int CHARACTER_ERROR_CODE = 67026;
               return CHARACTER_ERROR_CODE;
           }
           purchaseAction.run();

        } else {
            // Here either isReady is false or bit 8 or bit 32 is clear, so the checks go in order:
            // bit 8 (67039), then bit 2 (67022).
            if (!this.state.isInitDone()) {
                UjLog.LogWarn("Billing nor init yet");
                return 67039;

            } else if (!this.state.isKeyValid()) {
                UjLog.LogWarn("Invalid RSA key");
                return 67022;
            }

            // When products are missing, the launch is wrapped in a BillingAction and runs after
            // the product query. Otherwise it waits for the billing connection through
            // runOnBilling.
            if (!this.state.isProductReady()) {
                UjLog.LogWarn("Google product is not ready, query inventory...");
                GoogleBillingClient.BillingAction setup = new GoogleBillingClient.BillingAction(purchaseAction, errorCallback);
                this.queryInappProducts(setup);

            } else {
                UjLog.LogWarn("Billing service is not ready");
                this.runOnBilling(purchaseAction, errorCallback);
            }
        }

        return TAG_CODE;
    }

    /**
     * Handles the reply to request 52 for the current purchase. Codes 67018, 67036 and 67038
     * consume it, so onConsumed continues the chain. Code 67052 advances silently, code 0 delivers
     * and advances, and any other code toasts, sends message "9" and advances. An exception, such
     * as having no current purchase, is logged and still advances with the same code.
     */
    public void onVerifyPurchaseResult(int code, String orderId, String sku, String raw, int pendingCount) {
        UjLog.LogDebug(new StringBuilder().append("OnVerifyPurchaseToken : ").append(code).toString());
        try {
            this.purchaseQueue.getCurrent().setPendingCount(code);
            this.purchaseQueue.getCurrent().setUjOrderId(orderId);

            UjPurchase currentPurchase = this.purchaseQueue.getCurrent();

            WaitProgressManager.Instance().Dismiss(0);


            if (code == 67018 || code == 67036 || code == 67038) {

                this.consumePurchase(currentPurchase, orderId);
            } else {
                if (code == 67052) {
                    this.verifyNextPurchase(code);
                } else if (code == 0) {
                    // Only a purchase charged by the player whose first product equals sku
                    // triggers the delivery messages; other verified purchases just advance.
                    boolean isPurchaseProduct = currentPurchase.isChargedByPlayer() && ((String) currentPurchase.getProducts().get(0)).equals(sku);
                    if (isPurchaseProduct) {
                        this.reportPurchaseState(currentPurchase, 2);
                        this.reportPurchaseState(currentPurchase, 60);
                        sendMarsMessage("2", new String[]{"1", currentPurchase.getUjOrderId()});
                        if (this.showProgress) {
                            WaitProgressManager.Instance().ShowProgressWithMessage(UjTools.GetStringResource("Waiting"));
                            WaitProgressManager.Instance().Dismiss(2000);
                        }
                    }
                    // Stored so the next reportPendingCount call in verifyNextPurchase can send
                    // it.
                    this.pendingResultCode = pendingCount;
                    this.verifyNextPurchase(code);
                } else {
                    UjTools.SafeToast(new StringBuilder().append(UjTools.GetStringResource("VerifyOrderFail")).append(code).toString());
                    sendMarsMessage("9", new String[]{String.valueOf(code)});
                    this.verifyNextPurchase(code);
                }
            }
        } catch (Exception e) {
            UjLog.LogErr(new StringBuilder().append("OnVerifyPurchaseToken error: ").append(e.getMessage()).toString());
            this.verifyNextPurchase(code);
        }
    }

    /**
     * A non-zero status is reported through message "4". Code 67005 is also logged as an error,
     * and every code except 67041 gets a toast. On zero, order status 0 goes out as message "19"
     * before the billing flow opens.
     */
    public void onCreateOrderResult(int status, String orderId, String payDesignId, String sku, String playerId, String accountId) {
        UjLog.LogDebug(new StringBuilder().append("request: ").append(status).append(", ").append(orderId).append(", ").append(sku).toString());
        if (status != 0) {
            int TAG_CODE = 67005;
            boolean isCreateOrderFail = status == TAG_CODE;
            if (isCreateOrderFail) {
                UjLog.LogErr(new StringBuilder().append("STATUS_CREATE_UJ_ORDER_FAIL (code = ").append(status).append(")").toString());
            }

            int error = 67041;
            if (status != error) {
                String message = UjTools.GetStringResource("CreateOrderFail");
                UjTools.SafeToast(new StringBuilder().append(message).append(status).toString());
            }
            this.reportError(status);
            return;
        }

        this.sendOrderStatus(payDesignId, 0, orderId);
        this.launchBillingFlow(sku, orderId, playerId, accountId, payDesignId);
    }

    /**
     * Any failure leaves bit 8 clear. Code 67022 clears bit 2 and sends message "7"; other
     * failures toast and send message "1" with "0". On success the product lists are stored and
     * bits 2 and 8 are set before connect. Connect then calls onInventoryReady on success or
     * onInitFailed on failure.
     */
    public void onAllProductIdResponse(int status, List inappProducts, List subsProducts, HashMap recheckList) {
        String message = "OnAllProductIDResponse: ";
        UjLog.LogDebug(new StringBuilder().append(message).append(status).toString());
        if (status != 0) {

            if (status == 67022) {
                this.state.clearFlag(2);
                sendMarsMessage("7", new String[]{"0"});
            } else {
                String initializeBlock = UjTools.GetStringResource("InitializeIAPBlock2");
                UjTools.SafeToast(String.format("%S - [%S]", initializeBlock, String.valueOf(status)));

                String TAG_CODE = "1";
                sendMarsMessage(TAG_CODE, new String[]{"0"});
            }
            return;
        }

        this.state.setFlag(2);
        setInappProducts(inappProducts);
        setSubsProducts(subsProducts);
        // The field is cleared through this, while the unqualified recheckList below is the
        // parameter, whose entries are then copied in.
        this.recheckList.clear();

        boolean isEmpty = recheckList.isEmpty();
        if (!isEmpty) {
            String TAG_CODE = "set recheck list: ";
            UjLog.LogDebug(new StringBuilder().append(TAG_CODE).append(recheckList.size()).toString());
            this.recheckList.putAll(recheckList);
        }
        this.state.setFlag(8);
        final GoogleIapManager self = this;
        this.connect(self, () -> self.onInventoryReady(), result -> self.onInitFailed(result));
    }

    /**
     * Only toggles bit 16; no message reaches the game from here.
     */
    @Override
    public void onSetupFinished(BillingResult result) {
        if (result.getResponseCode() != 0) {

            String TAG = "Billing service connect failed:";

            UjLog.LogWarn((new StringBuilder()).append(TAG).append(result.getResponseCode()).append(", ").append(result.getDebugMessage()).toString());
            this.state.clearFlag(16);
            return;
        }

        UjLog.LogInfo("init done");
        this.state.setFlag(16);
    }

    /**
     * Takes the last purchase in the list that is charged by the player, because the loop
     * overwrites earlier matches. That purchase supplies the order id and the state reports. The
     * whole list is still posted for queueing.
     */
    @Override
    public void onPurchasesUpdated(BillingResult result, List purchases) {
        UjPurchase purchase;
        UjLog.LogDebug(new StringBuilder().append("onPurchaseUpdatedResponse : ").append(result.getResponseCode()).toString());
        int code = result.getResponseCode();
        String message = result.getDebugMessage();
        String orderId = "";
        purchase = null;
        if (purchases != null) {
            boolean greater = purchases.size() > 0;
            if (greater) {
                Iterator iterator = purchases.iterator();
                while (iterator.hasNext()) {
                    UjPurchase next = (UjPurchase)iterator.next();
                    boolean isPlayerCharge = next.isChargedByPlayer();
                    if (isPlayerCharge) {
                        purchase = next;
                    }
                }
            }
        }
        if (purchase != null) {
            orderId = purchase.getUjOrderId();
        }
        if (code == 0) {
            WaitProgressManager.Instance().Dismiss( 0);
            // Queueing and verification happen in the observer set by observePurchases, not in
            // this method.
            purchaseQuery.postValue(purchases);
            if (purchase != null) {
                // Purchased (state 1) reports order status 1; pending (state 2) reports status 20
                // and sends message "20" with order id, pay design id and first product.
                if (purchase.getPurchaseState() == 1) {
                    this.reportPurchaseState(purchase, 1);
                } else if (purchase.getPurchaseState() == 2) {
                    this.reportPurchaseState(purchase, 20);
                    sendMarsMessage("20", new String[]{purchase.getUjOrderId(), purchase.getPayDesignId(), (String) purchase.getProducts().get(0)});
                }
            }
        } else if (code == 1)  {
            WaitProgressManager.Instance().Dismiss( 1000);
            this.billingFlowBusy = false;
            sendMarsMessage("3", new String[]{String.valueOf(result.getResponseCode()), orderId});
        } else  {
            String TAG_CODE = "onPurchasesUpdated: ";
            WaitProgressManager.Instance().Dismiss( 0);
            StringBuilder sb = new StringBuilder();
            sb.append(TAG_CODE).append(code).append(" , ").append(message);
            UjLog.LogErr(sb.toString());
            this.finishFlowWithError(result.getResponseCode(), orderId);


        }


    }

    /**
     * The busy flag is true only after a successful launch. On failure the busy flag is cleared
     * again through reportError with 67046, after the toast and dismiss.
     */
    @Override
    public void onLaunchBillingFlow(BillingResult result, ProductDetails details, String playerId, String accountId) {
        UjLog.LogDebug(new StringBuilder().append("launch flow : ").append(result.getResponseCode()).toString());
        this.billingFlowBusy = result.getResponseCode() == 0;
        if (result.getResponseCode() != 0) {
            String message = String.format("%S(%S)", UjTools.GetStringResource("BillingServiceDisconnected"), result.getResponseCode());

            int DISABLE_BILLING = 3;

            if (result.getResponseCode() == DISABLE_BILLING) {
                message = UjTools.GetStringResource("PlayBillingUnavailable");
            }
            UjTools.SafeToast(message);
            WaitProgressManager.Instance().Dismiss(0);
            int FAIL_CODE = 67046;
            this.reportError(FAIL_CODE);
        }
    }

    /**
     * Maps the response code to feedback. Code 0 does nothing, code 2 toasts and sends message "5"
     * with "0", code 3 toasts and sends message "6" with "0", and any other code toasts the code
     * upper-cased.
     */
    @Override
    public void onFailure(BillingResult result, int requestCode) {
        UjLog.LogWarn((new StringBuilder()).append("BillingService executeRequest Failed...").append(result.getResponseCode()).toString());

        String tag;
        switch (result.getResponseCode() ) {
            case 0:
                break;

            case 2:
                tag = UjTools.GetStringResource("InitializeIAPFail");
                UjTools.SafeToast(tag);
                this.sendMarsMessage("5", new String[]{"0"});
                break;

            case 3:
                tag = UjTools.GetStringResource("NoAccountFound");
                UjTools.SafeToast(tag);
                this.sendMarsMessage("6", new String[]{"0"});
                break;

            default:
                tag = UjTools.GetStringResource("InitializeIAP");
                UjTools.SafeToast(String.format("%S[%S]", tag, result.getResponseCode()));

        }

    }

    /**
     * Advances the chain only when the token matches the current purchase, after removing its
     * stored unfinished entry by Google order id. Code 0, or 8 (ITEM_NOT_OWNED), advances with 0,
     * and any other code advances with 67038. Both values are in verifyNextPurchase's no-retry
     * set.
     */
    @Override
    public void onConsumed(BillingResult result, String token) {
        WaitProgressManager.Instance().Dismiss(0);

        if (result.getResponseCode() != 0) {
            UjLog.LogWarn((new StringBuilder()).append("Consume item Failed. status: ").append(result.getResponseCode()).append(", ").append(result.getDebugMessage()).toString());
        }

        Purchase purchase = this.purchaseQueue.getCurrent();

        if (purchase != null && purchase.getPurchaseToken().equals(token)) {

                    this.consumeStore.remove(purchase.getOrderId());

            int responseCode = result.getResponseCode();
            int ITEM_NOT_OWNED = 8;
            boolean isSuccess = responseCode == 0 || responseCode == ITEM_NOT_OWNED;
            if (isSuccess) {
                this.verifyNextPurchase(0);
            } else {

                int FAILED_TO_CONSUME = 67038;
                this.verifyNextPurchase(FAILED_TO_CONSUME);
            }
            return;
        }

        // An unmatched token is logged by its first ten characters, and the chain is left where it
        // is.
        UjLog.LogWarn("Unknown consume item: " + token.substring(0, 10) + "...");
    }

    /**
     * Requires bit 4 (otherwise 67039) and valid character data (otherwise 67026), then returns
     * the result of sending request 12.
     */
    public int queryUJOrderList() {
        if (!this.state.isClientStarted()) {
            UjLog.LogWarn("Billing not init yet, status: " + this.state.getFlags());
            int TAG = 67039;
            return TAG;
        }

        if (!CharacterInfoMgr.getInstance().isValid(this.appId, this.merchantId, this.serverId)) {
            int TAG_CODE = 67026;
            return TAG_CODE;
        }

        UjLog.LogDebug("doRequestUJOrderList");
        return NetworkAgent.getInstance().sendRequest(NetworkDefine.AgentID.MarsAgent, 12, new String[]{this.appId, this.merchantId, this.serverId, String.valueOf(1)});
    }

    /**
     * Successful queries feed the same queue path as purchase updates; failures are only logged.
     */
    @Override
    public void onPurchasesQueried(BillingResult result, String skuType, List purchases) {
        int code = result.getResponseCode();
        String message = result.getDebugMessage();

        if (code == 0) {

            UjLog.LogDebug((new StringBuilder()).append("onnQueryPurchaseResponse : ").append(code).append(", ").append(purchases.size()).toString());

            this.processQueriedPurchases(purchases);
        } else {

            String TAG = "onnQueryPurchaseResponse: ";
            UjLog.LogErr((new StringBuilder()).append(TAG).append(code).append(", ").append(message).toString());
        }
    }

    public boolean isBillingInit() {
        boolean status = this.state.isClientStarted();
        return status;
    }

    /**
     * Resetting the flags to 0 makes the next init take the idle branch again and redo the
     * character update, since bit 4 is gone.
     */
    @Override
    protected void onDispose() {
        super.onDispose();
        UjLog.LogDebug("UJGoogleBillingManager dispose...");

        this.consumeStore.clear();
        this.state.reset();

        this.productDetailsMap.clear();
        this.productListsByType.clear();
    }

    /**
     * Needs both bit 8 (product ids) and bit 32 (product details).
     */
    public boolean isBillingReady() {
        return this.state.isInitDone() && this.state.isProductReady();
    }

    /**
     * Sends message "23" on success and on failure, with the response code and a JSON object
     * holding countryCode.
     */
    @Override
    public void onBillingConfigResponse(BillingResult result, BillingConfig config) {
        if (result.getResponseCode() != 0) {
            String TAG = "onBillingConfigResponse: ";
            UjLog.LogWarn((new StringBuilder()).append(TAG).append(result.getResponseCode()).append(" ").append(result.getDebugMessage()).toString());
        } else {
            UjLog.LogDebug((new StringBuilder()).append("onBillingConfigResponse, countryCode: ").append(config.getCountryCode()).toString());
        }

        JSONObject json = new JSONObject();
        try {
            json.put("countryCode", config.getCountryCode());
        } catch (JSONException e) {
            String TAG = "onBillingConfigResponse: ";
            UjLog.LogErr((new StringBuilder()).append(TAG).append(e.getMessage()).toString(), e);
        }

        sendMarsMessage("23", new String[]{String.valueOf(result.getResponseCode()), json.toString()});
    }

    /**
     * Clears only bit 16; the product and init bits stay set.
     */
    @Override
    public void onBillingServiceDisconnected() {
        UjLog.LogWarn("BillingService disconnected...");

        String tag = UjTools.GetStringResource("BillingServiceDisconnected");
        UjTools.SafeToast(tag);

        this.state.clearFlag(16);
    }

    /**
     * On success it caches the details and wraps each product. The first success sets bit 32 and
     * queries purchases. Message "16" always goes out as code, count, then each product's JSON;
     * for example, code 0 with two products gives "0", "2", json1, json2, and any failure gives
     * the code and "0".
     */
    @Override
    public void onProductDetailsResponse(BillingResult result, List productDetails) {

        String TAG;
        String TAG_3 = result.getDebugMessage();

        ArrayList displayProducts = new ArrayList();

        if (result.getResponseCode() != 0) {

            String TAG_2 = "onProductDetailsResponse: ";
            int TAG_4 =   result.getResponseCode();
            String TAG_6 = " ";
            String aggregate = TAG_2 + TAG_4 + TAG_6 + TAG_3;

            UjLog.LogWarn(aggregate);

        } else if (productDetails != null) {

            String TAG_2 = "Update product list , count : ";
            int TAG_4 = productDetails.size();
            UjLog.LogDebug(TAG_2 + TAG_4);
            try {

                this.updateProductDetails(productDetails);
                Iterator external_ = productDetails.iterator();
                while (external_.hasNext()) {
                    ProductDetails isSub = (ProductDetails)external_.next();
                    UJBillingProduct product = new UJBillingProduct(isSub);
                    displayProducts.add(product);
                }

                boolean isReady = this.state.isProductReady();
                if (!isReady) {
                    this.state.setFlag(32);
                    this.queryPurchases();
                }
            } catch (JSONException e) {
                UjLog.printStackTrace(e);
            }
        } else {
            String TAG_2 = "onProductDetailsResponse: ";
            String TAG_NULL = "null SkuDetails list";
            TAG = TAG_2 + TAG_NULL;

            UjLog.LogWarn(TAG);
        }

        List dataChunks = new ArrayList();
        dataChunks.add(String.valueOf(result.getResponseCode()));
        dataChunks.add(String.valueOf(displayProducts.size()));

        Iterator as_str_iter = displayProducts
                .iterator();


        while (as_str_iter.hasNext()) {
            String originalJson = ((UJBillingProduct) as_str_iter.next()).getOriginalJson();
            dataChunks.add(originalJson);
        }

        String TAG_3_ = "16";

        sendMarsMessage(TAG_3_, (String[])dataChunks.toArray(new String[0]));

    }

    /**
     * Returns the raw flag bits, so callers can test bits 2, 4, 8, 16 and 32 themselves.
     */
    public int getStatus() {
        int flags = this.state.getFlags();
        return flags;
    }

    /**
     * Returns 67039 when no flag is set or there is no client; otherwise it returns 0 after
     * starting the config query.
     */
    public int requestBillingConfig() {
        boolean status = this.state.isIdle() || getBillingClient() == null;
        if (status) {
            int NOT_INIT = 67039;
            return NOT_INIT;
        }

        this.getBillingClient().queryBillingConfig();

        return 0;
    }

    /**
     * True only with no current purchase and both product bits (8 and 32) set.
     */
    public boolean canPurchase() {
        boolean value = !this.hasPendingPurchase() && this.isBillingReady();
        return value;
    }

    /**
     * Looks only at the purchase now in process; entries still waiting in the queue do not count.
     */
    public boolean hasPendingPurchase() {
        UjPurchase purchase = this.purchaseQueue.getCurrent();
        boolean hasPending = purchase != null;
        return hasPending;
    }
}
