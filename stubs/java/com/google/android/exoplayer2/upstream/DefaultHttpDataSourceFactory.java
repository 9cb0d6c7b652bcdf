// Stand-in for ExoPlayer 2.9's DefaultHttpDataSourceFactory (not served by any registry here): constructed and passed on; fetches nothing.
package com.google.android.exoplayer2.upstream;

public final class DefaultHttpDataSourceFactory implements HttpDataSource.Factory {

    public DefaultHttpDataSourceFactory(String userAgent, TransferListener listener) {
    }
}
