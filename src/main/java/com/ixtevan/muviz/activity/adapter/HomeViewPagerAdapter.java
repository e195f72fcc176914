package com.ixtevan.muviz.activity.adapter;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages of a ViewPager with their tab titles. Pages can be added and removed while it is shown
 * (the Shared tab comes and goes with sign-in); call notifyDataSetChanged() afterwards. A removed
 * page's fragment is dropped, so a page added later at its place shows the new fragment.
 */
public class HomeViewPagerAdapter extends FragmentStatePagerAdapter {

    private final List<Fragment> fragments = new ArrayList<>();
    private final List<String> titles = new ArrayList<>();

    public HomeViewPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    public void addFragment(Fragment fragment, String title) {
        fragments.add(fragment);
        titles.add(title);
    }

    /**
     * Does nothing when there is no page at this position.
     */
    public void removeFragment(int position) {
        if (position >= 0 && position < fragments.size()) {
            fragments.remove(position);
            titles.remove(position);
        }
    }

    /**
     * The fragment at this position, or null when there is none.
     */
    public Fragment getFragment(int position) {
        if (position >= 0 && position < fragments.size())
            return fragments.get(position);
        return null;
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        // A removed page's fragment reports NONE, so the pager destroys it.
        int position = fragments.indexOf(object);
        return position >= 0 ? position : POSITION_NONE;
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }
}
