/*
 * Stand-in for the Google Mobile Ads SDK, which cannot be had here: no network, no drawing.
 */
package com.google.ads.mediation.admob;

/**
 * Names the network whose extras an AdRequest carries.
 */
public class AdMobAdapter {
}
