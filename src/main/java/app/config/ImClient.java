/*
 * Puts the chat core behind one process-wide object that the host app drives. init must run first:
 * it builds the core and subscribes, for the life of the process, to its status, message and
 * session notifications. These notifications feed serviceError, the single message listener, the
 * session-update listeners and the unread totals. Each request wraps the core's LiveData reply in
 * a OneTimeObserver, and answer() reduces a reply to an ok flag plus the status message for a
 * GMSdkApi.CallBack. Chat pages register in chatFragments so that a send result can be routed back
 * to the page open on its session.
 */
package app.config;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;

import com.google.protobuf.Message;
import com.mivolia.gammashell.core.GammaCore;
import com.prilano.imlibrary.R;
import com.prilano.imlibrary.chat.api.GMSdkApi;
import com.prilano.imlibrary.chat.bean.Session;
import com.prilano.imlibrary.chat.fragment.ChatFragment;
import com.prilano.imlibrary.chat.fragment.ConversationListFragment;
import com.prilano.imlibrary.chat.fragment.NetFragment;
import com.prilano.imlibrary.chat.lifecycle.OneTimeObserver;
import com.prilano.imlibrary.chat.utils.LogUtils;
import com.prilano.imlibrary.chat.utils.NoticeUtils;
import com.prilano.imlibrary.chat.utils.SnappyDBUtils;
import com.prilano.imlibrary.chat.utils.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import helper.ChatHelper;
import windim.Windim;

/**
 * The chat's client, one for the process. init starts the chat core (GammaCore) and registers its
 * notifications once; the client keeps the user, the host's observers and the open chat pages, hands the
 * core's messages and session updates to the pages, and keeps the unread counts. Requests go to the core on
 * the main thread; the callbacks of GMSdkApi are called there too.
 */
public class ImClient {
    /**
     * Created lazily by the synchronized getInstance, so every caller shares the same client,
     * listener lists and counts.
     */
    private static ImClient instance;

    /** The logged-in user. */
    public static String userId;
    /** The chat's language, as the name of a Windim.AppLanguage ("EN"). */
    public static String language = Windim.AppLanguage.EN.name();
    /** The users whose messages are hidden (the blacklist). */
    public static List<Windim.User> blackList = new ArrayList<>();

    public GMSdkApi.MediaPlayerObserver mediaPlayerObserver;
    public GMSdkApi.UserDetailObserver userDetailObserver;
    public GMSdkApi.BackToAppObserver backToAppObserver;
    private GMSdkApi.ServerFailObserver serverFailObserver;
    private final List<GMSdkApi.UnreadMessageCountObserver> unreadObservers = new ArrayList<>();
    /** Answers the pending request to open a chat; the chat page calls it once. */
    public GMSdkApi.CallBack callBack;
    public ChatHelper chatHelper;
    /** Every open chat page. */
    public final List<NetFragment> netFragments = new ArrayList<>();
    private final Map<String, ChatFragment> chatFragments = new HashMap<>();
    private MessageListener messageListener;
    private final List<SessionUpdateListener> sessionUpdateListeners = new ArrayList<>();

    public String imageDir;
    public String cacheDir;
    public Windim.AppSession currentSession;
    public boolean loggedOut;
    public boolean serviceError;
    public boolean openGroupInfoOnStart;
    public boolean openAsFragment;
    public boolean enabled;
    /** The host's bottom margin of the chat pages, in px. */
    public int bottomPadding;
    /** The host's title bar height, in px. */
    public int titleHeight;
    public final Map<String, Integer> sessionUnreadMap = new HashMap<>();
    /**
     * These three totals come from the last refreshUnreadCount. other holds sessions that are
     * neither C2C nor NORMAL groups.
     */
    public int unreadC2cCount;
    public int unreadGroupCount;
    public int unreadOtherCount;
    /**
     * Set by init; null until init has run.
     */
    public LiveData<Windim.AppDownloadTask> downloadLiveData;
    public LiveData<Windim.AppStatusNotify> statusLiveData;
    private Context context;

