/*
 * Runs SearchActivity for a query passed under extra s1298 and checks its three tabs against the
 * stub server: movies, series and channels, in that order. openTab selects a tab, takes that
 * page's view through the pager adapter, and waits until the page shows rows or its not-found
 * view. Every assertion after it therefore sees a finished answer. The tests cover row titles and
 * the ids passed on by taps, a query with no match, and a failing second page on each tab.
 */
package com.raldazo.app.albboxl00kale36;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.squareup.picasso.PicassoProvider;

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
public class SearchActivityTest {

    private StubServer server;

    @Before
    public void setUp() {
        // A fresh handle for each test. Its call log is read by request name, for example s295 for
        // the movie tab, s1973 for series and s278 for channels.
        server = TestSupport.server();
        Robolectric.setupContentProvider(PicassoProvider.class);
    }

    private static ActivityController<SearchActivity> search(String query) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchActivity.class);
        intent.putExtra("s1298", query);
        return Robolectric.buildActivity(SearchActivity.class, intent).setup();
    }

    /** Selects tab {@code tab} and returns its page's view once the page's answer is shown. */
    private static View openTab(SearchActivity activity, int tab) {
        ((TabLayout) activity.findViewById(R.id.tabs)).getTabAt(tab).select();
        ViewPager pager = activity.findViewById(R.id.viewpager);
        // getView() is null until the tab's fragment has created its view, so this depends on
        // select() having brought the page up.
        View page = ((FragmentStatePagerAdapter) pager.getAdapter()).getItem(tab).getView();
        RecyclerView list = page.findViewById(R.id.recyclerView);
        // Either outcome ends the wait: a non-empty list for a match, or the not-found view for a
        // query like zzz.
        TestSupport.waitFor(() -> list.getChildCount() > 0 || page.findViewById(R.id.lyt_not_found).getVisibility() == View.VISIBLE);
        return page;
    }

    @Test
    public void eachTabListsTheTitlesContainingTheQueryAndOpensTheirDetails() {
        try (ActivityController<SearchActivity> c = search("THE")) {
            SearchActivity activity = c.get();
            // The TabLayout's first child holds the tab views, so its children 0 to 2 are the
            // three tabs.
            ViewGroup strip = (ViewGroup) ((TabLayout) activity.findViewById(R.id.tabs)).getChildAt(0);
            for (int tab = 0; tab < 3; tab++) { // each tab keeps its 20 px side margins
                assertEquals(20, ((ViewGroup.MarginLayoutParams) strip.getChildAt(tab).getLayoutParams()).rightMargin);
            }

            RecyclerView movies = openTab(activity, 0).findViewById(R.id.recyclerView);
            // rowTitles is compared as an ordered list, so the order in which the server answers
            // matters.
            assertEquals(Arrays.asList("The Quiet Harbour", "The Last Orchard", "The Long Return"), TestSupport.rowTitles(movies));
            // The query reaches the server as typed, with the upper case kept.
            assertEquals("THE", server.callsTo("s295").get(0).get("s293").getAsString());
            TestSupport.clickRow(movies, "The Last Orchard");
            // Each tap starts a details screen for its kind, and all three kinds pass the id under
            // s1159.
            Intent started = shadowOf(activity).getNextStartedActivity();
            assertEquals(MovieDetailsActivity.class.getName(), started.getComponent().getClassName());
            assertEquals("107", started.getStringExtra("s1159"));

            RecyclerView series = openTab(activity, 1).findViewById(R.id.recyclerView);
            assertEquals(Arrays.asList("The Cartographers", "The Archive"), TestSupport.rowTitles(series));
            TestSupport.clickRow(series, "The Archive");
            started = shadowOf(activity).getNextStartedActivity();
            assertEquals(SeriesDetailsActivity.class.getName(), started.getComponent().getClassName());
            assertEquals("206", started.getStringExtra("s1159"));

            RecyclerView channels = openTab(activity, 2).findViewById(R.id.recyclerView);
            assertEquals(Arrays.asList("Weather Now"), TestSupport.rowTitles(channels));
            TestSupport.clickRow(channels, "Weather Now");
            started = shadowOf(activity).getNextStartedActivity();
            assertEquals(TVDetailsActivity.class.getName(), started.getComponent().getClassName());
            assertEquals("310", started.getStringExtra("s1159"));
        }
    }

    @Test
    public void aQueryThatMatchesNothingShowsNothingFoundOnEveryTab() {
        try (ActivityController<SearchActivity> c = search("zzz")) {
            for (int tab = 0; tab < 3; tab++) {
                View page = openTab(c.get(), tab);
                assertEquals(View.VISIBLE, page.findViewById(R.id.lyt_not_found).getVisibility());
                // Zero children shows that no stale rows sit beside the not-found view.
                assertEquals(0, ((RecyclerView) page.findViewById(R.id.recyclerView)).getChildCount());
            }
        }
    }

    @Test
    public void aLaterPageThatFailsKeepsEachTabsResultsShownAndHidesItsLoadingRow() {
        // Each row pairs a kind label with the request name whose later page laterPageFails makes
        // fail, indexed by tab.
        String[][] kinds = {{"movies", "s295"}, {"series", "s1973"}, {"channels", "s278"}};
        try (ActivityController<SearchActivity> c = search("THE")) {
            for (int tab = 0; tab < 3; tab++) {
                View page = openTab(c.get(), tab);
                TestSupport.laterPageFails(server, page.findViewById(R.id.recyclerView), page.findViewById(R.id.lyt_not_found),
                        kinds[tab][0], kinds[tab][1]);
            }
        }
    }
}
