/*
 * Stand-in for Google Play Billing, which cannot be had here: no store, so nothing is paid unless a test hands it purchases.
 */
package com.android.billingclient.api;

import java.util.ArrayList;

public class Purchase {

    public interface PurchaseState {
        int PURCHASED = 1;
        int PENDING = 2;
    }

    private final ArrayList<String> skus = new ArrayList<>();
    private final int purchaseState;
    private final String purchaseToken;
    boolean acknowledged;

    /**
     * For tests, which hand the purchase to BillingClient.setPurchases.
     */
    public Purchase(String sku, int purchaseState, String purchaseToken) {
        this.skus.add(sku);
        this.purchaseState = purchaseState;
        this.purchaseToken = purchaseToken;
    }

    public ArrayList<String> getSkus() {
        return skus;
    }

    public int getPurchaseState() {
        return purchaseState;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public boolean isAcknowledged() {
        return acknowledged;
    }
}
