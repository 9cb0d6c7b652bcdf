// Stand-in for Vitamio's MediaPlayer (not served by any registry here): the type handed to the three listeners; decodes nothing.
package io.vov.vitamio;

import android.content.Context;

public class MediaPlayer {

    public MediaPlayer(Context context) {
    }

    public interface OnCompletionListener {

        void onCompletion(MediaPlayer mediaPlayer);
    }

    public interface OnErrorListener {

        boolean onError(MediaPlayer mediaPlayer, int what, int extra);
    }

    public interface OnPreparedListener {

        void onPrepared(MediaPlayer mediaPlayer);
    }
}
