/*
 * Hosts two swipeable tabs, one for LanguageFragment and one for GenreFragment, in a ViewPager
 * whose tab titles come from string resources. onCreateView wires the TabLayout to the pager,
 * fills the pager through TabPagerAdapter, and then adds horizontal margins to each tab view.
 */
package com.raldazo.app.fragment;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.raldazo.app.albboxl00kale36.R;

import java.util.ArrayList;
import java.util.List;

public class MovieTabFragment extends Fragment {

    ViewPager viewPager;
    TabLayout tabLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_tab_favourite, container, false);

        viewPager = view.findViewById(R.id.viewpager);
        tabLayout = view.findViewById(R.id.tabs);

        tabLayout.setupWithViewPager(viewPager);

        // The pager needs its adapter before the second setupWithViewPager call, which builds one
        // tab per adapter page using its titles.
        setupViewPager(viewPager);

        tabLayout.setupWithViewPager(viewPager);

        for (int i = 0; i < tabLayout.getTabCount(); i++) {

            // The TabLayout's first child is the strip that holds one view per tab, so index i is
            // the view for tab i.
            ViewGroup tabStrip = (ViewGroup) tabLayout.getChildAt(0);
            View tab = tabStrip.getChildAt(i);
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) tab.getLayoutParams();

            // Margins are in pixels: 20 on the left and right of each tab, none above or below.
            params.setMargins(20, 0, 20, 0);
            tab.requestLayout();

        }

        return view;
    }

    private void setupViewPager(ViewPager viewPager) {

        // Uses the child fragment manager, so the page fragments belong to this fragment, not to
        // the activity.
        TabPagerAdapter adapter = new TabPagerAdapter(getChildFragmentManager());

        adapter.addFragment(new LanguageFragment(), getString(R.string.language));
        adapter.addFragment(new GenreFragment(), getString(R.string.genre));

        viewPager.setAdapter(adapter);
    }

    class TabPagerAdapter extends FragmentStatePagerAdapter {

        private final List<Fragment> fragments = new ArrayList<>();
        private final List<String> titles = new ArrayList<>();

        private TabPagerAdapter(FragmentManager manager) {
            super(manager);
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        /**
         * Fragments and titles are added as pairs, so the same index serves getItem and
         * getPageTitle.
         */
        private void addFragment(Fragment fragment, String title) {
            fragments.add(fragment);
            titles.add(title);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }

        @Override
        public int getItemPosition(Object object) {
            // Reports every page as changed, so a data-set change makes the pager rebuild all of
            // its pages.
            return POSITION_NONE;
        }
    }

}
