/*
 * Wraps ViewPager so swipe paging can be switched off with setNoScroll. While it is off, both
 * touch hooks return false, so gestures are neither intercepted nor consumed and pass on to other
 * views. setCurrentItem still changes pages from code.
 */
package com.prilano.imlibrary.emojikeyboard.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * 禁止滑动的ViewPager
 */

public class NoScrollViewPager extends ViewPager {
    private boolean noScroll = false;
    public NoScrollViewPager(Context context) {
        super(context);
    }
    public NoScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCurrentItem(int item) {
        super.setCurrentItem(item);
    }
    public void setCurrentItem(int item, boolean smoothScroll) {
        super.setCurrentItem(item, smoothScroll);
    }
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning false here lets child views receive the gesture.
        if (noScroll)
            return false;
        else
            return super.onInterceptTouchEvent(ev);
    }
    public boolean onTouchEvent(MotionEvent ev) {
        if (noScroll)
            return false;
        else
            return super.onTouchEvent(ev);
    }
    public void scrollTo(int x, int y) {
        super.scrollTo(x, y);
    }
    public void setNoScroll(boolean noScroll) {
        this.noScroll = noScroll;
    }
}
