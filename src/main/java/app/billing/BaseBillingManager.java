/*
 * Shared base for app billing managers. It keeps the character identity, the product id lists per
 * product type and the latest ProductDetails keyed by id, and forwards queries and runnables to a
 * BillingManager that is created lazily. initBilling must run first. Until it creates the manager,
 * runOnBilling does nothing, isConnecting and isBillingConnected report false, and the query calls
 * fail inside their try blocks and are only logged.
 */
package app.billing;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.ProductDetails;
import com.pribevan.mars.core.common.utils.UjLog;

import app.billing2.BillingCallback;
import app.billing2.BillingManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class BaseBillingManager {
    private BillingManager manager;
    protected String publicKey = "";

    protected String characterId;

    protected String serverId;

    protected String characterName;
    /**
     * Rebuilt in full by updateProductDetails, so a product id missing from the last lookup
     * returns null from getProductDetails.
     */
    protected final HashMap<String, ProductDetails> productDetailsMap = new HashMap<>();
    protected final Map<String, List<String>> productListsByType = new HashMap<>();

    /**
     * Both product types start mapped to the same empty list instance. Until setInappProducts or
     * setSubsProducts swaps in a list, an id added to either one shows up under both types.
     */
    public BaseBillingManager() {
        List<String> productSkus = new ArrayList<>();
        productListsByType.put(BillingClient.ProductType.INAPP, productSkus);
        productListsByType.put(BillingClient.ProductType.SUBS, productSkus);
    }

    /**
     * Any exception from the query is logged as a warning and swallowed, including the one raised
     * when no manager exists yet, so action gets no signal in that case.
     */
    private void queryProductDetailsSafe(String productType, List<String> productIds, BillingManager.PendingCallback action) {
        try {
            UjLog.LogDebug("queryProductDetails");
            manager.queryProductDetails(productType, productIds, action);
        } catch (Exception e) {
            UjLog.LogWarn(e.getMessage());
        }
    }

    protected void onDispose() {
        UjLog.LogDebug("UJGoogleBillingManager dispose...");
    }

    public ProductDetails getProductDetails(String productId) {
        if (productDetailsMap.containsKey(productId))
            return productDetailsMap.get(productId);
        return null;
    }

    public String getCharacterId() {
        return characterId;
    }

    /**
     * Without a manager the runnable is dropped and callback is never called.
     */
    protected void runOnBilling(Runnable runnable, ResultCallback callback) {
        if (manager != null) {
            manager.runWithCallback(runnable, callback);
        }
    }

    protected void setInappProducts(List<String> productIds) {
        productListsByType.put(BillingClient.ProductType.INAPP, productIds);
    }

    public void queryInappProducts(BillingManager.PendingCallback action) {
        List<String> productIds = productListsByType.get(BillingClient.ProductType.INAPP);
        if (productIds == null) {
            productIds = new ArrayList<>();
        }
        queryProductDetailsSafe(BillingClient.ProductType.INAPP, productIds, action);
    }

    /**
     * publicKey and listener are only read on the first call. Later calls reuse the existing
     * manager and just pass the runnable and callback on.
     */
    protected void initBilling(BillingCallback listener, Runnable runnable, ResultCallback callback) {
        if (manager == null) {
            manager = new BillingManager(publicKey, listener);
        }
        runOnBilling(runnable, callback);
    }

    public void setDebugMode(boolean isDebugMode) {
        UjLog.LogDebug("set billing debug msg : " + isDebugMode);
        BillingManager.setDebugEnabled(isDebugMode);
    }

    public String getCharacterName() {
        return characterName;
    }

    /**
     * Clears first, so a null or empty list leaves no cached details. If two entries share an id,
     * the later one wins.
     */
    protected void updateProductDetails(List<ProductDetails> details) {
        productDetailsMap.clear();
        if (details != null && details.size() > 0) {
            for (ProductDetails p : details) {
                productDetailsMap.put(p.getProductId(), p);
            }
        }

    }

    public boolean isConnecting() {
        return (manager != null && manager.isConnecting());
    }

    public boolean isDebugMode() {
        return BillingManager.isDebugEnabled();
    }

    public void dispose() {
        onDispose();
    }

    protected BillingManager getBillingClient() {
        return this.manager;
    }

    public boolean isBillingConnected() {
        return manager != null && manager.isReady();
    }

    public void refreshInappProducts() {
        queryInappProducts(null);
    }

    public String getServerId() {
        return serverId;
    }

    protected void setSubsProducts(List<String> productIds) {
        productListsByType.put(BillingClient.ProductType.SUBS, productIds);
    }

    public void queryPurchases() {
        try {
            manager.queryInAppPurchases();
        } catch (Exception e) {
            UjLog.LogWarn(e.getMessage());
        }
    }
}
