/*
 * Shows one chat conversation and sends messages into it: text, stickers, images, videos and voice
 * clips, along with group mentions, typing notices and a title that reflects the connection state.
 * onCreateView reads the arguments and builds the views. onActivityCreated then fetches the
 * session list: trySelectSession opens a matching session, and otherwise createSession makes a new
 * one. Either path then loads recent history and registers the message, session and typing
 * listeners. The list messages backs the adapter: history pages are prepended at index 0, and each
 * outgoing message is appended at once as a local row, uploaded, and later swapped for the
 * server's copy in onSendResult.
 */
package com.prilano.imlibrary.chat.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.app.SharedElementCallback;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.prilano.imlibrary.R;
import com.prilano.imlibrary.chat.activity.vm.YsServiceVM;
import com.prilano.imlibrary.chat.adapter.AiteAdapter;
import com.prilano.imlibrary.chat.adapter.ChatMsgAdapter;
import com.prilano.imlibrary.chat.api.GMSdkApi;
import com.prilano.imlibrary.chat.audio.AudioRecorderUtil;
import com.prilano.imlibrary.chat.base.CameraConstants;
import com.prilano.imlibrary.chat.bean.LocalAppMessageBean;
import com.prilano.imlibrary.chat.bean.VideoInfoBean;
import com.prilano.imlibrary.chat.lifecycle.OneTimeObserver;
import com.prilano.imlibrary.chat.utils.BitmapUtils;
import com.prilano.imlibrary.chat.utils.CommonUtils;
import com.prilano.imlibrary.chat.utils.FileUtils;
import com.prilano.imlibrary.chat.utils.LogUtils;
import com.prilano.imlibrary.chat.utils.MentionSpan;
import com.prilano.imlibrary.chat.utils.NoticeUtils;
import com.prilano.imlibrary.chat.utils.SnappyDBUtils;
import com.prilano.imlibrary.chat.utils.Util;
import com.prilano.imlibrary.chat.utils.net.NetWorkUtils;
import com.prilano.imlibrary.chat.utils.permission.PermissionListener;
import com.prilano.imlibrary.chat.utils.permission.PermissionRequest;
import com.prilano.imlibrary.chat.view.SmoothScrollLayoutManager;
import com.prilano.imlibrary.chat.view.dialog.WarningDialog2;
import com.prilano.imlibrary.emojikeyboard.XhsEmoticonsKeyBoard;
import com.prilano.imlibrary.emojikeyboard.adpater.PageSetAdapter;
import com.prilano.imlibrary.emojikeyboard.emoji.EmojiBean;
import com.prilano.imlibrary.emojikeyboard.sticker.StickerBean;
import com.prilano.imlibrary.emojikeyboard.sticker.StickerClickListener;
import com.prilano.imlibrary.emojikeyboard.widget.EmoticonsEditText;
import com.prilano.imlibrary.emojikeyboard.widget.FuncLayout;
import com.prilano.imlibrary.takephoto.MimeType;
import com.prilano.imlibrary.takephoto.filter.GifSizeFilter;
import com.prilano.imlibrary.videocompressor.VideoCompressor;
import com.google.protobuf.ByteString;
import com.google.protobuf.InvalidProtocolBufferException;
import com.mivolia.gammashell.core.GammaCore;

import common.ErrorLogger;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import app.config.ImClient;
import app.config.LocalMessageCache;
import util.ImageFileUtils;

import emoji.EmojiListener;
import utils.KeyboardUtils;
import utils.ScreenUtils;
import picker.ImagePicker;
import engine.ImageEngine;
import capture.CaptureConfig;
import remind.RemindTextUtil;

import windim.Windim;

import compress.CompressListener;
import compress.ImageCompressor;

/**
 * Besides the NetFragment lifecycle, the fragment handles its own back buttons as the click
 * listener, and it receives height changes of the emoji keyboard's function panel so the newest
 * row stays in view while the panel opens.
 */
