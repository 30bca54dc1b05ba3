// Stand-in for the ad service's banner view, which is not rebuilt here: an empty view that keeps
// its unit id, size and the last request handed to it, and shows no ad.
package com.google.android.gms.ads;

import ads.BannerSize;
import ads.LoadRequest;

import android.content.Context;
import android.view.View;

public class AdView extends View {
    private String adUnitId;
    private BannerSize adSize;
    private LoadRequest request;

    public AdView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdSize(BannerSize adSize) {
        this.adSize = adSize;
    }

    /** Loads a banner for the request. */
    public void loadAd(LoadRequest request) {
        this.request = request;
    }

    /** The request of the last load, or null when none was made. */
    public LoadRequest getRequest() {
        return request;
    }

    /** Destroys the banner. */
    public void destroy() {
        request = null;
    }

    /** Shows no ad, so it takes no height. */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), 0);
    }

    /** Pauses the banner. */
    public void pause() {
    }

    /** Resumes the banner. */
    public void resume() {
    }
}
