/*
 * Two callbacks, one for a still picture and one for a recorded video, each carrying the capture's
 * data.
 */
package listener;

import android.graphics.Bitmap;

/**
 * What JCameraView hands on once a capture is confirmed.
 */
public interface CaptureResultListener {
    /**
     * bitmap is the confirmed still picture.
     */
    void onPictureTaken(Bitmap bitmap);

    /**
     * url is the recorded file, bitmap its first frame, duration its length in ms and rotation the
     * degrees it was recorded with (its orientation hint).
     */
    void onVideoRecorded(String url, Bitmap bitmap, int duration, float rotation);
}
