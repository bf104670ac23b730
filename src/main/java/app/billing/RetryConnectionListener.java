/*
 * Handles the outcome of each reconnection attempt started by the retry loop in
 * GoogleBillingClient, sharing that client's retryCount, pendingAction and listener.
 */
package app.billing;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;

class RetryConnectionListener implements BillingClientStateListener {
    final GoogleBillingClient client;
    RetryConnectionListener(GoogleBillingClient billingClient) {
        client = billingClient;
    }
    /**
     * Each loss of the service adds one to the shared count. On reaching 3, the listener is told,
     * the pending action is dropped without calling its callback, and the loop stops. Example: a
     * count of 2 becomes 3, so this call gives up.
     */
    @Override
    public void onBillingServiceDisconnected() {
        client.logDebug("retry BillingService disconnected. retry count: " + client.retryCount);
        client.retryCount++;
        if (client.retryCount >= 3) {
            client.logError("retry BillingService count is reach max retry times. stop retry.");
            client.listener.onBillingServiceDisconnected();
            client.clearPendingAction();
            client.cancelRetry();
        }
    }

    @Override
    public void onBillingSetupFinished(BillingResult billingResult) {
        // Success stops the loop before running the pending action once.
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            client.logWarn("retry BillingService setup successful");
            client.listener.onSetupFinished(billingResult);
            client.cancelRetry();
            if (client.pendingAction != null) {
                client.pendingAction.execute();
                client.clearPendingAction();
            }
        } else {
            client.logDebug("retry BillingService setup failed, response code: " + billingResult.getResponseCode() + ", msg: " + billingResult.getDebugMessage());
            // Failed setups share the count with disconnects, so two losses and one failed setup
            // also reach 3. At that point the failing result goes to both the listener's
            // onSetupFinished and the pending action's callback.
            client.retryCount++;
            if (client.retryCount >= 3) {
                client.logWarn("retry BillingService count is reach max retry times. stop retry.");
                client.listener.onSetupFinished(billingResult);
                if (client.pendingAction != null) {
                    client.pendingAction.notifyResult(billingResult);
                    client.clearPendingAction();
                }
                client.cancelRetry();
            }
        }
    }


}
