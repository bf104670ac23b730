// Stand-in for Google Play Billing (com.android.billingclient:billing 8.x), which needs the Play Store's billing
// service that no machine here has. Only the members the plug-in calls, with the 8.x signatures.
// The country of the Play account a run sets (BillingClient.playAccountCountry).
package com.android.billingclient.api;

public final class BillingConfig {
    private final String countryCode;

    BillingConfig(String countryCode) {
        this.countryCode = countryCode;
    }

    public String getCountryCode() {
        return countryCode;
    }
}
