/*
 * Wraps a set of named operations as Android LiveData calls. Each public method fills a Windim
 * protobuf request from its arguments, serializes it to bytes, and passes it to requestOnUI from
 * GammaCoreBase together with an operation name string and a callback. The callback parses the
 * reply bytes into the matching Windim response type and posts it to a fresh MutableLiveData; if
 * the bytes do not parse, it logs and posts null instead. Callers observe the returned LiveData
 * rather than receiving a direct result. One shared instance is built by initGammaCore and read
 * back through getInstance.
 */
package com.mivolia.gammashell.core;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.google.protobuf.InvalidProtocolBufferException;

import java.util.List;

import com.prilano.imlibrary.chat.utils.LogUtils;

import windim.Windim;

public class GammaCore extends GammaCoreBase {
    /**
     * Shared instance. It is written only by initGammaCore, so it stays null until that method has
     * run at least once.
     */
    private static GammaCore INSTANCE = null;

    /**
     * Get singleton instance of GammaCore instead of calling 'new GammaCore()'
     */
    public static GammaCore getInstance() {
        // Returns null if initGammaCore has not been called yet, so callers that run early must
        // check for null. The getter itself never creates an instance, because it has no directory
        // or device id to build one with.
        return INSTANCE;
    }

    /**
     * Builds a new instance on every call and replaces the previous one rather than reusing it. A
     * second call with a different directory or device id therefore yields a fresh object, and
     * earlier references obtained from getInstance keep pointing at the old one. The method is
     * synchronized, so two concurrent initializations cannot interleave their construction and
     * assignment.
     */
    public synchronized static GammaCore initGammaCore(String gammaCoreDir, String shellDeviceId) {
        INSTANCE = new GammaCore(gammaCoreDir, shellDeviceId);

        return INSTANCE;
    }

    /**
     * Protected so that outside code goes through initGammaCore, which also records the result in
     * INSTANCE; both arguments are handed unchanged to the GammaCoreBase constructor.
     */
    protected GammaCore(String gammaCoreDir, String shellDeviceId) {
        super(gammaCoreDir, shellDeviceId);
    }

    /**
     * Sends the chosen app language under the name "app_change_language". This method shows the
     * pattern the rest of the class repeats: build the request, serialize it, register a handler
     * that turns the reply into a typed response, and return the LiveData at once. The LiveData's
     * value depends on when the handler runs, not on this method returning.
     */
    public LiveData<Windim.AppChangeLanguageResponse> appChangeLanguage(Windim.AppLanguage language) {
        // Declared with a raw type; the value type that observers see is fixed by the generic
        // return type of the method. A new object is made per call, so replies to separate calls
        // never share one LiveData.
        MutableLiveData result = new MutableLiveData<Windim.AppChangeLanguageResponse>();
        Windim.AppChangeLanguageRequest.Builder requestBuilder = Windim.AppChangeLanguageRequest.newBuilder();
        // No null guard here, unlike the message and session arguments elsewhere. Protobuf setters
        // reject null with a NullPointerException, so language must be non-null or the call fails
        // before any request is sent.
        requestBuilder.setLanguage(language);

        // The string is the only thing in this call that identifies the operation. Each method in
        // the class passes a distinct snake_case name that mirrors its own Java name, and the
        // request bytes must be built from the request type that pairs with it.
        requestOnUI("app_change_language", requestBuilder.build().toByteArray(), new MethodHandler() {

            @Override
            public void handlePayload(String method, byte[] payload) {
                try {
                    // parseFrom rebuilds the typed response from the raw reply bytes. Bytes that
                    // are not a valid encoding of this message type throw
                    // InvalidProtocolBufferException, which is the only failure the catch below
                    // handles.
                    Windim.AppChangeLanguageResponse response = Windim.AppChangeLanguageResponse.parseFrom(payload);
                    // postValue may be called from any thread and delivers the value to observers
                    // on the main thread. If several values are posted before the main thread
                    // runs, observers see only the last one.
                    result.postValue(response);
                } catch (InvalidProtocolBufferException err) {
                    LogUtils.e(GammaCoreBase.TAG, "Failed to deserialize Windim.AppChangeLanguageResponse, err = " + err.getMessage());
                    // On a parse failure observers receive null rather than a response object. Any
                    // observer of the returned LiveData must treat null as "no usable reply".
                    result.postValue(null);
                }
            }
        });

        // Returned as soon as requestOnUI returns. Observers attached after the handler has posted
        // still receive the latest value once they become active, because LiveData keeps its most
        // recent value.
        return result;
    }

