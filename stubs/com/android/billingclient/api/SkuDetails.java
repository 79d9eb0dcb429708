/*
 * Stand-in for Google Play Billing, which cannot be had here: no store, so nothing is paid unless a test hands it purchases.
 */
package com.android.billingclient.api;

public class SkuDetails {

    final String sku;
    final String type;

    SkuDetails(String sku, String type) {
        this.sku = sku;
        this.type = type;
    }
}
