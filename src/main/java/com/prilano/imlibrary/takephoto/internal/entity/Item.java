/*
 * Holds one MediaStore file row as immutable values. valueOf reads it from a cursor, getContentUri
 * turns the id plus the mime type into the image or video content URI that loaders and filters
 * open, and the Parcelable methods let it travel in bundles. Equality uses the id alone, so two
 * Items for the same file match whatever their other fields hold.
 */
package com.prilano.imlibrary.takephoto.internal.entity;

import android.content.ContentUris;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.MediaStore;

/**
 * One picture or video of the device's MediaStore: its id, mime type, size in bytes and, for a
 * video, its length in ms.
 */
public class Item implements Parcelable {
    public final long id;
    public final String mimeType;
    public final long size;
    /**
     * Read from the duration column for every row, but only video cells show it.
     */
    public final long duration;

    private Item(long id, String mimeType, long size, long duration) {
        this.id = id;
        this.mimeType = mimeType;
        this.size = size;
        this.duration = duration;
    }

    /**
     * The item at the cursor's row, which holds the columns _id, mime_type, _size and duration.
     */
    public static Item valueOf(Cursor cursor) {
        // Columns are looked up by name, so the projection's order does not matter; a missing
        // column makes getColumnIndexOrThrow throw IllegalArgumentException.
        return new Item(cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns._ID)),
                cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.MIME_TYPE)),
                cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.SIZE)),
                cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Video.VideoColumns.DURATION)));
    }

    public Uri getContentUri() {
        // Anything not starting with image/, a null mime type included, gets the video URI.
        Uri base = isImage() ? MediaStore.Images.Media.EXTERNAL_CONTENT_URI : MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        return ContentUris.withAppendedId(base, id);
    }

    public boolean isImage() {
        return mimeType != null && mimeType.startsWith("image/");
    }

    public boolean isGif() {
        return "image/gif".equals(mimeType);
    }

    public boolean isVideo() {
        return mimeType != null && mimeType.startsWith("video/");
    }

    @Override
    public boolean equals(Object o) {
        // Comparing ids alone lets an item rebuilt from another cursor or a parcel equal one
        // already held.
        return o instanceof Item && ((Item) o).id == id;
    }

    @Override
    public int hashCode() {
        return Long.hashCode(id);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order here must match the reads in createFromParcel: id, mimeType, size, duration.
        dest.writeLong(id);
        dest.writeString(mimeType);
        dest.writeLong(size);
        dest.writeLong(duration);
    }

    public static final Creator<Item> CREATOR = new Creator<Item>() {
        @Override
        public Item createFromParcel(Parcel source) {
            return new Item(source.readLong(), source.readString(), source.readLong(), source.readLong());
        }

        @Override
        public Item[] newArray(int size) {
            return new Item[size];
        }
    };
}
