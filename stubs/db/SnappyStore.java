/*
 * Replacement for SnappyDB's DB (its store is a native library built for Android only): a key-value store
 * with one file a key in its folder, the value written with Java serialization. Called members only.
 */
package db;

import com.snappydb.SnappydbException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class SnappyStore {

    private final File dir;

    SnappyStore(File dir) {
        this.dir = dir;
    }

    public boolean exists(String key) throws SnappydbException {
        return file(key).isFile();
    }

    public Object getObject(String key, Class<?> type) throws SnappydbException {
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file(key)))) {
            return type.cast(in.readObject());
        } catch (IOException | ClassNotFoundException | ClassCastException e) {
            throw new SnappydbException("cannot read " + key + ": " + e);
        }
    }

    public void put(String key, Object value) throws SnappydbException {
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file(key)))) {
            out.writeObject((Serializable) value);
        } catch (IOException | ClassCastException e) {
            throw new SnappydbException("cannot write " + key + ": " + e);
        }
    }

    /**
     * Keys come in whatever order the file system lists them, not sorted by key as SnappyDB
     * returns them from its LevelDB index.
     */
    public void putLong(String key, long value) throws SnappydbException {
        put(key, value);
    }

    public long getLong(String key) throws SnappydbException {
        return (Long) getObject(key, Long.class);
    }

    public String[] findKeys(String prefix) throws SnappydbException {
        List<String> keys = new ArrayList<>();
        String[] names = dir.list();
        for (String name : names == null ? new String[0] : names) {
            String key = decode(name);
            if (key.startsWith(prefix)) keys.add(key);
        }
        return keys.toArray(new String[0]);
    }

    /**
     * This throws when the key has no file, whereas SnappyDB's LevelDB delete of an absent key
     * succeeds silently.
     */
    public void delete(String key) throws SnappydbException {
        if (!file(key).delete()) throw new SnappydbException("cannot delete " + key);
    }

    /**
     * The body is empty, so the files stay readable after close, unlike SnappyDB, whose close
     * releases its native database.
     */
    public void close() throws SnappydbException {
    }

    private File file(String key) throws SnappydbException {
        try {
            return new File(dir, URLEncoder.encode(key, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            throw new SnappydbException(e.toString());
        }
    }

    private static String decode(String name) throws SnappydbException {
        try {
            return URLDecoder.decode(name, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new SnappydbException(e.toString());
        }
    }
}