    public interface SessionListCallback {
        void onSessionList(Windim.AppGetSessionListResponse response);
    }

    public interface SendMessageCallback {
        /** fragment: the chat page open on the message's session, or null. */
        void onSendResult(ChatFragment fragment, Windim.AppSendMessageResponse response);
    }

    public interface SessionUpdateListener {
        void onSessionUpdate(Windim.AppSession session);
    }

    public interface MessageListener {
        void onMessage(Windim.AppMessage message);
    }

    public static synchronized ImClient getInstance() {
        if (instance == null) instance = new ImClient();
        return instance;
    }

    public static Windim.User buildUser(String userId) {
        return Windim.User.newBuilder().setUserId(userId).build();
    }

    public static Windim.User buildUserWithName(String userId, String userName) {
        Windim.User.Builder user = Windim.User.newBuilder().setUserId(userId);
        if (userName != null) user.setUserName(userName);
        return user.build();
    }

    public void init(Context context, String appSecret, String serverAddr, boolean enableTLS, String cdnHost, String imDir,
                     Windim.AppLanguage language, String logLevel, String deviceUuid, String platform, String brand,
                     String model, String osVersion, Boolean isOpenChatLog, GMSdkApi.CallBack callBack) {
        // Only the application context is kept, so this process-long object does not hold on to
        // the caller's activity.
        this.context = context.getApplicationContext();
        imageDir = imDir;
        cacheDir = context.getCacheDir().getPath();
        // The static language follows init's argument at once, before the core confirms anything.
        ImClient.language = language.name();
        // A null isOpenChatLog counts as false.
        LogUtils.isDebug = Boolean.TRUE.equals(isOpenChatLog);
        GammaCore core = GammaCore.initGammaCore(imDir, deviceUuid);
        downloadLiveData = core.appDownloadTaskNotification();
        statusLiveData = core.appStatusNotification();
        // These observeForever observers are never removed, so they stay attached for as long as
        // the process runs.
        statusLiveData.observeForever(status -> {
            // serviceError is recomputed on every status, so a later non-Error status clears it.
            // The fail observer hears only the Error ones.
            serviceError = status.getStatus() == Windim.AppStatusNotify.ServiceStatus.Error;
            if (serviceError && serverFailObserver != null) serverFailObserver.onNotify();
        });
        core.getRecvMessageNotification().observeForever(message -> {
            // Only the one listener from setMessageListener hears messages; with none set, the
            // message is dropped here.
            if (messageListener != null) messageListener.onMessage(message);
        });
        core.getSessionUpdateNotification().observeForever(session -> {
            // Iterates over a copy, so a listener may add or remove listeners during its callback
            // without a ConcurrentModificationException.
            for (SessionUpdateListener listener : new ArrayList<>(sessionUpdateListeners)) listener.onSessionUpdate(session);
            // Every session update also triggers a recount of the unread totals from a fresh
            // session list.
            refreshUnreadCount();
        });
        core.appSessionListUpdateNotification().observeForever(update -> refreshUnreadCount());
        answer(core.appSyncEnv(appSecret, serverInfo(serverAddr, enableTLS, cdnHost), language, deviceUuid, platform,
                brand, model, osVersion), (ok, msg) -> {
            // enabled records whether the environment sync succeeded; the caller's callBack hears
            // the same result.
            enabled = ok;
            callBack.onResult(ok, msg);
        });
    }

    public void login(String userId, String userName, String authToken, String pushToken, GMSdkApi.CallBack callBack) {
        answer(GammaCore.getInstance().appLogin(buildUserWithName(userId, userName), authToken, pushToken), (ok, msg) -> {
            if (ok) {
                // Login state changes only on success. A failed login leaves userId and loggedOut
                // as they were.
                ImClient.userId = userId;
                loggedOut = false;
                SnappyDBUtils.saveUserInfoAfterLoginSuccess(context);
                SnappyDBUtils.saveGroupInfoAfterLoginSuccess(context);
                // Recounts unread totals for the new user, so observers hear the new user's counts
                // if they differ.
                refreshUnreadCount();
            }
            callBack.onResult(ok, msg);
        });
    }

