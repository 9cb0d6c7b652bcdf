/*
 * Hands the notification-opened handler that OneSignal holds a tapped notification, then checks
 * which screen it starts. open() puts the id and type under s1154 and s1155 and reads the next
 * activity started on the application, so each call consumes one started intent. The type picks
 * movie, series or TV details, and every details intent carries s1160 set to true.
 */
package com.raldazo.app.albboxl00kale36;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.onesignal.OSNotification;
import com.onesignal.OSNotificationOpenResult;
import com.onesignal.OSNotificationPayload;
import com.onesignal.OneSignal;
import com.squareup.picasso.PicassoProvider;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** MyApplication's notification-open handler, as registered with the OneSignal stand-in. */
@RunWith(RobolectricTestRunner.class)
public class NotificationOpenHandlerTest {

    /** Hands the handler a tapped notification carrying id and type; the screen it starts. */
    private static Intent open(String id, String type) throws Exception {
        OSNotificationOpenResult result = new OSNotificationOpenResult();
        result.notification = new OSNotification();
        result.notification.payload = new OSNotificationPayload();
        // Only additionalData is set; the handler reads the id and type from it.
        result.notification.payload.additionalData = new JSONObject().put("s1154", id).put("s1155", type);
        OneSignal.getNotificationOpenedHandler().notificationOpened(result);
        // The handler starts its screen from the application, so the intent is read there and not
        // from an activity.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void opensTheDetailsScreenOfTheTypeMarkedAsFromANotification() throws Exception {
        TestSupport.server();
        Robolectric.setupContentProvider(PicassoProvider.class);
        Intent movie = open("102", "s1157");
        assertEquals(MovieDetailsActivity.class.getName(), movie.getComponent().getClassName());
        assertEquals("102", movie.getStringExtra("s1159"));
        assertTrue(movie.getBooleanExtra("s1160", false));
        // The intent is then opened for real, to show it holds enough for the page to load the
        // movie.
        MovieDetailsActivity page = Robolectric.buildActivity(MovieDetailsActivity.class, movie).setup().get();
        TestSupport.waitFor(() -> ((TextView) page.findViewById(R.id.textTitle)).getText().toString().equals("The Quiet Harbour"));

        Intent series = open("201", "s1158");
        assertEquals(SeriesDetailsActivity.class.getName(), series.getComponent().getClassName());
        assertEquals("201", series.getStringExtra("s1159"));
        assertTrue(series.getBooleanExtra("s1160", false));

        // A type that is neither s1157 nor s1158, here other, opens TVDetailsActivity.
        Intent tv = open("301", "other");
        assertEquals(TVDetailsActivity.class.getName(), tv.getComponent().getClassName());
        assertEquals("301", tv.getStringExtra("s1159"));
        assertTrue(tv.getBooleanExtra("s1160", false));
    }

    @Test
    public void aMissingTypeOrDestinationStillOpensAScreen() throws Exception {
        // JSONObject.put drops a key whose value is null, so these carry no type (1155); neither
        // carries a destination (1153).
        assertEquals(TVDetailsActivity.class.getName(), open("301", null).getComponent().getClassName());
        // With no type and the id s1156, the handler opens SplashActivity instead of a details
        // screen.
        assertEquals(SplashActivity.class.getName(), open("s1156", null).getComponent().getClassName());
    }
}
