package com.prilano.imlibrary.chat.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.LiveData;
import androidx.recyclerview.widget.RecyclerView;

import com.google.protobuf.ByteString;
import com.mivolia.gammashell.core.ChatApiPeer;
import com.mivolia.gammashell.core.GammaCore;
import com.prilano.imlibrary.R;
import com.prilano.imlibrary.chat.api.GMSdkApi;
import com.prilano.imlibrary.chat.api.GMSdkApiTest;
import com.prilano.imlibrary.chat.view.GammarAvatorLeft;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;
import java.util.List;

import app.config.ImClient;
import windim.Windim;

/** The session list, the group info page, the unread counts and the connection status, opened through GMSdkApi. */
@RunWith(RobolectricTestRunner.class)
public class SessionPagesTest {
    private final ChatPageTest chat = new ChatPageTest();
    private final GMSdkApiTest game = chat.game;
    /** A group that the other users talk in. */
    private static final Windim.Session GROUP = Windim.Session.newBuilder().setType(Windim.SessionType.C2G).setGroupId(7).build();

    @Before
    public void start() throws InterruptedException {
        chat.start();
    }

    @After
    public void end() {
        chat.end();
    }

    /** The topmost shown page of a kind, laid out on a phone's screen. */
    private <T extends Fragment> T shown(Class<T> kind) {
        View root = game.activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        T top = null;
        for (Fragment f : game.activity.getSupportFragmentManager().getFragments()) {
            if (kind.isInstance(f) && !f.isHidden()) top = kind.cast(f);
        }
        return top;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static void say(String userId, Windim.Session session, String text) {
        ChatApiPeer.post(userId, "", session, "Guild", Windim.MessageType.TEXT, ByteString.copyFromUtf8(text));
    }

    @Test
    public void showSessionListShowsEachSessionAndOpensItsChat() throws InterruptedException {
        GammaCore.getInstance().appCreateSession(ImClient.buildUserWithName("bob", "Bob"), false);
        say("bob", Windim.Session.getDefaultInstance(), "hi");
        say("bob", Windim.Session.getDefaultInstance(), "there");
        GMSdkApi.showSessionList(game.activity, game.answer("list"));
        GMSdkApiTest.settle();

        RecyclerView list = shown(ConversationListFragment.class).getView().findViewById(R.id.rv_conversation_list);
        View row = list.getChildAt(0);
        assertEquals(List.of("Bob", "there", "2"), List.of(text(row, R.id.tv_conversation_title),
                text(row, R.id.tv_conversation_message), text(row, R.id.tv_conversation_unread_message)));
        assertTrue(text(row, R.id.tv_conversation_time).length() > 0);
        assertEquals(R.drawable.avatar_default, shadowOf(((GammarAvatorLeft) row.findViewById(R.id.gal_container))
                .getBinding().ivAvatar.getDrawable()).getCreatedFromResId());
        row.performClick();
        GMSdkApiTest.settle();
        assertEquals("Bob", text(shown(ChatFragment.class).getView(), R.id.tv_conversationlist_title));
    }

    @Test
    public void createSessionWithTheListOpensTheListUnderTheChat() throws InterruptedException {
        GMSdkApi.createSession(game.activity, "Bob", "bob", true, game.answer("open"));
        GMSdkApiTest.settle();
        assertEquals("Bob", text(shown(ChatFragment.class).getView(), R.id.tv_conversationlist_title));
        assertNull(shown(ConversationListFragment.class));

        shown(ChatFragment.class).getView().findViewById(R.id.iv_im_back).performClick();
        GMSdkApiTest.settle();
        RecyclerView list = shown(ConversationListFragment.class).getView().findViewById(R.id.rv_conversation_list);
        assertEquals("Bob", text(list.getChildAt(0), R.id.tv_conversation_title));
    }

    @Test
    public void theGroupInfoIconShowsTheMembersAndGivesThePickBack() throws InterruptedException {
        for (String name : new String[]{"Bob", "amy", "9lives"}) {
            GammaCore.getInstance().appCreateSession(ImClient.buildUserWithName(name.toLowerCase(), name), false);
            say(name.toLowerCase(), GROUP, "hi");
        }
        GMSdkApi.showSessionList(game.activity, game.answer("list"));
        GMSdkApiTest.settle();
        ((RecyclerView) shown(ConversationListFragment.class).getView().findViewById(R.id.rv_conversation_list)).getChildAt(0).performClick();
        GMSdkApiTest.settle();
        ChatFragment chat = shown(ChatFragment.class);
        assertEquals("Guild", text(chat.getView(), R.id.tv_conversationlist_title));
        chat.getView().findViewById(R.id.iv_group_number).performClick();
        GMSdkApiTest.settle();

        RecyclerView members = shown(GroupInfoFragment.class).getView().findViewById(R.id.rv_group_list);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < members.getChildCount(); i++) {
            View row = members.getChildAt(i);
            rows.add((row.findViewById(R.id.ll_letter).isShown() ? text(row, R.id.tv_letter) + " " : "") + text(row, R.id.tv_group_info_name));
        }
        assertEquals(List.of("A amy", "B Bob", "# 9lives"), rows);
        members.getChildAt(1).performClick();
        GMSdkApiTest.settle();
        assertNull(shown(GroupInfoFragment.class));
        assertEquals("@Bob ", chat.keyboard.getEtChat().getText().toString());
    }