    public void logout(GMSdkApi.CallBack callBack) {
        answer(GammaCore.getInstance().appLogout(), (ok, msg) -> {
            // loggedOut turns true only on success. userId and the unread counts are not cleared
            // here.
            if (ok) loggedOut = true;
            callBack.onResult(ok, msg);
        });
    }

    public void changeLanguage(Windim.AppLanguage language, GMSdkApi.CallBack callBack) {
        answer(GammaCore.getInstance().appChangeLanguage(language), (ok, msg) -> {
            // The static language changes only after the core accepts the new one.
            if (ok) ImClient.language = language.name();
            callBack.onResult(ok, msg);
        });
    }

    public void updateServerAddr(String serverAddr, boolean enableTLS, String cdnHost, GMSdkApi.CallBack callBack) {
        answer(GammaCore.getInstance().appUpdateServerAddr(serverInfo(serverAddr, enableTLS, cdnHost)), callBack);
    }

    /** Opens the chat page with a user over the activity, above the session list if asked. */
    public void startChat(FragmentActivity activity, String toUserId, String otherSideName, boolean isStartConversationView,
                          GMSdkApi.CallBack callBack) {
        // This callBack is not answered here. It waits in the field for the chat page, and
        // clearCallBack drops it.
        this.callBack = callBack;
        NetFragment under = null;
        if (isStartConversationView) {
            under = new ConversationListFragment();
            // The list fragment is opened first and then passed as the second argument of the
            // chat's startFragment call. Without isStartConversationView that argument is null.
            Util.startFragment(activity, null, under);
        }
        Util.startFragment(activity, under, ChatFragment.newInstance(null, null, toUserId, otherSideName, null));
    }

    public void showSessionList(FragmentActivity activity, GMSdkApi.CallBack callBack) {
        Util.startFragment(activity, null, new ConversationListFragment());
        callBack.onResult(true, "");
    }

    public Session getSession() {
        // Builds a new Session on every call from whatever currentSession holds at that moment.
        return new Session(currentSession);
    }

    /** Creates (or finds) the session with a user, without opening it; with isGroup, finds the session of the group
     *  with the id toUserId in the core's session list (an error status when the user is in no such group). */
    public void createSession(String fromUserId, String toUserId, boolean isGroup, GMSdkApi.YsCreateSessionListener listener) {
        if (isGroup) {
            // The group path creates nothing: it only scans the sessions the core already lists.
            fetchSessionList(response -> {
                Windim.AppCreateSessionResponse.Builder found = Windim.AppCreateSessionResponse.newBuilder()
                        .setStatus(Windim.Status.newBuilder().setCode(Windim.StatusCode.ERROR).setMsg("no such group"));
                for (Windim.AppSession session : response.getSessionListList()) {
                    Windim.Session server = session.getServerSession();
                    // Group ids are compared as decimal strings. A toUserId of "42" matches a
                    // group whose id is 42, but "042" would not.
                    if (server.getType() == Windim.SessionType.C2G && String.valueOf(server.getGroupId()).equals(toUserId)) {
                        // There is no break, so if several sessions match, the last match in the
                        // list is the one returned.
                        found.setStatus(Windim.Status.newBuilder().setCode(Windim.StatusCode.OK)).setSession(session);
                    }
                }
                listener.reponse(found.build());
            }, null);
            return;
        }
        onMain(() -> new OneTimeObserver<Windim.AppCreateSessionResponse>(
                GammaCore.getInstance().appCreateSession(buildUser(toUserId), false), null) {
            @Override
            public void onChanged(Windim.AppCreateSessionResponse response) {
                super.onChanged(response);
                listener.reponse(response);
            }
        });
    }

