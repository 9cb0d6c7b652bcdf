/*
 * Small stateless helpers: a connectivity check through ConnectivityManager, the display width, a
 * compact count string, and a YouTube id found by trying a fixed list of link patterns in order.
 */
package com.raldazo.app.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Connectivity check, screen width, view-count text and YouTube ids.
 */
public class NetworkUtil {

    // Where a YouTube link keeps its id: watch?v=ID, youtu.be/ID, /embed/ID.
    private static final Pattern[] YOUTUBE_PATTERNS = {
            Pattern.compile("[?&]v=([^&#]+)"),
            Pattern.compile("youtu\\.be/([^?&#/]+)"),
            Pattern.compile("/embed/([^?&#/]+)")
    };

    /**
     * formatCount never goes past the last suffix.
     */
    private static final String[] COUNT_UNITS = {"K", "M", "B", "T"};

    /** True when the active network is connected. */
    public static boolean isConnected(Context context) {
        // A null context or a missing service reads as offline instead of throwing.
        if (context == null) {
            return false;
        }
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) {
            return false;
        }
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** Display width in pixels. */
    public static int getScreenWidth(Context context) {
        // Unlike isConnected, this does not guard against a null context.
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * Shortens a count for display: below 1000 as is, else one decimal (cut, not rounded) and a
     * unit, e.g. 1500 gives "1.5K", 2300000 gives "2.3M", 1000 gives "1K".
     */
    public static String formatCount(long count) {
        // Negative counts are also below 1000 and come back unchanged.
        if (count < 1000) {
            return String.valueOf(count);
        }
        long divisor = 1000;
        int unit = 0;
        // Each pass multiplies the divisor by 1000 while the quotient still needs a larger unit:
        // for 2300000, 2300000 / 1000 = 2300 ≥ 1000, so the divisor becomes 1000000 and the unit
        // M. Above 999T the unit stays T and the whole part grows, e.g. "5000T".
        while (unit < COUNT_UNITS.length - 1 && count / divisor >= 1000) {
            divisor *= 1000;
            unit++;
        }
        long whole = count / divisor;
        // The remainder scaled to tenths and truncated: 1999 leaves 999, and 9990 / 1000 = 9,
        // giving "1.9K".
        long tenth = (count % divisor) * 10 / divisor;
        // A zero tenth is dropped, so 1000 and 1099 both give "1K".
        return tenth == 0 ? whole + COUNT_UNITS[unit] : whole + "." + tenth + COUNT_UNITS[unit];
    }

    /** The video id of a YouTube link; the input itself when no known form matches. */
    public static String getYoutubeId(String url) {
        if (url == null) {
            return null;
        }
        // The first pattern that matches wins, so a watch link is taken by the v= pattern before
        // the others are tried.
        for (Pattern pattern : YOUTUBE_PATTERNS) {
            Matcher matcher = pattern.matcher(url);
            if (matcher.find()) {
                return matcher.group(1);
            }
        }
        return url;
    }
}
