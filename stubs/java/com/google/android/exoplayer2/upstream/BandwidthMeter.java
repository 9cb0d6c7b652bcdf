// Stand-in for ExoPlayer 2.9's BandwidthMeter (not served by any registry here): a type only; nothing is measured.
package com.google.android.exoplayer2.upstream;

public interface BandwidthMeter {
}
