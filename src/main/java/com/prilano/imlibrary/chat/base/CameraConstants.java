/*
 * Holds shared camera values: numeric codes for photo and video, a one-second unit in
 * milliseconds, and the path of the public DCIM Camera folder.
 */
package com.prilano.imlibrary.chat.base;

import android.os.Environment;

import java.io.File;

public abstract class CameraConstants {

    public static int photoType = 1;

    public static int videoType = 2;

    public static final Long unitMillis = 1000L;
    public static final String cameraDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath() + File.separator + "Camera";
}
