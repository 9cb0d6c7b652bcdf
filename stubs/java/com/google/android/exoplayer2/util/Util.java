// Stand-in for ExoPlayer 2.9's Util (not served by any registry here): the user-agent string and the content type guessed from a path's extension.
package com.google.android.exoplayer2.util;

import android.content.Context;
import android.net.Uri;
import android.os.Build;

import com.google.android.exoplayer2.C;

import java.util.Locale;

public final class Util {

    private Util() {
    }

    /** "name (package; Android release)", built from the arguments. */
    public static String getUserAgent(Context context, String applicationName) {
        String packageName = context == null ? "unknown" : context.getPackageName();
        return applicationName + " (" + packageName + "; Android " + Build.VERSION.RELEASE + ")";
    }

    public static int inferContentType(Uri uri) {
        String path = uri == null ? null : uri.getPath();
        return path == null ? C.TYPE_OTHER : inferContentType(path);
    }

    /** .mpd is DASH, .m3u8 is HLS, .ism/.isml or a path ending in /manifest is SmoothStreaming, else other. */
    public static int inferContentType(String fileName) {
        if (fileName == null) {
            return C.TYPE_OTHER;
        }
        String name = fileName.toLowerCase(Locale.ROOT);
        if (name.endsWith(".mpd")) {
            return C.TYPE_DASH;
        } else if (name.endsWith(".m3u8")) {
            return C.TYPE_HLS;
        } else if (name.endsWith(".ism") || name.endsWith(".isml") || name.endsWith("/manifest")) {
            return C.TYPE_SS;
        }
        return C.TYPE_OTHER;
    }
}
