/*
 * Immutable settings for camera capture: which storage to write to, the FileProvider authority
 * that shares the file, and the subfolder name.
 */
package capture;

/**
 * Where the album's camera puts the picture it takes: the public pictures folder or the app's own,
 * under directory, shared with the camera app through the FileProvider of the given authority.
 */
public class CaptureConfig {
    public final boolean isPublic;
    public final String authority;
    public final String directory;

    public CaptureConfig(boolean isPublic, String authority, String directory) {
        this.isPublic = isPublic;
        this.authority = authority;
        this.directory = directory;
    }
}
