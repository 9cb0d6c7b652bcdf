// Stand-in for ExoPlayer 2.9's TransferListener (not served by any registry here): a type only; no transfers happen.
package com.google.android.exoplayer2.upstream;

public interface TransferListener {
}
