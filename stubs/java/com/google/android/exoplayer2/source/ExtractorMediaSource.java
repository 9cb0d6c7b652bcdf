// Stand-in for ExoPlayer 2.9's ExtractorMediaSource (not served by any registry here): its Factory keeps the Uri of a progressive stream; extracts nothing.
package com.google.android.exoplayer2.source;

import android.net.Uri;

import com.google.android.exoplayer2.upstream.DataSource;

public final class ExtractorMediaSource {

    private ExtractorMediaSource() {
    }

    public static final class Factory {

        public Factory(DataSource.Factory dataSourceFactory) {
        }

        public MediaSource createMediaSource(Uri uri) {
            return new UriMediaSource(uri);
        }
    }
}
