// Stand-in for Google Play Billing, which no registry here serves: a store that lists and owns
// nothing until a test says so, and whose user never pays.
package com.android.billingclient.api;

public class QueryPurchasesParams {
    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        /**
         * Type dropped: every owned purchase comes back.
         */
        public Builder setProductType(String productType) {
            return this;
        }

        public QueryPurchasesParams build() {
            return new QueryPurchasesParams();
        }
    }
}
