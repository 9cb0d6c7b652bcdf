// Stand-in for the YouTube Android Player API's YouTubeInitializationResult (not served by any registry here): a failure-callback type; the stand-in never fails.
package com.google.android.youtube.player;

/**
 * This enum has no constants, unlike the YouTube API's enum of failure reasons.
 */
public enum YouTubeInitializationResult {
}