    /**
     * Sends one message under "app_click_message". When message is null the message field is
     * simply left unset, and the request is still sent.
     */
    public LiveData<Windim.AppClickMessageResponse> appClickMessage(Windim.AppMessage message) {
        MutableLiveData result = new MutableLiveData<Windim.AppClickMessageResponse>();
        Windim.AppClickMessageRequest.Builder requestBuilder = Windim.AppClickMessageRequest.newBuilder();
        // The null check keeps the protobuf setter from throwing. It turns a null argument into an
        // absent field, so the receiver sees an empty message field instead of the call failing.
        if (message != null) {
            requestBuilder.setMessage(message);
        }

        // The reply is parsed as AppClickMessageResponse. The request and response types must stay
        // paired with the "app_click_message" name when either side changes.
        requestOnUI("app_click_message", requestBuilder.build().toByteArray(), new MethodHandler() {

            @Override
            public void handlePayload(String method, byte[] payload) {
                try {
                    Windim.AppClickMessageResponse response = Windim.AppClickMessageResponse.parseFrom(payload);
                    result.postValue(response);
                } catch (InvalidProtocolBufferException err) {
                    LogUtils.e(GammaCoreBase.TAG, "Failed to deserialize Windim.AppClickMessageResponse, err = " + err.getMessage());
                    // Like every handler in this class, a malformed reply becomes null in the
                    // LiveData, and the error is logged under the GammaCoreBase tag.
                    result.postValue(null);
                }
            }
        });

        return result;
    }

    /**
     * Requests that a session be closed under "app_close_session". A null session is sent as a
     * request with no session set.
     */
    public LiveData<Windim.AppCloseSessionResponse> appCloseSession(Windim.AppSession session) {
        MutableLiveData result = new MutableLiveData<Windim.AppCloseSessionResponse>();
        Windim.AppCloseSessionRequest.Builder requestBuilder = Windim.AppCloseSessionRequest.newBuilder();
        if (session != null) {
            requestBuilder.setSession(session);
        }

        // Only the session, when present, travels in the request; the handler contributes nothing
        // to it.
        requestOnUI("app_close_session", requestBuilder.build().toByteArray(), new MethodHandler() {

            @Override
            public void handlePayload(String method, byte[] payload) {
                try {
                    Windim.AppCloseSessionResponse response = Windim.AppCloseSessionResponse.parseFrom(payload);
                    result.postValue(response);
                } catch (InvalidProtocolBufferException err) {
                    LogUtils.e(GammaCoreBase.TAG, "Failed to deserialize Windim.AppCloseSessionResponse, err = " + err.getMessage());
                    result.postValue(null);
                }
            }
        });

        return result;
    }

    /**
     * Sends a request to create a session with toUser under "app_create_session". autoOpen is a
     * primitive, so it is always written, even when it is false.
     */
    public LiveData<Windim.AppCreateSessionResponse> appCreateSession(Windim.User toUser, boolean autoOpen) {
        MutableLiveData result = new MutableLiveData<Windim.AppCreateSessionResponse>();
        Windim.AppCreateSessionRequest.Builder requestBuilder = Windim.AppCreateSessionRequest.newBuilder();
        if (toUser != null) {
            requestBuilder.setToUser(toUser);
        }
        // Unlike toUser, the boolean needs no guard. It is set unconditionally, so false is sent
        // explicitly rather than being omitted by a null check.
        requestBuilder.setAutoOpen(autoOpen);

        // The reply type is AppCreateSessionResponse; how the created session is represented in it
        // is defined by the Windim message, not here.
        requestOnUI("app_create_session", requestBuilder.build().toByteArray(), new MethodHandler() {

            @Override
            public void handlePayload(String method, byte[] payload) {
                try {
                    Windim.AppCreateSessionResponse response = Windim.AppCreateSessionResponse.parseFrom(payload);
                    result.postValue(response);
                } catch (InvalidProtocolBufferException err) {
                    LogUtils.e(GammaCoreBase.TAG, "Failed to deserialize Windim.AppCreateSessionResponse, err = " + err.getMessage());
                    result.postValue(null);
                }
            }
        });

        return result;
    }

    /**
     * Sends the session under "app_delete_session". It has the same shape as appCloseSession, and
     * the two differ only in the request type and the operation name.
     */
    public LiveData<Windim.AppDeleteSessionResponse> appDeleteSession(Windim.AppSession session) {
        MutableLiveData result = new MutableLiveData<Windim.AppDeleteSessionResponse>();
        Windim.AppDeleteSessionRequest.Builder requestBuilder = Windim.AppDeleteSessionRequest.newBuilder();
        if (session != null) {
            requestBuilder.setSession(session);
        }

        requestOnUI("app_delete_session", requestBuilder.build().toByteArray(), new MethodHandler() {

            @Override
            public void handlePayload(String method, byte[] payload) {
                try {
                    Windim.AppDeleteSessionResponse response = Windim.AppDeleteSessionResponse.parseFrom(payload);
                    result.postValue(response);
                } catch (InvalidProtocolBufferException err) {
                    LogUtils.e(GammaCoreBase.TAG, "Failed to deserialize Windim.AppDeleteSessionResponse, err = " + err.getMessage());
                    result.postValue(null);
                }
            }
        });

        return result;
    }

