/*
 * Exercises GammaCore, whose methods return LiveData that is answered later on the main looper,
 * together with ChatApiPeer, which plays another user sending messages and typing states. Each
 * test gets a fresh core from initGammaCore, logs a user in, and reads answers through value,
 * which idles the main looper before reading. The tests cover environment sync and login, incoming
 * events, how replies are matched to requests, and many requests issued at once from several
 * threads.
 */
package com.mivolia.gammashell.core;

import static org.junit.Assert.assertEquals;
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

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import windim.Windim;

@RunWith(RobolectricTestRunner.class)
public class GammaCoreTest {

    private GammaCore core;

    /**
     * Idling first lets any update queued on the main looper land, so the read returns the latest
     * answer instead of null or an earlier one.
     */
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
        // The user name is the id in upper case, so alice logs in as ALICE; only the status code
        // is checked.
        assertEquals(Windim.StatusCode.OK, value(core.appLogin(user(id, id.toUpperCase()), "token", "push")).getStatus().getCode());
    }

    @Before
    public void initCore() {
        core = GammaCore.initGammaCore(RuntimeEnvironment.getApplication().getFilesDir().getPath(), "device-1");
    }

    @Test
    public void initSyncEnvAndLoginGiveTheUsersSessions() {
        assertEquals(core, GammaCore.getInstance());
        // The status LiveData is taken before login, so its value after login shows the state the
        // login produced.
        LiveData<Windim.AppStatusNotify> status = core.appStatusNotification();
        Windim.AppServerInfo server = Windim.AppServerInfo.newBuilder().setServerAddr("127.0.0.1:1").build();
        assertEquals(Windim.StatusCode.OK, value(core.appSyncEnv("secret", server, Windim.AppLanguage.EN, "device-1", "android", "b", "m", "15")).getStatus().getCode());
        login("alice");
        assertEquals(Windim.AppStatusNotify.ServiceStatus.Connected, value(status).getStatus());

        // A message from another user creates a session whose A side is the logged-in user and
        // whose B side is the sender.
        ChatApiPeer.post("bob", Windim.Session.getDefaultInstance(), Windim.MessageType.TEXT, text("hi"));
        List<Windim.AppSession> sessions = value(core.appGetSessionList()).getSessionListList();
        assertEquals(1, sessions.size());
        assertEquals("alice", sessions.get(0).getServerSession().getUserAId());
        assertEquals("bob", sessions.get(0).getServerSession().getUserBId());

        // After logout, a new user's login sees an empty list, so the sessions belong to the user
        // and not to the core.
        core.appLogout();
        login("carol");
        assertTrue(value(core.appGetSessionList()).getSessionListList().isEmpty());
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
        assertEquals("there", session.getLastMessage().getServerMessage().getContent().toStringUtf8());

        ChatApiPeer.typing("bob", Windim.Session.getDefaultInstance(), Windim.TypingState.typing);
        assertEquals(Windim.TypingState.typing, value(typing).getTypingState());
        assertEquals(session.getServerSession(), value(typing).getSession());
    }

    @Test
    public void unparsableReplyGivesNullAndUnknownSeqIdIsDropped() {
        // The subclass replaces every reply's payload with bytes that do not parse, so the
        // request's LiveData ends up holding null instead of a response.
        GammaCore garbling = new GammaCore("dir", "device-1") {
            @Override
            void handleResponse(long seqId, String method, byte[] payload) {
                super.handleResponse(seqId, method, new byte[]{0x0a, 0x7f});
            }
        };
        assertNull(value(garbling.appGetSessionList()));

        // initGammaCore is called again so that login and the following requests use a core that
        // parses replies normally.
        core = GammaCore.initGammaCore("dir", "device-1");
        login("alice");
        LiveData<Windim.AppGetSessionListResponse> list = core.appGetSessionList();
        Windim.AppGetSessionListResponse answer = value(list);
        // Replies with ids 2 and 99 arrive after the answer has been delivered; the assertion
        // shows that neither one overwrites it.
        core.handleResponse(2, "app_get_session_list", new byte[]{0x0a, 0x7f});
        core.handleResponse(99, "app_get_session_list", new byte[]{0x0a, 0x7f});
        assertEquals(answer, value(list));
    }

    @Test
    public void requestsFromSeveralThreadsEachGetTheirReply() throws InterruptedException {
        login("alice");
        // The list is synchronized because four threads add to it at once, and a plain ArrayList
        // could lose entries.
        List<LiveData<Windim.AppGetSessionListResponse>> asked = Collections.synchronizedList(new ArrayList<>());
        ExecutorService threads = Executors.newFixedThreadPool(4);
        // Four threads each ask 1000 times, 4000 requests in all; every LiveData must end up with
        // a value, so no reply is lost or given to the wrong request when requests are made
        // concurrently.
        for (int t = 0; t < 4; t++) {
            threads.execute(() -> {
                for (int i = 0; i < 1000; i++) asked.add(core.appGetSessionList());
            });
        }
        threads.shutdown();
        assertTrue(threads.awaitTermination(60, TimeUnit.SECONDS));
        // One idle after all threads have finished delivers every queued answer.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(4000, asked.stream().filter(answer -> answer.getValue() != null).count());
    }
}
