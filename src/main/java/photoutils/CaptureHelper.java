/*
 * Builds an image-capture intent, creates an empty JPEG file for it, and starts the camera app for
 * a result with the caller's request code. The capture settings must be set first, because they
 * choose the folder and the FileProvider authority. Any failure on the way returns silently, so no
 * result arrives.
 */
package photoutils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;
import androidx.fragment.app.FragmentActivity;

import java.io.File;
import java.io.IOException;

import capture.CaptureConfig;

/**
 * Opens the device's camera app to take a picture into a new file of the capture settings' folder,
 * shared with it through their FileProvider.
 */
public class CaptureHelper {
    private final FragmentActivity activity;
    /**
     * Read on every dispatch, so it must be set before dispatchCaptureIntent is called.
     */
    private CaptureConfig captureConfig;

    public CaptureHelper(FragmentActivity activity) {
        this.activity = activity;
    }

    public void setCaptureStrategy(CaptureConfig captureConfig) {
        this.captureConfig = captureConfig;
    }

    public void dispatchCaptureIntent(Context context, int requestCode) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // With no camera app on the device, the method returns and no activity is started.
        if (intent.resolveActivity(context.getPackageManager()) == null) {
            return;
        }
        // isPublic picks the shared Pictures folder; otherwise the app's own external Pictures
        // folder is used.
        File root = captureConfig.isPublic ? Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
                : context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File dir = new File(root, captureConfig.directory);
        // The result of mkdirs is not checked. If the folder is still missing, createTempFile
        // throws and the method returns.
        dir.mkdirs();
        File photo;
        try {
            // The name is unique, so the camera app never overwrites an earlier photo.
            photo = File.createTempFile("JPEG_", ".jpg", dir);
        } catch (IOException e) {
            return;
        }
        // The authority must belong to a FileProvider whose paths cover this folder; otherwise
        // getUriForFile throws IllegalArgumentException.
        Uri uri = FileProvider.getUriForFile(context, captureConfig.authority, photo);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        // These flags let the camera app write the picture through the content Uri.
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivityForResult(intent, requestCode);
    }
}
