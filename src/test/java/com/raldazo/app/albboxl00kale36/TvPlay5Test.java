package com.raldazo.app.albboxl00kale36;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class TvPlay5Test {

    @Test
    public void loadsThePageItIsGiven() {
        String page = "http://127.0.0.1:8765/embed/channel3.html";
        // As ChannelFragment starts it: the page URL under extra 1758.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TvPlay5.class).putExtra("s1758", page);
        try (ActivityController<TvPlay5> c = Robolectric.buildActivity(TvPlay5.class, intent).setup()) {
            WebView webView = c.get().findViewById(R.id.webView1);
            assertEquals(page, shadowOf(webView).getLastLoadedUrl());
        }
    }
}
