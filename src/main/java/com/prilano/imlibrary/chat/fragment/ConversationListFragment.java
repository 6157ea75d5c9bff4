/*
 * Keeps a local copy of the core's session list and shows it through SessionAdapter, which reads
 * that copy by position. onCreateView builds the list and its adapter, and onActivityCreated
 * registers the session listener and makes the first fetch. Every later fetch, from the listener
 * or from the page showing again, replaces the whole copy and redraws all rows. The listener stays
 * registered from onActivityCreated to onDestroyView, where refreshContent removes it.
 */
package com.prilano.imlibrary.chat.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.config.ImClient;

import com.google.protobuf.InvalidProtocolBufferException;
import com.prilano.imlibrary.R;
import com.prilano.imlibrary.chat.utils.Util;
import com.prilano.imlibrary.chat.view.GammarAvatorLeft;

import java.util.ArrayList;
import java.util.List;

import windim.Windim;

/**
 * The session list: each session with its avatar, title, last message, time and unread count, in
 * the order the core gives. Tapping a session opens its chat page over the list. The list is
 * fetched again whenever a session changes and whenever the list shows again.
 */
public class ConversationListFragment extends NetFragment {

    /**
     * Written only by loadSessions, which swaps its whole contents. The adapter reads it by
     * position, so it must change only together with notifyDataSetChanged.
     */
    private final List<Windim.AppSession> sessions = new ArrayList<>();
    private SessionAdapter adapter;
    /**
     * Ignores which session changed and fetches the whole list again, so order and unread counts
     * come from the core each time.
     */
    private final ImClient.SessionUpdateListener sessionListener = new ImClient.SessionUpdateListener() {
        @Override
        public void onSessionUpdate(Windim.AppSession appSession) {
            loadSessions();
        }
    };

    /**
     * Puts a page's title bar below the game's own title, whose height GMSdkApi.setChatViewTitleHeight
     * gave (in px).
     */
    public static void applyTopMargin(ConstraintLayout titleBar) {
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) titleBar.getLayoutParams();
        params.topMargin = ImClient.getInstance().titleHeight;
        titleBar.setLayoutParams(params);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.gamma_sdk_fragment_conversation_list, container, false);
        applyTopMargin(view.findViewById(R.id.conversation_title_bar));
        view.findViewById(R.id.iv_im_back).setOnClickListener(v -> releaseResources());
        RecyclerView list = view.findViewById(R.id.rv_conversation_list);
        list.setLayoutManager(new LinearLayoutManager(hostActivity));
        adapter = new SessionAdapter();
        list.setAdapter(adapter);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Registered here, after onCreateView has made the adapter that loadSessions notifies.
        // onDestroyView removes it again through refreshContent, so each view holds one
        // registration.
        ImClient.getInstance().addSessionUpdateListener(sessionListener);
        loadSessions();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Back from a chat page: its session was read there.
        if (!hidden) {
            loadSessions();
        }
    }

    private void loadSessions() {
        ImClient.fetchSessionList(response -> {
            // On any other status the previous list stays on screen unchanged.
            if (response.getStatus().getCode() == Windim.StatusCode.OK) {
                sessions.clear();
                sessions.addAll(response.getSessionListList());
                // The whole list is redrawn because the core may have reordered, added or dropped
                // sessions.
                adapter.notifyDataSetChanged();
            }
        }, this);
    }

    @Override
    public void refreshContent() {
        // Only removes the session listener, and onDestroyView calls it for that.
        ImClient.getInstance().removeSessionUpdateListener(sessionListener);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Without this the listener would keep refetching for a view that is gone.
        refreshContent();
    }

    /**
     * The last message as one line: the text, a label for media, or who joined or left.
     */
    private String lastMessageText(Windim.Message message) {
        // Join and leave messages carry a serialized Windim.User as content, so the name is parsed
        // from it. An unreadable one, or any other type, gives an empty line.
        switch (message.getType()) {
            case TEXT:
                return Util.protoBufByteStringToStr(message.getContent());
            case IMAGE:
                return getString(R.string.list_Picture);
            case VIDEO:
                return getString(R.string.list_Video);
            case VOICE:
                return getString(R.string.list_Voice);
            case STICKER:
                return getString(R.string.list_Sticker);
            case JOIN_GROUP:
            case LEAVE_GROUP:
                try {
                    String userName = Windim.User.parseFrom(message.getContent()).getUserName();
                    // The user name fills the string resource's format argument: a join message
                    // from a user named Amy shows chat_JoinTheGroup with Amy in it.
                    return getString(message.getType() == Windim.MessageType.JOIN_GROUP ? R.string.chat_JoinTheGroup : R.string.chat_LeaveTheGroup, userName);
                } catch (InvalidProtocolBufferException e) {
                    return "";
                }
            default:
                return "";
        }
    }

    private class SessionAdapter extends RecyclerView.Adapter<SessionHolder> {

        @NonNull
        @Override
        public SessionHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new SessionHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.gamma_sdk_item_conversation_list, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull SessionHolder holder, int position) {
            Windim.AppSession session = sessions.get(position);
            // The avatar view goes first: a user's avatar, or the group's icon (the title too).
            Util.setConversationListAvatar(hostActivity, holder.avatar.getBinding().ivAvatar, holder.avatar.getBinding().ivAvatarFrame, holder.title, session);
            holder.message.setText(lastMessageText(session.getLastMessage().getServerMessage()));
            // No time is shown for a session without a last message.
            holder.time.setText(session.hasLastMessage() ? Util.formatTimeForSessionList(hostActivity, session.getLastMessage().getServerMessage().getTimestamp()) : "");
            int unread = session.getUnreadCount();
            // A count of 0 hides the badge, 1 to 99 show as the number, and 150 shows the
            // unread_more_than_99 text.
            holder.unread.setVisibility(unread > 0 ? View.VISIBLE : View.GONE);
            holder.unread.setText(unread > 99 ? getString(R.string.unread_more_than_99) : String.valueOf(unread));
            // The click handler is set on every bind, so a reused row opens the session bound
            // last. The chat page gets only the session, with its other four arguments null.
            holder.itemView.setOnClickListener(v -> Util.startFragment(hostActivity, ConversationListFragment.this,
                    ChatFragment.newInstance(null, null, null, null, session)));
        }

        @Override
        public int getItemCount() {
            return sessions.size();
        }
    }

    /**
     * Holds the row's views, looked up once when the row is inflated so binding does no lookups.
     */
    private static class SessionHolder extends RecyclerView.ViewHolder {
        final GammarAvatorLeft avatar;
        final TextView title;
        final TextView message;
        final TextView time;
        final TextView unread;

        SessionHolder(View view) {
            super(view);
            avatar = view.findViewById(R.id.gal_container);
            title = view.findViewById(R.id.tv_conversation_title);
            message = view.findViewById(R.id.tv_conversation_message);
            time = view.findViewById(R.id.tv_conversation_time);
            unread = view.findViewById(R.id.tv_conversation_unread_message);
        }
    }
}
