/*
 * Receives every outcome GoogleBillingClient reports: setup and loss of the connection, product
 * and config lookups, launches, purchase updates, consumes and purchase queries. onFailure carries
 * the fallback response code used when work passed without a callback could not run.
 */
package app.billing;

import com.android.billingclient.api.BillingConfig;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;

import java.util.List;

public interface BillingListener {
    void onBillingConfigResponse(BillingResult result, BillingConfig config);
    void onProductDetailsResponse(BillingResult result, List<ProductDetails> details);
    void onSetupFinished(BillingResult billingResult);
    void onBillingServiceDisconnected();
    void onFailure(BillingResult result, int code);
    void onPurchasesUpdated(BillingResult result, List<UjPurchase> purchases);
    void onLaunchBillingFlow(BillingResult result, ProductDetails details, String ujOrderId, String designId);
    void onConsumed(BillingResult result, String data);
    void onPurchasesQueried(BillingResult result, String type, List<UjPurchase> purchases);

}
