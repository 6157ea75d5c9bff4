/*
 * Decides for each activity whether it is monitored or blocked, with one shared instance answering
 * both questions. For a non-null activity the two answers are exact opposites, and a null activity
 * is neither.
 */
package com.ironsource.adqualitysdk.sdk.touch;

import android.app.Activity;

/**
 * Which activities are watched, and how: the app's own (classes in its package) get their views
 * hooked; those of other code, such as an ad network's screens, are not touched and get the
 * invisible overlay instead.
 */
final class ActivityPolicy {
    private static ActivityPolicy instance;

    static synchronized ActivityPolicy getInstance() {
        if (instance == null) {
            instance = new ActivityPolicy();
        }
        return instance;
    }

    boolean isBlocked(Activity activity) {
        return activity != null && !isMonitored(activity);
    }

    boolean isMonitored(Activity activity) {
        // The trailing dot stops package app.pkg from matching a class named app.pkgx.Screen.
        // app.pkg.MainActivity is monitored; lib.ads.AdActivity is blocked.
        return activity != null && activity.getClass().getName().startsWith(activity.getPackageName() + ".");
    }
}
