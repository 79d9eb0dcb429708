/*
 * Stand-in for the Google consent SDK, which cannot be had here: no consent server, no location service.
 */
package com.google.ads.consent;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * A plain dialog with one choice for each option asked for.
 */
public class ConsentForm {

    private final Context context;
    private final ConsentFormListener listener;
    private final List<String> choices = new ArrayList<>();
    private final List<ConsentStatus> statuses = new ArrayList<>();

    private ConsentForm(Builder builder) {
        context = builder.context;
        listener = builder.listener;
        if (builder.personalized) add("Personalized ads", ConsentStatus.PERSONALIZED);
        if (builder.nonPersonalized) add("Non-personalized ads", ConsentStatus.NON_PERSONALIZED);
        if (builder.adFree) add("Ad-free", null);
    }

    private void add(String choice, ConsentStatus status) {
        choices.add(choice);
        statuses.add(status);
    }

    /**
     * This fetches nothing and calls onConsentFormLoaded at once, whereas the real form loads its
     * page over the network and can call onConsentFormError.
     */
    public void load() {
        listener.onConsentFormLoaded();
    }

    public void show() {
        new AlertDialog.Builder(context)
                .setCancelable(false)
                .setItems(choices.toArray(new String[0]), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ConsentStatus status = statuses.get(which);
                        listener.onConsentFormClosed(status == null ? ConsentStatus.UNKNOWN : status, status == null);
                    }
                })
                .show();
        listener.onConsentFormOpened();
    }

    public static class Builder {

        private final Context context;
        private ConsentFormListener listener;
        private boolean personalized, nonPersonalized, adFree;

        /**
         * The privacy URL is ignored here, while the real form links to it.
         */
        public Builder(Context context, URL privacyUrl) {
            this.context = context;
        }

        public Builder withListener(ConsentFormListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder withPersonalizedAdsOption() {
            personalized = true;
            return this;
        }

        public Builder withNonPersonalizedAdsOption() {
            nonPersonalized = true;
            return this;
        }

        public Builder withAdFreeOption() {
            adFree = true;
            return this;
        }

        public ConsentForm build() {
            return new ConsentForm(this);
        }
    }
}
