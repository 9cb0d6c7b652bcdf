// Stand-in for the YouTube Android Player API's YouTubePlayer (not served by any registry here): the player interface and nested types the app uses.
package com.google.android.youtube.player;

public interface YouTubePlayer {

    void setPlayerStyle(PlayerStyle style);

    void setOnFullscreenListener(OnFullscreenListener listener);

    void loadVideo(String videoId);

    void cueVideo(String videoId);

    void play();

    void setFullscreen(boolean fullscreen);

    void setShowFullscreenButton(boolean show);

    /**
     * Only DEFAULT exists here. The YouTube player API also offers MINIMAL and CHROMELESS.
     */
    enum PlayerStyle {
        DEFAULT
    }

    interface Provider {
    }

    interface OnInitializedListener {

        void onInitializationSuccess(Provider provider, YouTubePlayer player, boolean wasRestored);

        void onInitializationFailure(Provider provider, YouTubeInitializationResult result);
    }

    interface OnFullscreenListener {

        void onFullscreen(boolean fullscreen);
    }
}
