/*
 * Receives a BillingResult when queued billing work cannot be run.
 */
package app.billing;

import com.android.billingclient.api.BillingResult;

public interface ResultCallback {
    void onResult(BillingResult result);
}
