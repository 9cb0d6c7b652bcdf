/*
 * Checks how ScreenActivity treats the stream URL it receives under extra s1755. With no saved
 * choice, it plays the URL in its own VideoView. With the external choice saved and that package
 * installed, it hands the URL to that app and finishes. With a choice whose package is missing, it
 * shows a dialog and finishes only once the dialog is dismissed. Preferences and installed
 * packages are set before start(), because the assertions run straight after setup.
 */
package com.raldazo.app.albboxl00kale36;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;

import io.vov.vitamio.widget.VideoView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ScreenActivityTest {

    /**
     * The VideoView's URI and the data of the handed-on intent must both equal this string
     * exactly.
     */
    private static final String URL = "http://127.0.0.1:8765/stream/channel1.m3u8";

    /** As ChannelFragment starts it: the stream URL under extra 1755. */
    private static ActivityController<ScreenActivity> start() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ScreenActivity.class).putExtra("s1755", URL);
        return Robolectric.buildActivity(ScreenActivity.class, intent).setup();
    }

    @Test
    public void playsTheGivenUrlInItsOwnPlayer() {
        try (ActivityController<ScreenActivity> c = start()) {
            VideoView video = c.get().findViewById(R.id.videoView);
            assertEquals(URL, video.getVideoURI().toString());
            assertTrue(video.isPlaying());
        }
    }

    @Test
    public void handsTheUrlToTheExternalPlayerTheSavedChoiceNames() {
        // The player choice as SettingFragment saves it (file 1989, second choice under key 1993),
        // with the value ScreenActivity compares for the external player; that player is installed.
        RuntimeEnvironment.getApplication().getSharedPreferences("s1989", Context.MODE_PRIVATE).edit()
                .putString("s1993", "s1267").commit();
        // A PackageInfo with only a package name is enough for the package manager shadow to
        // report the player as installed.
        PackageInfo player = new PackageInfo();
        player.packageName = "s1271";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(player);

        try (ActivityController<ScreenActivity> c = start()) {
            // getNextStartedActivity returns the intent started during setup. Action s1272, the
            // URL as data and package s1271 together aim it at that one app.
            Intent next = shadowOf(c.get()).getNextStartedActivity();
            assertEquals("s1272", next.getAction());
            assertEquals(URL, next.getDataString());
            assertEquals("s1271", next.getPackage());
            assertTrue(c.get().isFinishing());
        }
    }

    @Test
    public void staysWithTheInstallOfferUntilItIsDismissedWhenNoPlayerIsInstalled() {
        // The external choice (1993 = 1267), then the fallback choice (1986 = 1270); neither app is installed.
        android.content.SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("s1989", Context.MODE_PRIVATE);
        // Each row holds the preference key, the saved value and the expected dialog message. The
        // whole start-check-dismiss cycle repeats for each row.
        for (String[] choice : new String[][] {{"s1993", "s1267", "s1280"}, {"s1986", "s1270", "s1287"}}) {
            // clear() drops the previous round's choice, so only one key is set in each round.
            prefs.edit().clear().putString(choice[0], choice[1]).commit();
            try (ActivityController<ScreenActivity> c = start()) {
                assertEquals(choice[2], TestSupport.dialogText(android.R.id.message));
                assertTrue(ShadowDialog.getLatestDialog().isShowing());
                assertFalse(c.get().isFinishing());
                ShadowDialog.getLatestDialog().dismiss();
                // Idling the main looper runs what the dismiss queued, and only after that is the
                // activity finishing.
                shadowOf(android.os.Looper.getMainLooper()).idle();
                assertTrue(c.get().isFinishing());
            }
        }
    }
}
