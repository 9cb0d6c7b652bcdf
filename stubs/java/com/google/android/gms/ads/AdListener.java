// Stand-in for Google Mobile Ads' AdListener (not served by any registry here): no-op callbacks the app overrides and calls through super; ads never fill.
package com.google.android.gms.ads;

public abstract class AdListener {

    public AdListener() {
    }

    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdClosed() {
    }
}
