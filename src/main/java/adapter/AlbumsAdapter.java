/*
 * Turns each row of an album cursor into a one-line list item. CursorAdapter calls newView to
 * inflate the platform's single-text row, then bindView to fill it. bindView reads the row through
 * Album.valueOf, so the cursor must carry the columns that method reads.
 */
package adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.TextView;

import com.prilano.imlibrary.takephoto.internal.entity.Album;

/**
 * The rows of the album list: each album's name and how many items it holds.
 */
public class AlbumsAdapter extends CursorAdapter {

    public AlbumsAdapter(Context context, Cursor cursor, boolean autoRequery) {
        super(context, cursor, autoRequery);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        // A bound row reads, for example, "Camera (12)": the display name, then the item count in
        // brackets.
        Album album = Album.valueOf(cursor);
        ((TextView) view.findViewById(android.R.id.text1)).setText(album.getDisplayName(context) + " (" + album.getCount() + ")");
    }
}
