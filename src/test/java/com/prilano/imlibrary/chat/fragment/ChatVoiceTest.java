/*
 * Tests recording, sending and playing voice messages on a chat page opened through a ChatPageTest
 * instance used as a fixture. Robolectric shadows stand in for the microphone, the media player
 * and permission grants. Time is advanced on the paused main looper rather than slept, so the
 * recording counter, the 60-second cap and playback end all fire at exactly the simulated times.
 * The media observer registered before the page opens records every start and stop, so the tests
 * can check which events were reported and in what order.
 */
package com.prilano.imlibrary.chat.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.protobuf.ByteString;
import com.mivolia.gammashell.core.ChatApiPeer;
import com.prilano.imlibrary.R;
import com.prilano.imlibrary.chat.api.GMSdkApi;
import com.prilano.imlibrary.chat.api.GMSdkApiTest;
import com.prilano.imlibrary.chat.bean.LocalAppMessageBean;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import audio.AudioPlayerManager;
import windim.Windim;

/** Voice messages on the chat page that GMSdkApi.createSession opens; Robolectric plays microphone and speaker. */
@RunWith(RobolectricTestRunner.class)
public class ChatVoiceTest {
    /**
     * JUnit runs lifecycle methods only on the test class itself, so start and end below call this
     * fixture's start and end by hand.
     */
    private final ChatPageTest chat = new ChatPageTest();
    /** What the game's media observer heard. */
    private final List<String> heard = new ArrayList<>();

    @Before
    public void start() throws InterruptedException {
        // Set before the login and page open so that storage is reported as mounted from the
        // start.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED); // as on a phone
        chat.start();
        // Registered before the page opens so that every recording and playback event ends up in
        // heard.
        GMSdkApi.setMediaPlayObserver(new GMSdkApi.MediaPlayerObserver() {
            @Override public void onStart() { heard.add("start"); }
            @Override public void onStop() { heard.add("stop"); }
        }, chat.game.answer("media"));
        chat.open("Bob", "bob");
    }

    @After
    public void end() {
        chat.end();
    }

