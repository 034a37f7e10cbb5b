// Stand-in for Google Play Billing, which no registry here serves: a store that lists and owns
// nothing until a test says so, and whose user never pays.
package com.android.billingclient.api;

/**
 * Carries the id only, no price.
 */
public class SkuDetails {
    private final String sku;

    SkuDetails(String sku) {
        this.sku = sku;
    }

    public String getSku() {
        return sku;
    }
}
