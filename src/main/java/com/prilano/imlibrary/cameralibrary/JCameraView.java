/*
 * Full-screen camera view that stacks the preview SurfaceView, a VideoView and an ImageView for
 * showing the capture, and the CaptureLayout bar at the bottom; it acts as the bar's
 * CaptureListener. The host calls onResume and onPause. The preview starts only once the camera is
 * open and the surface exists, whichever happens second. A capture fills captured and, for a
 * video, videoPath and videoDuration, and cancel and confirm both clear them through resetCapture.
 * errorListener and captureListener are used without null checks, so they have to be set before
 * the camera is opened.
 */
package com.prilano.imlibrary.cameralibrary;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.VideoView;

import androidx.core.content.ContextCompat;

import com.prilano.imlibrary.chat.utils.BitmapUtils;
import com.prilano.imlibrary.chat.utils.ImageLoadUtil;

import java.io.File;
import java.io.IOException;

import listener.BackClickListener;
import listener.CameraErrorListener;
import listener.CaptureResultListener;

/**
 * The camera page's view: the back camera's preview (android.hardware.Camera), a tap on the capture
 * button takes a photo and a long press records a video (at most ten seconds) into the folder of
 * setSaveVideoPath. The capture is then shown, the photo still or the video looping, until it is
 * cancelled (shoot again) or confirmed, which hands it to the CaptureResultListener.
 */
public class JCameraView extends FrameLayout implements SurfaceHolder.Callback, CaptureLayout.CaptureListener {
    /**
     * Passed to MediaRecorder.setMaxDuration; when it is reached, the info listener ends the
     * recording just as letting go does.
     */
    private static final int MAX_RECORD_MS = 10_000;

    public interface CameraPermissionListener {
        void onPermission(boolean isPermission);
    }

    /** True while a recorded video loops in the preview; false stops the loop. */
    public boolean isPlayingVideo;
    /**
     * Public so the host can reach the capture button, as onPause does.
     */
    public final CaptureLayout mCaptureLayout;

    private final SurfaceView surfaceView;
    private final ImageView photoView;
    private final VideoView videoView;
    /**
     * Null while released; openCamera and releaseCamera test it, so either can be called again
     * without effect.
     */
    private Camera camera;
    private MediaRecorder recorder;
    /**
     * Set by surfaceCreated and cleared by surfaceDestroyed; openCamera starts the preview only
     * while it is true.
     */
    private boolean surfaceReady;
    /**
     * Clockwise degrees applied to the preview: 0, 90, 180 or 270. It is also used to rotate
     * photos, as the video's orientation hint, and as the value given with a confirmed video.
     */
    private int rotation;
    private String saveVideoPath;
    /**
     * File of the current recording, set when a recording begins and cleared by resetCapture;
     * confirm reports a video whenever it is non-null.
     */
    private String videoPath;
    /**
     * Wall-clock time in ms at which a recording began, taken only after recorder.start succeeds.
     */
    private long recordStart;
    /**
     * Recorded length in ms measured by the wall clock, not read from the file.
     */
    private int videoDuration;
    /**
     * The photo or the video's thumbnail that confirm hands to the listener.
     */
    private Bitmap captured;
    private CaptureResultListener captureListener;
    private BackClickListener backListener;
    private CameraPermissionListener permissionListener;
    private CameraErrorListener errorListener;

