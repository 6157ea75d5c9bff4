/*
 * Wraps a view's touch handling. attach reads the current OnTouchListener by reflection from
 * View's mListenerInfo, then installs a Hook that calls the callback first and passes the event on
 * to that earlier listener. Only one hook is kept per view.
 */
package com.ironsource.adqualitysdk.sdk.touch;

import android.view.MotionEvent;
import android.view.View;

import java.lang.reflect.Field;

/**
 * Puts a touch callback in front of a view's own touch listener: the callback sees each touch,
 * then the listener that the view had (if any) handles it as before.
 */
final class ViewTouchHelper {

    private ViewTouchHelper() {
    }

    static void attach(View view, TouchEventChain.TouchCallback callback) {
        View.OnTouchListener previous = currentListener(view);
        // If the view is already hooked, the hook's own earlier listener is kept, so attaching
        // twice replaces the callback instead of nesting hooks and calling the old callback too.
        if (previous instanceof Hook) {
            previous = ((Hook) previous).previous;
        }
        view.setOnTouchListener(new Hook(callback, previous));
    }

    /** The view keeps its touch listener in its hidden ListenerInfo; null where there is none. */
    private static View.OnTouchListener currentListener(View view) {
        try {
            Field infoField = View.class.getDeclaredField("mListenerInfo");
            infoField.setAccessible(true);
            Object info = infoField.get(view);
            // mListenerInfo stays null until some listener is set on the view, which means there
            // is no touch listener to keep.
            if (info == null) {
                return null;
            }
            Field listenerField = info.getClass().getDeclaredField("mOnTouchListener");
            listenerField.setAccessible(true);
            return (View.OnTouchListener) listenerField.get(info);
        } catch (ReflectiveOperationException | RuntimeException e) {
            ErrorLogger.log("ViewTouchHelper", "cannot read the view's touch listener", e);
            return null;
        }
    }

    private static final class Hook implements View.OnTouchListener {
        private final TouchEventChain.TouchCallback callback;
        private final View.OnTouchListener previous;

        Hook(TouchEventChain.TouchCallback callback, View.OnTouchListener previous) {
            this.callback = callback;
            this.previous = previous;
        }

        @Override
        public boolean onTouch(View view, MotionEvent event) {
            // The callback's result is ignored; only the earlier listener decides whether the
            // touch is consumed. With no earlier listener this returns false, so the view's own
            // onTouchEvent still runs.
            callback.onTouch(TouchEventChain.getInstance(), view, event);
            return previous != null && previous.onTouch(view, event);
        }
    }
}
