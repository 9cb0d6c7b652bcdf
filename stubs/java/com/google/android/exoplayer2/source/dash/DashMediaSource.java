// Stand-in for ExoPlayer 2.9's DashMediaSource (not served by any registry here): its Factory keeps the Uri of a DASH manifest; reads nothing.
package com.google.android.exoplayer2.source.dash;

import android.net.Uri;

import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.UriMediaSource;
import com.google.android.exoplayer2.upstream.DataSource;

public final class DashMediaSource {

    private DashMediaSource() {
    }

    public static final class Factory {

        public Factory(DashChunkSource.Factory chunkSourceFactory, DataSource.Factory manifestDataSourceFactory) {
        }

        public MediaSource createMediaSource(Uri uri) {
            return new UriMediaSource(uri);
        }
    }
}
