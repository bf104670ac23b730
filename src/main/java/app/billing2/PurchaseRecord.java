/*
 * Extends the library Purchase with local bookkeeping for one in-app purchase. It is built again
 * from the purchase's original JSON and signature, then holds the order, design, status, player
 * and retry data that the billing layer and its callers attach. copyFrom moves that bookkeeping
 * between two records of the same purchase.
 */
package app.billing2;

import com.android.billingclient.api.Purchase;

import org.json.JSONException;

public class PurchaseRecord extends Purchase {

    // 商品类型。这里是内购
    private String productType = "inapp";
    // 订单id
    private String ujOrderId= "";
    // ujDesignId
    private String payDesignId = "";
    // 支付订单状态
    private int payStatus = 0;
    // 购买是否来自玩家
    private boolean chargeByPlayer = false;
    // 购买验证失败次数
    private int verifyFailedTimes = 0;
    // 本地重试次数
    private int retryCount = 0;

    /**
     * Parsing the JSON can throw JSONException, which callers must handle.
     */
    public PurchaseRecord(String purchaseJsonString, String signatureString) throws JSONException {
        super(purchaseJsonString, signatureString);
    }

    public static PurchaseRecord getPurchaseRecord(Purchase purchase) throws JSONException {
        // A new object, so the extra fields start at their defaults and any tagging must be done
        // afterwards.
        return new PurchaseRecord(purchase.getOriginalJson(), purchase.getSignature());
    }

    public int getPayStatus() {
        return payStatus;
    }
    public String getPayDesignId(){
        return payDesignId;
    }

    public void setRetryCount(int value) {
        this.retryCount = value;
    }
    public void setPayDesignId(String designId) {
        this.payDesignId = designId;
    }
    /**
     * Copies five of the local fields. verifyFailedTimes and productType keep this record's own
     * values.
     */
    public void copyFrom(PurchaseRecord other) {
        this.setUjOrderId(other.getUjOrderId());
        this.setPayStatus(other.getPayStatus());
        this.setPayDesignId(other.getPayDesignId());
        this.setChargeByPlayer(other.isChargeByPlayer());
        this.setRetryCount(other.getRetryCount());
    }
    public void setChargeByPlayer(boolean chargeByPlayer) {
        this.chargeByPlayer = chargeByPlayer;
    }
    public int getVerifyFailedTimes() { return verifyFailedTimes; }
    public void incrementVerifyFailedTimes() { this.verifyFailedTimes++;}
    public int getRetryCount()
    {
        return retryCount;
    }
    public boolean isChargeByPlayer() { return chargeByPlayer; }
    public boolean isRewardProduct() {
        // Looks only at the first product id and checks it for the ".rew" suffix.
        return this.getProducts().get(0).endsWith(".rew");
    }

    public String getUjOrderId() {
        return ujOrderId;
    }

    public void setPayStatus(int payStatus) {
        this.payStatus = payStatus;
    }

    public void setUjOrderId(String ujOrderId) {
        this.ujOrderId = ujOrderId;
    }

    @Override
    public String toString() {
        // Leaves out payStatus and retryCount.
        return super.toString() +
                ", ujOrderId=" + ujOrderId +
                ", payDesignId=" + payDesignId +
                ", isChargeByPlayer=" + chargeByPlayer +
                ", verifyFailedTimes=" + verifyFailedTimes;
    }
}
