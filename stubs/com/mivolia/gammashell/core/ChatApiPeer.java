/*
 * Stand-in for the work of the native chat core chat-api, whose two natives (stubs/chat-api.c) hand each
 * request here: a small in-memory chat server for the logged-in user. It keeps users, sessions, groups and
 * messages, answers every request through GammaCoreBase.handleResponse under its seqId, and pushes
 * recv_message, session_update, session_list_update, app_status_notify and app_typing_state_notify (seqId 0)
 * when they happen. post and typing let a test or the start act as another user (post may give that user's
 * name and its group's: a user or group known without a name takes the first name that a request or a post
 * gives it), heardTyping tells what that user heard of the logged-in user's typing; a voice message that the
 * other user posts carries its AMR file, which the peer keeps in the core's folder as a download would;
 * garbleReplies lets a test make the replies to some methods arrive cut short. Nothing connects anywhere,
 * and what needs a real server (translation) fails, as sends do while the app reports no network.
 */
package com.mivolia.gammashell.core;

import com.google.protobuf.ByteString;
import com.google.protobuf.Descriptors;
import com.google.protobuf.DynamicMessage;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Message;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import windim.Windim;

public class ChatApiPeer {

    private static ChatApiPeer peer;

    private final GammaCoreBase core;
    private final File dir;
    private final Map<String, Windim.User> users = new HashMap<>();
    private final Map<String, Long> userUpdateTimes = new HashMap<>();
    private final Map<String, Room> rooms = new LinkedHashMap<>();
    private List<Windim.User> blacklist = new ArrayList<>();
    private String me;
    private String openSessionId;
    private boolean online = true;
    private long lastMessageId;
    /** The methods whose replies arrive unreadable. */
    private Set<String> garbled = Set.of();

    /** A session with its messages, oldest first. */
    private static class Room {
        Windim.Session session;
        final List<Windim.AppMessage> messages = new ArrayList<>();
        final Set<String> members = new LinkedHashSet<>();
        String groupName = "";
        int unread;
        boolean forbidden;
        boolean pinned;
        /** What the logged-in user last said of their typing here, as the other side hears it. */
        Windim.TypingState typing;

        Windim.AppSession app() {
            Windim.AppSession.Builder b = Windim.AppSession.newBuilder().setServerSession(session)
                    .setUnreadCount(unread).setForbidden(forbidden);
            if (!messages.isEmpty()) b.setLastMessage(messages.get(messages.size() - 1));
            return b.build();
        }

        long lastTime() {
            return messages.isEmpty() ? 0 : messages.get(messages.size() - 1).getServerMessage().getTimestamp();
        }
    }

    private ChatApiPeer(GammaCoreBase core, File dir) {
        this.core = core;
        this.dir = dir;
    }

    /** nativeInitGammaCore: a new core starts with an empty memory. */
    static void init(GammaCoreBase core, String dir, String deviceId) {
        peer = new ChatApiPeer(core, new File(dir));
    }

    /** nativeRequest: false for a method it does not know or a payload that does not parse. */
    static boolean request(long seqId, String method, byte[] payload) {
        try {
            return peer.handle(seqId, method, payload);
        } catch (InvalidProtocolBufferException e) {
            return false;
        }
    }

    /** Acts as another user: posts a message into a session (C2C with the logged-in user, or a group's). */
    public static void post(String userId, Windim.Session session, Windim.MessageType type, ByteString content) {
        post(userId, "", session, "", type, content);
    }

    /** The same, giving the user's name and the group's ("": none). */
    public static void post(String userId, String userName, Windim.Session session, String groupName, Windim.MessageType type, ByteString content) {
        peer.receive(Windim.User.newBuilder().setUserId(userId).setUserName(userName).build(), session, groupName,
                Windim.AppMessage.newBuilder().setServerMessage(Windim.Message.newBuilder().setType(type).setContent(content)));
    }

