// Stand-in for ExoPlayer 2.9's TrackSelectionArray (not served by any registry here): a listener parameter type only.
package com.google.android.exoplayer2.trackselection;

public final class TrackSelectionArray {

    private TrackSelectionArray() {
    }
}
