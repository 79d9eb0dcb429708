/*
 * Displays a premium offer screen and buys the premium in-app product through the billing client.
 * onCreate builds the client and starts a connection. A buy click queries the product's details
 * and launches the billing flow, and the store's answer arrives in onPurchasesUpdated, which
 * passes each purchase to handlePurchase. Requests go through executeBillingRequest, which runs
 * them at once when mIsBillingServiceConnected is set and otherwise reconnects first, so that flag
 * is the state the billing callbacks share. onDestroy ends the connection and drops the client.
 */
package com.belrorio.textsplitter;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.belrorio.textsplitter.util.Constants;
import com.belrorio.textsplitter.util.Globals;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the "PREMIUM_TITLE" and "PREMIUM_MESSAGE" extras and sells the premium product. A bought
 * premium product sets the flag that Globals.isPremiumUser reads.
 */
public class PremiumActivity extends AppCompatActivity implements PurchasesUpdatedListener, BillingDynamics, ActivityDynamics {

    /**
     * Log tag for the billing setup and acknowledgement messages.
     */
    public static final String TAG = "PremiumActivity";

    /**
     * Held so the billing builder, launchBillingFlow and savePreferences receive this activity as
     * their context, including from inside anonymous listeners.
     */
    private Activity activity;
    /**
     * Null before initBillingClient runs and again after endBillingConnection.
     */
    private BillingClient mBillingClient;
    /**
     * Written only by the connection listener: true after an OK setup, false after a disconnect.
     * executeBillingRequest reads it to decide whether to reconnect before running a request.
     */
    private boolean mIsBillingServiceConnected;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_premium);

        Toolbar tTopBar = findViewById(R.id.tTopBar);
        setSupportActionBar(tTopBar);
        // Shows the up arrow; its tap arrives in onOptionsItemSelected as android.R.id.home.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        activity = this;

        Bundle extras = getIntent().getExtras();
        // Without extras, both texts keep the layout's values; a missing key yields an empty
        // string.
        if (extras != null) {
            ((TextView) findViewById(R.id.tPremiumTitle)).setText(extras.getString("PREMIUM_TITLE", ""));
            ((TextView) findViewById(R.id.tPremiumMessage)).setText(extras.getString("PREMIUM_MESSAGE", ""));
        }

        findViewById(R.id.bBuyPremium).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                initiatePurchaseFlow(Constants.ITEM_SKU_PREMIUM);
            }
        });

        // Connects at creation so a later buy click can run at once instead of reconnecting first.
        initBillingClient();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The toolbar's up arrow closes this screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Ends the billing connection so the client does not outlive the activity.
        releaseResources();
    }

    @Override
    public void initBillingClient() {

        // enablePendingPurchases lets the store report PENDING purchases, which handlePurchase
        // ignores until they become PURCHASED. Because the listener is this activity, purchase
        // results arrive in onPurchasesUpdated.
        mBillingClient = BillingClient.newBuilder(activity).enablePendingPurchases().setListener(this).build();
        // No follow-up action: this connection only prepares the client.
        startBillingConnection(null);
    }

    @Override
    public void startBillingConnection(final Runnable executeOnSuccess) {

        mBillingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {

                Log.d(TAG, "Setup finished. Response code: " + billingResult.getResponseCode());

                // Any other response code leaves the flag unchanged and drops executeOnSuccess, so
                // a request that waits on a failed setup does not run.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    mIsBillingServiceConnected = true;
                    if (executeOnSuccess != null) executeOnSuccess.run();
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                // A later request sees false and starts a new connection before it runs.
                mIsBillingServiceConnected = false;
            }
        });
    }

    @Override
    public void executeBillingRequest(Runnable runnable) {

        // Example: after a disconnect, a buy click passes its runnable to startBillingConnection,
        // which runs it only once setup answers OK.
        if (mIsBillingServiceConnected)
            runnable.run();
        else
            startBillingConnection(runnable);
    }

    @Override
    public void getBillingProducts() {}

    @Override
    public void querySkuDetailsAsync(String itemType, List<String> skuList) {}

    @Override
    public void queryPurchases(String itemType) {}

    /**
     * Gets the product's details, then launches the billing flow; the result reaches
     * onPurchasesUpdated.
     */
    @Override
    public void initiatePurchaseFlow(final String skuId) {

        executeBillingRequest(new Runnable() {
            @Override
            public void run() {

                // The query takes a list, but it holds only the requested id, so the first
                // returned detail is taken as that product.
                List<String> skuList = new ArrayList<>();
                skuList.add(skuId);
                // Queried as an in-app, one-time product, not a subscription.
                SkuDetailsParams params = SkuDetailsParams.newBuilder().setSkusList(skuList).setType(BillingClient.SkuType.INAPP).build();

                mBillingClient.querySkuDetailsAsync(params, new SkuDetailsResponseListener() {
                    @Override
                    public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {

                        // Only an OK answer with a list that Globals.isValidValue accepts launches
                        // the flow; any other answer ends here with nothing shown.
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && Globals.isValidValue(skuDetailsList)) {
                            BillingFlowParams flowParams = BillingFlowParams.newBuilder().setSkuDetails(skuDetailsList.get(0)).build();
                            // Opens the store's purchase screen over this activity. Its outcome
                            // comes back through onPurchasesUpdated, not here.
                            mBillingClient.launchBillingFlow(activity, flowParams);
                        }
                    }
                });
            }
        });
    }

    /**
     * A cancelled or failed flow changes nothing.
     */
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {

        // Cancelled and error codes skip the loop, and so does a null list.
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
            for (Purchase purchase : purchases) {
                handlePurchase(purchase);
            }
        }
    }

    /**
     * Only a PURCHASED premium product sets the flag; a pending one waits.
     */
    @Override
    public void handlePurchase(Purchase purchase) {

        // Example: a PENDING premium purchase, or a PURCHASED purchase of another id, returns here
        // and leaves the stored flag as it was.
        if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED || !purchase.getSkus().contains(Constants.ITEM_SKU_PREMIUM))
            return;

        // Stored before acknowledging, so the user counts as premium even if the acknowledgement
        // fails; the acknowledgement's result is only logged.
        Globals.savePreferences(Constants.ITEM_SKU_PREMIUM, true, Constants.INAPP_XML_FILENAME, activity);

        // A purchase that is already acknowledged sends no second request.
        if (!purchase.isAcknowledged()) {
            acknowledgePurchase(purchase.getPurchaseToken(), new AcknowledgePurchaseResponseListener() {
                @Override
                public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                    Log.d(TAG, "Purchase acknowledged. Response code: " + billingResult.getResponseCode());
                }
            });
        }
    }

    @Override
    public void acknowledgePurchase(final String purchaseToken, final AcknowledgePurchaseResponseListener acknowledgeListener) {

        // Wrapped so the acknowledgement waits for a connection if the service has dropped.
        executeBillingRequest(new Runnable() {
            @Override
            public void run() {
                AcknowledgePurchaseParams params = AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchaseToken).build();
                mBillingClient.acknowledgePurchase(params, acknowledgeListener);
            }
        });
    }

    @Override
    public void consumePurchase(String purchaseToken) {}

    @Override
    public void endBillingConnection() {

        // The null check lets this run more than once; setting the field to null marks the client
        // as gone.
        if (mBillingClient != null) {
            mBillingClient.endConnection();
            mBillingClient = null;
        }
    }

    @Override
    public void releaseResources() {
        // The billing connection is the only resource this screen releases.
        endBillingConnection();
    }
}
