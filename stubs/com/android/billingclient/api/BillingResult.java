/*
 * Stand-in for Google Play Billing, which cannot be had here: no store, so nothing is paid unless a test hands it purchases.
 */
package com.android.billingclient.api;

public class BillingResult {

    private final int responseCode;

    BillingResult(int responseCode) {
        this.responseCode = responseCode;
    }

    public int getResponseCode() {
        return responseCode;
    }
}
