/*
 * Zooms and pans by scaling and translating the view itself, not its image matrix. Every event
 * goes first to the ScaleGestureDetector, whose onScale keeps scaleX and scaleY between 1 and
 * MAX_SCALE. After that, a single finger pans while the picture is zoomed. The gesture flag, set
 * by a second finger or by a pan, means ImageView sees the rest of that touch sequence only as a
 * cancel.
 */
package com.prilano.imlibrary.chat.view.photo;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * An ImageView that two fingers zoom (up to four times) and one finger moves while it is zoomed.
 * A tap and a long press still reach its click listeners; a pinch or a move is no click.
 */
public class PhotoView extends ImageView {

    private static final float MAX_SCALE = 4f;

    private final ScaleGestureDetector scaleDetector;
    private float lastX, lastY;
    private boolean gesture;

    public PhotoView(Context context) {
        this(context, null);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Clamped both ways: scale 3 with factor 1.5 gives 4.5 and stops at 4, and scale
                // 1.2 with factor 0.5 gives 0.6 and stops at 1.
                float scale = Math.max(1f, Math.min(MAX_SCALE, getScaleX() * detector.getScaleFactor()));
                setScaleX(scale);
                setScaleY(scale);
                // Back at normal size, any pan is undone so the picture sits where it began.
                if (scale == 1f) {
                    setTranslationX(0);
                    setTranslationY(0);
                }
                return true;
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        boolean zoomed = getScaleX() > 1f;
        // While zoomed the pager and the drag-to-close container leave the touches to the picture.
        getParent().requestDisallowInterceptTouchEvent(zoomed || event.getPointerCount() > 1);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A new touch starts as a possible click.
                gesture = false;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                gesture = true;
                break;
            case MotionEvent.ACTION_MOVE:
                // Panning waits while a pinch is in progress, so the two gestures do not fight.
                if (zoomed && event.getPointerCount() == 1 && !scaleDetector.isInProgress()) {
                    // Raw screen coordinates are used because event.getX is relative to this view,
                    // which moves as it is translated.
                    setTranslationX(getTranslationX() + event.getRawX() - lastX);
                    setTranslationY(getTranslationY() + event.getRawY() - lastY);
                    // Movement adds up per event: dx 0.5 and dy 0.3 make 0.8 and can still be a
                    // click, while 2 pixels make it a pan.
                    gesture |= Math.abs(event.getRawX() - lastX) + Math.abs(event.getRawY() - lastY) > 1;
                }
                break;
        }
        // Updated on every event, the down included, so the first move measures from the down
        // point.
        lastX = event.getRawX();
        lastY = event.getRawY();
        if (gesture) {
            // A copy turned into a cancel lets ImageView drop a pending tap or long press, so no
            // click fires after a pinch or pan.
            MotionEvent cancel = MotionEvent.obtain(event);
            cancel.setAction(MotionEvent.ACTION_CANCEL);
            super.onTouchEvent(cancel);
            cancel.recycle();
            return true;
        }
        return super.onTouchEvent(event);
    }
}
