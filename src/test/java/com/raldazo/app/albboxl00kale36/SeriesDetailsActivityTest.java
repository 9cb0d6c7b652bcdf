/*
 * Exercises SeriesDetailsActivity against the stub server. It covers the page content for a series
 * id, the not-found state, the season picker and episode loading, and what plays for each episode
 * type, including a Cast hand-off. It also covers related and comment navigation, sign-in gating
 * for comment, rating and report, and the favourite toggle with its recent-items record. open()
 * starts the screen and waits for it to settle; list() lays a RecyclerView out so row() can reach
 * bound rows; text() reads a TextView. logIn() writes the signed-in state, which turns the gated
 * taps from starting SignInActivity into acting.
 */
package com.raldazo.app.albboxl00kale36;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.github.ornolfr.ratingview.RatingView;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.youtube.player.YouTubePlayerSupportFragment;
import com.raldazo.app.cast.CastManager;
import com.raldazo.app.fragment.ChromecastScreenFragment;
import com.raldazo.app.fragment.EmbeddedImageFragment;
import com.raldazo.app.fragment.ExoPlayerFragment;
import com.raldazo.app.model.RecentItem;
import com.raldazo.app.storage.FavouriteDatabase;
import com.squareup.picasso.PicassoProvider;
import com.velbeto.dialog.RatingDialog;
import com.velbeto.fragment.ReportFragment;

import io.a.placeholders.Placeholders;

import java.util.List;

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
public class SeriesDetailsActivityTest {

    private StubServer server;

    @Before
    public void setUp() {
        // The server handle is taken again before each test, and the Picasso provider is
        // registered before any activity is built.
        server = TestSupport.server();
        Robolectric.setupContentProvider(PicassoProvider.class);
    }

