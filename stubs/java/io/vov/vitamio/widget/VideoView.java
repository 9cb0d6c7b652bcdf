// Stand-in for Vitamio's widget.VideoView (not served by any registry here): keeps the URI, reports it prepared at once and as playing after start(); decodes and draws nothing.
package io.vov.vitamio.widget;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;

import io.vov.vitamio.MediaPlayer;

public class VideoView extends View {

    private MediaPlayer.OnPreparedListener preparedListener;
    private MediaPlayer.OnErrorListener errorListener;
    private MediaPlayer mediaPlayer;
    private Uri videoUri;
    private boolean prepared;
    private boolean playing;

    public VideoView(Context context) {
        super(context);
    }

    public VideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMediaController(MediaController controller) {
        // No controls are drawn.
    }

    public void setOnCompletionListener(MediaPlayer.OnCompletionListener listener) {
        // Nothing plays to an end, so completion is never reported.
    }

    public void setOnPreparedListener(MediaPlayer.OnPreparedListener listener) {
        preparedListener = listener;
    }

    public void setOnErrorListener(MediaPlayer.OnErrorListener listener) {
        errorListener = listener;
    }

    /**
     * Keeps the URI and reports it prepared right away (the app starts playback from
     * onPrepared). A null URI is an error (what 1 = unknown, extra 0).
     */
    public void setVideoURI(Uri uri) {
        videoUri = uri;
        prepared = false;
        playing = false;
        if (uri == null) {
            if (errorListener != null) {
                errorListener.onError(player(), 1, 0);
            }
            return;
        }
        // This runs synchronously, so a prepared listener set after setVideoURI is never told;
        // Vitamio prepares asynchronously, so a listener set just after the call still hears it.
        reportPrepared();
    }

    /** Counts the URI as playing; reports it prepared first if that has not happened yet. */
    public void start() {
        if (videoUri == null) {
            return;
        }
        if (!prepared) {
            reportPrepared();
        }
        playing = true;
    }

    public void resume() {
        if (prepared) {
            playing = true;
        }
    }

    /** Test hook: the URI last given to setVideoURI. */
    public Uri getVideoURI() {
        return videoUri;
    }

    /** Test hook: true once start() has run on a prepared URI. */
    public boolean isPlaying() {
        return playing;
    }

    private void reportPrepared() {
        prepared = true;
        if (preparedListener != null) {
            preparedListener.onPrepared(player());
        }
    }

    private MediaPlayer player() {
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer(getContext());
        }
        return mediaPlayer;
    }
}
