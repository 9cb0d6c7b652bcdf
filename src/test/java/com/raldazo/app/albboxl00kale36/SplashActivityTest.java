/*
 * Checks the startup licence check against the server, which refuses it. The splash screen must
 * send the s1500 request and show the invalid-licence alert instead of moving on. It must then
 * close itself once the alert's positive button is clicked.
 */
package com.raldazo.app.albboxl00kale36;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Test
    public void licenceCheckIsRefusedAndTheInvalidLicenceDialogShows() {
        StubServer server = TestSupport.server();
        try (ActivityController<SplashActivity> c = Robolectric.buildActivity(SplashActivity.class).setup()) {
            // The dialog appears only after the reply is handled, so the test waits for it before
            // reading the call log.
            TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != null);
            SplashActivity splash = c.get();
            assertEquals("s1496", server.callsTo("s1500").get(0).get("s1495").getAsString());
            assertEquals(splash.getString(R.string.invalid_license), TestSupport.dialogText(R.id.alertTitle));
            assertEquals(splash.getString(R.string.license_msg), TestSupport.dialogText(android.R.id.message));
            // No further screen is started while the licence is refused.
            assertNull(shadowOf(splash).getNextStartedActivity());

            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // Idling the main looper runs any work the click queued, before the test checks that
            // the activity is finishing.
            shadowOf(android.os.Looper.getMainLooper()).idle();
            assertTrue(splash.isFinishing());
        }
    }
}
