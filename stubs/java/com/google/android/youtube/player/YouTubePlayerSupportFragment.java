// Stand-in for the YouTube Android Player API's YouTubePlayerSupportFragment (not served by any registry here): initialize() succeeds at once with a stand-in player; shows and plays nothing.
package com.google.android.youtube.player;

import android.support.v4.app.Fragment;

public class YouTubePlayerSupportFragment extends Fragment implements YouTubePlayer.Provider {

    private static YouTubePlayerStandIn lastPlayer;

    private YouTubePlayerStandIn player;

    public YouTubePlayerSupportFragment() {
    }

    public static YouTubePlayerSupportFragment newInstance() {
        return new YouTubePlayerSupportFragment();
    }

    /** Calls onInitializationSuccess(this, player, false) right away; the key is not checked. */
    public void initialize(String developerKey, YouTubePlayer.OnInitializedListener listener) {
        // Never calls onInitializationFailure, which the YouTube library does when its player
        // service cannot be used.
        player = new YouTubePlayerStandIn();
        lastPlayer = player;
        if (listener != null) {
            listener.onInitializationSuccess(this, player, false);
        }
    }

    /** Test hook: this fragment's player, or null before initialize(). */
    public YouTubePlayerStandIn getPlayer() {
        return player;
    }

    /** Test hook: the player made by the latest initialize() of any instance. */
    public static YouTubePlayerStandIn getLastPlayer() {
        return lastPlayer;
    }
}
