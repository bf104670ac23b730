/*
 * Extends the library Purchase with app bookkeeping: order and design ids, an order status, a
 * charged-by-player flag, and counters for failed verifications and pending checks. It is rebuilt
 * from a purchase's original JSON and signature, so the library getters return the source
 * purchase's data while the extra fields start at their defaults.
 */
package app.billing;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;

import org.json.JSONException;

public class UjPurchase extends Purchase {
    private String ujOrderId = "";
    public String getUjOrderId() {
        return ujOrderId;
    }

    private String payDesignId = "";
    private int orderStatus = 0;
    private boolean chargedByPlayer = false;

    private int verifyFailedTimes = 0;
    private int pendingCount = 0;

    /**
     * A malformed original JSON surfaces as a JSONException from the Purchase constructor.
     */
    public static UjPurchase fromPurchase(Purchase purchase) throws JSONException {
        return new UjPurchase(purchase.getOriginalJson(), purchase.getSignature());
    }

    public UjPurchase(String jsonString, String signature) throws JSONException {
        super(jsonString, signature);
    }
    /**
     * Defaults to in-app, and no method here changes it.
     */
    private String productType = BillingClient.ProductType.INAPP;
    public int getOrderStatus() {
        return this.orderStatus;
    }
    @Override
    public String toString() {
        return super.toString() + ", ujOrderId=" + this.ujOrderId + ", payDesignId=" + this.payDesignId + ", isChargeByPlayer=" + this.chargedByPlayer + ", verifyFailedTimes=" + verifyFailedTimes;
    }

    public String getPayDesignId() {
        return payDesignId;
    }

    public void setPendingCount(int pendingCount) {
        this.pendingCount = pendingCount;
    }

    public void setPayDesignId(String payDesignId) {
        this.payDesignId = payDesignId;
    }

    /**
     * Copies the app fields except verifyFailedTimes and productType, so a rebuilt purchase keeps
     * its status but its failure count starts again.
     */
    public void copyFrom(UjPurchase ujPurchase) {
        setUjOrderId(ujPurchase.getUjOrderId());
        setOrderStatus(ujPurchase.getOrderStatus());
        setPayDesignId(ujPurchase.getPayDesignId());
        setChargedByPlayer(ujPurchase.isChargedByPlayer());
        setPendingCount(ujPurchase.getPendingCount());
    }

    public void setChargedByPlayer(boolean chargedByPlayer) {
        this.chargedByPlayer = chargedByPlayer;
    }

    public int getVerifyFailedTimes() {
        return verifyFailedTimes;
    }

    public int getPendingCount() {
        return pendingCount;
    }
    public boolean isChargedByPlayer() {
        return chargedByPlayer;
    }
    public void incrementVerifyFailedTimes() {
        this.verifyFailedTimes++;
    }

    public void setOrderStatus(int orderStatus) {
        this.orderStatus = orderStatus;
    }

    public void setUjOrderId(String ujOrderId) {
        this.ujOrderId = ujOrderId;
    }
}