    /** Acts as another user who sends a picture or a video: the message as the core hands it on once its media
     *  are downloaded (media_local_path, video_cover_local_path). */
    public static void post(String userId, Windim.Session session, Windim.AppMessage message) {
        peer.receive(Windim.User.newBuilder().setUserId(userId).build(), session, "", message.toBuilder());
    }

    /** Test-facing: from now on the replies to these methods (and no others) arrive cut short, so that the core
     *  cannot read them. */
    public static void garbleReplies(String... methods) {
        peer.garbled = Set.of(methods);
    }

    /** Acts as another user who starts or stops typing in a session. */
    public static void typing(String userId, Windim.Session session, Windim.TypingState state) {
        peer.push("app_typing_state_notify", Windim.AppTypingStateNotify.newBuilder()
                .setSession(peer.room(userId, session).session).setTypingState(state).build());
    }

    /** The typing state that the logged-in user last sent into the session with a user (or a group's). */
    public static Windim.TypingState heardTyping(String userId, Windim.Session session) {
        return peer.room(userId, session).typing;
    }

    private boolean handle(long seq, String method, byte[] payload) throws InvalidProtocolBufferException {
        switch (method) {
            case "app_sync_env":
                Windim.AppSyncEnvRequest.parseFrom(payload);
                return ok(seq, method);
            case "app_update_server_addr":
                Windim.AppUpdateServerAddrRequest.parseFrom(payload);
                return ok(seq, method);
            case "app_change_language":
                Windim.AppChangeLanguageRequest.parseFrom(payload);
                return ok(seq, method);
            case "app_network_changed":
                online = Windim.AppNetworkChangedRequest.parseFrom(payload).getNetworkAvailable();
                ok(seq, method);
                return pushStatus();
            case "app_login": {
                Windim.User user = Windim.AppLoginRequest.parseFrom(payload).getUser();
                if (user.getUserId().isEmpty()) return fail(seq, method, "no user");
                me = user.getUserId();
                putUser(user, true);
                ok(seq, method);
                return pushStatus();
            }
            case "app_logout":
                me = null;
                openSessionId = null;
                ok(seq, method);
                return pushStatus();
            case "app_get_user_info": {
                List<Windim.User> found = new ArrayList<>();
                for (String id : Windim.AppGetUserInfoRequest.parseFrom(payload).getUserIdListList()) {
                    if (users.containsKey(id)) found.add(users.get(id));
                }
                return ok(seq, method, "user_list", found);
            }
            case "app_incr_update_user_info": {
                long since = Windim.AppIncrUpdateUserInfoRequest.parseFrom(payload).getLastUpdateTime();
                List<Windim.User> changed = new ArrayList<>();
                for (Map.Entry<String, Long> e : userUpdateTimes.entrySet()) {
                    if (e.getValue() > since) changed.add(users.get(e.getKey()));
                }
                return ok(seq, method, "update_time", System.currentTimeMillis(), "user_list", changed);
            }
            case "app_get_blacklist":
                return ok(seq, method, "user_list", blacklist);
            case "app_set_blacklist":
                blacklist = new ArrayList<>(Windim.AppSetBlacklistRequest.parseFrom(payload).getUserListList());
                return ok(seq, method);
            case "app_create_session": {
                Windim.AppCreateSessionRequest r = Windim.AppCreateSessionRequest.parseFrom(payload);
                if (me == null || r.getToUser().getUserId().isEmpty()) return fail(seq, method, "no user");
                putUser(r.getToUser(), false);
                Room room = room(r.getToUser().getUserId(), Windim.Session.getDefaultInstance());
                if (r.getAutoOpen()) openSessionId = room.session.getSessionId();
                return ok(seq, method, "session", room.app());
            }
            case "app_get_session_list": {
                List<Windim.AppSession> list = new ArrayList<>();
                List<Room> mine = new ArrayList<>();
                for (Room room : rooms.values()) {
                    if (room.members.contains(me)) mine.add(room);
                }
                mine.sort(Comparator.comparing((Room room) -> !room.pinned).thenComparing(room -> -room.lastTime()));
                for (Room room : mine) list.add(room.app());
                return ok(seq, method, "session_list", list);
            }
            case "app_open_session":
            case "app_close_session":
            case "app_delete_session":
            case "app_pin_session":
            case "app_forbid_session":
            case "app_typing_state":
            case "app_get_message_list": {
                Message r = request(method, payload);
                Room room = rooms.get(((Windim.AppSession) field(r, "session")).getServerSession().getSessionId());
                return room == null ? fail(seq, method, "no such session") : onSession(seq, method, r, room);
            }
            case "app_mark_all_message_as_read": {
                Room room = rooms.get(Windim.AppMarkAllMessageAsReadRequest.parseFrom(payload).getSessionId());
                if (room == null) return fail(seq, method, "no such session");
                room.unread = 0;
                ok(seq, method);
                return push("session_update", room.app());
            }
            case "app_send_message": {
                Windim.AppMessage m = Windim.AppSendMessageRequest.parseFrom(payload).getMessage();
                Room room = rooms.get(m.getServerMessage().getSession().getSessionId());
                if (me == null || room == null) return fail(seq, method, "no such session");
                // Offline, the message comes back marked failed, with a local id to resend it under.
                if (!online) return answer(seq, method, Windim.StatusCode.ERROR, "network unavailable", "message", m.toBuilder()
                        .setLocalId(m.getLocalId() != 0 ? m.getLocalId() : ++lastMessageId).setStatus(Windim.AppMessage.Status.SEND_FAILED).build());
                Windim.AppMessage sent = store(room, m.toBuilder(), me);
                ok(seq, method, "message", sent);
                return push("session_update", room.app());
            }
            case "app_click_message":
            case "app_report_message":
            case "app_reload_image_message":
            case "app_download_task_result": {
                Message r = request(method, payload);
                long id = "app_download_task_result".equals(method)
                        ? ((Windim.AppDownloadTask) field(r, "task")).getMessageId()
                        : ((Windim.AppMessage) field(r, "message")).getServerMessage().getMessageId();
                for (Room room : rooms.values()) {
                    for (int i = 0; i < room.messages.size(); i++) {
                        if (room.messages.get(i).getServerMessage().getMessageId() != id) continue;
                        if ("app_click_message".equals(method)) room.messages.set(i, room.messages.get(i).toBuilder().setClicked(true).build());
                        return ok(seq, method);
                    }
                }
                return fail(seq, method, "no such message");
            }
            case "app_get_group_info": {
                List<Windim.Group> groups = new ArrayList<>();
                for (long id : Windim.AppGetGroupInfoRequest.parseFrom(payload).getGroupIdListList()) {
                    Room room = group(id);
                    if (room != null) groups.add(Windim.Group.newBuilder().setGroupId(id).setGroupName(room.groupName).setType(room.session.getGroupType()).build());
                }
                return ok(seq, method, "group_list", groups);
            }
            case "app_get_group_user": {
                Room room = group(Windim.AppGetGroupUserRequest.parseFrom(payload).getGroupId());
                if (room == null) return fail(seq, method, "no such group");
                List<Windim.User> members = new ArrayList<>();
                for (String id : room.members) members.add(users.getOrDefault(id, Windim.User.newBuilder().setUserId(id).build()));
                return ok(seq, method, "user_list", members);
            }
            case "app_translate":
                return fail(seq, method, "translation needs the chat server");
            default:
                return false;
        }
    }