    @Test
    public void theInfoIconOfAOneToOneChatGoesToTheUserDetailObserver() throws InterruptedException {
        List<String> heard = new ArrayList<>();
        GMSdkApi.setUserDetailObserver(heard::add, game.answer("user"));
        chat.open("Bob", "bob");
        shown(ChatFragment.class).getView().findViewById(R.id.iv_group_number).performClick();
        GMSdkApiTest.settle();
        assertEquals(List.of("bob"), heard);
    }

    @Test
    public void messagesInOtherSessionsRaiseTheUnreadCountsUntilOpened() throws InterruptedException {
        List<String> heard = new ArrayList<>();
        GMSdkApi.addUnreadMessageCountObserver((all, group, single) -> heard.add(all + " " + group + " " + single), game.answer("unread"));
        chat.open("Bob", "bob");
        say("carol", Windim.Session.getDefaultInstance(), "hi");
        GMSdkApiTest.settle();
        say("dave", GROUP, "hi all");
        GMSdkApiTest.settle();
        assertEquals("2", text(shown(ChatFragment.class).getView(), R.id.tv_conversation_unread_message));
        assertEquals("2 1 1", heard.get(heard.size() - 1));

        chat.open("Carol", "carol");
        assertEquals("1 1 0", heard.get(heard.size() - 1));
        assertEquals("1", text(shown(ChatFragment.class).getView(), R.id.tv_conversation_unread_message));
    }

    @Test
    public void theTitleShowsTheConnectionStateAndTheFailureReachesTheObserver() throws InterruptedException {
        List<String> heard = new ArrayList<>();
        GMSdkApi.setServerFailObserver(() -> heard.add("failed"), game.answer("fail"));
        chat.open("Bob", "bob");
        GMSdkApi.logout(game.answer("logout"));
        GMSdkApiTest.settle();
        assertTrue(shownTitle("Bob (connecting.)").startsWith("Bob (connecting"));

        GMSdkApi.login("alice", "Alice", "token", "push", game.answer("login"));
        GMSdkApiTest.settle();
        assertEquals("Bob", shownTitle("Bob"));

        GammaCore.getInstance().appNetworkChanged(false);
        GMSdkApiTest.settle();
        assertEquals("Bob (disconnected)", shownTitle("Bob (disconnected)"));
        assertEquals(List.of("failed"), heard);
    }

    @Test
    public void aChangeOfTheNetworkReachesTheCoreAndTheOpenPages() throws InterruptedException {
        chat.open("Bob", "bob");
        chat.open("Carol", "carol");
        shown(ChatFragment.class).getView().findViewById(R.id.iv_im_back).performClick();
        network(NetworkInfo.State.CONNECTED);
        network(NetworkInfo.State.DISCONNECTED);
        assertTrue(ImClient.getInstance().serviceError);
        assertEquals("Bob (disconnected)", shownTitle("Bob (disconnected)"));

        network(NetworkInfo.State.CONNECTED);
        assertFalse(ImClient.getInstance().serviceError);
        assertEquals("Bob", shownTitle("Bob"));
    }

