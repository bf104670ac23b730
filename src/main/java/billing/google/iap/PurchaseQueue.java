/*
 * Holds purchase records keyed by purchase token, with the tokens queued in arrival order and one
 * record marked current. add() stores the record in the map and appends its token only if it is
 * not already queued. advance() pops the oldest token, looks up its record and makes that record
 * current. The map keeps its entries after advance() and empties only in clear(), so a token that
 * is added again still meets its earlier record.
 */
package billing.google.iap;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import app.billing2.PurchaseRecord;

public class PurchaseQueue {
    private PurchaseRecord currentPurchase;
    /**
     * Entries survive advance(), so a re-added token finds the record it had before and add()
     * merges that record in through copyFrom.
     */
    private final Map<String, PurchaseRecord> itemsByToken;
    /**
     * Queue of tokens with no duplicates; the head is what advance() returns next, and size()
     * counts this list, not the map.
     */
    private final List<String> tokenOrder;

    public PurchaseQueue() {
        this.tokenOrder = new ArrayList();
        this.itemsByToken = new HashMap();
        this.currentPurchase = null;
        clear();
    }

    private PurchaseRecord findByToken(String token) {
        return this.itemsByToken.containsKey(token) ? this.itemsByToken.get(token) : null;
    }

    public int size() {
        return this.tokenOrder.size();
    }

    public void clear() {
        this.currentPurchase = null;
        this.tokenOrder.clear();
        this.itemsByToken.clear();
    }

    /**
     * Either way the new object becomes the stored record. Example: add(A with token "t"), then
     * advance() returns A, then add(B with token "t") calls B.copyFrom(A), stores B and queues "t"
     * again because the queue no longer holds it.
     */
    public void add(PurchaseRecord purchase) {
        // A purchase with a known token takes over the stored data first
        if (this.itemsByToken.containsKey(purchase.getPurchaseToken())) {
            PurchaseRecord existing = this.itemsByToken.get(purchase.getPurchaseToken());
            if (existing != null) {
                purchase.copyFrom(existing);
            }
            this.itemsByToken.put(purchase.getPurchaseToken(), purchase);
        } else {
            this.itemsByToken.put(purchase.getPurchaseToken(), purchase);
        }
        // A linear scan keeps the queue free of duplicates, so re-adding a queued token leaves its
        // place unchanged; each add costs O(n) in the queue length.
        Iterator<String> it = this.tokenOrder.iterator();
        while (it.hasNext()) {
            if (it.next().equals(purchase.getPurchaseToken())) {
                return;
            }
        }
        this.tokenOrder.add(purchase.getPurchaseToken());
    }

    public PurchaseRecord current() {
        return this.currentPurchase;
    }

    /**
     * On an empty queue both the return value and current become null, so an earlier current is
     * dropped.
     */
    public PurchaseRecord advance() {
        PurchaseRecord purchase;
        if (this.tokenOrder.size() > 0) {
            String token = this.tokenOrder.get(0);
            this.tokenOrder.remove(0);
            purchase = findByToken(token);
        } else {
            purchase = null;
        }
        this.currentPurchase = purchase;
        return purchase;
    }

    public void clearCurrent() {
        this.currentPurchase = null;
    }

    /**
     * Only tokens still queued are checked, so a record already taken by advance(), even the
     * current one, does not count; true on the first with pay status 2.
     */
    public boolean hasPurchased() {
        PurchaseRecord purchase;
        for (String token : this.tokenOrder) {
            if ((purchase = findByToken(token)) != null && purchase.getPayStatus() == 2) {
                return true;
            }
        }
        return false;
    }
}
