/*
 * Sends an error-level message to the log under LogUtils' tag.
 */
package common;

import com.prilano.imlibrary.chat.utils.LogUtils;

public class ErrorLogger {

    public static void log(String message) {
        LogUtils.e(LogUtils.TAG, message);
    }
}
