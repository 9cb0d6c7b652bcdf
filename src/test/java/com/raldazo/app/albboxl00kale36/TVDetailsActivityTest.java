/*
 * Covers the channel details screen. open builds the activity for a channel id, optionally as if
 * launched from a notification, and waits until a player fragment is in place. The tests then read
 * views, the player fragment type, started intents, dialogs and the server's call log. Shared
 * state is the per-test server, the controller closed in tearDown and the static CastManager flag.
 * tearDown resets that flag so one test's cast session cannot change which player the next test
 * gets. Channels 301, 302 and 303 produce ExoPlayer, YouTube and embedded-image players, and 999
 * is unknown.
 */
package com.raldazo.app.albboxl00kale36;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.youtube.player.YouTubePlayerSupportFragment;
import com.raldazo.app.cast.CastManager;
import com.raldazo.app.fragment.ChromecastScreenFragment;
import com.raldazo.app.fragment.EmbeddedImageFragment;
import com.raldazo.app.fragment.ExoPlayerFragment;
import com.raldazo.app.storage.FavouriteDatabase;
import com.squareup.picasso.PicassoProvider;
import com.velbeto.dialog.RatingDialog;
import com.velbeto.fragment.ReportFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class TVDetailsActivityTest {

    /**
     * A new server is created in setUp for each test, and assertions read its call log.
     */
    private StubServer server;
    /**
     * Held in a field so tearDown can close the activity even after a failed assertion. It stays
     * null if a test never builds one.
     */
    private ActivityController<TVDetailsActivity> controller;

    @Before
    public void setUp() {
        server = TestSupport.server();
        // Registers Picasso's content provider, so Picasso has a context when the screen loads
        // images.
        Robolectric.setupContentProvider(PicassoProvider.class);
    }

    @After
    public void tearDown() {
        // CastManager keeps its flag across tests, so it is cleared before the next test starts.
        CastManager.setConnected(false);
        if (controller != null) controller.close();
    }

    /** Opens the page of channel {@code id} (extra 1159, as the senders write it) and waits for it. */
    private TVDetailsActivity open(String id, boolean fromNotification) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TVDetailsActivity.class).putExtra("s1159", id);
        // s1160 is only added when true, so an absent extra is the ordinary launch.
        if (fromNotification) intent.putExtra("s1160", true);
        controller = Robolectric.buildActivity(TVDetailsActivity.class, intent).setup();
        TVDetailsActivity activity = controller.get();
        // A fragment in playerSection shows that the channel reply arrived and a player was
        // chosen. An unknown channel never gets one, so that test builds its activity without this
        // helper.
        TestSupport.waitFor(() -> activity.getSupportFragmentManager().findFragmentById(R.id.playerSection) != null);
        return activity;
    }

    private static String text(TVDetailsActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static Fragment player(TVDetailsActivity a) {
        return a.getSupportFragmentManager().findFragmentById(R.id.playerSection);
    }

    private static String exoUrl(TVDetailsActivity a) {
        // The URI is read from the player attached to the view, which shows what ExoPlayer was
        // actually given.
        PlayerView view = player(a).getView().findViewById(R.id.exoPlayerView);
        return ((SimpleExoPlayer) view.getPlayer()).getCurrentUri().toString();
    }

    private static void logIn() {
        // Writes s1168 as true and s1180 as "1" into the s1163 preferences. commit is used rather
        // than apply so the values are written before the next click.
        RuntimeEnvironment.getApplication().getSharedPreferences("s1163", Context.MODE_PRIVATE).edit()
                .putBoolean("s1168", true).putString("s1180", "1").commit();
    }

    @Test
    public void showsTheChannelAndPlaysItsStreamInExoPlayer() {
        TVDetailsActivity a = open("301", false);
        // The details request must carry the id 301 under s1553.
        assertEquals("301", server.callsTo("s1554").get(0).get("s1553").getAsString());
        assertEquals("Morning News 24", text(a, R.id.textTitle));
        assertEquals("News", text(a, R.id.textCategory));
        assertEquals("2.5", text(a, R.id.textRate));
        // The view count goes through the count string resource, so the expected text is built
        // from the same resource with 800.
        assertEquals(a.getString(R.string.count, "800"), text(a, R.id.textViews));
        RecyclerView related = a.findViewById(R.id.rv_related);
        assertEquals(3, related.getAdapter().getItemCount());
        RecyclerView comments = a.findViewById(R.id.rv_comment);
        assertEquals(3, comments.getAdapter().getItemCount());
        assertTrue(player(a) instanceof ExoPlayerFragment);
        assertEquals("http://127.0.0.1:8765/stream/channel1.m3u8", exoUrl(a));
    }

    @Test
    public void anUnknownChannelShowsTheNotFoundView() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TVDetailsActivity.class).putExtra("s1159", "999");
        controller = Robolectric.buildActivity(TVDetailsActivity.class, intent).setup();
        // The not-found view shows asynchronously, so the test waits on its visibility and then
        // checks that the main layout is gone.
        TestSupport.waitFor(() -> controller.get().findViewById(R.id.lyt_not_found).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, controller.get().findViewById(R.id.lytParent).getVisibility());
    }

    @Test
    public void streamGoesToTheCastScreenWhileACastSessionIsUp() {
        // Connecting before open makes the first player chosen the cast screen.
        CastManager.setConnected(true);
        TVDetailsActivity a = open("301", false);
        assertTrue(player(a) instanceof ChromecastScreenFragment);

        CastManager.setConnected(false);
        // After the flag drops, idling lets the activity swap back to ExoPlayer with the same
        // stream.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(player(a) instanceof ExoPlayerFragment);
        assertEquals("http://127.0.0.1:8765/stream/channel1.m3u8", exoUrl(a));

        CastManager.setConnected(true);
        // With a session up again, the cast menu item moves playback back to the cast screen.
        shadowOf(a).clickMenuItem(R.id.menu_cast_play);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(player(a) instanceof ChromecastScreenFragment);
    }

    @Test
    public void youTubeChannelPlaysInTheYouTubePlayer() {
        TVDetailsActivity a = open("302", false);
        assertTrue(player(a) instanceof YouTubePlayerSupportFragment);
        // The YouTube player created by the fragment must have been given the video id chan02.
        assertEquals("chan02", YouTubePlayerSupportFragment.getLastPlayer().getVideoId());
    }

    @Test
    public void embeddedChannelShowsTheEmbeddedImage() {
        TVDetailsActivity a = open("303", false);
        assertTrue(player(a) instanceof EmbeddedImageFragment);
    }

    @Test
    public void relatedChannelOpensItsPageAndViewAllOpensTheList() {
        TVDetailsActivity a = open("301", false);
        RecyclerView related = a.findViewById(R.id.rv_related);
        // Position 0 of the related list holds channel 304, and clicking its card opens another
        // details page for it.
        related.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.cardView).performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(TVDetailsActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("304", next.getStringExtra("s1159"));

        a.findViewById(R.id.textRelViewAll).performClick();
        next = shadowOf(a).getNextStartedActivity();
        assertEquals(RelatedAllChannelActivity.class.getName(), next.getComponent().getClassName());
        // The view-all intent carries the current channel 301 and s1217 set to "1".
        assertEquals("301", next.getStringExtra("s1216"));
        assertEquals("1", next.getStringExtra("s1217"));
    }

    @Test
    public void commentNeedsSignInThenIsPostedAndAllCommentsOpen() {
        TVDetailsActivity a = open("301", false);
        // Without a session, the comment box sends the user to sign-in with s1468 attached instead
        // of opening the dialog.
        a.findViewById(R.id.editText_comment_md).performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(SignInActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.hasExtra("s1468"));

        // After logIn, the same click opens the comment dialog.
        logIn();
        a.findViewById(R.id.editText_comment_md).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edt_comment)).setText("Great news channel");
        dialog.findViewById(R.id.image_sent).performClick();
        // The toast is the sign that the post reply was handled.
        TestSupport.waitFor(() -> "Comment added".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        assertEquals("301", server.callsTo("s1579").get(0).get("s1572").getAsString());
        RecyclerView comments = a.findViewById(R.id.rv_comment);
        // The list grows from 3 to 4, so the new comment is added to the current adapter without
        // reopening the screen.
        assertEquals(4, comments.getAdapter().getItemCount());

        a.findViewById(R.id.textComViewAll).performClick();
        next = shadowOf(a).getNextStartedActivity();
        assertEquals(AllCommentActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("301", next.getStringExtra("s1014"));
        assertEquals("s1532", next.getStringExtra("s1015"));
    }

    @Test
    public void rateOpensTheRatingDialogAndReportOpensTheReportSheet() {
        logIn();
        TVDetailsActivity a = open("301", false);
        a.findViewById(R.id.ratingView).performClick();
        // The rating dialog is dismissed so the report check below starts with no dialog open.
        assertTrue(ShadowDialog.getLatestDialog() instanceof RatingDialog);
        ShadowDialog.getLatestDialog().dismiss();

        a.findViewById(R.id.textReport).performClick();
        // The report sheet is added by a fragment transaction, so the looper is idled before the
        // fragments are searched.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        ReportFragment report = null;
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (f instanceof ReportFragment) report = (ReportFragment) f;
        }
        // The sheet's arguments carry the channel id under s256 and s1539 under s257.
        assertEquals("301", report.getArguments().getString("s256"));
        assertEquals("s1539", report.getArguments().getString("s257"));
    }

    @Test
    public void reportReplyAfterTheSheetClosedIsDropped() {
        logIn();
        TVDetailsActivity a = open("301", false);
        a.findViewById(R.id.textReport).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        ReportFragment sheet = (ReportFragment) a.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof ReportFragment).findFirst().get();
        ((EditText) sheet.getDialog().findViewById(R.id.et_report)).setText("No sound");
        sheet.getDialog().findViewById(R.id.button_report_submit).performClick();
        // Only the start is handled: the user cancels the progress and closes the sheet before the reply.
        while (!(ShadowDialog.getLatestDialog() instanceof ProgressDialog)) {
            // Running one task at a time stops as soon as the progress dialog is shown, before the
            // reply can be handled.
            shadowOf(android.os.Looper.getMainLooper()).runOneTask();
        }
        ShadowDialog.getLatestDialog().cancel();
        sheet.dismiss();
        // Pending transactions are run so the sheet is removed before the reply comes back.
        a.getSupportFragmentManager().executePendingTransactions();
        // The request still reaches the server exactly once. The pause gives its reply time to be
        // delivered.
        TestSupport.waitFor(() -> server.callsTo("s264").size() == 1);
        TestSupport.pause(300);
        // No success toast means the late reply was ignored once the sheet had closed.
        assertNotEquals("Report sent", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void favouriteIsAddedThenRemoved() {
        TVDetailsActivity a = open("301", false);
        // Each click toggles the favourite: the first adds channel 301 and the second removes it.
        a.findViewById(R.id.imageFav).performClick();
        assertEquals(a.getString(R.string.favourite_add), ShadowToast.getTextOfLatestToast());
        // A new FavouriteDatabase reads what the click stored, so the check goes through storage
        // rather than the activity's own state.
        assertEquals("301", new FavouriteDatabase(a).getFavourites().get(0).getId());

        a.findViewById(R.id.imageFav).performClick();
        assertEquals(a.getString(R.string.favourite_remove), ShadowToast.getTextOfLatestToast());
        assertTrue(new FavouriteDatabase(a).getFavourites().isEmpty());
    }

    @Test
    public void backFromANotificationOpensTheMainScreen() {
        TVDetailsActivity a = open("303", true);
        // When opened from a notification, back starts MainActivity and finishes this screen.
        a.onBackPressed();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(a.isFinishing());
    }
}
