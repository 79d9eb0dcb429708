/*
 * Stand-in for the Google Mobile Ads SDK, which cannot be had here: no network, no drawing.
 */
package com.google.android.gms.ads.initialization;

public interface InitializationStatus {
}
