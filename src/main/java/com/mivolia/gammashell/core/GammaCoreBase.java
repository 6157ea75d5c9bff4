/*
 * Connects Android code to the native "chat-api" library. Requests leave through nativeRequest
 * with a fresh sequence id and a one-shot handler. Replies and notifications come back through
 * handleResponse: a non-zero id goes to that request's handler, and an id of zero goes to a
 * handler looked up by method name. Each notification method creates a LiveData and registers a
 * handler under a fixed method name. That handler parses the protobuf payload and posts the result
 * to the main thread. The constructor passes this instance to the native side, which is how the
 * native side can deliver calls back.
 */
package com.mivolia.gammashell.core;

import android.os.Handler;
import android.os.Looper;
import android.util.LongSparseArray;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.google.protobuf.InvalidProtocolBufferException;

import java.util.concurrent.ConcurrentHashMap;

import com.prilano.imlibrary.chat.utils.LogUtils;

import windim.Windim;

public class GammaCoreBase {
    static final String TAG = GammaCoreBase.class.getSimpleName();

    /**
     * Holds one-shot handlers for pending requests, keyed by sequence id. An entry is removed once
     * its reply has been handled. Requests register on their caller's thread and replies arrive on
     * the native thread, so every access holds the array's lock.
     */
    private LongSparseArray<MethodHandler> methodHandlers = new LongSparseArray<>();
    /**
     * Notification handlers keyed by method name. Registering the same name again replaces the
     * earlier handler. The concurrent map lets handleResponse read while a notification method
     * writes.
     */
    private ConcurrentHashMap<String, MethodHandler> notificationHandlers = new ConcurrentHashMap<>();
    /**
     * Starts at 1 and only grows, under the methodHandlers lock, so a request never receives 0,
     * the id that handleResponse treats as a notification.
     */
    private long seqId = 1;

    /**
     * Each of these fields is replaced whenever its notification method is called. The posted
     * Runnable reads the field when it runs, so values go to the newest LiveData only, not to one
     * returned by an earlier call.
     */
    private MutableLiveData<Windim.AppDownloadTask> appDownloadTaskResponseLiveData;
    private MutableLiveData<Windim.AppEventNotify> appEventNotifyData;
    private MutableLiveData<Windim.AppSessionListUpdate> appSessionListUpdateResponseLiveData;
    private MutableLiveData<Windim.AppStatusNotify> appStatusNotifyResponseLiveData;
    private MutableLiveData<Windim.AppTypingStateNotify> appTypingStateNotifyResponseLiveData;
    private MutableLiveData<Windim.AppMessage> recvMessageResponseLiveData;
    private MutableLiveData<Windim.AppSession> sessionUpdateResponseLiveData;


    /**
     * LiveData.setValue must run on the main thread, so every parsed message is posted through
     * this main-looper handler instead of being set on the thread that delivered it.
     */
    private Handler uiHandler = new Handler(Looper.getMainLooper());

    /**
     * Passes this instance, together with the core's folder and the device id, to the native library.
     */
    GammaCoreBase(String gammaCoreDir, String shellDeviceId) {
        nativeInitGammaCore(this, gammaCoreDir, shellDeviceId);
    }

    /**
     * One callback shape serves both request replies and notifications; it receives the method
     * name and the raw protobuf bytes.
     */
    public interface MethodHandler {
        void handlePayload(String method, byte[] payload);
    }

