/*
 * Static helper with no instances that writes the message and throwable to Android's warning-level
 * log under the given tag.
 */
package com.ironsource.adqualitysdk.sdk.touch;

import android.util.Log;

/** Logs an error of the monitor that it recovers from. */
final class ErrorLogger {

    private ErrorLogger() {
    }

    static void log(String tag, String message, Throwable throwable) {
        Log.w(tag, message, throwable);
    }
}
