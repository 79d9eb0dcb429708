/*
 * Robolectric tests that tie the billing state to the ads and the consent form on the editor
 * screen. launch clears recorded dialogs and opens MainActivity from the launcher intent, so the
 * latest dialog belongs to that start. Tests set the purchases the billing client reports, then
 * check the stored premium flag, the consent form, the banner in its container, and the go-premium
 * and change-consent menu items. A consent choice is made by tapping an item index in the form's
 * list.
 */
package com.belrorio.textsplitter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.belrorio.textsplitter.util.Constants;
import com.belrorio.textsplitter.util.Globals;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PremiumAndAdsTest {

    /**
     * Item positions in the consent form's list: personalized ads, non-personalized ads, and the
     * ad-free option.
     */
    private static final int PERSONALIZED = 0, NON_PERSONALIZED = 1, AD_FREE = 2;

    private final Context context = RuntimeEnvironment.getApplication();
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @After
    public void tearDown() {
        // Calls setPurchases with no purchases so purchases set in one test do not reach the next.
        BillingClient.setPurchases();
    }

    private void launch() {
        // Clears recorded dialogs so a form from an earlier launch is not taken for this one.
        ShadowDialog.reset();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        activity = controller.get();
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Purchase premium(int state) {
        return new Purchase(Constants.ITEM_SKU_PREMIUM, state, "token");
    }

    private AlertDialog consentForm() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Only a showing AlertDialog counts as the consent form; anything else gives null.
        return dialog instanceof AlertDialog && dialog.isShowing() ? (AlertDialog) dialog : null;
    }

    private void choose(int choice) {
        // Taps the item at the given index in the open form, then lets posted work finish.
        shadowOf(consentForm()).clickOnItem(choice);
        idle();
    }

    private AdView banner() {
        FrameLayout container = activity.findViewById(R.id.ad_view_container);
        // Null unless the container is visible and holds exactly one child, which is taken as the
        // AdView.
        return container.getVisibility() == View.VISIBLE && container.getChildCount() == 1 ? (AdView) container.getChildAt(0) : null;
    }

    private MenuItem menuItem(int id) {
        Toolbar toolbar = activity.findViewById(R.id.tTopBar);
        return toolbar.getMenu().findItem(id);
    }

    private void menu(int id) {
        Toolbar toolbar = activity.findViewById(R.id.tTopBar);
        toolbar.getMenu().performIdentifierAction(id, 0);
        idle();
    }

    @Test
    public void unpaidUserIsStoredNotPremiumAndAskedForConsent() {
        // A premium flag stored without any purchase behind it does not survive launch.
        Globals.savePreferences(Constants.ITEM_SKU_PREMIUM, true, Constants.INAPP_XML_FILENAME, context);
        launch();

        // With no purchase reported, the user ends up not premium.
        assertFalse(Globals.isPremiumUser(context));
        assertTrue(consentForm() != null);
        assertEquals(context.getString(R.string.go_premium), menuItem(R.id.goPremium).getTitle().toString());
        // A user who is not premium sees the consent form, the go-premium title and the
        // change-consent item.
        assertTrue(menuItem(R.id.changeConsent).isVisible());
    }

    @Test
    public void onlyPurchasedPremiumMakesUserPremiumWithoutAdsOrConsent() {
        BillingClient.setPurchases(premium(Purchase.PurchaseState.PENDING));
        launch();
        // A PENDING purchase does not count, so the user is still asked for consent.
        assertFalse(Globals.isPremiumUser(context));
        assertTrue(consentForm() != null);

        BillingClient.setPurchases(premium(Purchase.PurchaseState.PURCHASED));
        launch();
        // A PURCHASED premium product makes the user premium: no form, no banner, the premium-user
        // title and a hidden change-consent item.
        assertTrue(Globals.isPremiumUser(context));
        assertNull(consentForm());
        assertNull(banner());
        assertEquals(context.getString(R.string.premium_user), menuItem(R.id.goPremium).getTitle().toString());
        assertFalse(menuItem(R.id.changeConsent).isVisible());
    }

    @Test
    public void personalizedChoiceIsStoredAndLoadsPersonalizedBanner() {
        launch();
        choose(PERSONALIZED);

        // The personalized choice is stored in the consent status.
        assertEquals(ConsentStatus.PERSONALIZED, ConsentInformation.getInstance(context).getConsentStatus());
        assertEquals(context.getString(R.string.ads_main_banner_id), banner().getAdUnitId());
        // A personalized request carries no AdMob extras bundle, so it carries no npa flag.
        assertNull(banner().getAdRequest().getNetworkExtrasBundle(AdMobAdapter.class));
    }

    @Test
    public void nonPersonalizedChoiceLoadsNpaBannerAndIsRememberedAtNextStart() {
        launch();
        choose(NON_PERSONALIZED);
        // A non-personalized request carries npa set to "1" in the AdMob extras.
        assertEquals("1", banner().getAdRequest().getNetworkExtrasBundle(AdMobAdapter.class).getString("npa"));

        launch();
        // The stored choice skips the form on the next start, and the banner is still
        // non-personalized.
        assertNull(consentForm());
        assertEquals("1", banner().getAdRequest().getNetworkExtrasBundle(AdMobAdapter.class).getString("npa"));
    }

    @Test
    public void adFreeChoiceOpensPremiumScreenAndLoadsNpaBanner() {
        launch();
        choose(AD_FREE);

        // The ad-free choice opens PremiumActivity with the premium title.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(PremiumActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(context.getString(R.string.go_premium_be_happy), intent.getStringExtra("PREMIUM_TITLE"));
        // Choosing ad-free stores no consent, so the status stays UNKNOWN while a non-personalized
        // banner shows in the meantime.
        assertEquals(ConsentStatus.UNKNOWN, ConsentInformation.getInstance(context).getConsentStatus());
        assertEquals("1", banner().getAdRequest().getNetworkExtrasBundle(AdMobAdapter.class).getString("npa"));
    }

    @Test
    public void changeConsentMenuShowsFormAgain() {
        launch();
        choose(PERSONALIZED);
        assertNull(consentForm());

        // The change-consent item shows the form again, and a new choice replaces the stored one.
        menu(R.id.changeConsent);
        choose(NON_PERSONALIZED);
        assertEquals(ConsentStatus.NON_PERSONALIZED, ConsentInformation.getInstance(context).getConsentStatus());
    }

    @Test
    public void premiumScreenBuysThroughBillingAndBannerGoesOnResume() {
        launch();
        choose(PERSONALIZED);
        menu(R.id.goPremium);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // The premium screen is built from the intent the go-premium item started, carrying both
        // text extras.
        PremiumActivity premium = Robolectric.buildActivity(PremiumActivity.class, intent).setup().get();
        assertEquals(context.getString(R.string.go_premium_be_happy), ((TextView) premium.findViewById(R.id.tPremiumTitle)).getText().toString());
        assertEquals(context.getString(R.string.go_premium), ((TextView) premium.findViewById(R.id.tPremiumMessage)).getText().toString());

        // The stand-in store answers unpaid.
        premium.findViewById(R.id.bBuyPremium).performClick();
        assertFalse(Globals.isPremiumUser(context));

        Purchase purchase = premium(Purchase.PurchaseState.PURCHASED);
        BillingClient.setPurchases(purchase);
        premium.findViewById(R.id.bBuyPremium).performClick();
        // Once a purchased premium product is reported, the same click completes the purchase: the
        // premium flag is stored and the purchase is acknowledged.
        assertTrue(Globals.isPremiumUser(context));
        assertTrue(purchase.isAcknowledged());

        // Pausing and resuming the editor rechecks premium, so the banner is removed and its
        // container hidden.
        controller.pause().resume();
        assertNull(banner());
        assertEquals(View.GONE, activity.findViewById(R.id.ad_view_container).getVisibility());
    }
}
