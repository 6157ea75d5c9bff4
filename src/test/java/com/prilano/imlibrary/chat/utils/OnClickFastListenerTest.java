/*
 * Robolectric tests for helpers of the chat and emoji keyboard views. Each test builds its views
 * on the test application context and checks one visible result. They cover OnClickFastListener's
 * per-view throttle, NoScrollViewPager's scroll switch, Util.highlight with a search text that is
 * a regular-expression metacharacter, MyLinkMovementMethod's handling of a touch that leaves its
 * link, and SkewedViewGroup's measured width.
 */
package com.prilano.imlibrary.chat.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import com.prilano.imlibrary.emojikeyboard.widget.NoScrollViewPager;
import com.prilano.imlibrary.emojikeyboard.widget.SkewedViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import span.LinkSpan;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class OnClickFastListenerTest {

    @Test
    public void repeatClicksOnOneViewWithinTheIntervalAreIgnored() throws Exception {
        List<Integer> clicks = new ArrayList<>();
        // The interval given here is 100, and the 150 ms sleep below is enough to clear it;
        // onFastClick only sees the clicks that pass the throttle.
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

        // Trace: a is counted, the second a is dropped, and b is counted as a different view. a
        // counts again right after b, so the throttle compares against the last clicked view.
        // After the 150 ms wait a counts once more, giving ids 1, 2, 1, 1.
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
        // Two pages give the pager content to scroll. ViewPager leaves a touch unhandled when it
        // has no adapter or no pages, which would hide the difference the last assertion checks.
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

        // With scrolling off, the pager neither intercepts nor consumes the down event, so the
        // event stays with its children or its parent; turning scrolling back on makes the pager
        // consume the same event.
        pager.setNoScroll(true);
        assertFalse(pager.onInterceptTouchEvent(down));
        assertFalse(pager.onTouchEvent(down));
        pager.setNoScroll(false);
        assertTrue(pager.onTouchEvent(down));
    }

    @Test
    public void highlightTakesTheSearchTextAsItIs() {
        // As a regular expression "[" would be an unclosed character class, so one colour span
        // over "a[b" shows the search text is matched literally.
        SpannableString text = Util.highlight(RuntimeEnvironment.getApplication(), "a[b", "[", Color.RED, 1, 2);
        assertEquals(1, text.getSpans(0, 3, ForegroundColorSpan.class).length);
    }

    @Test
    public void aTouchThatEndsOffTheLinkIsNoLongPress() {
        List<String> heard = new ArrayList<>();
        SpannableString text = new SpannableString("go there and back");
        text.setSpan(new LinkSpan() {
            @Override
            public void onClick(View widget) {
                heard.add("click");
            }

            @Override
            public void onLongClick(View widget) {
                heard.add("long press");
            }
        }, 0, 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        TextView view = new TextView(RuntimeEnvironment.getApplication());
        view.setText(text);
        // Measuring and laying out at 1000 by 100 pixels gives the TextView a text layout, which
        // the movement method needs to turn touch coordinates into character offsets.
        view.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1000, 100);
        MyLinkMovementMethod links = new MyLinkMovementMethod();
        long now = SystemClock.uptimeMillis();
        // The down at x=1 lands on "go" under the span, while the up at x=990 is far past the end
        // of the single line of text.
        links.onTouchEvent(view, text, MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 5, 0));
        links.onTouchEvent(view, text, MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 990, 5, 0));
        // Running the main looper one second ahead lets any delayed long-press task fire; the
        // empty list shows that neither onClick nor onLongClick ran.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(List.of(), heard);
    }

    @Test
    public void skewedGroupIsAFifthWiderThanTheWidthItIsGiven() {
        SkewedViewGroup group = new SkewedViewGroup(RuntimeEnvironment.getApplication());
        // An exact width of 100 yields 120, that is 100 plus 100 / 5; the height limit of 50 plays
        // no part in the assertion.
        group.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(50, View.MeasureSpec.AT_MOST));
        assertEquals(120, group.getMeasuredWidth());
    }
}
