/*
 * Stand-in for ironSource's IntegrationHelper (the SDK is on no registry): it checks that the app's manifest asks
 * for the network permissions that ads need, and logs each check.
 */
package com.ironsource.mediationsdk.integration;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.util.Log;

import java.util.Arrays;
import java.util.List;

public class IntegrationHelper {

    private static final String TAG = "IntegrationHelper";

    public static void validateIntegration(Activity activity) {
        String[] requested = null;
        try {
            requested = activity.getPackageManager().getPackageInfo(activity.getPackageName(),
                    PackageManager.GET_PERMISSIONS).requestedPermissions;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "The app's package is not installed", e);
        }
        List<String> declared = requested == null ? List.of() : Arrays.asList(requested);
        // Only these two permissions are checked here; ironSource's helper also checks its
        // adapters and manifest entries.
        for (String permission : new String[] {Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE}) {
            Log.i(TAG, permission + " - " + (declared.contains(permission) ? "VERIFIED" : "MISSING"));
        }
    }
}
