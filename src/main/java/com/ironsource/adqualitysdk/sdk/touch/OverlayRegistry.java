/*
 * Lazily created singleton that reports root views added to or removed from the app's windows to
 * registered ViewTreeListeners. register first installs the watcher: watchWindows reads
 * WindowManagerGlobal's mViews by reflection and replaces it with a RootViews copy, whose add and
 * remove(int) notify every listener after the change. A reflection failure is only logged, so
 * listeners stay registered but are never called.
 */
package com.ironsource.adqualitysdk.sdk.touch;

import android.view.View;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Tells its listeners of each root view that a window of the app adds or removes. Android has no
 * call for that: the registry swaps the window manager's hidden list of root views for one that
 * tells it of each change.
 */
final class OverlayRegistry {
    private static OverlayRegistry instance;

    /**
     * Copy-on-write so RootViews can iterate while another thread registers or unregisters,
     * without a ConcurrentModificationException; each loop sees a snapshot.
     */
    private final List<ViewTreeListener> listeners = new CopyOnWriteArrayList<>();

    static synchronized OverlayRegistry getInstance() {
        if (instance == null) {
            instance = new OverlayRegistry();
        }
        return instance;
    }

    void register(ViewTreeListener listener) {
        // Runs on every registration; the instanceof check in watchWindows keeps repeated calls
        // from wrapping the list twice.
        watchWindows();
        listeners.add(listener);
    }

    void unregister(ViewTreeListener listener) {
        listeners.remove(listener);
    }

    @SuppressWarnings("unchecked")
    private synchronized void watchWindows() {
        try {
            Class<?> globalClass = Class.forName("android.view.WindowManagerGlobal");
            Object global = globalClass.getMethod("getInstance").invoke(null);
            Field viewsField = globalClass.getDeclaredField("mViews");
            viewsField.setAccessible(true);
            Object views = viewsField.get(global);
            if (!(views instanceof RootViews)) {
                // Views already in the list are copied into the wrapper but not reported;
                // listeners hear only of later changes.
                viewsField.set(global, new RootViews((Collection<View>) views));
            }
        } catch (ReflectiveOperationException | RuntimeException e) {
            ErrorLogger.log("OverlayRegistry", "cannot watch the windows", e);
        }
    }

    private final class RootViews extends ArrayList<View> {
        RootViews(Collection<View> views) {
            super(views);
        }

        @Override
        public boolean add(View view) {
            // Listeners are told after the view is in the list, on whatever thread added it, and
            // the list's own result is returned unchanged.
            boolean added = super.add(view);
            for (ViewTreeListener listener : listeners) {
                listener.onViewAdded(view);
            }
            return added;
        }

        @Override
        public View remove(int index) {
            // super.remove throws on a bad index before any listener is called; otherwise
            // listeners get the view that was removed.
            View view = super.remove(index);
            for (ViewTreeListener listener : listeners) {
                listener.onViewRemoved(view);
            }
            return view;
        }
    }
}