    /** Starts the page of one series (id under the details screens' one key) and waits for its episodes or cover. */
    private static ActivityController<SeriesDetailsActivity> open(String seriesId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SeriesDetailsActivity.class);
        // The id goes under the Placeholders.decode(1159) key, which is the same key the related,
        // search and list screens use when they start this one.
        intent.putExtra(Placeholders.decode(1159), seriesId);
        ActivityController<SeriesDetailsActivity> c = Robolectric.buildActivity(SeriesDetailsActivity.class, intent).setup();
        SeriesDetailsActivity a = c.get();
        // The wait needs all three: both progress bars gone and a fragment in the player section.
        // Otherwise a test could read the page before its player is in place.
        TestSupport.waitFor(() -> a.findViewById(R.id.progressBar1).getVisibility() == View.GONE
                && a.findViewById(R.id.progressBar).getVisibility() == View.GONE
                && playing(a) != null);
        return c;
    }

    private static Fragment playing(SeriesDetailsActivity a) {
        // The fragment currently in the player area; its class shows how the chosen episode or
        // cover is presented.
        return a.getSupportFragmentManager().findFragmentById(R.id.playerSection);
    }

    private static RecyclerView list(View root, int id) {
        RecyclerView rv = root.findViewById(id);
        // Exact 2000 px width and at most 2000 px height. This lays out every row of these short
        // lists, so findViewHolderForAdapterPosition finds each one.
        rv.measure(View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.AT_MOST));
        rv.layout(0, 0, 2000, rv.getMeasuredHeight());
        return rv;
    }

    private static View row(RecyclerView rv, int position) {
        // findViewHolderForAdapterPosition returns null for a row that has not been laid out, so
        // list() must run first.
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Reads through the decor view, so activity texts and dialog texts use the same helper.
     */
    private static String text(android.app.Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    private static void logIn() {
        // Writes a true flag and user id "1" into the preferences file the sign-in checks read.
        // commit() writes synchronously, so the very next click sees the change.
        RuntimeEnvironment.getApplication().getSharedPreferences(Placeholders.decode(1163), Context.MODE_PRIVATE).edit()
                .putBoolean(Placeholders.decode(1168), true).putString(Placeholders.decode(1180), "1").commit();
    }

    @Test
    public void pageShowsTitleInfoRatingRelatedAndComments() {
        try (ActivityController<SeriesDetailsActivity> c = open("201")) {
            SeriesDetailsActivity a = c.get();
            // The details request s1418 carries the series id under s1417.
            assertEquals("201", server.callsTo("s1418").get(0).get("s1417").getAsString());
            assertEquals("Harbour Lights", a.getTitle().toString());
            assertEquals("Harbour Lights", text(a, R.id.textTitle));
            // The expected text is built from the app's own string resource with 2 seasons, so the
            // check follows its wording.
            assertEquals(a.getString(R.string.total_num_season, 2), text(a, R.id.textCategory));
            // The view count appears abbreviated, as 5.4K, inside the count string.
            assertEquals(a.getString(R.string.count, "5.4K"), text(a, R.id.textViews));
            // The description is loaded as HTML, and the WebView shadow keeps the last
            // loadDataWithBaseURL call so its data can be searched.
            assertTrue(shadowOf((WebView) a.findViewById(R.id.webView)).getLastLoadDataWithBaseURL().data
                    .contains("<p>Harbour Lights follows a group of friends over the years.</p>"));
            assertEquals("3.5", text(a, R.id.textRate));
            // The rating is compared with zero tolerance, so the shown value 3.5 must be exact.
            assertEquals(3.5f, ((RatingView) a.findViewById(R.id.ratingView)).getRating(), 0f);

            RecyclerView related = list(a.getWindow().getDecorView(), R.id.rv_related);
            assertEquals(2, related.getAdapter().getItemCount());
            assertEquals("Winter Garden", text(row(related, 0), R.id.text));
            assertEquals("Blue Hour", text(row(related, 1), R.id.text));

            RecyclerView comments = list(a.getWindow().getDecorView(), R.id.rv_comment);
            // Three comments are loaded, so the no-comment label stays gone.
            assertEquals(3, comments.getAdapter().getItemCount());
            assertEquals("Ana", text(row(comments, 0), R.id.textView_userName_comment_adapter));
            assertEquals("Comment 1 on Harbour Lights", text(row(comments, 0), R.id.textView_comment_adapter));
            assertEquals(View.GONE, a.findViewById(R.id.textView_noComment_md).getVisibility());
        }
    }

    @Test
    public void anUnknownSeriesShowsTheNotFoundView() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SeriesDetailsActivity.class).putExtra(Placeholders.decode(1159), "999");
        try (ActivityController<SeriesDetailsActivity> c = Robolectric.buildActivity(SeriesDetailsActivity.class, intent).setup()) {
            // The stub server knows no series 999, so the not-found view shows and the main
            // content lytParent is hidden.
            TestSupport.waitFor(() -> c.get().findViewById(R.id.lyt_not_found).getVisibility() == View.VISIBLE);
            assertEquals(View.GONE, c.get().findViewById(R.id.lytParent).getVisibility());
        }
    }

    @Test
    public void seasonPickerListsSeasonsAndChoosingOneLoadsItsEpisodes() {
        try (ActivityController<SeriesDetailsActivity> c = open("203")) {
            SeriesDetailsActivity a = c.get();
            // For series 203, the first episode request asks for season 2031. In this data a
            // season id is the series id followed by the season number, so season 2 is 2032.
            assertEquals("2031", server.callsTo("s1430").get(0).get("s1429").getAsString());
            assertEquals("Season 1", text(a, R.id.textSeasonDrop));

            a.findViewById(R.id.lytSeason).performClick();
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertEquals("Station Eleven Blocks", text(dialog.getWindow().getDecorView(), R.id.textSeasonName));
            RecyclerView seasons = list(dialog.getWindow().getDecorView(), R.id.rv_season);
            assertEquals(2, seasons.getAdapter().getItemCount());
            assertEquals("Season 1", text(row(seasons, 0), R.id.textSeasonName));
            assertEquals("Season 2", text(row(seasons, 1), R.id.textSeasonName));

            // Choosing season 2 closes the dialog and sends a second episode request. It carries
            // the season id 2032 under s1429 and the series id 203 under s1428.
            row(seasons, 1).performClick();
            TestSupport.waitFor(() -> server.callsTo("s1430").size() == 2 && a.findViewById(R.id.progressBar).getVisibility() == View.GONE);
            assertFalse(dialog.isShowing());
            assertEquals("2032", server.callsTo("s1430").get(1).get("s1429").getAsString());
            assertEquals("203", server.callsTo("s1430").get(1).get("s1428").getAsString());
            assertEquals("Season 2", text(a, R.id.textSeason));
            RecyclerView episodes = list(a.getWindow().getDecorView(), R.id.rv_episode);
            assertEquals(3, episodes.getAdapter().getItemCount());
            assertEquals("Episode 1", text(row(episodes, 0), R.id.text));
            // The new season's first episode, ser321, now plays, so changing season also replaces
            // what is playing.
            assertEquals("ser321", YouTubePlayerSupportFragment.getLastPlayer().getVideoId());
        }
    }

    @Test
    public void seasonPickedOfflineLeavesNoOldEpisodeRowToTap() {
        try (ActivityController<SeriesDetailsActivity> c = open("203")) {
            SeriesDetailsActivity a = c.get();
            // A null active network makes the screen see no connection before the season is
            // chosen.
            shadowOf((ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
            a.findViewById(R.id.lytSeason).performClick();
            row(list(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.rv_season), 1).performClick();
            shadowOf(android.os.Looper.getMainLooper()).idle();
            assertEquals(a.getString(R.string.conne_msg1), ShadowToast.getTextOfLatestToast());
            // An empty list is expected: season 1's rows are not left behind to be tapped.
            assertEquals(List.of(), TestSupport.rowTitles(a.findViewById(R.id.rv_episode)));
        }
    }

    @Test
    public void choosingAnEpisodeMarksItSelectedAndPlaysItByType() {
        try (ActivityController<SeriesDetailsActivity> c = open("201")) {
            SeriesDetailsActivity a = c.get();
            // the first episode (YouTube) is chosen on load
            assertTrue(playing(a) instanceof YouTubePlayerSupportFragment);
            // getLastPlayer gives the most recent YouTube player, whose video id shows which
            // episode was handed to it.
            assertEquals("ser111", YouTubePlayerSupportFragment.getLastPlayer().getVideoId());
            RecyclerView episodes = list(a.getWindow().getDecorView(), R.id.rv_episode);
            assertEquals(View.VISIBLE, row(episodes, 0).findViewById(R.id.textNowPlay).getVisibility());

            // an embedded episode: the image fragment, given the episode's URL and image
            row(episodes, 1).performClick();
            TestSupport.waitFor(() -> playing(a) instanceof EmbeddedImageFragment);
            // The list is laid out again after each choice, so the now-playing marks are read from
            // rebound rows.
            episodes = list(a.getWindow().getDecorView(), R.id.rv_episode);
            assertEquals(View.GONE, row(episodes, 0).findViewById(R.id.textNowPlay).getVisibility());
            assertEquals(View.VISIBLE, row(episodes, 1).findViewById(R.id.textNowPlay).getVisibility());
            Bundle args = playing(a).getArguments();
            // The checks go through values(), so they hold whatever keys the fragment's arguments
            // use.
            assertTrue(values(args).contains("http://127.0.0.1:8765/embed/series1_1_2.html"));
            // The expected image URL follows the server.url property, defaulting to the loopback
            // base, so it matches wherever the stub server runs.
            assertTrue(values(args).contains(System.getProperty("server.url", "http://127.0.0.1:8765/") + "images/series1_ep2.png"));

            // a stream episode: ExoPlayer plays its URL
            row(episodes, 2).performClick();
            TestSupport.waitFor(() -> playing(a) instanceof ExoPlayerFragment);
            SimpleExoPlayer player = (SimpleExoPlayer) ((PlayerView) playing(a).getView().findViewById(R.id.exoPlayerView)).getPlayer();
            assertEquals("http://127.0.0.1:8765/stream/series1_1_3.m3u8", player.getCurrentUri().toString());
            episodes = list(a.getWindow().getDecorView(), R.id.rv_episode);
            assertEquals(View.GONE, row(episodes, 1).findViewById(R.id.textNowPlay).getVisibility());
            assertEquals(View.VISIBLE, row(episodes, 2).findViewById(R.id.textNowPlay).getVisibility());

            // with a Cast session up, the menu's cast item sends that stream episode to the TV
            CastManager.setConnected(true);
            try {
                shadowOf(a).clickMenuItem(R.id.menu_cast_play);
                shadowOf(android.os.Looper.getMainLooper()).idle();
                assertTrue(playing(a) instanceof ChromecastScreenFragment);
            } finally {
                CastManager.setConnected(false);
            }
        }
    }

    /**
     * Gathers the bundle's values into a set and ignores the keys; duplicate values collapse into
     * one entry.
     */
    private static java.util.Set<Object> values(Bundle args) {
        java.util.Set<Object> out = new java.util.HashSet<>();
        for (String key : args.keySet()) out.add(args.get(key));
        return out;
    }

    @Test
    public void aSeasonWithoutEpisodesShowsNoEpisodeAndTheCover() {
        String cover = System.getProperty("server.url", "http://127.0.0.1:8765/") + "images/series1_cover.png";
        try (ActivityController<SeriesDetailsActivity> c = open("201")) {
            SeriesDetailsActivity a = c.get();
            a.findViewById(R.id.lytSeason).performClick();
            row(list(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.rv_season), 1).performClick();
            TestSupport.waitFor(() -> playing(a) instanceof EmbeddedImageFragment);
            // Series 201's season 2 is requested as 2012 and has no episodes, so the cover goes to
            // the image fragment instead.
            assertEquals("2012", server.callsTo("s1430").get(1).get("s1429").getAsString());
            assertEquals(View.VISIBLE, a.findViewById(R.id.textNoEpisode).getVisibility());
            assertEquals(View.GONE, a.findViewById(R.id.rv_episode).getVisibility());
            assertTrue(values(playing(a).getArguments()).contains(cover));
        }
        // a series with no seasons: no season or episode section, the cover in the player area
        try (ActivityController<SeriesDetailsActivity> c = open("207")) {
            SeriesDetailsActivity a = c.get();
            assertEquals("Blue Hour", text(a, R.id.textTitle));
            // Still 2 calls, both from series 201 in the first block. Series 207 has no seasons
            // and sends no episode request.
            assertEquals(2, server.callsTo("s1430").size());
            assertEquals(View.GONE, a.findViewById(R.id.lytSeason).getVisibility());
            assertEquals(View.GONE, a.findViewById(R.id.lytEpisode).getVisibility());
            assertTrue(playing(a) instanceof EmbeddedImageFragment);
            assertTrue(values(playing(a).getArguments()).contains(
                    System.getProperty("server.url", "http://127.0.0.1:8765/") + "images/series7_cover.png"));
        }
    }

    @Test
    public void relatedTapOpensThatSeriesAndViewAllOpensTheRelatedList() {
        try (ActivityController<SeriesDetailsActivity> c = open("201")) {
            SeriesDetailsActivity a = c.get();
            // Row 1 of the related list is Blue Hour, tapped on its cardView, and it opens series
            // 207.
            row(list(a.getWindow().getDecorView(), R.id.rv_related), 1).findViewById(R.id.cardView).performClick();
            Intent next = shadowOf(a).getNextStartedActivity();
            assertEquals(SeriesDetailsActivity.class.getName(), next.getComponent().getClassName());
            assertEquals("207", next.getStringExtra(Placeholders.decode(1159)));

            a.findViewById(R.id.textRelViewAll).performClick();
            next = shadowOf(a).getNextStartedActivity();
            assertEquals(RelatedAllSeriesActivity.class.getName(), next.getComponent().getClassName());
            // The view-all link passes the current series id under decode(1250), the key
            // RelatedAllSeriesActivityTest starts that screen with.
            assertEquals("201", next.getStringExtra(Placeholders.decode(1250)));
        }
    }

    @Test
    public void commentIsPostedWhenSignedInAndViewAllOpensTheSeriesComments() {
        try (ActivityController<SeriesDetailsActivity> c = open("201")) {
            SeriesDetailsActivity a = c.get();
            // Signed out, a tap on the comment box starts SignInActivity with an extra under
            // decode(1468) instead of opening the comment dialog.
            a.findViewById(R.id.editText_comment_md).performClick();
            Intent signIn = shadowOf(a).getNextStartedActivity();
            assertEquals(SignInActivity.class.getName(), signIn.getComponent().getClassName());
            assertTrue(signIn.hasExtra(Placeholders.decode(1468)));

            logIn();
            a.findViewById(R.id.editText_comment_md).performClick();
            Dialog dialog = ShadowDialog.getLatestDialog();
            ((EditText) dialog.findViewById(R.id.edt_comment)).setText("Lovely harbour");
            dialog.findViewById(R.id.image_sent).performClick();
            // Waits for the success toast. After it, the new comment follows the three loaded ones
            // at position 3.
            TestSupport.waitFor(() -> "Comment posted".equals(ShadowToast.getTextOfLatestToast()));
            // The post request s1451 carries the series id under s1444.
            assertEquals("201", server.callsTo("s1451").get(0).get("s1444").getAsString());
            RecyclerView comments = list(a.getWindow().getDecorView(), R.id.rv_comment);
            assertEquals(4, comments.getAdapter().getItemCount());
            assertEquals("Demo User", text(row(comments, 3), R.id.textView_userName_comment_adapter));
            assertEquals("Lovely harbour", text(row(comments, 3), R.id.textView_comment_adapter));

            a.findViewById(R.id.textComViewAll).performClick();
            Intent all = shadowOf(a).getNextStartedActivity();
            assertEquals(AllCommentActivity.class.getName(), all.getComponent().getClassName());
            assertEquals("201", all.getStringExtra(Placeholders.decode(1014)));
            // AllCommentActivity receives the id under decode(1014) and the decode(1399) value
            // under decode(1015).
            assertEquals(Placeholders.decode(1399), all.getStringExtra(Placeholders.decode(1015)));
        }
    }

    @Test
    public void rateAndReportAskForSignInThenOpenTheRatingDialogAndTheReportSheet() {
        try (ActivityController<SeriesDetailsActivity> c = open("201")) {
            SeriesDetailsActivity a = c.get();
            a.findViewById(R.id.ratingView).performClick();
            // Signed out, both rating and report start the sign-in screen with the decode(1468)
            // extra.
            assertTrue(shadowOf(a).getNextStartedActivity().hasExtra(Placeholders.decode(1468)));
            a.findViewById(R.id.textReport).performClick();
            assertTrue(shadowOf(a).getNextStartedActivity().hasExtra(Placeholders.decode(1468)));

            logIn();
            a.findViewById(R.id.ratingView).performClick();
            assertTrue(ShadowDialog.getLatestDialog() instanceof RatingDialog);
            // Dismissing the rating dialog keeps it from being taken as the latest dialog in later
            // steps.
            ShadowDialog.getLatestDialog().dismiss();

            a.findViewById(R.id.textReport).performClick();
            // The player fragment already sits in the same manager, so the loop searches all
            // fragments for the ReportFragment.
            TestSupport.waitFor(() -> !a.getSupportFragmentManager().getFragments().isEmpty());
            ReportFragment report = null;
            for (Fragment f : a.getSupportFragmentManager().getFragments()) {
                if (f instanceof ReportFragment) report = (ReportFragment) f;
            }
            assertNotNull(report);
            // The report sheet receives the series id under decode(256) and the decode(1405) value
            // under decode(257).
            assertEquals("201", report.getArguments().getString(Placeholders.decode(256)));
            assertEquals(Placeholders.decode(1405), report.getArguments().getString(Placeholders.decode(257)));
        }
    }

    @Test
    public void favouriteTogglesAndTheVisitIsRecordedOnceAsASeries() {
        try (ActivityController<SeriesDetailsActivity> c = open("201")) {
            SeriesDetailsActivity a = c.get();
            ImageView fav = a.findViewById(R.id.imageFav);
            // getCreatedFromResId tells which drawable resource the heart shows: ic_fav when not a
            // favourite, ic_fav_hover when it is.
            assertEquals(R.drawable.ic_fav, shadowOf(fav.getDrawable()).getCreatedFromResId());
            fav.performClick();
            assertEquals(a.getString(R.string.favourite_add), ShadowToast.getTextOfLatestToast());
            assertEquals(R.drawable.ic_fav_hover, shadowOf(fav.getDrawable()).getCreatedFromResId());
        }
        // reopened: the heart shows the stored favourite, and a tap removes it
        try (ActivityController<SeriesDetailsActivity> c = open("201")) {
            SeriesDetailsActivity a = c.get();
            ImageView fav = a.findViewById(R.id.imageFav);
            assertEquals(R.drawable.ic_fav_hover, shadowOf(fav.getDrawable()).getCreatedFromResId());
            fav.performClick();
            assertEquals(a.getString(R.string.favourite_remove), ShadowToast.getTextOfLatestToast());
            assertEquals(R.drawable.ic_fav, shadowOf(fav.getDrawable()).getCreatedFromResId());
            // After the tap, FavouriteDatabase no longer holds 201 as a favourite of type
            // decode(1412).
            assertFalse(new FavouriteDatabase(a).isFavourite("201", Placeholders.decode(1412)));

            // Two opens of series 201 leave exactly one recent item, recorded with the title and
            // type decode(1839).
            List<RecentItem> recent = new FavouriteDatabase(a).getRecentItems(false);
            assertEquals(1, recent.size());
            assertEquals("201", recent.get(0).getId());
            assertEquals("Harbour Lights", recent.get(0).getTitle());
            assertEquals(Placeholders.decode(1839), recent.get(0).getType());
        }
    }
}