    /**
     * Reports the outcome of a download task under "app_download_task_result". The Java parameter
     * success maps to the protobuf field set through setSucceed.
     */
    public LiveData<Windim.AppDownloadTaskResultResponse> appDownloadTaskResult(boolean success, Windim.AppDownloadTask task) {
        MutableLiveData result = new MutableLiveData<Windim.AppDownloadTaskResultResponse>();
        Windim.AppDownloadTaskResultRequest.Builder requestBuilder = Windim.AppDownloadTaskResultRequest.newBuilder();
        // success is written before task and regardless of whether task is null. A request can
        // therefore carry an outcome flag with no task attached.
        requestBuilder.setSucceed(success);
        if (task != null) {
            requestBuilder.setTask(task);
        }

        requestOnUI("app_download_task_result", requestBuilder.build().toByteArray(), new MethodHandler() {

            @Override
            public void handlePayload(String method, byte[] payload) {
                try {
                    Windim.AppDownloadTaskResultResponse response = Windim.AppDownloadTaskResultResponse.parseFrom(payload);
                    result.postValue(response);
                } catch (InvalidProtocolBufferException err) {
                    LogUtils.e(GammaCoreBase.TAG, "Failed to deserialize Windim.AppDownloadTaskResultResponse, err = " + err.getMessage());
                    result.postValue(null);
                }
            }
        });

        return result;
    }

    /**
     * Sends a session and a forbidden flag under "app_forbid_session". Passing false is written
     * explicitly, so the same method serves both setting and clearing the flag.
     */
    public LiveData<Windim.AppForbidSessionResponse> appForbidSession(Windim.AppSession session, boolean forbidden) {
        MutableLiveData result = new MutableLiveData<Windim.AppForbidSessionResponse>();
        Windim.AppForbidSessionRequest.Builder requestBuilder = Windim.AppForbidSessionRequest.newBuilder();
        if (session != null) {
            requestBuilder.setSession(session);
        }
        requestBuilder.setForbidden(forbidden);

        requestOnUI("app_forbid_session", requestBuilder.build().toByteArray(), new MethodHandler() {

            @Override
            public void handlePayload(String method, byte[] payload) {
                try {
                    Windim.AppForbidSessionResponse response = Windim.AppForbidSessionResponse.parseFrom(payload);
                    result.postValue(response);
                } catch (InvalidProtocolBufferException err) {
                    LogUtils.e(GammaCoreBase.TAG, "Failed to deserialize Windim.AppForbidSessionResponse, err = " + err.getMessage());
                    result.postValue(null);
                }
            }
        });

        return result;
    }

    /**
     * Takes no arguments and sends an empty AppGetBlacklistRequest under "app_get_blacklist". The
     * request bytes come only from the message's defaults.
     */
    public LiveData<Windim.AppGetBlacklistResponse> appGetBlacklist() {
        MutableLiveData result = new MutableLiveData<Windim.AppGetBlacklistResponse>();
        // The builder is still built and serialized so that requestOnUI receives the same kind of
        // byte payload as every other operation.
        Windim.AppGetBlacklistRequest.Builder requestBuilder = Windim.AppGetBlacklistRequest.newBuilder();

        requestOnUI("app_get_blacklist", requestBuilder.build().toByteArray(), new MethodHandler() {

            @Override
            public void handlePayload(String method, byte[] payload) {
                try {
                    Windim.AppGetBlacklistResponse response = Windim.AppGetBlacklistResponse.parseFrom(payload);
                    result.postValue(response);
                } catch (InvalidProtocolBufferException err) {
                    LogUtils.e(GammaCoreBase.TAG, "Failed to deserialize Windim.AppGetBlacklistResponse, err = " + err.getMessage());
                    result.postValue(null);
                }
            }
        });

        return result;
    }

    /**
     * Sends the group ids to look up under "app_get_group_info". A null list leaves the repeated
     * field empty, so the request is sent with no ids.
     */
    public LiveData<Windim.AppGetGroupInfoResponse> appGetGroupInfo(List<Long> groupIdList) {
        MutableLiveData result = new MutableLiveData<Windim.AppGetGroupInfoResponse>();
        Windim.AppGetGroupInfoRequest.Builder requestBuilder = Windim.AppGetGroupInfoRequest.newBuilder();
        if (groupIdList != null) {
            // addAll copies the list's elements into the repeated field. Protobuf rejects a null
            // element inside the list with a NullPointerException, so the list itself may be null
            // but its entries may not.
            requestBuilder.addAllGroupIdList(groupIdList);
        }

        requestOnUI("app_get_group_info", requestBuilder.build().toByteArray(), new MethodHandler() {

            @Override
            public void handlePayload(String method, byte[] payload) {
                try {
                    Windim.AppGetGroupInfoResponse response = Windim.AppGetGroupInfoResponse.parseFrom(payload);
                    result.postValue(response);
                } catch (InvalidProtocolBufferException err) {
                    LogUtils.e(GammaCoreBase.TAG, "Failed to deserialize Windim.AppGetGroupInfoResponse, err = " + err.getMessage());
                    result.postValue(null);
                }
            }
        });

        return result;
    }

