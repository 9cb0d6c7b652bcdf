// Stand-in for Google Cast's MediaInfo (not served by any registry here): the one stream-type constant the app reads.
package com.google.android.gms.cast;

public final class MediaInfo {

    public static final int STREAM_TYPE_BUFFERED = 1;

    private MediaInfo() {
    }
}
