/*
 * Checks that ProfileActivity fills its fields from the saved user and the server, and sends edits
 * to both the server and the local store. It also checks that a short password is refused before
 * any request is made. signedIn() must run before the activity is built, since the screen loads
 * the saved user's profile when it starts.
 */
package com.raldazo.app.albboxl00kale36;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ProfileActivityTest {

    private static EditText field(ProfileActivity a, int id) {
        return a.findViewById(id);
    }

    /** The saved user, as sign-in leaves it. */
    private static void signedIn() {
        MyApplication.getInstance().setLoggedIn(true);
        MyApplication.getInstance().saveUser("1", "Demo User", "demo@example.com");
    }

    @Test
    public void showsTheSavedUserAndSavesEdits() {
        StubServer server = TestSupport.server();
        signedIn();
        try (ActivityController<ProfileActivity> c = Robolectric.buildActivity(ProfileActivity.class).setup()) {
            ProfileActivity a = c.get();
            // The name field is filled asynchronously; a non-empty name marks the load as done.
            TestSupport.waitFor(() -> field(a, R.id.editText_name_register).length() > 0);
            assertEquals("Demo User", field(a, R.id.editText_name_register).getText().toString());
            assertEquals("demo@example.com", field(a, R.id.editText_email_register).getText().toString());
            // saveUser is given no phone number, so this value comes from the server's user
            // record.
            assertEquals("5550100", field(a, R.id.editText_phoneNo_register).getText().toString());

            field(a, R.id.editText_name_register).setText("Demo Renamed");
            a.findViewById(R.id.button_submit).performClick();
            // Submitting finishes the screen once the server has answered.
            TestSupport.waitFor(a::isFinishing);
        }
        // The new name must be in both the local store and the server's first user.
        assertEquals("Demo Renamed", MyApplication.getInstance().getUserName());
        assertEquals("Demo Renamed", server.data.getAsJsonArray("users").get(0).getAsJsonObject().get("name").getAsString());
        // A fresh screen shows the new name, so the name is read back and not just kept in memory.
        try (ActivityController<ProfileActivity> c = Robolectric.buildActivity(ProfileActivity.class).setup()) {
            ProfileActivity a = c.get();
            TestSupport.waitFor(() -> field(a, R.id.editText_name_register).length() > 0);
            assertEquals("Demo Renamed", field(a, R.id.editText_name_register).getText().toString());
        }
    }

    @Test
    public void aPasswordShorterThanSixIsRefused() {
        StubServer server = TestSupport.server();
        signedIn();
        try (ActivityController<ProfileActivity> c = Robolectric.buildActivity(ProfileActivity.class).setup()) {
            ProfileActivity a = c.get();
            TestSupport.waitFor(() -> field(a, R.id.editText_name_register).length() > 0);
            field(a, R.id.editText_password_register).setText("abc");
            a.findViewById(R.id.button_submit).performClick();
            // abc has three characters, fewer than six, so the field gets error s1195 and no s1209
            // call is made.
            assertEquals("s1195", field(a, R.id.editText_password_register).getError().toString());
            assertTrue(server.callsTo("s1209").isEmpty());
        }
    }
}