    /** Gives the core's session list; an answer that did not parse is not given. */
    public static void fetchSessionList(SessionListCallback callback, LifecycleOwner owner) {
        onMain(() -> new OneTimeObserver<Windim.AppGetSessionListResponse>(GammaCore.getInstance().appGetSessionList(), owner) {
            @Override
            public void onChanged(Windim.AppGetSessionListResponse response) {
                super.onChanged(response);
                // A null response is dropped and the callback never runs. refreshUnreadCount then
                // keeps the old counts.
                if (response != null) callback.onSessionList(response);
            }
        });
    }

    public void closeSession(Windim.AppSession session, GMSdkApi.CallBack callBack) {
        onMain(() -> answer(GammaCore.getInstance().appCloseSession(session), callBack));
    }

    public void sendMessage(Windim.AppMessage message, SendMessageCallback callback) {
        onMain(() -> new OneTimeObserver<Windim.AppSendMessageResponse>(GammaCore.getInstance().appSendMessage(message), null) {
            @Override
            public void onChanged(Windim.AppSendMessageResponse response) {
                super.onChanged(response);
                // The page is looked up by the message's session id when the reply arrives. A page
                // removed meanwhile through removeChatFragment gives null.
                callback.onSendResult(chatFragments.get(message.getServerMessage().getSession().getSessionId()), response);
            }
        });
    }

    public void reportMessage(FragmentActivity activity, Windim.AppMessage message) {
        // On failure, the toast shows whatever Util.getResourceStringByStr gives for the core's
        // status message.
        answer(GammaCore.getInstance().appReportMessage(message), (ok, msg) -> NoticeUtils.showToast(activity,
                ok ? activity.getString(R.string.chat_Reported) : Util.getResourceStringByStr(activity, msg)));
    }

    public void setMessageListener(MessageListener listener) {
        messageListener = listener;
    }

    public void clearMessageListener() {
        messageListener = null;
    }

    public void addSessionUpdateListener(SessionUpdateListener listener) {
        // Duplicates are allowed: the same listener added twice hears each update twice, and
        // remove drops only one copy.
        sessionUpdateListeners.add(listener);
    }

    public void removeSessionUpdateListener(SessionUpdateListener listener) {
        sessionUpdateListeners.remove(listener);
    }

    public void clearCallBack() {
        callBack = null;
    }

    public void putChatFragment(String sessionId, ChatFragment fragment) {
        chatFragments.put(sessionId, fragment);
    }

    public void removeChatFragment(String sessionId) {
        chatFragments.remove(sessionId);
    }

    /** Closes every chat page. */
    public void finishNetFragments(GMSdkApi.CallBack callBack) {
        // Iterates over a copy, so netFragments can change while the pages release.
        for (NetFragment fragment : new ArrayList<>(netFragments)) fragment.releaseResources();
        // Reports success at once, whatever the pages did while releasing.
        callBack.onResult(true, "");
    }

    /** Drops what a closed chat page left: its message listener. */
    public void release() {
        clearMessageListener();
    }

    public int getTotalUnreadCount() {
        // For example, 3 C2C, 2 group and 1 other unread give a total of 6.
        return unreadC2cCount + unreadGroupCount + unreadOtherCount;
    }

    public void notifyUnreadCountChanged() {
        for (GMSdkApi.UnreadMessageCountObserver observer : unreadObservers) {
            // Observers get the total first, then group, then C2C; the other count appears only
            // inside the total.
            observer.onCountChanged(getTotalUnreadCount(), unreadGroupCount, unreadC2cCount);
        }
    }

    public void addUnreadMessageObserver(GMSdkApi.UnreadMessageCountObserver observer, GMSdkApi.CallBack callBack) {
        // A null observer is skipped, yet the callback still reports success. The same observer
        // added twice is notified twice.
        if (observer != null) unreadObservers.add(observer);
        callBack.onResult(true, "");
    }

