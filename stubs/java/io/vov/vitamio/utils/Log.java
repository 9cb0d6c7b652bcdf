// Stand-in for Vitamio's utils.Log (not served by any registry here): e() writes one error line to android.util.Log.
package io.vov.vitamio.utils;

public final class Log {

    private static final String TAG = "Vitamio";

    private Log() {
    }

    /** Writes msg followed by the args, space-separated. */
    public static void e(String msg, Object... args) {
        StringBuilder line = new StringBuilder(String.valueOf(msg));
        if (args != null) {
            for (Object arg : args) {
                line.append(' ').append(arg);
            }
        }
        android.util.Log.e(TAG, line.toString());
    }
}
