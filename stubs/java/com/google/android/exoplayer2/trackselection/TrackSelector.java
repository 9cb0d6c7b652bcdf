// Stand-in for ExoPlayer 2.9's TrackSelector (not served by any registry here): a type only.
package com.google.android.exoplayer2.trackselection;

public abstract class TrackSelector {
}
