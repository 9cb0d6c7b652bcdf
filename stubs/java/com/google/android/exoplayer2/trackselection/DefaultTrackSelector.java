// Stand-in for ExoPlayer 2.9's DefaultTrackSelector (not served by any registry here): constructed and passed on; selects nothing.
package com.google.android.exoplayer2.trackselection;

public class DefaultTrackSelector extends TrackSelector {

    public DefaultTrackSelector(TrackSelection.Factory trackSelectionFactory) {
    }
}
