// Stand-in for ExoPlayer 2.9's DefaultLoadControl (not served by any registry here): constructed and passed on; controls nothing.
package com.google.android.exoplayer2;

public class DefaultLoadControl implements LoadControl {

    public DefaultLoadControl() {
    }
}
