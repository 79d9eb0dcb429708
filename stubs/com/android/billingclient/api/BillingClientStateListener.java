/*
 * Stand-in for Google Play Billing, which cannot be had here: no store, so nothing is paid unless a test hands it purchases.
 */
package com.android.billingclient.api;

public interface BillingClientStateListener {
    void onBillingSetupFinished(BillingResult billingResult);
    void onBillingServiceDisconnected();
}
