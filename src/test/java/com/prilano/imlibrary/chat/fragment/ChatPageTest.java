/*
 * Drives the chat page end to end: each test logs in through a GMSdkApiTest fixture, opens a page
 * with GMSdkApi.createSession, then acts on its views and checks what the page and the core hold.
 * Messages from the other side are injected with ChatApiPeer.post, and GMSdkApiTest.settle is
 * called after every action so that queued work finishes before the assertions run. The list's
 * rows exist only after a layout pass, so every read of the shown texts first lays out the whole
 * window at a fixed phone size.
 */
package com.prilano.imlibrary.chat.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.lifecycle.LiveData;
import androidx.recyclerview.widget.RecyclerView;

import com.google.protobuf.ByteString;
import com.mivolia.gammashell.core.ChatApiPeer;
import com.mivolia.gammashell.core.GammaCore;
import com.prilano.imlibrary.R;
import com.prilano.imlibrary.chat.api.GMSdkApi;
import com.prilano.imlibrary.chat.api.GMSdkApiTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import app.config.ImClient;
import windim.Windim;

/** The chat page that GMSdkApi.createSession opens over AppActivity, with the chat core's stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ChatPageTest {
    /**
     * Shared fixture that owns the activity and the recorded answers. ChatVoiceTest reuses this
     * whole class as a field and calls start and end itself.
     */
    final GMSdkApiTest game = new GMSdkApiTest();

    @Before
    public void start() throws InterruptedException {
        game.initAndLogin();
    }

    @After
    public void end() {
        game.finish();
    }

    /**
     * Scans the activity's fragments for the chat page. It returns null once the page is removed,
     * which the closing tests assert.
     */
    ChatFragment page() {
        for (Object f : game.activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof ChatFragment) return (ChatFragment) f;
        }
        return null;
    }

    void open(String name, String userId) throws InterruptedException {
        // The answer callback records a line starting with "open", which
        // createSessionOpensTheChatPageWithEarlierMessages reads back.
        GMSdkApi.createSession(game.activity, name, userId, false, game.answer("open"));
        GMSdkApiTest.settle();
    }

    /** The page's message list, laid out on a phone's screen. */
    RecyclerView laidOutList() {
        View root = game.activity.getWindow().getDecorView();
        // RecyclerView creates and binds its child rows only during layout. Without this exact
        // 1080×1920 pass, getChildCount would be zero and no text could be read.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        return page().getView().findViewById(R.id.rv_msg);
    }

    /** The texts that the message list shows. */
    List<String> shownTexts() {
        RecyclerView list = laidOutList();
        List<String> texts = new ArrayList<>();
        // Only rows currently attached are visited, so only messages that fit on the laid-out
        // screen are counted.
        for (int i = 0; i < list.getChildCount(); i++) {
            // The other side's text, or the user's own.
            for (int id : new int[]{R.id.tv_msg_content, R.id.tv_user_post}) {
                TextView text = list.getChildAt(i).findViewById(id);
                // isShown skips a text view that exists in the row but is hidden, so each row
                // contributes only the side it actually displays.
                if (text != null && text.isShown()) texts.add(text.getText().toString());
            }
        }
        return texts;
    }

    @Test
    public void createSessionOpensTheChatPageWithEarlierMessages() throws InterruptedException {
        // Alice and Bob talked before.
        GammaCore.getInstance().appCreateSession(ImClient.buildUserWithName("bob", "Bob"), false);
        // The message is posted before the page opens, so the page must load it as history rather
        // than receive it live.
        ChatApiPeer.post("bob", Windim.Session.getDefaultInstance(), Windim.MessageType.TEXT, ByteString.copyFromUtf8("earlier"));
        open("Bob", "bob");

        assertEquals("Bob", ((TextView) page().getView().findViewById(R.id.tv_conversationlist_title)).getText().toString());
        assertEquals(List.of("earlier"), shownTexts());
        // Index 2 expects two answers to have been recorded before the open answer. The line
        // records success and the name of the thread that ran the callback.
        assertEquals("open true GLThread", game.answers.get(2));
    }

    @Test
    public void thePageOpenedAfterTheOtherUserWroteShowsTheirName() throws InterruptedException {
        // No session is created beforehand here, so the conversation starts from the other user's
        // message alone.
        ChatApiPeer.post("dave", "Dave", Windim.Session.getDefaultInstance(), "", Windim.MessageType.TEXT, ByteString.copyFromUtf8("hi"));
        open("Dave", "dave");

        assertEquals("Dave", ((TextView) page().getView().findViewById(R.id.tv_conversationlist_title)).getText().toString());
    }

    @Test
    public void typedTextIsShownAndSent() throws InterruptedException {
        open("Carol", "carol");
        page().keyboard.getEtChat().setText("hello");
        page().keyboard.getBtnSend().performClick();
        GMSdkApiTest.settle();

        assertEquals(List.of("hello"), shownTexts());
        // After sending, the input field is expected to be empty.
        assertEquals("", page().keyboard.getEtChat().getText().toString());
        Windim.AppMessage sent = page().messages.get(0).appMessage;
        assertEquals(Windim.AppMessage.Status.SENT, sent.getStatus());
        // A positive id shows that the core gave the message a server id, not only a local row.
        assertTrue(sent.getServerMessage().getMessageId() > 0);

        // Words that the page looks for in its own structured texts.
        page().keyboard.getEtChat().setText("which type of content?");
        page().keyboard.getBtnSend().performClick();
        GMSdkApiTest.settle();
        assertEquals(List.of("hello", "which type of content?"), shownTexts());
    }

    @Test
    public void aPendingRowShowsItsProgressMarkUntilItIsSent() throws InterruptedException {
        open("Bob", "bob");
        page().keyboard.getEtChat().setText("hello");
        page().keyboard.getBtnSend().performClick();
        // Checked before settle: the row is already listed while its send is still pending.
        assertEquals(View.VISIBLE, laidOutList().getChildAt(0).findViewById(R.id.pb_send).getVisibility());
        GMSdkApiTest.settle();
        // After sending, the mark becomes INVISIBLE, not GONE, so the row keeps its space.
        assertEquals(View.INVISIBLE, laidOutList().getChildAt(0).findViewById(R.id.pb_send).getVisibility());
    }

    @Test
    public void theOtherUsersMessageAppearsInTheOpenChat() throws InterruptedException {
        open("Bob", "bob");
        ChatApiPeer.post("bob", Windim.Session.getDefaultInstance(), Windim.MessageType.TEXT, ByteString.copyFromUtf8("hi Alice"));
        GMSdkApiTest.settle();

        assertEquals(List.of("hi Alice"), shownTexts());
    }

    @Test
    public void draggingDownAtTheTopLoadsOlderMessages() throws InterruptedException {
        LiveData<Windim.AppCreateSessionResponse> created = GammaCore.getInstance().appCreateSession(ImClient.buildUser("bob"), false);
        for (int i = 1; i <= 20; i++) {
            ChatApiPeer.post("bob", Windim.Session.getDefaultInstance(), Windim.MessageType.TEXT, ByteString.copyFromUtf8("m" + i));
        }
        GMSdkApiTest.settle();
        // All 20 messages are marked read so the page opens on its normal first page of history
        // instead of a view based on unread messages.
        GammaCore.getInstance().appMarkAllMessageAsRead(created.getValue().getSession().getServerSession().getSessionId());
        open("Bob", "bob");
        // Only 13 of the 20 messages are loaded on open; the drag below is expected to fetch the
        // other 7.
        assertEquals(13, page().messages.size());

        RecyclerView list = laidOutList();
        long time = SystemClock.uptimeMillis();
        for (int[] step : new int[][]{{MotionEvent.ACTION_DOWN, 100}, {MotionEvent.ACTION_MOVE, 200}, {MotionEvent.ACTION_MOVE, 300},
                {MotionEvent.ACTION_MOVE, 400}, {MotionEvent.ACTION_UP, 400}}) {
            // Each event advances its time by 20 ms while y goes 100→200→300→400. That is a 300 px
            // downward drag over 80 ms with the list at its top, which triggers loading older
            // messages.
            list.dispatchTouchEvent(MotionEvent.obtain(time, time += 20, step[0], 100, step[1], 0));
        }
        GMSdkApiTest.settle();

        assertEquals(20, page().messages.size());
        // After the older messages load, the oldest message, m1, is first in the list.
        assertEquals("m1", page().messages.get(0).appMessage.getServerMessage().getContent().toStringUtf8());
    }

    @Test
    public void topBackClosesThePage() throws InterruptedException {
        open("Bob", "bob");
        page().getView().findViewById(R.id.iv_im_back).performClick();
        GMSdkApiTest.settle();

        assertNull(page());
        // The top back button removes only the page; the host activity stays open.
        assertFalse(game.activity.isFinishing());
    }

    @Test
    public void bottomBackAndFinishAllChatViewCloseEveryPageAndGoBackToTheApp() throws InterruptedException {
        List<String> heard = new ArrayList<>();
        GMSdkApi.setBackToAppObserver(() -> heard.add("back " + Thread.currentThread().getName()), game.answer("observer"));
        open("Bob", "bob");
        open("Carol", "carol");
        page().getView().findViewById(R.id.iv_bottom_back).performClick();
        GMSdkApiTest.settle();
        assertNull(page());
        // With two pages open, a single press of the bottom back button is expected to notify the
        // observer twice, both times on the thread named GLThread.
        assertEquals(List.of("back GLThread", "back GLThread"), heard);

        open("Bob", "bob");
        GMSdkApi.finishAllChatView(game.answer("finish"));
        GMSdkApiTest.settle();
        assertNull(page());
        // finishAllChatView also empties the client's list of open page fragments.
        assertTrue(ImClient.getInstance().netFragments.isEmpty());
        // One more notification is expected for the single page that finishAllChatView closed.
        assertEquals(3, heard.size());
        assertEquals("finish true GLThread", game.answers.get(game.answers.size() - 1));
    }

    @Test
    public void hostMarginsBecomeThePagesPaddingAndTitleMargin() throws InterruptedException {
        // Both values are set before the page opens, so the page must apply them while building
        // its view.
        GMSdkApi.setChatViewMarginBottomHeight(120);
        GMSdkApi.setChatViewTitleHeight(1, 90);
        open("Bob", "bob");

        // The bottom value becomes the root's bottom padding, and the title height becomes the
        // title bar's top margin.
        assertEquals(120, page().getView().findViewById(R.id.chat_root).getPaddingBottom());
        View titleBar = page().getView().findViewById(R.id.chat_top_title_bar);
        assertEquals(90, ((ViewGroup.MarginLayoutParams) titleBar.getLayoutParams()).topMargin);
    }
}
