package com.prilano.imlibrary.chat.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.viewpager.widget.PagerAdapter;

import com.prilano.imlibrary.emojikeyboard.widget.NoScrollViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class OnClickFastListenerTest {

    @Test
    public void repeatClicksOnOneViewWithinTheIntervalAreIgnored() throws Exception {
        List<Integer> clicks = new ArrayList<>();
        OnClickFastListener listener = new OnClickFastListener(100) {
            @Override
            public void onFastClick(View v) {
                clicks.add(v.getId());
            }
        };
        View a = new View(RuntimeEnvironment.getApplication());
        a.setId(1);
        View b = new View(RuntimeEnvironment.getApplication());
        b.setId(2);

        listener.onClick(a);
        listener.onClick(a);
        listener.onClick(b);
        listener.onClick(a);
        Thread.sleep(150);
        listener.onClick(a);

        assertEquals(List.of(1, 2, 1, 1), clicks);
    }

    @Test
    public void pagerWithScrollingOffLetsSwipesPass() {
        NoScrollViewPager pager = new NoScrollViewPager(RuntimeEnvironment.getApplication());
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return 2;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }
        });
        long now = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0);

        pager.setNoScroll(true);
        assertFalse(pager.onInterceptTouchEvent(down));
        assertFalse(pager.onTouchEvent(down));
        pager.setNoScroll(false);
        assertTrue(pager.onTouchEvent(down));
    }
}