    public void setBackToAppObserver(GMSdkApi.BackToAppObserver observer, GMSdkApi.CallBack callBack) {
        backToAppObserver = observer;
        callBack.onResult(true, "");
    }

    public void setUserDetailObserver(GMSdkApi.UserDetailObserver observer, GMSdkApi.CallBack callBack) {
        userDetailObserver = observer;
        callBack.onResult(true, "");
    }

    public void setMediaPlayerObserver(GMSdkApi.MediaPlayerObserver observer, GMSdkApi.CallBack callBack) {
        mediaPlayerObserver = observer;
        callBack.onResult(true, "");
    }

    public void setServerFailObserver(GMSdkApi.ServerFailObserver observer, GMSdkApi.CallBack callBack) {
        serverFailObserver = observer;
        callBack.onResult(true, "");
    }

    /** Keeps the host's title bar height for the chat pages' title margin; the level is not kept. */
    public void setTitleHeight(int level, int height) {
        titleHeight = height;
    }

    /** Keeps the host's bottom margin for the chat pages' padding. */
    public void setBottomPadding(int height) {
        bottomPadding = height;
    }

    /** Counts the unread messages of the sessions that are not muted, and tells the observers when that changes. */
    private void refreshUnreadCount() {
        fetchSessionList(response -> {
            int c2c = 0, group = 0, other = 0;
            for (Windim.AppSession session : response.getSessionListList()) {
                if (session.getForbidden()) continue;
                // C2C sessions go to c2c. Any other session whose group type is NORMAL goes to
                // group, and everything else goes to other.
                if (session.getServerSession().getType() == Windim.SessionType.C2C) {
                    c2c += session.getUnreadCount();
                } else if (session.getServerSession().getGroupType() == Windim.GroupType.NORMAL) {
                    group += session.getUnreadCount();
                } else {
                    other += session.getUnreadCount();
                }
            }
            // Observers hear only about a change. A recount that gives the same three numbers
            // stays silent, while c2c going from 2 to 3 fires once with the total one higher.
            if (c2c != unreadC2cCount || group != unreadGroupCount || other != unreadOtherCount) {
                unreadC2cCount = c2c;
                unreadGroupCount = group;
                unreadOtherCount = other;
                notifyUnreadCountChanged();
            }
        }, null);
    }

    private static Windim.AppServerInfo serverInfo(String serverAddr, boolean enableTLS, String cdnHost) {
        // A null address or host leaves that field unset, because protobuf builder setters reject
        // null.
        Windim.AppServerInfo.Builder info = Windim.AppServerInfo.newBuilder().setEnableTls(enableTLS);
        if (serverAddr != null) info.setServerAddr(serverAddr);
        if (cdnHost != null) info.setCdnHost(cdnHost);
        return info.build();
    }

    /** Calls back, when the core answers, whether its status is OK, with its message. */
    @SuppressWarnings("unchecked")
    private static void answer(LiveData<? extends Message> response, GMSdkApi.CallBack callBack) {
        // The unchecked cast lets one observer accept any reply type. The status is then found by
        // field name instead of through a typed getter.
        new OneTimeObserver<Message>((LiveData<Message>) response, null) {
            @Override
            public void onChanged(Message message) {
                super.onChanged(message);
                Windim.Status status = message == null ? null
                        : (Windim.Status) message.getField(message.getDescriptorForType().findFieldByName("status"));
                boolean ok = status != null && status.getCode() == Windim.StatusCode.OK;
                // A null reply counts as a failure with a fixed message. A null callBack simply
                // drops the result.
                if (callBack != null) callBack.onResult(ok, status == null ? "no answer from the chat core" : status.getMsg());
            }
        };
    }

    private static void onMain(Runnable task) {
        // On the main thread the task runs at once, synchronously. From any other thread it is
        // posted and runs later, after the caller has returned.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            task.run();
        } else {
            new Handler(Looper.getMainLooper()).post(task);
        }
    }
}
