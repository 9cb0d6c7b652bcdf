/*
 * Runs a three-page onboarding pager and marks the intro as shown as soon as the screen opens.
 * IntroPagerAdapter builds an IntroFragment for each position, and a page-change listener keeps
 * three indicator dots in step through updateIndicators. Skip goes to MainActivity and Next goes
 * to SignInActivity, and both finish this screen.
 */
package com.raldazo.app.albboxl00kale36;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;

import com.raldazo.app.fragment.IntroFragment;
import com.raldazo.app.util.ThemeHelper;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class IntroActivity extends AppCompatActivity {
    PagerAdapter pagerAdapter;
    View circle1;
    View circle2;
    View circle3;
    Button nextButton;
    Button skipButton;
    ViewPager viewPager;

    /**
     * FragmentStatePagerAdapter may destroy and recreate page fragments, so getItem returns a new
     * instance on each call.
     */
    private class IntroPagerAdapter extends FragmentStatePagerAdapter {
        IntroPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return IntroFragment.newInstance(position);
        }

        @Override
        public int getCount() {
            // Fixed at three pages, matching the three indicator dots.
            return 3;
        }
    }

    /**
     * Each case selects one dot and unselects one other directly, leaving the third to otherDot.
     * For example, position 1 selects circle2, unselects circle1 and then circle3. Positions
     * outside 0 to 2 change nothing.
     */
    private void updateIndicators(int position) {
        View otherDot;
        switch (position) {
            case 0:
                this.circle1.setBackgroundResource(R.drawable.intro_circle_select);
                this.circle2.setBackgroundResource(R.drawable.intro_circle_unselect);
                otherDot = this.circle3;
                break;
            case 1:
                this.circle2.setBackgroundResource(R.drawable.intro_circle_select);
                this.circle1.setBackgroundResource(R.drawable.intro_circle_unselect);
                otherDot = this.circle3;
                break;
            case 2:
                this.circle3.setBackgroundResource(R.drawable.intro_circle_select);
                this.circle1.setBackgroundResource(R.drawable.intro_circle_unselect);
                otherDot = this.circle2;
                break;
            default:
                return;
        }
        // otherDot is the one remaining dot that the switch left to unselect.
        otherDot.setBackgroundResource(R.drawable.intro_circle_unselect);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_intro);
        ThemeHelper.apply(this);
        this.circle1 = findViewById(R.id.circle1);
        this.circle2 = findViewById(R.id.circle2);
        this.circle3 = findViewById(R.id.circle3);
        this.nextButton = (Button) findViewById(R.id.button_next);
        this.skipButton = (Button) findViewById(R.id.button_skip);
        // The flag is set as soon as this screen is created, not when a button is pressed.
        MyApplication.getInstance().setIntroShown(true);
        this.viewPager = (ViewPager) findViewById(R.id.view_pager);
        this.pagerAdapter = new IntroPagerAdapter(getSupportFragmentManager());
        this.viewPager.setAdapter(this.pagerAdapter);
        // The listener fires only on page changes, so the dots for the first page are set by hand.
        updateIndicators(0);
        this.viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                IntroActivity.this.updateIndicators(position);
            }
        });
        this.skipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(IntroActivity.this, MainActivity.class);
                // CLEAR_TOP closes any activities above an existing MainActivity instance.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                IntroActivity.this.startActivity(intent);
                IntroActivity.this.finish();
            }
        });
        this.nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(IntroActivity.this, SignInActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                IntroActivity.this.startActivity(intent);
                // Next always leaves for sign-in, whichever page is showing; it does not advance
                // the pager.
                IntroActivity.this.finish();
            }
        });
    }
}
