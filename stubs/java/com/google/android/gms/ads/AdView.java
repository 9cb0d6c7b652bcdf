// Stand-in for Google Mobile Ads' AdView (not served by any registry here): an empty FrameLayout; ads never fill and no ad is ever loaded.
package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {

    public AdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize adSize) {
        // No ad is drawn, so the size changes nothing.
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
}
