/*
 * Builds the album list by scanning MediaStore once and grouping rows by bucket, then hands the
 * result to AlbumCallbacks. onCreate must run first to store the application context and the
 * callbacks; loadAlbums then resets and reloads off the main thread. queryMedia is the one query
 * behind both the album counts and the grid in MediaSelectionFragment, so both see the same kinds
 * and the same order. currentSelection is an index that is only stored and kept across
 * instance-state saves.
 */
package com.prilano.imlibrary.takephoto.internal.model;

import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.prilano.imlibrary.chat.base.WalletThread;
import com.prilano.imlibrary.takephoto.MimeType;
import com.prilano.imlibrary.takephoto.internal.entity.Album;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import spec.SelectionSpec;

/**
 * Loads the album list from the device's MediaStore: the album of all media first, then each
 * bucket holding media of SelectionSpec's kinds, newest first, as a cursor of Album.COLUMNS.
 */
public class AlbumCollection {
    private static final String STATE_CURRENT_SELECTION = "state_current_selection";
    /**
     * These are the plain column names bucket_id and bucket_display_name, which Album.COLUMNS also
     * uses.
     */
    private static final String BUCKET_ID = MediaStore.Images.ImageColumns.BUCKET_ID;
    private static final String BUCKET_NAME = MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME;

    public interface AlbumCallbacks {
        void onAlbumLoad(Cursor cursor);

        void onAlbumReset();
    }

    private Context context;
    private AlbumCallbacks callbacks;
    /**
     * Index of the album chosen in the list; this class only stores it and saves it.
     */
    private int currentSelection;

    public void onCreate(FragmentActivity activity, AlbumCallbacks callbacks) {
        // The application context outlives the activity, so the background query holds no
        // activity.
        this.context = activity.getApplicationContext();
        this.callbacks = callbacks;
    }

    public void onSaveInstanceState(Bundle outState) {
        outState.putInt(STATE_CURRENT_SELECTION, currentSelection);
    }

    public void onRestoreInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            currentSelection = savedInstanceState.getInt(STATE_CURRENT_SELECTION);
        }
    }

    /**
     * Drops the list handed out before and loads it anew on WalletThread's file thread; the
     * callbacks hear it on the calling thread.
     */
    public void loadAlbums() {
        // Reset comes first so the UI lets go of the old cursor before the new one arrives.
        callbacks.onAlbumReset();
        WalletThread.postTaskAndReply(WalletThread.ID.FILE, () -> queryAlbums(context),
                cursor -> callbacks.onAlbumLoad((Cursor) cursor));
    }

    public int getCurrentSelection() {
        return currentSelection;
    }

    public void setStateCurrentSelection(int currentSelection) {
        this.currentSelection = currentSelection;
    }

    static Cursor queryAlbums(Context context) {
        // LinkedHashMap keeps buckets in first-seen order; since media come newest first, the
        // bucket holding the newest file leads.
        Map<String, Object[]> buckets = new LinkedHashMap<>();
        long total = 0;
        try (Cursor media = queryMedia(context, null)) {
            // If the query returns null, the loop ends at once and only the all-media row, with
            // count 0, is produced.
            while (media != null && media.moveToNext()) {
                String bucketId = media.getString(media.getColumnIndexOrThrow(BUCKET_ID));
                Object[] bucket = buckets.get(bucketId);
                if (bucket == null) {
                    // The row layout matches Album.COLUMNS: the id, the name, a count starting at
                    // 0, and a row id of 1, 2, 3 and so on in first-seen order, which leaves 0 for
                    // the all-media row.
                    bucket = new Object[]{bucketId, media.getString(media.getColumnIndexOrThrow(BUCKET_NAME)), 0L, buckets.size() + 1};
                    buckets.put(bucketId, bucket);
                }
                // E.g. three files in bucket A and two in bucket B give A a count of 3, B a count
                // of 2, and a total of 5.
                bucket[2] = (Long) bucket[2] + 1;
                total++;
            }
        }
        MatrixCursor albums = new MatrixCursor(Album.COLUMNS);
        // The all-media row has no name; Album.getDisplayName supplies one from resources.
        albums.addRow(new Object[]{Album.ALBUM_ID_ALL, null, total, 0});
        for (Object[] bucket : buckets.values()) {
            albums.addRow(bucket);
        }
        return albums;
    }

    /**
     * The media of SelectionSpec's kinds in the bucket (all buckets for null), newest first.
     */
    public static Cursor queryMedia(Context context, String bucketId) {
        List<String> args = new ArrayList<>();
        for (MimeType type : SelectionSpec.getInstance().mimeTypeSet) {
            args.add(type.mimeTypeName);
        }
        // One placeholder per kind, e.g. two kinds give mime_type IN (?,?) AND _size > 0, so
        // zero-byte files are left out.
        String selection = MediaStore.Files.FileColumns.MIME_TYPE + " IN (" + TextUtils.join(",", Collections.nCopies(args.size(), "?"))
                + ") AND " + MediaStore.Files.FileColumns.SIZE + " > 0";
        if (bucketId != null) {
            // The bucket argument is added after the mime types, so the order of args matches the
            // order of the placeholders.
            selection += " AND " + BUCKET_ID + " = ?";
            args.add(bucketId);
        }
        String[] projection = {MediaStore.Files.FileColumns._ID, BUCKET_ID, BUCKET_NAME, MediaStore.Files.FileColumns.MIME_TYPE,
                MediaStore.Files.FileColumns.SIZE, MediaStore.Video.VideoColumns.DURATION};
        // Sorted newest first by date_modified; the caller owns the returned cursor and must close
        // it.
        return context.getContentResolver().query(MediaStore.Files.getContentUri("external"), projection, selection,
                args.toArray(new String[0]), MediaStore.Files.FileColumns.DATE_MODIFIED + " DESC");
    }
}
