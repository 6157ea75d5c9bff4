/*
 * One argument-free callback, run when back is tapped.
 */
package listener;

/**
 * The back button of JCameraView's capture bar.
 */
public interface BackClickListener {
    void onBackClick();
}
