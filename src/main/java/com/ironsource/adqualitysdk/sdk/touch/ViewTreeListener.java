/*
 * Callback pair for root-view changes; RootViews calls both synchronously on the thread that
 * changed the window list, after the change.
 */
package com.ironsource.adqualitysdk.sdk.touch;

import android.view.View;

/** Told by {@link OverlayRegistry} of each root view that a window adds or removes. */
interface ViewTreeListener {
    void onViewAdded(View view);

    void onViewRemoved(View view);
}
