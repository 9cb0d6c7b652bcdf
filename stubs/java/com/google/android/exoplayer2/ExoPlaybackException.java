// Stand-in for ExoPlayer 2.9's ExoPlaybackException (not served by any registry here): a listener parameter type; the stand-in player never fails.
package com.google.android.exoplayer2;

public final class ExoPlaybackException extends Exception {

    private static final long serialVersionUID = 1L;

    private ExoPlaybackException() {
    }
}
