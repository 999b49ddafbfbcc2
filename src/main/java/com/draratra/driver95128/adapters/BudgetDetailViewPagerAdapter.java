/*
 * Serves a caller-supplied fragment list to a ViewPager and titles each page from a parallel
 * string array, which TabLayout.setupWithViewPager reads for the tab labels.
 */
package com.draratra.driver95128.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * Pager over a fixed list of fragments, with a title per page (for a TabLayout).
 */
public class BudgetDetailViewPagerAdapter extends FragmentPagerAdapter {

    private String[] mTitles;
    private List<Fragment> mFragmentList;

    public BudgetDetailViewPagerAdapter(FragmentManager fm, String[] mTitles, List<Fragment> mFragmentList) {
        super(fm);
        this.mTitles = mTitles;
        this.mFragmentList = mFragmentList;
    }

    @Override
    public Fragment getItem(int position) {
        return mFragmentList.get(position);
    }

    @Override
    public int getCount() {
        return mFragmentList.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // The titles array must be at least as long as the fragment list, because getCount comes
        // from the fragments; WalletActivity passes three of each.
        return mTitles[position];
    }
}