    /**
     * Asks for the users of one group under "app_get_group_user". A groupId of 0 is treated as
     * "not given".
     */
    public LiveData<Windim.AppGetGroupUserResponse> appGetGroupUser(long groupId) {
        MutableLiveData result = new MutableLiveData<Windim.AppGetGroupUserResponse>();
        Windim.AppGetGroupUserRequest.Builder requestBuilder = Windim.AppGetGroupUserRequest.newBuilder();
        // The zero check means that, for example, groupId 0 leaves the field unset while groupId
        // 42 sets it to 42. A protobuf integer field that is never set reads back as 0, so a
        // receiver cannot tell an explicit 0 from an absent one.
        if (groupId != 0) {
            requestBuilder.setGroupId(groupId);
        }

        requestOnUI("app_get_group_user", requestBuilder.build().toByteArray(), new MethodHandler() {

            @Override
            public void handlePayload(String method, byte[] payload) {
                try {
                    Windim.AppGetGroupUserResponse response = Windim.AppGetGroupUserResponse.parseFrom(payload);
                    result.postValue(response);
                } catch (InvalidProtocolBufferException err) {
                    LogUtils.e(GammaCoreBase.TAG, "Failed to deserialize Windim.AppGetGroupUserResponse, err = " + err.getMessage());
                    result.postValue(null);
                }
            }
        });

        return result;
    }

    /**
     * Asks for a page of messages in a session under "app_get_message_list". Each optional
     * argument is written only when non-null or non-zero, so zero means "let the receiver choose".
     */
    public LiveData<Windim.AppGetMessageListResponse> appGetMessageList(Windim.AppSession session, long startMessageId, long startSortId, int count) {
        MutableLiveData result = new MutableLiveData<Windim.AppGetMessageListResponse>();
        Windim.AppGetMessageListRequest.Builder requestBuilder = Windim.AppGetMessageListRequest.newBuilder();
        if (session != null) {
            requestBuilder.setSession(session);
        }
        // For example, with startMessageId 0, startSortId 900, and count 20, only sortId 900 and
        // count 20 are written beside the session. startMessageId stays at its default.
        if (startMessageId != 0) {
            requestBuilder.setStartMessageId(startMessageId);
        }
        if (startSortId != 0) {
            requestBuilder.setStartSortId(startSortId);
        }
        // A count of 0 is left unset rather than asking for zero messages. Negative values pass
        // this check and are sent as given.
        if (count != 0) {
            requestBuilder.setCount(count);
        }

        requestOnUI("app_get_message_list", requestBuilder.build().toByteArray(), new MethodHandler() {

            @Override
            public void handlePayload(String method, byte[] payload) {
                try {
                    Windim.AppGetMessageListResponse response = Windim.AppGetMessageListResponse.parseFrom(payload);
                    result.postValue(response);
                } catch (InvalidProtocolBufferException err) {
                    LogUtils.e(GammaCoreBase.TAG, "Failed to deserialize Windim.AppGetMessageListResponse, err = " + err.getMessage());
                    result.postValue(null);
                }
            }
        });

        return result;
    }

    /**
     * Sends an empty request under "app_get_session_list" and returns the parsed
     * AppGetSessionListResponse, or null if the reply does not parse.
     */
    public LiveData<Windim.AppGetSessionListResponse> appGetSessionList() {
        MutableLiveData result = new MutableLiveData<Windim.AppGetSessionListResponse>();
        Windim.AppGetSessionListRequest.Builder requestBuilder = Windim.AppGetSessionListRequest.newBuilder();

        requestOnUI("app_get_session_list", requestBuilder.build().toByteArray(), new MethodHandler() {

            @Override
            public void handlePayload(String method, byte[] payload) {
                try {
                    Windim.AppGetSessionListResponse response = Windim.AppGetSessionListResponse.parseFrom(payload);
                    result.postValue(response);
                } catch (InvalidProtocolBufferException err) {
                    LogUtils.e(GammaCoreBase.TAG, "Failed to deserialize Windim.AppGetSessionListResponse, err = " + err.getMessage());
                    result.postValue(null);
                }
            }
        });

        return result;
    }

