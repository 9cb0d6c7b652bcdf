// Stand-in for Vitamio's Vitamio (not served by any registry here): there are no native libraries to unpack, so it always reports initialised.
package io.vov.vitamio;

import android.content.Context;

public final class Vitamio {

    private Vitamio() {
    }

    public static boolean isInitialized(Context context) {
        return true;
    }
}
