/*
 * A static facade that forwards app calls to the ImClient singleton and sends results back to the
 * caller. Most methods post their work to the WalletThread UI thread and wrap the caller's
 * callback or observer so that each result passes through runCallback. runCallback looks up the
 * Cocos GL surface view by reflection once, then queues callbacks onto its thread, or runs them
 * directly when there is no surface view. Only imInit calls WalletThread.ensureInitialized before
 * posting. The session list, message, session-creation and layout methods call ImClient directly
 * on the caller's thread.
 */
package com.prilano.imlibrary.chat.api;

import android.content.Context;
import android.util.Log;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MutableLiveData;

import com.prilano.imlibrary.chat.base.WalletThread;
import com.prilano.imlibrary.chat.bean.Session;
import com.prilano.imlibrary.chat.utils.IMLanguageUtil;
import com.quanoria.game.sdk.device.UniqueIDUtils;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;

import app.config.ImClient;

import windim.Windim;

//用于对外接口

public class GMSdkApi {
    private static final String TAG = GMSdkApi.class.getSimpleName();
    /**
     * Reflection handles for Cocos2dxGLSurfaceView.getInstance and queueEvent, resolved once in
     * runCallback and shared by all callers; they stay null if the lookup fails.
     */
    private static Method getInstance = null;
    private static Method queueEvent = null;
    /**
     * Set before the lookup is tried, so a failed lookup is never retried and is logged only once.
     */
    private static boolean runOnGLThreadInit = false;

    public interface BackToAppObserver {
        public void onBack();
    }

    public interface ServerFailObserver {
        public void onNotify();
    }

    public interface MediaPlayerObserver {
        public void onStart();

        public void onStop();
    }

    public interface UserDetailObserver {
        public void onClick(String userId);
    }

    /**
     * Completion report for most calls: the success flag plus an error message from ImClient.
     */
    public interface CallBack {
        public void onResult(boolean result, String errMsg);
    }

    public interface SessionUnreadCountObserver {
        void onCountChanged(List<Windim.AppSession> sessionList);
    }

    public interface UnreadMessageCountObserver {
        public void onCountChanged(int GlobalUnReadCount, int GroupUnReadCount, int singleUnReadCount);
    }

    /**
     * Receives ImClient's create-session response for appCreatesession; it is not routed through
     * runCallback.
     */
    public interface YsCreateSessionListener {
        void reponse(Windim.AppCreateSessionResponse data);
    }

    /**
     * Runs on the caller's thread with no UI hop, and the callback is passed to ImClient
     * unwrapped.
     */
    public static void getSessionList(ImClient.SessionListCallback callback, LifecycleOwner owner) {
        ImClient.getInstance().fetchSessionList(callback, owner);
    }

    /**
     * Synchronous: returns whatever ImClient.getSession yields, with no thread hop and no
     * callback.
     */
    public static Session createSession() {
        return ImClient.getInstance().getSession();
    }

    public static void createSession(FragmentActivity activity, String otherSideName, String toUserId, boolean isStartConversationView, CallBack callback) {
        WalletThread.postTask(WalletThread.ID.UI, () -> {
            // startChat takes toUserId before otherSideName, the reverse of this method's
            // parameter order.
            ImClient.getInstance().startChat(activity, toUserId, otherSideName, isStartConversationView, new CallBack() {
                @Override
                public void onResult(boolean result, String errMsg) {
                    runCallback(() -> callback.onResult(result, errMsg));
                }
            });
        });
    }

    /**
     * Called directly on the caller's thread, so the listener fires on whatever thread ImClient
     * uses.
     */
    public static void appCreatesession(String fromUserId, String toUserId, boolean isGroup,
                                        YsCreateSessionListener callback) {
        //有返回的创建SESSION方法
        ImClient.getInstance().createSession(fromUserId, toUserId, isGroup, callback);
    }

    public static void imInit(Context context, String appSecret, String serverAddr, boolean enableTLS, String cdnHost, long languageId,
                              Boolean isOpenChatLog, CallBack callback) {
        // getExternalCacheDir returns null when external storage is unavailable, so the internal
        // files dir is used instead, and "/cc" is appended either way.
        String imDir = (context.getExternalCacheDir() == null ? context.getFilesDir().getPath() : context.getExternalCacheDir().getAbsolutePath()) + "/cc";
        File filedir = new File(imDir);
        // mkdirs also creates missing parents; an existing directory is left untouched.
        if (!filedir.exists()) {
            filedir.mkdirs();
        }
        // The log level is fixed here and cannot be changed by callers.
        String logLevel = "info";

        // Prepares WalletThread before the first postTask below; no other method in this class
        // does this.
        WalletThread.ensureInitialized();
        WalletThread.postTask(WalletThread.ID.UI, () -> {
            // The numeric languageId is mapped through IMLanguageUtil, and a device unique ID, the
            // platform string and the device brand, model and OS release are passed along with the
            // caller's settings.
            ImClient.getInstance().init(context, appSecret, serverAddr, enableTLS, cdnHost, imDir, IMLanguageUtil.getLanguageByValue(languageId),
                    logLevel, UniqueIDUtils.getUniqueID(context), "android",
                    android.os.Build.BRAND, android.os.Build.MODEL, android.os.Build.VERSION.RELEASE, isOpenChatLog,
                    new CallBack() {
                        @Override
                        public void onResult(boolean result, String errMsg) {
                            runCallback(() -> callback.onResult(result, errMsg));
                        }
                    });
        });

    }