    /**
     * Looks up users by string id under "app_get_user_info". The parameter uidList fills the field
     * userIdList through addAllUserIdList.
     */
    public LiveData<Windim.AppGetUserInfoResponse> appGetUserInfo(List<String> uidList) {
        MutableLiveData result = new MutableLiveData<Windim.AppGetUserInfoResponse>();
        Windim.AppGetUserInfoRequest.Builder requestBuilder = Windim.AppGetUserInfoRequest.newBuilder();
        if (uidList != null) {
            // A null list leaves the field empty, but null strings inside the list are rejected by
            // protobuf with a NullPointerException.
            requestBuilder.addAllUserIdList(uidList);
        }

        requestOnUI("app_get_user_info", requestBuilder.build().toByteArray(), new MethodHandler() {

            @Override
            public void handlePayload(String method, byte[] payload) {
                try {
                    Windim.AppGetUserInfoResponse response = Windim.AppGetUserInfoResponse.parseFrom(payload);
                    result.postValue(response);
                } catch (InvalidProtocolBufferException err) {
                    LogUtils.e(GammaCoreBase.TAG, "Failed to deserialize Windim.AppGetUserInfoResponse, err = " + err.getMessage());
                    result.postValue(null);
                }
            }
        });

        return result;
    }

    /**
     * Requests user info changed after a given point under "app_incr_update_user_info". The
     * argument updateDt is stored in the field lastUpdateTime.
     */
    public LiveData<Windim.AppIncrUpdateUserInfoResponse> appIncrUpdateUserInfo(long updateDt) {
        MutableLiveData result = new MutableLiveData<Windim.AppIncrUpdateUserInfoResponse>();
        Windim.AppIncrUpdateUserInfoRequest.Builder requestBuilder = Windim.AppIncrUpdateUserInfoRequest.newBuilder();
        // An updateDt of 0 is left unset, so a first call with no earlier value sends an empty
        // request instead of an explicit 0.
        if (updateDt != 0) {
            requestBuilder.setLastUpdateTime(updateDt);
        }

        requestOnUI("app_incr_update_user_info", requestBuilder.build().toByteArray(), new MethodHandler() {

            @Override
            public void handlePayload(String method, byte[] payload) {
                try {
                    Windim.AppIncrUpdateUserInfoResponse response = Windim.AppIncrUpdateUserInfoResponse.parseFrom(payload);
                    result.postValue(response);
                } catch (InvalidProtocolBufferException err) {
                    LogUtils.e(GammaCoreBase.TAG, "Failed to deserialize Windim.AppIncrUpdateUserInfoResponse, err = " + err.getMessage());
                    result.postValue(null);
                }
            }
        });

        return result;
    }

    /**
     * Sends the user, an auth token, and a push token under "app_login". Each of the three is
     * added only when non-null.
     */
    public LiveData<Windim.AppLoginResponse> appLogin(Windim.User user, String token, String pushToken) {
        MutableLiveData result = new MutableLiveData<Windim.AppLoginResponse>();
        Windim.AppLoginRequest.Builder requestBuilder = Windim.AppLoginRequest.newBuilder();
        if (user != null) {
            requestBuilder.setUser(user);
        }
        // Protobuf string setters throw on null, so these guards let callers pass null for a
        // missing token. A null token and an absent token produce the same request bytes.
        if (token != null) {
            requestBuilder.setAuthToken(token);
        }
        if (pushToken != null) {
            requestBuilder.setPushToken(pushToken);
        }

        requestOnUI("app_login", requestBuilder.build().toByteArray(), new MethodHandler() {

            @Override
            public void handlePayload(String method, byte[] payload) {
                try {
                    Windim.AppLoginResponse response = Windim.AppLoginResponse.parseFrom(payload);
                    result.postValue(response);
                } catch (InvalidProtocolBufferException err) {
                    LogUtils.e(GammaCoreBase.TAG, "Failed to deserialize Windim.AppLoginResponse, err = " + err.getMessage());
                    result.postValue(null);
                }
            }
        });

        return result;
    }

    /**
     * Sends an empty request under "app_logout". Nothing in this class clears INSTANCE or other
     * state as part of logging out.
     */
    public LiveData<Windim.AppLogoutResponse> appLogout() {
        MutableLiveData result = new MutableLiveData<Windim.AppLogoutResponse>();
        Windim.AppLogoutRequest.Builder requestBuilder = Windim.AppLogoutRequest.newBuilder();

        requestOnUI("app_logout", requestBuilder.build().toByteArray(), new MethodHandler() {

            @Override
            public void handlePayload(String method, byte[] payload) {
                try {
                    Windim.AppLogoutResponse response = Windim.AppLogoutResponse.parseFrom(payload);
                    result.postValue(response);
                } catch (InvalidProtocolBufferException err) {
                    LogUtils.e(GammaCoreBase.TAG, "Failed to deserialize Windim.AppLogoutResponse, err = " + err.getMessage());
                    result.postValue(null);
                }
            }
        });

        return result;
    }

