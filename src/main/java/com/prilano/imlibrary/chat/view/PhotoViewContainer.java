/*
 * Lets the user drag the held page downward and reports progress through a RecordProgressListener.
 * onInterceptTouchEvent watches touches meant for the child and takes over the gesture once one
 * finger moves down past the slop, and more down than sideways. onTouchEvent then moves the first
 * child by translationY and decides on release. downX, downY and dragging are shared by both
 * methods, which is why each of them records the down point.
 */
package com.prilano.imlibrary.chat.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.prilano.imlibrary.chat.base.RecordProgressListener;

/**
 * Holds a page that a drag down moves away: while it moves, the listener hears onUpdate(1, the
 * part left, the part dragged: 0 to 1 of the height); released past a quarter of the height it
 * hears onFinish, otherwise the page goes back and onUpdate(0, 1, 0).
 */
public class PhotoViewContainer extends FrameLayout {

    /**
     * Pixels a finger must travel before a move counts as a drag, scaled for the screen's density.
     */
    private final int touchSlop;
    private RecordProgressListener dragListener;
    private float downX, downY;
    private boolean dragging;

    public PhotoViewContainer(Context context) {
        this(context, null);
    }

    public PhotoViewContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setOnDragChangeListener(RecordProgressListener listener) {
        dragListener = listener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                // Each new touch starts as no drag, so a finished gesture leaves nothing behind.
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = event.getY() - downY;
                // Worked out again on every move from the down point. With a slop of 8, dy 20 and
                // dx 5 is a drag, but dy 20 and dx 30 is not, so mostly sideways swipes stay with
                // the child. A second finger also ends the drag.
                dragging = event.getPointerCount() == 1 && dy > touchSlop && dy > Math.abs(event.getX() - downX);
                break;
        }
        // Once this returns true the child gets ACTION_CANCEL and the rest of the gesture comes to
        // onTouchEvent.
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        View page = getChildAt(0);
        // Upward movement counts as 0, so the page never rises above where it started.
        float dy = Math.max(0, event.getY() - downY);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                // Reached only when no child took the down; returning true keeps the rest of the
                // gesture here.
                return true;
            case MotionEvent.ACTION_MOVE:
                // Without an intercept, a move must still pass the slop before the page follows
                // it.
                if (!dragging && dy <= touchSlop) {
                    return true;
                }
                dragging = true;
                page.setTranslationY(dy);
                // Share of the height dragged, capped at 1. Height 1000 and dy 250 give 0.25, so
                // the listener hears onUpdate(1, 0.75, 0.25).
                float part = Math.min(1f, dy / getHeight());
                if (dragListener != null) {
                    dragListener.onUpdate(1, 1 - part, part);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Cancel is judged like up. With height 1000 the drag must go beyond 250; exactly
                // 250 sends the page back.
                boolean finished = dragging && dy > getHeight() / 4f;
                dragging = false;
                // With no listener even a long drag takes the else branch, so the page goes back.
                if (dragListener != null && finished) {
                    dragListener.onFinish();
                } else if (page.getTranslationY() != 0) {
                    page.animate().translationY(0);
                    if (dragListener != null) {
                        dragListener.onUpdate(0, 1, 0);
                    }
                }
                return true;
        }
        return true;
    }
}