    public static void login(String userId, String userName, String authToken, String pushToken, CallBack callback) {
        WalletThread.postTask(WalletThread.ID.UI, () -> {
            ImClient.getInstance().login(userId, userName, authToken, pushToken, new CallBack() {
                @Override
                public void onResult(boolean result, String errMsg) {
                    runCallback(() -> callback.onResult(result, errMsg));
                }
            });
        });
    }

    public static void logout(CallBack callback) {
        WalletThread.postTask(WalletThread.ID.UI, () -> {
            ImClient.getInstance().logout(new CallBack() {
                @Override
                public void onResult(boolean result, String errMsg) {
                    runCallback(() -> callback.onResult(result, errMsg));
                }
            });
        });
    }

    /**
     * Returns at once; the LiveData gets true only when the close succeeds, and on failure no
     * value is ever set, so observers receive nothing.
     */
    public static MutableLiveData<Boolean> closeSession(Windim.AppSession session) {
        final MutableLiveData closeSessionMutableLive = new MutableLiveData<Boolean>();
        // Not posted to WalletThread, and setValue below must run on the main thread, so
        // ImClient's result has to arrive there.
        ImClient.getInstance().closeSession(session, new CallBack() {
            @Override
            public void onResult(boolean result, String errMsg) {
                if (result) {
                    closeSessionMutableLive.setValue(true);
                }
            }
        });
        return closeSessionMutableLive;
    }

    public static void sendMessage(Windim.AppMessage appMessage, ImClient.SendMessageCallback callback) {
        ImClient.getInstance().sendMessage(appMessage, callback);
    }

    public static void changeLanguage(long languageId, CallBack callBack) {
        WalletThread.postTask(WalletThread.ID.UI, () -> {
            ImClient.getInstance().changeLanguage(IMLanguageUtil.getLanguageByValue(languageId), new CallBack() {
                @Override
                public void onResult(boolean result, String errMsg) {
                    runCallback(() -> callBack.onResult(result, errMsg));
                }
            });
        });
    }

    /**
     * A null observer is passed to ImClient as null; a non-null one is wrapped so that onBack also
     * goes through runCallback.
     */
    public static void setBackToAppObserver(BackToAppObserver observer, CallBack callBack) {
        WalletThread.postTask(WalletThread.ID.UI, () -> {
            ImClient.getInstance().setBackToAppObserver(observer != null ? new BackToAppObserver() {
                @Override
                public void onBack() {
                    runCallback(() -> observer.onBack());
                }
            } : null, new CallBack() {
                @Override
                public void onResult(boolean result, String errMsg) {
                    runCallback(() -> callBack.onResult(result, errMsg));
                }
            });
        });
    }

    public static void setUserDetailObserver(UserDetailObserver observer, CallBack callBack) {
        WalletThread.postTask(WalletThread.ID.UI, () -> {
            ImClient.getInstance().setUserDetailObserver(observer != null ? new UserDetailObserver() {
                @Override
                public void onClick(String userId) {
                    runCallback(() -> observer.onClick(userId));
                }
            } : null, new CallBack() {
                @Override
                public void onResult(boolean result, String errMsg) {
                    runCallback(() -> callBack.onResult(result, errMsg));
                }
            });
        });
    }

    public static void addUnreadMessageCountObserver(UnreadMessageCountObserver observer, CallBack callBack) {
        WalletThread.postTask(WalletThread.ID.UI, () -> {
            // Each call builds a new wrapper, so adding the same observer twice hands ImClient two
            // distinct objects.
            ImClient.getInstance().addUnreadMessageObserver(observer != null ? new UnreadMessageCountObserver() {
                @Override
                public void onCountChanged(int GlobalUnReadCount, int GroupUnReadCount, int singleUnReadCount) {
                    runCallback(() -> observer.onCountChanged(GlobalUnReadCount, GroupUnReadCount, singleUnReadCount));
                }
            } : null, new CallBack() {
                @Override
                public void onResult(boolean result, String errMsg) {
                    runCallback(() -> callBack.onResult(result, errMsg));
                }
            });
        });
    }

    /**
     * Delegates to finishNetFragments; the result arrives through runCallback.
     */
    public static void finishAllChatView(CallBack callBack) {
        WalletThread.postTask(WalletThread.ID.UI, () -> {
            ImClient.getInstance().finishNetFragments(new CallBack() {
                @Override
                public void onResult(boolean result, String errMsg) {
                    runCallback(() -> callBack.onResult(result, errMsg));
                }
            });
        });
    }

