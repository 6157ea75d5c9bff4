/*
 * The setters only store fields on this one-shot builder. launch reads them later, from the file
 * thread, so they must not change once launch is called. A listener must be set before launch,
 * because launch calls it at once. compress does the work and either returns a file or throws, and
 * launch turns that outcome into one listener call.
 */
package compress;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import androidx.exifinterface.media.ExifInterface;

import com.prilano.imlibrary.chat.base.WalletThread;
import com.prilano.imlibrary.chat.utils.ImageLoadUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Compresses a picture into a JPEG in the target folder: scaled down by halves until its longer
 * side is at most 1280 px, turned upright by its EXIF orientation, saved at the given quality. A
 * picture no larger than the ignoreBy size (100 KB unless set) is handed back as it is.
 * <pre>ImageCompressor.with(context).load(file).setTargetDir(dir).setCompressListener(l).launch();</pre>
 * The work runs on WalletThread's file thread and the listener is told on the launching thread.
 */
public class ImageCompressor {
    /**
     * The limit on the longer side after sampling. Sampling only halves, so the result often ends
     * up well under this.
     */
    private static final int MAX_SIDE = 1280;
    private static final int DEFAULT_QUALITY = 60;

    private final Context context;
    private File file;
    private int quality = DEFAULT_QUALITY;
    /**
     * Kept in KB and compared with the file length in bytes.
     */
    private int ignoreByKb = 100;
    private String targetDir;
    private CompressListener listener;

    private ImageCompressor(Context context) {
        this.context = context;
    }

    public static ImageCompressor with(Context context) {
        return new ImageCompressor(context);
    }

    public ImageCompressor load(File file) {
        this.file = file;
        return this;
    }

    /**
     * JPEG quality from 1 to 100; 0 (or less) keeps the default.
     */
    public ImageCompressor setQuality(int quality) {
        // For example, 150 becomes 100, and -5 or 0 becomes 60.
        this.quality = quality > 0 ? Math.min(quality, 100) : DEFAULT_QUALITY;
        return this;
    }

    public ImageCompressor ignoreBy(int sizeKb) {
        this.ignoreByKb = sizeKb;
        return this;
    }

    /**
     * The folder of the compressed file; the app's cache folder when none is given.
     */
    public ImageCompressor setTargetDir(String targetDir) {
        this.targetDir = targetDir;
        return this;
    }

    public ImageCompressor setCompressListener(CompressListener listener) {
        this.listener = listener;
        return this;
    }

    public void launch() {
        // Called synchronously on the caller's thread, before the task is posted.
        listener.onStart();
        // The task returns either the output File or the caught exception, and the reply decides
        // which listener call to make by checking the result's type.
        WalletThread.postTaskAndReply(WalletThread.ID.FILE, () -> {
            try {
                return compress();
            } catch (IOException | RuntimeException e) {
                return e;
            }
        }, result -> {
            if (result instanceof File) {
                listener.onSuccess((File) result);
            } else {
                listener.onError((Throwable) result);
            }
        });
    }

    private File compress() throws IOException {
        // Multiplying by a long avoids int overflow: 100 KB becomes 102400 bytes. A file at or
        // under the limit is returned as the same File, with no copy made.
        if (file.length() <= ignoreByKb * 1024L) {
            return file;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // This decode only fills outWidth and outHeight and allocates no pixels.
        BitmapFactory.decodeFile(file.getPath(), options);
        options.inSampleSize = 1;
        // Uses integer division. For a 4000 by 3000 picture, 4000/1 and 4000/2 are over 1280, but
        // 4000/4 is 1000, so the sample size ends at 4. If the bounds could not be read, the
        // dimensions stay negative and the size stays 1.
        while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > MAX_SIDE) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(file.getPath(), options);
        // A file that cannot be decoded gives null here. It then reaches onError as an
        // IOException.
        if (bitmap == null) {
            throw new IOException("Not a picture: " + file);
        }
        bitmap = ImageLoadUtil.rotate(bitmap, new ExifInterface(file.getPath()).getRotationDegrees(), 0, 0);
        File dir = targetDir != null ? new File(targetDir) : context.getCacheDir();
        dir.mkdirs();
        // createTempFile picks a unique IMG_ name, so repeated compressions into the same folder
        // never overwrite each other.
        File out = File.createTempFile("IMG_", ".jpg", dir);
        // Try-with-resources closes the stream even if the compression throws.
        try (OutputStream stream = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, stream);
        }
        return out;
    }
}
