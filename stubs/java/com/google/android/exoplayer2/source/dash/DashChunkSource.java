// Stand-in for ExoPlayer 2.9's DashChunkSource (not served by any registry here): only its Factory type is used.
package com.google.android.exoplayer2.source.dash;

public interface DashChunkSource {

    interface Factory {
    }
}
