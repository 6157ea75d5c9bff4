/*
 * Helpers for the chat's files: sizes and size text, mime types and extensions, copies of picked
 * content into the cache, paths for message media and new camera files, and plain copies and
 * downloads. Every copy goes through copy, which makes the target's folder first and overwrites a
 * file already there.
 */
package com.prilano.imlibrary.chat.utils;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.webkit.MimeTypeMap;

import com.prilano.imlibrary.chat.base.CameraConstants;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import app.config.ImClient;
import util.ImageFileUtils;

/**
 * The chat's files: the media of its messages live in ImClient's image folder, what it saves for
 * the user goes to the gallery's camera folder.
 */
public class FileUtils {
    /** Pictures up to this size are sent as they are (ImageCompressor's default too). */
    private static final long COMPRESS_ABOVE_BYTES = 100 * 1024;

    /**
     * A missing file counts as 0 bytes, the same as an empty one.
     */
    public static long getFileSize(File file) {
        return file.exists() ? file.length() : 0;
    }

    /** "1.50MB", "20.00KB", "512B". */
    public static String FormetFileSize(long size) {
        // Each unit is chosen by the first bound the size is under. 1572864 is not under 1048576
        // but is under 1073741824, so it prints as 1.50MB. Locale.US keeps the decimal point a
        // dot.
        if (size < 1024) {
            return size + "B";
        } else if (size < 1024 * 1024) {
            return String.format(Locale.US, "%.2fKB", size / 1024d);
        } else if (size < 1024 * 1024 * 1024) {
            return String.format(Locale.US, "%.2fMB", size / 1024d / 1024d);
        }
        return String.format(Locale.US, "%.2fGB", size / 1024d / 1024d / 1024d);
    }

    /** An id for the log lines of a task started at time (ms): its date and time to the second. */
    public static String getLogId(long time) {
        // A new formatter is made on each call because SimpleDateFormat is not thread-safe. The
        // time is in the device's time zone.
        return new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date(time));
    }

    /**
     * The limit is strictly above, so a file of exactly 102400 bytes needs no compression. A
     * missing file has length 0, so it needs none either.
     */
    public static boolean isNeedCompress(String path) {
        return new File(path).length() > COMPRESS_ABOVE_BYTES;
    }

    /** The mime type of the file name's extension ("image/png", "video/mp4"...), or null. */
    public static String getMimeType(String fileName) {
        // A name without any dot has no extension and so no type.
        if (fileName == null || fileName.lastIndexOf('.') < 0) {
            return null;
        }
        String extension = fileName.substring(fileName.lastIndexOf('.') + 1).toLowerCase(Locale.US);
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
    }

    /** The name of the content at uri (its display name), or the uri's last segment. */
    public static String getUriFileName(Context context, Uri uri) {
        // The cursor may be null or lack a name. Then the uri's last segment is used, and that can
        // itself be null.
        try (Cursor cursor = context.getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst() && cursor.getString(0) != null) {
                return cursor.getString(0);
            }
        }
        return uri.getLastPathSegment();
    }

    /** A copy of the content at uri in the app's cache folder, under its name. */
    public static File from(Context context, Uri uri) throws IOException {
        // Each copy takes the content's name, so picking a second file of the same name overwrites
        // the first copy.
        File dir = new File(context.getCacheDir(), "picked");
        dir.mkdirs();
        File file = new File(dir, getUriFileName(context, uri));
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            if (in == null) {
                // openInputStream can return null, and this turns it into an IOException like any
                // other read failure.
                throw new IOException("Cannot read " + uri);
            }
            copy(in, file);
        }
        return file;
    }

    /** The path with a picture's extension that fits its content (".jpg", ".png"...). */
    public static String fixImageFileExt(String path) {
        // A path whose extension already names an image type comes back unchanged.
        String type = getMimeType(path);
        if (type != null && type.startsWith("image/")) {
            return path;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Only the header is read to learn the real format; no pixels are decoded.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        String extension = options.outMimeType == null ? null : MimeTypeMap.getSingleton().getExtensionFromMimeType(options.outMimeType);
        // Only the path string changes; the file is not renamed here. /x/abc holding a PNG gives
        // /x/abc.png, and unreadable content gives /x/abc.jpg.
        return path + "." + (extension == null ? "jpg" : extension);
    }

    /** The path with ".mp4" added unless it already ends as a video's. */
    public static String fixVidoFileExt(String path) {
        String type = getMimeType(path);
        // clip.mov already maps to a video type and stays as it is, while clip gives clip.mp4.
        return type != null && type.startsWith("video/") ? path : path + ".mp4";
    }

    /** Where a picture message's copy of the file at path goes: the image folder, under its name. */
    public static String getImageMessagePath(String path) {
        return new File(ImClient.getInstance().imageDir, new File(path).getName()).getAbsolutePath();
    }

    /** Where a video message's copy of the file at path goes: the image folder, under its name. */
    public static String getVideoMessagePath(String path) {
        // Videos share the image folder, so a picture and a video with the same file name map to
        // the same path.
        return getImageMessagePath(path);
    }

    public static String getTimeStampPath() {
        return getTimeStampPath(false);
    }

    /** A new file path in the gallery's camera folder, named by the time: a video's or a picture's. */
    public static String getTimeStampPath(boolean video) {
        File dir = new File(CameraConstants.cameraDir);
        dir.mkdirs();
        String name = new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(new Date());
        return new File(dir, (video ? "VID_" : "IMG_") + name + (video ? ".mp4" : ".jpg")).getAbsolutePath();
    }

    /** Saves the picture into the gallery; false when it cannot be written. */
    public static boolean saveBitmap(Context context, Bitmap bitmap) {
        return ImageFileUtils.saveBitmap(context, bitmap, true, 100) != null;
    }

    public static boolean copyFile(String src, String dst) {
        try (InputStream in = new FileInputStream(src)) {
            copy(in, new File(dst));
            return true;
        } catch (IOException e) {
            // Any read or write failure gives false, and bytes already written stay in dst.
            return false;
        }
    }

    public static File downloadFile(String url, String dst) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // getInputStream throws an IOException for an HTTP error status, so nothing is written
        // then. disconnect runs on every path.
        try (InputStream in = connection.getInputStream()) {
            File file = new File(dst);
            copy(in, file);
            return file;
        } finally {
            connection.disconnect();
        }
    }

    private static void copy(InputStream in, File file) throws IOException {
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[64 * 1024];
            // read returns -1 at the end of the stream, which ends the loop. Each chunk is written
            // only as far as it was filled.
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
        }
    }
}
