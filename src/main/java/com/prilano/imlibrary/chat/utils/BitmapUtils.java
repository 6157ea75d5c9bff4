/*
 * Reads one frame out of a local video through MediaMetadataRetriever, for use as a cover picture.
 */
package com.prilano.imlibrary.chat.utils;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;

import java.io.IOException;

public class BitmapUtils {

    /**
     * The first frame of the video at videoPath, or null when it cannot be read.
     */
    public static Bitmap getVideoThumb(String videoPath) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(videoPath);
            return retriever.getFrameAtTime();
        } catch (RuntimeException e) {
            return null;
        } finally {
            try {
                // Runs whether the frame was read or not, so the retriever is freed on both paths.
                retriever.release();
            } catch (IOException e) {
                LogUtils.e("BitmapUtils", e);
            }
        }
    }
}
