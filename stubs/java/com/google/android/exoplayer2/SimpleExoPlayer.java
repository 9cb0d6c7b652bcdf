// Stand-in for ExoPlayer 2.9's SimpleExoPlayer (not served by any registry here): takes the URL and reports it as playing; decodes nothing.
package com.google.android.exoplayer2;

import android.net.Uri;

import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.UriMediaSource;

import java.util.ArrayList;
import java.util.List;

public class SimpleExoPlayer implements Player {

    /** Nothing prepared, stopped or released (Player.STATE_IDLE in the real library). */
    private static final int STATE_IDLE = 1;

    private final List<Player.EventListener> listeners = new ArrayList<>();
    private Uri currentUri;
    private boolean prepared;
    private boolean playWhenReady;
    private int playbackState = STATE_IDLE;

    SimpleExoPlayer() {
    }

    public void addListener(Player.EventListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /** Keeps the source's Uri; the player becomes ready once it is asked to play. */
    public void prepare(MediaSource mediaSource) {
        currentUri = mediaSource instanceof UriMediaSource ? ((UriMediaSource) mediaSource).getUri() : null;
        prepared = true;
        playbackState = STATE_IDLE;
        // ExoPlayer moves through STATE_BUFFERING to STATE_READY after prepare whatever
        // playWhenReady is. This stub stays idle until play is requested.
        if (playWhenReady) {
            changeState(true, Player.STATE_READY);
        }
    }

    /**
     * true: the prepared Uri counts as playing (STATE_READY); false: paused, still ready. Each call
     * tells the listeners the current state, so one added after the first call still hears it.
     */
    public void setPlayWhenReady(boolean playWhenReady) {
        int state = prepared && (playWhenReady || playbackState == Player.STATE_READY)
                ? Player.STATE_READY : playbackState;
        this.playWhenReady = playWhenReady;
        this.playbackState = state;
        // ExoPlayer calls onPlayerStateChanged only when playWhenReady or the state changes. This
        // stub calls it on every call.
        notifyListeners();
    }

    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    public int getPlaybackState() {
        return playbackState;
    }

    /** Ends playback; a new prepare is needed to play again. */
    public void stop() {
        prepared = false;
        changeState(playWhenReady, STATE_IDLE);
    }

    /** Ends playback and forgets the Uri and the listeners. */
    public void release() {
        prepared = false;
        playWhenReady = false;
        playbackState = STATE_IDLE;
        currentUri = null;
        listeners.clear();
    }

    /** Test hook (not in the real library): the Uri of the source last prepared, or null after release(). */
    public Uri getCurrentUri() {
        return currentUri;
    }

    private void changeState(boolean newPlayWhenReady, int newState) {
        boolean changed = newPlayWhenReady != playWhenReady || newState != playbackState;
        playWhenReady = newPlayWhenReady;
        playbackState = newState;
        if (changed) {
            notifyListeners();
        }
    }

    private void notifyListeners() {
        for (Player.EventListener listener : new ArrayList<>(listeners)) {
            listener.onPlayerStateChanged(playWhenReady, playbackState);
        }
    }
}
