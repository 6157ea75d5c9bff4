/*
 * Stand-in for AIHelp's customer-support SDK, whose class AIHelpSupport is the app's door to it (AIHelp is on no
 * registry). It plays the support service with the members SDKCustomService calls: it keeps the language, the user
 * and the push token it is given, reports itself ready after init, opens the support page as a dialog, and answers
 * the count of support replies the user has not read, on the main thread, when fetched and on each poll. Only a
 * test's own call (the "test-facing" members) gives the user unread replies.
 */
package net.aihelp.init;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import net.aihelp.config.ApiConfig;
import net.aihelp.config.UserConfig;
import net.aihelp.config.enums.PushPlatform;
import net.aihelp.ui.listener.OnAIHelpInitializedCallback;
import net.aihelp.ui.listener.OnMessageCountArrivedCallback;

public class AIHelpSupport {

    /** How often polling answers the unread count. */
    public static final long POLL_INTERVAL_MS = 60_000;

    private static Context context;
    private static Handler main;
    private static OnAIHelpInitializedCallback initializedCallback;
    private static String language = "";
    private static UserConfig user;
    private static String pushToken = "";
    private static int unreadMessageCount;

    /** Starts support afresh (polling stops); it reports itself ready on the main thread. */
    public static void init(Context context, String appKey, String domain, String appId, String language) {
        // appKey, domain and appId are ignored, and init always reports success; the real SDK uses
        // them to reach its server.
        if (main != null) main.removeCallbacksAndMessages(null);
        main = new Handler(Looper.getMainLooper());
        AIHelpSupport.context = context;
        AIHelpSupport.language = language;
        main.post(() -> {
            if (initializedCallback != null) initializedCallback.onAIHelpInitialized(true, "AIHelp is ready");
        });
    }

    /** The stand-in logs nothing either way. */
    public static void enableLogging(boolean enable) {
    }

    public static void setOnAIHelpInitializedCallback(OnAIHelpInitializedCallback callback) {
        initializedCallback = callback;
    }

    /** Answers the unread count every POLL_INTERVAL_MS, until support is started again. */
    public static void startUnreadMessageCountPolling(OnMessageCountArrivedCallback callback) {
        main.postDelayed(new Runnable() {
            @Override
            public void run() {
                callback.onMessageCountArrived(unreadMessageCount);
                main.postDelayed(this, POLL_INTERVAL_MS);
            }
        }, POLL_INTERVAL_MS);
    }

    public static void fetchUnreadMessageCount(OnMessageCountArrivedCallback callback) {
        main.post(() -> callback.onMessageCountArrived(unreadMessageCount));
    }

    public static void updateSDKLanguage(String language) {
        AIHelpSupport.language = language;
    }

    public static void updateUserInfo(UserConfig user) {
        AIHelpSupport.user = user;
    }

    /** The user is anonymous again. */
    public static void resetUserInfo() {
        user = null;
    }

    public static void setPushTokenAndPlatform(String token, PushPlatform platform) {
        // The platform is dropped; only the token is kept, unlike the real SDK, which records
        // both.
        pushToken = token;
    }

    /** Opens the support page of the entrance, greeting with the welcome message. */
    public static void show(ApiConfig config) {
        main.post(() -> new AlertDialog.Builder(context).setTitle("Support: " + config.entranceId)
                .setMessage(config.welcomeMessage).show());
    }

    /** Test-facing: support agents have replied; the user has not read this many replies. */
    public static void setUnreadMessageCount(int count) {
        unreadMessageCount = count;
    }

    /** Test-facing: the language support speaks. */
    public static String language() {
        return language;
    }

    /** Test-facing: the user support knows, or null when anonymous. */
    public static UserConfig user() {
        return user;
    }

    /** Test-facing: the push token that support's replies are sent to. */
    public static String pushToken() {
        return pushToken;
    }
}
