package listener;

/**
 * What JCameraView reports when the camera or the microphone cannot be had.
 */
public interface CameraErrorListener {
    /** The recorder could not start: the microphone is refused. */
    void onMicAuthorizeFailed();

    /** The device has no camera to open. */
    void onCancel();

    /** The camera could not be opened. */
    void onCameraAuthorizeFailed();

    /** The camera went away (error or eviction): it must be opened again on the next resume. */
    void onCameraReopenNeeded();
}
