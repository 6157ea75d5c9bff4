/*
 * Wraps one row of AlbumCollection's album cursor. valueOf reads the columns by position in
 * COLUMNS order. The row whose id is ALBUM_ID_ALL stands for all media and is shown under a
 * resource string instead of its own name.
 */
package com.prilano.imlibrary.takephoto.internal.entity;

import android.content.Context;
import android.database.Cursor;

import com.prilano.imlibrary.R;

/**
 * One album (MediaStore bucket) of the album list, or the album of all media.
 */
public class Album {
    public static final String ALBUM_ID_ALL = "-1";
    /** The last, the row's number, is the row id that the album list (a CursorAdapter) needs. */
    public static final String[] COLUMNS = {"bucket_id", "bucket_display_name", "count", "_id"};

    /**
     * A bucket id as a string, or ALBUM_ID_ALL; MediaSelectionFragment passes it to queryMedia as
     * the bucket filter.
     */
    public final String id;
    private final String displayName;
    /**
     * Not final, because addCaptureCount can raise it after loading.
     */
    private long count;

    private Album(String id, String displayName, long count) {
        this.id = id;
        this.displayName = displayName;
        this.count = count;
    }

    /**
     * The album at the cursor's row, a row of AlbumCollection's cursor (COLUMNS).
     */
    public static Album valueOf(Cursor cursor) {
        // Indexes follow COLUMNS: 0 is the id, 1 the name and 2 the count; the row id in column 3
        // is not kept.
        return new Album(cursor.getString(0), cursor.getString(1), cursor.getLong(2));
    }

    public long getCount() {
        return count;
    }

    /** The capture cell counts as one more item of the album of all media. */
    public void addCaptureCount() {
        count++;
    }

    public String getDisplayName(Context context) {
        return isAll() ? context.getString(R.string.chat_AllMedia) : displayName;
    }

    public boolean isAll() {
        return ALBUM_ID_ALL.equals(id);
    }

    /**
     * True only when count is exactly 0, e.g. an all-media row when no file matched.
     */
    public boolean isEmpty() {
        return count == 0;
    }
}
