/*
 * requestPermissions first checks which permissions are missing and answers at once when none are.
 * Otherwise it registers a one-off launcher in the activity's result registry and launches it. It
 * then sorts the answer into granted, explained or denied.
 */
package com.prilano.imlibrary.chat.utils.permission;

import android.content.pm.PackageManager;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Asks the activity for the permissions it lacks and answers the listener with the outcome, through the
 * activity's result registry, so that no page has to pass the result on.
 */
public class PermissionRequest {
    /**
     * Counts requests across all instances, giving each launcher its own registry key.
     */
    private static int requests;
    private final FragmentActivity activity;

    public PermissionRequest(FragmentActivity activity) {
        this.activity = activity;
    }

    public void requestPermissions(String[] permissions, PermissionListener listener) {
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            listener.onGranted();
            return;
        }
        // A one-element array lets the callback reach the launcher it belongs to, so it can
        // unregister it.
        ActivityResultLauncher<String[]>[] launcher = new ActivityResultLauncher[1];
        // Registering by key, without a lifecycle owner, can be done at any time, but nothing
        // except the callback unregisters it.
        launcher[0] = activity.getActivityResultRegistry().register("permission_request_" + requests++,
                new ActivityResultContracts.RequestMultiplePermissions(), (Map<String, Boolean> result) -> {
                    launcher[0].unregister();
                    List<String> denied = new ArrayList<>();
                    List<String> explained = new ArrayList<>();
                    // A request cut short (another one pending) answers nothing: what it asked is not granted.
                    for (String permission : missing) {
                        if (Boolean.TRUE.equals(result.get(permission))) continue;
                        denied.add(permission);
                        if (activity.shouldShowRequestPermissionRationale(permission)) explained.add(permission);
                    }
                    // Any denial with a rationale wins over plain denial, and the listener then
                    // gets every denied permission. If the camera is refused with a rationale and
                    // the microphone is refused for good, onShouldShowRationale gets both.
                    if (denied.isEmpty()) {
                        listener.onGranted();
                    } else if (!explained.isEmpty()) {
                        listener.onShouldShowRationale(denied);
                    } else {
                        listener.onDenied(denied);
                    }
                });
        launcher[0].launch(missing.toArray(new String[0]));
    }
}