    private boolean onSession(long seq, String method, Message r, Room room) {
        String id = room.session.getSessionId();
        switch (method) {
            case "app_open_session": // its messages are read now
                openSessionId = id;
                room.unread = 0;
                return ok(seq, method);
            case "app_close_session":
                if (id.equals(openSessionId)) openSessionId = null;
                return ok(seq, method);
            case "app_delete_session":
                rooms.remove(id);
                ok(seq, method);
                return push("session_list_update", Windim.AppSessionListUpdate.getDefaultInstance());
            case "app_pin_session":
                room.pinned = (Boolean) field(r, "pin_to_top");
                ok(seq, method);
                return push("session_list_update", Windim.AppSessionListUpdate.getDefaultInstance());
            case "app_forbid_session":
                room.forbidden = (Boolean) field(r, "forbidden");
                ok(seq, method);
                return push("session_update", room.app());
            case "app_get_message_list": {
                Windim.AppGetMessageListRequest q = (Windim.AppGetMessageListRequest) r;
                // Older than the start id (the message id, else the sort id; none: from the newest), newest
                // count of them, oldest first.
                List<Windim.AppMessage> older = new ArrayList<>();
                for (Windim.AppMessage m : room.messages) {
                    boolean before = q.getStartMessageId() != 0 ? m.getServerMessage().getMessageId() < q.getStartMessageId()
                            : q.getStartSortId() == 0 || m.getSortId() < q.getStartSortId();
                    if (before) older.add(m);
                }
                int from = q.getCount() == 0 ? 0 : Math.max(0, older.size() - q.getCount());
                return ok(seq, method, "message_list", older.subList(from, older.size()), "has_no_more", from == 0);
            }
            default: // app_typing_state: the other side is not on this machine, it only hears it
                room.typing = ((Windim.AppTypingStateRequest) r).getTypingState();
                return ok(seq, method);
        }
    }

