/*
 * Turns touches on LinkSpan text into click and long-press calls. A press on a span records the
 * time, keeps that span and schedules a runnable that calls onLongClick after 500 ms. A lift on a
 * span cancels the runnable and calls onClick if less than 500 ms passed. A lift, cancel or press
 * off any span clears the selection and goes on to LinkMovementMethod. The span and the widget sit
 * in fields shared by onTouchEvent and the runnable.
 */
package com.prilano.imlibrary.chat.utils;

import android.os.Handler;
import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.view.MotionEvent;
import android.widget.TextView;

import span.LinkSpan;

public class MyLinkMovementMethod extends LinkMovementMethod {
    Handler mHandler = new Handler();
    private long lastClickTime;

    LinkSpan textLinkClickableSpan;
    private static final long CLICK_DELAY = 500;

    /**
     * Runs on the handler's thread only when posted from a press over a span, by which time
     * mWidget and textLinkClickableSpan were set for that press.
     */
    Runnable longPressRunnable = new Runnable() {
        @Override
        public void run() {
            textLinkClickableSpan.onLongClick(mWidget);
        }
    };
    TextView mWidget;

    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {

        int action = event.getAction();

        // Stored on every event so the delayed long-press runnable can pass the widget that was
        // touched.
        mWidget = widget;
        // A touch that ends, on the link or off it, or is cancelled is no long press.
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            mHandler.removeCallbacks(longPressRunnable);
        }
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_DOWN) {
            // Maps the touch point to a character offset: remove padding, add scroll, then ask the
            // layout. For example, x=100 with left padding 16 and scrollX 0 gives 84.
            int x = (int) event.getX();
            int y = (int) event.getY();

            x -= widget.getTotalPaddingLeft();
            y -= widget.getTotalPaddingTop();

            x += widget.getScrollX();
            y += widget.getScrollY();

            Layout layout = widget.getLayout();
            int line = layout.getLineForVertical(y);
            int off = layout.getOffsetForHorizontal(line, (float) x);

            // An empty range at the offset returns spans covering that character; when several
            // overlap, only the first is used.
            LinkSpan[] link = buffer.getSpans(off, off, LinkSpan.class);
            if (link.length != 0) {

                LinkSpan span = link[0];

                if (action == MotionEvent.ACTION_UP) {// 抬起
                    // 消除长按事件
                    mHandler.removeCallbacks(longPressRunnable);
                    // 未到长按时间则视为点击
                    if (System.currentTimeMillis() - lastClickTime < CLICK_DELAY) {
                        // Calls the span saved at the press, not the span under the lift, so a
                        // lift on another link still clicks the pressed one.
                        textLinkClickableSpan.onClick(widget);
                    }
                } else if (action == MotionEvent.ACTION_DOWN) {//按下
                    lastClickTime = System.currentTimeMillis();
                    textLinkClickableSpan = span;
                    mHandler.postDelayed(longPressRunnable, CLICK_DELAY);
                }
                // Consuming the event keeps LinkMovementMethod from running its own click handling
                // for this span.
                return true;
            } else {
                Selection.removeSelection(buffer);
            }
        }
        return super.onTouchEvent(widget, buffer, event);
    }

}
