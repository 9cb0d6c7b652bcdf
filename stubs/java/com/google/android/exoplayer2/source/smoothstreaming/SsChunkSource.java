// Stand-in for ExoPlayer 2.9's SsChunkSource (not served by any registry here): only its Factory type is used.
package com.google.android.exoplayer2.source.smoothstreaming;

public interface SsChunkSource {

    interface Factory {
    }
}