    private void receive(Windim.User user, Windim.Session session, String groupName, Windim.AppMessage.Builder message) {
        Windim.MessageType type = message.getServerMessage().getType();
        ByteString content = message.getServerMessage().getContent();
        String userId = user.getUserId();
        putUser(user, false);
        Room room = room(userId, session);
        if (room.groupName.isEmpty()) room.groupName = groupName;
        room.members.add(userId);
        if (type == Windim.MessageType.JOIN_GROUP || type == Windim.MessageType.LEAVE_GROUP) {
            try {
                String who = Windim.User.parseFrom(content).getUserId();
                if (type == Windim.MessageType.JOIN_GROUP) room.members.add(who); else room.members.remove(who);
            } catch (InvalidProtocolBufferException ignored) {
            }
        }
        if (type == Windim.MessageType.VOICE) keepVoice(message, content);
        Windim.AppMessage m = store(room, message, userId);
        if (!room.session.getSessionId().equals(openSessionId)) room.unread++;
        push("recv_message", m);
        push("session_update", room.app());
    }

    /** Writes a voice message's AMR file into the core's folder and gives the message its path and length. */
    private void keepVoice(Windim.AppMessage.Builder m, ByteString amr) {
        File file = new File(dir, "voice" + (lastMessageId + 1) + ".amr");
        try (FileOutputStream out = new FileOutputStream(file)) {
            amr.writeTo(out);
        } catch (IOException e) {
            return;
        }
        // After the 6-byte header, 20 ms a frame; each frame's first byte tells its mode, and the mode its size.
        int[] frameSizes = {13, 14, 16, 18, 20, 21, 27, 32, 6, 1, 1, 1, 1, 1, 1, 1};
        long frames = 0;
        for (int i = 6; i < amr.size(); i += frameSizes[(amr.byteAt(i) >> 3) & 15]) frames++;
        m.setMediaLocalPath(file.getPath()).setMediaFileInfo(Windim.AppMediaFileInfo.newBuilder().setVoiceDuration(frames * 20));
    }

    /** The session of a C2C chat between userId and the logged-in user, or of the group that session names. */
    private Room room(String userId, Windim.Session session) {
        boolean group = session.getType() == Windim.SessionType.C2G;
        String a = userId.compareTo(me) < 0 ? userId : me, b = a.equals(userId) ? me : userId;
        String id = group ? "c2g:" + session.getGroupId() : "c2c:" + a + ":" + b;
        Room room = rooms.get(id);
        if (room != null) return room;
        room = new Room();
        room.session = group ? session.toBuilder().setSessionId(id).build()
                : Windim.Session.newBuilder().setSessionId(id).setType(Windim.SessionType.C2C).setUserAId(a).setUserBId(b).build();
        room.members.add(me);
        room.members.add(userId);
        rooms.put(id, room);
        push("session_list_update", Windim.AppSessionListUpdate.getDefaultInstance());
        return room;
    }

