// Stand-in for Google Play Billing (com.android.billingclient:billing 8.x), which needs the Play Store's billing
// service that no machine here has. Only the members the plug-in calls, with the 8.x signatures.
//
// Behaviour: startConnection connects; queryProductDetailsAsync lists the products it is given that a run has set up
// as the Play Console holds them (setProductForTest), with their title, description and price, and the others as
// unfetched; getBillingConfigAsync answers with the country of the Play account a run sets
// (playAccountCountry; none by default: no config); every purchase flow ends unpaid (onPurchasesUpdated with
// USER_CANCELED).
// Only a test's own call to setPaidForTest(productId, licenceKey) makes a purchase paid: from then on
// queryPurchasesAsync returns it, a purchase flow for that product answers OK with it (its JSON then carries the flow's
// obfuscated account and profile ids, as Play's does; a later flow for it, before it is consumed, answers
// ITEM_ALREADY_OWNED), and consumeAsync removes it. Each purchase JSON is signed
// (SHA1withRSA, base64) with the given private key, as Play signs with the app's licence key.
// As in the real library, callbacks come on the main thread.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.security.PrivateKey;
import java.security.Signature;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class BillingClient {
    /** Purchases a test has set paid, by purchase token; shared by all clients, as the Play Store's are. */
    private static final Map<String, Purchase> paidPurchases = new LinkedHashMap<>();
    private static final Map<String, PrivateKey> licenceKeys = new LinkedHashMap<>();
    private static int paidCount = 0;
    /** The app's one-time products as the Play Console holds them, by product id. */
    private static final Map<String, ProductDetails> consoleProducts = new LinkedHashMap<>();
    /** The country (ISO 3166-1 alpha-2) of the Play account on the device; null: no Play account, no billing config. */
    public static String playAccountCountry = null;

    private final PurchasesUpdatedListener purchasesUpdatedListener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile int connectionState = ConnectionState.DISCONNECTED;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.purchasesUpdatedListener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    /** Test hook (not in the real library): sets up a one-time product as the Play Console holds it. */
    public static void setProductForTest(String productId, String title, String description, long priceAmountMicros,
                                         String currencyCode) {
        synchronized (consoleProducts) {
            consoleProducts.put(productId, new ProductDetails(productId, ProductType.INAPP, title, description,
                    new ProductDetails.OneTimePurchaseOfferDetails(priceAmountMicros, currencyCode)));
        }
    }

    /**
     * Test hook (not in the real library): marks one purchase of productId paid, as if the player had paid on
     * Google Play, signed with licenceKey (the private half of the app's licence key). Returns the purchase, which
     * stays owned until it is consumed.
     */
    public static Purchase setPaidForTest(String productId, PrivateKey licenceKey) {
        synchronized (paidPurchases) {
            paidCount++;
            try {
                JSONObject json = new JSONObject();
                json.put("orderId", "GPA.TEST-" + paidCount);
                json.put("productId", productId);
                json.put("purchaseTime", System.currentTimeMillis());
                json.put("purchaseState", 0);
                json.put("purchaseToken", "test-purchase-token-" + paidCount + "-" + productId);
                json.put("quantity", 1);
                json.put("acknowledged", false);
                return signed(json, licenceKey);
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Signs the purchase JSON as Play does and keeps the purchase owned under its token. */
    private static Purchase signed(JSONObject json, PrivateKey licenceKey) throws JSONException {
        try {
            Signature signer = Signature.getInstance("SHA1withRSA");
            signer.initSign(licenceKey);
            String text = json.toString();
            signer.update(text.getBytes("UTF-8"));
            Purchase purchase = new Purchase(text, Base64.getEncoder().encodeToString(signer.sign()));
            paidPurchases.put(purchase.getPurchaseToken(), purchase);
            licenceKeys.put(purchase.getPurchaseToken(), licenceKey);
            return purchase;
        } catch (java.security.GeneralSecurityException | java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    public boolean isReady() {
        return connectionState == ConnectionState.CONNECTED;
    }

    public int getConnectionState() {
        return connectionState;
    }

    public void startConnection(BillingClientStateListener listener) {
        if (connectionState == ConnectionState.CONNECTED) {
            mainHandler.post(() -> listener.onBillingSetupFinished(result(BillingResponseCode.OK, "")));
            return;
        }
        connectionState = ConnectionState.CONNECTING;
        mainHandler.post(() -> {
            if (connectionState != ConnectionState.CONNECTING) {
                return;
            }
            connectionState = ConnectionState.CONNECTED;
            listener.onBillingSetupFinished(result(BillingResponseCode.OK, ""));
        });
    }

    public void endConnection() {
        connectionState = ConnectionState.CLOSED;
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!isReady()) {
            return result(BillingResponseCode.SERVICE_DISCONNECTED, "Service not connected.");
        }
        String productId = params.getProductDetailsParamsList().get(0).getProductDetails().getProductId();
        Purchase paid = null;
        synchronized (paidPurchases) {
            for (Purchase purchase : paidPurchases.values()) {
                if (purchase.getProducts().contains(productId)) {
                    paid = purchase;
                    break;
                }
            }
            if (paid != null && paid.getOriginalJson().indexOf("obfuscatedProfileId") >= 0) {
                // bought in an earlier flow and not consumed yet: Play refuses to sell it again
                mainHandler.post(() -> purchasesUpdatedListener.onPurchasesUpdated(
                        result(BillingResponseCode.ITEM_ALREADY_OWNED, "Item already owned."), null));
                return result(BillingResponseCode.OK, "");
            }
            if (paid != null) {
                try { // the flow's ids enter the purchase the player makes in it
                    JSONObject json = new JSONObject(paid.getOriginalJson());
                    json.put("obfuscatedAccountId", params.getObfuscatedAccountId());
                    json.put("obfuscatedProfileId", params.getObfuscatedProfileId());
                    paid = signed(json, licenceKeys.get(paid.getPurchaseToken()));
                } catch (JSONException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        final Purchase purchase = paid;
        mainHandler.post(() -> {
            if (purchase != null) {
                purchasesUpdatedListener.onPurchasesUpdated(result(BillingResponseCode.OK, ""),
                        new ArrayList<>(Collections.singletonList(purchase)));
            } else {
                purchasesUpdatedListener.onPurchasesUpdated(result(BillingResponseCode.USER_CANCELED, "Not paid."), null);
            }
        });
        return result(BillingResponseCode.OK, "");
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener listener) {
        String token = params.getPurchaseToken();
        BillingResult answer;
        if (!isReady()) {
            answer = result(BillingResponseCode.SERVICE_DISCONNECTED, "Service not connected.");
        } else {
            synchronized (paidPurchases) {
                licenceKeys.remove(token);
                answer = paidPurchases.remove(token) != null
                        ? result(BillingResponseCode.OK, "")
                        : result(BillingResponseCode.ITEM_NOT_OWNED, "Item not owned.");
            }
        }
        final BillingResult consumeResult = answer;
        mainHandler.post(() -> listener.onConsumeResponse(consumeResult, token));
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener listener) {
        List<Purchase> purchases = new ArrayList<>();
        BillingResult answer;
        if (!isReady()) {
            answer = result(BillingResponseCode.SERVICE_DISCONNECTED, "Service not connected.");
        } else {
            answer = result(BillingResponseCode.OK, "");
            if (ProductType.INAPP.equals(params.getProductType())) {
                synchronized (paidPurchases) {
                    purchases.addAll(paidPurchases.values());
                }
            }
        }
        final BillingResult queryResult = answer;
        mainHandler.post(() -> listener.onQueryPurchasesResponse(queryResult, purchases));
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener listener) {
        List<ProductDetails> details = new ArrayList<>();
        List<UnfetchedProduct> unfetched = new ArrayList<>();
        BillingResult answer;
        if (!isReady()) {
            answer = result(BillingResponseCode.SERVICE_DISCONNECTED, "Service not connected.");
        } else {
            answer = result(BillingResponseCode.OK, "");
            synchronized (consoleProducts) {
                for (QueryProductDetailsParams.Product product : params.getProductList()) {
                    ProductDetails held = consoleProducts.get(product.getProductId());
                    if (held != null && held.getProductType().equals(product.getProductType())) details.add(held);
                    else unfetched.add(new UnfetchedProduct(product.getProductId(), product.getProductType()));
                }
            }
        }
        final BillingResult queryResult = answer;
        final QueryProductDetailsResult detailsResult = new QueryProductDetailsResult(details, unfetched);
        mainHandler.post(() -> listener.onProductDetailsResponse(queryResult, detailsResult));
    }

    public void getBillingConfigAsync(GetBillingConfigParams params, BillingConfigResponseListener listener) {
        final String country = playAccountCountry;
        final BillingResult answer = !isReady()
                ? result(BillingResponseCode.SERVICE_DISCONNECTED, "Service not connected.")
                : country == null ? result(BillingResponseCode.ERROR, "No Play account here: no billing config.")
                : result(BillingResponseCode.OK, "");
        final BillingConfig config = answer.getResponseCode() == BillingResponseCode.OK ? new BillingConfig(country) : null;
        mainHandler.post(() -> listener.onBillingConfigResponse(answer, config));
    }

    private static BillingResult result(int code, String message) {
        return BillingResult.newBuilder().setResponseCode(code).setDebugMessage(message).build();
    }

    public static class Builder {
        private PurchasesUpdatedListener listener;
        private PendingPurchasesParams pendingPurchasesParams;

        private Builder() {
        }

        public Builder enablePendingPurchases(PendingPurchasesParams params) {
            this.pendingPurchasesParams = params;
            return this;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public BillingClient build() {
            if (listener == null) {
                throw new IllegalArgumentException("Please provide a valid listener for purchases updates.");
            }
            if (pendingPurchasesParams == null) {
                throw new IllegalArgumentException("Pending purchases for one-time products must be supported.");
            }
            return new BillingClient(listener);
        }
    }

    public @interface BillingResponseCode {
        int SERVICE_DISCONNECTED = -1;
        int OK = 0;
        int USER_CANCELED = 1;
        int BILLING_UNAVAILABLE = 3;
        int ERROR = 6;
        int ITEM_ALREADY_OWNED = 7;
        int ITEM_NOT_OWNED = 8;
        int NETWORK_ERROR = 12;
    }

    public @interface ProductType {
        String INAPP = "inapp";
        String SUBS = "subs";
    }

    public @interface ConnectionState {
        int DISCONNECTED = 0;
        int CONNECTING = 1;
        int CONNECTED = 2;
        int CLOSED = 3;
    }
}
