/*
 * Checks a GIF item against a minimum pixel size and a maximum byte size, reading only the image
 * bounds through the content resolver; every other item passes unchecked.
 */
package com.prilano.imlibrary.takephoto.filter;

import android.content.Context;
import android.graphics.BitmapFactory;

import com.prilano.imlibrary.R;
import com.prilano.imlibrary.takephoto.internal.entity.Item;

import java.io.IOException;
import java.io.InputStream;

/**
 * Refuses a GIF smaller than minWidth x minHeight pixels or larger than maxBytes.
 */
public class GifSizeFilter {
    private final int minWidth;
    private final int minHeight;
    private final int maxBytes;

    public GifSizeFilter(int minWidth, int minHeight, int maxBytes) {
        this.minWidth = minWidth;
        this.minHeight = minHeight;
        this.maxBytes = maxBytes;
    }

    /**
     * Why item cannot be picked, or null when it can.
     */
    public String filter(Context context, Item item) {
        if (!item.isGif()) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Decoding bounds only fills outWidth and outHeight without allocating pixels.
        options.inJustDecodeBounds = true;
        try (InputStream in = context.getContentResolver().openInputStream(item.getContentUri())) {
            BitmapFactory.decodeStream(in, null, options);
        } catch (IOException e) {
            // An unreadable file counts as width 0, so any positive minWidth refuses it.
            options.outWidth = 0;
        }
        // The message shows maxBytes in whole megabytes, rounded down: 5,000,000 bytes prints as
        // 4.
        if (item.size > maxBytes || options.outWidth < minWidth || options.outHeight < minHeight) {
            return context.getString(R.string.chat_GifLimit, minWidth, minHeight, maxBytes / (1024 * 1024));
        }
        return null;
    }
}
