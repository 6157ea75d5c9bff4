/*
 * Sends the user to the app's system settings page and reports whether that page could be opened.
 */
package com.prilano.imlibrary.chat.utils.permission;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

public class PermissionUtils {

    public interface OpenSettingListener {
        void onSuccess();

        void onFail();
    }

    /** Opens the app's page of the system settings, where the user grants what was refused. */
    public static void goManage(Context context, OpenSettingListener listener) {
        try {
            context.startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                    Uri.fromParts("package", context.getPackageName(), null)));
            // Success only means the page opened, not that anything was granted.
            listener.onSuccess();
        } catch (RuntimeException e) {
            // ActivityNotFoundException lands here when no activity handles the settings intent.
            listener.onFail();
        }
    }
}