    /**
     * Registers the handler for the "start_download_task" notification and returns a new LiveData
     * that receives each parsed task.
     */
    public LiveData<Windim.AppDownloadTask> appDownloadTaskNotification() {
        appDownloadTaskResponseLiveData = new MutableLiveData<>();

        this.notificationHandlers.put("start_download_task", new MethodHandler() {
            @Override
            public void handlePayload(String method, byte[] payload) {
                try {
                    // A malformed payload makes parseFrom throw. The catch only logs it, so
                    // observers never see that message.
                    final Windim.AppDownloadTask message = Windim.AppDownloadTask.parseFrom(payload);
                    // The message is final so the Runnable can capture it. The value is then set
                    // on the main thread.
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            appDownloadTaskResponseLiveData.setValue(message);
                        }
                    });
                } catch (InvalidProtocolBufferException e) {
                    LogUtils.e(TAG, "Failed to deserialize Windim.AppDownloadTask, err = " + e.getMessage());
                }
            }
        });

        return appDownloadTaskResponseLiveData;
    }

    /**
     * Same pattern as appDownloadTaskNotification, for the "app_event_notify" method.
     */
    public LiveData<Windim.AppEventNotify> appEventNotification() {
        appEventNotifyData =  new MutableLiveData<>();

        notificationHandlers.put("app_event_notify", new MethodHandler() {
            @Override
            public void handlePayload(String method, byte[] payload) {
                try {
                    final Windim.AppEventNotify message = Windim.AppEventNotify.parseFrom(payload);
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            appEventNotifyData.setValue(message);
                        }
                    });
                } catch (InvalidProtocolBufferException e) {
                    LogUtils.e(TAG, "Failed to deserialize Windim.AppEventNotify, err = " + e.getMessage());
                }
            }
        });
        return appEventNotifyData;
    }

    /**
     * Same pattern, for "session_list_update". Calling it again replaces both the handler and the
     * LiveData.
     */
    public LiveData<Windim.AppSessionListUpdate> appSessionListUpdateNotification() {
        appSessionListUpdateResponseLiveData = new MutableLiveData<>();

        this.notificationHandlers.put("session_list_update", new MethodHandler() {
            @Override
            public void handlePayload(String method, byte[] payload) {
                try {
                    final Windim.AppSessionListUpdate message = Windim.AppSessionListUpdate.parseFrom(payload);
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            appSessionListUpdateResponseLiveData.setValue(message);
                        }
                    });
                } catch (InvalidProtocolBufferException e) {
                    LogUtils.e(TAG, "Failed to deserialize Windim.AppSessionListUpdate, err = " + e.getMessage());
                }
            }
        });

        return appSessionListUpdateResponseLiveData;
    }

    /**
     * Same pattern, for "app_status_notify".
     */
    public LiveData<Windim.AppStatusNotify> appStatusNotification() {
        appStatusNotifyResponseLiveData = new MutableLiveData<>();

        this.notificationHandlers.put("app_status_notify", new MethodHandler() {
            @Override
            public void handlePayload(String method, byte[] payload) {
                try {
                    final Windim.AppStatusNotify message = Windim.AppStatusNotify.parseFrom(payload);
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            appStatusNotifyResponseLiveData.setValue(message);
                        }
                    });
                } catch (InvalidProtocolBufferException e) {
                    LogUtils.e(TAG, "Failed to deserialize Windim.AppStatusNotify, err = " + e.getMessage());
                }
            }
        });
        return appStatusNotifyResponseLiveData;
    }

    /**
     * Same pattern, for "app_typing_state_notify".
     */
    public LiveData<Windim.AppTypingStateNotify> appTypingStateNotification() {
        appTypingStateNotifyResponseLiveData = new MutableLiveData<>();

        this.notificationHandlers.put("app_typing_state_notify", new MethodHandler() {
            @Override
            public void handlePayload(String method, byte[] payload) {
                try {
                    final Windim.AppTypingStateNotify message = Windim.AppTypingStateNotify.parseFrom(payload);
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            appTypingStateNotifyResponseLiveData.setValue(message);
                        }
                    });
                } catch (InvalidProtocolBufferException e) {
                    LogUtils.e(TAG, "Failed to deserialize Windim.AppTypingStateNotify, err = " + e.getMessage());
                }
            }
        });
        return appTypingStateNotifyResponseLiveData;
    }

    /**
     * Same pattern, for "recv_message". Each payload is parsed as an AppMessage.
     */
    public LiveData<Windim.AppMessage> getRecvMessageNotification() {
        recvMessageResponseLiveData = new MutableLiveData<>();

        this.notificationHandlers.put("recv_message", new MethodHandler() {
            @Override
            public void handlePayload(String method, byte[] payload) {
                try {
                    final Windim.AppMessage message = Windim.AppMessage.parseFrom(payload);
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            recvMessageResponseLiveData.setValue(message);
                        }
                    });
                } catch (InvalidProtocolBufferException e) {
                    LogUtils.e(TAG, "Failed to deserialize Windim.AppMessage, err = " + e.getMessage());
                }
            }
        });
        return recvMessageResponseLiveData;
    }

    /**
     * Same pattern, for "session_update". Each payload is parsed as an AppSession.
     */
    public LiveData<Windim.AppSession> getSessionUpdateNotification() {
        sessionUpdateResponseLiveData = new MutableLiveData<>();

        this.notificationHandlers.put("session_update", new MethodHandler() {
            @Override
            public void handlePayload(String method, byte[] payload) {
                try {
                    final Windim.AppSession message = Windim.AppSession.parseFrom(payload);
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            sessionUpdateResponseLiveData.setValue(message);
                        }
                    });
                } catch (InvalidProtocolBufferException e) {
                    LogUtils.e(TAG, "Failed to deserialize Windim.AppSession, err = " + e.getMessage());
                }
            }
        });
        return sessionUpdateResponseLiveData;
    }

    // A non-zero sequence id answers a request; zero marks a notification keyed by method name.
    void handleResponse(long seqId, String method, byte[] payload) {
        if (seqId != 0) {
            MethodHandler handler;
            // The handler is taken out with the first reply, so a second reply with the same id
            // is ignored.
            synchronized (methodHandlers) {
                handler = methodHandlers.get(seqId);
                methodHandlers.remove(seqId);
            }
            // An id that was never registered, or was already answered, yields null and the reply
            // is dropped. The handler runs outside the lock, so a slow handler does not hold up
            // new requests.
            if (handler != null) {
                handler.handlePayload(method, payload);
            }
        } else {
            // A notification whose method name has no registered handler is dropped without a log
            // entry.
            MethodHandler handler = notificationHandlers.get(method);
            if(handler != null) {
                handler.handlePayload(method, payload);
            }
        }
    }

    /**
     * The id is reserved and the handler stored in one locked step before the native call. Because
     * of this, a reply that arrives before nativeRequest returns still finds its handler. For
     * example, the first two calls receive ids 1 and 2.
     */
    boolean requestOnUI(String method, byte[] payload, MethodHandler methodHandler) {
        long seqId;
        synchronized (methodHandlers) {
            seqId = this.seqId++;
            methodHandlers.put(seqId, methodHandler);
        }
        return nativeRequest(seqId, method, payload);
    }

    /**
     * The constructor calls this, giving the native side the instance whose handleResponse it will
     * later call.
     */
    public static native void nativeInitGammaCore(GammaCoreBase gammaCoreBase, String gammaCoreDir, String shellDeviceId);

    /**
     * Sends one request to the native side, tagged with the sequence id that handleResponse later
     * matches against methodHandlers.
     */
    public static native boolean nativeRequest(long seqId, String method, byte[] payload);

    static {System.loadLibrary("chat-api");}
}
