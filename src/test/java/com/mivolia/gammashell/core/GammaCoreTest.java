package com.mivolia.gammashell.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.lifecycle.LiveData;

import com.google.protobuf.ByteString;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import windim.Windim;

@RunWith(RobolectricTestRunner.class)
public class GammaCoreTest {

    private GammaCore core;

    static <T> T value(LiveData<T> data) {
        shadowOf(Looper.getMainLooper()).idle();
        return data.getValue();
    }

    static Windim.User user(String id, String name) {
        return Windim.User.newBuilder().setUserId(id).setUserName(name).build();
    }

    static ByteString text(String s) {
        return ByteString.copyFromUtf8(s);
    }

    private void login(String id) {
        assertEquals(Windim.StatusCode.OK, value(core.appLogin(user(id, id.toUpperCase()), "token", "push")).getStatus().getCode());
    }

    @Before
    public void initCore() {
        core = GammaCore.initGammaCore(RuntimeEnvironment.getApplication().getFilesDir().getPath(), "device-1");
    }

    @Test
    public void initSyncEnvAndLoginGiveTheUsersSessions() {
        assertEquals(core, GammaCore.getInstance());
        LiveData<Windim.AppStatusNotify> status = core.appStatusNotification();
        Windim.AppServerInfo server = Windim.AppServerInfo.newBuilder().setServerAddr("127.0.0.1:1").build();
        assertEquals(Windim.StatusCode.OK, value(core.appSyncEnv("secret", server, Windim.AppLanguage.EN, "device-1", "android", "b", "m", "15")).getStatus().getCode());
        login("alice");
        assertEquals(Windim.AppStatusNotify.ServiceStatus.Connected, value(status).getStatus());

        ChatApiPeer.post("bob", Windim.Session.getDefaultInstance(), Windim.MessageType.TEXT, text("hi"));
        List<Windim.AppSession> sessions = value(core.appGetSessionList()).getSessionListList();
        assertEquals(1, sessions.size());
        assertEquals("alice", sessions.get(0).getServerSession().getUserAId());
        assertEquals("bob", sessions.get(0).getServerSession().getUserBId());

        core.appLogout();
        login("carol");
        assertTrue(value(core.appGetSessionList()).getSessionListList().isEmpty());
    }

    @Test
    public void createOpenSendPageMarkReadAndClose() {
        login("alice");
        Windim.AppCreateSessionResponse created = value(core.appCreateSession(user("bob", "Bob"), false));
        assertEquals(Windim.StatusCode.OK, created.getStatus().getCode());
        Windim.AppSession session = created.getSession();
        assertEquals(Windim.StatusCode.OK, value(core.appOpenSession(session)).getStatus().getCode());

        long lastId = 0;
        for (String s : Arrays.asList("one", "two", "three")) {
            Windim.AppMessage sent = value(core.appSendMessage(Windim.AppMessage.newBuilder().setServerMessage(
                    Windim.Message.newBuilder().setType(Windim.MessageType.TEXT).setContent(text(s))
                            .setSession(session.getServerSession())).build())).getMessage();
            assertTrue(sent.getServerMessage().getMessageId() > lastId);
            assertEquals("alice", sent.getServerMessage().getSenderId());
            lastId = sent.getServerMessage().getMessageId();
        }

        Windim.AppGetMessageListResponse newest = value(core.appGetMessageList(session, Long.MAX_VALUE, Long.MAX_VALUE, 2));
        assertEquals("two", newest.getMessageList(0).getServerMessage().getContent().toStringUtf8());
        assertEquals("three", newest.getMessageList(1).getServerMessage().getContent().toStringUtf8());
        assertFalse(newest.getHasNoMore());
        Windim.AppMessage anchor = newest.getMessageList(0);
        Windim.AppGetMessageListResponse older = value(core.appGetMessageList(session, anchor.getServerMessage().getMessageId(), anchor.getSortId(), 2));
        assertEquals(1, older.getMessageListCount());
        assertEquals("one", older.getMessageList(0).getServerMessage().getContent().toStringUtf8());
        assertTrue(older.getHasNoMore());

        assertEquals(Windim.StatusCode.OK, value(core.appMarkAllMessageAsRead(session.getServerSession().getSessionId())).getStatus().getCode());
        assertEquals(Windim.StatusCode.OK, value(core.appCloseSession(session)).getStatus().getCode());
    }

