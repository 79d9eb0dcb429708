/*
 * Stand-in for the Google Mobile Ads SDK, which cannot be had here: no network, no drawing.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

/**
 * A plain view that keeps what it is given.
 */
public class AdView extends View {

    private String adUnitId;
    private AdSize adSize;
    private AdRequest adRequest;

    public AdView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void loadAd(AdRequest adRequest) {
        this.adRequest = adRequest;
    }

    /**
     * The last request given to loadAd.
     */
    public AdRequest getAdRequest() {
        return adRequest;
    }

    /**
     * Nothing is drawn, so the view takes no room.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(0, 0);
    }

    public void pause() {
    }

    public void resume() {
    }

    public void destroy() {
    }
}
