/*
 * Uses ViewDragHelper for the drag. tryCaptureView refuses every direct capture, so only a drag
 * from the left edge, reported through onEdgeDragStarted, captures the content view. On release
 * the view settles either off to the right or back at 0, and computeScroll keeps that animation
 * going. When the helper goes idle with the view at full width, the listener runs and then
 * popBackStack. attachToFragment must come before any drag, because the callbacks use content and
 * fragment.
 */
package com.prilano.imlibrary.chat.view.swipeback;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import androidx.customview.widget.ViewDragHelper;
import androidx.fragment.app.Fragment;

/**
 * Holds a page's view so that dragging it from the left edge past a third of the width closes the page:
 * the listener hears it, then the page leaves its fragment manager's back stack.
 */
public class SwipeBackLayout extends FrameLayout {

    public interface SwipeBackListener {
        void onSwipeBack();
    }

    private final ViewDragHelper dragHelper;
    private Fragment fragment;
    private View content;
    private SwipeBackListener listener;

    public SwipeBackLayout(Context context) {
        super(context);
        dragHelper = ViewDragHelper.create(this, new ViewDragHelper.Callback() {
            @Override
            public boolean tryCaptureView(View child, int pointerId) {
                // No direct capture: a touch in the middle of the page starts nothing; only the
                // left-edge drag below does.
                return false;
            }

            @Override
            public void onEdgeDragStarted(int edgeFlags, int pointerId) {
                // Captures content even when the finger is not on it, since the drag began at the
                // edge.
                dragHelper.captureChildView(content, pointerId);
            }

            @Override
            public int getViewHorizontalDragRange(View child) {
                return getWidth();
            }

            @Override
            public int clampViewPositionHorizontal(View child, int left, int dx) {
                // Keeps the page between 0 and the full width: with width 1080, a left of -20
                // becomes 0 and 1200 becomes 1080.
                return Math.max(0, Math.min(left, getWidth()));
            }

            @Override
            public void onViewReleased(View child, float xvel, float yvel) {
                // Integer third of the width. With width 1080, a left of 400 settles off screen at
                // 1080 and a left of 300 settles back at 0. Fling speed is not considered.
                dragHelper.settleCapturedViewAt(child.getLeft() > getWidth() / 3 ? getWidth() : 0, 0);
                invalidate();
            }

            @Override
            public void onViewDragStateChanged(int state) {
                // Only a settle that ended at the full width closes the page; a settle back to 0
                // also ends idle but fails this test.
                if (state == ViewDragHelper.STATE_IDLE && content.getLeft() > 0 && content.getLeft() >= getWidth()) {
                    if (listener != null) listener.onSwipeBack();
                    // The listener hears the swipe before the back stack is popped.
                    fragment.getParentFragmentManager().popBackStack();
                }
            }
        });
        dragHelper.setEdgeTrackingEnabled(ViewDragHelper.EDGE_LEFT);
    }

    public void attachToFragment(Fragment fragment, View view) {
        this.fragment = fragment;
        content = view;
        addView(view);
    }

    public void setISwipeBackListener(SwipeBackListener listener) {
        this.listener = listener;
    }

    /** Puts the page back in place. */
    public void reset() {
        // Moves the page by minus its left, for example -1080 from 1080, so it lands at 0 without
        // a layout pass.
        if (content != null) content.offsetLeftAndRight(-content.getLeft());
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return dragHelper.shouldInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        dragHelper.processTouchEvent(event);
        // Always true, so the helper gets every event of the gesture after the intercept.
        return true;
    }

    @Override
    public void computeScroll() {
        // continueSettling moves the view one step and stays true until it arrives; each redraw
        // calls computeScroll again for the next step.
        if (dragHelper.continueSettling(true)) postInvalidateOnAnimation();
    }
}
