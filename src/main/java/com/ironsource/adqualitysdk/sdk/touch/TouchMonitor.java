package com.ironsource.adqualitysdk.sdk.touch;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * Singleton monitor that intercepts touch events across the view hierarchy.
 * <p>
 * Maintains a {@link WeakHashMap}-based set of overlay views and a {@link ViewTreeListener}
 * that hooks view groups as they are added. Keeps the latest touch in a {@link TouchState}.
 * </p>
 */
public final class TouchMonitor {
    private Map<RelativeLayout, Object> overlayViews = new WeakHashMap<>();
    /** Listener that fires when the view hierarchy changes, hooking new view groups for touch tracking. */
    private ViewTreeListener overlayListener;
    /** The current touch state. */
    private TouchState touchState = new TouchState(-1, -1, -1L, -1L);

    private static TouchMonitor instance;

    /**
     * Returns the singleton {@link TouchMonitor}, creating it on first access.
     *
     * @return The singleton instance
     */
    public static synchronized TouchMonitor getInstance() {
        if (instance == null) {
            instance = new TouchMonitor();
        }
        return instance;
    }

    /**
     * Returns the current touch state.
     *
     * @return The current touch state
     */
    public synchronized TouchState getTouchState() {
        return touchState;
    }

    private TouchMonitor() {
    }

    private static void registerTouchHandler(View view, TouchEventChain.TouchCallback callback) {
        ViewTouchHelper.attach(view, callback);
    }

    /**
     * Walks up the ancestor chain of {@code child} until it reaches a view whose parent is
     * {@code ancestor} and returns the view one step below it on that path ({@code child}
     * itself if its parent is {@code ancestor}). If {@code ancestor} is never reached, the
     * topmost view group of the chain is returned.
     */
    private static ViewGroup findChildOfAncestor(ViewGroup ancestor, ViewGroup child) {
        if (child == null) {
            return ancestor;
        }
        ViewGroup current = child;
        ViewGroup previous = child;
        do {
            ViewParent parent = current.getParent();
            if (parent == ancestor) {
                if (previous != current) {
                    return previous;
                }
                return current;
            }
            if (!(parent instanceof ViewGroup)) {
                return current;
            }
            previous = current;
            current = (ViewGroup) parent;
        } while (current != null);
        return current;
    }

    private synchronized void setTouchState(TouchState touchState) {
        this.touchState = touchState;
    }

    /**
     * Copies {@code ev} and hands the copy to the task executor for processing.
     *
     * @param ev The touch event to dispatch
     */
    final void dispatchTouch(MotionEvent ev) {
        try {
            final MotionEvent copy = MotionEvent.obtain(ev);
            TaskExecutor.execute(new EventBase() {
                public void run() {
                    TouchState touchState;
                    switch (copy.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                        case MotionEvent.ACTION_UP:
                            touchState = new TouchState((int) copy.getX(), (int) copy.getY(), copy.getEventTime() | 1, TouchEventChain.getInstance().getPreviousTapTs());
                            break;
                        default:
                            touchState = null;
                            break;
                    }
                    if (touchState != null) {
                        setTouchState(touchState);
                        TouchEventChain.getInstance().handle(touchState);
                    }
                    copy.recycle();
                }
            });
        } catch (Throwable th) {
            ErrorReporter.report(decryptString("", Color.alpha(0) + 1).intern(), decryptString("", -MotionEvent.axisFromString("")).intern(), th, false);
        }
    }

    /**
     * Removes all overlay views added by this monitor from their parent view groups
     * and unregisters the overlay listener from {@link OverlayRegistry}.
     */
    public synchronized void clearOverlays() {
        if (overlayListener != null) {
            for (ViewGroup overlay : overlayViews.keySet()) {
                ViewParent parent = overlay.getParent();
                if (parent instanceof ViewGroup) {
                    ((ViewGroup) parent).removeView(overlay);
                }
            }
            overlayViews.clear();
            OverlayRegistry.getInstance().unregister(overlayListener);
            overlayListener = null;
        }
    }

    /**
     * Registers a {@link ViewTreeListener} with {@link OverlayRegistry} that watches for
     * newly added view groups and hooks them for touch monitoring.
     */
    public synchronized void startMonitoring() {
        if (overlayListener == null) {
            overlayListener = new ViewTreeListener() {
                @Override
                public final void onViewAdded(View view) {
                    if (SdkSettings.getInstance().isEnabled()) {
                        clearOverlays();
                    } else if (view instanceof ViewGroup) {
                        ViewGroup viewGroup = (ViewGroup) view;
                        if (viewGroup.getContext() instanceof Activity) {
                            viewGroup = TouchMonitor.findChildOfAncestor(viewGroup, (ViewGroup) ((Activity) viewGroup.getContext()).findViewById(android.R.id.content));
                        }
                        checkGroup(viewGroup, createLayoutListener(viewGroup));
                    }
                }

                @Override
                public final void onViewRemoved(View view) {
                }
            };
            OverlayRegistry.getInstance().register(overlayListener);
        }
    }

