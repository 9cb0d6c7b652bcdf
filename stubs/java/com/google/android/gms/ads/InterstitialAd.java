// Stand-in for Google Mobile Ads' InterstitialAd (not served by any registry here): never loaded, so isLoaded() is false and show() shows nothing.
package com.google.android.gms.ads;

import android.content.Context;

public final class InterstitialAd {

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        // No ad is requested, so the unit id is not used.
    }

    public void setAdListener(AdListener adListener) {
        // No ad ever loads (no fill), so the listener is never called.
    }

    public void loadAd(AdRequest adRequest) {
        // Ads never fill, so nothing is requested.
    }

    /** Ads never fill. */
    public boolean isLoaded() {
        return false;
    }

    /** Nothing is loaded, so nothing is shown. */
    public void show() {
    }
}
