// Stand-in for ExoPlayer 2.9's ExoPlayerFactory (not served by any registry here): hands out a stand-in SimpleExoPlayer.
package com.google.android.exoplayer2;

import android.content.Context;

import com.google.android.exoplayer2.trackselection.TrackSelector;

public final class ExoPlayerFactory {

    private ExoPlayerFactory() {
    }

    public static SimpleExoPlayer newSimpleInstance(Context context, RenderersFactory renderersFactory,
                                                    TrackSelector trackSelector, LoadControl loadControl) {
        // All four arguments are ignored here, while ExoPlayer builds the player from them.
        return new SimpleExoPlayer();
    }
}
