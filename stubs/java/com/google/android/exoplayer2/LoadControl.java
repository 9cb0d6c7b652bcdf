// Stand-in for ExoPlayer 2.9's LoadControl (not served by any registry here): a type only; nothing buffers.
package com.google.android.exoplayer2;

public interface LoadControl {
}
