// Stand-in helper for ExoPlayer 2.9's media sources (no such class in the real library): the one MediaSource every stand-in factory makes; it only keeps the Uri.
package com.google.android.exoplayer2.source;

import android.net.Uri;

public final class UriMediaSource implements MediaSource {

    private final Uri uri;

    public UriMediaSource(Uri uri) {
        this.uri = uri;
    }

    public Uri getUri() {
        return uri;
    }
}
