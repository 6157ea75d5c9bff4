/*
 * A utility with one static lookup and no instances.
 */
package com.ironsource.adqualitysdk.sdk.touch;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.view.View;
import android.view.ViewGroup;

/**
 * Finds the activity that owns a view: the context of its window's content, unwrapped. A window's
 * root view has a context of its own, so the content view is asked; null where none is an activity.
 */
final class ActivityResolver {

    private ActivityResolver() {
    }

    static Activity resolve(ViewGroup viewGroup) {
        View content = viewGroup.getRootView().findViewById(android.R.id.content);
        // Falls back to the group's own context when the window has no content view.
        Context context = (content != null ? content : viewGroup).getContext();
        // The loop stops at the first context that is not a wrapper and then returns null, since
        // no Activity was found along the chain.
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }
}
