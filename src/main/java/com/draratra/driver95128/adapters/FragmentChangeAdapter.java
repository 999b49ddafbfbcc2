/*
 * Supplies the three pages of a view pager from fragments created once in the constructor. getItem
 * maps positions 0, 1 and 2 to workFragment, revenueFragment and myFragment and returns null for
 * any other position. getCount fixes the page count at three.
 */
package com.draratra.driver95128.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import com.draratra.driver95128.fragments.MyFragment;
import com.draratra.driver95128.fragments.RevenueFragment;
import com.draratra.driver95128.fragments.WorkFragment;

public class FragmentChangeAdapter extends FragmentPagerAdapter {

    private final int PAGER_COUNT = 3;
    private WorkFragment workFragment = null;
    private RevenueFragment revenueFragment = null;
    private MyFragment myFragment = null;

    public FragmentChangeAdapter(FragmentManager fm) {
        super(fm);
        workFragment = new WorkFragment();
        revenueFragment = new RevenueFragment();
        myFragment = new MyFragment();

    }

    @Override
    public int getCount() {
        return PAGER_COUNT;
    }


    /**
     * instantiateItem and destroyItem only delegate to FragmentPagerAdapter, which calls getItem
     * just when the fragment manager holds no fragment for that page yet.
     */
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        return super.instantiateItem(container, position);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        super.destroyItem(container, position, object);
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment = null;
        switch (position) {
            case 0:
                fragment = workFragment;
                break;
            case 1:
                fragment = revenueFragment;
                break;
            case 2:
                fragment = myFragment;
                break;
            default:
                break;
        }
        return fragment;
    }
}
