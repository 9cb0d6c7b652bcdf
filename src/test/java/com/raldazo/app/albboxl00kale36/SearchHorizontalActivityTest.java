/*
 * Checks SearchHorizontalActivity, which shows series, movies and channels for a query from extra
 * s1358 in three horizontal lists, each with a view-all link. search() starts the screen and waits
 * until the series list has rows. opens() taps a titled row and checks the details screen and id
 * it starts. viewAll() taps a link, checks that the started intent carries the query, then builds
 * that list screen from the very same intent and waits for its rows. The tests cover the lists and
 * their taps, each view-all screen including paging of movies, and a failing second page on every
 * view-all list.
 */
package com.raldazo.app.albboxl00kale36;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;

import com.squareup.picasso.PicassoProvider;

import java.time.Duration;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi") // a phone screen, as ScreenDump uses
public class SearchHorizontalActivityTest {

    private StubServer server;

    @Before
    public void setUp() {
        server = TestSupport.server();
        Robolectric.setupContentProvider(PicassoProvider.class);
    }

    private static ActivityController<SearchHorizontalActivity> search(String query) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchHorizontalActivity.class);
        intent.putExtra("s1358", query);
        ActivityController<SearchHorizontalActivity> c = Robolectric.buildActivity(SearchHorizontalActivity.class, intent).setup();
        RecyclerView series = c.get().findViewById(R.id.rv_tv_series);
        // Only the series list is awaited, and the movie and channel lists are asserted straight
        // after without a wait of their own.
        TestSupport.waitFor(() -> series.getChildCount() > 0);
        return c;
    }

    /** Taps {@code title} in {@code list} and checks the details screen and id it starts. */
    private static void opens(Activity activity, int list, String title, Class<?> details, String id) {
        TestSupport.clickRow(activity.findViewById(list), title);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(details.getName(), started.getComponent().getClassName());
        assertEquals(id, started.getStringExtra("s1159"));
    }

    /** Taps the view-all link {@code link}: its list screen must get the query; started from that intent. */
    private static <T extends Activity> T viewAll(Activity activity, int link, Class<T> list, String queryKey) {
        activity.findViewById(link).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(list.getName(), started.getComponent().getClassName());
        // Every caller searches for "e", so the expected query is fixed here rather than passed
        // in.
        assertEquals("e", started.getStringExtra(queryKey));
        // Building the list screen from the captured intent shows that its extras alone are enough
        // to drive it.
        T screen = Robolectric.buildActivity(list, started).setup().get();
        RecyclerView rows = screen.findViewById(R.id.recyclerView);
        TestSupport.waitFor(() -> rows.getChildCount() > 0);
        return screen;
    }

    private void pageTwoFails(Activity screen, String kind, String param) {
        TestSupport.laterPageFails(server, screen.findViewById(R.id.recyclerView), screen.findViewById(R.id.lyt_not_found), kind, param);
    }

    @Test
    public void showsSeriesMoviesAndChannelsForTheQueryAndTheirItemsOpenDetails() {
        try (ActivityController<SearchHorizontalActivity> c = search("the")) {
            SearchHorizontalActivity activity = c.get();
            // The query reaches the s1362 request unchanged, under s1361.
            assertEquals("the", server.callsTo("s1362").get(0).get("s1361").getAsString());
            assertEquals(Arrays.asList("The Cartographers", "The Archive"), TestSupport.rowTitles(activity.findViewById(R.id.rv_tv_series)));
            assertEquals(Arrays.asList("The Quiet Harbour", "The Last Orchard", "The Long Return"), TestSupport.rowTitles(activity.findViewById(R.id.rv_latest_movie)));
            assertEquals(Arrays.asList("Weather Now"), TestSupport.rowTitles(activity.findViewById(R.id.rv_latest_channel)));

            opens(activity, R.id.rv_tv_series, "The Cartographers", SeriesDetailsActivity.class, "202");
            opens(activity, R.id.rv_latest_movie, "The Quiet Harbour", MovieDetailsActivity.class, "102");
            opens(activity, R.id.rv_latest_channel, "Weather Now", TVDetailsActivity.class, "310");
        }
    }

    @Test
    public void eachViewAllOpensItsListForTheQueryWhichPagesOnScrollAndOpensDetails() {
        try (ActivityController<SearchHorizontalActivity> c = search("e")) {
            SearchHorizontalActivity activity = c.get();

            SearchAllSeriesActivity series = viewAll(activity, R.id.textTVSeriesViewAll, SearchAllSeriesActivity.class, "s1331");
            // The view-all screen sends its own request, s1336, with the query under s1334. This
            // is separate from the horizontal screen's request.
            assertEquals("e", server.callsTo("s1336").get(0).get("s1334").getAsString());
            opens(series, R.id.recyclerView, "Winter Garden", SeriesDetailsActivity.class, "204");

            SearchAllChannelActivity channels = viewAll(activity, R.id.textLatestChannelViewAll, SearchAllChannelActivity.class, "s1305");
            assertEquals("e", server.callsTo("s1310").get(0).get("s1308").getAsString());
            opens(channels, R.id.recyclerView, "Jazz Lounge", TVDetailsActivity.class, "306");

            // 11 movies contain "e": page 1 holds 10, scrolling down asks for page 2.
            SearchAllMovieActivity movies = viewAll(activity, R.id.textLatestMovieViewAll, SearchAllMovieActivity.class, "s1319");
            RecyclerView list = movies.findViewById(R.id.recyclerView);
            assertEquals("e", server.callsTo("s1324").get(0).get("s1322").getAsString());
            // 11 items before paging: the 10 movies of page 1 plus the loading row.
            assertEquals(11, list.getAdapter().getItemCount());
            // Scrolling far past the end reaches the last row and triggers the next-page request.
            // Advancing the looper lets that queued load run.
            list.scrollBy(0, 10000);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            // Page 2 adds the 11th movie, so 11 rows plus the loading row make 12.
            TestSupport.waitFor(() -> list.getAdapter().getItemCount() == 12);
            // The second request asks for page 2 under s1323.
            assertEquals(2, server.callsTo("s1324").get(1).get("s1323").getAsInt());
            // Position 10 is the 11th movie, which came from page 2. Scrolling there binds it so
            // rowTitles and the tap can find it.
            list.scrollToPosition(10);
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(TestSupport.rowTitles(list).contains("Hidden Valley"));
            opens(movies, R.id.recyclerView, "Hidden Valley", MovieDetailsActivity.class, "114");
        }
    }

    @Test
    public void aLaterPageThatFailsKeepsEachViewAllListShownAndHidesItsLoadingRow() {
        // All three view-all screens are opened from the same search screen, and each gets its own
        // second-page failure check.
        try (ActivityController<SearchHorizontalActivity> c = search("e")) {
            pageTwoFails(viewAll(c.get(), R.id.textLatestMovieViewAll, SearchAllMovieActivity.class, "s1319"), "movies", "s1324");
            pageTwoFails(viewAll(c.get(), R.id.textTVSeriesViewAll, SearchAllSeriesActivity.class, "s1331"), "series", "s1336");
            pageTwoFails(viewAll(c.get(), R.id.textLatestChannelViewAll, SearchAllChannelActivity.class, "s1305"), "channels", "s1310");
        }
    }
}
