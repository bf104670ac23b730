package app.billing2;

import com.android.billingclient.api.BillingConfig;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.QueryProductDetailsResult;

import java.util.List;

/**
 * Callbacks from BillingManager; they may run on billing library or scheduler threads.
 */
public interface BillingCallback {
    void onBillingSetupFinished(BillingResult billingResult);
    void onBillingServiceDisconnected();
    void onPurchasesUpdated(BillingResult billingResult, List<PurchaseRecord> purchases);
    void onLaunchBillingFlowResult(BillingResult billingResult, ProductDetails productDetails, String ujOrderId, String designId);
    /**
     * purchaseToken is the token of the consumed purchase.
     */
    void onConsumeResponse(BillingResult billingResult, String purchaseToken);
    void onQueryPurchasesResponse(BillingResult billingResult, String productType, List<PurchaseRecord> purchases);
    /**
     * config is null when the request failed.
     */
    void onBillingConfigResponse(BillingResult billingResult, BillingConfig config);
    /**
     * productDetailsResult is null when the connection failed.
     */
    void onProductDetailsResponse(BillingResult billingResult, QueryProductDetailsResult productDetailsResult);
}
