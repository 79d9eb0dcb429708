/*
 * Bridges the Consent SDK's stored consent status and AdMob ad requests. A boolean preference is
 * stored as PERSONALIZED or NON_PERSONALIZED. The status is read back as a boolean, and an
 * AdRequest is built that either is plain or carries the "npa" extras bundle for the AdMob
 * adapter.
 */
package com.belrorio.textsplitter.util;

import android.content.Context;
import android.os.Bundle;

import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;

public class AdsHelper {

        public static ConsentStatus getConsentStatus(Context context) {
            return ConsentInformation.getInstance(context).getConsentStatus();
        }

        /**
         * Only PERSONALIZED or NON_PERSONALIZED can be written here; UNKNOWN is never stored
         * through this method.
         */
        public static void setConsentStatus(Context context, boolean isPersonalized) {
            ConsentStatus consentStatus;
            if (isPersonalized)
                consentStatus = ConsentStatus.PERSONALIZED;
            else
                consentStatus = ConsentStatus.NON_PERSONALIZED;
            ConsentInformation.getInstance(context).setConsentStatus(consentStatus);
        }

        public static boolean isPersonalizedAds(ConsentStatus cs) {
            boolean isPersonalized;
            // A null status counts as non-personalized, and so do UNKNOWN and NON_PERSONALIZED;
            // only PERSONALIZED gives true.
            if (cs == null) {
                isPersonalized = false;
            } else {
                isPersonalized = cs.equals(ConsentStatus.PERSONALIZED);
            }
            return isPersonalized;
        }

        public static boolean isPersonalizedAds(Context context) {
            ConsentStatus cs = getConsentStatus(context);
            return isPersonalizedAds(cs);
        }

        public static AdRequest getAdRequest(boolean isPersonalized) {
            AdRequest adRequest;
            if (isPersonalized) {
                adRequest = new AdRequest.Builder().build();
            } else {
                // Non-Personalized Ad Request
                Bundle extras = new Bundle();
                // AdMob reads the "npa" network extra with value "1" as a request for
                // non-personalized ads.
                extras.putString("npa", "1");
                adRequest = new AdRequest.Builder()
                        .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                        .build();
            }
            return adRequest;
        }
    }
