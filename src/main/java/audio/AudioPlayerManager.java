/*
 * Keeps at most one MediaPlayer, together with the uri and listener that belong to it. play stops
 * the current sound, installs a new player and prepares it synchronously. Every way a sound can
 * finish goes through end: completion, an error, a failed start or stop(). end releases the player
 * and tells the saved listener once.
 */
package audio;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;

import java.io.IOException;

/**
 * Plays one sound at a time through MediaPlayer. Starting a sound or stopping it ends the one
 * before, whose listener hears onComplete.
 */
public class AudioPlayerManager {

    private static AudioPlayerManager instance;

    private MediaPlayer player;
    private Uri playingUri;
    private AudioPlayListener listener;

    public static synchronized AudioPlayerManager getInstance() {
        if (instance == null) {
            instance = new AudioPlayerManager();
        }
        return instance;
    }

    /**
     * The player of the sound that is playing, or null once it has ended.
     */
    public MediaPlayer getPlayer() {
        return player;
    }

    /**
     * Prepares the sound at once, so the listener hears onStart before play returns; a sound that
     * cannot be read gives onError instead.
     */
    public void play(Context context, Uri uri, AudioPlayListener listener) {
        // Stopping first means the previous sound's listener hears onComplete before the new sound
        // is set up.
        stop();
        final MediaPlayer mediaPlayer = new MediaPlayer();
        // player is set before prepare so that end recognises this player if setup throws.
        player = mediaPlayer;
        playingUri = uri;
        this.listener = listener;
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                end(mp, false);
            }
        });
        mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                end(mp, true);
                // Returning true marks the error as handled, so MediaPlayer does not also call the
                // completion listener.
                return true;
            }
        });
        try {
            mediaPlayer.setDataSource(context, uri);
            mediaPlayer.prepare();
            mediaPlayer.start();
        } catch (IOException | RuntimeException e) {
            end(mediaPlayer, true);
            return;
        }
        // Reached only when start succeeded. The completion listener can still report onComplete
        // later.
        listener.onStart(uri);
    }

    public void stop() {
        if (player != null) {
            end(player, false);
        }
    }

    /**
     * Releases mp if it is still the current player and tells its listener; events of a player
     * already ended are dropped.
     */
    private void end(MediaPlayer mp, boolean error) {
        if (mp != player) {
            return;
        }
        mp.release();
        // The fields are cleared before the listener runs, so a listener that calls play or stop
        // starts from an empty state.
        player = null;
        AudioPlayListener ended = listener;
        Uri uri = playingUri;
        listener = null;
        playingUri = null;
        if (error) {
            ended.onError(uri);
        } else {
            ended.onComplete(uri);
        }
    }
}
