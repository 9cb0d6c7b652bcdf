/*
 * Drives AllCommentActivity under Robolectric against the server from TestSupport.server(). The
 * tests cover the list loading, a signed-in user's comment being posted and shown first, a
 * signed-out post becoming a sign-in prompt, and an empty comment being refused. Every test starts
 * the screen through open(), which waits for the adapter, so no list assertion runs before the
 * first load has been applied.
 */
package com.raldazo.app.albboxl00kale36;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class AllCommentActivityTest {

    /** Opens the comments of movie 101 (extras as MovieDetailsActivity sends them) and waits for the list. */
    private AllCommentActivity open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AllCommentActivity.class)
                .putExtra("s1014", "101").putExtra("s1015", "s1094");
        // setup() runs the activity through create, start and resume. The comments arrive
        // asynchronously, which is why the adapter is awaited below.
        AllCommentActivity a = Robolectric.buildActivity(AllCommentActivity.class, intent).setup().get();
        TestSupport.waitFor(() -> list(a).getAdapter() != null);
        return a;
    }

    private static RecyclerView list(AllCommentActivity a) {
        return a.findViewById(R.id.recyclerView);
    }

    private static String firstComment(AllCommentActivity a) {
        // Position 0 holds the newest comment: the seed list shows comment 3 first, and a new post
        // lands at index 0.
        return ((TextView) list(a).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.textView_comment_adapter)).getText().toString();
    }

    @Test
    public void listsTheCommentsAndAPostBySignedInUserShows() {
        StubServer server = TestSupport.server();
        TestSupport.signIn("1");
        AllCommentActivity a = open();
        assertEquals(3, list(a).getAdapter().getItemCount());
        assertEquals("Comment 3 on River of Stars", firstComment(a));

        ((EditText) a.findViewById(R.id.edt_comment)).setText("Loved the ending");
        a.findViewById(R.id.image_sent).performClick();
        // The post is asynchronous; the count going from 3 to 4 is the sign that it has been added
        // to the list.
        TestSupport.waitFor(() -> list(a).getAdapter().getItemCount() == 4);
        assertEquals("Loved the ending", firstComment(a));
        assertEquals("Demo User", ((TextView) list(a).findViewHolderForAdapterPosition(0).itemView
                .findViewById(R.id.textView_userName_comment_adapter)).getText().toString());
        assertEquals("Comment posted", ShadowToast.getTextOfLatestToast());
        // The first recorded call to s1029 must carry, under s1026, the same value that open()
        // passed as the s1015 extra.
        assertEquals("s1094", server.callsTo("s1029").get(0).get("s1026").getAsString());
    }

    @Test
    public void postWhenSignedOutOpensSignIn() {
        StubServer server = TestSupport.server();
        AllCommentActivity a = open();
        ((EditText) a.findViewById(R.id.edt_comment)).setText("Loved the ending");
        a.findViewById(R.id.image_sent).performClick();
        // The refusal toast is login_first formatted with login_first_comment, so both resources
        // must stay in step with what the activity builds.
        assertEquals(a.getString(R.string.login_first, a.getString(R.string.login_first_comment)), ShadowToast.getTextOfLatestToast());
        Intent signIn = shadowOf(a).getNextStartedActivity();
        assertEquals(SignInActivity.class.getName(), signIn.getComponent().getClassName());
        assertTrue(signIn.hasExtra("s1468"));
        // No request was made: the redirect to sign-in comes before any call.
        assertTrue(server.callsTo("s1029").isEmpty());
    }

    @Test
    public void emptyCommentIsRefused() {
        StubServer server = TestSupport.server();
        TestSupport.signIn("1");
        AllCommentActivity a = open();
        a.findViewById(R.id.image_sent).performClick();
        // Nothing is awaited here, so the main looper is drained to let any queued click work run
        // before the test asserts that nothing happened.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(server.callsTo("s1029").isEmpty());
        assertNull(shadowOf(a).getNextStartedActivity());
        assertEquals(3, list(a).getAdapter().getItemCount());
    }
}
