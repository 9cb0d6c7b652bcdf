/*
 * Drives the sign-in screen under Robolectric against the server from TestSupport. Each test fills
 * the email and password fields and clicks login. It then waits for the reply and checks the next
 * started intent, the toast and the MyApplication session. The first test opens the screen a
 * second time to confirm that a ticked remember-me box restores the saved credentials, so its two
 * activity lifetimes must run in that order.
 */
package com.raldazo.app.albboxl00kale36;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import cn.refactor.library.SmoothCheckBox;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class SignInActivityTest {

    private static EditText email(SignInActivity a) {
        return a.findViewById(R.id.editText_email_login_activity);
    }

    private static EditText password(SignInActivity a) {
        return a.findViewById(R.id.editText_password_login_activity);
    }

    /**
     * Both fields are set before the click so the button handler sees the whole form. The outcome
     * arrives later, so every caller waits afterwards instead of asserting straight away.
     */
    private static void signIn(SignInActivity a, String email, String password) {
        email(a).setText(email);
        password(a).setText(password);
        a.findViewById(R.id.button_login_activity).performClick();
    }

    @Test
    public void theRightPasswordSavesTheUserOpensMainAndRememberMeRefillsTheForm() {
        StubServer server = TestSupport.server();
        MyApplication app = MyApplication.getInstance();
        try (ActivityController<SignInActivity> c = Robolectric.buildActivity(SignInActivity.class).setup()) {
            SignInActivity a = c.get();
            // The remember-me box is ticked before signing in. The second activity below relies on
            // the credentials it keeps.
            a.findViewById(R.id.checkbox_login_activity).performClick();
            signIn(a, "demo@example.com", "secret1");
            // Finishing shows the reply has been handled and navigation has happened, so the next
            // started intent is read only after this.
            TestSupport.waitFor(a::isFinishing);
            Intent next = shadowOf(a).getNextStartedActivity();
            assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
            // The first recorded request to s1473 must carry s1469 with the value s1470.
            assertEquals("s1470", server.callsTo("s1473").get(0).get("s1469").getAsString());
        }
        // These checks run after the controller is closed, which shows the session outlives the
        // activity that created it.
        assertTrue(app.isLoggedIn());
        assertEquals("1", app.getCountryCode());
        assertEquals("Demo User", app.getUserName());
        assertEquals("demo@example.com", app.getUserEmail());
        // A fresh activity reads back what the first sign-in stored: the ticked box and both field
        // values.
        try (ActivityController<SignInActivity> c = Robolectric.buildActivity(SignInActivity.class).setup()) {
            SignInActivity a = c.get();
            assertTrue(((SmoothCheckBox) a.findViewById(R.id.checkbox_login_activity)).isChecked());
            assertEquals("demo@example.com", email(a).getText().toString());
            assertEquals("secret1", password(a).getText().toString());
        }
    }

    @Test
    public void aWrongPasswordShowsTheServerMessage() {
        TestSupport.server();
        try (ActivityController<SignInActivity> c = Robolectric.buildActivity(SignInActivity.class).setup()) {
            SignInActivity a = c.get();
            signIn(a, "demo@example.com", "wrong12");
            // The toast appears asynchronously, so waiting for a non-null latest toast avoids
            // reading it too early.
            TestSupport.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
            // The expected text keeps the s1474 prefix directly in front of the message, exactly
            // as shown.
            assertEquals("s1474Email or password is wrong", ShadowToast.getTextOfLatestToast());
            // A refused attempt leaves the screen open and creates no session.
            assertFalse(a.isFinishing());
            assertFalse(MyApplication.getInstance().isLoggedIn());
        }
    }

    @Test
    public void startedWithTheReturnExtraItGoesBackAfterSignIn() {
        TestSupport.server();
        // With s1468 set to true, a successful sign-in finishes without starting any other
        // activity.
        Intent intent = new Intent(MyApplication.getInstance(), SignInActivity.class).putExtra("s1468", true);
        try (ActivityController<SignInActivity> c = Robolectric.buildActivity(SignInActivity.class, intent).setup()) {
            SignInActivity a = c.get();
            signIn(a, "demo@example.com", "secret1");
            TestSupport.waitFor(a::isFinishing);
            // Null means no MainActivity intent was fired, unlike the plain sign-in in the first
            // test.
            assertNull(shadowOf(a).getNextStartedActivity());
        }
    }
}
