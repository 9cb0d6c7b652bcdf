// Stand-in for ExoPlayer 2.9's DefaultBandwidthMeter (not served by any registry here): constructed and passed on; measures nothing.
package com.google.android.exoplayer2.upstream;

public class DefaultBandwidthMeter implements BandwidthMeter, TransferListener {

    public DefaultBandwidthMeter() {
    }
}
