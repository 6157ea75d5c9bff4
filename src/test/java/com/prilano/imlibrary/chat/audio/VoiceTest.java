package com.prilano.imlibrary.chat.audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import audio.AudioPlayListener;
import audio.AudioPlayerManager;

/** The player's error path; recording and playing are tried on the chat page (ChatVoiceTest). */
@RunWith(RobolectricTestRunner.class)
public class VoiceTest {

    @Test
    public void aSoundThatCannotBeReadGivesOnErrorAndLeavesNoPlayer() {
        Context context = RuntimeEnvironment.getApplication();
        List<String> heard = new ArrayList<>();
        AudioPlayerManager.getInstance().play(context, Uri.fromFile(new File("missing.amr")), new AudioPlayListener() {
            public void onStart(Uri uri) {
                heard.add("start");
            }

            public void onComplete(Uri uri) {
                heard.add("complete");
            }

            public void onError(Uri uri) {
                heard.add("error " + uri.getLastPathSegment());
            }
        });
        AudioPlayerManager.getInstance().stop();

        assertEquals(List.of("error missing.amr"), heard);
        assertNull(AudioPlayerManager.getInstance().getPlayer());
    }
}
