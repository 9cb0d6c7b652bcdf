/*
 * Checks ForgotPasswordActivity's two outcomes against the TestSupport server. A known address
 * finishes the screen and starts SignInActivity; an unknown one keeps the screen open and toasts
 * the server's text. The try-with-resources closes each ActivityController so the activity is torn
 * down after the test.
 */
package com.raldazo.app.albboxl00kale36;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ForgotPasswordActivityTest {

    private static void send(ForgotPasswordActivity a, String email) {
        ((EditText) a.findViewById(R.id.editText_fp)).setText(email);
        a.findViewById(R.id.button_fp).performClick();
    }

    @Test
    public void aKnownEmailReturnsToSignIn() {
        TestSupport.server();
        try (ActivityController<ForgotPasswordActivity> c = Robolectric.buildActivity(ForgotPasswordActivity.class).setup()) {
            ForgotPasswordActivity a = c.get();
            send(a, "demo@example.com");
            // Finishing is the sign that the server has answered, so the started intent is checked
            // only after it.
            TestSupport.waitFor(a::isFinishing);
            Intent next = shadowOf(a).getNextStartedActivity();
            assertEquals(SignInActivity.class.getName(), next.getComponent().getClassName());
        }
    }

    @Test
    public void anUnknownEmailShowsTheServerMessage() {
        TestSupport.server();
        try (ActivityController<ForgotPasswordActivity> c = Robolectric.buildActivity(ForgotPasswordActivity.class).setup()) {
            ForgotPasswordActivity a = c.get();
            send(a, "nobody@example.com");
            TestSupport.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
            // The toast is compared whole against the text the server sends for an unknown
            // address, with no local rewording.
            assertEquals("s1040Email not found", ShadowToast.getTextOfLatestToast());
            // A failure leaves the screen open and starts nothing.
            assertFalse(a.isFinishing());
            assertNull(shadowOf(a).getNextStartedActivity());
        }
    }
}