    private void touchVoiceButton(int action, float x) {
        // Only action and x vary. Pressing at x 100 holds, and moving to x 5, 95 px to the left,
        // is the cancel gesture used below.
        chat.page().keyboard.getBtnVoice().dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, 10, 0));
    }

    private static void wait(int millis) {
        // Runs every main-looper task that falls due within the given time, so seconds of
        // recording pass instantly.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The voice messages on the page: their lengths in ms. */
    private List<Long> voiceLengths() {
        List<Long> lengths = new ArrayList<>();
        // Non-voice messages are skipped, so the result is empty when nothing was recorded and
        // sent.
        for (LocalAppMessageBean bean : chat.page().messages) {
            if (bean.appMessage.getServerMessage().getType() == Windim.MessageType.VOICE) {
                lengths.add(bean.appMessage.getMediaFileInfo().getVoiceDuration());
            }
        }
        return lengths;
    }

    @Test
    public void holdingRecordsWithTheCounterAndReleasingSendsTheVoiceMessage() throws InterruptedException {
        touchVoiceButton(MotionEvent.ACTION_DOWN, 100);
        // The first press without the microphone permission only requests it; recording does not
        // start and the record view stays hidden.
        assertEquals(Manifest.permission.RECORD_AUDIO, shadowOf(chat.game.activity).getLastRequestedPermission().requestedPermissions[0]);
        assertFalse(chat.page().keyboard.getRecordView().isShown());

        shadowOf(chat.game.activity.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        touchVoiceButton(MotionEvent.ACTION_DOWN, 100);
        assertEquals("00:00", chat.page().recordTimeView.getText().toString());
        // 3100 ms passes three whole seconds, so the counter reads 00:03. The sent length below is
        // asserted as 3000, not 3100.
        wait(3100);
        assertEquals("00:03", chat.page().recordTimeView.getText().toString());
        assertEquals(List.of("start"), heard);
        touchVoiceButton(MotionEvent.ACTION_UP, 100);
        GMSdkApiTest.settle();

        assertEquals(List.of(3000L), voiceLengths());
        Windim.AppMessage sent = chat.page().messages.get(0).appMessage;
        assertEquals(Windim.AppMessage.Status.SENT, sent.getStatus());
        // The recording stays on disk at the path stored in the sent message.
        assertTrue(new File(sent.getMediaLocalPath()).exists());
        assertEquals(List.of("start", "stop"), heard);
    }

    @Test
    public void slidingLeftCancelsAndTheSixtySecondCapStopsAndSends() throws InterruptedException {
        shadowOf(chat.game.activity.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        touchVoiceButton(MotionEvent.ACTION_DOWN, 100);
        wait(2000);
        // Sliding left while holding hides the record view, and the release that follows sends
        // nothing.
        touchVoiceButton(MotionEvent.ACTION_MOVE, 5);
        assertFalse(chat.page().keyboard.getRecordView().isShown());
        touchVoiceButton(MotionEvent.ACTION_UP, 5);
        GMSdkApiTest.settle();
        assertEquals(List.of(), voiceLengths());
        wait(300); // the input row comes back

        touchVoiceButton(MotionEvent.ACTION_DOWN, 100);
        // 62 s runs past the 60 s cap. The record view is already hidden before the release, and
        // the sent length is exactly 60000 ms.
        wait(62000);
        assertFalse(chat.page().keyboard.getRecordView().isShown());
        touchVoiceButton(MotionEvent.ACTION_UP, 100);
        GMSdkApiTest.settle();
        assertEquals(List.of(60000L), voiceLengths());
        assertEquals(List.of("start", "stop", "start", "stop"), heard);
    }

    @Test
    public void aTooShortRecordingOrOneThatCannotStartSendsNothing() throws IOException, InterruptedException {
        shadowOf(chat.game.activity.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // Held for only 100 ms, too short to send; the empty list at the end covers this recording
        // too.
        record(0);
        wait(300);
        // A file stands where the recordings' folder should be.
        File folder = new File(chat.game.activity.getFilesDir(), "audio");
        // Short-circuiting means the file is created only if the rename succeeded, and renameTo
        // succeeds only if the folder exists at this point.
        assertTrue(folder.renameTo(new File(folder.getPath() + ".old")) && folder.createNewFile());
        touchVoiceButton(MotionEvent.ACTION_DOWN, 100);
        // With a plain file where the folder should be, the press shows this toast and never opens
        // the record view.
        assertEquals("Recording failed", ShadowToast.getTextOfLatestToast());
        assertFalse(chat.page().keyboard.getRecordView().isShown());
        touchVoiceButton(MotionEvent.ACTION_UP, 100);
        GMSdkApiTest.settle();

        assertEquals(List.of(), voiceLengths());
    }

    /** Holds the voice button for about the given seconds. */
    private void record(int seconds) throws InterruptedException {
        touchVoiceButton(MotionEvent.ACTION_DOWN, 100);
        // The extra 100 ms makes sure the last whole second has passed; record(2) holds for 2100
        // ms, and record(0) for 100 ms.
        wait(seconds * 1000 + 100);
        touchVoiceButton(MotionEvent.ACTION_UP, 100);
        GMSdkApiTest.settle();
    }

    @Test
    @Config(qualifiers = "xxhdpi")
    public void aVoiceBubbleIs60DpWideAndGrowsWithItsLengthOnADenseScreen() throws InterruptedException {
        shadowOf(chat.game.activity.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        record(2);
        DisplayMetrics screen = chat.game.activity.getResources().getDisplayMetrics();
        // For example, on a screen 1080 px wide at density 3: room = (1080 − 480) / 2 = 300, and a
        // 2 s bubble should be 180 + 600 / 120 = 185 px wide.
        int room = (screen.widthPixels - (int) (80 * screen.density) * 2) / 2; // reached at 120 s
        assertEquals((int) (60 * screen.density) + room * 2 / 120,
                chat.laidOutList().getChildAt(0).findViewById(R.id.cl_send_voice).getLayoutParams().width);
    }

    private void speakerKnows(Windim.AppMessage voice) {
        // Registers the recorded file with the shadow player and gives it the message's length as
        // its duration. Without this the player has no data for the file, which is the case
        // aVoiceRowThatCannotBeReadStopsAtOnce relies on.
        Uri sound = Uri.fromFile(new File(voice.getMediaLocalPath()));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(chat.game.activity, sound),
                new ShadowMediaPlayer.MediaInfo((int) voice.getMediaFileInfo().getVoiceDuration(), 0));
    }

    private static boolean animating(View row, int icon) {
        // The cast assumes the icon's background is an AnimationDrawable; running means that row
        // is playing.
        return ((AnimationDrawable) row.findViewById(icon).getBackground()).isRunning();
    }

    @Test
    public void tappingAVoiceRowPlaysItWithItsAnimationAndTappingAgainOrAnotherStopsIt() throws InterruptedException {
        shadowOf(chat.game.activity.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_AUDIO, Manifest.permission.READ_MEDIA_VIDEO);
        record(2);
        record(3);
        for (LocalAppMessageBean bean : chat.page().messages) speakerKnows(bean.appMessage);
        // Clears the two recordings' start and stop events so that only playback events are
        // counted below.
        heard.clear();
        RecyclerView list = chat.laidOutList();
        View first = list.getChildAt(0), second = list.getChildAt(1);
        // Each label shows the recorded length in whole seconds; rows are in send order, so the 2
        // s recording comes first.
        assertEquals("2''", ((TextView) first.findViewById(R.id.tv_send_voice_time)).getText().toString());
        assertEquals("3''", ((TextView) second.findViewById(R.id.tv_send_voice_time)).getText().toString());

        first.findViewById(R.id.ll_right_msg).performClick();
        assertTrue(animating(first, R.id.iv_send_voice));
        // A second tap on the same row stops it, and a tap on another row stops the first and
        // starts the second.
        first.findViewById(R.id.ll_right_msg).performClick();
        assertFalse(animating(first, R.id.iv_send_voice));
        first.findViewById(R.id.ll_right_msg).performClick();
        second.findViewById(R.id.ll_right_msg).performClick();
        // The list is laid out again so that rows rebound after the playing row changed are the
        // ones being checked.
        chat.laidOutList();
        assertFalse(animating(first, R.id.iv_send_voice));
        assertTrue(animating(second, R.id.iv_send_voice));
        // The row plays the length it was recorded with; the game hears its stop on the GL thread.
        wait((int) chat.page().messages.get(1).appMessage.getMediaFileInfo().getVoiceDuration());
        GMSdkApiTest.settle();
        chat.laidOutList();
        assertFalse(animating(second, R.id.iv_send_voice));
        // Three plays, each reported as one start and one stop, in order.
        assertEquals(List.of("start", "stop", "start", "stop", "start", "stop"), heard);
    }

    @Test
    public void aVoiceRowThatCannotBeReadStopsAtOnce() throws InterruptedException {
        shadowOf(chat.game.activity.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_AUDIO, Manifest.permission.READ_MEDIA_VIDEO);
        record(2);
        View row = chat.laidOutList().getChildAt(0);
        row.findViewById(R.id.ll_right_msg).performClick();
        chat.laidOutList();
        assertFalse(animating(row, R.id.iv_send_voice));
        // An unreadable file leaves no player behind and no animation running.
        assertNull(AudioPlayerManager.getInstance().getPlayer());
    }

    @Test
    public void aReceivedVoiceMessageShowsItsLengthAndIsMarkedPlayedOncePlayed() throws InterruptedException {
        shadowOf(chat.game.activity.getApplication()).grantPermissions(
                Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_AUDIO, Manifest.permission.READ_MEDIA_VIDEO);
        // Two seconds of AMR: its header, then 100 frames of 20 ms (mode 7, 32 bytes each).
        byte[] amr = new byte[6 + 100 * 32];
        System.arraycopy("#!AMR\n".getBytes(), 0, amr, 0, 6);
        for (int i = 6; i < amr.length; i += 32) amr[i] = 0x3C;
        // The voice data comes only in the message content; its two-second length must be worked
        // out from the data itself.
        ChatApiPeer.post("bob", Windim.Session.getDefaultInstance(), Windim.MessageType.VOICE, ByteString.copyFrom(amr));
        GMSdkApiTest.settle();
        // Registered after settle because the received file's local path exists only once the
        // message has arrived.
        speakerKnows(chat.page().messages.get(0).appMessage);
        View row = chat.laidOutList().getChildAt(0);
        assertEquals("2''", ((TextView) row.findViewById(R.id.tv_other_side_voice_time)).getText().toString());
        // The dot marks a received voice message that has not yet been played.
        assertTrue(row.findViewById(R.id.view_other_side_voice_point).isShown());

        row.findViewById(R.id.cl_other_side_content).performClick();
        GMSdkApiTest.settle();
        assertTrue(animating(row, R.id.iv_other_side_voice));
        assertFalse(row.findViewById(R.id.view_other_side_voice_point).isShown());
        // Playing a message marks it clicked and hides the dot. Only start is heard, since
        // playback is still running.
        assertTrue(chat.page().messages.get(0).appMessage.getClicked());
        assertEquals(List.of("start"), heard);
        List<Windim.AppSession> sessions = new ArrayList<>();
        // Re-reads the sessions through the API to show that the clicked flag was also stored on
        // the session's last message.
        GMSdkApi.getSessionList(response -> sessions.addAll(response.getSessionListList()), chat.game.activity);
        GMSdkApiTest.settle();
        assertTrue(sessions.get(0).getLastMessage().getClicked());
    }
}
