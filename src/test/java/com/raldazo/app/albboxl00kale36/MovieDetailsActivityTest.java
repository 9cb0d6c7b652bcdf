/*
 * Exercises MovieDetailsActivity end to end against the TestSupport server seeded from data.json.
 * The tests cover a loaded movie's fields, the not-found view, the links to the related,
 * all-comments and embedded-player screens, rating, reporting, favourites and the recent list.
 * setUp creates a fresh server before each test and registers Picasso's content provider so image
 * loads have a context. open() starts the page and waits until the title is filled, which marks
 * the async load as applied.
 */
package com.raldazo.app.albboxl00kale36;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.github.ornolfr.ratingview.RatingView;
import com.google.android.youtube.player.YouTubePlayerSupportFragment;
import com.raldazo.app.fragment.EmbeddedImageFragment;
import com.raldazo.app.model.RecentItem;
import com.raldazo.app.storage.FavouriteDatabase;
import com.squareup.picasso.PicassoProvider;
import com.velbeto.fragment.ReportFragment;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class MovieDetailsActivityTest {

    /**
     * Kept so that tests can read the calls the activity made and the data it changed.
     */
    private StubServer server;

    @Before
    public void setUp() {
        server = TestSupport.server();
        Robolectric.setupContentProvider(PicassoProvider.class);
    }

    /** Opens the details page of a movie of data.json and waits for its answer. */
    private MovieDetailsActivity open(String id) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MovieDetailsActivity.class).putExtra("s1159", id);
        MovieDetailsActivity a = Robolectric.buildActivity(MovieDetailsActivity.class, intent).setup().get();
        // An empty title means the details answer has not been applied to the views yet.
        TestSupport.waitFor(() -> text(a, R.id.textTitle).length() > 0);
        return a;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static String text(MovieDetailsActivity a, int id) {
        // Looks up through the decor view so that any id in the window is found, reusing the View
        // overload.
        return text(a.getWindow().getDecorView(), id);
    }

    private static View row(MovieDetailsActivity a, int list, int position) {
        // This throws if the row is not bound, so only positions on screen after the load are
        // asked for.
        return ((RecyclerView) a.findViewById(list)).findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void pageShowsTheMovieWithItsRelatedMoviesAndLatestComments() {
        MovieDetailsActivity a = open("102");
        assertEquals("The Quiet Harbour", text(a, R.id.textTitle));
        assertEquals("Spanish", text(a, R.id.textCategory));
        assertEquals("3.4", text(a, R.id.textRate));
        assertEquals(3.4f, ((RatingView) a.findViewById(R.id.ratingView)).getRating(), 0.001f);
        // The view count is shown abbreviated, 2.5K, through the count format string.
        assertEquals(a.getString(R.string.count, "2.5K"), text(a, R.id.textViews));
        // The description reaches the WebView as data with a base URL, so the check reads that
        // load's data rather than a URL.
        assertTrue(shadowOf((WebView) a.findViewById(R.id.webView)).getLastLoadDataWithBaseURL().data
                .contains("The Quiet Harbour is a film about people"));
        Fragment player = a.getSupportFragmentManager().findFragmentById(R.id.playerSection);
        // Movie 102's player section holds a fragment whose s1776 argument ends in the cover image
        // path.
        assertTrue(player.getArguments().getString("s1776").endsWith("images/movie2_cover.png"));
        // Movie 102 has four related movies and three comments on the first load from data.json.
        assertEquals(4, ((RecyclerView) a.findViewById(R.id.rv_related)).getAdapter().getItemCount());
        assertEquals("Iron Meadow", text(row(a, R.id.rv_related, 0), R.id.text));
        assertEquals(3, ((RecyclerView) a.findViewById(R.id.rv_comment)).getAdapter().getItemCount());
        assertEquals("Comment 3 on The Quiet Harbour", text(row(a, R.id.rv_comment, 0), R.id.textView_comment_adapter));
    }

    @Test
    public void anUnknownMovieShowsTheNotFoundView() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MovieDetailsActivity.class).putExtra("s1159", "999");
        MovieDetailsActivity a = Robolectric.buildActivity(MovieDetailsActivity.class, intent).setup().get();
        // Id 999 is not in the data, so the page hides lytParent and shows the not-found layout.
        TestSupport.waitFor(() -> a.findViewById(R.id.lyt_not_found).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, a.findViewById(R.id.lytParent).getVisibility());
    }

    @Test
    public void relatedMovieAndViewAllLinksOpenTheirScreens() {
        MovieDetailsActivity a = open("102");
        row(a, R.id.rv_related, 0).findViewById(R.id.cardView).performClick();
        Intent details = shadowOf(a).getNextStartedActivity();
        assertEquals(MovieDetailsActivity.class.getName(), details.getComponent().getClassName());
        // Tapping related row 0 opens the same details screen for movie 105, the first related
        // movie.
        assertEquals("105", details.getStringExtra("s1159"));

        a.findViewById(R.id.textRelViewAll).performClick();
        Intent related = shadowOf(a).getNextStartedActivity();
        assertEquals(RelatedAllMovieActivity.class.getName(), related.getComponent().getClassName());
        // View all passes the movie id and its category, 2, as the extras RelatedAllMovieActivity
        // reads.
        assertEquals("102", related.getStringExtra("s1234"));
        assertEquals("2", related.getStringExtra("s1235"));

        a.findViewById(R.id.textComViewAll).performClick();
        Intent comments = shadowOf(a).getNextStartedActivity();
        assertEquals(AllCommentActivity.class.getName(), comments.getComponent().getClassName());
        assertEquals("102", comments.getStringExtra("s1014"));
        // These are the same extras that AllCommentActivityTest.open() uses, so that test sees
        // what this page really sends.
        assertEquals("s1094", comments.getStringExtra("s1015"));
    }

    @Test
    public void rateWithNoStarsSendsNothingAndAChosenRatingShowsTheNewAverage() {
        TestSupport.signIn("1");
        MovieDetailsActivity a = open("101");
        a.findViewById(R.id.ratingView).performClick();
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        // The data call count is pinned at 1 before rating, so any request sent by the rate button
        // would show up as a second call.
        TestSupport.waitFor(() -> server.callsTo("data").size() == 1);
        dialog.findViewById(R.id.button_rate_dialog).performClick();
        // The fixed pause gives a wrongly sent request time to arrive before the test checks that
        // none did.
        TestSupport.pause(500);
        assertEquals(1, server.callsTo("data").size());
        assertTrue(dialog.isShowing());
        ((RatingView) dialog.findViewById(R.id.ratingView)).setRating(5f);
        dialog.findViewById(R.id.button_rate_dialog).performClick();
        // The shown average changing to 4.0 is the sign that the rating reply was applied.
        TestSupport.waitFor(() -> text(a, R.id.textRate).equals("4.0"));
        assertEquals("Thanks for rating", ShadowToast.getTextOfLatestToast());
        assertEquals(4.0f, ((RatingView) a.findViewById(R.id.ratingView)).getRating(), 0.001f);
        // The rating is sent as a string with one decimal, 5.0, with the movie, the signed-in user
        // id 1 and type s1097.
        assertEquals("{\"method_name\":\"user_rating\",\"post_id\":\"101\",\"user_id\":\"1\",\"rate\":\"5.0\",\"type\":\"s1097\"}",
                server.callsTo("data").get(1).toString());
        // The dialog is closed once the rating has gone through.
        assertFalse(dialog.isShowing());
    }

    @Test
    public void aCommentPostedOnAllCommentsShowsOnThePage() {
        TestSupport.signIn("1");
        MovieDetailsActivity a = open("102");
        a.findViewById(R.id.textComViewAll).performClick();
        // The intent the details page started is used to build the comments screen, so both
        // screens share the movie id.
        AllCommentActivity all = Robolectric.buildActivity(AllCommentActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
        TestSupport.waitFor(() -> ((RecyclerView) all.findViewById(R.id.recyclerView)).getAdapter() != null);
        ((EditText) all.findViewById(R.id.edt_comment)).setText("Seen it twice");
        all.findViewById(R.id.image_sent).performClick();
        // The post on the other screen reaches the details page without reopening it, and its
        // comment list grows from 3 to 4.
        TestSupport.waitFor(() -> ((RecyclerView) a.findViewById(R.id.rv_comment)).getAdapter().getItemCount() == 4);
        assertEquals("Seen it twice", text(row(a, R.id.rv_comment, 0), R.id.textView_comment_adapter));
    }

    @Test
    public void reportSheetSendsTheReportAndSaysSo() {
        TestSupport.signIn("1");
        MovieDetailsActivity a = open("102");
        a.findViewById(R.id.textReport).performClick();
        // The report sheet is added through the fragment manager, so the looper is drained before
        // the sheet is looked up.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        ReportFragment sheet = (ReportFragment) a.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof ReportFragment).findFirst().get();
        EditText message = sheet.getDialog().findViewById(R.id.et_report);
        message.setText("Wrong subtitles");
        sheet.getDialog().findViewById(R.id.button_report_submit).performClick();
        TestSupport.waitFor(() -> "Report sent".equals(ShadowToast.getTextOfLatestToast()));
        // The text box is cleared after sending.
        assertEquals("", message.getText().toString());
        // The server keeps reports under reports; the first one holds the kind, the ids and the
        // message.
        assertEquals("{\"kind\":\"movie\",\"itemId\":\"102\",\"userId\":\"1\",\"message\":\"Wrong subtitles\"}",
                server.data.getAsJsonArray("reports").get(0).toString());
    }

    @Test
    public void favouriteToggleIsStoredReadBackAndRemoved() {
        MovieDetailsActivity a = open("102");
        a.findViewById(R.id.imageFav).performClick();
        // No sign-in is needed to add a favourite.
        assertEquals(a.getString(R.string.favourite_add), ShadowToast.getTextOfLatestToast());

        // A second page for the same movie reads back the stored state and shows the filled icon.
        MovieDetailsActivity again = open("102");
        ImageView fav = again.findViewById(R.id.imageFav);
        assertEquals(R.drawable.ic_fav_hover, shadowOf(fav.getDrawable()).getCreatedFromResId());
        fav.performClick();
        assertEquals(a.getString(R.string.favourite_remove), ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.ic_fav, shadowOf(fav.getDrawable()).getCreatedFromResId());
        // The removal is written through to the database, checked here under type s1110.
        assertFalse(new FavouriteDatabase(a).isFavourite("102", "s1110"));
    }

    @Test
    public void openingAMovieRecordsItAsRecentWithTheMovieType() {
        open("102");
        // getRecentItems(false) lists what opening the page recorded: one entry, with the page's
        // type s1838.
        List<RecentItem> recent = new FavouriteDatabase(RuntimeEnvironment.getApplication()).getRecentItems(false);
        assertEquals(1, recent.size());
        assertEquals("102", recent.get(0).getId());
        assertEquals("The Quiet Harbour", recent.get(0).getTitle());
        assertEquals("s1838", recent.get(0).getType());
    }

    @Test
    public void youTubeTrailerGoesToTheYouTubePlayerWithItsVideoId() {
        MovieDetailsActivity a = open("101");
        assertTrue(a.getSupportFragmentManager().findFragmentById(R.id.playerSection) instanceof YouTubePlayerSupportFragment);
        // Movie 101's trailer goes to the YouTube player, and its video id reaches that player.
        assertEquals("vid001", YouTubePlayerSupportFragment.getLastPlayer().getVideoId());
    }

    @Test
    public void embeddedLinkOpensTheEmbeddedPlayerWithItsUrl() {
        MovieDetailsActivity a = open("102");
        EmbeddedImageFragment cover = (EmbeddedImageFragment) a.getSupportFragmentManager().findFragmentById(R.id.playerSection);
        cover.getView().findViewById(R.id.imagePlay).performClick();
        Intent play = shadowOf(a).getNextStartedActivity();
        assertEquals(EmbeddedPlayerActivity.class.getName(), play.getComponent().getClassName());

        EmbeddedPlayerActivity player = Robolectric.buildActivity(EmbeddedPlayerActivity.class, play).setup().get();
        // The embedded player loads movie 102's embed page from the local server.
        assertEquals("http://127.0.0.1:8765/embed/movie2.html",
                shadowOf((WebView) player.findViewById(R.id.video)).getLastLoadedUrl());
    }
}
