/*
 * Robolectric tests of the TvPlay5 activity. One checks that it loads the page URL passed in its
 * intent, and loads it again after the activity is recreated. The other checks that when its
 * WebViewClient sees several resources of one page matching a pattern, the WebView steps back
 * once, not once per resource. Both read what ShadowWebView recorded instead of a real browser.
 */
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

    private static final String PAGE = "http://127.0.0.1:8765/embed/channel3.html";

    /** As ChannelFragment starts it: the page URL under extra 1758. */
    private static ActivityController<TvPlay5> start() {
        // The URL travels under extra s1758. setup() takes the activity through create, start and
        // resume.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TvPlay5.class).putExtra("s1758", PAGE);
        return Robolectric.buildActivity(TvPlay5.class, intent).setup();
    }

    @Test
    public void loadsThePageItIsGivenAgainWhenRecreated() {
        try (ActivityController<TvPlay5> c = start()) {
            WebView webView = c.get().findViewById(R.id.webView1);
            assertEquals(PAGE, shadowOf(webView).getLastLoadedUrl());
            // recreate destroys the activity and builds a new one from the same intent, so the new
            // WebView must load the page again.
            c.recreate();
            webView = c.get().findViewById(R.id.webView1);
            assertEquals(PAGE, shadowOf(webView).getLastLoadedUrl());
        }
    }

    @Test
    public void stepsBackOnceForSeveralMatchingResourcesOfOnePage() {
        try (ActivityController<TvPlay5> c = start()) {
            WebView webView = c.get().findViewById(R.id.webView1);
            // Makes the shadow report canGoBack() as true, as if there were a page to return to.
            shadowOf(webView).setCanGoBack(true);
            // Two resources of the page match pattern 1595 (a hidden string, here its placeholder).
            shadowOf(webView).getWebViewClient().onLoadResource(webView, "http://127.0.0.1:8765/s1595/a.js");
            shadowOf(webView).getWebViewClient().onLoadResource(webView, "http://127.0.0.1:8765/s1595/b.js");
            // Two matching resources of one page yield a single goBack call, not two.
            assertEquals(1, shadowOf(webView).getGoBackInvocations());
        }
    }
}
