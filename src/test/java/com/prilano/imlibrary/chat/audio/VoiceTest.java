package com.prilano.imlibrary.chat.audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.Uri;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import audio.AudioPlayListener;
import audio.AudioPlayerManager;

@RunWith(RobolectricTestRunner.class)
public class VoiceTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final List<String> heard = new ArrayList<>();

    private AudioRecorderUtil recorder() {
        AudioRecorderUtil recorder = new AudioRecorderUtil(context);
        recorder.setListener(new AudioRecorderUtil.RecordListener() {
            public void onStateChanged(AudioRecorderUtil.RecordState state) {
                heard.add(state.name());
            }

            public void onRecordFinished(String filepath, int duration) {
                heard.add(new File(filepath).exists() + " " + new File(filepath).getParent() + " " + duration);
            }

            public void onError(String message) {
                heard.add(message);
            }
        });
        return recorder;
    }

    @Test
    public void recordingWritesAnAmrFileAndReportsItsWholeSeconds() throws Exception {
        AudioRecorderUtil recorder = recorder();
        recorder.start();
        Thread.sleep(1100);
        recorder.stop();
        recorder.stop();
        assertEquals(List.of("START", "true " + new File(context.getFilesDir(), "audio") + " 1"), heard);
    }

    @Test
    public void aShortOrCancelledRecordingIsNoVoiceMessage() {
        AudioRecorderUtil recorder = recorder();
        recorder.start();
        recorder.stop();
        recorder.start();
        recorder.cancel();
        recorder.stop();
        assertEquals(List.of("START", "too short", "START", "user canceled"), heard);
    }

    private AudioPlayListener listener(final String name) {
        return new AudioPlayListener() {
            public void onStart(Uri uri) {
                heard.add(name + " start " + uri.getLastPathSegment());
            }

            public void onComplete(Uri uri) {
                heard.add(name + " complete " + uri.getLastPathSegment());
            }

            public void onError(Uri uri) {
                heard.add(name + " error " + uri.getLastPathSegment());
            }
        };
    }

    private Uri sound(String name, int millis) {
        Uri uri = Uri.fromFile(new File(context.getFilesDir(), name));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(context, uri), new ShadowMediaPlayer.MediaInfo(millis, 0));
        return uri;
    }

    @Test
    public void playerStartsAtOnceAndEachEndReachesTheListenerOfThatSound() {
        AudioPlayerManager manager = AudioPlayerManager.getInstance();
        Uri a = sound("a.amr", 2000), b = sound("b.amr", 3000);
        manager.play(context, a, listener("1"));
        assertTrue(manager.getPlayer().isPlaying());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertNull(manager.getPlayer());
        manager.play(context, a, listener("2"));
        manager.play(context, b, listener("3"));
        manager.stop();
        manager.stop();
        manager.play(context, Uri.fromFile(new File("missing.amr")), listener("4"));
        assertNull(manager.getPlayer());
        assertEquals(List.of("1 start a.amr", "1 complete a.amr", "2 start a.amr", "2 complete a.amr",
                "3 start b.amr", "3 complete b.amr", "4 error missing.amr"), heard);
    }
}
