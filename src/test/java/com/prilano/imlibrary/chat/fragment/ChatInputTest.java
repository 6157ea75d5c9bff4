/*
 * Each test drives a real chat page through ChatPageTest, which starts and ends the client around
 * the test and opens a chat by title and id. Input is made by clicking views and editing the
 * EditText. GMSdkApiTest.settle lets the core catch up after each step. Group tests first seed
 * group 7 through ChatApiPeer so its member list has rows. They then read mentions back from the
 * RemindUsers of the server message that was sent. Typing tests advance the main looper's clock to
 * pass the page's pauses.
 */
package com.prilano.imlibrary.chat.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.protobuf.ByteString;
import com.mivolia.gammashell.core.ChatApiPeer;
import com.mivolia.gammashell.core.GammaCore;
import com.prilano.imlibrary.R;
import com.prilano.imlibrary.chat.api.GMSdkApi;
import com.prilano.imlibrary.chat.api.GMSdkApiTest;
import com.prilano.imlibrary.emojikeyboard.XhsEmoticonsKeyBoard;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.config.ImClient;
import windim.Windim;

/** The chat page's input: emoji, stickers, mentions and typing, on the page that createSession opens. */
@RunWith(RobolectricTestRunner.class)
public class ChatInputTest {
    /**
     * The default session stands for the one-to-one chat with bob in the peer's posts and typing
     * checks.
     */
    private static final Windim.Session C2C = Windim.Session.getDefaultInstance();
    /**
     * Group 7, the same id that openGroup passes to chat.open.
     */
    private static final Windim.Session GROUP = Windim.Session.newBuilder().setType(Windim.SessionType.C2G).setGroupId(7).build();
    /**
     * Gives access to the open page, its keyboard, its message rows and a laid-out message list.
     */
    private final ChatPageTest chat = new ChatPageTest();

    @Before
    public void start() throws InterruptedException {
        chat.start();
    }

    @After
    public void end() {
        chat.end();
    }

    private XhsEmoticonsKeyBoard keyboard() {
        return chat.page().keyboard;
    }

