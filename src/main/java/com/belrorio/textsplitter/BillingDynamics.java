/*
 * Declares the billing steps a screen carries out: set up the client, connect, run requests once
 * connected, query products and purchases, handle, acknowledge or consume a purchase, start a
 * purchase flow, and end the connection.
 */
package com.belrorio.textsplitter;

import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.Purchase;

import java.util.List;

/**
 * Implemented by screens that talk to the Play Billing client.
 */
public interface BillingDynamics {
    void initBillingClient();

    void startBillingConnection(Runnable executeOnSuccess);

    void executeBillingRequest(Runnable runnable);

    void getBillingProducts();

    void querySkuDetailsAsync(String itemType, List<String> skuList);

    void queryPurchases(String itemType);

    void handlePurchase(Purchase purchase);

    void acknowledgePurchase(String purchaseToken, AcknowledgePurchaseResponseListener acknowledgeListener);

    void consumePurchase(String purchaseToken);

    void initiatePurchaseFlow(String skuId);

    void endBillingConnection();
}
