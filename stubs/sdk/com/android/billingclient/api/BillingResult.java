// Stand-in for Google Play Billing, which no registry here serves: a store that lists and owns
// nothing until a test says so, and whose user never pays.
package com.android.billingclient.api;

/**
 * Holds no debug message, unlike the library's.
 */
public class BillingResult {
    private final int responseCode;

    BillingResult(int responseCode) {
        this.responseCode = responseCode;
    }

    public int getResponseCode() {
        return responseCode;
    }
}
