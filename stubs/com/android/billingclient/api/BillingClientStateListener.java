// Stand-in for Google Play Billing's BillingClientStateListener (connection setup result).
package com.android.billingclient.api;

public interface BillingClientStateListener {
    void onBillingSetupFinished(BillingResult billingResult);

    void onBillingServiceDisconnected();
}
