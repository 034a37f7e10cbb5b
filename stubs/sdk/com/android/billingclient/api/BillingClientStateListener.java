// Stand-in for Google Play Billing, which no registry here serves: a store that lists and owns
// nothing until a test says so, and whose user never pays.
package com.android.billingclient.api;

public interface BillingClientStateListener {
    void onBillingSetupFinished(BillingResult billingResult);

    void onBillingServiceDisconnected();
}
