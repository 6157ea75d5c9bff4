/*
 * Turns a Uri into a file-system path, either directly or through a one-column query.
 */
package photoutils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

public class PathUtils {

    /**
     * The file path of a file Uri, or of a MediaStore Uri (its _data column); null when it has none.
     */
    public static String getPath(Context context, Uri uri) {
        // A file Uri already holds its path.
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }
        // Try-with-resources closes the cursor, and a null cursor is allowed. Column 0 is the only
        // column requested, and an empty result gives null.
        try (Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null)) {
            return cursor != null && cursor.moveToFirst() ? cursor.getString(0) : null;
        }
    }
}