public class ChatFragment extends NetFragment implements
        View.OnClickListener, FuncLayout.OnHeightChangeListener {
    /**
     * Counts seconds of the current voice recording. It is static, so all instances share one
     * counter. resetRecordTimer sets it to zero, and the tick in initRecorder stops recording once
     * it passes 59.
     */
    private static int recordSeconds;
    /**
     * The single permission that VoiceButtonTouchListener checks and requests before it starts
     * recording.
     */
    static final String[] recordAudioPermissions = {Manifest.permission.RECORD_AUDIO};
    /**
     * onRequestPermissionsResult opens the camera only for results that carry this request code.
     */
    private final int cameraRequestCode = 103;
    /**
     * Rows shown by the adapter, oldest first, so an index here is an adapter position. The send
     * paths locate rows by identity through indexOf, which relies on each row's bean staying the
     * same object until it is replaced.
     */
    public List<LocalAppMessageBean> messages = new ArrayList<>();
    public YsServiceVM viewModel;
    public String otherSideId;
    public ChatMsgAdapter adapter;
    public LinearLayoutManager layoutManager;
    public ConstraintLayout titleBar;
    public TextView emptyMsgView;
    public LinearLayout emptyLayout;
    /**
     * Set by every send path before a row is added. sendNewMessage reads it to force a scroll to
     * the bottom for the user's own message and then clears it.
     */
    public boolean isSending = false;
    public RecyclerView messageList;
    public String title = "";
    private RelativeLayout rootLayout;
    public XhsEmoticonsKeyBoard keyboard;
    private TextView titleView;
    private ImageView disturbView;
    private ImageView groupNumberView;
    public String groupId;
    /**
     * Together with oldestMessageId, this is the cursor for the next older page. Both values are
     * taken from the first message of each page that arrives.
     */
    private long oldestSortId;
    private ImageView loadingView;
    private ImageView bottomBackView;
    private AnimationDrawable loadingAnimation;
    private TextView unreadBadge;
    private String sessionId;
    // drives the "connecting" title animation
    private Timer connectingTimer;
    private PermissionRequest permissionRequest;
    /**
     * Three title suffixes shown in turn, one every 500 ms, while the connection is being set up.
     * connectingStep indexes into this array.
     */
    private int[] connectingTextIds = new int[]{R.string.chat_Connecting1, R.string.chat_Connecting2, R.string.chat_Connecting3};
    private AiteAdapter aiteAdapter;
    public TextView recordTimeView;
    private AnimationDrawable recordAnimation;
    private Runnable recordTimerTask;
    private Handler recordHandler;
    private AudioRecorderUtil audioRecorder;
    private boolean isRecording = false;
    /**
     * Last status delivered by ImClient.statusLiveData. The connecting timer reads it on each tick
     * to decide whether to keep animating.
     */
    private Windim.AppStatusNotify.ServiceStatus serviceStatus;

    // scroll
    private int scrollState;
    /**
     * Y position at ACTION_DOWN. ACTION_MOVE compares against it to tell a downward drag, which
     * reveals older rows, from an upward one.
     */
    private float touchStartY;
    /**
     * Posting null to this LiveData triggers scrollToBottom through the observer set up in
     * observeScrollTrigger. postValue hands the value to the main thread, so the layout listener
     * can use it from any callback.
     */
    private MutableLiveData<Void> scrollTrigger = new MutableLiveData<>();

    /**
     * The arguments are read back in onCreateView. When otherAppSession is non-null it takes
     * precedence, and the separate id strings and the name are then ignored.
     */
    public static ChatFragment newInstance(String sessionId, String groupId, String otherSideId, String otherSideName, Windim.AppSession otherAppSession) {
        ChatFragment fragment = new ChatFragment();
        Bundle args = new Bundle();
        args.putString("session_id", sessionId);
        args.putString("group_id", groupId);
        args.putString("other_side_id", otherSideId);
        args.putString("other_side_name", otherSideName);
        args.putSerializable("other_side_appsession", otherAppSession);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Loads an older page when the user drags the list downward while its first row is already
     * showing, which covers the case where onScrolled never reports a scroll because the list is
     * already at the top.
     */
    private class PullToLoadTouchListener implements View.OnTouchListener {
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // Hiding the soft keyboard on every touch of the list frees the screen space
                    // before any scroll starts.
                    touchStartY = event.getY();
                    keyboard.hideKeyboard();
                    break;
                case MotionEvent.ACTION_MOVE:
                    // All four conditions are needed: the finger moved down, the list is being
                    // dragged, row 0 is visible, and no page request is in flight. Without the
                    // last one, each move event would start another request.
                    if (event.getY() - touchStartY > 0
                            && scrollState == RecyclerView.SCROLL_STATE_DRAGGING
                            && layoutManager.findFirstVisibleItemPosition() == 0 && !loadingHistory) {
                        if (viewModel.hasMore) {
                            // Asks for 12 messages older than the current cursor. With checkTop
                            // true, the message id is passed to the server unchanged.
                            loadHistoryPage(oldestMessageId, oldestSortId,
                                    12, true);
                        }
                    }
                    break;
            }
            // Returning false leaves the event to the RecyclerView, so normal scrolling still
            // works.
            return false;
        }
    }

    /**
     * Tracks scroll state for the drag listener, pauses image loading while the list moves, and
     * requests older pages as the top comes near.
     */
    private class HistoryScrollListener extends RecyclerView.OnScrollListener {
        private LinearLayoutManager layoutManager;

        HistoryScrollListener(LinearLayoutManager layoutManager) {
            this.layoutManager = layoutManager;
        }

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            // Shared with PullToLoadTouchListener, which requires the dragging state before it
            // loads a page.
            scrollState = newState;
            if (scrollState == RecyclerView.SCROLL_STATE_IDLE) {
                // Once the list settles with the newest incoming row as the last visible one,
                // hasNewMessage is cleared. From then on, later incoming messages auto-scroll only
                // when updateAtBottom finds the list at the bottom.
                if (lastVisiblePosition == newMessageIndex) {
                    if (hasNewMessage) {
                        hasNewMessage = false;
                    }
                }
            }
            // Glide requests are paused during flings and drags, and resumed only when the list is
            // idle, so thumbnails do not load while the list is moving.
            RequestManager glide = Glide.with(hostActivity);
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                glide.resumeRequests();
            } else {
                glide.pauseRequests();
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            // dy below 0 means the content moves toward older rows. Example: with 40 rows,
            // scrolling up until row 2 is the first visible row loads 12 more, as long as the view
            // model still reports hasMore and no page is loading.
            if (!loadingHistory && viewModel.hasMore && dy < 0) {
                if (layoutManager.findFirstVisibleItemPosition() < 3) {
                    loadHistoryPage(oldestMessageId,
                            oldestSortId, 12, true);
                }
            }
            // The last visible position is read through the fragment's layout manager, which is
            // the same instance passed in from initViews. updateAtBottom compares this value
            // against the list size.
            lastVisiblePosition = ChatFragment.this.layoutManager
                    .findLastVisibleItemPosition();
        }
    }

    /**
     * Created in initChat and handed to every GroupInfoFragment opened from here. Picking a member
     * inserts a mention at the cursor.
     */
    GroupInfoFragment.UserPickListener groupInfoCallback;

    /**
     * Tears down what the open session registered: the layout listener, the global message
     * listener and callback, the session update listener, and the server session when one exists.
     * Finally it stops the connecting animation.
     */
    @Override
    public void refreshContent() {
        if (messageList != null) {
            messageList.removeOnLayoutChangeListener(layoutChangeListener);
        }
        ImClient.getInstance().clearMessageListener();
        ImClient.getInstance().clearCallBack();
        if (sessionListener != null) {
            ImClient.getInstance().removeSessionUpdateListener(sessionListener);
        }

        if (viewModel.session != null && viewModel.session.hasServerSession()) {
            ImClient.getInstance().closeSession(viewModel.session, null);
        }
        stopConnectingAnimation();
    }

    /**
     * Hook called once a session has been opened or created, with otherSideId. Subclasses can
     * start their own work here.
     */
    protected void onChatReady(String targetUserId) {
    }

    /**
     * Handles taps on the emoji page. A tap is ignored while the voice record overlay is showing,
     * so text cannot change during a recording.
     */
    EmojiListener emojiListener = new EmojiListener() {
        @Override
        public void onEmojiClick(Object object, int actionType, boolean isDelete) {
            if (keyboard.getRecordView().getVisibility() == View.VISIBLE) {
                return;
            }
            // Delete is handled by RemindTextUtil.deleteEmoji, which receives the edit text so it
            // can remove the character or emoji before the cursor.
            if (isDelete) {
                RemindTextUtil.deleteEmoji(keyboard.getEtChat());
            } else {
                if (null == object) {
                    return;
                }

                // Taps whose action type equals CameraConstants.videoType insert nothing. Any
                // other tap must carry an EmojiBean with non-empty text to be inserted.
                if (actionType != CameraConstants.videoType) {
                    String content = null;
                    if (object instanceof EmojiBean) {
                        content = ((EmojiBean) object).emoji;
                    }
                    if (TextUtils.isEmpty(content)) {
                        return;
                    }
                    // 在光标所在位置插入emoji
                    int index = keyboard.getEtChat().getSelectionStart();
                    Editable editable = keyboard.getEtChat().getText();
                    editable.insert(index, content);
                }
            }
        }
    };

    /**
     * Sends a sticker at once, without touching the input field. The StickerBean fields are copied
     * into a Windim.Sticker proto whose serialized bytes become the message content.
     */
    StickerClickListener stickerListener = new StickerClickListener() {
        @Override
        public void onStickerClick(Object object, int actionType) {
            if (object == null) {
                return;
            }

            if (object instanceof StickerBean) {
                Windim.Sticker sticker = Windim.Sticker.newBuilder()
                        .setPackageName(((StickerBean) object).package_name)
                        .setStickerId(((StickerBean) object).sticker_id)
                        .setAlt(((StickerBean) object).alt)
                        .setAltEn(((StickerBean) object).alt_en)
                        .build();
                sendContentMessage(Windim.MessageType.STICKER, sticker.toByteString());
            }
        }
    };

    /**
     * On the exit transition the shared element named "transition_view" is always the adapter's
     * pressedView, the picture or video row last opened, whatever names the system proposes.
     */
    public void setupSharedElementCallback(Activity activity) {
        ActivityCompat.setExitSharedElementCallback(activity, new SharedElementCallback() {
            @Override
            public void onMapSharedElements(List<String> names, Map<String, View> sharedElements) {
                // The map is cleared first so that only the single transition_view entry stays in
                // it.
                sharedElements.clear();
                sharedElements.put("transition_view", adapter.pressedView);
            }

            @Override
            public void onSharedElementEnd(List sharedElementNames, List sharedElements, List sharedElementSnapshots) {
                super.onSharedElementEnd(sharedElementNames, sharedElements, sharedElementSnapshots);
                // Clears the adapter's pressed selection after the return transition, so the same
                // row is not highlighted again.
                adapter.clearSelect();
            }
        });

    }

    /**
     * Used for content that is already serialized, such as stickers. Without a session nothing is
     * sent. The server session is attached only when one exists; otherwise the message carries
     * only its type, sender and content.
     */
    private void sendContentMessage(Windim.MessageType messageType, ByteString content) {
        if (viewModel.session == null) return;
        isSending = true;
        Windim.AppMessage.Builder message;
        if (viewModel.session.hasServerSession()) {
            message = Windim.AppMessage.newBuilder()
                    .setServerMessage(Windim.Message.newBuilder()
                            .setType(messageType)
                            .setSession(viewModel.session.getServerSession())
                            .setSenderId(ImClient.userId)
                            .setContent(content)
                            .build());
        } else {
            message = Windim.AppMessage.newBuilder()
                    .setServerMessage(Windim.Message.newBuilder()
                            .setType(messageType)
                            .setSenderId(ImClient.userId)
                            .setContent(content)
                            .build());
        }
        // sendMessage adds the row, scrolls, and uploads immediately. Unlike sendNewMessage, it
        // leaves the input text alone.
        sendMessage(message.build());
    }

    /**
     * Common path for text, image and recorded video sends. It adds a local row for appMessage,
     * scrolls or refreshes the list, and then uploads after a delay of 0 ms, or 100 ms when
     * delayNextSend was set.
     */
    public void sendNewMessage(Windim.AppMessage appMessage) {
        if (!delayNextSend) {
            // The input is cleared here unless delayNextSend is set. When it is set, clearing is
            // left to the caller.
            keyboard.getEtChat().setText("");
        }
        // Measured before the new row is added, so atBottom describes the position the user was
        // at. Example: with 10 rows and row 9 the last visible row, atBottom is true and the list
        // follows the new row.
        updateAtBottom();

        LocalAppMessageBean localAppMessageBean = new LocalAppMessageBean(0, System.currentTimeMillis(), appMessage);
        messages.add(localAppMessageBean);
        adapter.setMessages(messages);

        // The user's own send always scrolls to the bottom through isSending. When the user is
        // reading older rows and this is not their own send, only the data is refreshed and the
        // position stays put.
        if (atBottom || isSending) {
            isSending = false;
            scrollToBottom();
        } else {
            adapter.notifyDataSetChanged();
        }
        // delayNextSend is one-shot: it is cleared here, so only the next send is delayed.
        long delayTime = 0;
        if (delayNextSend) {
            delayNextSend = false;
            delayTime = 100;
        }

        // new Handler() binds to the Looper of the calling thread, so this method must run on a
        // thread that has one, normally the main thread. The upload then happens on that thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                uploadMessage(localAppMessageBean);
            }
        }, delayTime);
    }

    /**
     * Reads the unread count of the current session. With no session, the answer is false.
     */
    public boolean hasUnread() {
        if (viewModel.session == null) return false;
        LogUtils.d("cc-chat", "getUnreadCount = " + viewModel.session.getUnreadCount());
        return viewModel.session.getUnreadCount() > 0;
    }

    /**
     * Total unread count across other sessions, shown in the title badge. It is also passed to
     * GroupInfoFragment.
     */
    private int unreadCount = 0;

    /**
     * Server id of the first unread row, set by scrollToUnread.
     */
    private long focusMessageId;

    /**
     * Remembers that a typing state was sent, so typingStopTask can reset it after it sends the
     * stopped state.
     */
    private boolean typingSent = false;
    /**
     * Turns on in beforeTextChanged when a message arrived less than 10 seconds earlier. Nothing
     * in this fragment turns it off again, so from then on each edit sends a typing state.
     */
    private boolean typingEnabled = false;
    /**
     * True while the list follows incoming messages. onMessageReceived sets it, and the scroll
     * listener clears it once the newest row has settled into view.
     */
    private boolean hasNewMessage = false;
    /**
     * Last visible adapter position, updated by onScrolled and by onMessageReceived after it
     * auto-scrolls.
     */
    private int lastVisiblePosition;
    /**
     * Server id of the oldest loaded message. It is sent as the starting point of the next history
     * page.
     */
    private long oldestMessageId;

    /**
     * Whether the last row was visible before the most recent append. Only updateAtBottom writes
     * it.
     */
    private boolean atBottom;

    /**
     * Compares the last visible row with the last index. Example: 5 rows and lastVisiblePosition 4
     * gives true. An empty list compares against -1.
     */
    public void updateAtBottom() {
        atBottom = (lastVisiblePosition == messages.size() - 1);
    }

    /**
     * Index of the newest incoming row that caused an auto-scroll. The scroll listener compares it
     * with the last visible row.
     */
    private int newMessageIndex;
    /**
     * Arrival time of the last incoming message, in whole seconds. beforeTextChanged uses it to
     * decide whether to enable typing notices.
     */
    private long lastIncomingTime = 0;
    /**
     * When true, the next sendNewMessage keeps the input text and delays its upload by 100 ms. The
     * flag is then reset.
     */
    private boolean delayNextSend;

    /**
     * Runs on resume and whenever the fragment is shown again, so the layout listener is attached
     * while the chat is visible and refreshContent can detach it.
     */
    private void registerLayoutListener() {
        if (messageList != null) {
            messageList.addOnLayoutChangeListener(layoutChangeListener);
        }
        // Full-screen mode is applied to the host window each time the chat becomes visible.
        if (hostActivity != null) ScreenUtils.setFullScreen(hostActivity.getWindow().getDecorView());

    }

    /**
     * Looks up the views and wires the list: layout manager, scroll and touch listeners, and the
     * title bar buttons. It must run before bindInputViews and before any code that scrolls the
     * list.
     */
    public void initViews(View view) {
        permissionRequest = new PermissionRequest(hostActivity);

        rootLayout = view.findViewById(R.id.chat_root);
        titleView = view.findViewById(R.id.tv_conversationlist_title);
        disturbView = view.findViewById(R.id.iv_disturb);
        groupNumberView = view.findViewById(R.id.iv_group_number);
        emptyLayout = view.findViewById(R.id.ll_empty_message);
        emptyMsgView = view.findViewById(R.id.tv_emptyMsg);
        loadingView = view.findViewById(R.id.iv_loading);
        titleBar = view.findViewById(R.id.title_bar);
        unreadBadge = view.findViewById(R.id.tv_conversation_unread_message);
        messageList = view.findViewById(R.id.rv_msg);

        // SmoothScrollLayoutManager is used for the list. It is the layoutManager that
        // scrollToBottom and the scroll listeners work through.
        layoutManager = new SmoothScrollLayoutManager(hostActivity);

        layoutManager.setOrientation(RecyclerView.VERTICAL);
        messageList.setLayoutManager(layoutManager);
        ImageView back = view.findViewById(R.id.iv_im_back);
        bottomBackView = view.findViewById(R.id.iv_bottom_back);
        bottomBackView.setOnClickListener(this);
        back.setOnClickListener(this);
        // The scroll trigger is observed here, before the layout listener can post to it, so no
        // trigger is missed.
        observeScrollTrigger();

        // The same layout manager is passed in so the listener can check the first visible row.
        messageList.addOnScrollListener(new HistoryScrollListener(layoutManager));
        messageList.setOnTouchListener(new PullToLoadTouchListener());

        ((SimpleItemAnimator) messageList.getItemAnimator()).setSupportsChangeAnimations(false);

        // In a one-to-one chat, the button hands the other user's id to ImClient's
        // userDetailObserver and goes no further. In a group, a member list that is loaded but
        // empty shows a toast instead. A list that has not loaded yet (null) still opens the group
        // info page.
        groupNumberView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!Util.isGroup(viewModel.session)) {
                    if (ImClient.getInstance().userDetailObserver != null) {
                        ImClient.getInstance().userDetailObserver.onClick(Util.getOtherSideId(viewModel.session.getServerSession()));
                    }
                    return;
                } else {
                    List<Windim.User> users = viewModel.members.getValue();
                    if (users != null && users.isEmpty()) {
                        NoticeUtils.showToast(requireContext(), getString(R.string.chat_NoOtherMembers));
                        return;
                    }
                }
                openGroupInfo();
            }
        });

    }

    /**
     * Brings back messages held in LocalMessageCache for this chat, such as videos that were still
     * compressing. It keeps the rows whose session points to otherSideId and appends them after
     * the current rows.
     */
    public void restorePendingMessages() {
        for (LocalAppMessageBean localAppMessageBean : LocalMessageCache.getInstance().messages) {
            if (Util.getOtherSideId(localAppMessageBean.appMessage.getServerMessage().getSession()).equals(otherSideId)) {
                cachedMessages.add(localAppMessageBean);
            }
        }
        // Example: with 5 rows and 2 restored ones, the adapter is told about 2 rows inserted at
        // position 5. The list jumps to the bottom only when the session has no unread messages;
        // otherwise scrollToUnread decides the position later.
        if (cachedMessages.size() > 0) {
            messages.addAll(cachedMessages);
            adapter.notifyItemRangeInserted(messages.size() - cachedMessages.size(), cachedMessages.size());
            if (!hasUnread()) scrollToBottom();
        }
    }

    /**
     * Hook called before onMessageReceived for each incoming message of this session.
     */
    protected void onMessageReceivedHook(Windim.AppMessage appMessage) {
    }

    /**
     * Adds an incoming message at the end of the list and keeps following the bottom if the user
     * was already there.
     */
    public void onMessageReceived(Windim.AppMessage appMessage) {
        // Stored in seconds so beforeTextChanged can compare it with a 10 second window.
        lastIncomingTime = System.currentTimeMillis() / 1000;
        LocalAppMessageBean localAppMessageBean = new LocalAppMessageBean(appMessage);
        appendMessage(messages, localAppMessageBean);
        adapter.setMessages(messages);

        // Once following has started, later messages keep scrolling even if updateAtBottom just
        // reported false. lastVisiblePosition is set by hand because the scroll listener may not
        // have reported the new position yet.
        if (atBottom || hasNewMessage) {
            scrollToBottom();
            lastVisiblePosition = messages.size() - 1;
            newMessageIndex = messages.size() - 1;
            hasNewMessage = true;
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Appends one row to the given list. A null bean is skipped.
     */
    public void appendMessage(List<LocalAppMessageBean> list, LocalAppMessageBean localAppMessageBean) {
        if (localAppMessageBean == null) return;
        // updateAtBottom always measures against messages, whatever list is passed. While a
        // history page is being built, this refreshes atBottom but leaves the page list alone.
        updateAtBottom();
        list.add(localAppMessageBean);
    }

    /**
     * Press-to-talk on the voice button. Pressing starts recording, releasing stops it, and
     * sliding to within 20 px of the button's left edge cancels it.
     */
    class VoiceButtonTouchListener implements View.OnTouchListener {

        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            // Touches that arrive after the fragment has been detached are not handled.
            if (!isAdded()) {
                return false;
            }
            switch (motionEvent.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // A first press while the soft keyboard is open only closes the keyboard. No
                    // recording starts on that press.
                    if (keyboard.isKeyboardShowing()) {
                        Util.closeSoftKeybord(keyboard.getEtChat(), hostActivity);
                        return false;
                    }

                    // Without microphone permission, this press only requests it. Recording needs
                    // another press after the permission is granted.
                    if (ContextCompat.checkSelfPermission(hostActivity, Manifest.permission.RECORD_AUDIO)
                            != PackageManager.PERMISSION_GRANTED) {
                        requestPermissionsChecked(recordAudioPermissions, new PermissionListener() {
                            @Override
                            public void onGranted() {
                            }

                            @Override
                            public void onShouldShowRationale(List deniedPermissions) {
                            }

                            @Override
                            public void onDenied(List deniedPermissions) {
                            }
                        });
                    } else {
                        // Any voice message that is playing is stopped first, and the player
                        // observer is told, so recording does not overlap playback.
                        if (adapter != null) {
                            adapter.resetPlaying();
                        }
                        if (ImClient.getInstance().mediaPlayerObserver != null) {
                            ImClient.getInstance().mediaPlayerObserver.onStart();
                        }
                        resetRecordTimer();
                        view.setPressed(true);
                        startRecording(view);
                    }
                    break;
                // Release and cancel are handled the same way: stopRecording stops the recorder if
                // one is running, and the input mode returns after 300 ms.
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    view.setPressed(false);
                    stopRecording();
                    if (ImClient.getInstance().mediaPlayerObserver != null) {
                        ImClient.getInstance().mediaPlayerObserver.onStop();
                    }
                    return true;
                case MotionEvent.ACTION_MOVE:
                    // Coordinates are relative to the button, so x below 20 means the finger slid
                    // to its left edge. The recorder is cancelled only once, guarded by
                    // isRecording, but the cancel state and input mode are applied on every move
                    // in that zone.
                    if (motionEvent.getX() < 20) {
                        audioRecorder.cancelled = true;
                    } else {
                        audioRecorder.cancelled = false;
                    }

                    if (audioRecorder.cancelled) {
                        if (isRecording) {
                            isRecording = false;
                            audioRecorder.cancel();
                        }

                        if (audioRecorder.listener != null) {
                            audioRecorder.listener.onStateChanged(AudioRecorderUtil.RecordState.TO_CANCEL);
                        }
                        showInputMode();
                    }

                    return true;
                default:
                    return false;
            }

            // Reached only after ACTION_DOWN, because every other case returns inside the switch.
            // Without external storage a toast is shown and the event is not consumed.
            if (!CommonUtils.isExitsSdcard()) {
                NoticeUtils.showToast(hostActivity, getResources().getString(R.string.chat_SdSupport));
                return false;
            }

            return true;
        }
    }

    /**
     * Prepends one page of older messages that was requested by scrolling or dragging. The first
     * message in the response is treated as the oldest and becomes the new paging cursor.
     */
    private void showHistory(Windim.AppGetMessageListResponse response) {

        emptyLayout.setVisibility(View.GONE);
        LogUtils.d("cc-chat", "showHistoryMessage");
        List<LocalAppMessageBean> newMessages = new ArrayList<>();
        if (response.getMessageListList().size() > 0) {
            oldestMessageId = response.getMessageList(0).getServerMessage().getMessageId();
            oldestSortId = response.getMessageList(0).getSortId();
            // The server's no-more flag ends paging, but the page that carried it is still shown.
            if (response.getHasNoMore()) {
                viewModel.hasMore = false;
            }
            for (int i = 0; i < response.getMessageListList().size(); i++) {
                appendMessage(newMessages, new LocalAppMessageBean(response.getMessageList(i)));
            }

            // The view model is told the oldest loaded message only when more pages remain and the
            // page holds at least two rows.
            if (viewModel.hasMore && newMessages.size() >= 2) {
                LocalAppMessageBean localAppMessageBeanFirst = newMessages.get(0);
                viewModel.setOldestMessage(localAppMessageBeanFirst);
            }
            // Example: a 12-row page goes in at positions 0 to 11, and the row that used to be
            // first moves to 12. That row is refreshed as well, since what it displays can depend
            // on the row now above it.
            messages.addAll(0, newMessages);
            adapter.setMessages(messages);
            adapter.notifyItemRangeInserted(0, newMessages.size());
            adapter.notifyItemChanged(newMessages.size());

        } else {
            // An empty page means there is nothing older, so paging stops.
            viewModel.hasMore = false;
        }
    }

    /**
     * First history load for an opened session. The paging cursor is seeded from the session's
     * last message, then loadHistoryMessages is asked for the newest messages, using
     * Long.MAX_VALUE for both ids.
     */
    private void loadRecentMessages() {
        if (viewModel.session == null) return;
        oldestMessageId = viewModel.session.getLastMessage().getServerMessage().getMessageId();
        oldestSortId = viewModel.session.getLastMessage().getSortId();
        ImClient.getInstance().currentSession = viewModel.session;
        // Enough rows are requested to reach the first unread message plus one earlier row.
        // Example: 30 unread gives 31; 3 unread gives max(3, 12) + 1 = 13.
        loadHistoryMessages(Long.MAX_VALUE, Long.MAX_VALUE, Math.max(ImClient.getInstance().currentSession.getUnreadCount(), 12) + 1);
        LogUtils.d("cc-chat", "preSessionMessageHistory的messageId:9223372036854775807 needCount:" + (Math.max(viewModel.session.getUnreadCount(), 12) + 1));
    }

    /**
     * Next index into connectingTextIds. It wraps from 3 back to 0.
     */
    private int connectingStep = 0;

    /**
     * Starts the title animation and the loading spinner. Each part starts only if it is not
     * already running, so repeated Connecting statuses do not stack timers or restart the spinner.
     */
    public void startConnectingAnimation() {
        if (connectingTimer == null) {
            connectingTimer = new Timer();
            connectingTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // TimerTask runs on the timer's own thread, so the title is changed on the UI
                    // thread.
                    hostActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Each tick checks the latest status first. Connected restores the
                            // plain title and Error shows the disconnected suffix; in both cases
                            // no frame advances, but the timer keeps running until
                            // stopConnectingAnimation cancels it.
                            if (serviceStatus == Windim.AppStatusNotify.ServiceStatus.Connected) {
                                updateTitle(title);
                                return;
                            }
                            if (serviceStatus == Windim.AppStatusNotify.ServiceStatus.Error) {
                                updateTitle(title + getString(R.string.chat_Disconnected));
                                return;
                            }
                            // Cycles 0, 1, 2, 0 and so on. The step is reset before it is used, so
                            // the index never reaches 3.
                            if (connectingStep >= 3) {
                                connectingStep = 0;
                            }
                            String animationText = getString(connectingTextIds[connectingStep]);
                            connectingStep++;
                            updateTitle(title + animationText);
                        }
                    });
                }
            }, 0, 500);
        }

        // The drawable from loadingView must be an AnimationDrawable for this cast to succeed.
        if (loadingAnimation == null) {
            loadingView.setVisibility(View.VISIBLE);
            loadingAnimation = (AnimationDrawable) loadingView.getDrawable();
            loadingAnimation.start();
        }
    }

    /**
     * Cancels the timer and clears the spinner. Both fields go back to null so that
     * startConnectingAnimation can create them again.
     */
    public void stopConnectingAnimation() {
        if (connectingTimer != null) {
            connectingTimer.cancel();
            connectingTimer = null;
        }

        if (loadingAnimation != null) {
            if (loadingAnimation.isRunning()) {
                loadingAnimation.stop();
            }
            loadingView.setVisibility(View.GONE);
            loadingAnimation = null;
        }
    }

    /**
     * setup title bar
     */
    public void setupTitleBarView() {
        // The margin is applied to a view looked up in the host activity, so this needs an
        // attached activity. requireActivity throws when there is none.
        ConversationListFragment.applyTopMargin(requireActivity().findViewById(R.id.chat_top_title_bar));
    }

    /**
     * Title changes always run on the UI thread. A fragment with no host is skipped.
     */
    public void updateTitle(String title) {
        if (hostActivity == null) {
            return;
        }
        hostActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // While ImClient reports a service error, the argument is ignored and the stored
                // title is shown with the disconnected suffix.
                if (ImClient.getInstance().serviceError) {
                    titleView.setText(ChatFragment.this.title + getString(R.string.chat_Disconnected));
                } else {
                    titleView.setText(title);
                }
            }
        });
    }

    /**
     * 1. keyboard hidden
     * 2. voice playing
     * 3. video playing
     */
    private void stopPlayback() {
        // When group info is to open on start, the chat keyboard is left as it is. Otherwise the
        // emoji keyboard closes.
        if (!ImClient.getInstance().openGroupInfoOnStart) {
            keyboard.hideKeyboard();
        }
        // Stops any voice or video playback in the list when the chat is paused or hidden.
        if (adapter != null) {
            adapter.stopPlayer();
            adapter.resetPlaying();
        }
        KeyboardUtils.hideKeyboard(hostActivity);
    }

    /**
     * Decides whether a server session belongs to this chat. It first compares session ids, then
     * the other side's id, then the user pair in either order. Checks whose field is empty are
     * skipped, and with an empty otherSideId only the session id can match.
     */
    public boolean isSameSession(Windim.Session session) {
        if (!TextUtils.isEmpty(sessionId) && sessionId.equals(session.getSessionId())) {
            return true;
        }
        if (!TextUtils.isEmpty(otherSideId) && otherSideId.equals(Util.getOtherSideId(session))) {
            return true;
        }
        // Both orders are tried because either participant can be stored as user A.
        // ImClient.userId must be non-null here, since isSameId calls equals on it.
        if (!TextUtils.isEmpty(otherSideId)) {
            if (isSameId(ImClient.userId, session.getUserAId()) && isSameId(otherSideId, session.getUserBId())) {
                return true;
            }
            if (isSameId(ImClient.userId, session.getUserBId()) && isSameId(otherSideId, session.getUserAId())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Plain string equality, where id must not be null.
     */
    public boolean isSameId(String id, String otherId) {
        return id.equals(otherId);
    }

    /**
     * Hook called when the first history load returns nothing and no local rows exist.
     */
    protected void onHistoryEmpty() {
    }

    /**
     * Positions the list so the first unread row is near the top, or scrolls to the bottom when
     * there are no unread messages.
     */
    public void scrollToUnread() {
        adapter.notifyDataSetChanged();
        if (hasUnread()) {
            // Example: 20 rows and 5 unread gives index 15, the first unread row. When the unread
            // count exceeds the rows loaded, the last row is used instead.
            int pos = messages.size() - viewModel.session.getUnreadCount();
            if (pos < 0) {
                pos = messages.size() - 1;
            }
            if (pos < 0 || pos > messages.size() - 1) {
                return;
            }
            LocalAppMessageBean localAppMessageBean = messages.get(pos);
            focusMessageId = localAppMessageBean.appMessage.getServerMessage().getMessageId();
            // One is subtracted so that one row above the first unread message stays visible.
            int targetPosition = findMessagePosition(focusMessageId) - 1;
            layoutManager.scrollToPositionWithOffset(targetPosition, 0);
        } else {
            scrollToBottom();
        }
    }

    /**
     * Linear search by server message id that returns the first match. It returns -1 when no row
     * matches or the list is null.
     */
    public int findMessagePosition(Long messageId) {
        if (messages == null) return -1;
        for (int n = 0; n < messages.size(); n++) {
            LocalAppMessageBean localAppMessageBean = messages.get(n);
            if (localAppMessageBean.appMessage.getServerMessage().getMessageId() == messageId) {
                return n;
            }
        }
        return -1;
    }

    /**
     * The padding amount comes from ImClient, so the host can reserve space below the chat.
     */
    private void applyBottomPadding() {
        rootLayout.setPadding(0, 0, 0, ImClient.getInstance().bottomPadding);
    }

    @Override
    public void onNetAvailable() {
        super.onNetAvailable();
        LogUtils.i("cc-chat", "onMoveToForeground");
    }

    /**
     * Kept in a field so that refreshContent can unregister the same listener instance.
     */
    private ImClient.SessionUpdateListener sessionListener;

    @Override
    public void onNetUnavailable() {
        super.onNetUnavailable();
        LogUtils.i("cc-chat", "onMoveToBackground");
    }

    /**
     * Finishes a recording. The recorder stops at once, and the input controls come back 300 ms
     * later, after the release.
     */
    private void stopRecording() {
        if (isRecording) {
            isRecording = false;
            audioRecorder.stop();
        }
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                showInputMode();
            }
        }, 300);
        // The record animation stops immediately, whether or not a recording was running.
        recordAnimation.stop();
    }

    /**
     * Removes a pending tick before zeroing the counter. Without that, an old tick chain would
     * keep counting after a reset.
     */
    private void resetRecordTimer() {
        if (recordHandler != null && recordTimerTask != null) {
            recordHandler.removeCallbacks(recordTimerTask);
        }
        recordTimeView.setText("00:00");
        recordSeconds = 0;
    }

    /**
     * Restores the text input after a recording: the record overlay is hidden, the voice toggle
     * comes back, the input takes focus, and the counter resets.
     */
    private void showInputMode() {
        keyboard.getRecordView().setVisibility(View.GONE);
        keyboard.getExploayView().setVisibility(View.VISIBLE);
        keyboard.getBtnPressDownVoice().setVisibility(View.GONE);
        keyboard.getBtnVoice().setVisibility(View.VISIBLE);
        Util.reQuestForcus(keyboard.getEtChat());
        resetRecordTimer();
    }

    /**
     * Builds the per-second tick and the recorder. It must run before any press on the voice
     * button, which is why initChat calls it in onActivityCreated.
     */
    private void initRecorder() {
        recordHandler = new Handler();
        recordTimerTask = new Runnable() {
            @Override
            public void run() {
                recordTimeView.setText(DateUtils.formatElapsedTime(recordSeconds));
                // The time is shown before the check. The first tick shows 00:00, and the tick 60
                // seconds later shows 01:00 and then stops the recording.
                if (recordSeconds > 59) {
                    stopRecording();
                    return;
                }
                recordSeconds++;
                recordHandler.postDelayed(this, 1000);
            }
        };

        audioRecorder = new AudioRecorderUtil(hostActivity);

        audioRecorder.setListener(new AudioRecorderUtil.RecordListener() {
            @Override
            public void onStateChanged(AudioRecorderUtil.RecordState state) {
            }

            @Override
            public void onError(String message) {
                ErrorLogger.log(message);
            }

            // The duration is scaled by CameraConstants.unitMillis before sending. A missing file
            // sends nothing.
            @Override
            public void onRecordFinished(String filePath, int duration) {
                File audioFile = new File(filePath);
                if (audioFile.exists()) {
                    sendVoiceMessage(filePath, duration * CameraConstants.unitMillis);
                }
            }
        });
    }

    /**
     * Opens the group info page with the current session and badge count. Member picks come back
     * through groupInfoCallback.
     */
    public void openGroupInfo() {
        GroupInfoFragment groupInfoFragment = GroupInfoFragment.factory.create(viewModel.session, unreadCount, groupInfoCallback);
        Util.startFragment(hostActivity, this, groupInfoFragment);
    }

    /**
     * After a disconnect, the spinner stops and wasConnected is cleared, so the next Connecting
     * status starts the animation again.
     */
    @Override
    public void onNetDisConnect() {
        super.onNetDisConnect();
        stopConnectingAnimation();
        wasConnected = false;
        if (isAdded()) {
            updateTitle(title + getString(R.string.chat_Disconnected));
        }

    }

    /**
     * Hook called when an upload returns an OK status.
     */
    protected void onSendSuccess() {
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first result is checked, and the camera opens only for cameraRequestCode.
        if (requestCode == cameraRequestCode) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                openCamera();
            } else {
                NoticeUtils.showToast(hostActivity, "相机没被授权");
            }
        }
    }

    /**
     * With swipeEnabled, an in-app CameraFragment captures photos or a video. Without it, the
     * image picker runs in single-choice mode with capture enabled. Results are routed to the
     * matching send method.
     */
    public void openCamera() {
        if (swipeEnabled) {
            CameraFragment cameraFragment = CameraFragment.newInstance(new CameraFragment.CaptureCallback() {
                @Override
                public void onPictures(ArrayList<String> photoPaths) {
                    // Each captured photo goes through sendImageFile, which decides whether to
                    // compress it before sending.
                    for (String photoPath : photoPaths) {
                        sendImageFile(photoPath);
                    }
                }

                @Override
                public void onVideo(VideoInfoBean videoInfo) {
                    if (videoInfo != null) {
                        // The captured video is registered in the adapter's videoInfoCache under
                        // its cover path before sending, so the new row can find it.
                        adapter.videoInfoCache.put(videoInfo.getVideoCoverUrl(), videoInfo);
                        sendVideoMessage(videoInfo.getVideoUrl(), videoInfo.getVideoCoverUrl(), videoInfo.duration);
                        Log.d("cc-chat", "应该发送的录制的视频大小" + FileUtils.getFileSize(new File(videoInfo.getVideoUrl())) + "时长：" + videoInfo.duration);
                    }
                }
            });
            Util.startFragment(hostActivity, this, cameraFragment);
            return;
        }
        // The capture configuration names a FileProvider authority built from the host package
        // name, so the host must declare that provider for captured files to be shared.
        ImagePicker picker = ImagePicker.createFrom(hostActivity);
        picker.mimeTypes(MimeType.ofImage(), true).setSingleChoice(true)
                .setCaptureConfig(new CaptureConfig(true, hostActivity.getPackageName() + ".imcore.fileProvider", "test"))
                .start();
        picker.start(new ImagePicker.OnResultCallback() {
            @Override
            public void onResult(ArrayList uriList, ArrayList durationList) {
                for (int i = 0; i < uriList.size(); i++) {
                    // The MIME type is taken from the file name behind the Uri. Items that are
                    // neither video nor image are skipped.
                    String mimeType = FileUtils.getMimeType(FileUtils.getUriFileName(requireActivity(), (Uri) uriList.get(i)));
                    if (mimeType != null && mimeType.contains("video/")) {
                        // For videos the picker's duration list carries the duration as a decimal
                        // string. A non-numeric entry makes Long.valueOf throw
                        // NumberFormatException.
                        sendVideoUri((Uri) uriList.get(i), Long.valueOf((String) durationList.get(i)));
                    } else if (mimeType != null && mimeType.contains("image/")) {
                        sendImageUri((Uri) uriList.get(i));
                    }
                }
            }
        });
    }

    /**
     * Sends a video chosen from a content Uri. The Uri is first copied to a file; if that fails,
     * nothing is sent. A cover thumbnail is then saved and the duration is recorded against that
     * cover path.
     */
    public void sendVideoUri(Uri uri, long duration) {
        File file = null;
        try {
            file = FileUtils.from(requireActivity(), uri);
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (file == null) {
            return;
        }

        Bitmap videoBitmap = BitmapUtils.getVideoThumb(file.getAbsolutePath());
        String videoCoverUrl = ImageFileUtils.saveBitmap(hostActivity, videoBitmap, false, 70);

        // The adapter looks up the duration by cover path, so this entry must exist before the row
        // is displayed.
        adapter.durationMap.put(videoCoverUrl, duration);
        // The limit is 3 MiB, 3 × 1024 × 1024 = 3,145,728 bytes. Example: a 2 MB clip is copied
        // and sent as it is.
        long fileSize = FileUtils.getFileSize(file);
        // small videos are sent as they are, larger ones are compressed first
        if (fileSize < 3 * 1024 * 1024) {
            String outPath = FileUtils.getVideoMessagePath(FileUtils.fixVidoFileExt(file.getAbsolutePath()));
            if (FileUtils.copyFile(file.getAbsolutePath(), outPath)) {
                sendVideoMessage(outPath, videoCoverUrl, duration);
            }
        } else {
            // Larger videos get a placeholder row at once, holding the original path and cover.
            // compressVideo later replaces the row with the compressed file and uploads it.
            Windim.AppMessage.Builder message;
            if (viewModel.session.hasServerSession()) {
                message = Windim.AppMessage.newBuilder()
                        .setServerMessage(Windim.Message.newBuilder()
                                .setType(Windim.MessageType.VIDEO)
                                .setSession(viewModel.session.getServerSession())
                                .setSenderId(ImClient.userId)
                                .build());
            } else {
                message = Windim.AppMessage.newBuilder()
                        .setServerMessage(Windim.Message.newBuilder()
                                .setType(Windim.MessageType.VIDEO)
                                .setSenderId(ImClient.userId)
                                .build());
            }
            message.setMediaLocalPath(file.getAbsolutePath()).setVideoCoverLocalPath(videoCoverUrl).setMediaFileInfo(Util.getAppMediaFileInfo(duration));

            LocalAppMessageBean localAppMessageBean = new LocalAppMessageBean(0, System.currentTimeMillis(), message.build());
            messages.add(localAppMessageBean);
            adapter.setMessages(messages);

            scrollToBottom();

            File outVideoFile = null;
            try {
                // 创建文件夹
                File dir = new File(ImClient.getInstance().imageDir, "phoenix");
                // mkdir does not fail when the folder already exists. If the temporary file cannot
                // be created, a toast is shown and the row added above stays without any upload.
                dir.mkdir();

                outVideoFile = File.createTempFile("compress", ".mp4", dir);
            } catch (IOException e) {
                Toast.makeText(hostActivity, "Failed to create temporary file.",
                        Toast.LENGTH_LONG).show();
                return;
            }
            compressVideo(file.getAbsolutePath(), localAppMessageBean, outVideoFile.getAbsolutePath());
        }
    }

    /**
     * Sends a picked image. The row appears at once with the original file, and a compressed copy
     * replaces it and is uploaded when compression finishes.
     */
    public void sendImageUri(Uri uri) {
        if (viewModel.session == null) return;
        isSending = true;
        File file = null;
        try {
            file = FileUtils.from(requireActivity(), uri);
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (null == file) {
            return;
        }

        Windim.AppMessage.Builder message;
        if (viewModel.session.hasServerSession()) {
            message = Windim.AppMessage.newBuilder()
                    .setServerMessage(Windim.Message.newBuilder()
                            .setType(Windim.MessageType.IMAGE)
                            .setSession(viewModel.session.getServerSession())
                            .setSenderId(ImClient.userId)
                            .build());
        } else {
            message = Windim.AppMessage.newBuilder()
                    .setServerMessage(Windim.Message.newBuilder()
                            .setType(Windim.MessageType.IMAGE)
                            .setSenderId(ImClient.userId)
                            .build());
        }
        Windim.AppMessage appMessage = message.setMediaLocalPath(file.getAbsolutePath()).build();
        LocalAppMessageBean localAppMessageBean = new LocalAppMessageBean(0, System.currentTimeMillis(), appMessage);
        messages.add(localAppMessageBean);
        adapter.setMessages(messages);
        scrollToBottom();

        // The copy gets an image extension from fixImageFileExt. When copying fails, the original
        // file is compressed instead.
        String fixPath = FileUtils.getImageMessagePath(FileUtils.fixImageFileExt(file.getAbsolutePath()));
        // A compression that fails sends the picture as it is.
        if (FileUtils.copyFile(file.getAbsolutePath(), fixPath)) {
            try {
                compressImageFile(new File(fixPath), localAppMessageBean);
            } catch (Exception e) {
                replaceWithLocalFile(localAppMessageBean, fixPath);
            }
        } else {
            // 本地拷贝失败，压缩原始图片
            try {
                compressImageFile(file, localAppMessageBean);
            } catch (Exception e) {
                replaceWithLocalFile(localAppMessageBean, file.getAbsolutePath());
            }
        }
    }

    /**
     * Compresses an image for a message that is already displayed. On success the displayed row is
     * replaced and uploaded; on failure the file is uploaded as it is.
     */
    public void compressImageFile(File file, LocalAppMessageBean localAppMessage) {
        // Quality 0 is passed to the compressor. Both callbacks end in replaceWithLocalFile, so
        // the displayed row is uploaded whether or not compression succeeds.
        ImageCompressor.with(hostActivity)
                .load(file)
                .setQuality(0)
                .setTargetDir(ImClient.getInstance().imageDir)
                .setCompressListener(new CompressListener() {
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onSuccess(File outFile) {
                        replaceWithLocalFile(localAppMessage, outFile.getAbsoluteFile().toString());
                    }

                    @Override
                    public void onError(Throwable e) {
                        replaceWithLocalFile(localAppMessage, file.getAbsolutePath());
                    }
                })
                .launch();
    }

    /**
     * Compresses a camera photo and only then sends it as a new message. If compression fails,
     * nothing is sent.
     */
    public void compressImage(File file) {
        ImageCompressor.with(hostActivity)
                .load(file)
                .setQuality(100)
                .setTargetDir(ImClient.getInstance().imageDir)
                .setCompressListener(new CompressListener() {
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onSuccess(File outFile) {
                        sendImageMessage(outFile.getAbsoluteFile().toString());
                    }

                    @Override
                    public void onError(Throwable e) {

                    }
                })
                .launch();
    }

    /**
     * Compresses a large video for a row that is already displayed. On success the row is replaced
     * and uploaded, and its entry leaves LocalMessageCache.
     */
    public void compressVideo(String inVideoPath, LocalAppMessageBean message, String outPath) {
        // The row stays in LocalMessageCache while compression runs. restorePendingMessages can
        // then show it again if the chat is reopened before compression ends, and on failure it
        // stays there.
        LocalMessageCache.getInstance().addMessage(message);
        LogUtils.d("CCompress2", "before size =" + FileUtils.FormetFileSize(FileUtils.getFileSize(new File(inVideoPath))));
        // A one-element array, because the anonymous listener can only capture effectively final
        // variables. It gives the elapsed time that is logged in seconds.
        final long[] startTime = {System.currentTimeMillis()};
        FileUtils.getLogId(startTime[0]);
        VideoCompressor.compress(inVideoPath, outPath, new VideoCompressor.VideoCompressListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess() {
                long outSize = FileUtils.getFileSize(new File(outPath));
                long elapsed = System.currentTimeMillis() - startTime[0];
                LogUtils.d("CCompress2", "after size =" + FileUtils.FormetFileSize(outSize) + "  耗时 wt =" + (elapsed / 1000));
                replaceWithLocalFile(message, outPath);
                LocalMessageCache.getInstance().removeMessage(message);
            }

            @Override
            public void onFail() {
                LogUtils.d("CCompress2", "onFail");
            }

            @Override
            public void onProgress(float percent) {
            }
        });
    }

    /**
     * Replaces a displayed local row with one pointing at outFile and uploads it. The original
     * bean must still be in messages, because it is found with indexOf.
     */
    public void replaceWithLocalFile(LocalAppMessageBean localAppMessage, String outFile) {
        Windim.AppMessage.Builder message = Windim.AppMessage.newBuilder()
                .setServerMessage(localAppMessage.appMessage.getServerMessage())
                .setMediaLocalPath(outFile);
        // Videos also carry their cover path and media info, rebuilt from the stored duration, so
        // the new row still shows its thumbnail and length.
        if (localAppMessage.appMessage.getServerMessage().getType() == Windim.MessageType.VIDEO) {
            message.setVideoCoverLocalPath(localAppMessage.appMessage.getVideoCoverLocalPath()).setMediaFileInfo(Util.getAppMediaFileInfo(localAppMessage.appMessage.getMediaFileInfo().getVoiceDuration()));
        }
        Windim.AppMessage appMessage = message.build();
        // The local type and local time are carried over, so the replacement keeps its place and
        // timestamp.
        LocalAppMessageBean newMsg = new LocalAppMessageBean(localAppMessage.locaMessageType, localAppMessage.localTime, appMessage);

        int index = messages.indexOf(localAppMessage);
        messages.set(index, newMsg);
        uploadMessage(newMsg);
    }

    /**
     * Passes the row to the view model's removeMessage with the host activity. Nothing else
     * happens here.
     */
    public void resendLocalMessage(LocalAppMessageBean localAppMessage) {
        viewModel.removeMessage(hostActivity, localAppMessage);

    }

    /**
     * Marks a message as clicked, both in the view model and in the displayed row. The row is
     * found by local id; the first match wins, and row 0 is used when none matches.
     */
    public void markMessageClicked(Windim.AppMessage appMessage) {
        viewModel.updateClicked(hostActivity, appMessage);
        int pos = 0;
        for (int i = 0; i < messages.size(); i++) {
            if (messages.get(i).appMessage.getLocalId() == appMessage.getLocalId()) {
                pos = i;
                break;
            }
        }
        // A fresh message is built rather than edited. Status, server message, media info, paths
        // and the blocked flag are copied, and clicked is set to true.
        Windim.AppMessage clickedMessage = Windim.AppMessage.newBuilder()
                .setStatus(appMessage.getStatus())
                .setServerMessage(appMessage.getServerMessage())
                .setMediaFileInfo(appMessage.getMediaFileInfo())
                .setMediaLocalPath(appMessage.getMediaLocalPath())
                .setVideoCoverLocalPath(appMessage.getVideoCoverLocalPath())
                .setClicked(true)
                .setIsBlocked(appMessage.getIsBlocked())
                .build();
        messages.set(pos, new LocalAppMessageBean(clickedMessage));
    }

    // 二次压缩图片再发送
    private void sendImageFile(String imagePath) {
        // Photos that need no compression and already end in .jpg are sent as they are. Others are
        // copied with a fixed extension and then compressed at quality 100. Photos that do need
        // compression go straight to the compressor. Example: a small .png is copied, then
        // compressed.
        File file = new File(imagePath);
        if (!FileUtils.isNeedCompress(file.getAbsolutePath())) {
            if (imagePath.endsWith(".jpg")) {
                sendImageMessage(file.getAbsoluteFile().toString());
                return;
            }
            String outImagePath = FileUtils.getImageMessagePath(FileUtils.fixImageFileExt(file.getAbsolutePath()));
            if (FileUtils.copyFile(file.getAbsolutePath(), outImagePath)) {
                compressImage(new File(outImagePath));
            }
        } else {
            // 压缩后再发送
            compressImage(file);
        }
    }

    /**
     * Builds an image message for a ready file and sends it through sendNewMessage. Without a
     * session nothing is sent.
     */
    private void sendImageMessage(String imagePath) {
        if (viewModel.session == null) return;
        isSending = true;
        Windim.AppMessage.Builder message;
        if (viewModel.session.hasServerSession()) {
            message = Windim.AppMessage.newBuilder()
                    .setServerMessage(Windim.Message.newBuilder()
                            .setType(Windim.MessageType.IMAGE)
                            .setSession(viewModel.session.getServerSession())
                            .setSenderId(ImClient.userId)
                            .build());
        } else {
            message = Windim.AppMessage.newBuilder()
                    .setServerMessage(Windim.Message.newBuilder()
                            .setType(Windim.MessageType.IMAGE)
                            .setSenderId(ImClient.userId)
                            .build());
        }
        Windim.AppMessage appMessage = message.setMediaLocalPath(imagePath).build();
        sendNewMessage(appMessage);
    }

    /**
     * Builds a video message with its path, cover and duration, and sends it through
     * sendNewMessage. Without a session nothing is sent.
     */
    public void sendVideoMessage(String videoPath, String videoCoverUrl, long duration) {
        if (viewModel.session == null) return;
        isSending = true;
        Windim.AppMessage.Builder message;

        if (viewModel.session.hasServerSession()) {
            message = Windim.AppMessage.newBuilder()
                    .setServerMessage(Windim.Message.newBuilder()
                            .setType(Windim.MessageType.VIDEO)
                            .setSession(viewModel.session.getServerSession())
                            .setSenderId(ImClient.userId)
                            .build());
        } else {
            message = Windim.AppMessage.newBuilder()
                    .setServerMessage(Windim.Message.newBuilder()
                            .setType(Windim.MessageType.VIDEO)
                            .setSenderId(ImClient.userId)
                            .build());
        }

        Windim.AppMessage appMessage = message.setMediaLocalPath(videoPath).setVideoCoverLocalPath(videoCoverUrl).setMediaFileInfo(Util.getAppMediaFileInfo(duration)).build();
        sendNewMessage(appMessage);
    }

    /**
     * 加载单对单联系人的userInfo信息
     */
    public void loadOtherSideInfo(Windim.Session session) {
        // Only one-to-one sessions look up the other user. That user is whichever of A and B is
        // not the current user, and on success the name becomes the title and is stored in the
        // local SnappyDBUtils store.
        if (session.getType() == Windim.SessionType.C2C) {
            String targetUserId;
            if (ImClient.userId.equals(session.getUserAId())) {
                targetUserId = session.getUserBId();
            } else {
                targetUserId = session.getUserAId();
            }
            ArrayList<String> userIds = new ArrayList<String>() {
                {
                    add(targetUserId);
                }
            };
            // The user id list is an anonymous ArrayList subclass filled in its initializer. It
            // holds exactly one id.
            new OneTimeObserver<Windim.AppGetUserInfoResponse>(GammaCore.getInstance().appGetUserInfo(userIds), null) {
                @Override
                public void onChanged(Windim.AppGetUserInfoResponse appGetUserInfoResponse) {
                    if (appGetUserInfoResponse == null || appGetUserInfoResponse.getStatus().getCode() != Windim.StatusCode.OK) {
                        // A reply that could not be read (null) has no message to show.
                        if (appGetUserInfoResponse != null) {
                            NoticeUtils.showToast(hostActivity, Util.getResourceStringByStr(hostActivity, appGetUserInfoResponse.getStatus().getMsg()));
                        }
                    } else if (appGetUserInfoResponse.getUserListList() != null && appGetUserInfoResponse.getUserListList().size() > 0) {
                        Windim.User user = appGetUserInfoResponse.getUserList(0);
                        title = user.getUserName();
                        updateTitle(title);
                        LogUtils.d("cc-chat", "userInfo接口获取对方名称：" + title);
                        SnappyDBUtils.saveUserInfoToLocalDB(hostActivity, user);
                    }
                    super.onChanged(appGetUserInfoResponse);
                }
            };
        }
        // Runs for every session type, after the user lookup has only been started, so the session
        // info does not wait for the lookup to finish.
        refreshSessionInfo();
    }

    /**
     * Fills in the group-specific title bar and input mode. It reads viewModel.session, so callers
     * set that first.
     */
    private void refreshSessionInfo() {
        if (viewModel.session.getServerSession().getType() == Windim.SessionType.C2G) {
            Long groupId = viewModel.session.getServerSession().getGroupId();
            // A cached group only sets title here without redrawing. trySelectSession calls
            // updateTitle right afterwards.
            Windim.Group group = SnappyDBUtils.getGroupInfoFromLocalDB(hostActivity, groupId);
            if (group != null) {
                applyChatRoomMode(group.getType() == Windim.GroupType.CHATROOM);
                title = Util.getGroupTitleByGroup(hostActivity, group);
            } else {
                ArrayList<Long> groupIds = new ArrayList<Long>() {{
                    add(groupId);
                }};
                new OneTimeObserver<Windim.AppGetGroupInfoResponse>(GammaCore.getInstance().appGetGroupInfo(groupIds), null) {
                    @Override
                    public void onChanged(Windim.AppGetGroupInfoResponse appGetGroupInfoResponse) {
                        if (appGetGroupInfoResponse == null || appGetGroupInfoResponse.getStatus().getCode() != Windim.StatusCode.OK) {
                            // A reply that could not be read (null) has no message to show.
                            if (appGetGroupInfoResponse != null) {
                                NoticeUtils.showToast(hostActivity, Util.getResourceStringByStr(hostActivity, appGetGroupInfoResponse.getStatus().getMsg()));
                            }
                        } else if (appGetGroupInfoResponse.getGroupListList() != null && appGetGroupInfoResponse.getGroupListList().size() > 0) {
                            Windim.Group group = appGetGroupInfoResponse.getGroupList(0);
                            applyChatRoomMode(group.getType() == Windim.GroupType.CHATROOM);
                            title = Util.getGroupTitleByGroup(hostActivity, group);
                            updateTitle(title);
                            SnappyDBUtils.saveGroupInfoToLocalDB(hostActivity, group);
                        }
                        super.onChanged(appGetGroupInfoResponse);
                    }
                };
            }
        } else {
            // Outside groups, the do-not-disturb icon follows the session's forbidden flag, and
            // the member button shows the single-user icon.
            disturbView.setVisibility(viewModel.session.getForbidden() ? View.VISIBLE : View.GONE);
            groupNumberView.setImageResource(R.drawable.icon_number_info);
            groupNumberView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Opens a session found in the session list. Pending local messages come back first, even
     * offline, and without a network nothing else happens.
     */
    public void openSession() {
        restorePendingMessages();
        if (!NetWorkUtils.isNetworkConnected(hostActivity)) {
            return;
        }
        new OneTimeObserver<Windim.AppOpenSessionResponse>(GammaCore.getInstance().appOpenSession(viewModel.session), null) {
            @Override
            public void onChanged(Windim.AppOpenSessionResponse appOpenSessionResponse) {
                super.onChanged(appOpenSessionResponse);
                if (appOpenSessionResponse == null) {
                    return;
                }
                // Status code numbers are handled directly: 0 shows the closable unable-to-connect
                // warning, 1 finishes opening, and 2 reports the server message as a failure. Any
                // other code does nothing.
                switch (appOpenSessionResponse.getStatus().getCode().getNumber()) {
                    case 0:
                        showWarning(getString(R.string.chat_UnableConnectSession), true);
                        break;
                    case 1:
                        LogUtils.d("cc-chat", "openSession - response  ok");
                        loadRecentMessages();
                        registerMessageReceiver();
                        registerSessionListener();
                        registerStatusAndTyping();
                        onChatReady(otherSideId);
                        refreshUnreadCount();
                        // This session's entry is dropped from ImClient's unread map, since the
                        // user is now reading it.
                        ImClient.getInstance().sessionUnreadMap.remove(viewModel.session.getServerSession().getSessionId());
                        showSessionResult(true, "create session success!");
                        break;
                    case 2:
                        showSessionResult(false, appOpenSessionResponse.getStatus().getMsg());
                        break;
                }
            }
        };
    }

    @Override
    public void onPause() {
        super.onPause();
        stopPlayback();
    }

    /**
     * Recomputes unread totals from the full session list. Sessions with the forbidden flag are
     * not counted. Counts are split into one-to-one, normal groups and other group types, the
     * badge shows their sum, and the three parts are stored on ImClient.
     */
    private void refreshUnreadCount() {
        ImClient.fetchSessionList(new ImClient.SessionListCallback() {
            @Override
            public void onSessionList(Windim.AppGetSessionListResponse appGetSessionListResponse) {
                int friendCount = 0;
                int groupCount = 0;
                int otherCount = 0;
                for (Windim.AppSession session : appGetSessionListResponse.getSessionListList()) {
                    if (session.getForbidden()) {
                        continue;
                    }
                    if (session.getServerSession().getType() == Windim.SessionType.C2C) {
                        friendCount += session.getUnreadCount();
                    } else {
                        int count = session.getUnreadCount();
                        if (session.getServerSession().getGroupType() == Windim.GroupType.NORMAL) {
                            groupCount += count;
                        } else {
                            otherCount += count;
                        }
                    }
                }
                // Example: 3 one-to-one, 5 normal-group and 2 chat-room unread messages give a
                // badge of 10.
                updateUnreadBadge(friendCount + groupCount + otherCount);
                ImClient.getInstance().unreadC2cCount = friendCount;
                ImClient.getInstance().unreadGroupCount = groupCount;
                ImClient.getInstance().unreadOtherCount = otherCount;
                ImClient.getInstance().notifyUnreadCountChanged();
            }
        }, this);
    }

    /**
     * Creates a session with the other user when none was found. Offline, it does nothing. The
     * response is observed with this fragment's lifecycle, and its status number is passed to
     * onSessionCreated.
     */
    private void createSession() {
        if (!NetWorkUtils.isNetworkConnected(hostActivity)) {
            return;
        }
        LiveData<Windim.AppCreateSessionResponse> data = GammaCore.getInstance().appCreateSession(
                ImClient.buildUserWithName(otherSideId, title),
                true);
        data.observe(this, new Observer<Windim.AppCreateSessionResponse>() {
            @Override
            public void onChanged(Windim.AppCreateSessionResponse appCreateSessionResponse) {
                if (appCreateSessionResponse == null) return;
                int code = appCreateSessionResponse.getStatus().getCode().getNumber();
                onSessionCreated(code, appCreateSessionResponse.getSession(), appCreateSessionResponse.getStatus().getMsg());
            }
        });
    }

    /**
     * Handles the create result. Code 1 does everything openSession does after a successful open
     * and also sets up the adapter, session id and titles. Codes 0 and 2 show a warning or failure
     * and then close the soft keyboard; other codes do nothing.
     */
    private void onSessionCreated(int code, Windim.AppSession session, String message) {
        switch (code) {
            case 0: // timeout
                showWarning(getString(R.string.chat_UnableConnectSession), true);
                break;
            case 1: // succ
                showSessionResult(true, "create session success!");
                sessionId = session.getServerSession().getSessionId();
                viewModel.session = session;
                setupMessageAdapter();
                adapter.setLongClickEnabled(Util.isGroup(viewModel.session));
                loadOtherSideInfo(session.getServerSession());
                loadRecentMessages();
                registerSessionListener();
                registerMessageReceiver();
                registerStatusAndTyping();

                onChatReady(otherSideId);
                // Success returns here, so the keyboard stays open for typing.
                return;
            case 2: // error
                showSessionResult(false, message);
                break;
            default:
                return;
        }
        Util.closeSoftKeybord(keyboard.getEtChat(), hostActivity);
    }

    /**
     * Set while a page request is in flight, so scrolling and dragging do not start another one.
     */
    private boolean loadingHistory = false;

    /**
     * Requests one page of messages older than the cursor. With checkTop false, the id is moved by
     * one; for example, 500 becomes 501. Every call in this file passes true.
     */
    private void loadHistoryPage(long messageId, long sortId, int needCount, boolean checkTop) {
        loadingHistory = true;
        LiveData<Windim.AppGetMessageListResponse> data = GammaCore.getInstance().appGetMessageList(
                viewModel.session,
                checkTop ? messageId : messageId + 1,
                sortId,
                needCount);

        new OneTimeObserver<Windim.AppGetMessageListResponse>(data, this) {
            @Override
            public void onChanged(Windim.AppGetMessageListResponse appGetMessageListResponse) {
                if (appGetMessageListResponse != null && appGetMessageListResponse.getStatus().getCode() == Windim.StatusCode.OK) {
                    showHistory(appGetMessageListResponse);
                    LogUtils.d("MESSAGE", " total msg =" + messages.size() + ", loadCount=" + appGetMessageListResponse.getMessageListCount());
                }
                super.onChanged(appGetMessageListResponse);
                // Cleared after the page is handled, whether the response succeeded, failed or was
                // null.
                loadingHistory = false;
            }
        };
    }

    /**
     * Read when the status is Connecting. False starts the animation, while true only restores the
     * plain title. onNetDisConnect sets it back to false.
     */
    private boolean wasConnected = false;

    /**
     * Shows the other side's typing state in the title. It does nothing unless ImClient is
     * enabled.
     */
    public void registerStatusAndTyping() {
        if (!ImClient.getInstance().enabled) {
            return;
        }
        // 输入中...
        GammaCore.getInstance().appTypingStateNotification().observe(this, new Observer<Windim.AppTypingStateNotify>() {
            @Override
            public void onChanged(Windim.AppTypingStateNotify appTypingStateNotify) {
                if (appTypingStateNotify == null) return;
                // A typing notice replaces the title. The title comes back when a non-typing
                // notice arrives, or 15 seconds after the last typing notice, because each typing
                // notice reschedules the restore.
                if (appTypingStateNotify.getTypingState() == Windim.TypingState.typing) {
                    updateTitle(getString(R.string.chat_IsTyping));
                    typingHandler.removeCallbacks(restoreTitleTask);
                    typingHandler.postDelayed(restoreTitleTask, 15 * 1000);
                } else {
                    typingHandler.removeCallbacks(restoreTitleTask);
                    updateTitle(title);
                }
            }
        });
    }

    /**
     * Sets up the input for a group. Chat rooms lose the camera, album, voice and member controls
     * and always show the send button. Other groups keep their current visibility and load their
     * members.
     */
    private void applyChatRoomMode(boolean isChatRoom) {
        // For group chats, otherSideId holds the group id, which is why it can be parsed as a Long
        // here.
        if (!isChatRoom) {
            // load group members if not chatroom
            viewModel.loadMembers(hostActivity, Long.valueOf(otherSideId));
        }
        // Visibility that is not forced is copied from the current state, so this method only
        // hides or shows controls for chat rooms.
        keyboard.getmBtnTakePicture().setEnabled(!isChatRoom);
        keyboard.getmBtnAlbum().setEnabled(!isChatRoom);
        keyboard.getBtnVoice().setVisibility(
                !isChatRoom ? keyboard.getBtnVoice().getVisibility() : View.GONE);
        keyboard.getBtnSend().setVisibility(
                isChatRoom ? View.VISIBLE : keyboard.getBtnSend().getVisibility());
        keyboard.setIsCharRoomGroup(isChatRoom);
        disturbView.setVisibility((!isChatRoom && viewModel.session.getForbidden()) ? View.VISIBLE : View.GONE);
        groupNumberView.setImageResource(R.drawable.icon_group_number);
        groupNumberView.setVisibility(isChatRoom ? View.GONE : View.VISIBLE);

        // keep the cursor out of mention spans
        keyboard.getEtChat().setEditTextSelectChange(new EmoticonsEditText.SelectChangeListener() {
            @Override
            public void onSelectionChanged(int selStart, int selEnd) {
                Editable editable = keyboard.getEtChat().getText();
                int textLength = editable.length();
                MentionSpan[] mentionSpans = editable.getSpans(0, textLength, MentionSpan.class);
                if (mentionSpans != null) {
                    for (MentionSpan mentionSpan : mentionSpans) {
                        int spanStart = editable.getSpanStart(mentionSpan);
                        int spanEnd = editable.getSpanEnd(mentionSpan);
                        LogUtils.d("dev", spanStart + " " + spanEnd + " " + selStart);
                        // The selection is pushed past any mention it overlaps. Example: with a
                        // mention at [3, 10), a cursor at 5 moves to 10, while cursors at 3 or 10
                        // stay where they are.
                        if (selEnd > spanStart && selStart < spanEnd) {
                            keyboard.getEtChat().setSelection(spanEnd);
                        }
                    }
                }
            }
        });
    }

    /**
     * Hiding stops playback and the keyboard, and showing again re-attaches the layout listener.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {
            stopPlayback();
        } else {
            registerLayoutListener();
        }
    }

    /**
     * Listens for session updates. Updates for this chat replace viewModel.session and redraw the
     * list and title. Updates for other sessions that are not forbidden set the badge to
     * ImClient's total unread count plus one. sessionId must be set before updates arrive, because
     * equals is called on it.
     */
    private void registerSessionListener() {
        sessionListener = new ImClient.SessionUpdateListener() {
            @Override
            public void onSessionUpdate(Windim.AppSession appSession) {
                if (appSession != null && sessionId.equals(appSession.getServerSession().getSessionId())) {
                    viewModel.session = appSession;
                    adapter.setLongClickEnabled(Util.isGroup(appSession));
                    adapter.notifyDataSetChanged();
                    updateTitle(title);
                } else {
                    if (appSession != null && !appSession.getForbidden()) {
                        // Example: a total of 4 gives a badge of 5.
                        int sessionUnread = ImClient.getInstance().getTotalUnreadCount() + 1;
                        updateUnreadBadge(sessionUnread);
                    }
                }
            }
        };
        ImClient.getInstance().addSessionUpdateListener(sessionListener);
    }

    /**
     * The layout listener is re-registered on every resume, so keyboard-driven scrolling works
     * after the screen returns.
     */
    @Override
    public void onResume() {
        super.onResume();
        registerLayoutListener();
    }

    private ImClient.MessageListener messageListener;

    /**
     * Installs the single message listener on ImClient with setMessageListener. Only messages
     * whose session id matches this chat are handled, and the match ignores case.
     */
    private void registerMessageReceiver() {
        messageListener = new ImClient.MessageListener() {
            @Override
            public void onMessage(final Windim.AppMessage appMessage) {
                if (appMessage == null) return;
                if (appMessage.getStatus() != null) {
                    LogUtils.d("cc-chat", "addMessageReceiveListener - response  messageId =" + appMessage.getServerMessage().getMessageId() + "\n content = " + Util.protoBufByteStringToStr(appMessage.getServerMessage().getContent()));

                    // The hook runs before the row is appended, so subclasses see each message
                    // first.
                    if (appMessage.getServerMessage().getSession().getSessionId().equalsIgnoreCase(sessionId)) {
                        onMessageReceivedHook(appMessage);
                        onMessageReceived(appMessage);

                        // Join and leave messages carry the affected user as a serialized
                        // Windim.User in their content. The mention list and the member list are
                        // updated only after the mention adapter exists. Content that cannot be
                        // parsed is logged and skipped.
                        if (appMessage.getServerMessage().getType() == Windim.MessageType.JOIN_GROUP) {
                            try {
                                if (Windim.User.parseFrom(appMessage.getServerMessage().getContent()) != null) {
                                    if (aiteAdapter != null) {
                                        aiteAdapter.addUser(Windim.User.parseFrom(appMessage.getServerMessage().getContent()));
                                        viewModel.members.getValue().add(Windim.User.parseFrom(appMessage.getServerMessage().getContent()));
                                    }
                                }
                            } catch (InvalidProtocolBufferException e) {
                                e.printStackTrace();
                            }
                        } else if (appMessage.getServerMessage().getType() == Windim.MessageType.LEAVE_GROUP) {
                            try {
                                if (Windim.User.parseFrom(appMessage.getServerMessage().getContent()) != null) {
                                    if (aiteAdapter != null) {
                                        aiteAdapter.removeUser(Windim.User.parseFrom(appMessage.getServerMessage().getContent()));
                                        viewModel.members.getValue().remove(Windim.User.parseFrom(appMessage.getServerMessage().getContent()));
                                    }
                                }
                            } catch (InvalidProtocolBufferException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
        };
        // setMessageListener installs this listener on ImClient, and refreshContent's
        // clearMessageListener removes it again.
        ImClient.getInstance().setMessageListener(messageListener);

    }

    /**
     * loadSessions starts the chain that finds or creates the session. The shared element callback
     * is set on the host activity.
     */
    private void initPresenters() {
        loadSessions();
        setupSharedElementCallback(hostActivity);
    }

    /**
     * observeViewModel must run first, since it creates viewModel, which every later step and
     * listener reads.
     */
    private void initChat() {
        setupTitleBarView();
        applyBottomPadding();
        observeViewModel();
        initRecorder();
        // After a pick, the mention is inserted at the cursor and the mention list is hidden. The
        // group's members are reloaded whether or not a user was picked.
        groupInfoCallback = new GroupInfoFragment.UserPickListener() {
            @Override
            public void onPick(Windim.User user) {
                if (user != null) {
                    SpannableString content = buildMentionSpan(user);
                    insertMentionText(content, user, true);
                    keyboard.getRlAtList().setVisibility(View.GONE);
                }
                viewModel.loadMembers(hostActivity, Long.valueOf(otherSideId));
            }
        };
    }

    /**
     * Creates the adapter once per fragment and registers the fragment with ImClient under the
     * session id. Every call re-attaches the adapter and resets its data with null until history
     * arrives.
     */
    private void setupMessageAdapter() {
        if (adapter == null) {
            adapter = new ChatMsgAdapter(this, viewModel);
            String sessionId = viewModel.session.getServerSession().getSessionId();
            ImClient.getInstance().putChatFragment(sessionId, this);
            adapter.setHasStableIds(true);
        }
        messageList.setAdapter(adapter);
        adapter.setMessages(null);
    }

    /**
     * Looks for this chat in a session list. When a session matches, it is adopted and opened, and
     * the method returns false. The return value is true only when no session matched, telling
     * loadSessions to create one.
     */
    public boolean trySelectSession(Windim.AppGetSessionListResponse appGetSessionListResponse) {
        for (int i = 0; i < appGetSessionListResponse.getSessionListList().size(); i++) {
            if (isSameSession(appGetSessionListResponse.getSessionList(i).getServerSession())) {
                viewModel.session = appGetSessionListResponse.getSessionList(i);
                setupMessageAdapter();
                adapter.setLongClickEnabled(Util.isGroup(viewModel.session));
                sessionId = appGetSessionListResponse.getSessionList(i).getServerSession().getSessionId();
                loadOtherSideInfo(appGetSessionListResponse.getSessionList(i).getServerSession());
                updateTitle(title);
                openSession();
                return false;
            }
        }
        return true;
    }


    /**
     * Puts the last row at the top edge of the list's viewport, with zero offset.
     */
    public void scrollToBottom() {
        layoutManager.scrollToPositionWithOffset(messages.size() - 1, 0);
    }

    /**
     * Sends a ready message immediately, without any delay: it adds the row, scrolls, then
     * rebuilds the message and uploads the rebuilt copy. Only the server message, local path and
     * media info are kept in that copy.
     */
    private void sendMessage(Windim.AppMessage appMessage) {
        LocalAppMessageBean localAppMessageBean = new LocalAppMessageBean(0, System.currentTimeMillis(), appMessage);
        messages.add(localAppMessageBean);
        adapter.setMessages(messages);
        scrollToBottom();
        Windim.AppMessage message = Windim.AppMessage.newBuilder()
                .setServerMessage(localAppMessageBean.appMessage.getServerMessage())
                .setMediaLocalPath(appMessage.getMediaLocalPath())
                .setMediaFileInfo(Util.getAppMediaFileInfo(appMessage.getMediaFileInfo().getVoiceDuration()))
                .build();

        // The rebuilt bean takes the original's place through indexOf, so the row that
        // onSendResult later looks for is the same object that was uploaded.
        LocalAppMessageBean rebuiltBean = new LocalAppMessageBean(localAppMessageBean.locaMessageType, localAppMessageBean.localTime, message);
        int index = messages.indexOf(localAppMessageBean);
        messages.set(index, rebuiltBean);
        uploadMessage(rebuiltBean);
    }

    /**
     * Builds a voice message from the recorded file and its duration, and sends it through
     * sendMessage. Without a session nothing is sent.
     */
    private void sendVoiceMessage(String voicePath, Long voiceDuration) {
        if (viewModel.session == null) return;
        isSending = true;
        Windim.AppMessage.Builder message;
        if (viewModel.session.hasServerSession()) {
            message = Windim.AppMessage.newBuilder()
                    .setServerMessage(Windim.Message.newBuilder()
                            .setType(Windim.MessageType.VOICE)
                            .setSession(viewModel.session.getServerSession())
                            .setSenderId(ImClient.userId)
                            .build());
        } else {
            message = Windim.AppMessage.newBuilder()
                    .setServerMessage(Windim.Message.newBuilder()
                            .setType(Windim.MessageType.VOICE)
                            .setSenderId(ImClient.userId)
                            .build());
        }

        Windim.AppMessage appMessage = message.setMediaLocalPath(voicePath).setMediaFileInfo(Util.getAppMediaFileInfo(voiceDuration)).build();
        sendMessage(appMessage);
    }

    /**
     * Sends a failed message again. When the message has no session, TEXT, IMAGE and VIDEO
     * messages are rebuilt with the current session, keeping their message id and local media.
     * Other types, and messages that already carry a session, are resent unchanged.
     */
    public void resendMessage(Windim.AppMessage appMessage) {
        Windim.AppMessage newAppMessage;
        if (appMessage == null) {
            return;
        }
        if (!appMessage.getServerMessage().hasSession()) {
            if (appMessage.getServerMessage().getType() == Windim.MessageType.TEXT) {
                newAppMessage = Windim.AppMessage.newBuilder().setServerMessage(Windim.Message.newBuilder()
                        .setType(appMessage.getServerMessage().getType())
                        .setMessageId(appMessage.getServerMessage().getMessageId())
                        .setSession(viewModel.session.getServerSession())
                        .setTimestamp(appMessage.getServerMessage().getTimestamp())
                        .setContent(appMessage.getServerMessage().getContent())
                        .setSenderId(ImClient.userId)
                        .build())
                        .build();
            } else if (appMessage.getServerMessage().getType() == Windim.MessageType.IMAGE) {
                newAppMessage = Windim.AppMessage.newBuilder().setServerMessage(Windim.Message.newBuilder()
                        .setType(appMessage.getServerMessage().getType())
                        .setMessageId(appMessage.getServerMessage().getMessageId())
                        .setSession(viewModel.session.getServerSession())
                        .setSenderId(ImClient.userId)
                        .build())
                        .setMediaLocalPath(appMessage.getMediaLocalPath())
                        .build();
            } else if (appMessage.getServerMessage().getType() == Windim.MessageType.VIDEO) {
                newAppMessage = Windim.AppMessage.newBuilder().setServerMessage(Windim.Message.newBuilder()
                        .setType(appMessage.getServerMessage().getType())
                        .setMessageId(appMessage.getServerMessage().getMessageId())
                        .setSession(viewModel.session.getServerSession())
                        .setSenderId(ImClient.userId)
                        .build())
                        .setMediaLocalPath(appMessage.getMediaLocalPath())
                        .setVideoCoverLocalPath(appMessage.getVideoCoverLocalPath())
                        .setMediaFileInfo(Util.getAppMediaFileInfo(appMessage.getMediaFileInfo().getVoiceDuration()))
                        .build();
            } else {
                newAppMessage = appMessage;
            }
        } else {
            newAppMessage = appMessage;
        }
        Windim.AppMessage finalNewAppMessage = newAppMessage;
        // Unlike the other send paths, this one calls GammaCore directly and observes the reply
        // with this fragment's lifecycle.
        GammaCore.getInstance().appSendMessage(newAppMessage).observe(this, new Observer<Windim.AppSendMessageResponse>() {
            @Override
            public void onChanged(Windim.AppSendMessageResponse appSendMessageResponse) {
                // On success, rows whose local id matches the resent message are removed and the
                // server's copy is appended at the end. A reply that could not be read changes
                // nothing.
                if (appSendMessageResponse != null && appSendMessageResponse.getStatus().getCode() == Windim.StatusCode.OK) {
                    Iterator<LocalAppMessageBean> iterator = messages.iterator();
                    while (iterator.hasNext()) {
                        LocalAppMessageBean currentMessage = iterator.next();
                        if (currentMessage.appMessage.getLocalId() == finalNewAppMessage.getLocalId()) {
                            iterator.remove();
                            adapter.notifyDataSetChanged();
                        }
                    }
                    messages.add(new LocalAppMessageBean(appSendMessageResponse.getMessage()));
                    adapter.notifyDataSetChanged();
                    scrollToBottom();
                }
            }
        });
    }

    /**
     * Uploads a row through ImClient. The callback can name another fragment, which receives the
     * result; when it names none, this fragment handles it.
     */
    private void uploadMessage(LocalAppMessageBean localAppMessageBean) {
        if (localAppMessageBean == null) return;
        ImClient.getInstance().sendMessage(localAppMessageBean.appMessage, new ImClient.SendMessageCallback() {
            @Override
            public void onSendResult(ChatFragment fragment, Windim.AppSendMessageResponse appSendMessageResponse) {
                if (appSendMessageResponse != null && appSendMessageResponse.getStatus().getCode() == Windim.StatusCode.OK) {
                    onSendSuccess();
                }
                // onSendResult runs for every reply, including failures, so the row can show its
                // final send state.
                if (fragment == null) {
                    fragment = ChatFragment.this;
                }
                fragment.onSendResult(localAppMessageBean, appSendMessageResponse);
            }
        });
    }

    /**
     * Builds a text message with the current mention list and sends it through sendNewMessage. The
     * send button recomputes the mention positions from the final text just before calling this.
     */
    public void sendTextMessage(String content) {
        if (viewModel.session == null) return;
        isSending = true;

        Windim.AppMessage.Builder message;

        if (viewModel.session.hasServerSession()) {
            message = Windim.AppMessage.newBuilder()
                    .setServerMessage(Windim.Message.newBuilder()
                            .setType(Windim.MessageType.TEXT)
                            .setContent(Util.StrToProtoBufByteString(content))
                            .setSession(viewModel.session.getServerSession())
                            .setSenderId(ImClient.userId)
                            .addAllRemindUsers(viewModel.remindUsers)
                            .build());
        } else {
            message = Windim.AppMessage.newBuilder()
                    .setServerMessage(Windim.Message.newBuilder()
                            .setType(Windim.MessageType.TEXT)
                            .setContent(Util.StrToProtoBufByteString(content))
                            .setSenderId(ImClient.userId)
                            .addAllRemindUsers(viewModel.remindUsers)
                            .build());
        }

        sendNewMessage(message.build());
    }

    /**
     * Replaces the local row with the server's copy after an upload. A null reply or a reply
     * without a message is ignored, as is a reply whose session points at another chat.
     */
    private void onSendResult(LocalAppMessageBean localAppMessageBean, Windim.AppSendMessageResponse appSendMessageResponse) {
        if (appSendMessageResponse == null) return;
        if (!appSendMessageResponse.hasMessage()) {
            return;
        }
        if (!otherSideId.equals(Util.getOtherSideId(appSendMessageResponse.getMessage().getServerMessage().getSession()))) {
            return;
        }
        if (messages.size() == 0) return;
        int pos = -1;
        // Video rows restored from LocalMessageCache are different objects from the ones uploaded,
        // so they are matched by cover path instead. A direct match on the uploaded bean still
        // takes precedence.
        if (cachedMessages.size() > 0) {
            if (appSendMessageResponse.getMessage().getServerMessage().getType() == Windim.MessageType.VIDEO) {
                String videoCoverLocal = appSendMessageResponse.getMessage().getVideoCoverLocalPath();
                for (int i = 0; i < cachedMessages.size(); i++) {
                    if (videoCoverLocal.equals(cachedMessages.get(i).appMessage.getVideoCoverLocalPath())) {
                        pos = messages.indexOf(cachedMessages.get(i));
                        break;
                    }
                }
            }
        }
        pos = messages.contains(localAppMessageBean) ? messages.indexOf(localAppMessageBean) : pos;
        // A result for a row that this page does not hold changes none of its rows.
        if (pos < 0) return;
        // A partial refresh with the send-state payload updates only that row's state, and the
        // list then jumps to the bottom.
        messages.set(pos, new LocalAppMessageBean(appSendMessageResponse.getMessage()));
        adapter.notifyItemChanged(pos, "refreh_send_state");
        scrollToBottom();
    }

    /**
     * The ImClient callback is answered once and then cleared, so only the first result reaches
     * it. A failure also shows a closable warning.
     */
    public void showSessionResult(boolean success, String message) {
        if (ImClient.getInstance().callBack != null) {
            ImClient.getInstance().callBack.onResult(success, Util.getResourceStringByStr(hostActivity, message));
            ImClient.getInstance().clearCallBack();
        }
        if (!success) {
            showWarning(Util.getResourceStringByStr(hostActivity, message), true);
        }
    }

    /**
     * Only one warning is shown at a time: any earlier dialog is dismissed first. When closable is
     * true, both confirming and cancelling call releaseResources.
     */
    private void showWarning(String message, boolean closable) {
        if (warningDialog != null) {
            warningDialog.safeDismiss();
        }
        warningDialog = new WarningDialog2.Builder(this)
                .setMessage(message)
                .show();
        if (closable) {
            warningDialog.setConfirmListener(new WarningDialog2.ConfirmListener() {
                @Override
                public void onConfirm() {
                    releaseResources();
                }
            });
            warningDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    warningDialog.safeDismiss();
                    releaseResources();
                }
            });

        }
    }

    /**
     * The single warning dialog currently shown, kept so the next warning can dismiss it first.
     */
    private WarningDialog2 warningDialog;

    /**
     * First step after the views exist. It fetches the session list, creates a session when none
     * matches, and then starts watching the app status. A non-OK list does nothing.
     */
    private void loadSessions() {
        ImClient.fetchSessionList(new ImClient.SessionListCallback() {
            @Override
            public void onSessionList(Windim.AppGetSessionListResponse appGetSessionListResponse) {
                if (appGetSessionListResponse.getStatus().getCode() == Windim.StatusCode.OK) {
                    if (trySelectSession(appGetSessionListResponse)) {
                        createSession();
                    }
                    observeAppStatus();
                }
            }
        }, ChatFragment.this);

    }

    private void observeViewModel() {

        // The view model is scoped to this fragment, so it lives as long as the fragment and the
        // adapter shares the same instance.
        viewModel = ViewModelProviders.of(ChatFragment.this).get(YsServiceVM.class);
        viewModel.loadingState.observe(ChatFragment.this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean loading) {
                if (loading) {
                    showProgress();
                } else {
                    dismissProgress();
                }
            }
        });
        viewModel.errorMessage.observe(this, new Observer<String>() {
            @Override
            public void onChanged(String message) {
                showWarning(message, false);

            }
        });
        viewModel.members.observe(this, new Observer<List>() {
            @Override
            public void onChanged(List users) {
                showAiteList(users);
            }
        });
        // Each download task refreshes every row with the task's message id.
        ImClient.getInstance().downloadLiveData.observe(this, new Observer<Windim.AppDownloadTask>() {
            @Override
            public void onChanged(Windim.AppDownloadTask task) {
                for (int i = 0; i < messages.size(); i++) {
                    if (messages.get(i).appMessage.getServerMessage().getMessageId() == task.getMessageId()) {
                        adapter.notifyItemChanged(i);
                    }
                }
            }
        });
        // Refreshes the first row with the changed message id. Row 0 is refreshed when none
        // matches.
        viewModel.messageChanged.observe(ChatFragment.this, new Observer<LocalAppMessageBean>() {
            @Override
            public void onChanged(LocalAppMessageBean changedBean) {
                int pos = 0;
                for (int n = 0; n < messages.size(); n++) {
                    LocalAppMessageBean row = messages.get(n);
                    if (row.appMessage.getServerMessage().getMessageId() == changedBean.appMessage.getServerMessage().getMessageId()) {
                        pos = n;
                        break;
                    }
                }
                if (adapter != null) {
                    adapter.notifyItemChanged(pos);
                }
            }

        });
    }

    /**
     * Observes with the fragment as lifecycle owner, so triggers are delivered only while the
     * fragment is started.
     */
    private void observeScrollTrigger() {
        scrollTrigger.observe(this, new Observer<Void>() {
            @Override
            public void onChanged(Void unused) {
                scrollToBottom();
            }
        });
    }

    /**
     * Rebuilds the mention adapter whenever the member list changes. The list's height follows the
     * member count, and picking a member replaces the typed @ query before the cursor.
     */
    private void showAiteList(List users) {
        if (hostActivity != null) {
            // A new adapter replaces the old one on every member update. The join and leave
            // handlers update whichever adapter is current.
            aiteAdapter = new AiteAdapter(hostActivity, users);
            aiteAdapter.setCountListener(new AiteAdapter.OnCountChangedListener() {
                @Override
                public void onCountChanged(int newCount) {
                    Util.setRecycleviewHeight(hostActivity, keyboard.getRlAtList(), newCount);
                }
            });
            aiteAdapter.setClickListener(new AiteAdapter.OnAiteSelectedListener() {
                @Override
                public void onAiteSelected(boolean aiteAll, Windim.User user) {
                    setAiteListVisibility(View.GONE);
                    SpannableString content;
                    if (aiteAll) {
                        content = buildAllMentionText();
                        insertMentionText(content, user, false);
                    } else {
                        content = buildMentionSpan(user);
                        insertMentionText(content, user, false);
                    }
                }
            });
            // The list height starts from the full member count, and the count listener adjusts it
            // as filtering narrows the list.
            keyboard.getRlAtList().setAdapter(aiteAdapter);
            Util.setRecycleviewHeight(hostActivity, keyboard.getRlAtList(), users.size());
            ((SimpleItemAnimator) keyboard.getRlAtList().getItemAnimator()).setSupportsChangeAnimations(false);
        }
    }

    private void setAiteListVisibility(int visibility) {
        keyboard.getRlAtList().setVisibility(visibility);
    }

    /**
     * Keeps the title in step with the connection. Offline at call time, it shows the disconnected
     * title and a closable warning and observes nothing.
     */
    private void observeAppStatus() {
        if (!NetWorkUtils.isNetworkConnected(hostActivity)) {
            updateTitle(title + getString(R.string.chat_Disconnected));
            showWarning(getString(R.string.chat_UnableConnectSession), true);
            return;
        }
        // 连接中...
        ImClient.getInstance().statusLiveData.observe(ChatFragment.this, new Observer<Windim.AppStatusNotify>() {
            @Override
            public void onChanged(Windim.AppStatusNotify appStatusNotify) {
                LogUtils.i("cc-chat", "addAppStatusObserver " + appStatusNotify.getStatus().getNumber());
                // Stored before any checks, so the connecting timer's ticks see the latest status.
                serviceStatus = appStatusNotify.getStatus();
                if (NetWorkUtils.isNetworkConnected(hostActivity)) {
                    if (serviceStatus == Windim.AppStatusNotify.ServiceStatus.Connecting) {
                        // While wasConnected is false, Connecting starts the animation; when true,
                        // it keeps the plain title.
                        if (!wasConnected) {
                            startConnectingAnimation();
                            return;
                        } else {
                            updateTitle(title);
                            return;
                        }
                    } else if (serviceStatus == Windim.AppStatusNotify.ServiceStatus.Connected) {
                        stopConnectingAnimation();
                        updateTitle(title);
                    } else if (serviceStatus == Windim.AppStatusNotify.ServiceStatus.Error) {
                        stopConnectingAnimation();
                        updateTitle(title + getString(R.string.chat_Disconnected));
                    }
                } else {
                    stopConnectingAnimation();
                    updateTitle(title + getString(R.string.chat_Disconnected));
                }
            }
        });
    }

    private SpannableString buildAllMentionText() {
        String content = "@all ";
        SpannableString spannable = new SpannableString(content);
        MentionSpan mentionSpan = new MentionSpan(ImClient.buildUserWithName("im_remind_all_member", "@all "));
        spannable.setSpan(mentionSpan, 0, spannable.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        return spannable;
    }

    private SpannableString buildMentionSpan(Windim.User user) {
        String content = "@" + user.getUserName() + " ";
        SpannableString spannable = new SpannableString(content);
        MentionSpan mentionSpan = new MentionSpan(user);
        spannable.setSpan(mentionSpan, 0, spannable.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannable;
    }

    /**
     * Puts a mention into the input and records it as a reminder.
     */
    private void insertMentionText(SpannableString content, Windim.User user, boolean isShowKeyboard) {
        int insertPos = -1;
        int replaceLength = 0;

        String text = keyboard.getEtChat().getText().toString();

        // With isShowKeyboard true, the mention goes in at the cursor and nothing is replaced.
        if (isShowKeyboard) {
            insertPos = keyboard.getEtChat().getSelectionEnd();
        } else {
            // replace the typed "@..." query before the cursor
            insertPos = text.lastIndexOf("@", keyboard.getEtChat().getSelectionEnd() - 1);
            // Example: in "hi @an" with the cursor at 6, the last @ before it is at 3, so the 3
            // characters "@an" are replaced by the mention. With no @ before the cursor, insertPos
            // is -1 and nothing is inserted.
            replaceLength = keyboard.getEtChat().getSelectionEnd() - (insertPos >= 0 ? insertPos : 0);
        }

        if (insertPos >= 0) {
            keyboard.getEtChat().getEditableText().replace(insertPos, insertPos + replaceLength, content);
            // The reminder records the start index and length. A null user is recorded as the
            // all-members sentinel named "all".
            viewModel.remindUsers.add(Util.createReminderUser(insertPos, content.length(),
                    user == null ? ImClient.buildUserWithName("im_remind_all_member", "all") : user));
        }

    }

    /**
     * Users without a name are skipped. Otherwise the mention goes in at the cursor and the soft
     * keyboard opens.
     */
    private void insertMention(Windim.User user) {
        if (TextUtils.isEmpty(user.getUserName())) return;
        SpannableString content = buildMentionSpan(user);
        insertMentionText(content, user, true);
        KeyboardUtils.showKeyboard(keyboard.getEtChat());
    }

    /**
     * Drives the mention list while the user types in a normal group. Other session types and chat
     * rooms are ignored.
     */
    private void onAiteTextChanged(int start, int before, int count, CharSequence s) {
        if (viewModel.session == null) {
            return;
        }
        if (viewModel.session.getServerSession().getType() == Windim.SessionType.C2G) {
            Long groupId = viewModel.session.getServerSession().getGroupId();
            Windim.Group group = SnappyDBUtils.getGroupInfoFromLocalDB(hostActivity, groupId);
            if (group != null) {
                if (group.getType() == Windim.GroupType.NORMAL) {
                    // The list opens only when exactly one character was typed and it is an @.
                    // Pasting text that contains an @ does not open it.
                    if (before == 0 && count == 1 && Util.safeCharAt(s, start) == '@') {
                        setAiteListVisibility(View.VISIBLE);
                    }

                    String text = s.toString();
                    // The filter text runs from the last @ before the cursor, or from the start
                    // when there is none. Example: "hi @an" filters on "@an".
                    int insertPos = text.lastIndexOf("@", keyboard.getEtChat().getSelectionEnd() - 1);
                    if (aiteAdapter != null) {
                        aiteAdapter.getFilter().filter(s.subSequence(insertPos >= 0 ? insertPos : 0, keyboard.getEtChat().getSelectionEnd()));
                    }
                }
            } else {
                ArrayList<Long> groupIds = new ArrayList<Long>() {{
                    add(groupId);
                }};
                // A group missing from the local store is fetched and saved, and the same
                // filtering then runs with the values captured when the text changed.
                new OneTimeObserver<Windim.AppGetGroupInfoResponse>(GammaCore.getInstance().appGetGroupInfo(groupIds), null) {
                    @Override
                    public void onChanged(Windim.AppGetGroupInfoResponse appGetGroupInfoResponse) {
                        if (appGetGroupInfoResponse == null || appGetGroupInfoResponse.getStatus().getCode() != Windim.StatusCode.OK) {
                            // A reply that could not be read (null) has no message to show.
                            if (appGetGroupInfoResponse != null) {
                                NoticeUtils.showToast(hostActivity, Util.getResourceStringByStr(hostActivity, appGetGroupInfoResponse.getStatus().getMsg()));
                            }
                        } else if (appGetGroupInfoResponse.getGroupListList() != null && appGetGroupInfoResponse.getGroupListList().size() > 0) {
                            Windim.Group group = appGetGroupInfoResponse.getGroupList(0);
                            SnappyDBUtils.saveGroupInfoToLocalDB(hostActivity, group);
                            if (group.getType() == Windim.GroupType.NORMAL) {
                                if (before == 0 && count == 1 && Util.safeCharAt(s, start) == '@') {
                                    setAiteListVisibility(View.VISIBLE);
                                }

                                String text = s.toString();
                                int insertPos = text.lastIndexOf("@", keyboard.getEtChat().getSelectionEnd() - 1);
                                if (aiteAdapter != null) {
                                    aiteAdapter.getFilter().filter(s.subSequence(insertPos >= 0 ? insertPos : 0, keyboard.getEtChat().getSelectionEnd()));
                                }
                            }
                        }
                        super.onChanged(appGetGroupInfoResponse);
                    }
                };
            }
        }
    }

    /**
     * Stores the count and updates the title badge. Zero hides it, and above 99 the
     * unread_more_than_99 string is shown instead of the number.
     */
    private void updateUnreadBadge(int unread) {
        unreadCount = unread;
        unreadBadge.setVisibility(unreadCount > 0 ? View.VISIBLE : View.GONE);
        if (hostActivity != null) {
            unreadBadge.setText(unreadCount > 99 ? hostActivity.getString(R.string.unread_more_than_99) : String.valueOf(unreadCount));
        }
    }

    /**
     * Loads the newest messages when a session opens, fetching pages until needCount rows are
     * loaded or nothing older remains. The parameters shadow the fields, so the fields are updated
     * through ChatFragment.this.
     */
    public void loadHistoryMessages(long oldestMessageId, long oldestSortId, int needCount) {
        loadingHistory = true;
        LiveData<Windim.AppGetMessageListResponse> data = GammaCore.getInstance().appGetMessageList(viewModel.session, oldestMessageId, oldestSortId, needCount);
        new OneTimeObserver<Windim.AppGetMessageListResponse>(data, ChatFragment.this) {
            @Override
            public void onChanged(Windim.AppGetMessageListResponse appGetMessageListResponse) {
                if (appGetMessageListResponse != null && appGetMessageListResponse.getStatus().getCode() == Windim.StatusCode.OK) {
                    LogUtils.d("cc-chat", "initHistoryData - response - startMessageId=" + oldestMessageId + "\n needCount =" + needCount + "\n MessageListList.size = " + appGetMessageListResponse.getMessageListList().size());
                    List<LocalAppMessageBean> newMessages = new ArrayList<>();
                    // An empty page still shows any restored rows and scrolls to the first unread
                    // message. Only with no rows at all does onHistoryEmpty run.
                    if (appGetMessageListResponse.getMessageListList().size() <= 0) {
                        if (messages.size() > 0) {
                            adapter.setMessages(messages);
                            scrollToUnread();
                        } else {
                            onHistoryEmpty();
                        }
                        viewModel.hasMore = false;
                    } else {
                        ChatFragment.this.oldestMessageId = appGetMessageListResponse.getMessageList(0).getServerMessage().getMessageId();
                        ChatFragment.this.oldestSortId = appGetMessageListResponse.getMessageList(0).getSortId();
                        if (appGetMessageListResponse.getHasNoMore()) viewModel.hasMore = false;
                        for (int n = 0; n < appGetMessageListResponse.getMessageListList().size(); n++) {
                            appendMessage(newMessages, new LocalAppMessageBean(appGetMessageListResponse.getMessageList(n)));
                        }
                        messages.addAll(0, newMessages);

                        // Example: 31 requested and 20 received, with more remaining, asks again
                        // for 11 older than the new cursor.
                        if (viewModel.hasMore && newMessages.size() < needCount) {
                            loadHistoryMessages(ChatFragment.this.oldestMessageId, ChatFragment.this.oldestSortId, needCount - newMessages.size());
                            LogUtils.d("cc-chat", "需要再去拉取一次历史的messageId:" + ChatFragment.this.oldestMessageId + " sortId:" + oldestSortId + " needCount:" + (needCount - newMessages.size()));
                        } else {
                            // Once enough rows are loaded, the oldest row is handed to the view
                            // model if more remain, the adapter is updated, and the list goes to
                            // the first unread message.
                            if (viewModel.hasMore) {
                                LocalAppMessageBean localAppMessageBeanFirst = messages.get(0);
                                viewModel.setOldestMessage(localAppMessageBeanFirst);
                            }
                            adapter.setMessages(messages);
                            scrollToUnread();
                        }
                    }
                } else {
                    // A failed or null reply still shows whatever rows are present.
                    adapter.setMessages(messages);
                    scrollToUnread();
                }
                super.onChanged(appGetMessageListResponse);
                loadingHistory = false;
                // The input bar is shown only after the first load has answered.
                keyboard.getRditView().setVisibility(View.VISIBLE);
            }
        };
    }

    /**
     * Inserts a mention of a user by id unless that user is already among the reminders. The user
     * comes from the local store, or from the server, which is then cached.
     */
    public void mentionUser(String userId) {
        for (int i = 0; i < viewModel.remindUsers.size(); i++) {
            if (userId.equals(viewModel.remindUsers.get(i).getUser().getUserId())) {
                return;
            }
        }
        Windim.User user = SnappyDBUtils.getUserInfoFromLocalDB(hostActivity, userId);
        if (user != null) insertMention(user);
        else {
            ArrayList<String> userIds = new ArrayList<String>() {
                {
                    add(userId);
                }
            };
            new OneTimeObserver<Windim.AppGetUserInfoResponse>(GammaCore.getInstance().appGetUserInfo(userIds), null) {
                @Override
                public void onChanged(Windim.AppGetUserInfoResponse appGetUserInfoResponse) {
                    if (appGetUserInfoResponse == null || appGetUserInfoResponse.getStatus().getCode() != Windim.StatusCode.OK) {
                        // A reply that could not be read (null) has no message to show.
                        if (appGetUserInfoResponse != null) {
                            NoticeUtils.showToast(hostActivity, Util.getResourceStringByStr(hostActivity, appGetUserInfoResponse.getStatus().getMsg()));
                        }
                    } else if (appGetUserInfoResponse.getUserListList() != null && appGetUserInfoResponse.getUserListList().size() > 0) {
                        Windim.User fetchedUser = appGetUserInfoResponse.getUserList(0);
                        insertMention(fetchedUser);
                        SnappyDBUtils.saveUserInfoToLocalDB(hostActivity, fetchedUser);
                    }
                    super.onChanged(appGetUserInfoResponse);
                }
            };
        }

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initChat must run before initPresenters, because loading sessions uses the view model
        // and adapter listeners that initChat sets up.
        initChat();
        initPresenters();
        // When group info should open on start, it opens over the chat. Its badge count is the
        // total unread count minus this session's; for example, 10 − 4 = 6.
        // ImClient.currentSession must be set for this.
        if (ImClient.getInstance().openGroupInfoOnStart) {
            GroupInfoFragment groupInfoFragment = GroupInfoFragment.factory.create(ImClient.getInstance().currentSession, ImClient.getInstance().getTotalUnreadCount() - ImClient.getInstance().currentSession.getUnreadCount(), groupInfoCallback);
            Util.startFragment(hostActivity, this, groupInfoFragment);
        }
    }

    @Override
    public void onClick(View view) {
        // Back clears ImClient's current session before releasing the chat. The bottom back button
        // closes every network fragment through ImClient.
        if (view.getId() == R.id.iv_im_back) {
            ImClient.getInstance().currentSession = null;
            releaseResources();
        } else if (view.getId() == R.id.iv_bottom_back) {
            ImClient.getInstance().finishNetFragments(new GMSdkApi.CallBack() {
                @Override
                public void onResult(boolean result, String message) {

                }
            });
        }
    }

    /**
     * The emoji or function panel changed height, so the newest row is scrolled back into view.
     */
    @Override
    public void onHeightChanged(int h) {
        scrollToBottom();
    }

    @Override
    public void onHeightReset() {
    }

    /**
     * Puts the stored title back 15 seconds after the last typing notice.
     */
    private Runnable restoreTitleTask = new Runnable() {
        @Override
        public void run() {
            updateTitle(title);
        }
    };
    /**
     * Rows restored from LocalMessageCache. onSendResult searches them by cover path to place
     * video results.
     */
    List<LocalAppMessageBean> cachedMessages = new ArrayList<>();
    /**
     * Created when the fragment is constructed, so it posts to the Looper of the thread that
     * constructs the fragment.
     */
    private Handler typingHandler = new Handler();
    /**
     * Sends the stopped state 10 seconds after the last edit and clears typingSent.
     */
    private Runnable typingStopTask = new Runnable() {
        @Override
        public void run() {
            sendTypingState(Windim.TypingState.stopped);
            typingSent = false;
        }
    };
    // scroll to the bottom when the soft keyboard pushes the layout up
    private View.OnLayoutChangeListener layoutChangeListener = new View.OnLayoutChangeListener() {
        @Override
        public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
            // Triggers when the list's bottom rises by more than 15% of the root height. Example:
            // with a 2000 px root, the bottom must move up by more than 300 px. Empty lists are
            // skipped.
            if (oldBottom - bottom > view.getRootView().getHeight() * 0.15 && messages.size() > 0) {
                scrollTrigger.postValue(null);
            }
        }
    };

    /**
     * Sends a typing state for the current session. It does nothing without a GammaCore instance
     * or a session.
     */
    public void sendTypingState(Windim.TypingState typingState) {
        if (GammaCore.getInstance() == null) return;
        if (viewModel.session == null) return;
        GammaCore.getInstance().appTypingState(viewModel.session, typingState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, and the result is wrapped by attachSwipeBack before it is
        // returned.
        View view = View.inflate(hostActivity, R.layout.gamma_sdk_fragment_chat, null);
        initViews(view);
        bindInputViews(view);
        // initViews and bindInputViews run before the arguments are read, because they only set up
        // views and do not need the ids.
        if (getArguments() != null) {
            Windim.AppSession appSession = (Windim.AppSession) getArguments().getSerializable("other_side_appsession");
            if (appSession != null) {
                sessionId = appSession.getServerSession().getSessionId();
                // A group id of 0 means no group. For groups, otherSideId takes the group id, and
                // for one-to-one chats it takes the other user's id.
                groupId = appSession.getServerSession().getGroupId() != 0 ? String.valueOf(appSession.getServerSession().getGroupId()) : "";
                otherSideId = TextUtils.isEmpty(groupId) ? Util.getOtherSideId(appSession.getServerSession()) : groupId;
            } else {
                // Without a serialized session, the ids and the title come from the separate
                // string arguments.
                sessionId = getArguments().getString("session_id");
                groupId = getArguments().getString("group_id");
                otherSideId = TextUtils.isEmpty(groupId) ? getArguments().getString("other_side_id") : groupId;
                title = getArguments().getString("other_side_name");
            }
        }
        return attachSwipeBack(view);
    }

    //输入框以及监听事件
    public void bindInputViews(View view) {
        // The keyboard must be found first, since every later lookup goes through it.
        keyboard = view.findViewById(R.id.ek_bar);
        recordTimeView = keyboard.getRecordView().findViewById(R.id.tv_record_time);
        recordAnimation = (AnimationDrawable) ((ImageView) keyboard.getRecordView().findViewById(R.id.iv_audio_recorder)).getDrawable();

        //限制输入长度
        InputFilter[] filters = {new InputFilter.LengthFilter(600)};
        // Input is capped at 600 characters.
        keyboard.getEtChat().setFilters(filters);
        RemindTextUtil.bindEditText(keyboard.getEtChat());
        // 初始化表情数据并且绑定控件
        List<PageSetAdapter> pageSetAdapters = new ArrayList<>();
        // Two pages are added in order: emoji first, then stickers.
        PageSetAdapter pageSetAdapter = new PageSetAdapter();
        RemindTextUtil.bindEmojiAdapter(pageSetAdapter, hostActivity, emojiListener);
        pageSetAdapters.add(pageSetAdapter);

        pageSetAdapter = new PageSetAdapter();
        RemindTextUtil.bindStickerAdapter(pageSetAdapter, hostActivity, stickerListener);
        pageSetAdapters.add(pageSetAdapter);
        keyboard.setAdapters(pageSetAdapters);
        keyboard.setFuncLayoutListener(this);
        // When the input grows, for example as a new line wraps, the list scrolls back to the
        // newest row.
        keyboard.getEtChat().setOnSizeChangedListener(new EmoticonsEditText.SizeChangedListener() {
            @Override
            public void onSizeChanged(int w, int h, int oldw, int oldh) {
                scrollToBottom();
            }
        });

        // Sends the input as text, first rebuilding the mention list from the final text so that
        // edits after inserting a mention cannot leave stale positions.
        keyboard.getBtnSend().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String content = keyboard.getEtChat().getText().toString();
                if (TextUtils.isEmpty(content)) return;

                // Reminders are first reduced to one per user name, keeping the first. Every
                // "@name " found in the text then gets a reminder. Example: "@Ann hi @Ann " gives
                // entries at 0 and 8, each 5 long.
                List<Windim.RemindUser> remindUserList = new ArrayList<>();
                Map<String, Windim.User> userMap = new HashMap<>();
                for (Windim.RemindUser remindUser : viewModel.remindUsers) {
                    if (!userMap.containsKey(remindUser.getUser().getUserName())) {
                        userMap.put(remindUser.getUser().getUserName(), remindUser.getUser());
                    }
                }

                // recompute mention positions from the final text
                for (Map.Entry<String, Windim.User> entry : userMap.entrySet()) {
                    String keyword = "@" + entry.getKey() + " ";
                    int index = 0;
                    while ((index = content.indexOf(keyword, index)) >= 0) {
                        remindUserList.add(Util.createReminderUser(index, keyword.length(), entry.getValue()));
                        index += keyword.length();
                    }
                }

                // The view model's list is replaced, so mentions that were deleted from the text
                // are not sent.
                viewModel.remindUsers.clear();
                viewModel.remindUsers.addAll(remindUserList);

                sendTextMessage(content);
                keyboard.getEtChat().setText("");
            }
        });

        keyboard.getEtChat().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Typing notices are turned on only when the other side wrote within the last 10
                // seconds. Once on, they stay on.
                if (!ImClient.getInstance().enabled) return;
                if (!typingEnabled) {
                    if (System.currentTimeMillis() / 1000 - lastIncomingTime < 10) {
                        typingEnabled = true;
                    }
                }

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Emptying the input sends the stopped state and clears the mention list. Any
                // other change sends a typing state, once notices are enabled, and updates the
                // mention filter.
                if (!ImClient.getInstance().enabled) return;
                if (s.length() == 0) {
                    sendTypingState(Windim.TypingState.stopped);
                    if (aiteAdapter != null) aiteAdapter.clearUsers();
                } else {
                    if (typingEnabled) {
                        sendTypingState(Windim.TypingState.typing);
                        typingSent = true;
                    }
                    onAiteTextChanged(start, before, count, s);
                    // Handles a single backspace next to or inside a mention. Only the first span
                    // that matches is handled.
                    if (before == 1 && count == 0) {
                        Editable editable = keyboard.getEtChat().getText();
                        int textLength = editable.length();
                        MentionSpan[] mentionSpans = editable.getSpans(0, textLength, MentionSpan.class);
                        if (mentionSpans != null) {
                            for (MentionSpan mentionSpan : mentionSpans) {
                                int spanStart = editable.getSpanStart(mentionSpan);
                                int spanEnd = editable.getSpanEnd(mentionSpan);
                                // Deleting the character right after a user mention deletes the
                                // whole mention and its reminder. Example: backspace on the space
                                // of "@Ann " leaves a span ending at 4, with start 4, so "@Ann" is
                                // removed. A deletion inside a mention only drops the span and
                                // keeps the text.
                                if (spanEnd == start && editable.getSpanFlags(mentionSpan) == Spannable.SPAN_EXCLUSIVE_EXCLUSIVE) {
                                    editable.delete(spanStart, spanEnd);
                                    editable.removeSpan(mentionSpan);
                                    viewModel.removeRemindUser(mentionSpan.getUser());
                                    return;
                                } else if (start >= spanStart && start < spanEnd) {
                                    editable.removeSpan(mentionSpan);
                                    return;
                                }
                            }
                        }
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each edit restarts the 10 second stop timer. An empty input also hides the
                // mention list and clears the reminders.
                if (!ImClient.getInstance().enabled) return;
                // reset timer
                typingHandler.removeCallbacks(typingStopTask);
                typingHandler.postDelayed(typingStopTask, 10 * 1000);

                if (TextUtils.isEmpty(s.toString())) {
                    setAiteListVisibility(View.GONE);
                    viewModel.remindUsers.clear();
                }
            }
        });


        // Type 1 asks for album permissions, and type 0 asks for camera permissions.
        keyboard.getmBtnAlbum().setOnClickListener(new View.OnClickListener() {//打开相册
            @Override
            public void onClick(View v) {
                requestMediaPermission(1);
            }
        });
        keyboard.getmBtnTakePicture().setOnClickListener(new View.OnClickListener() {//拍摄
            @Override
            public void onClick(View v) {
                requestMediaPermission(0);
            }
        });
        // 长按说话
        keyboard.getBtnVoice().setOnTouchListener(new VoiceButtonTouchListener());
    }

    /**
     * Requests the permissions for type 0 (camera) or 1 (album), and opens the matching screen
     * once they are granted. A rationale dialog explains the need, a denial shows a toast, and
     * other types do nothing.
     */
    public void requestMediaPermission(int type) {
        //0：摄像头权限；1：相册权限；
        permissionRequest.requestPermissions(getPermissionsForType(type), new PermissionListener() {
            @Override
            public void onGranted() {
                if (type == 1) {
                    openAlbum();
                } else if (type == 0) {
                    openCamera();
                }
            }

            @Override
            public void onShouldShowRationale(List<String> deniedPermissions) {
                if (!isAdded()) {
                    return;
                }
                String rationale = "";
                switch (type) {
                    case 1:
                        rationale = getResources().getString(R.string.chat_AlbumAuthorize);
                        break;
                    case 0:
                        // For the camera, no second rationale is shown while the permission dialog
                        // is already open.
                        if (permissionDialog != null) {
                            if (permissionDialog.isShowing()) return;
                        }
                        rationale = getResources().getString(R.string.chat_CameraAuthorize);
                        // The message follows the first denied permission. Storage and microphone
                        // get their own texts, and anything else keeps the camera text.
                        if (deniedPermissions.size() > 0) {
                            String firstDenied = deniedPermissions.get(0);
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                                if (Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(firstDenied) || Manifest.permission.READ_MEDIA_IMAGES.equals(firstDenied)) {
                                    rationale = getResources().getString(R.string.chat_StorAuthorize);
                                } else if (Manifest.permission.RECORD_AUDIO.equals(firstDenied)) {
                                    rationale = getResources().getString(R.string.chat_MicAuthorize);
                                }
                            } else {
                                if (Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(firstDenied) || Manifest.permission.READ_EXTERNAL_STORAGE.equals(firstDenied)) {
                                    rationale = getResources().getString(R.string.chat_StorAuthorize);
                                } else if (Manifest.permission.RECORD_AUDIO.equals(firstDenied)) {
                                    rationale = getResources().getString(R.string.chat_MicAuthorize);
                                }
                            }

                        }
                        break;
                    default:
                        return;

                }
                showPermissionDialog(rationale);
            }

            @Override
            public void onDenied(List deniedPermissions) {
                Toast.makeText(hostActivity, R.string.chat_NeedsPermissions, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Lists the permissions for a type: 0 for camera, 1 for album, and an empty array for other
     * values.
     */
    private String[] getPermissionsForType(int type) {
        List<String> permissionsList = new ArrayList<>();
        switch (type) {
            //摄像头权限
            case 0:
                // without storage access, ask for storage first; from API 33 the write permission
                // is never granted, so the media read permission stands for storage there
                if (ContextCompat.checkSelfPermission(hostActivity, Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU
                        ? Manifest.permission.WRITE_EXTERNAL_STORAGE : Manifest.permission.READ_MEDIA_IMAGES)
                        != PackageManager.PERMISSION_GRANTED) {
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
                        permissionsList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                        permissionsList.add(Manifest.permission.READ_EXTERNAL_STORAGE);
                    } else {
                        permissionsList.add(Manifest.permission.READ_MEDIA_IMAGES);
                        permissionsList.add(Manifest.permission.READ_MEDIA_AUDIO);
                        permissionsList.add(Manifest.permission.READ_MEDIA_VIDEO);
                    }
                } else {
                    // Once storage is granted, the camera path asks for camera and microphone, and
                    // on API 33 or higher also for media audio and video.
                    permissionsList.add(Manifest.permission.CAMERA);
                    permissionsList.add(Manifest.permission.RECORD_AUDIO);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        permissionsList.add(Manifest.permission.READ_MEDIA_AUDIO);
                        permissionsList.add(Manifest.permission.READ_MEDIA_VIDEO);
                    }
                }
                break;
            //相册权限
            case 1:
                // Below API 33 the album asks for external storage read and write, and from 33 for
                // the three media read permissions.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
                    permissionsList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    permissionsList.add(Manifest.permission.READ_EXTERNAL_STORAGE);
                } else {
                    permissionsList.add(Manifest.permission.READ_MEDIA_IMAGES);
                    permissionsList.add(Manifest.permission.READ_MEDIA_AUDIO);
                    permissionsList.add(Manifest.permission.READ_MEDIA_VIDEO);
                }
                break;
            default:
                break;
        }

        return permissionsList.toArray(new String[0]);
    }

    /**
     * Opens the multi-select album picker. With swipeEnabled, all media types are offered;
     * otherwise only images. Between 1 and 9 items can be picked, GIFs pass through GifSizeFilter,
     * and results are routed by MIME type like openCamera.
     */
    private void openAlbum() {
        Set<MimeType> mimeTypes = swipeEnabled ? MimeType.ofAll() : MimeType.ofImage();
        boolean exclusive = !swipeEnabled;
        ImagePicker albumPicker = ImagePicker.create(this);
        albumPicker.mimeTypes(mimeTypes, exclusive)
                .setCameraEnabled(true)
                .setCountable(true)
                .addFilter(new GifSizeFilter(320, 320, 5 * 1024 * 1024))
                .setGridSize(getResources().getDimensionPixelSize(R.dimen.grid_expected_size))
                .setMinSelectable(1)
                .setMaxSelectable(9)
                .setShowPreview(true)
                .setPreviewCount(20)
                .setSpanCount(5)
                .setThumbnailScale(0.85f)
                .setRecordEnabled(true)
                .setEngine(new ImageEngine())
                .start();
        // Each returned Uri is sent separately, so picking several items sends several messages in
        // pick order.
        albumPicker.start(new ImagePicker.OnResultCallback() {
            @Override
            public void onResult(ArrayList uriList, ArrayList durationList) {
                for (int i = 0; i < uriList.size(); i++) {
                    String mimeType = FileUtils.getMimeType(FileUtils.getUriFileName(requireActivity(), (Uri) uriList.get(i)));
                    if (mimeType != null && mimeType.contains("video/")) {
                        sendVideoUri((Uri) uriList.get(i), Long.valueOf((String) durationList.get(i)));
                    } else if (mimeType != null && mimeType.contains("image/")) {
                        sendImageUri((Uri) uriList.get(i));
                    }
                }
            }
        });
    }

    /**
     * Shows the record overlay and starts the recorder, the tick and the animation.
     */
    private void startRecording(View v) {
        try {
            keyboard.getRecordView().setVisibility(View.VISIBLE);
            keyboard.getExploayView().setVisibility(View.INVISIBLE);
            recordTimeView.setText(DateUtils.formatElapsedTime(recordSeconds));
            audioRecorder.start();
            // isRecording is set only after start returns, so a failed start never asks
            // stopRecording to stop the recorder.
            isRecording = true;
            recordHandler.post(recordTimerTask);
            keyboard.getBtnVoice().setVisibility(View.INVISIBLE);
            keyboard.getBtnPressDownVoice().setVisibility(View.VISIBLE);
            recordAnimation.start();
        } catch (Exception e) {
            e.printStackTrace();
            v.setPressed(false);
            keyboard.getRecordView().setVisibility(View.GONE);
            keyboard.getExploayView().setVisibility(View.VISIBLE);
            Toast.makeText(hostActivity, R.string.chat_RecordingFail, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Ends the chat: it sends the stopped typing state, clears mentions, releases ImClient,
     * unregisters this fragment for its session, and stops the recording timer and animation.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        sendTypingState(Windim.TypingState.stopped);

        viewModel.remindUsers.clear();
        ImClient.getInstance().release();
        if (viewModel.session != null) {
            String currentSessionId = viewModel.session.getServerSession().getSessionId();
            if (!TextUtils.isEmpty(currentSessionId)) {
                ImClient.getInstance().removeChatFragment(currentSessionId);
            }
            // backToAppObserver is notified only when the chat was not opened as a fragment inside
            // the host app, and only when a session exists.
            if (!ImClient.getInstance().openAsFragment) {
                if (null != ImClient.getInstance().backToAppObserver) {
                    ImClient.getInstance().backToAppObserver.onBack();
                }
            }
        }
        resetRecordTimer();
        recordAnimation.stop();
    }

}
