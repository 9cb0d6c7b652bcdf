/*
 * Hosts two tabs, one with a LanguageFragment and one with a GenreFragment, in a ViewPager paired
 * with a TabLayout whose titles come from string resources. setupPager fills the pager adapter
 * before the second setupWithViewPager call, which builds the tabs from the adapter's titles. The
 * loop after it adds horizontal margins to each tab view.
 */
package com.velbeto.fragment;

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

    TabLayout tabLayout;
    ViewPager viewPager;

    private void setupPager(ViewPager pager) {
        // The child fragment manager makes the page fragments belong to this fragment rather than
        // to the activity.
        TabPagerAdapter adapter = new TabPagerAdapter(getChildFragmentManager());
        adapter.addFragment(new LanguageFragment(), getString(R.string.language));
        adapter.addFragment(new GenreFragment(), getString(R.string.genre));
        pager.setAdapter(adapter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_tab_favourite, container, false);
        viewPager = (ViewPager) rootView.findViewById(R.id.viewpager);
        tabLayout = (TabLayout) rootView.findViewById(R.id.tabs);

        tabLayout.setupWithViewPager(viewPager);
        setupPager(viewPager);
        // The first call runs while the pager has no adapter, so only this second call, after
        // setupPager, creates tabs from the adapter's page titles.
        tabLayout.setupWithViewPager(viewPager);
        // The TabLayout's first child is the strip holding one view per tab; each tab gets
        // 20-pixel left and right margins, in raw pixels rather than dp.
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            View tab = ((ViewGroup) tabLayout.getChildAt(0)).getChildAt(i);
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) tab.getLayoutParams();
            layoutParams.setMargins(20, 0, 20, 0);
            tab.requestLayout();
        }
        return rootView;
    }

    class TabPagerAdapter extends FragmentStatePagerAdapter {

        /**
         * fragments and titles are parallel lists, with index i of one matching index i of the
         * other; addFragment adds to both.
         */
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
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the pager treat every page as changed on notifyDataSetChanged
            // and recreate it.
            return POSITION_NONE;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }
    }

}
