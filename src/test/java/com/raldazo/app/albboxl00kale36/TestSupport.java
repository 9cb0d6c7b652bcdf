/*
 * Helpers for Robolectric tests that drive the app against StubServer. Network answers arrive on
 * other threads and post to the main looper, so waitFor polls a condition while idling that
 * looper, and pause and laterPageFails build on it. rowTitles and clickRow read only the rows a
 * RecyclerView has laid out, found by their #text view. laterPageFails combines them with the
 * server's call log to check that a failed second page leaves the list as it was. signIn writes
 * the signed-in prefs directly instead of going through a sign-in screen.
 */
package com.raldazo.app.albboxl00kale36;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import java.util.function.BooleanSupplier;

import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

/** What the tests share: the stub server, waiting for its answers, and reading dialogs. */
public final class TestSupport {

    /**
     * Only static helpers, so it is never instantiated.
     */
    private TestSupport() {
    }

    /** The stub server, started once and reset to its data file for each test. */
    public static StubServer server() {
        // An IOException from the server becomes an unchecked IllegalStateException, so tests need
        // no throws clause.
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
        // Fails with an AssertionError after 10 seconds. The condition is checked before each 10
        // ms sleep, so one that already holds costs no sleep.
        long deadline = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) throw new AssertionError("timed out waiting");
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
            // Runs what other threads have posted to the main looper since the last poll. Without
            // this those callbacks would stay queued and the condition could never turn true.
            shadowOf(Looper.getMainLooper()).idle();
        }
        // One more idle after the condition holds runs work posted in the same step as the change
        // that satisfied it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper for a while, so that a call that should not be made would have reached the server. */
    public static void pause(long millis) {
        long end = System.currentTimeMillis() + millis;
        // Reuses waitFor with a time condition, so the looper keeps running. pause(500) takes
        // about fifty 10 ms steps, and a pause over 10 seconds fails on waitFor's deadline.
        waitFor(() -> System.currentTimeMillis() >= end);
    }

    /** The text of a view of the latest dialog (support dialogs are not seen by ShadowAlertDialog). */
    public static String dialogText(int id) {
        // Throws a NullPointerException when no dialog has been shown or the dialog has no view
        // with this id.
        TextView view = ShadowDialog.getLatestDialog().findViewById(id);
        return view.getText().toString();
    }

    /** The titles (#text) of the rows a list shows. */
    public static java.util.List<String> rowTitles(android.support.v7.widget.RecyclerView list) {
        java.util.List<String> titles = new java.util.ArrayList<>();
        // Reads only the children the list has laid out, not every adapter item, so rows scrolled
        // off screen are missing.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = list.getChildAt(i).findViewById(R.id.text);
            if (text != null) titles.add(text.getText().toString());
        }
        return titles;
    }

    /** Taps the card of the list row whose title (#text) reads {@code title}. */
    public static void clickRow(android.support.v7.widget.RecyclerView list, String title) {
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = list.getChildAt(i).findViewById(R.id.text);
            // contentEquals compares the CharSequence from getText directly. The first matching
            // row wins.
            if (text != null && title.contentEquals(text.getText())) {
                // The click goes to the row's #cardView, not to the row's root view.
                list.getChildAt(i).findViewById(R.id.cardView).performClick();
                return;
            }
        }
        // The message lists the visible titles, so a failure shows what was on screen.
        throw new AssertionError("no row " + title + " in " + rowTitles(list));
    }

    /**
     * Page 2 of {@code list} fails (the server errs on {@code kind}, asked by {@code param}): its
     * rows stay, with no not-found layout and no spinning loading row.
     */
    public static void laterPageFails(StubServer server, android.support.v7.widget.RecyclerView list, android.view.View notFound,
            String kind, String param) {
        // Taken before the failure. The last assertion checks that page 2 added and removed
        // nothing.
        int rows = list.getAdapter().getItemCount();
        server.data.remove(kind); // the server now answers 500 (and prints why)
        // Scrolls to the end of the list so the next page is asked for.
        list.scrollBy(0, 10000);
        // Advances the main looper's clock by 1.1 seconds, so tasks posted with a delay up to that
        // also run.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(1100));
        // The last adapter position must hold the #progressBar. If that row is not laid out,
        // findViewHolderForAdapterPosition gives null and this line throws.
        android.view.View loading = list.findViewHolderForAdapterPosition(rows - 1).itemView.findViewById(R.id.progressBar);
        // Two calls with param are page 1 and the failed page 2. Either outcome ends the wait, so
        // the assertions below name the wrong view instead of timing out.
        waitFor(() -> server.callsTo(param).size() == 2
                && (notFound.getVisibility() == android.view.View.VISIBLE || loading.getVisibility() == android.view.View.GONE));
        org.junit.Assert.assertEquals(android.view.View.GONE, notFound.getVisibility());
        org.junit.Assert.assertEquals(android.view.View.GONE, loading.getVisibility());
        org.junit.Assert.assertEquals(rows, list.getAdapter().getItemCount());
    }

    /** Saves a signed-in user as MyApplication reads it (prefs file s1163: s1168 signed in, s1180 user id). */
    public static void signIn(String userId) {
        // commit writes synchronously, so the values are in place before the test's next step.
        org.robolectric.RuntimeEnvironment.getApplication().getSharedPreferences("s1163", android.content.Context.MODE_PRIVATE)
                .edit().putBoolean("s1168", true).putString("s1180", userId).commit();
    }
}
