// Stand-in for Google Play Billing (com.android.billingclient:billing 8.x), which needs the Play Store's billing
// service that no machine here has. Only the members the plug-in calls, with the 8.x signatures.
package com.android.billingclient.api;

public final class GetBillingConfigParams {
    private GetBillingConfigParams() {
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private Builder() {
        }

        public GetBillingConfigParams build() {
            return new GetBillingConfigParams();
        }
    }
}
