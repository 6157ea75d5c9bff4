/*
 * Checks the external storage state: a removed, shared or read-only card gives false.
 */
package com.prilano.imlibrary.chat.utils;

import android.os.Environment;

public class CommonUtils {

    /** Whether the external storage, where recordings go, is there. */
    public static boolean isExitsSdcard() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }
}
