/*
 * Pages through IntroActivity's three-page ViewPager and checks which title is on screen and that
 * the first-run flag is written. It also checks that skip and next each start the right screen and
 * finish the intro. shownTitle finds the visible page by its position rather than by child index,
 * because the pager keeps neighbouring pages as children too.
 */
package com.raldazo.app.albboxl00kale36;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class IntroActivityTest {

    /** The title of the page the pager shows. */
    private static String shownTitle(IntroActivity a) {
        ViewPager pager = a.findViewById(R.id.view_pager);
        for (int i = 0; i < pager.getChildCount(); i++) {
            ViewPager.LayoutParams lp = (ViewPager.LayoutParams) pager.getChildAt(i).getLayoutParams();
            // Decor views are not pages. The page on screen is the one whose left edge equals the
            // pager's scroll offset; for example, after setCurrentItem(1) it is the child whose
            // left equals one page width.
            if (!lp.isDecor && pager.getChildAt(i).getLeft() == pager.getScrollX()) {
                return ((TextView) pager.getChildAt(i).findViewById(R.id.text)).getText().toString();
            }
        }
        // Returns null when no child lines up, for example before layout.
        return null;
    }

    @Test
    public void theThreePagesPageThroughAndTheFirstRunFlagIsSaved() {
        try (ActivityController<IntroActivity> c = Robolectric.buildActivity(IntroActivity.class).setup()) {
            IntroActivity a = c.get();
            ViewPager pager = a.findViewById(R.id.view_pager);
            assertEquals(a.getString(R.string.intro_1_title), shownTitle(a));
            // Smooth scrolling is off and the looper is drained, so the pager has landed on the
            // page before its title is read.
            pager.setCurrentItem(1, false);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(a.getString(R.string.intro_2_title), shownTitle(a));
            pager.setCurrentItem(2, false);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(a.getString(R.string.intro_3_title), shownTitle(a));
            // By the last page, flag s1165 in prefs s1163 must be true; false is only the default
            // returned when the flag is absent.
            assertTrue(a.getSharedPreferences("s1163", Context.MODE_PRIVATE).getBoolean("s1165", false));
        }
    }

    @Test
    public void skipOpensMainAndNextOpensSignIn() {
        try (ActivityController<IntroActivity> c = Robolectric.buildActivity(IntroActivity.class).setup()) {
            IntroActivity a = c.get();
            a.findViewById(R.id.button_skip).performClick();
            assertEquals(MainActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
            assertTrue(a.isFinishing());
        }
        try (ActivityController<IntroActivity> c = Robolectric.buildActivity(IntroActivity.class).setup()) {
            IntroActivity a = c.get();
            a.findViewById(R.id.button_next).performClick();
            assertEquals(SignInActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
            assertTrue(a.isFinishing());
        }
    }
}