    /** Opens the emoticon page with the emoji button and its tab (0 emoji, 1 stickers): the grid on screen. */
    private RecyclerView emoticonGrid(int tab) {
        keyboard().findViewById(R.id.btn_face).performClick();
        ((ViewGroup) keyboard().findViewById(R.id.view_etv)).getChildAt(tab).performClick();
        // Layout places the pager's pages, so their left edges can be compared with the pager's
        // scroll.
        chat.laidOutList();
        ViewPager pager = keyboard().findViewById(R.id.view_epv);
        // The pager keeps neighbouring pages as children, so the page on screen is the child whose
        // left edge equals scrollX; the loop relies on one child matching.
        for (int i = 0; ; i++) {
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) return (RecyclerView) pager.getChildAt(i);
        }
    }

    /** Bob, Carol and Rob have spoken in group 7; createSession opens the group by its id. */
    private void openGroup() throws InterruptedException {
        for (String[] user : new String[][]{{"bob", "Bob"}, {"carol", "Carol"}, {"rob", "Rob"}}) {
            // Each user gets a session in the core and posts "hi" in group 7, so the group has
            // three speakers and three message rows before the page opens.
            GammaCore.getInstance().appCreateSession(ImClient.buildUserWithName(user[0], user[1]), false);
            ChatApiPeer.post(user[0], GROUP, Windim.MessageType.TEXT, ByteString.copyFromUtf8("hi"));
        }
        chat.open("Team", "7");
    }

    /** The names that the mention list shows. */
    private List<String> listed() {
        chat.laidOutList();
        RecyclerView rows = keyboard().getRlAtList();
        assertEquals(View.VISIBLE, rows.getVisibility());
        List<String> names = new ArrayList<>();
        // Starts at 1 because row 0 is the "all" entry, so only member names are collected.
        for (int i = 1; i < rows.getChildCount(); i++) {
            names.add(((TextView) rows.getChildAt(i).findViewById(R.id.tv_aite_list_name)).getText().toString());
        }
        return names;
    }

    /** Taps a row of the mention list: 0 is "all". */
    private void pick(int row) {
        chat.laidOutList();
        keyboard().getRlAtList().getChildAt(row).performClick();
    }

    /** Each mention that a message carries, as "@name start". */
    private static List<String> mentions(Windim.Message message) {
        List<String> mentions = new ArrayList<>();
        for (Windim.RemindUser mention : message.getRemindUsersList()) {
            // Start and length must cut exactly "@name " with its trailing space out of the
            // content; trim then drops the space for the label.
            String text = message.getContent().toStringUtf8().substring(mention.getStartPos(), mention.getStartPos() + mention.getLength());
            assertEquals("@" + mention.getUser().getUserName() + " ", text);
            mentions.add(text.trim() + " " + mention.getStartPos());
        }
        // Sorted so that the assertions do not depend on the order of RemindUsers.
        Collections.sort(mentions);
        return mentions;
    }

    private String title() {
        return ((TextView) chat.page().getView().findViewById(R.id.tv_conversationlist_title)).getText().toString();
    }

    @Test
    public void emojiPageInsertsAtTheCursorAndItsDeleteKeyTakesTheLastEmojiOrCharacter() throws InterruptedException {
        chat.open("Bob", "bob");
        EditText input = keyboard().getEtChat();
        input.setText("ab");
        // The cursor sits between "a" and "b", so the emoji is inserted there.
        input.setSelection(1);
        RecyclerView grid = emoticonGrid(0);
        assertEquals(View.VISIBLE, keyboard().findViewById(R.id.rl_emoji).getVisibility());

        // The first cell of the emoji tab inserts a two-char surrogate pair at the cursor.
        grid.getChildAt(0).performClick();
        assertEquals("a\uD83D\uDE00b", input.getText().toString());
        // The delete key is the adapter's last item and may not be laid out, so a holder is made
        // and bound to that position directly.
        RecyclerView.ViewHolder delete = grid.getAdapter().createViewHolder(grid, 0);
        grid.getAdapter().bindViewHolder(delete, grid.getAdapter().getItemCount() - 1);
        // From "a", emoji, "b" with the cursor after the emoji: the first press removes the whole
        // pair, giving "ab" with the cursor at 1; the second press removes "a".
        delete.itemView.performClick();
        assertEquals("ab", input.getText().toString());
        delete.itemView.performClick();
        assertEquals("b", input.getText().toString());
    }

    @Test
    public void stickerPageSendsAStickerThatShowsAsItsPictureOnBothSides() throws Exception {
        chat.open("Bob", "bob");
        // Tab 1 holds the stickers; its first cell sends sticker id "1", as checked below.
        emoticonGrid(1).getChildAt(0).performClick();
        GMSdkApiTest.settle();
        ChatApiPeer.post("bob", C2C, Windim.MessageType.STICKER,
                Windim.Sticker.newBuilder().setPackageName("sticker").setStickerId("2").build().toByteString());
        GMSdkApiTest.settle();

        // Row 0 is the sticker sent from this side and row 1 is Bob's reply, so list child 0 is
        // ours and child 1 is his.
        Windim.Message sent = chat.page().messages.get(0).appMessage.getServerMessage();
        assertEquals(Windim.MessageType.STICKER, sent.getType());
        assertEquals("1", Windim.Sticker.parseFrom(sent.getContent()).getStickerId());
        RecyclerView list = chat.laidOutList();
        ImageView mine = list.getChildAt(0).findViewById(R.id.miv_pic);
        ImageView theirs = list.getChildAt(1).findViewById(R.id.miv_other_side_sticker);
        // Each side shows its sticker in its own image view, and both must show a picture.
        assertTrue(mine.isShown() && theirs.isShown());
        assertNotNull(mine.getDrawable());
        assertNotNull(theirs.getDrawable());
    }

    @Test
    public void atOpensTheFilteredMemberListAndPickedMentionsAreSentAndShownHighlighted() throws InterruptedException {
        openGroup();
        EditText input = keyboard().getEtChat();
        input.append("hi ");
        input.append("@");
        // Appending piece by piece works like typing: "@" opens the list and "ca" filters it down
        // to Carol.
        input.append("ca");
        assertEquals(List.of("Carol"), listed());
        // Row 1 is the only match, Carol; picking replaces "@ca" with "@Carol ".
        pick(1);
        input.append("@");
        // Row 0 is "all", which inserts "@all ".
        pick(0);
        assertEquals("hi @Carol @all ", input.getText().toString());
        keyboard().getBtnSend().performClick();
        GMSdkApiTest.settle();
        // Rows 0 to 2 are the three "hi" messages, so the sent one is row 3. In "hi @Carol @all "
        // Carol starts at 3, and all starts at 3 plus the 7 chars of "@Carol ", which is 10.
        assertEquals(List.of("@Carol 3", "@all 10"), mentions(chat.page().messages.get(3).appMessage.getServerMessage()));

        // Carol reads it.
        chat.page().getView().findViewById(R.id.iv_im_back).performClick();
        // Logging in as carol shows the same message from the side of a user it mentions;
        // chat.game supplies the login callback.
        GMSdkApi.login("carol", "Carol", "token", "push", chat.game.answer("login"));
        GMSdkApiTest.settle();
        chat.open("Team", "7");
        Spanned shown = (Spanned) ((TextView) chat.laidOutList().getChildAt(3).findViewById(R.id.tv_msg_content)).getText();
        List<Integer> highlighted = new ArrayList<>();
        // Mentions are highlighted with ForegroundColorSpan, so the starts of the spans must match
        // the mention positions 3 and 10.
        for (ForegroundColorSpan span : shown.getSpans(0, shown.length(), ForegroundColorSpan.class)) highlighted.add(shown.getSpanStart(span));
        Collections.sort(highlighted);
        assertEquals(List.of(3, 10), highlighted);
    }

    @Test
    public void longPressingAnAvatarMentionsThatUserAndTheMentionStaysWhole() throws InterruptedException {
        openGroup();
        // List child 0 is Bob's "hi", and a long press on his avatar inserts "@Bob ".
        chat.laidOutList().getChildAt(0).findViewById(R.id.iv_receiver_avatar).performLongClick();
        GMSdkApiTest.settle();
        EditText input = keyboard().getEtChat();
        assertEquals("@Bob ", input.getText().toString());

        // A cursor placed inside the mention is moved to its end, 5, so the mention can't be
        // split.
        input.setSelection(2);
        assertEquals(5, input.getSelectionStart());
        // One delete key removes the whole mention along with its entry in remindUsers.
        input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
        assertEquals("", input.getText().toString());
        assertTrue(chat.page().viewModel.remindUsers.isEmpty());
    }

    @Test
    public void typingGoesToTheCoreThenStopsAfterThePauseAndTheOtherUsersTypingShowsForAWhile() throws InterruptedException {
        chat.open("Bob", "bob");
        // Typing state is sent only when the chat has a recent message, so Bob's "hi" comes first.
        ChatApiPeer.post("bob", C2C, Windim.MessageType.TEXT, ByteString.copyFromUtf8("hi"));
        GMSdkApiTest.settle();
        keyboard().getEtChat().setText("h");
        GMSdkApiTest.settle();
        assertEquals(Windim.TypingState.typing, ChatApiPeer.heardTyping("bob", C2C));
        // After 10 s of no input the page reports stopped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        GMSdkApiTest.settle();
        assertEquals(Windim.TypingState.stopped, ChatApiPeer.heardTyping("bob", C2C));

        ChatApiPeer.typing("bob", C2C, Windim.TypingState.typing);
        GMSdkApiTest.settle();
        assertEquals(chat.page().getString(R.string.chat_IsTyping), title());
        // With no stop from the peer, the typing title reverts by itself once 15 s pass.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
        assertEquals("Bob", title());
    }

    // The rules that the jobs rest on.

    @Test
    public void memberListFiltersByTheTextAfterTheLastAtIgnoringCaseAndFollowsWhoJoinsAndLeaves() throws InterruptedException {
        openGroup();
        EditText input = keyboard().getEtChat();
        input.append("hi ");
        input.append("@");
        // An empty filter lists every member: Bob, Carol, Rob.
        assertEquals(List.of("Bob", "Carol", "Rob"), listed());
        // "OB" matches Bob and Rob regardless of case.
        input.append("OB");
        assertEquals(List.of("Bob", "Rob"), listed());
        // Only the text after the last "@" filters, so "@c" gives Carol even though "@OB" comes
        // before it.
        input.append(" @c");
        assertEquals(List.of("Carol"), listed());
        // Clearing the text hides the list.
        input.setText("");
        assertEquals(View.GONE, keyboard().getRlAtList().getVisibility());

        // Dave joins and Bob leaves, so the list drops Bob and shows Dave last.
        ChatApiPeer.post("carol", GROUP, Windim.MessageType.JOIN_GROUP, ImClient.buildUserWithName("dave", "Dave").toByteString());
        ChatApiPeer.post("bob", GROUP, Windim.MessageType.LEAVE_GROUP, ImClient.buildUserWithName("bob", "Bob").toByteString());
        GMSdkApiTest.settle();
        input.append("@");
        assertEquals(List.of("Carol", "Rob", "Dave"), listed());
    }

    @Test
    public void sendFindsEveryMentionWhereTheFinalTextHasIt() throws InterruptedException {
        openGroup();
        chat.laidOutList().getChildAt(0).findViewById(R.id.iv_receiver_avatar).performLongClick();
        GMSdkApiTest.settle();
        EditText input = keyboard().getEtChat();
        input.setSelection(0);
        // Inserting "x" in front shifts the first mention to start 1, so positions must come from
        // the final text and not from where the mention was inserted.
        input.getText().insert(0, "x");
        input.setSelection(input.length());
        input.append("and ");
        input.append("@");
        // Row 1 is Bob, the first member listed.
        pick(1);
        assertEquals("x@Bob and @Bob ", input.getText().toString());
        keyboard().getBtnSend().performClick();
        GMSdkApiTest.settle();

        // "x@Bob " takes 0 to 5 and "and " takes 6 to 9, so the second mention starts at 10.
        assertEquals(List.of("@Bob 1", "@Bob 10"), mentions(chat.page().messages.get(3).appMessage.getServerMessage()));
    }

    @Test
    public void typingIsNotSentWithoutARecentMessageAndThePeersStopRestoresTheTitleAtOnce() throws InterruptedException {
        chat.open("Bob", "bob");
        // No message has arrived in this chat, so nothing is sent and heardTyping stays null.
        keyboard().getEtChat().setText("h");
        GMSdkApiTest.settle();
        assertNull(ChatApiPeer.heardTyping("bob", C2C));

        ChatApiPeer.typing("bob", C2C, Windim.TypingState.typing);
        GMSdkApiTest.settle();
        // A stop from the peer restores the title at once, without waiting out the 15 s.
        ChatApiPeer.typing("bob", C2C, Windim.TypingState.stopped);
        GMSdkApiTest.settle();
        assertEquals("Bob", title());
    }
}