    /**
     * Marks messages in one session as read under "app_mark_all_message_as_read". It identifies
     * the session by its id string, not by an AppSession object.
     */
    public LiveData<Windim.AppMarkAllMessageAsReadResponse> appMarkAllMessageAsRead(String sessionId) {
        MutableLiveData result = new MutableLiveData<Windim.AppMarkAllMessageAsReadResponse>();
        Windim.AppMarkAllMessageAsReadRequest.Builder requestBuilder = Windim.AppMarkAllMessageAsReadRequest.newBuilder();
        if (sessionId != null) {
            // A null id leaves the field unset and the request is still sent.
            requestBuilder.setSessionId(sessionId);
        }

        requestOnUI("app_mark_all_message_as_read", requestBuilder.build().toByteArray(), new MethodHandler() {

            @Override
            public void handlePayload(String method, byte[] payload) {
                try {
                    Windim.AppMarkAllMessageAsReadResponse response = Windim.AppMarkAllMessageAsReadResponse.parseFrom(payload);
                    result.postValue(response);
                } catch (InvalidProtocolBufferException err) {
                    LogUtils.e(GammaCoreBase.TAG, "Failed to deserialize Windim.AppMarkAllMessageAsReadResponse, err = " + err.getMessage());
                    result.postValue(null);
                }
            }
        });

        return result;
    }

    /**
     * Reports network availability under "app_network_changed". The Java name isConnected maps to
     * the protobuf field networkAvailable, and both true and false are always written.
     */
    public LiveData<Windim.AppNetworkChangedResponse> appNetworkChanged(boolean isConnected) {
        MutableLiveData result = new MutableLiveData<Windim.AppNetworkChangedResponse>();
        Windim.AppNetworkChangedRequest.Builder requestBuilder = Windim.AppNetworkChangedRequest.newBuilder();
        requestBuilder.setNetworkAvailable(isConnected);

        requestOnUI("app_network_changed", requestBuilder.build().toByteArray(), new MethodHandler() {

            @Override
            public void handlePayload(String method, byte[] payload) {
                try {
                    Windim.AppNetworkChangedResponse response = Windim.AppNetworkChangedResponse.parseFrom(payload);
                    result.postValue(response);
                } catch (InvalidProtocolBufferException err) {
                    LogUtils.e(GammaCoreBase.TAG, "Failed to deserialize Windim.AppNetworkChangedResponse, err = " + err.getMessage());
                    result.postValue(null);
                }
            }
        });

        return result;
    }

    /**
     * Sends the session under "app_open_session". A null session is sent as an empty request
     * rather than rejected.
     */
    public LiveData<Windim.AppOpenSessionResponse> appOpenSession(Windim.AppSession session) {
        MutableLiveData result = new MutableLiveData<Windim.AppOpenSessionResponse>();
        Windim.AppOpenSessionRequest.Builder requestBuilder = Windim.AppOpenSessionRequest.newBuilder();
        if (session != null) {
            requestBuilder.setSession(session);
        }

        requestOnUI("app_open_session", requestBuilder.build().toByteArray(), new MethodHandler() {

            @Override
            public void handlePayload(String method, byte[] payload) {
                try {
                    Windim.AppOpenSessionResponse response = Windim.AppOpenSessionResponse.parseFrom(payload);
                    result.postValue(response);
                } catch (InvalidProtocolBufferException err) {
                    LogUtils.e(GammaCoreBase.TAG, "Failed to deserialize Windim.AppOpenSessionResponse, err = " + err.getMessage());
                    result.postValue(null);
                }
            }
        });

        return result;
    }

    /**
     * Sends a session and a pin flag under "app_pin_session". pinToTop false is written
     * explicitly, so the same call pins and unpins.
     */
    public LiveData<Windim.AppPinSessionResponse> appPinSession(Windim.AppSession session, boolean pinToTop) {
        MutableLiveData result = new MutableLiveData<Windim.AppPinSessionResponse>();
        Windim.AppPinSessionRequest.Builder requestBuilder = Windim.AppPinSessionRequest.newBuilder();
        if (session != null) {
            requestBuilder.setSession(session);
        }
        requestBuilder.setPinToTop(pinToTop);

        requestOnUI("app_pin_session", requestBuilder.build().toByteArray(), new MethodHandler() {

            @Override
            public void handlePayload(String method, byte[] payload) {
                try {
                    Windim.AppPinSessionResponse response = Windim.AppPinSessionResponse.parseFrom(payload);
                    result.postValue(response);
                } catch (InvalidProtocolBufferException err) {
                    LogUtils.e(GammaCoreBase.TAG, "Failed to deserialize Windim.AppPinSessionResponse, err = " + err.getMessage());
                    result.postValue(null);
                }
            }
        });

        return result;
    }

