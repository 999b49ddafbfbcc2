/*
 * Supplies a ViewPager with fragments taken by index from the caller's list, and the list's size
 * is the page count. The list is kept by reference, so its order fixes the page order.
 */
package com.draratra.driver95128.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * Pager over a fixed list of fragments.
 */
public class RevenueAdapter extends FragmentPagerAdapter {

    private List<Fragment> mFragmentList;

    public RevenueAdapter(FragmentManager fm, List<Fragment> mFragmentList) {
        super(fm);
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
}
