/*
 * Calls GMSdkApi on a live AppActivity as the game's native side does, with GammaCore and
 * ChatApiPeer behind it, and checks where each answer lands. Every test starts with imInit and
 * login and waits for them with settle. The callbacks record their name, result and thread in
 * answers. settle drains the main looper and then the GL thread, twice, so that answers posted
 * from one thread to the other arrive. Answers come on the GL thread, or on the calling thread
 * when no GL view exists, and sessions and messages work with no chat page open.
 */
package com.prilano.imlibrary.chat.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.lifecycle.LiveData;

import com.google.protobuf.ByteString;
import com.mivolia.gammashell.core.ChatApiPeer;
import com.mivolia.gammashell.core.GammaCore;
import com.quanoria.game.AppActivity;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import app.config.ImClient;
import windim.Windim;

/** The chat's API as the game's native side calls it on AppActivity, with the chat core's stand-in. */
@RunWith(RobolectricTestRunner.class)
public class GMSdkApiTest {

    /** What reached the game: each answer with the thread it came on. */
    public final List<String> answers = new ArrayList<>();
    public AppActivity activity;
    private ActivityController<AppActivity> controller;

    public GMSdkApi.CallBack answer(String name) {
        // The thread name is part of each entry, so the assertions check both the order of answers
        // and the thread that delivered them.
        return (result, errMsg) -> answers.add(name + " " + result + " " + Thread.currentThread().getName());
    }

    /** Runs what is queued on the main thread, then on the GL thread. */
    public static void settle() throws InterruptedException {
        for (int i = 0; i < 2; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            CountDownLatch done = new CountDownLatch(1);
            Cocos2dxGLSurfaceView.getInstance().queueEvent(done::countDown);
            done.await(5, TimeUnit.SECONDS);
        }
    }

    /** Starts the chat and logs alice in, as the game does first. */
    @Before
    public void initAndLogin() throws InterruptedException {
        // setup runs create, start, postCreate, resume and visible, so the GL view exists before
        // imInit.
        controller = Robolectric.buildActivity(AppActivity.class).setup();
        activity = controller.get();
        GMSdkApi.imInit(activity, "secret", "chat.example:443", true, "cdn.example", 0, false, answer("init"));
        GMSdkApi.login("alice", "Alice", "token", "push", answer("login"));
        settle();
    }

    /** The game ends, and with it the chat pages that it left open. */
    @After
    public void finish() {
        controller.destroy();
    }

    @Test
    public void initLoginLanguageServerAndLogoutAnswerOnTheGLThread() throws InterruptedException {
        // imInit creates a cc folder under the external cache directory.
        assertTrue(new File(activity.getExternalCacheDir(), "cc").isDirectory());
        assertEquals("alice", ImClient.userId);
        // Language code 1 becomes ZH in ImClient, which can be seen only after settle.
        GMSdkApi.changeLanguage(1, answer("language"));
        GMSdkApi.updateServerAddr("other.example:443", false, "cdn.example", answer("server"));
        settle();
        assertEquals("ZH", ImClient.language);
        GMSdkApi.logout(answer("logout"));
        settle();

        // The answers appear in the order of the calls, since each one is posted in turn to the
        // same GL queue.
        assertEquals(List.of("init true GLThread", "login true GLThread", "language true GLThread",
                "server true GLThread", "logout true GLThread"), answers);
        assertTrue(ImClient.getInstance().loggedOut);
    }

    @Test
    public void withoutTheGLSurfaceViewTheAnswerComesOnTheCallingThread() throws Exception {
        // The static field that holds the GL view is cleared by reflection to reach GMSdkApi's
        // path for a missing view; the finally block restores it so settle and later tests still
        // find it.
        Field view = Cocos2dxGLSurfaceView.class.getDeclaredField("mCocos2dxGLSurfaceView");
        view.setAccessible(true);
        Object shown = view.get(null);
        view.set(null, null); // not yet made, or gone
        try {
            GMSdkApi.changeLanguage(1, answer("language"));
            shadowOf(Looper.getMainLooper()).idle();
        } finally {
            view.set(null, shown);
        }
        // Index 2 is used because init and login from the setup occupy 0 and 1; the thread is the
        // main looper's, where changeLanguage was called.
        assertEquals("language true " + Looper.getMainLooper().getThread().getName(), answers.get(2));
    }

