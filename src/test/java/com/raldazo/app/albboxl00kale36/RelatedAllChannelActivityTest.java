/*
 * Checks that RelatedAllChannelActivity lists the channels related to channel 301 one page at a
 * time, opens a tapped channel, and keeps its list when a later page fails. Each test gets a new
 * server from the field initialiser. start() builds the activity with the extras that
 * TVDetailsActivity sends.
 */
package com.raldazo.app.albboxl00kale36;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.squareup.picasso.PicassoProvider;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class RelatedAllChannelActivityTest {

    /**
     * JUnit creates a new test instance per test, so each test starts with fresh data and an empty
     * call log.
     */
    private final StubServer server = TestSupport.server();

    /** As TVDetailsActivity's "view all" sends it: the channel and its category. */
    private static ActivityController<RelatedAllChannelActivity> start() {
        Robolectric.setupContentProvider(PicassoProvider.class);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RelatedAllChannelActivity.class)
                .putExtra("s1216", "301").putExtra("s1217", "1");
        return Robolectric.buildActivity(RelatedAllChannelActivity.class, intent).setup();
    }

    @Test
    public void listsTheRelatedChannelsPageByPageAndOpensOne() {
        try (ActivityController<RelatedAllChannelActivity> c = start()) {
            RelatedAllChannelActivity a = c.get();
            RecyclerView list = a.findViewById(R.id.recyclerView);
            // Page 1 holds two channels; the next page is asked for a second after it shows.
            TestSupport.waitFor(() -> list.getAdapter() != null);
            // The first request carries the category, 1, under s1223.
            assertEquals("1", server.callsTo("s1225").get(0).get("s1223").getAsString());
            // Three rows: the two channels of page 1 plus the loading row.
            assertEquals(3, list.getAdapter().getItemCount());
            // Advances the looper's clock by one second so the delayed next-page request is sent.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            TestSupport.waitFor(() -> server.callsTo("s1225").size() >= 2 && list.getAdapter().getItemCount() == 4);
            // The second request asks for page 2 under s1224.
            assertEquals(2, server.callsTo("s1225").get(1).get("s1224").getAsInt());

            // Row 2 is the channel that page 2 added, after the two from page 1.
            RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(2);
            assertEquals("Weather Now", ((TextView) row.itemView.findViewById(R.id.text)).getText().toString());
            row.itemView.findViewById(R.id.cardView).performClick();
            Intent next = shadowOf(a).getNextStartedActivity();
            assertEquals(TVDetailsActivity.class.getName(), next.getComponent().getClassName());
            // Tapping the card starts the details screen with that channel's id, 310.
            assertEquals("310", next.getStringExtra("s1159"));
        }
    }

    @Test
    public void aLaterPageThatFailsKeepsTheListShownAndHidesItsLoadingRow() {
        try (ActivityController<RelatedAllChannelActivity> c = start()) {
            RecyclerView list = c.get().findViewById(R.id.recyclerView);
            TestSupport.waitFor(() -> list.getAdapter() != null);
            assertEquals(3, list.getAdapter().getItemCount());
            // Shares the failure check with the movie test; only the data key and the endpoint
            // differ.
            TestSupport.laterPageFails(server, list, c.get().findViewById(R.id.lyt_not_found), "channels", "s1225");
        }
    }
}
