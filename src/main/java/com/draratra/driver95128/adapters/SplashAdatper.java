/*
 * Pages a ViewPager through views the caller built in advance: each page adds its view to the
 * container and returns that same view as the page key, which isViewFromObject matches by
 * identity.
 */
package com.draratra.driver95128.adapters;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * Pages of the first-run guide: one ready-made view per page.
 */
public class SplashAdatper extends PagerAdapter {

    private List<View> mViewList;

    public SplashAdatper(List<View> mViewList) {
        this.mViewList = mViewList;
    }

    @Override
    public int getCount() {
        return mViewList.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = mViewList.get(position);
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removing the view lets it be added again later, since a view that still has a parent
        // cannot be added to a container.
        container.removeView((View) object);
    }
}
