/*
 * Checks paging in RelatedAllMovieActivity for movie 101: a first page of three, a second page on
 * scroll, and an empty third page that ends paging. It also checks that a tapped movie opens its
 * details. A second movie list, from SearchAllMovieActivity, is open at the same time while this
 * list pages.
 */
package com.raldazo.app.albboxl00kale36;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;

import com.squareup.picasso.PicassoProvider;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class RelatedAllMovieActivityTest {

    /**
     * A new server per test instance, so call counts start at zero.
     */
    private final StubServer server = TestSupport.server();

    /** As MovieDetailsActivity sends them for movie 101 (category 1: 104, 107, 110, 113 are related); waits for page 1. */
    private static RelatedAllMovieActivity start() {
        Robolectric.setupContentProvider(PicassoProvider.class);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RelatedAllMovieActivity.class)
                .putExtra("s1234", "101").putExtra("s1235", "1");
        RelatedAllMovieActivity a = Robolectric.buildActivity(RelatedAllMovieActivity.class, intent).setup().get();
        TestSupport.waitFor(() -> ((RecyclerView) a.findViewById(R.id.recyclerView)).getAdapter() != null);
        return a;
    }

    @Test
    public void loadsTheNextPageOnScrollStopsAtTheLastPageAndOpensATappedMovie() {
        RelatedAllMovieActivity a = start();
        RecyclerView list = a.findViewById(R.id.recyclerView);
        assertEquals(3 + 1, list.getAdapter().getItemCount()); // a page of 3 and the loading row
        // another movie list open at once (search's "view all") makes its own loading row
        RecyclerView other = Robolectric.buildActivity(SearchAllMovieActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                SearchAllMovieActivity.class).putExtra("s1319", "the")).setup().get().findViewById(R.id.recyclerView);
        // Waits until the other list has bound row 3, so it is fully built before this list starts
        // paging.
        TestSupport.waitFor(() -> other.getAdapter() != null && other.findViewHolderForAdapterPosition(3) != null);

        for (int page = 2; page <= 3; page++) {
            // Copied into an effectively final local for the lambda; page n must be at least the
            // nth call.
            int calls = page;
            // Scrolling past the end asks for the next page after a delay, which idleFor(1100 ms)
            // lets pass.
            list.scrollBy(0, 2000);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
            // page 2 (113) must be shown before the next scroll, which is ignored while a page is awaited
            TestSupport.waitFor(() -> server.callsTo("s1243").size() >= calls && list.getAdapter().getItemCount() == 4 + 1);
        }
        // The third call asks for page 3 under s1242.
        assertEquals(3, server.callsTo("s1243").get(2).get("s1242").getAsInt());
        // page 3 is empty: the loading row hides and no further page is asked for
        list.scrollToPosition(4);
        TestSupport.waitFor(() -> list.findViewHolderForAdapterPosition(4) != null && list.findViewHolderForAdapterPosition(4)
                .itemView.findViewById(R.id.progressBar).getVisibility() == android.view.View.GONE);
        // Still four movies plus the row, because the empty page added nothing.
        assertEquals(4 + 1, list.getAdapter().getItemCount());
        list.scrollBy(0, 2000);
        // Three seconds pass with no new call, showing that paging stopped after the empty page.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(3, server.callsTo("s1243").size());

        // Index 3 is the movie that page 2 added, 113.
        list.findViewHolderForAdapterPosition(3).itemView.findViewById(R.id.cardView).performClick();
        Intent details = shadowOf(a).getNextStartedActivity();
        assertEquals(MovieDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals("113", details.getStringExtra("s1159"));
    }

    @Test
    public void aLaterPageThatFailsKeepsTheListShownAndHidesItsLoadingRow() {
        RelatedAllMovieActivity a = start();
        RecyclerView list = a.findViewById(R.id.recyclerView);
        assertEquals(3 + 1, list.getAdapter().getItemCount());
        TestSupport.laterPageFails(server, list, a.findViewById(R.id.lyt_not_found), "movies", "s1243");
    }
}
