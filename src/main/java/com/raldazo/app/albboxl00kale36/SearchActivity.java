/*
 * Search screen that runs one query, read from the launching intent, through three tabbed
 * fragments for movies, series and channels. setupViewPager builds the pages in tab order, the
 * TabLayout takes its tabs from the pager's adapter, and the loop then spaces the tab views apart.
 */
package com.raldazo.app.albboxl00kale36;

import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.velbeto.fragment.SearchChannelFragment;
import com.velbeto.fragment.SearchMovieFragment;
import com.raldazo.app.fragment.SearchSeriesFragment;
import com.raldazo.app.util.AdHelper;
import com.raldazo.app.util.ThemeHelper;

import io.a.placeholders.Placeholders;

import java.util.ArrayList;
import java.util.List;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class SearchActivity extends AppCompatActivity {

    String query;
    TabLayout tabs;
    ViewPager viewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        ThemeHelper.apply(this);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.search));
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        AdHelper.showBanner(this, (LinearLayout) findViewById(R.id.adView));

        query = getIntent().getStringExtra(Placeholders.decode(1298));

        viewPager = (ViewPager) findViewById(R.id.viewpager);
        tabs = (TabLayout) findViewById(R.id.tabs);
        tabs.setupWithViewPager(viewPager);

        setupViewPager(viewPager);
        // Called again now that the adapter is set, so the tabs match its three pages and titles;
        // the margin loop below relies on those tab views.
        tabs.setupWithViewPager(viewPager);

        for (int i = 0; i < tabs.getTabCount(); i++) {

            // Child 0 of the TabLayout is the strip holding the tab views. setMargins takes
            // pixels, so 20 is not in dp.
            final View tab = ((ViewGroup) tabs.getChildAt(0)).getChildAt(i);
            final ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) tab.getLayoutParams();
            params.setMargins(20, 0, 20, 0);
            tab.requestLayout();
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    private void setupViewPager(ViewPager viewPager) {
        final TabPagerAdapter adapter = new TabPagerAdapter(getSupportFragmentManager());
        adapter.addFragment(SearchMovieFragment.newInstance(query), getString(R.string.menu_movie));
        adapter.addFragment(SearchSeriesFragment.newInstance(query), getString(R.string.menu_tv_series));
        adapter.addFragment(SearchChannelFragment.newInstance(query), getString(R.string.menu_tv_channel));

        viewPager.setAdapter(adapter);
        // With three pages, a limit of 2 keeps every page alive: from page 0, pages 1 and 2 are
        // both retained, so no tab's fragment is destroyed when switching tabs.
        viewPager.setOffscreenPageLimit(2);
    }

    /**
     * Serves fragments built up front, in the order they were added; the two lists stay
     * index-aligned because addFragment is the only method that writes to them.
     */
    class TabPagerAdapter extends FragmentStatePagerAdapter {
        private final List<Fragment> fragments = new ArrayList<>();
        private final List<String> titles = new ArrayList<>();

        private TabPagerAdapter(FragmentManager manager) {
            super(manager);
        }

        private void addFragment(Fragment fragment, String title) {
            fragments.add(fragment);
            titles.add(title);
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the pager treat every page as changed when the adapter is
            // notified, so all pages are rebuilt.
            return POSITION_NONE;
        }
    }
}