    @Test
    public void observersAnswerAndHearTheirEventsOnTheGLThread() throws InterruptedException {
        List<String> heard = new ArrayList<>();
        // Registering each observer is answered through its own callback; the observed events
        // arrive only when they are triggered below.
        GMSdkApi.setBackToAppObserver(() -> heard.add("back"), answer("back"));
        GMSdkApi.setUserDetailObserver(id -> heard.add("user " + id + " " + Thread.currentThread().getName()), answer("user"));
        GMSdkApi.setMediaPlayObserver(new GMSdkApi.MediaPlayerObserver() {
            @Override public void onStart() { heard.add("media start"); }
            @Override public void onStop() { heard.add("media stop"); }
        }, answer("media"));
        GMSdkApi.setServerFailObserver(() -> heard.add("server failed"), answer("fail"));
        GMSdkApi.addUnreadMessageCountObserver((all, group, single) -> heard.add("unread " + all + " " + group + " " + single),
                answer("unread"));
        settle();
        assertEquals(List.of("init true GLThread", "login true GLThread", "back true GLThread", "user true GLThread",
                "media true GLThread", "fail true GLThread", "unread true GLThread"), answers);

        // Each observer is fired directly through ImClient's fields, in the same way the chat
        // pages would fire it.
        ImClient.getInstance().userDetailObserver.onClick("bob");
        ImClient.getInstance().mediaPlayerObserver.onStart();
        ImClient.getInstance().backToAppObserver.onBack();
        ChatApiPeer.post("bob", Windim.Session.getDefaultInstance(), Windim.MessageType.TEXT, ByteString.copyFromUtf8("hi"));
        settle();
        GammaCore.getInstance().appNetworkChanged(false);
        settle();

        // After the one message, the unread counts are 1 in total, 0 in groups and 1 in single
        // chats; appNetworkChanged(false) leads to server failed and sets serviceError.
        assertEquals(List.of("user bob GLThread", "media start", "back", "unread 1 0 1", "server failed"), heard);
        assertTrue(ImClient.getInstance().serviceError);
    }

    @Test
    public void sessionsAndMessagesWorkWithoutAPage() throws InterruptedException {
        Windim.AppCreateSessionResponse[] created = new Windim.AppCreateSessionResponse[1];
        // The game's native side calls from its own thread.
        Cocos2dxGLSurfaceView.getInstance().queueEvent(() ->
                GMSdkApi.appCreatesession("alice", "bob", false, response -> created[0] = response));
        // settle waits for both the queued call and the answer it posts.
        settle();
        Windim.AppSession session = created[0].getSession();
        assertEquals("bob", session.getServerSession().getUserBId());

        Windim.AppSendMessageResponse[] sent = new Windim.AppSendMessageResponse[1];
        // page starts with a non-null marker, so the later assertNull proves the callback ran and
        // received no fragment.
        Object[] page = {"none"};
        GMSdkApi.sendMessage(Windim.AppMessage.newBuilder().setServerMessage(Windim.Message.newBuilder()
                .setType(Windim.MessageType.TEXT).setSession(session.getServerSession()).setSenderId("alice")
                .setContent(ByteString.copyFromUtf8("hello"))).build(), (fragment, response) -> {
            page[0] = fragment;
            sent[0] = response;
        });
        List<Windim.AppSession> sessions = new ArrayList<>();
        GMSdkApi.getSessionList(response -> sessions.addAll(response.getSessionListList()), activity);
        // closeSession answers through LiveData instead of a callback; its value is read after
        // settle.
        LiveData<Boolean> closed = GMSdkApi.closeSession(session);
        settle();

        assertEquals("hello", sent[0].getMessage().getServerMessage().getContent().toStringUtf8());
        assertTrue(sent[0].getMessage().getServerMessage().getMessageId() > 0);
        // With no chat page open, sendMessage calls back with a null fragment.
        assertNull(page[0]);
        // Sending updated the existing session's last message, so the list still holds exactly one
        // session.
        assertEquals(1, sessions.size());
        assertEquals("hello", sessions.get(0).getLastMessage().getServerMessage().getContent().toStringUtf8());
        assertEquals(true, closed.getValue());
    }

    @Test
    public void appCreatesessionForAGroupGivesTheGroupsSessionAndForAnUnknownGroupAnError() throws InterruptedException {
        // A group message from another user makes group 4242 known to the core; group 4243 never
        // appears.
        ChatApiPeer.post("bob", Windim.Session.newBuilder().setType(Windim.SessionType.C2G).setGroupId(4242).build(),
                Windim.MessageType.TEXT, ByteString.copyFromUtf8("hi all"));
        List<Windim.AppCreateSessionResponse> created = new ArrayList<>();
        // The group id is passed as a string, and true marks the session as a group one.
        GMSdkApi.appCreatesession("alice", "4242", true, created::add);
        GMSdkApi.appCreatesession("alice", "4243", true, created::add);
        settle();

        Windim.Session group = created.get(0).getSession().getServerSession();
        // The group id comes back as a long, so the expected value is 4242L.
        assertEquals(List.of(Windim.SessionType.C2G, 4242L), List.of(group.getType(), group.getGroupId()));
        assertEquals(Windim.StatusCode.ERROR, created.get(1).getStatus().getCode());
    }
}