    private View.OnLayoutChangeListener createLayoutListener(final ViewGroup viewGroup) {
        return new View.OnLayoutChangeListener() {
            // Key words of the block cipher used by decodeBlockString
            private static final char KEY_0 = '\u309f';
            private static final char KEY_1 = '\u4562';
            private static final char KEY_2 = '\u4ed7';
            private static final char KEY_3 = '\u010d';

            /** Decodes {@code encoded} two chars at a time over 16 rounds and keeps the first {@code length} chars. */
            private String decodeBlockString(String encoded, int length) {
                char[] input = (encoded != null) ? encoded.toCharArray() : null;
                synchronized (BlockCipherState.lock) {
                    char[] output = new char[input.length];
                    BlockCipherState.index = 0;
                    char[] block = new char[2];
                    while (BlockCipherState.index < input.length) {
                        int position = BlockCipherState.index;
                        block[0] = input[position];
                        block[1] = input[position + 1];
                        int sum = 58224;
                        for (int round = 0; round < 16; round++) {
                            char high = block[1];
                            char low = block[0];
                            char decodedHigh = (char) (high - (low + sum ^ (low << 4) + KEY_2 ^ (low >>> 5) + KEY_3));
                            block[1] = decodedHigh;
                            int mixed = decodedHigh + sum ^ (decodedHigh << 4) + KEY_0;
                            block[0] = (char) (low - ((decodedHigh >>> 5) + KEY_1 ^ mixed));
                            sum -= 40503;
                        }
                        position = BlockCipherState.index;
                        output[position] = block[0];
                        output[position + 1] = block[1];
                        BlockCipherState.index = position + 2;
                    }
                    return new String(output, 0, length);
                }
            }

            @Override
            public final void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                if (SdkSettings.getInstance().isEnabled() || overlayListener == null) {
                    return;
                }
                try {
                    checkGroup(viewGroup, this);
                } catch (Throwable th) {
                    ErrorReporter.report(decodeBlockString("", MotionEvent.axisFromString("") + 27).intern(), decodeBlockString("", 23 - (ViewConfiguration.getWindowTouchSlop() >> 8)).intern(), th, false);
                }
            }
        };
    }

    /**
     * Checks whether the given view group should be monitored or overlay-protected.
     * <ul>
     *   <li>If the Activity is blocked and no overlay exists yet, add an invisible overlay.</li>
     *   <li>If the Activity is monitored, hook child views for touch tracking.</li>
     * </ul>
     */
    private void checkGroup(ViewGroup viewGroup, View.OnLayoutChangeListener onLayoutChangeListener) {
        if (viewGroup == null || hasOnlyTextChildren(viewGroup)) {
            return;
        }
        Activity activity = ActivityResolver.resolve(viewGroup);
        if (ActivityPolicy.getInstance().isBlocked(activity)) {
            if (viewGroup.findViewById(160766228) == null) {
                addOverlay(viewGroup, onLayoutChangeListener);
            }
        } else if (ActivityPolicy.getInstance().isMonitored(activity)) {
            hookChildren(viewGroup, onLayoutChangeListener);
        }
    }

    private static boolean hasOnlyTextChildren(ViewGroup viewGroup) {
        try {
            if (viewGroup.getChildCount() == 0) {
                return false;
            }
            for (int i = 0; i < viewGroup.getChildCount(); i++) {
                if (!(viewGroup.getChildAt(i) instanceof TextView)) {
                    return false;
                }
            }
            return true;
        } catch (Throwable th) {
            ErrorLogger.log(decryptString("", 1 - (ViewConfiguration.getMaximumDrawingCacheSize() >> 24)).intern(), decryptString("", -MotionEvent.axisFromString("")).intern(), th);
            return false;
        }
    }

    private void addOverlay(final ViewGroup viewGroup, View.OnLayoutChangeListener onLayoutChangeListener) {
        RelativeLayout overlay = new TouchInterceptLayout(this, viewGroup.getContext());
        overlay.setAlpha(0.0f);
        synchronized (this) {
            overlayViews.put(overlay, new Object());
        }
        overlay.setId(160766228);
        new Handler(Looper.getMainLooper()).post(new OverlayAttachTask(viewGroup, overlay, onLayoutChangeListener));
    }

    private void hookChildren(final ViewGroup viewGroup, final View.OnLayoutChangeListener onLayoutChangeListener) {
        final TouchEventChain.TouchCallback touchCallback = new TouchEventChain.TouchCallback() {
            @Override
            public final boolean onTouch(TouchEventChain touchEventChain, View view, MotionEvent motionEvent) {
                dispatchTouch(motionEvent);
                return true;
            }
        };
        new Handler(Looper.getMainLooper()).post(new DeferredTask() {
            @Override
            public final void run() {
                TouchMonitor.registerTouchHandler(viewGroup, touchCallback);
                for (int i = 0; i < viewGroup.getChildCount(); i++) {
                    View child = viewGroup.getChildAt(i);
                    if (child instanceof ViewGroup) {
                        hookChildren((ViewGroup) child, onLayoutChangeListener);
                    } else {
                        TouchMonitor.registerTouchHandler(child, touchCallback);
                    }
                }
                viewGroup.removeOnLayoutChangeListener(onLayoutChangeListener);
                viewGroup.addOnLayoutChangeListener(onLayoutChangeListener);
            }
        });
    }

    private static long cipherKey = 3155490092417754457L;

    private static String decryptString(String encoded, int key) {
        char[] ca = (encoded != null) ? encoded.toCharArray() : null;
        synchronized (DecodeStateHolder.lock) {
            char[] decoded = DecodeStateHolder.decodeChars(cipherKey, ca, key);
            decoded = decodeBuffer(decoded, cipherKey);
            return new String(decoded, 4, decoded.length - 4);
        }
    }

    private static char[] decodeBuffer(char[] buffer, long key) {
        for (DecodeStateHolder.position = 4; DecodeStateHolder.position < buffer.length; DecodeStateHolder.position++) {
            DecodeStateHolder.offset = DecodeStateHolder.position - 4;
            buffer[DecodeStateHolder.position] = (char) (int) (buffer[DecodeStateHolder.position] ^ buffer[DecodeStateHolder.position % 4] ^ (DecodeStateHolder.offset * key));
        }
        return buffer;
    }
}
