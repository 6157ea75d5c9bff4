/*
 * Writes a Bitmap out as a JPEG file, either in a public camera folder that is announced to the
 * media scanner or in a private cache folder, and returns the file's absolute path so callers pass
 * a path instead of pixels.
 */
package util;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import com.prilano.imlibrary.chat.base.CameraConstants;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class ImageFileUtils {

    /**
     * Saves bitmap as a JPEG of the given quality and gives its path, or null when it cannot be
     * written. A public picture (a photo) goes to the gallery's camera folder and is announced to the
     * media scanner; the others (video covers) stay in the app's cache, under "thumb".
     */
    public static String saveBitmap(Context context, Bitmap bitmap, boolean isPublic, int quality) {
        if (bitmap == null) {
            return null;
        }
        // The cache folder falls back from external to internal storage because
        // getExternalCacheDir returns null when shared storage is not available.
        File dir = isPublic ? new File(CameraConstants.cameraDir)
                : new File(context.getExternalCacheDir() == null ? context.getCacheDir() : context.getExternalCacheDir(), "thumb");
        // The result of mkdirs is ignored; if the folder still does not exist, createTempFile
        // throws and the method returns null.
        dir.mkdirs();
        File file;
        try {
            // createTempFile puts a unique run of characters between prefix and suffix and makes a
            // new file, so a repeated save does not overwrite an earlier picture.
            file = File.createTempFile("IMG_", ".jpg", dir);
            try (OutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
            }
        } catch (IOException e) {
            return null;
        }
        // The scan request is sent only after try-with-resources has closed the stream, so the
        // scanner reads a complete file.
        if (isPublic) {
            context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
        }
        return file.getAbsolutePath();
    }
}
