/*
 * Stand-in for the Google consent SDK, which cannot be had here: no consent server, no location service.
 */
package com.google.ads.consent;

public enum ConsentStatus {
    UNKNOWN,
    NON_PERSONALIZED,
    PERSONALIZED
}
