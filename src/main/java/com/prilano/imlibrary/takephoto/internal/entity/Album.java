package com.prilano.imlibrary.takephoto.internal.entity;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.prilano.imlibrary.R;

/**
 * One album (MediaStore bucket) of the album list, or the album of all media.
 */
public class Album {
    public static final String ALBUM_ID_ALL = "-1";
    /** The last, the row's number, is the row id that the album list (a CursorAdapter) needs. */
    public static final String[] COLUMNS = {"bucket_id", "bucket_display_name", "uri", "count", "_id"};

    public final String id;
    public final Uri coverUri;
    private final String displayName;
    private long count;

    private Album(String id, Uri coverUri, String displayName, long count) {
        this.id = id;
        this.coverUri = coverUri;
        this.displayName = displayName;
        this.count = count;
    }

    /**
     * The album at the cursor's row, a row of AlbumCollection's cursor (COLUMNS).
     */
    public static Album valueOf(Cursor cursor) {
        String uri = cursor.getString(2);
        return new Album(cursor.getString(0), uri == null ? null : Uri.parse(uri), cursor.getString(1), cursor.getLong(3));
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

    public boolean isEmpty() {
        return count == 0;
    }
}
