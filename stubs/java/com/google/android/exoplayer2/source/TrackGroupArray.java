// Stand-in for ExoPlayer 2.9's TrackGroupArray (not served by any registry here): a listener parameter with its length; the stand-in has no tracks.
package com.google.android.exoplayer2.source;

public final class TrackGroupArray {

    public final int length;

    private TrackGroupArray() {
        length = 0;
    }
}
