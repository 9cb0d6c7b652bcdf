/*
 * Reads the isRTL resource on every call. When it parses as true, sets right-to-left layout
 * direction on the window's decor view or on the one given layout.
 */
package com.raldazo.app.util;

import android.app.Activity;
import android.os.Build;
import android.view.View;

import com.bosphere.fadingedgelayout.FadingEdgeLayout;
import com.raldazo.app.albboxl00kale36.R;

/**
 * Applies the app's text direction after setContentView. The only switch is the isRTL string
 * resource: when it is true the window (or the given fading-edge row) is laid out right to left.
 */
public class ThemeHelper {

    public static void apply(Activity activity) {
        if (isRtl(activity)) {
            // Set on the decor view so child views that inherit their direction follow it.
            setRtl(activity.getWindow().getDecorView());
        }
    }

    /**
     * A horizontal row inside a FadingEdgeLayout. The stand-in layout has no fade to move, so only
     * its direction follows isRTL.
     */
    public static void applyFadingEdge(Activity activity, FadingEdgeLayout layout) {
        if (layout != null && isRtl(activity)) {
            setRtl(layout);
        }
    }

    private static boolean isRtl(Activity activity) {
        // parseBoolean ignores case and gives false for any other text, including a missing value.
        return Boolean.parseBoolean(activity.getString(R.string.isRTL));
    }

    private static void setRtl(View view) {
        // setLayoutDirection exists from API 17; on older releases the call is skipped and layouts
        // stay left to right.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            view.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        }
    }
}
