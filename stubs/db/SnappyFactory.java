/*
 * Replacement for SnappyDB's DBFactory (its store is a native library built for Android only): opens the
 * file-backed SnappyStore of the app, in the folder snappydb of its files.
 */
package db;

import android.content.Context;

import com.snappydb.SnappydbException;

import java.io.File;

public class SnappyFactory {

    public static SnappyStore open(Context context) throws SnappydbException {
        File dir = new File(context.getFilesDir(), "snappydb");
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new SnappydbException("cannot create " + dir);
        }
        return new SnappyStore(dir);
    }
}
