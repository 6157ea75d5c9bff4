/*
 * Lazily created process-wide singleton holding one recording flag that starts false; the context
 * argument is not used. The setter is package-private, so only this package can change the flag.
 */
package com.prilano.imlibrary.cameralibrary;

import android.content.Context;

/**
 * The camera's state for the process: whether a video is being recorded. JCameraView sets it;
 * CaptureButton and the camera page read it.
 */
public class CameraSettings {
    private static CameraSettings instance;
    private boolean recording;

    public static synchronized CameraSettings getInstance(Context context) {
        if (instance == null) {
            instance = new CameraSettings();
        }
        return instance;
    }

    public boolean isRecording() {
        return recording;
    }

    void setRecording(boolean recording) {
        this.recording = recording;
    }
}