    /**
     * Sends one message under "app_reload_image_message". The LiveData carries only the parsed
     * AppReloadImageMessageResponse; this method does not touch image data itself.
     */
    public LiveData<Windim.AppReloadImageMessageResponse> appReloadImageMessage(Windim.AppMessage message) {
        MutableLiveData result = new MutableLiveData<Windim.AppReloadImageMessageResponse>();
        Windim.AppReloadImageMessageRequest.Builder requestBuilder = Windim.AppReloadImageMessageRequest.newBuilder();
        if (message != null) {
            requestBuilder.setMessage(message);
        }

        requestOnUI("app_reload_image_message", requestBuilder.build().toByteArray(), new MethodHandler() {

            @Override
            public void handlePayload(String method, byte[] payload) {
                try {
                    Windim.AppReloadImageMessageResponse response = Windim.AppReloadImageMessageResponse.parseFrom(payload);
                    result.postValue(response);
                } catch (InvalidProtocolBufferException err) {
                    LogUtils.e(GammaCoreBase.TAG, "Failed to deserialize Windim.AppReloadImageMessageResponse, err = " + err.getMessage());
                    result.postValue(null);
                }
            }
        });

        return result;
    }

    /**
     * Sends one message under "app_report_message"; a null message leaves the field unset.
     */
    public LiveData<Windim.AppReportMessageResponse> appReportMessage(Windim.AppMessage message) {
        MutableLiveData result = new MutableLiveData<Windim.AppReportMessageResponse>();
        Windim.AppReportMessageRequest.Builder requestBuilder = Windim.AppReportMessageRequest.newBuilder();
        if (message != null) {
            requestBuilder.setMessage(message);
        }

        requestOnUI("app_report_message", requestBuilder.build().toByteArray(), new MethodHandler() {

            @Override
            public void handlePayload(String method, byte[] payload) {
                try {
                    Windim.AppReportMessageResponse response = Windim.AppReportMessageResponse.parseFrom(payload);
                    result.postValue(response);
                } catch (InvalidProtocolBufferException err) {
                    LogUtils.e(GammaCoreBase.TAG, "Failed to deserialize Windim.AppReportMessageResponse, err = " + err.getMessage());
                    result.postValue(null);
                }
            }
        });

        return result;
    }

    /**
     * Sends one message under "app_send_message". Observers must handle null, which signals a
     * reply that did not parse.
     */
    public LiveData<Windim.AppSendMessageResponse> appSendMessage(Windim.AppMessage message) {
        MutableLiveData result = new MutableLiveData<Windim.AppSendMessageResponse>();
        Windim.AppSendMessageRequest.Builder requestBuilder = Windim.AppSendMessageRequest.newBuilder();
        if (message != null) {
            requestBuilder.setMessage(message);
        }

        requestOnUI("app_send_message", requestBuilder.build().toByteArray(), new MethodHandler() {

            @Override
            public void handlePayload(String method, byte[] payload) {
                try {
                    Windim.AppSendMessageResponse response = Windim.AppSendMessageResponse.parseFrom(payload);
                    result.postValue(response);
                } catch (InvalidProtocolBufferException err) {
                    LogUtils.e(GammaCoreBase.TAG, "Failed to deserialize Windim.AppSendMessageResponse, err = " + err.getMessage());
                    result.postValue(null);
                }
            }
        });

        return result;
    }

    /**
     * Sends a list of users under "app_set_blacklist". The list is carried in the request's
     * userList field, and a null list leaves that field empty.
     */
    public LiveData<Windim.AppSetBlacklistResponse> appSetBlacklist(List<Windim.User> blacklist) {
        MutableLiveData result = new MutableLiveData<Windim.AppSetBlacklistResponse>();
        Windim.AppSetBlacklistRequest.Builder requestBuilder = Windim.AppSetBlacklistRequest.newBuilder();
        if (blacklist != null) {
            // Each element must be non-null; protobuf rejects null entries in addAll with a
            // NullPointerException.
            requestBuilder.addAllUserList(blacklist);
        }

        requestOnUI("app_set_blacklist", requestBuilder.build().toByteArray(), new MethodHandler() {

            @Override
            public void handlePayload(String method, byte[] payload) {
                try {
                    Windim.AppSetBlacklistResponse response = Windim.AppSetBlacklistResponse.parseFrom(payload);
                    result.postValue(response);
                } catch (InvalidProtocolBufferException err) {
                    LogUtils.e(GammaCoreBase.TAG, "Failed to deserialize Windim.AppSetBlacklistResponse, err = " + err.getMessage());
                    result.postValue(null);
                }
            }
        });

        return result;
    }

