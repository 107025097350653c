/*
 * Stand-in for the ads SDK's AdView (play-services-ads is not served here, and an ad service is
 * not rebuilt). It takes a size and an ad unit id, and loadAd only records that an ad was asked
 * for: no ad ever arrives.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {

    private AdSize adSize;
    private String adUnitId;
    private boolean loading;

    public AdView(Context context) {
        super(context);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public AdSize getAdSize() {
        return adSize;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    /**
     * The ads SDK fetches an ad here. This stub only sets a flag, and that flag stays true.
     */
    public void loadAd(AdRequest adRequest) {
        loading = true;
    }

    /** True once an ad was asked for. */
    public boolean isLoading() {
        return loading;
    }
}