    @Test
    public void anotherUsersMessageAndTypingArrive() {
        login("alice");
        LiveData<Windim.AppMessage> received = core.getRecvMessageNotification();
        LiveData<Windim.AppSession> updated = core.getSessionUpdateNotification();
        LiveData<Windim.AppTypingStateNotify> typing = core.appTypingStateNotification();

        ChatApiPeer.post("bob", Windim.Session.getDefaultInstance(), Windim.MessageType.TEXT, text("hello"));
        assertEquals("hello", value(received).getServerMessage().getContent().toStringUtf8());
        assertEquals("bob", value(received).getServerMessage().getSenderId());
        ChatApiPeer.post("bob", Windim.Session.getDefaultInstance(), Windim.MessageType.TEXT, text("there"));
        Windim.AppSession session = value(updated);
        assertEquals(2, session.getUnreadCount());
        assertEquals("there", session.getLastMessage().getServerMessage().getContent().toStringUtf8());

        ChatApiPeer.typing("bob", Windim.Session.getDefaultInstance(), Windim.TypingState.typing);
        assertEquals(Windim.TypingState.typing, value(typing).getTypingState());
        assertEquals(session.getServerSession(), value(typing).getSession());

        // Marking all read clears the count; opening the session reads it, and what arrives while it is open.
        core.appMarkAllMessageAsRead(session.getServerSession().getSessionId());
        assertEquals(0, value(updated).getUnreadCount());
        ChatApiPeer.post("bob", Windim.Session.getDefaultInstance(), Windim.MessageType.TEXT, text("!"));
        core.appOpenSession(session);
        ChatApiPeer.post("bob", Windim.Session.getDefaultInstance(), Windim.MessageType.TEXT, text("?"));
        assertEquals(0, value(updated).getUnreadCount());
    }

    @Test
    public void usersGroupsBlacklistAndSettingsReachTheCore() {
        login("alice");
        core.appCreateSession(user("bob", "Bob"), true);
        assertEquals("Bob", value(core.appGetUserInfo(Collections.singletonList("bob"))).getUserList(0).getUserName());
        assertTrue(value(core.appIncrUpdateUserInfo(System.currentTimeMillis() + 1000)).getUserListList().isEmpty());
        assertTrue(ids(value(core.appIncrUpdateUserInfo(1)).getUserListList()).containsAll(Arrays.asList("alice", "bob")));

        Windim.Session group = Windim.Session.newBuilder().setType(Windim.SessionType.C2G).setGroupId(7)
                .setGroupType(Windim.GroupType.CHATROOM).build();
        ChatApiPeer.post("dave", group, Windim.MessageType.JOIN_GROUP, user("erin", "Erin").toByteString());
        Windim.Group info = value(core.appGetGroupInfo(Collections.singletonList(7L))).getGroupList(0);
        assertEquals(Windim.GroupType.CHATROOM, info.getType());
        assertEquals(Arrays.asList("alice", "dave", "erin"), ids(value(core.appGetGroupUser(7)).getUserListList()));

        core.appSetBlacklist(Collections.singletonList(user("bob", "Bob")));
        assertEquals(Collections.singletonList("bob"), ids(value(core.appGetBlacklist()).getUserListList()));
        LiveData<Windim.AppMessage> received = core.getRecvMessageNotification();
        ChatApiPeer.post("bob", Windim.Session.getDefaultInstance(), Windim.MessageType.TEXT, text("hey"));
        Windim.AppMessage fromBob = value(received);
        assertTrue(fromBob.getInBlacklist());

        assertEquals(Windim.StatusCode.OK, value(core.appReportMessage(fromBob)).getStatus().getCode());
        assertEquals(Windim.StatusCode.OK, value(core.appClickMessage(fromBob)).getStatus().getCode());
        assertEquals(Windim.StatusCode.OK, value(core.appTypingState(
                value(core.appGetSessionList()).getSessionList(0), Windim.TypingState.typing)).getStatus().getCode());
        assertEquals(Windim.StatusCode.OK, value(core.appChangeLanguage(Windim.AppLanguage.ZH)).getStatus().getCode());
        assertEquals(Windim.StatusCode.OK, value(core.appUpdateServerAddr(Windim.AppServerInfo.newBuilder().setServerAddr("127.0.0.1:2").build())).getStatus().getCode());
        assertEquals(Windim.StatusCode.ERROR, value(core.appTranslate("hola")).getStatus().getCode());

        LiveData<Windim.AppStatusNotify> status = core.appStatusNotification();
        assertEquals(Windim.StatusCode.OK, value(core.appNetworkChanged(false)).getStatus().getCode());
        assertEquals(Windim.AppStatusNotify.ServiceStatus.Error, value(status).getStatus());
    }

    private static List<String> ids(List<Windim.User> users) {
        String[] ids = new String[users.size()];
        for (int i = 0; i < ids.length; i++) ids[i] = users.get(i).getUserId();
        return Arrays.asList(ids);
    }

    @Test
    public void unparsableReplyGivesNullAndUnknownSeqIdIsDropped() {
        GammaCore garbling = new GammaCore("dir", "device-1") {
            @Override
            void handleResponse(long seqId, String method, byte[] payload) {
                super.handleResponse(seqId, method, new byte[]{0x0a, 0x7f});
            }
        };
        assertNull(value(garbling.appGetSessionList()));

        core = GammaCore.initGammaCore("dir", "device-1");
        login("alice");
        LiveData<Windim.AppGetSessionListResponse> list = core.appGetSessionList();
        Windim.AppGetSessionListResponse answer = value(list);
        core.handleResponse(2, "app_get_session_list", new byte[]{0x0a, 0x7f});
        core.handleResponse(99, "app_get_session_list", new byte[]{0x0a, 0x7f});
        assertEquals(answer, value(list));
    }
}