    /**
     * Sends the app secret, server info, language, and device details under "app_sync_env". Each
     * reference argument except language is written only when non-null.
     */
    public LiveData<Windim.AppSyncEnvResponse> appSyncEnv(String appsecret, Windim.AppServerInfo serverInfo, Windim.AppLanguage language, String mId, String platform, String brand, String model, String osVersion) {
        MutableLiveData result = new MutableLiveData<Windim.AppSyncEnvResponse>();
        Windim.AppSyncEnvRequest.Builder requestBuilder = Windim.AppSyncEnvRequest.newBuilder();
        if (appsecret != null) {
            requestBuilder.setAppsecret(appsecret);
        }
        if (serverInfo != null) {
            requestBuilder.setServerInfo(serverInfo);
        }
        // language has no null guard, so a null value makes the protobuf setter throw before the
        // request is serialized or sent.
        requestBuilder.setLanguage(language);
        if (mId != null) {
            // The parameter mId is stored in the field set through setMid; the remaining device
            // fields keep their Java names.
            requestBuilder.setMid(mId);
        }
        if (platform != null) {
            requestBuilder.setPlatform(platform);
        }
        if (brand != null) {
            requestBuilder.setBrand(brand);
        }
        if (model != null) {
            requestBuilder.setModel(model);
        }
        if (osVersion != null) {
            requestBuilder.setOsVersion(osVersion);
        }

        requestOnUI("app_sync_env", requestBuilder.build().toByteArray(), new MethodHandler() {

            @Override
            public void handlePayload(String method, byte[] payload) {
                try {
                    Windim.AppSyncEnvResponse response = Windim.AppSyncEnvResponse.parseFrom(payload);
                    result.postValue(response);
                } catch (InvalidProtocolBufferException err) {
                    LogUtils.e(GammaCoreBase.TAG, "Failed to deserialize Windim.AppSyncEnvResponse, err = " + err.getMessage());
                    result.postValue(null);
                }
            }
        });

        return result;
    }

    /**
     * Sends text under "app_translate"; a null text leaves the field unset.
     */
    public LiveData<Windim.AppTranslateResponse> appTranslate(String text) {
        MutableLiveData result = new MutableLiveData<Windim.AppTranslateResponse>();
        Windim.AppTranslateRequest.Builder requestBuilder = Windim.AppTranslateRequest.newBuilder();
        if (text != null) {
            requestBuilder.setText(text);
        }

        requestOnUI("app_translate", requestBuilder.build().toByteArray(), new MethodHandler() {

            @Override
            public void handlePayload(String method, byte[] payload) {
                try {
                    Windim.AppTranslateResponse response = Windim.AppTranslateResponse.parseFrom(payload);
                    result.postValue(response);
                } catch (InvalidProtocolBufferException err) {
                    LogUtils.e(GammaCoreBase.TAG, "Failed to deserialize Windim.AppTranslateResponse, err = " + err.getMessage());
                    result.postValue(null);
                }
            }
        });

        return result;
    }

    /**
     * Sends a session and a typing state under "app_typing_state". The session may be null, but
     * typingState is passed to its setter unguarded.
     */
    public LiveData<Windim.AppTypingStateResponse> appTypingState(Windim.AppSession session, Windim.TypingState typingState) {
        MutableLiveData result = new MutableLiveData<Windim.AppTypingStateResponse>();
        Windim.AppTypingStateRequest.Builder requestBuilder = Windim.AppTypingStateRequest.newBuilder();
        if (session != null) {
            requestBuilder.setSession(session);
        }
        // Protobuf enum setters reject null with a NullPointerException, so typingState must be
        // non-null.
        requestBuilder.setTypingState(typingState);

        requestOnUI("app_typing_state", requestBuilder.build().toByteArray(), new MethodHandler() {

            @Override
            public void handlePayload(String method, byte[] payload) {
                try {
                    Windim.AppTypingStateResponse response = Windim.AppTypingStateResponse.parseFrom(payload);
                    result.postValue(response);
                } catch (InvalidProtocolBufferException err) {
                    LogUtils.e(GammaCoreBase.TAG, "Failed to deserialize Windim.AppTypingStateResponse, err = " + err.getMessage());
                    result.postValue(null);
                }
            }
        });

        return result;
    }

    /**
     * Sends new server info under "app_update_server_addr". A null serverInfo produces a request
     * with the field absent rather than an exception.
     */
    public LiveData<Windim.AppUpdateServerAddrResponse> appUpdateServerAddr(Windim.AppServerInfo serverInfo) {
        MutableLiveData result = new MutableLiveData<Windim.AppUpdateServerAddrResponse>();
        Windim.AppUpdateServerAddrRequest.Builder requestBuilder = Windim.AppUpdateServerAddrRequest.newBuilder();
        if (serverInfo != null) {
            requestBuilder.setServerInfo(serverInfo);
        }

        requestOnUI("app_update_server_addr", requestBuilder.build().toByteArray(), new MethodHandler() {

            @Override
            public void handlePayload(String method, byte[] payload) {
                try {
                    Windim.AppUpdateServerAddrResponse response = Windim.AppUpdateServerAddrResponse.parseFrom(payload);
                    result.postValue(response);
                } catch (InvalidProtocolBufferException err) {
                    LogUtils.e(GammaCoreBase.TAG, "Failed to deserialize Windim.AppUpdateServerAddrResponse, err = " + err.getMessage());
                    // As in the other handlers, the LiveData receives null for a reply that does
                    // not parse, so it never holds a partially decoded response.
                    result.postValue(null);
                }
            }
        });

        return result;
    }
}
