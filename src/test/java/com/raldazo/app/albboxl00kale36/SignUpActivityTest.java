package com.raldazo.app.albboxl00kale36;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class SignUpActivityTest {

    /**
     * All four fields are set before the single submit click, so validation always sees the
     * complete form.
     */
    private static void fill(SignUpActivity a, String name, String email, String password, String phone) {
        ((EditText) a.findViewById(R.id.editText_name_register)).setText(name);
        ((EditText) a.findViewById(R.id.editText_email_register)).setText(email);
        ((EditText) a.findViewById(R.id.editText_password_register)).setText(password);
        ((EditText) a.findViewById(R.id.editText_phoneNo_register)).setText(phone);
        a.findViewById(R.id.button_submit).performClick();
    }

    @Test
    public void signUpStoresTheUserAndOpensSignIn() {
        StubServer server = TestSupport.server();
        try (ActivityController<SignUpActivity> c = Robolectric.buildActivity(SignUpActivity.class).setup()) {
            SignUpActivity a = c.get();
            fill(a, "Ann Lee", "ann@example.com", "secret22", "5550199");
            // Finishing marks that the server reply has been handled.
            TestSupport.waitFor(a::isFinishing);
            Intent next = shadowOf(a).getNextStartedActivity();
            // Success moves on to the sign-in screen and closes this one.
            assertEquals(SignInActivity.class.getName(), next.getComponent().getClassName());
            assertEquals("Registered successfully", ShadowToast.getTextOfLatestToast());
            // The new user follows the seeded one at index 0 in the server's users array.
            assertEquals("ann@example.com", server.data.getAsJsonArray("users").get(1).getAsJsonObject().get("email").getAsString());
        }
    }

    @Test
    public void emptyOrBadFieldsShowTheirErrorsAndSendNothing() {
        StubServer server = TestSupport.server();
        try (ActivityController<SignUpActivity> c = Robolectric.buildActivity(SignUpActivity.class).setup()) {
            SignUpActivity a = c.get();
            // The empty name, an email without an at sign and a three-digit phone each fail
            // validation, while the eight-character password passes.
            fill(a, "", "not-an-email", "secret22", "123");
            assertNotNull(((EditText) a.findViewById(R.id.editText_name_register)).getError());
            assertNotNull(((EditText) a.findViewById(R.id.editText_email_register)).getError());
            assertNotNull(((EditText) a.findViewById(R.id.editText_phoneNo_register)).getError());
            // Only the password field is left without an error, so each field is checked on its
            // own rather than stopping at the first failure.
            assertNull(((EditText) a.findViewById(R.id.editText_password_register)).getError());
            // No request to s1484 was recorded. Validation blocks the submit before any network
            // call, and no wait is needed because it happens on the click itself.
            assertTrue(server.callsTo("s1484").isEmpty());
        }
    }

    @Test
    public void aSecondSignUpWithTheSameEmailIsRefused() {
        StubServer server = TestSupport.server();
        try (ActivityController<SignUpActivity> c = Robolectric.buildActivity(SignUpActivity.class).setup()) {
            SignUpActivity a = c.get();
            // The email matches the seeded account, so the server refuses the registration.
            fill(a, "Demo Again", "demo@example.com", "secret22", "5550199");
            TestSupport.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
            assertEquals("Email already registered", ShadowToast.getTextOfLatestToast());
            // A refusal keeps the user on this screen.
            assertNull(shadowOf(a).getNextStartedActivity());
            // The server still holds only the seeded user.
            assertEquals(1, server.data.getAsJsonArray("users").size());
        }
    }
}
