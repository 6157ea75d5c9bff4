/*
 * Callbacks for a single playback. onComplete also arrives when a sound is stopped or replaced by
 * another.
 */
package audio;

import android.net.Uri;

/**
 * Told by AudioPlayerManager when the sound it was given starts, ends or fails; each call carries
 * that sound's uri.
 */
public interface AudioPlayListener {

    void onStart(Uri uri);

    void onComplete(Uri uri);

    void onError(Uri uri);
}
