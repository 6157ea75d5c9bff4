/*
 * Static helper with no instances that writes the message and throwable to Android's error-level
 * log under the given tag, one level above ErrorLogger's warning.
 */
package com.ironsource.adqualitysdk.sdk.touch;

import android.util.Log;

/**
 * Reports an error of the monitor. There is no report server in this project, so the report
 * goes to the log whatever {@code important} says.
 */
final class ErrorReporter {

    private ErrorReporter() {
    }

    static void report(String tag, String message, Throwable throwable, boolean important) {
        Log.e(tag, message, throwable);
    }
}
