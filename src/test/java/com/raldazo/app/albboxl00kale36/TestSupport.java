package com.raldazo.app.albboxl00kale36;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import java.util.function.BooleanSupplier;

import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

/** What the tests share: the stub server, waiting for its answers, and reading dialogs. */
public final class TestSupport {

    private TestSupport() {
    }

    /** The stub server, started once and reset to its data file for each test. */
    public static StubServer server() {
        try {
            StubServer server = StubServer.start();
            server.reset();
            return server;
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Runs the main looper until the condition holds (answers arrive on the loopj threads). */
    public static void waitFor(BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) throw new AssertionError("timed out waiting");
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The text of a view of the latest dialog (support dialogs are not seen by ShadowAlertDialog). */
    public static String dialogText(int id) {
        TextView view = ShadowDialog.getLatestDialog().findViewById(id);
        return view.getText().toString();
    }

    /** Saves a signed-in user as MyApplication reads it (prefs file s1163: s1168 signed in, s1180 user id). */
    public static void signIn(String userId) {
        org.robolectric.RuntimeEnvironment.getApplication().getSharedPreferences("s1163", android.content.Context.MODE_PRIVATE)
                .edit().putBoolean("s1168", true).putString("s1180", userId).commit();
    }
}