    public JCameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
        surfaceView = new SurfaceView(context);
        // This view receives the surface lifecycle callbacks that set and clear surfaceReady.
        surfaceView.getHolder().addCallback(this);
        addView(surfaceView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        videoView = new VideoView(context);
        videoView.setVisibility(GONE);
        // Each completion restarts the clip, so it loops until resetCapture clears isPlayingVideo.
        videoView.setOnCompletionListener(mp -> {
            if (isPlayingVideo) {
                videoView.start();
            }
        });
        addView(videoView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
        photoView = new ImageView(context);
        photoView.setVisibility(GONE);
        addView(photoView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mCaptureLayout = new CaptureLayout(context, this);
        // 120 dp, e.g. 360 px at density 3.0. The bar overlays the bottom of the preview and is
        // added last, so it is drawn on top of the other children.
        int barHeight = (int) (120 * getResources().getDisplayMetrics().density);
        addView(mCaptureLayout, new LayoutParams(LayoutParams.MATCH_PARENT, barHeight, Gravity.BOTTOM));
    }

    public void setSaveVideoPath(String dir) {
        saveVideoPath = dir;
    }

    public void setJCameraLisenter(CaptureResultListener listener) {
        captureListener = listener;
    }

    public void setLeftClickListener(BackClickListener listener) {
        backListener = listener;
    }

    public void setOnCameraPermissionCallBack(CameraPermissionListener listener) {
        permissionListener = listener;
    }

    public void setErrorLisenter(CameraErrorListener listener) {
        errorListener = listener;
    }

    private boolean granted(String permission) {
        return ContextCompat.checkSelfPermission(getContext(), permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Opens the camera and starts the preview; without the camera permission it only tells the
     * permission listener.
     */
    public void onResume() {
        // Only the camera permission is checked here; the microphone is checked when a recording
        // starts.
        if (!granted(Manifest.permission.CAMERA)) {
            if (permissionListener != null) {
                permissionListener.onPermission(false);
            }
            return;
        }
        openCamera();
    }

    /**
     * Ends a recording in progress (it is kept, as if let go), then releases the camera.
     */
    public void onPause() {
        // A recording in progress goes through recordEnd, which stops the recorder and locks the
        // camera again before releaseCamera frees it.
        mCaptureLayout.captureButton.stopRecording();
        releaseCamera();
    }

    public void reOpenCamera() {
        // Releasing first nulls camera; otherwise openCamera would see it as already open and
        // return without doing anything.
        releaseCamera();
        openCamera();
    }

    private void openCamera() {
        // Already open: repeated onResume calls keep the same camera.
        if (camera != null) {
            return;
        }
        try {
            // Camera.open() takes the first back-facing camera. It throws when the camera is in
            // use or access is refused, and returns null when there is no back camera.
            camera = Camera.open();
        } catch (RuntimeException e) {
            errorListener.onCameraAuthorizeFailed();
            return;
        }
        if (camera == null) {
            errorListener.onCancel();
            return;
        }
        // On a camera error the camera is released and the listener is told a reopen is needed,
        // for example through reOpenCamera.
        camera.setErrorCallback((error, c) -> {
            releaseCamera();
            errorListener.onCameraReopenNeeded();
        });
        Camera.CameraInfo info = new Camera.CameraInfo();
        // The orientation is read from camera id 0.
        Camera.getCameraInfo(0, info);
        // The display rotation constant, 0 to 3, times 90 gives degrees; for example ROTATION_90,
        // which is 1, gives 90.
        int degrees = ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation() * 90;
        // Example: sensor orientation 90 with the display at 90 gives (90 - 90 + 360) % 360 = 0,
        // and with the display at 0 it gives 90. Adding 360 keeps the result non-negative.
        rotation = (info.orientation - degrees + 360) % 360;
        camera.setDisplayOrientation(rotation);
        // If the surface does not exist yet, surfaceCreated starts the preview later.
        if (surfaceReady) {
            startPreview();
        }
    }

    private void startPreview() {
        try {
            camera.setPreviewDisplay(surfaceView.getHolder());
            camera.startPreview();
        } catch (IOException e) {
            errorListener.onCameraReopenNeeded();
        }
    }

    private void releaseCamera() {
        if (camera != null) {
            // The preview stops before release, and the field is nulled so openCamera can open a
            // camera again.
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceReady = true;
        if (camera != null) {
            startPreview();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // The camera stays open with no preview, and surfaceCreated restarts the preview when the
        // surface comes back.
        surfaceReady = false;
        if (camera != null) {
            camera.stopPreview();
        }
    }

    @Override
    public void takePictures() {
        if (camera == null) {
            return;
        }
        // takePicture stops the preview, so a failed decode restarts it here, and cancel restarts
        // it otherwise. The JPEG callback runs once the shot is taken.
        camera.takePicture(null, null, (data, c) -> {
            Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
            if (bitmap == null) {
                camera.startPreview();
                return;
            }
            // The decoded JPEG and the preview's rotation are passed to ImageLoadUtil.rotate; its
            // result is what the photo view shows and what confirm hands on.
            captured = ImageLoadUtil.rotate(bitmap, rotation, 0, 0);
            photoView.setImageBitmap(captured);
            photoView.setVisibility(VISIBLE);
            mCaptureLayout.showConfirm();
        });
    }

    @Override
    public void recordStart() {
        if (camera == null) {
            return;
        }
        // The recorder takes audio from MIC, so without this permission no recording or file is
        // started.
        if (!granted(Manifest.permission.RECORD_AUDIO)) {
            errorListener.onMicAuthorizeFailed();
            return;
        }
        File dir = new File(saveVideoPath);
        // Creates the folder and any parent folders when they are missing; setSaveVideoPath has to
        // have been called first.
        dir.mkdirs();
        // One file per recording, named by the current time in ms.
        videoPath = new File(dir, "VID_" + System.currentTimeMillis() + ".mp4").getAbsolutePath();
        // The camera has to be unlocked before MediaRecorder can use it; releaseRecorder locks it
        // again.
        camera.unlock();
        recorder = new MediaRecorder();
        recorder.setCamera(camera);
        // The setters follow MediaRecorder's required order: sources first, then output format,
        // then encoders and sizes, then output file, then prepare. A call out of order throws.
        recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        recorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
        recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        recorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        // Records at the camera's current preview size, e.g. 1280 by 720.
        Camera.Size size = camera.getParameters().getPreviewSize();
        recorder.setVideoSize(size.width, size.height);
        // 2,000,000 bits per second, so a full 10-second clip holds about 2.5 MB of video.
        recorder.setVideoEncodingBitRate(2_000_000);
        recorder.setOrientationHint(rotation);
        recorder.setMaxDuration(MAX_RECORD_MS);
        // Reaching the limit ends the recording through the button, so CameraSettings and the bar
        // change just as they do when the button is let go.
        recorder.setOnInfoListener((mr, what, extra) -> {
            if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED) {
                mCaptureLayout.captureButton.stopRecording();
            }
        });
        recorder.setOutputFile(videoPath);
        // While the recorder holds the camera, it draws its own preview onto the same surface.
        recorder.setPreviewDisplay(surfaceView.getHolder().getSurface());
        try {
            recorder.prepare();
            recorder.start();
        } catch (IOException | RuntimeException e) {
            // A failed prepare or start leaves CameraSettings not recording, so the button's later
            // ACTION_UP does nothing.
            releaseRecorder();
            errorListener.onMicAuthorizeFailed();
            return;
        }
        recordStart = System.currentTimeMillis();
        // Set only after start succeeds; CaptureButton reads it to draw red and to decide whether
        // stopRecording ends anything.
        CameraSettings.getInstance(getContext()).setRecording(true);
    }

    @Override
    public void recordEnd() {
        // Cleared first, so the button draws white again even when stopping fails.
        CameraSettings.getInstance(getContext()).setRecording(false);
        boolean recorded = true;
        try {
            // A recording stopped too soon makes stop throw; the file is then deleted through
            // cancel.
            recorder.stop();
        } catch (RuntimeException e) {
            // stopped before any frame was written
            recorded = false;
        }
        // Released in both outcomes, which also locks the camera again for the preview.
        releaseRecorder();
        if (!recorded) {
            cancel();
            return;
        }
        // Wall-clock length, e.g. a start at 12000 and an end at 15500 give 3500 ms.
        videoDuration = (int) (System.currentTimeMillis() - recordStart);
        // The thumbnail is the image that confirm sends along with the video.
        captured = BitmapUtils.getVideoThumb(videoPath);
        videoView.setVisibility(VISIBLE);
        videoView.setVideoPath(videoPath);
        // Set before start, so the completion listener loops the clip.
        isPlayingVideo = true;
        videoView.start();
        mCaptureLayout.showConfirm();
    }

    private void releaseRecorder() {
        // Requires a recorder; nulling it makes the next recording build a new one.
        recorder.release();
        recorder = null;
        if (camera != null) {
            camera.lock();
        }
    }

    @Override
    public void back() {
        if (backListener != null) {
            backListener.onBackClick();
        }
    }

    /**
     * Drops the capture (a recorded file is deleted) and shoots again.
     */
    @Override
    public void cancel() {
        // Only a recorded video has a file to delete; a photo lives only in memory.
        if (videoPath != null) {
            new File(videoPath).delete();
        }
        resetCapture();
        if (camera != null) {
            // takePicture stopped the preview, so it is restarted before shooting again.
            camera.startPreview();
        }
    }

    @Override
    public void confirm() {
        // videoPath decides the kind: when it is non-null, the video is sent with its thumbnail,
        // its length in ms and the rotation; otherwise the photo is sent.
        if (videoPath != null) {
            captureListener.onVideoRecorded(videoPath, captured, videoDuration, rotation);
        } else {
            captureListener.onPictureTaken(captured);
        }
        // Cleared after the callback, so the listener receives the values before they are nulled.
        resetCapture();
    }

    private void resetCapture() {
        // Cleared before stopPlayback, so a completion event cannot restart the clip.
        isPlayingVideo = false;
        videoView.stopPlayback();
        videoView.setVisibility(GONE);
        photoView.setVisibility(GONE);
        photoView.setImageBitmap(null);
        videoPath = null;
        captured = null;
        mCaptureLayout.showCapture();
    }
}
