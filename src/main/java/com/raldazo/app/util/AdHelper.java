/*
 * Creates a standard-size banner bound to the bannerAdId string resource and adds it to the given
 * container; if loading fails, the listener sets the container to GONE.
 */
package com.raldazo.app.util;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.raldazo.app.albboxl00kale36.R;

/**
 * Puts a banner into a screen's ad container (always R.id.adView) when ApiConstants.showAds is on.
 */
public class AdHelper {

    public static void showBanner(Activity activity, final LinearLayout container) {
        // Checked before any view is built, so with showAds false (its default) nothing is created
        // or added.
        if (!ApiConstants.showAds || activity == null || container == null) {
            return;
        }
        AdView adView = new AdView(activity);
        adView.setAdSize(AdSize.BANNER);
        adView.setAdUnitId(activity.getString(R.string.bannerAdId));
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                // No fill: the empty container takes no room.
                container.setVisibility(View.GONE);
            }
        });
        container.addView(adView);
    }
}
