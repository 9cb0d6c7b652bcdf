/*
 * Drives RelatedAllSeriesActivity under Robolectric against the stub server from
 * TestSupport.server(). Each test starts the screen for series 201 through start(), waits until
 * the list has an adapter, and lays the RecyclerView out at a fixed size so its rows bind. It then
 * checks the page requests recorded under s1259, the rows shown, the paging on scroll and the tap
 * that opens a series. Each activity is closed by try-with-resources.
 */
package com.raldazo.app.albboxl00kale36;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.squareup.picasso.PicassoProvider;

import io.a.placeholders.Placeholders;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class RelatedAllSeriesActivityTest {

    /**
     * JUnit builds a new instance for each test, so this handle is taken once per test. callsTo
     * lists the recorded requests in order, so get(0) is the first page and get(1) the second.
     */
    private final StubServer server = TestSupport.server();

    private static ActivityController<RelatedAllSeriesActivity> start() {
        // The Picasso provider is registered before the activity is built, because the rows load
        // images while they bind.
        Robolectric.setupContentProvider(PicassoProvider.class);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RelatedAllSeriesActivity.class);
        // The series id goes under the key from Placeholders.decode(1250).
        // SeriesDetailsActivityTest expects its related view-all link to use this same key when it
        // starts this screen.
        intent.putExtra(Placeholders.decode(1250), "201");
        return Robolectric.buildActivity(RelatedAllSeriesActivity.class, intent).setup();
    }

    @Test
    public void listsTheRelatedSeriesPageByPageAndATapOpensThatSeries() {
        try (ActivityController<RelatedAllSeriesActivity> c = start()) {
            RelatedAllSeriesActivity a = c.get();
            TestSupport.waitFor(() -> a.recyclerView.getAdapter() != null);
            assertEquals("201", server.callsTo("s1259").get(0).get("s1253").getAsString());
            assertEquals(1, server.callsTo("s1259").get(0).get("s1258").getAsInt());
            RecyclerView rv = a.recyclerView;
            // Without an explicit measure and layout the RecyclerView has no size under
            // Robolectric, and findViewHolderForAdapterPosition would return null. 1080 px wide
            // and at most 4000 px tall leaves room for both series rows.
            rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
            rv.layout(0, 0, 1080, rv.getMeasuredHeight());
            // two series and the loading row; the scroll to the end asks for page 2, which is empty
            assertEquals(3, rv.getAdapter().getItemCount());
            assertEquals("Winter Garden", ((TextView) rv.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.text)).getText().toString());
            assertEquals("Blue Hour", ((TextView) rv.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.text)).getText().toString());
            // Advancing the main looper by a second lets the posted scroll and load-more callbacks
            // run, so the second page request is made.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            // The wait also needs reachedEnd, so the item count below is read only after the empty
            // page has been handled.
            TestSupport.waitFor(() -> server.callsTo("s1259").size() == 2 && a.reachedEnd);
            assertEquals(2, server.callsTo("s1259").get(1).get("s1258").getAsInt());
            assertEquals(3, rv.getAdapter().getItemCount());

            // Row 1 is Blue Hour, and it is tapped on its cardView. The started intent must name
            // SeriesDetailsActivity and carry id 207 under the decode(1159) key.
            rv.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.cardView).performClick();
            Intent next = shadowOf(a).getNextStartedActivity();
            assertEquals(SeriesDetailsActivity.class.getName(), next.getComponent().getClassName());
            assertEquals("207", next.getStringExtra(Placeholders.decode(1159)));
        }
    }

    @Test
    public void aLaterPageThatFailsKeepsTheListShownAndHidesItsLoadingRow() {
        try (ActivityController<RelatedAllSeriesActivity> c = start()) {
            RecyclerView rv = c.get().recyclerView;
            TestSupport.waitFor(() -> rv.getAdapter() != null);
            rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
            rv.layout(0, 0, 1080, rv.getMeasuredHeight());
            assertEquals(3, rv.getAdapter().getItemCount());
            // TestSupport.laterPageFails runs the failing-page checks. It gets the list, the
            // not-found view, the kind label and the request name s1259.
            TestSupport.laterPageFails(server, rv, c.get().findViewById(R.id.lyt_not_found), "series", "s1259");
        }
    }
}
