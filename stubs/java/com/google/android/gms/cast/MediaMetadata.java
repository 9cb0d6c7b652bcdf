// Stand-in for Google Cast's MediaMetadata (not served by any registry here): the one media-type constant the app reads.
package com.google.android.gms.cast;

public final class MediaMetadata {

    public static final int MEDIA_TYPE_MOVIE = 1;

    private MediaMetadata() {
    }
}