    @Test
    public void aChatLeftByBackNoLongerHearsTheNetwork() throws InterruptedException {
        chat.open("Bob", "bob");
        game.activity.onBackPressed();
        GMSdkApiTest.settle();
        assertNull(shown(ChatFragment.class));
        network(NetworkInfo.State.CONNECTED);
        network(NetworkInfo.State.DISCONNECTED);
        assertFalse(ImClient.getInstance().serviceError);
    }

    @Test
    public void unreadableUserAndGroupRepliesLeaveTheListAndTheChatsWorking() throws InterruptedException {
        say("bob", GROUP, "hi all");
        ChatApiPeer.garbleReplies("app_get_user_info", "app_get_group_info");
        GMSdkApi.showSessionList(game.activity, game.answer("list"));
        GMSdkApiTest.settle();
        ((RecyclerView) shown(ConversationListFragment.class).getView().findViewById(R.id.rv_conversation_list)).getChildAt(0).performClick();
        GMSdkApiTest.settle();
        shown(ChatFragment.class).keyboard.getEtChat().append("@");
        chat.laidOutList().getChildAt(0).findViewById(R.id.iv_receiver_avatar).performLongClick();
        GMSdkApiTest.settle();
        assertEquals(List.of("hi all"), chat.shownTexts());

        chat.open("Bob", "bob");
        assertEquals("Bob", text(shown(ChatFragment.class).getView(), R.id.tv_conversationlist_title));
    }

    @Test
    public void mutedSessionsDoNotCountAndChatRoomsCountOnlyInTheTotal() throws InterruptedException {
        List<String> heard = new ArrayList<>();
        GMSdkApi.addUnreadMessageCountObserver((all, group, single) -> heard.add(all + " " + group + " " + single), game.answer("unread"));
        chat.open("Bob", "bob");
        LiveData<Windim.AppCreateSessionResponse> carol = GammaCore.getInstance().appCreateSession(ImClient.buildUser("carol"), false);
        GMSdkApiTest.settle();
        GammaCore.getInstance().appForbidSession(carol.getValue().getSession(), true);
        GMSdkApiTest.settle();
        say("carol", Windim.Session.getDefaultInstance(), "muted");
        GMSdkApiTest.settle();
        assertEquals(View.GONE, shown(ChatFragment.class).getView().findViewById(R.id.tv_conversation_unread_message).getVisibility());

        say("dave", GROUP.toBuilder().setGroupId(8).setGroupType(Windim.GroupType.CHATROOM).build(), "hi room");
        GMSdkApiTest.settle();
        assertEquals("1", text(shown(ChatFragment.class).getView(), R.id.tv_conversation_unread_message));
        assertEquals(List.of("1 0 0"), heard);
    }

    @Test
    public void moreThan99UnreadShowAs99Plus() throws InterruptedException {
        chat.open("Bob", "bob");
        for (int i = 0; i < 100; i++) {
            say("carol", Windim.Session.getDefaultInstance(), "m" + i);
            if (i >= 98) GMSdkApiTest.settle();
        }
        assertEquals("99+", text(shown(ChatFragment.class).getView(), R.id.tv_conversation_unread_message));
        GMSdkApi.showSessionList(game.activity, game.answer("list"));
        GMSdkApiTest.settle();
        RecyclerView list = shown(ConversationListFragment.class).getView().findViewById(R.id.rv_conversation_list);
        assertEquals("99+", text(list.getChildAt(0), R.id.tv_conversation_unread_message));
    }

    /** The chat page's title once it is the expected one, or after a second (the connecting title runs on a timer). */
    private String shownTitle(String expected) throws InterruptedException {
        String title = null;
        for (int i = 0; i < 20 && !expected.equals(title); i++) {
            GMSdkApiTest.settle();
            title = text(shown(ChatFragment.class).getView(), R.id.tv_conversationlist_title);
            Thread.sleep(50);
        }
        return title;
    }

    /** The system's connectivity broadcast, with wifi in the given state. */
    private void network(NetworkInfo.State state) throws InterruptedException {
        shadowOf(game.activity.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                null, ConnectivityManager.TYPE_WIFI, 0, true, state));
        game.activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        GMSdkApiTest.settle();
    }
}
