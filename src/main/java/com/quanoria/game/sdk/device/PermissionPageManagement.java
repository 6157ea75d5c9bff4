/*
 * Starts the system settings screen that shows this app's details, from the given activity.
 */
package com.quanoria.game.sdk.device;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

/**
 * Opens this app's page in the system settings, where the user grants or takes back its permissions.
 */
public class PermissionPageManagement {

    public static void goToSetting(Activity activity) {
        // The "package" scheme with the app's own package name builds the Uri that this settings
        // action expects.
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", activity.getPackageName(), null));
        activity.startActivity(intent);
    }
}
