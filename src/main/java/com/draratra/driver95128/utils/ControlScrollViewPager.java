/*
 * Gates both of the ViewPager's touch entry points on one flag, so swipes are neither intercepted
 * nor handled while it is false.
 */
package com.draratra.driver95128.utils;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * ViewPager whose swiping can be turned off with setScanScroll(false).
 */
public class ControlScrollViewPager extends ViewPager {

    private boolean isCanScroll = true;

    public ControlScrollViewPager(Context context) {
        super(context);
    }

    public ControlScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScanScroll(boolean isCanScroll) {
        this.isCanScroll = isCanScroll;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // With the flag off, super is never called and false is returned, so the event goes on to
        // other views.
        return isCanScroll && super.onTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning false here lets child views keep their touches instead of the pager taking
        // them for a swipe.
        return isCanScroll && super.onInterceptTouchEvent(ev);
    }
}
