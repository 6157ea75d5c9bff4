/*
 * Process-wide singleton that stores the event time of the latest handled touch, so the next
 * TouchState can carry it as its previous tap. Every read and write synchronizes on the instance.
 */
package com.ironsource.adqualitysdk.sdk.touch;

import android.view.MotionEvent;
import android.view.View;

/**
 * The chain of recorded touches: keeps the time of the latest one, which becomes the previous tap
 * of the next.
 */
final class TouchEventChain {
    /** Told of each touch on a hooked view. */
    interface TouchCallback {
        /**
         * ViewTouchHelper's hook always passes the singleton here and ignores the result.
         */
        boolean onTouch(TouchEventChain touchEventChain, View view, MotionEvent motionEvent);
    }

    private static TouchEventChain instance;

    /**
     * -1 until the first handle call, which matches TouchState's value for no previous tap.
     */
    private long previousTapTs = -1L;

    static synchronized TouchEventChain getInstance() {
        if (instance == null) {
            instance = new TouchEventChain();
        }
        return instance;
    }

    synchronized long getPreviousTapTs() {
        return previousTapTs;
    }

    synchronized void handle(TouchState touchState) {
        previousTapTs = touchState.eventTs;
    }
}
