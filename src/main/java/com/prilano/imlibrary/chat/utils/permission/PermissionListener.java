/*
 * The three outcomes of PermissionRequest.requestPermissions; each request ends in one of them.
 */
package com.prilano.imlibrary.chat.utils.permission;

import java.util.List;

public interface PermissionListener {
    void onGranted();

    /** Some were refused, and the system would explain why they are needed. */
    void onShouldShowRationale(List<String> deniedPermissions);

    void onDenied(List<String> deniedPermissions);
}