    private Room group(long groupId) {
        return rooms.get("c2g:" + groupId);
    }

    /** Gives a message its server id, sort id, time and session, and keeps it. */
    private Windim.AppMessage store(Room room, Windim.AppMessage.Builder m, String senderId) {
        long id = ++lastMessageId;
        m.getServerMessageBuilder().setMessageId(id).setSession(room.session).setSenderId(senderId)
                .setTimestamp(System.currentTimeMillis());
        if (m.getLocalId() == 0) m.setLocalId(id);
        for (Windim.User u : blacklist) {
            if (u.getUserId().equals(senderId)) m.setInBlacklist(true);
        }
        Windim.AppMessage stored = m.setSortId(room.messages.size() + 1).setStatus(Windim.AppMessage.Status.SENT).build();
        room.messages.add(stored);
        return stored;
    }

    /** Keeps a user's record; unless replaced, one known already stays, but takes the first name given if it had none. */
    private void putUser(Windim.User user, boolean replace) {
        Windim.User known = users.get(user.getUserId());
        if (!replace && known != null) {
            if (!known.getUserName().isEmpty() || user.getUserName().isEmpty()) return;
            user = known.toBuilder().setUserName(user.getUserName()).build();
        }
        users.put(user.getUserId(), user);
        userUpdateTimes.put(user.getUserId(), System.currentTimeMillis());
    }

    private boolean pushStatus() {
        Windim.AppStatusNotify.ServiceStatus status = !online ? Windim.AppStatusNotify.ServiceStatus.Error
                : me == null ? Windim.AppStatusNotify.ServiceStatus.Connecting : Windim.AppStatusNotify.ServiceStatus.Connected;
        return push("app_status_notify", Windim.AppStatusNotify.newBuilder().setStatus(status).build());
    }

    private boolean push(String method, Message message) {
        core.handleResponse(0, method, message.toByteArray());
        return true;
    }

    private boolean ok(long seq, String method, Object... fields) {
        return answer(seq, method, Windim.StatusCode.OK, "", fields);
    }

    private boolean fail(long seq, String method, String msg) {
        return answer(seq, method, Windim.StatusCode.ERROR, msg);
    }

    /** The method's response (app_get_session_list: AppGetSessionListResponse) with a status and the given fields. */
    private boolean answer(long seq, String method, Windim.StatusCode code, String msg, Object... fields) {
        Descriptors.Descriptor type = Windim.getDescriptor().findMessageTypeByName(typeName(method) + "Response");
        DynamicMessage.Builder b = DynamicMessage.newBuilder(type)
                .setField(type.findFieldByName("status"), Windim.Status.newBuilder().setCode(code).setMsg(msg).build());
        for (int i = 0; i < fields.length; i += 2) b.setField(type.findFieldByName((String) fields[i]), fields[i + 1]);
        // A garbled reply's first field claims more bytes than follow.
        core.handleResponse(seq, method, garbled.contains(method) ? new byte[]{0x0a, 0x7f} : b.build().toByteArray());
        return true;
    }

    private static Message request(String method, byte[] payload) throws InvalidProtocolBufferException {
        try {
            return (Message) Class.forName("windim.Windim$" + typeName(method) + "Request")
                    .getMethod("parseFrom", byte[].class).invoke(null, (Object) payload);
        } catch (ReflectiveOperationException e) {
            throw new InvalidProtocolBufferException(String.valueOf(e.getCause()));
        }
    }

    private static Object field(Message m, String name) {
        return m.getField(m.getDescriptorForType().findFieldByName(name));
    }

    private static String typeName(String method) {
        StringBuilder name = new StringBuilder();
        for (String word : method.split("_")) name.append(Character.toUpperCase(word.charAt(0))).append(word.substring(1));
        return name.toString();
    }
}
