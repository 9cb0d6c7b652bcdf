// Stand-in helper for the YouTube Android Player API (no such class in the real library): the YouTubePlayer the stand-in fragment hands out; it remembers the video id and reports it as cued/playing, and plays nothing.
package com.google.android.youtube.player;

public final class YouTubePlayerStandIn implements YouTubePlayer {

    private OnFullscreenListener fullscreenListener;
    private String videoId;
    private boolean playing;
    private boolean fullscreen;

    YouTubePlayerStandIn() {
    }

    @Override
    public void setPlayerStyle(PlayerStyle style) {
        // Nothing is drawn, so the style changes nothing.
    }

    @Override
    public void setOnFullscreenListener(OnFullscreenListener listener) {
        this.fullscreenListener = listener;
    }

    /** Remembers the id and counts it as playing. */
    @Override
    public void loadVideo(String videoId) {
        this.videoId = videoId;
        this.playing = true;
    }

    /** Remembers the id; it plays once play() is called. */
    @Override
    public void cueVideo(String videoId) {
        this.videoId = videoId;
        this.playing = false;
    }

    @Override
    public void play() {
        if (videoId != null) {
            playing = true;
        }
    }

    /** Tells the fullscreen listener when the mode changes. */
    @Override
    public void setFullscreen(boolean fullscreen) {
        boolean changed = this.fullscreen != fullscreen;
        this.fullscreen = fullscreen;
        if (changed && fullscreenListener != null) {
            fullscreenListener.onFullscreen(fullscreen);
        }
    }

    @Override
    public void setShowFullscreenButton(boolean show) {
        // There is no button to show.
    }

    /** Test hook: the id last given to loadVideo or cueVideo. */
    public String getVideoId() {
        return videoId;
    }

    /** Test hook: true after loadVideo, or after cueVideo followed by play(). */
    public boolean isPlaying() {
        return playing;
    }
}
