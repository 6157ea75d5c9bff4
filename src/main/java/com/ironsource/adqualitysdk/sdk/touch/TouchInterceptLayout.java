package com.ironsource.adqualitysdk.sdk.touch;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

/**
 * Transparent {@link RelativeLayout} overlay that intercepts touch events on blocked Activities.
 * <p>
 * Forwards every intercepted touch to {@link TouchMonitor#dispatchTouch(MotionEvent)}
 * and then delegates to the default interception.
 * </p>
 */
final class TouchInterceptLayout extends RelativeLayout {

    private TouchMonitor owner;

    TouchInterceptLayout(TouchMonitor touchMonitor, Context context) {
        super(context);
        this.owner = touchMonitor;
    }

    /**
     * Forwards the touch event to the owning {@link TouchMonitor} for recording.
     *
     * @param ev The touch event
     * @return {@code true} if the event should not be dispatched to descendant views
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        owner.dispatchTouch(ev);
        return super.onInterceptTouchEvent(ev);
    }
}
