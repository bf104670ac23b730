/*
 * Declares the callbacks an implementer receives for Google Play events, covering setup, Play
 * login and API connection, and billing steps such as purchase, verification and inventory. Most
 * callbacks carry their details as a String array.
 */
package com.pribevan.mars.platform.callback;

import com.pribevan.mars.googlebilling.data.UJBillingProduct;

public interface IGooglePlatformEvent {
    void doEventInitSucceeded(String[] buf);
    void doEventInitFailed(String[] buf);
    void doEventUserCanceled(String[] buf);
    void doEventPlayStoreNeedUpgrate(String[] buf);
    void doEventGooglePlayLoginSuccess(String[] buf);
    void doEventGooglePlayLoginFail(String[] buf);
    void doEventGooglePlayLoginCancel(String[] buf);
    void doEventMissGoogleAccount(String[] buf);
    void doEventGooglePlayApiConnected(String[] buf);
    void doEventGooglePlayApiConnectionSuspended(String[] buf);
    void doEventGooglePlayRevokeAccess(String[] buf);
    void doEventDeviceNotSupportGooglePlayService(String[] buf);
    void doEventHandleLostGold(String[] buf);
    /**
     * This callback receives an error message and the remaining products as typed objects rather
     * than a string array.
     */
    void doEventQueryInventory(String errorMsg, UJBillingProduct[] remainProducts);
    void doEventPurchaseFailed(String[] buf);
    void doEventPurchaseSucceeded(String[] buf);
    void doEventPurchasePending(String[] buf);
    void doEventPurchaseUpdated(String[] buf);
    void doEventVerifyFail(String[] buf);
    void doEventGotGPPOrderInfo(String[] buf);
    void doEventRequestGold(String[] buf);
    void doEventUJOrderListCount(String[] buf);
    void doEventRSAKeyNotMatch(String[] buf);
    /**
     * This callback receives two separate strings, a source and a base64 value, rather than a
     * string array.
     */
    void doEventRequestBillingConfig(String source, String base64);
}