    public static void setChatViewTitleHeight(int height) {
        // Single-argument form uses level 0.
        ImClient.getInstance().setTitleHeight(0, height);
    }

    public static void setChatViewTitleHeight(int level, int height) {
        ImClient.getInstance().setTitleHeight(level, height);
    }

    public static void setChatViewMarginBottomHeight(int height) {
        ImClient.getInstance().setBottomPadding(height);
    }

    /**
     * Writes ImClient's fields directly on the caller's thread, clearing the current session and
     * the logged-out flag, with no callback.
     */
    public static void clearRestorChatViewParam() {
        ImClient.getInstance().currentSession = null;
        ImClient.getInstance().loggedOut = false;
    }

    public static void setMediaPlayObserver(MediaPlayerObserver observer, CallBack callBack) {
        WalletThread.postTask(WalletThread.ID.UI, () -> {
            // Both onStart and onStop are rerouted through runCallback; null still passes through
            // as null.
            ImClient.getInstance().setMediaPlayerObserver(observer != null ? new MediaPlayerObserver() {
                @Override
                public void onStart() {
                    runCallback(() -> observer.onStart());
                }

                @Override
                public void onStop() {
                    runCallback(() -> observer.onStop());
                }
            } : null, new CallBack() {
                @Override
                public void onResult(boolean result, String errMsg) {
                    runCallback(() -> callBack.onResult(result, errMsg));
                }
            });
        });
    }

    public static void setServerFailObserver(ServerFailObserver observer, CallBack callBack) {
        WalletThread.postTask(WalletThread.ID.UI, () -> {
            ImClient.getInstance().setServerFailObserver(observer != null ? new ServerFailObserver() {
                @Override
                public void onNotify() {
                    runCallback(() -> observer.onNotify());
                }
            } : null, new CallBack() {
                @Override
                public void onResult(boolean result, String errMsg) {
                    runCallback(() -> callBack.onResult(result, errMsg));
                }
            });
        });
    }

    public static void showSessionList(FragmentActivity activity, CallBack callBack) {
        WalletThread.postTask(WalletThread.ID.UI, () -> {
            ImClient.getInstance().showSessionList(activity, new CallBack() {
                @Override
                public void onResult(boolean result, String errMsg) {
                    runCallback(() -> callBack.onResult(result, errMsg));
                }
            });
        });
    }

    public static void updateServerAddr(String serverAddr, boolean enableTLS, String cdnHost, CallBack callBack) {
        WalletThread.postTask(WalletThread.ID.UI, () -> {
            ImClient.getInstance().updateServerAddr(serverAddr, enableTLS, cdnHost, new CallBack() {
                @Override
                public void onResult(boolean result, String errMsg) {
                    runCallback(() -> callBack.onResult(result, errMsg));
                }
            });
        });
    }

    // Runs the callback on the Cocos GL thread when available, otherwise directly.
    private static void runCallback(Runnable runnable) {
        // The class lock makes the one-time lookup happen once even when callbacks arrive on
        // several threads at the same time.
        synchronized (GMSdkApi.class) {
            if (!runOnGLThreadInit) {
                runOnGLThreadInit = true;
                try {
                    // The Cocos class is found by name, so this library needs no compile-time
                    // dependency on it and keeps working when it is absent.
                    Class<?> clazz = Class.forName("org.cocos2dx.lib.Cocos2dxGLSurfaceView");
                    // An empty parameter array selects the no-argument getInstance.
                    getInstance = clazz.getMethod("getInstance", new Class[0]);
                    queueEvent = clazz.getMethod("queueEvent", Runnable.class);
                } catch (ClassNotFoundException | NoSuchMethodException err) {
                    // Either handle can stay null here, for example when getInstance is found but
                    // queueEvent is not; the check below needs both.
                    Log.i(TAG, "Failed to get queueEvent!, err = " + err.getMessage());
                }
            }
        }
        // When both handles and the surface view exist, the runnable is queued onto the GL thread;
        // otherwise it runs on whatever thread ImClient called back on.
        if (getInstance != null && queueEvent != null) {
            try {
                // getInstance is static, so it is invoked with a null receiver.
                Object surfaceView = getInstance.invoke(null, new Object[0]);
                // With no surface view yet, or none any more, the callback runs on this thread.
                if (surfaceView == null) {
                    runnable.run();
                } else {
                    // Hands the runnable to the surface view's queue, so the callback runs later
                    // on the GL thread, not on this one.
                    queueEvent.invoke(surfaceView, runnable);
                }
            } catch (IllegalAccessException | InvocationTargetException err) {
                Log.i(TAG, "Failed to invoke queueEvent!, err = " + err.getMessage());
                // If reflective invocation fails, the callback still runs, on the current thread,
                // so the result is not lost.
                runnable.run();
            }
        } else {
            runnable.run();
        }
    }
}
