// Stand-in for ExoPlayer 2.9's MediaSource (not served by any registry here): the type the factories return and the player prepares.
package com.google.android.exoplayer2.source;

public interface MediaSource {
}
