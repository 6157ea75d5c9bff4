/*
 * Runnable that adds the overlay to the view group at full size and re-registers the group's
 * layout-change listener. The group, overlay and listener are fixed at construction, and run
 * touches views, so it has to run on the main thread.
 */
package com.ironsource.adqualitysdk.sdk.touch;

import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

/** Puts the overlay over the whole view group and has the group's layout changes checked again. */
final class OverlayAttachTask implements Runnable {
    private final ViewGroup viewGroup;
    private final RelativeLayout overlay;
    private final View.OnLayoutChangeListener onLayoutChangeListener;

    OverlayAttachTask(ViewGroup viewGroup, RelativeLayout overlay, View.OnLayoutChangeListener onLayoutChangeListener) {
        this.viewGroup = viewGroup;
        this.overlay = overlay;
        this.onLayoutChangeListener = onLayoutChangeListener;
    }

    @Override
    public void run() {
        viewGroup.addView(overlay, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Removing before adding means a repeated run leaves one registration of the listener
        // rather than two.
        viewGroup.removeOnLayoutChangeListener(onLayoutChangeListener);
        viewGroup.addOnLayoutChangeListener(onLayoutChangeListener);
    }
}
