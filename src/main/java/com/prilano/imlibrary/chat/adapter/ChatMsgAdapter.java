/*
 * Backs the chat message RecyclerView. Each LocalAppMessageBean in messageList is mapped to a view
 * type from its server message type, inflated into one of the nested holders, and bound on the own
 * or the peer side depending on whether its sender id matches ImClient.userId. Holders send clicks
 * and long clicks back into adapter methods that open the picture viewer or the video player, show
 * a copy/download/report popup, mention a sender, or confirm a resend through the ChatFragment.
 * Voice playback goes through the shared AudioPlayerManager, and the player callbacks and row
 * rebinds keep isPlaying, playingMessageId and playingMessage in step. Binds that carry a payload
 * only refresh the remind text and the send status.
 */
package com.prilano.imlibrary.chat.adapter;

import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.prilano.imlibrary.R;
import com.prilano.imlibrary.chat.activity.vm.YsServiceVM;
import com.prilano.imlibrary.chat.base.CameraConstants;
import com.prilano.imlibrary.chat.bean.LocalAppMessageBean;
import com.prilano.imlibrary.chat.bean.VideoInfoBean;
import com.prilano.imlibrary.chat.fragment.ChatFragment;
import com.prilano.imlibrary.chat.fragment.ShowBigPicFragment;
import com.prilano.imlibrary.chat.fragment.VideoPlayFragment;
import com.prilano.imlibrary.chat.utils.IMGlideImageUtils;
import com.prilano.imlibrary.chat.utils.ImageLoadUtil;
import com.prilano.imlibrary.chat.utils.LogUtils;
import com.prilano.imlibrary.chat.utils.NoticeUtils;
import com.prilano.imlibrary.chat.utils.Util;
import com.prilano.imlibrary.chat.utils.permission.PermissionListener;
import com.prilano.imlibrary.chat.utils.permission.PermissionRequest;
import com.prilano.imlibrary.chat.view.ConfirmDialog;
import com.prilano.imlibrary.chat.view.MaskImageView;
import com.prilano.imlibrary.databinding.GammaSdkItemChatMsgVoiceBinding;
import com.google.protobuf.ByteString;
import com.google.protobuf.InvalidProtocolBufferException;

import audio.AudioPlayListener;
import audio.AudioPlayerManager;
import app.config.ImClient;
import helper.ChatHelper;
import remind.RemindTextUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import windim.Windim;
import windim.Windim.AppMessage;
import windim.Windim.Sticker;
import windim.Windim.User;

/**
 * messageList must be set through setMessages before any row is bound, because getItemViewType and
 * onBindViewHolder index it without a null check; getItemCount returns 0 while it is null, so
 * nothing is bound until then.
 */
public class ChatMsgAdapter extends RecyclerView.Adapter<ChatMsgAdapter.ViewHolder> {
    /**
     * List handed to ImageLoadUtil.getSizeWidthHeight2 for the main picture views, while the clone
     * views pass null instead; getImagePaths leaves out any path this list contains.
     */
    public ArrayList missingImagePaths = new ArrayList();
    /**
     * Set to true by showBigPic and showVideoContainer and set back to false by clearSelect. While
     * it is true, payload binds leave the picture clone overlays and the video empty layouts
     * visible.
     */
    public boolean selectMode;
    /**
     * Adapter position of the row that last opened the picture viewer or the video player;
     * clearSelect rebinds this position.
     */
    public int selectedPosition;
    /**
     * Maps a video cover path to a VideoInfoBean holding duration and rotation. onBindViewHolder
     * fills it when it probes a video file, and startVideo reads the rotation from it.
     */
    public HashMap videoInfoCache = new HashMap();
    /**
     * getVideoDuration checks this map first, so an entry here takes precedence over the cached
     * VideoInfoBean duration.
     */
    public HashMap durationMap = new HashMap();
    /**
     * Chosen in initChatHelper, which the constructor calls.
     */
    public ChatHelper chatHelper;
    /**
     * The view that was tapped to open the viewer or player: the own or peer MaskImageView in
     * showBigPic, or the video content layout in showVideoContainer.
     */
    public View pressedView;
    /**
     * Read only by bindMessageTime, which uses its previousMessage and hasPreviousMessage to
     * decide the time label of row 0.
     */
    public final YsServiceVM viewModel;
    /**
     * setMessages stores the list it is given, not a copy, so any later change to that list must
     * be followed by a notify call.
     */
    public List<LocalAppMessageBean> messageList;
    private ChatFragment chatFragment;
    /**
     * Built once from the fragment's activity. It is reused to request storage permission before
     * voice playback and to pass to the picture and video download helpers.
     */
    private PermissionRequest permissionRequest;
    /**
     * Decides whether avatar long clicks are attached to mention the sender. It is read on each
     * bind, so a change through setLongClickEnabled only affects rows bound afterwards.
     */
    private boolean longClickEnabled = false;
    /**
     * Becomes true when the player's onStart reports the uri this adapter last requested. It
     * becomes false on onComplete or onError for that uri, or when resetPlaying runs.
     */
    private boolean isPlaying = false;
    /**
     * Server message id of the voice row whose animation was started; -1 means none.
     * setVoiceAnimation with reset true puts it back to -1.
     */
    private long playingMessageId = -1;
    /**
     * The time last used by bindMessageTime: the local time when it is positive, else the server
     * timestamp.
     */
    private long bindTime;
    /**
     * Message whose file playVoice last started. It tells a second tap on the same voice message,
     * which stops playback, apart from a tap on a different one, which switches playback.
     */
    private AppMessage playingMessage;

    /**
     * getActivity() must be non-null here, because the PermissionRequest and possibly a new
     * ChatHelper are built from it, so the adapter has to be created while the fragment is
     * attached.
     */
    public ChatMsgAdapter(ChatFragment chatFragment, YsServiceVM viewModel) {
        this.chatFragment = chatFragment;
        this.viewModel = viewModel;
        permissionRequest = new PermissionRequest(chatFragment.getActivity());

        initChatHelper();
    }

    /**
     * A null list is ignored and the current list is kept. Nothing is notified here, so the caller
     * has to call a notify method afterwards for the RecyclerView to show the new list.
     */
    public void setMessages(List messages) {
        if (messages == null) return;
        this.messageList = messages;
    }

    /**
     * Toggles playback. If something is playing, it is stopped and the given image view gets its
     * static animation list back; if the playing file is this message's file, the method returns
     * there with playingMessage cleared. Otherwise this message's file is started and remembered.
     * A message with an empty local path does nothing at all.
     */
    private void playVoice(LocalAppMessageBean msg, ImageView imageView, Boolean isSelf) {
        String mediaLocalPath = msg.appMessage.getMediaLocalPath();
        if (TextUtils.isEmpty(mediaLocalPath)) {
            return;
        }
        // getPlayer() is checked for null before isPlaying() is called on it, so a tap with no
        // player yet goes straight to playAudio.
        if ((AudioPlayerManager.getInstance().getPlayer() != null) && AudioPlayerManager.getInstance().getPlayer().isPlaying()) {
            //消息列表有音频播放
            AudioPlayerManager.getInstance().stop();
            //重置上一个播放
            setVoiceAnimation(true, imageView, isSelf);
            // The match is made on local file paths, not message ids, so two messages that point
            // at the same file count as the same entry and the second tap stops playback.
            if ((playingMessage != null) && (playingMessage.getMediaLocalPath().equals(mediaLocalPath))) {
                // 点击的是同一个条目中止播放
                playingMessage = null;
                return;
            }
        }
        // playingMessage is recorded right after the request, but isPlaying only changes later,
        // when the listener's onStart reports this same uri.
        playAudio(Uri.fromFile(new File(mediaLocalPath)));
        playingMessage = msg.appMessage;
    }

    /**
     * Shows the sticker image in stickerView, or falls back to text in textView. The text is the
     * sticker's alt text when no bitmap is found for it, or the list_StickerEmoji string when the
     * content does not parse as a Sticker. Every branch sets both views' visibility, so a recycled
     * row does not keep the layout of an earlier branch.
     */
    private void bindSticker(MaskImageView stickerView, TextView textView, ByteString content) {
        try {
            stickerView.setVisibility(View.VISIBLE);
            textView.setVisibility(View.GONE);

            //这里本地找不到图时，处理ps对sticker解析出错
            Sticker sticker = Windim.Sticker.parseFrom(content);
            // The bitmap is looked up by the package name and the sticker id joined with an
            // underscore; for example package "p" and id 7 give the name "p_7".
            Bitmap bitmapByName = Util.getBitmapByName(sticker.getPackageName() + "_" + sticker.getStickerId(), chatFragment.getActivity());
            if (bitmapByName == null) {
                stickerView.setVisibility(View.GONE);
                textView.setVisibility(View.VISIBLE);
                // When ImClient.language is "EN" the English alt text is used, and otherwise the
                // default alt text. In either case an empty alt falls back to the list_Sticker
                // string.
                String alt = ImClient.language.equals("EN") ? (!TextUtils.isEmpty(sticker.getAltEn()) ? sticker.getAltEn() : chatFragment.getString(R.string.list_Sticker)) : (!TextUtils.isEmpty(sticker.getAlt()) ? sticker.getAlt() : chatFragment.getString(R.string.list_Sticker));
                textView.setText(alt);
            } else stickerView.setImageBitmap(bitmapByName);
        } catch (InvalidProtocolBufferException e) {
            // On a parse failure no image can be shown, so the row switches to the text view with
            // a generic label.
            e.printStackTrace();
            stickerView.setVisibility(View.GONE);
            textView.setVisibility(View.VISIBLE);
            textView.setText(chatFragment.getString(R.string.list_StickerEmoji));
        }
    }

    /**
     * Forwards the sender id to the observer registered on ImClient; with no observer set, the tap
     * does nothing.
     */
    private void onAvatarClick(String senderId) {
        if (ImClient.getInstance().userDetailObserver != null)
            ImClient.getInstance().userDetailObserver.onClick(senderId);
    }

    /**
     * The rotation comes from videoInfoCache under the cover path. If the video was never probed
     * successfully, nothing is cached and getRotation returns 90.
     */
    private void startVideo(String videoPath, String videoCoverPath) {
        VideoPlayFragment fragment = VideoPlayFragment.newInstance(getRotation(((VideoInfoBean) videoInfoCache.get(videoCoverPath))), videoPath, videoCoverPath);
        Util.startFragment(chatFragment.requireActivity(), chatFragment, fragment);
    }

    /**
     * Enters select mode at this position, shows the clone image over whichever side was tapped,
     * records that view as pressedView, and opens ShowBigPicFragment with every viewable image
     * path and the index of the tapped one. The clone stays visible until a payload bind runs
     * while selectMode is false.
     */
    private void showBigPic(boolean isOurSide, int position, MaskImageView picView, MaskImageView fromPicView, MaskImageView picCloneView, MaskImageView fromPicCloneView) {
        enterSelectMode(position);

        ArrayList imagePaths = getImagePaths();

        // isOurSide picks the own-side pair; otherwise the peer-side pair is used. The holder
        // passes all four views, so this choice is the only thing that decides the side.
        MaskImageView pressView = isOurSide ? picView : fromPicView;
        MaskImageView maskImageCloneView = isOurSide ? picCloneView : fromPicCloneView;

        maskImageCloneView.setVisibility(View.VISIBLE);
        pressedView = pressView;

        // countImagesBefore turns the adapter position into an index in imagePaths, because that
        // list holds only image paths and skips every other row.
        ShowBigPicFragment fragment = ShowBigPicFragment.newInstance(imagePaths, countImagesBefore(position, imagePaths));
        Util.startFragment(chatFragment.getActivity(), chatFragment, fragment);
    }

    /**
     * Replaces the view's background with the left or right animation list for its side. With
     * reset true it also clears playingMessageId, so no row counts as playing after that.
     */
    private void setVoiceAnimation(boolean reset, ImageView imageView, boolean isSelf) {
        if (reset) {
            playingMessageId = -1;
        }
        imageView.setBackground(null);
        imageView.setBackgroundResource(isSelf ? R.drawable.audio_animation_right_list : R.drawable.audio_animation_left_list);
    }

    private void enterSelectMode(int position) {
        selectMode = true;
        selectedPosition = position;
    }

    /**
     * Scans the list linearly for the row whose server message id equals playingMessageId. It
     * returns -1 when no row matches.
     */
    private int findPlayingPosition() {
        for (int i = 0; i < messageList.size(); i++) {
            LocalAppMessageBean appMessageBean = messageList.get(i);
            if (appMessageBean.appMessage.getServerMessage().getMessageId() == playingMessageId) {
                return i;
            }
        }
        return -1;
    }

    /**
     * A positive localMessageSendType overrides the server status: the status icon is shown and
     * the spinner hidden. Otherwise the spinner shows only while the status is SENDING and the
     * icon only on SEND_FAILED; every other status hides both. A click on the icon leads to
     * confirmResend.
     */
    private void bindSendStatus(int localMessageSendType, ImageView sendStatusIcon, ProgressBar sendProgress, Windim.AppMessage.Status status) {
        if (localMessageSendType > 0) {
            sendStatusIcon.setVisibility(View.VISIBLE);
            sendProgress.setVisibility(View.INVISIBLE);
        } else {
            sendProgress.setVisibility(status == Windim.AppMessage.Status.SENDING ? View.VISIBLE : View.INVISIBLE);
            sendStatusIcon.setVisibility(status == Windim.AppMessage.Status.SEND_FAILED ? View.VISIBLE : View.INVISIBLE);
        }
    }

    /**
     * Enters select mode, reveals emptyLayout over the tapped video, records msgContentLayout as
     * pressedView, and plays the message's local file together with its cover path.
     */
    private void showVideoContainer(int position, LinearLayout emptyLayout, LinearLayout msgContentLayout) {
        enterSelectMode(position);
        emptyLayout.setVisibility(View.VISIBLE);
        pressedView = msgContentLayout;
        startVideo(messageList.get(position).appMessage.getMediaLocalPath(), messageList.get(position).appMessage.getVideoCoverLocalPath());
    }

    /**
     * Binds the time label the same way as the other rows, then formats the string resource resId
     * with the user name parsed from the message content. If the content does not parse as a User,
     * the content view keeps whatever text it already had.
     */
    private void bindTipMessage(int position, TextView timeView, TextView contentView, int resId) {
        bindMessageTime(position, timeView);
        try {
            User user = Windim.User.parseFrom(messageList.get(position).appMessage.getServerMessage().getContent());
            contentView.setText(chatFragment.getString(resId, user.getUserName()));
        } catch (InvalidProtocolBufferException e) {
            e.printStackTrace();
        }
    }

    /**
     * Called on bind. The row of the playing message restarts its animation only while isPlaying
     * is true. Every other row gets its static list back, and the playing row whose playback has
     * ended also clears playingMessageId through the reset flag.
     */
    private void animateVoice(long messageId, ImageView imageView, boolean isSelf) {
        // The cast needs the image view's background to already be an AnimationDrawable, as
        // setVoiceAnimation leaves it.
        AnimationDrawable background = ((AnimationDrawable) imageView.getBackground());
        if (messageId == playingMessageId && isPlaying) {
            background.start();
        } else {
            setVoiceAnimation(messageId == playingMessageId, imageView, isSelf);
        }
    }

    /**
     * Each listener keeps the uri it was created for and compares it with the uri each callback
     * reports, so callbacks for any other uri change no state.
     */
    private void playAudio(Uri audioUri) {
        AudioPlayerManager.getInstance().play(chatFragment.getActivity(), audioUri, new AudioPlayListener() {
            @Override
            public void onStart(Uri uri) {
                if (audioUri.equals(uri)) {
                    // The media player observer on ImClient, if one is set, is told about the
                    // start only after the uri check has passed.
                    isPlaying = true;
                    if (ImClient.getInstance().mediaPlayerObserver != null)
                        ImClient.getInstance().mediaPlayerObserver.onStart();
                }
            }

            @Override
            public void onComplete(Uri uri) {
                onPlaybackStopped(audioUri, uri);
            }

            @Override
            public void onError(Uri uri) {
                onPlaybackStopped(audioUri, uri);
            }
        });
    }

    /**
     * requestedUri is the one this adapter requested and reportedUri the one reported. The playing
     * row is rebound so animateVoice can reset its drawable.
     */
    private void onPlaybackStopped(Uri requestedUri, Uri reportedUri) {
        // Completion and error are handled the same way. isPlaying goes false and the row found by
        // findPlayingPosition is rebound, and its animateVoice then also clears playingMessageId.
        // The ImClient observer, if set, is told the playback stopped.
        if (requestedUri.equals(reportedUri)) {
            isPlaying = false;
            notifyItemChanged(findPlayingPosition());
            if (ImClient.getInstance().mediaPlayerObserver != null)
                ImClient.getInstance().mediaPlayerObserver.onStop();
        }
    }

    /**
     * The width is 60 dp plus the given width, which is in pixels already. For example, 75 at
     * density 3 gives 255 px.
     */
    private void setBubbleWidth(View view, Long extraWidth) {
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        // extraWidth comes from the voice bind as maxWidth * duration / 120, so a bubble is never
        // narrower than 60 dp.
        layoutParams.width = Util.dpToPxI(chatFragment.getActivity(), 60) + extraWidth.intValue();
        view.setLayoutParams(layoutParams);
    }

    /**
     * Runs right after playVoice on a tap. If isPlaying is already true at that moment, the tapped
     * row becomes the playing one and its animation starts. Otherwise the row's drawable is reset
     * and playingMessageId is cleared.
     */
    private void startVoiceAnimation(ImageView imageView, long messageId, Boolean isSelf) {
        if (isPlaying) {
            playingMessageId = messageId;
            ((AnimationDrawable) imageView.getBackground()).start();
        } else {
            setVoiceAnimation(true, imageView, isSelf);
        }
    }

    /**
     * Both duration labels show the same text: storedDuration when it is at least 1, otherwise
     * getVideoDuration, divided by 1000 and formatted by DateUtils.formatElapsedTime. For example
     * 65000 gives 65 seconds, shown as 01:05, and the 10000 fallback shows 00:10. The cover is
     * loaded into both the normal and the empty picture views.
     */
    private void bindVideoInfo(TextView durationView, TextView emptyDurationView, ImageView picView, ImageView emptyPicView, String coverPath, VideoInfoBean videoInfoBean, Long storedDuration, IMGlideImageUtils.NoImgDefaultRolesType rolesType) {
        durationView.setText(DateUtils.formatElapsedTime((storedDuration < 1 ? getVideoDuration(videoInfoBean, coverPath) : storedDuration) / 1000));
        emptyDurationView.setText(DateUtils.formatElapsedTime((storedDuration < 1 ? getVideoDuration(videoInfoBean, coverPath) : storedDuration) / 1000));
        ImageLoadUtil.getSizeWidthHeight(chatFragment.getActivity(), coverPath, picView, null, rolesType);
        ImageLoadUtil.getSizeWidthHeight(chatFragment.getActivity(), coverPath, emptyPicView, null, rolesType);
    }

    /**
     * Only own-side rows pass real flags; peer rows pass all false, which hides the view.
     * Blacklist takes precedence over sensitive content, and sensitive content over blocked. For
     * example, blocked and sensitive both true shows chat_SendSensitive.
     */
    private void bindBlackRemind(TextView blackRemindView, boolean isBlocked, boolean includeSensitive, boolean inBlacklist) {
        blackRemindView.setVisibility(isBlocked || includeSensitive || inBlacklist ? View.VISIBLE : View.GONE);
        String remind;
        if (inBlacklist) remind = blackRemindView.getContext().getString(R.string.chat_BlacklistJoIn);
        else if (includeSensitive)
            remind = blackRemindView.getContext().getString(R.string.chat_SendSensitive);
        else remind = isBlocked ? blackRemindView.getContext().getString(R.string.chat_SendForbid) : "";
        blackRemindView.setText(remind);
    }

    /**
     * Shows a small menu above anchorView. Its first button reads Download for pictures and videos
     * and Copy for text, and the report button, divider and arrow appear only for peer messages
     * (isLeft). For TEXT, text is the string copied to the clipboard; for PICTURE and VIDEO it is
     * the local media path given to the download helper.
     */
    public void showPopup(AppMessage appMessage, View anchorView, boolean isLeft, String text, LongClickType longClickType) {
        View contentView = LayoutInflater.from(chatFragment.getActivity()).inflate(R.layout.gamma_sdk_layout_paster, null);
        int height = (int) Util.dpToPx(chatFragment.getActivity(), 35);
        // width is never given to the PopupWindow, which wraps its content; it is only used to
        // centre the popup over the anchor. It is larger for peer messages because the report
        // button and divider are shown there.
        int width = (int) Util.dpToPx(chatFragment.getActivity(), isLeft ? 90 : 57);

        PopupWindow popup = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, height);

        ImageView ivArrow = contentView.findViewById(R.id.iv_arrow);
        TextView copyTv = contentView.findViewById(R.id.tv_copy);
        TextView reportTv = contentView.findViewById(R.id.tv_report);
        ImageView line = contentView.findViewById(R.id.line);

        reportTv.setVisibility(isLeft ? View.VISIBLE : View.GONE);
        line.setVisibility(isLeft ? View.VISIBLE : View.GONE);
        ivArrow.setVisibility(isLeft ? View.VISIBLE : View.GONE);

        copyTv.setText((longClickType == LongClickType.PICTURE || longClickType == LongClickType.VIDEO) ? chatFragment.getString(R.string.chat_Download) : chatFragment.getString(R.string.chat_Copy));
        // 设置好参数之后再show
        popup.setFocusable(true);
        // With focusable and outside-touchable both on, a touch outside the popup dismisses it.
        popup.setOutsideTouchable(true);
        copyTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popup.dismiss();
                if (longClickType == LongClickType.PICTURE) {
                    // Picture and video downloads receive the fragment and the adapter's shared
                    // PermissionRequest along with the path.
                    Util.downLoadPic(chatFragment, permissionRequest, text);
                } else if (longClickType == LongClickType.VIDEO) {
                    Util.downLoadVideo(chatFragment, permissionRequest, text);
                } else {
                    // The copied text is the argument given to showPopup, which callers take from
                    // the view as it is displayed.
                    Util.clipboard(chatFragment.getActivity(), text);
                    NoticeUtils.showToast(chatFragment.getActivity(), R.string.list_CopySucceeded);
                    if (popup.isShowing()) {
                        popup.dismiss();
                    }
                }
            }
        });

        reportTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popup.dismiss();
                // The report passes the whole AppMessage to ImClient, not the displayed text.
                ImClient.getInstance().reportMessage(chatFragment.getActivity(), appMessage);
                if (popup.isShowing()) {
                    popup.dismiss();
                }
            }
        });
        // showAsDropDown places the popup at the anchor's bottom-left corner, and these offsets
        // centre it and lift it above the anchor. For example, an anchor 200 x 120 px at density 3
        // gives height 105 and, for a peer message, width 270. That makes x = 100 - 135 = -35 and
        // y = -(120 + 105 + 20) = -245, so the popup's bottom edge sits 20 px above the anchor's
        // top.
        popup.showAsDropDown(anchorView, anchorView.getMeasuredWidth() / 2 - width / 2, -(anchorView.getMeasuredHeight() + height + 20));
    }

    public void setLongClickEnabled(boolean enabled) {
        // Only rows bound after this call pick up the new value.
        longClickEnabled = enabled;
    }

    public boolean isSelf(int position) {
        // A row is on the own side exactly when its sender id equals ImClient.userId.
        return messageList.get(position).appMessage.getServerMessage().getSenderId().equals(ImClient.userId);
    }

    /**
     * Only IMAGE messages with a local path are returned, in list order, minus any path already in
     * missingImagePaths. Duplicate paths are kept.
     */
    public ArrayList getImagePaths() {
        ArrayList imagePaths = new ArrayList<>();
        for (LocalAppMessageBean item : messageList) {
            if ((item.appMessage.getServerMessage().getType() == Windim.MessageType.IMAGE) && (!TextUtils.isEmpty(item.appMessage.getMediaLocalPath()))) {
                LogUtils.d("cc-chat", "getMediaLocalPath =" + item.appMessage.getMediaLocalPath());
                if (!missingImagePaths.contains(item.appMessage.getMediaLocalPath())) {
                    imagePaths.add(item.appMessage.getMediaLocalPath());
                }
            }
        }
        return imagePaths;
    }

    /**
     * Turns select mode off and rebinds the selected row with no payload, so the full
     * onBindViewHolder runs for it.
     */
    public void clearSelect() {
        selectMode = false;
        notifyItemChanged(selectedPosition);
    }

    /**
     * A helper registered on ImClient takes precedence over a new ChatHelper.
     */
    public void initChatHelper() {
        chatHelper = ImClient.getInstance().chatHelper != null ? ImClient.getInstance().chatHelper : new ChatHelper(chatFragment.getActivity());
    }

    /**
     * Stops the shared AudioPlayerManager; isPlaying and the row animations are not changed here.
     */
    public void stopPlayer() {
        AudioPlayerManager.getInstance().stop();
    }

    /**
     * Returns 90 when there is no cached info for the video. Otherwise it returns the cached
     * rotation, which the bind sets to 0 or 90.
     */
    public float getRotation(VideoInfoBean videoInfoBean) {
        return videoInfoBean == null ? 90 : videoInfoBean.rotation;
    }

    /**
     * Converts an adapter position into an index in paths by counting earlier messages whose local
     * path is non-empty and found in paths. For example, with rows [image a, text with no path,
     * image b left out, image c] and paths [a, c], position 3 counts only a and gives 1, the index
     * of c. Duplicate paths are counted each time they occur, which matches getImagePaths keeping
     * duplicates. A null list returns the position unchanged.
     */
    public int countImagesBefore(int position, ArrayList paths) {
        if (paths != null) {
            int count = 0;
            for (int i = 0; i < position; i++)
                if (!TextUtils.isEmpty(messageList.get(i).appMessage.getMediaLocalPath())) {
                    if (paths.contains(messageList.get(i).appMessage.getMediaLocalPath()))
                        count++;
                }
            return count;
        }
        return position;
    }

    /**
     * Maps a protobuf message type to its enum number, which onCreateViewHolder switches on.
     * UNRECOGNIZED is caught first because protobuf's getNumber throws for it; it gives -1 and so
     * the default holder.
     */
    public int getViewType(Windim.MessageType type) {
        switch (type) {
            case UNRECOGNIZED:
                return -1;
            default:
                return type.getNumber();
        }
    }

    /**
     * Checks durationMap under the given path first. If there is no entry and no VideoInfoBean, it
     * returns the 10000 fallback; otherwise it returns the bean's probed duration.
     */
    public long getVideoDuration(VideoInfoBean videoInfoBean, String videoPath) {
        if (durationMap.get(videoPath) != null) {
            return (long) durationMap.get(videoPath);
        } else if (videoInfoBean == null) {
            return 10000;
        } else {
            return videoInfoBean.duration;
        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The cases are getViewType's enum numbers. Any other number, including -1 for
        // unrecognized or locally inserted messages, gets the plain default layout, which
        // onBindViewHolder leaves unbound.
        switch (viewType) {
            case 0:
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.gamma_sdk_item_chat_msg, parent, false);
                return new TxtHolder(view);
            case 1:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.gamma_sdk_item_chat_msg_pic, parent, false);
                return new PicHolder(view);
            case 2:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.gamma_sdk_item_chat_msg_video, parent, false);
                return new VideoHolder(view);
            case 5:
                // Voice rows are inflated with data binding, so VoiceHolder reaches its views
                // through the generated binding instead of findViewById.
                GammaSdkItemChatMsgVoiceBinding binding = DataBindingUtil.inflate(LayoutInflater.from(parent.getContext()), R.layout.gamma_sdk_item_chat_msg_voice, parent, false);
                return new VoiceHolder(binding);
            case 6:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.gamma_sdk_item_chat_sticker, parent, false);
                return new StickerHolder(view);
            // 101 and 102 inflate the same tips layout. Only the holder class differs, and
            // onBindViewHolder picks the join or the leave string from that class.
            case 101:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.gamma_sdk_item_chat_text_tips, parent, false);
                return new TipsHolder(view);
            case 102:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.gamma_sdk_item_chat_text_tips, parent, false);
                return new TipsHolderLeave(view);
            default:
                return new DefaultHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.gamma_sdk_item_chat_default, parent, false));
        }
    }

    /**
     * Clears the adapter's playing state before a new tap. It does nothing when nothing is
     * playing; otherwise it sets isPlaying to false and rebinds the old row so its animation
     * resets. The player itself is not stopped here; playVoice does that.
     */
    public void resetPlaying() {
        if (!isPlaying) {
            return;
        }
        isPlaying = false;
        notifyItemChanged(findPlayingPosition());
    }

    /**
     * Shows the time label only when this message is at least 60,000 (one minute in milliseconds)
     * after the message above it; for example, 45,000 apart hides the label and 90,000 apart shows
     * it. Row 0 is compared with viewModel.previousMessage when hasPreviousMessage is set, and
     * previousMessage is then cleared, so later binds of row 0 always show the time. With no
     * earlier message, the label is shown.
     */
    public void bindMessageTime(int position, TextView timeView) {
        bindTime = messageList.get(position).localTime > 0 ? messageList.get(position).localTime : messageList.get(position).appMessage.getServerMessage().getTimestamp();
        if (position > 0) {
            // The message above is read with the same rule: its local time when positive, else its
            // server timestamp.
            long last = messageList.get(position - 1).localTime > 0 ? messageList.get(position - 1).localTime : messageList.get(position - 1).appMessage.getServerMessage().getTimestamp();
            if (bindTime - last < 1 * 60 * 1000) {
                timeView.setVisibility(View.GONE);
                return;
            }
        } else {
            if (viewModel.previousMessage != null && viewModel.hasPreviousMessage) {
                long first = viewModel.previousMessage.localTime > 0 ? viewModel.previousMessage.localTime : viewModel.previousMessage.appMessage.getServerMessage().getTimestamp();
                if (bindTime - first < 1 * 60 * 1000) {
                    timeView.setVisibility(View.GONE);
                } else {
                    timeView.setVisibility(View.VISIBLE);
                    timeView.setText(Util.formatTimeForMessage(chatFragment.getActivity(), bindTime));
                }
                viewModel.previousMessage = null;
                return;
            }
        }
        timeView.setVisibility(View.VISIBLE);
        timeView.setText(Util.formatTimeForMessage(chatFragment.getActivity(), bindTime));
    }

    /**
     * Sensitive or blocked messages cannot be resent, so the tap is ignored for them. Otherwise a
     * dialog asks first. The message is looked up by position only when the user confirms, so
     * whatever entry sits at that position at that moment is resent.
     */
    public void confirmResend(Fragment fragment, int position) {
        if (messageList.get(position).appMessage.getIncludeSensitive() || messageList.get(position).appMessage.getIsBlocked()) {
            return;
        }
        ConfirmDialog dialog = new ConfirmDialog(fragment.getActivity(), true, new ConfirmDialog.OnConfirmListener() {
            @Override
            public void onConfirm() {
                // Only a ChatFragment can resend; for any other fragment, confirming does nothing.
                if (fragment instanceof ChatFragment) {
                    ((ChatFragment) fragment).resendMessage(messageList.get(position).appMessage);
                }
            }
        });
        dialog.show();
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContent("", fragment.getString(R.string.chat_ResendTip), fragment.getString(R.string.chat_Resend), fragment.getString(R.string.friend_Cancel));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // The three remind flags are read once here and passed to bindBlackRemind for own-side
        // rows only.
        LocalAppMessageBean item = messageList.get(position);
        boolean isBlocked = item.appMessage.getIsBlocked();
        boolean includeSensitive = item.appMessage.getIncludeSensitive();
        boolean inBlacklist = item.appMessage.getInBlacklist();

        // Every holder type sets the visibility of both sides' views on each bind, because a
        // recycled holder of one type can carry an own message one time and a peer message the
        // next.
        if (holder instanceof TxtHolder) {
            TxtHolder txtHolder = (TxtHolder) holder;
            bindMessageTime(position, txtHolder.timeView);
            if (isSelf(position)) {
                Util.showMyAvatar(chatFragment.getActivity(), txtHolder.userAvatar, txtHolder.userAvatarFrame, txtHolder.meName);
                Util.setViewVisibility(View.GONE, txtHolder.receiverAvatar, txtHolder.receiverAvatarFrame, txtHolder.otherSideName);
                bindBlackRemind(txtHolder.blackRemindView, isBlocked, includeSensitive, inBlacklist);

                txtHolder.contentLayout.setVisibility(View.GONE);
                txtHolder.userPostLayout.setVisibility(View.VISIBLE);
                // Util converts the content bytes to a string before the JSON check.
                String messageText = Util.protoBufByteStringToStr(item.appMessage.getServerMessage().getContent());
                // Own text containing both words is treated as JSON whose "content" is itself a
                // JSON string with a "text" field. For example,
                // {"type":..,"content":"{\"text\":\"hi\"}"} shows "hi". If parsing fails, the text
                // is shown as it is.
                if (messageText.contains("type") && messageText.contains("content")) {
                    try {
                        JSONObject jsonObject = new JSONObject(messageText);
                        String content = jsonObject.optString("content");
                        JSONObject contentObject = new JSONObject(content);
                        String text = contentObject.optString("text");
                        SpannableString spannableStringBuilder = Util.getSpannableStringBuilder(item.appMessage.getServerMessage().getRemindUsersList(), text);
                        txtHolder.userPostView.setText(spannableStringBuilder);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        RemindTextUtil.bindRemindText(true, item.appMessage.getServerMessage().getRemindUsersList(), txtHolder.userPostView, messageText);
                    }
                } else {
                    RemindTextUtil.bindRemindText(true, item.appMessage.getServerMessage().getRemindUsersList(), txtHolder.userPostView, messageText);
                }

                // The long click copies the text as it is displayed, read from the view when the
                // long click happens.
                txtHolder.userPostLayout.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        showPopup(item.appMessage, txtHolder.userPostLayout, false, txtHolder.userPostView.getText().toString(), LongClickType.TEXT);
                        return true;
                    }
                });
                bindSendStatus(item.localMessageSendType, txtHolder.sendStatusIcon, txtHolder.sendProgress, item.appMessage.getStatus());
            } else {
                txtHolder.contentLayout.setVisibility(View.VISIBLE);
                txtHolder.userPostLayout.setVisibility(View.GONE);
                // Clearing any earlier Glide request on the recycled avatar view stops an old load
                // from landing after the new peer avatar is requested.
                Glide.with(txtHolder.receiverAvatar.getContext()).clear(txtHolder.receiverAvatar);
                Util.showPeerAvatar(chatFragment.getActivity(), txtHolder.receiverAvatar, txtHolder.receiverAvatarFrame, txtHolder.otherSideName, item.appMessage.getServerMessage().getSenderId());
                bindBlackRemind(txtHolder.blackRemindView, false, false, false);
                txtHolder.otherSideName.setVisibility(View.VISIBLE);
                txtHolder.meName.setVisibility(View.GONE);
                txtHolder.userAvatar.setVisibility(View.GONE);
                txtHolder.userAvatarFrame.setVisibility(View.GONE);
                // When isTransfer is set, the translated message's content is shown with the
                // translated icon; otherwise the original content is shown with the origin icon.
                // Tapping the icon calls chatFragment.resendLocalMessage with this row's bean.
                if (item.isTransfer) {
                    txtHolder.translationIcon.setImageResource(R.drawable.icon_translation);
                    RemindTextUtil.bindRemindText(true, item.appMessage.getServerMessage().getRemindUsersList(), txtHolder.contentView, Util.protoBufByteStringToStr(item.transferAppMessage.getServerMessage().getContent()));
                } else {
                    txtHolder.translationIcon.setImageResource(R.drawable.icon_translation_origin);
                    RemindTextUtil.bindRemindText(true, item.appMessage.getServerMessage().getRemindUsersList(), txtHolder.contentView, Util.protoBufByteStringToStr(item.appMessage.getServerMessage().getContent()));
                }

                // With long click enabled, a long press on the peer avatar or its frame mentions
                // the sender through TxtHolder.onLongClick.
                if (longClickEnabled) {
                    txtHolder.receiverAvatarFrame.setOnLongClickListener(txtHolder);
                    txtHolder.receiverAvatar.setOnLongClickListener(txtHolder);
                }
                txtHolder.otherSideLayout.setOnLongClickListener(txtHolder);
                txtHolder.receiverAvatarFrame.setOnClickListener(txtHolder);
                txtHolder.translationIcon.setOnClickListener(txtHolder);

                // Peer messages never show send status.
                txtHolder.sendStatusIcon.setVisibility(View.INVISIBLE);
                txtHolder.sendProgress.setVisibility(View.INVISIBLE);
            }
            // The position is read at click time through getAdapterPosition rather than captured
            // from this bind.
            txtHolder.sendStatusIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    confirmResend(chatFragment, txtHolder.getAdapterPosition());
                }
            });
        } else if (holder instanceof PicHolder) {
            PicHolder picHolder = (PicHolder) holder;

            // Both sides are hidden first; the sender's side is then shown.
            picHolder.leftMsgLayout.setVisibility(View.GONE);
            picHolder.rightMsgLayout.setVisibility(View.GONE);
            picHolder.picView.setVisibility(View.GONE);
            picHolder.fromPicView.setVisibility(View.GONE);

            bindMessageTime(position, picHolder.timeView);
            if (isSelf(position)) {
                picHolder.picView.setVisibility(View.VISIBLE);
                picHolder.rightMsgLayout.setVisibility(View.VISIBLE);
                picHolder.otherSideName.setVisibility(View.GONE);
                bindBlackRemind(picHolder.blackRemindView, isBlocked, includeSensitive, inBlacklist);
                Util.showMyAvatar(chatFragment.getActivity(), picHolder.userAvatar, picHolder.userAvatarFrame, picHolder.meName);
                picHolder.receiverAvatar.setVisibility(View.GONE);
                picHolder.receiverAvatarFrame.setVisibility(View.GONE);
                String uri = item.appMessage.getMediaLocalPath();
                // Only the main picture view receives missingImagePaths. The clone behind it,
                // which showBigPic reveals, loads the same path with null.
                ImageLoadUtil.getSizeWidthHeight2(chatFragment.getActivity(), uri, picHolder.picView, missingImagePaths, IMGlideImageUtils.NoImgDefaultRolesType.OURSIDE);
                ImageLoadUtil.getSizeWidthHeight2(chatFragment.getActivity(), uri, picHolder.picCloneView, null, IMGlideImageUtils.NoImgDefaultRolesType.OURSIDE);
                bindSendStatus(item.localMessageSendType, picHolder.sendStatusIcon, picHolder.sendProgress, item.appMessage.getStatus());
                picHolder.picView.setOnClickListener(picHolder);
                picHolder.picView.setOnLongClickListener(picHolder);
                // When the status icon is visible, a tap on it reaches confirmResend through
                // PicHolder.onClick.
                picHolder.sendStatusIcon.setOnClickListener(picHolder);
            } else {
                picHolder.leftMsgLayout.setVisibility(View.VISIBLE);
                picHolder.fromPicView.setVisibility(View.VISIBLE);
                picHolder.userAvatar.setVisibility(View.GONE);
                picHolder.userAvatarFrame.setVisibility(View.GONE);
                bindBlackRemind(picHolder.blackRemindView, false, false, false);

                String uri = item.appMessage.getMediaLocalPath();
                ImageLoadUtil.getSizeWidthHeight2(chatFragment.getActivity(), uri, picHolder.fromPicView, missingImagePaths, IMGlideImageUtils.NoImgDefaultRolesType.OTHERSIDE);
                ImageLoadUtil.getSizeWidthHeight2(chatFragment.getActivity(), uri, picHolder.fromPicCloneView, null, IMGlideImageUtils.NoImgDefaultRolesType.OTHERSIDE);

                picHolder.sendStatusIcon.setVisibility(View.GONE);
                picHolder.sendProgress.setVisibility(View.GONE);
                picHolder.otherSideName.setVisibility(View.VISIBLE);
                picHolder.meName.setVisibility(View.GONE);
                Util.showPeerAvatar(chatFragment.getActivity(), picHolder.receiverAvatar, picHolder.receiverAvatarFrame, picHolder.otherSideName, item.appMessage.getServerMessage().getSenderId());
                picHolder.fromPicView.setOnClickListener(picHolder);
                picHolder.fromPicView.setOnLongClickListener(picHolder);
                if (longClickEnabled) {
                    picHolder.receiverAvatarFrame.setOnLongClickListener(picHolder);
                    picHolder.receiverAvatar.setOnLongClickListener(picHolder);
                }
                picHolder.receiverAvatarFrame.setOnClickListener(picHolder);
            }

        } else if (holder instanceof VideoHolder) {
            VideoHolder videoHolder = (VideoHolder) holder;

            // Video duration and rotation are read once per cover path and cached in
            // videoInfoCache. On an IOException nothing is cached, so the file is probed again on
            // the next bind.
            VideoInfoBean videoInfoBean = (VideoInfoBean) videoInfoCache.get(item.appMessage.getVideoCoverLocalPath());
            if (videoInfoBean == null) {
                MediaPlayer mediaPlayer = new MediaPlayer();
                try {
                    // The video's local file is probed, not its cover, but the result is cached
                    // under the cover path.
                    mediaPlayer.setDataSource(item.appMessage.getMediaLocalPath());
                    mediaPlayer.prepare();
                    int duration = mediaPlayer.getDuration();
                    int videoWidth = mediaPlayer.getVideoWidth();
                    int videoHeight = mediaPlayer.getVideoHeight();
                    // release() runs on this success path, and the catch below also calls it on
                    // IOException.
                    mediaPlayer.release();
                    // Any landscape or square video gives 0 and any portrait one gives 90. For
                    // example, 1920 x 1080 gives 0 and 720 x 1280 gives 90; a file with no picture
                    // (0 x 0) gives 0.
                    float rotation = videoWidth >= videoHeight ? 0f : 90f;
                    videoInfoBean = new VideoInfoBean(duration, rotation);
                    videoInfoCache.put(item.appMessage.getVideoCoverLocalPath(), videoInfoBean);
                } catch (IOException e) {
                    e.printStackTrace();
                    mediaPlayer.release();
                }
            }

            bindMessageTime(position, videoHolder.timeView);
            if (isSelf(position)) {
                Util.showMyAvatar(chatFragment.getActivity(), videoHolder.userAvatar, videoHolder.userAvatarFrame, videoHolder.meName);
                Util.setViewVisibility(View.GONE, videoHolder.otherSideUserLayout, videoHolder.leftParentLayout);
                Util.setViewVisibility(View.VISIBLE, videoHolder.rightParentLayout, videoHolder.userLayout);
                bindBlackRemind(videoHolder.blackRemindView, isBlocked, includeSensitive, inBlacklist);
                // The stored duration comes from the media file info's getVoiceDuration; a value
                // below 1 falls back to getVideoDuration.
                bindVideoInfo(videoHolder.durationView, videoHolder.emptyDurationView, videoHolder.picView, videoHolder.emptyPicView, item.appMessage.getVideoCoverLocalPath(), videoInfoBean, item.appMessage.getMediaFileInfo().getVoiceDuration(), IMGlideImageUtils.NoImgDefaultRolesType.OURSIDE);
                bindSendStatus(item.localMessageSendType, videoHolder.sendStatusIcon, videoHolder.sendProgress, item.appMessage.getStatus());
            } else {
                videoHolder.otherSideName.setVisibility(View.VISIBLE);
                videoHolder.meName.setVisibility(View.GONE);
                bindBlackRemind(videoHolder.blackRemindView, false, false, false);
                Util.showPeerAvatar(chatFragment.getActivity(), videoHolder.receiverAvatar, videoHolder.receiverAvatarFrame, videoHolder.otherSideName, item.appMessage.getServerMessage().getSenderId());
                Util.setViewVisibility(View.GONE, videoHolder.rightParentLayout, videoHolder.userLayout);
                Util.setViewVisibility(View.VISIBLE, videoHolder.otherSideUserLayout, videoHolder.leftParentLayout);
                bindVideoInfo(videoHolder.otherSideDurationView, videoHolder.otherSideEmptyDurationView, videoHolder.otherSidePicView, videoHolder.otherSideEmptyPicView, item.appMessage.getVideoCoverLocalPath(), videoInfoBean, item.appMessage.getMediaFileInfo().getVoiceDuration(), IMGlideImageUtils.NoImgDefaultRolesType.OTHERSIDE);
            }

            // Listeners go on both sides' picture views on every bind; the hidden side's view
            // cannot be tapped.
            videoHolder.picView.setOnClickListener(videoHolder);
            videoHolder.picView.setOnLongClickListener(videoHolder);
            videoHolder.otherSidePicView.setOnClickListener(videoHolder);
            videoHolder.otherSidePicView.setOnLongClickListener(videoHolder);
            videoHolder.sendStatusIcon.setOnClickListener(videoHolder);
            videoHolder.receiverAvatarFrame.setOnClickListener(videoHolder);

            if (longClickEnabled) {
                videoHolder.receiverAvatarFrame.setOnLongClickListener(videoHolder);
                videoHolder.receiverAvatar.setOnLongClickListener(videoHolder);
            }
        } else if (holder instanceof TipsHolderLeave) {
            // TipsHolderLeave extends TipsHolder, so it has to be tested first. With the two
            // checks in the other order, leave tips would get the join text.
            TipsHolder leaveHolder = (TipsHolderLeave) holder;
            bindTipMessage(position, leaveHolder.timeView, leaveHolder.contentView, R.string.chat_LeaveTheGroup);
        } else if (holder instanceof TipsHolder) {
            TipsHolder joinHolder = (TipsHolder) holder;
            bindTipMessage(position, joinHolder.timeView, joinHolder.contentView, R.string.chat_JoinTheGroup);
        } else if (holder instanceof StickerHolder) {
            StickerHolder stickerHolder = (StickerHolder) holder;
            // All four sticker and fallback views start hidden; bindSticker then shows the right
            // pair for one side.
            Util.setViewVisibility(View.GONE, stickerHolder.stickerView, stickerHolder.otherSideStickerView, stickerHolder.otherSideTextView, stickerHolder.meTextView);
            bindMessageTime(position, stickerHolder.timeView);
            if (isSelf(position)) {
                Util.setViewVisibility(View.GONE, stickerHolder.otherSideName, stickerHolder.receiverAvatar, stickerHolder.receiverAvatarFrame);
                bindBlackRemind(stickerHolder.blackRemindView, isBlocked, includeSensitive, inBlacklist);
                Util.showMyAvatar(chatFragment.getActivity(), stickerHolder.userAvatar, stickerHolder.userAvatarFrame, stickerHolder.meName);
                bindSticker(stickerHolder.stickerView, stickerHolder.meTextView, item.appMessage.getServerMessage().getContent());
                bindSendStatus(item.localMessageSendType, stickerHolder.sendStatusIcon, stickerHolder.sendProgress, item.appMessage.getStatus());
            } else {
                Util.setViewVisibility(View.GONE, stickerHolder.userAvatar, stickerHolder.sendStatusIcon, stickerHolder.sendProgress, stickerHolder.meName, stickerHolder.userAvatarFrame);
                bindSticker(stickerHolder.otherSideStickerView, stickerHolder.otherSideTextView, item.appMessage.getServerMessage().getContent());
                bindBlackRemind(stickerHolder.blackRemindView, false, false, false);
                stickerHolder.otherSideName.setVisibility(View.VISIBLE);
                Util.showPeerAvatar(chatFragment.getActivity(), stickerHolder.receiverAvatar, stickerHolder.receiverAvatarFrame, stickerHolder.otherSideName, item.appMessage.getServerMessage().getSenderId());
            }
            stickerHolder.receiverAvatarFrame.setOnClickListener(stickerHolder);
            stickerHolder.sendStatusIcon.setOnClickListener(stickerHolder);

            // The early return skips only the avatar long-click listeners, which are the last step
            // for stickers.
            if (!longClickEnabled) return;
            stickerHolder.receiverAvatarFrame.setOnLongClickListener(stickerHolder);
            stickerHolder.receiverAvatar.setOnLongClickListener(stickerHolder);
        } else if (holder instanceof VoiceHolder) {
            VoiceHolder voiceHolder = (VoiceHolder) holder;
            bindMessageTime(position, voiceHolder.binding.tvTime);

            AppMessage voiceMessage = messageList.get(voiceHolder.getAdapterPosition()).appMessage;
            // The voice duration is divided by CameraConstants.unitMillis, and that scaled value
            // is used for both the bubble width and the label.
            long scale = CameraConstants.unitMillis;
            Long duration = voiceMessage.getMediaFileInfo().getVoiceDuration() / scale;
            // bubble width grows with the voice length
            int maxWidth = (Util.getScreenWidth(chatFragment.getActivity()) - Util.dpToPxI(chatFragment.getActivity(), 80) * 2) / 2;
            long bubbleWidth = maxWidth * duration / 120;

            if (isSelf(position)) {
                // animateVoice restarts or resets this row's animation from the adapter's playing
                // state before the bubble is laid out.
                animateVoice(voiceMessage.getServerMessage().getMessageId(), voiceHolder.binding.ivMeVoice, true);

                voiceHolder.binding.meVoiceLayout.setVisibility(View.VISIBLE);
                setBubbleWidth(voiceHolder.binding.meVoiceLayout, bubbleWidth);
                Util.setViewVisibility(View.GONE, voiceHolder.binding.tvOtherSideName, voiceHolder.binding.receiverAvatarView.getBinding().ivAvatar, voiceHolder.binding.receiverAvatarView.getBinding().ivAvatarFrame, voiceHolder.binding.clOtherSideContent);
                Util.showMyAvatar(chatFragment.getActivity(), voiceHolder.binding.userAvatarView.getBinding().ivAvatar, voiceHolder.binding.userAvatarView.getBinding().ivAvatarFrame, voiceHolder.binding.tvMeName);
                voiceHolder.binding.llRightMsg.setVisibility(View.VISIBLE);
                voiceHolder.binding.tvMeDuration.setVisibility(View.VISIBLE);
                // The label is the scaled duration followed by two single quotes, for example
                // 60''.
                voiceHolder.binding.tvMeDuration.setText(duration + "''");
                bindBlackRemind(voiceHolder.binding.tvBlackRemind, isBlocked, includeSensitive, inBlacklist);
                bindSendStatus(item.localMessageSendType, voiceHolder.binding.ivPicSend, voiceHolder.binding.pbPicSend, item.appMessage.getStatus());
            } else {
                animateVoice(voiceMessage.getServerMessage().getMessageId(), voiceHolder.binding.ivOtherSideVoice, false);

                Util.setViewVisibility(View.GONE, voiceHolder.binding.userAvatarView.getBinding().ivAvatarFrame, voiceHolder.binding.ivPicSend, voiceHolder.binding.pbPicSend, voiceHolder.binding.userAvatarView.getBinding().ivAvatar, voiceHolder.binding.llRightMsg);
                voiceHolder.binding.otherSideVoiceLayout.setVisibility(View.VISIBLE);
                setBubbleWidth(voiceHolder.binding.otherSideVoiceLayout, bubbleWidth);
                voiceHolder.binding.tvOtherSideName.setVisibility(View.VISIBLE);
                voiceHolder.binding.tvMeName.setVisibility(View.GONE);
                voiceHolder.binding.tvOtherSideDuration.setVisibility(View.VISIBLE);
                voiceHolder.binding.clOtherSideContent.setVisibility(View.VISIBLE);
                voiceHolder.binding.tvOtherSideDuration.setText(duration + "''");
                bindBlackRemind(voiceHolder.binding.tvBlackRemind, false, false, false);
                // The unread dot follows the message's clicked flag; VoiceHolder.onClick hides it
                // when a peer voice message is first played.
                voiceHolder.binding.unreadDot.setVisibility(item.appMessage.getClicked() ? View.GONE : View.VISIBLE);
                Util.showPeerAvatar(chatFragment.getActivity(), voiceHolder.binding.receiverAvatarView.getBinding().ivAvatar, voiceHolder.binding.receiverAvatarView.getBinding().ivAvatarFrame, voiceHolder.binding.tvOtherSideName, item.appMessage.getServerMessage().getSenderId());
            }
            // Click listeners go on both sides' views on each bind; the side that is hidden cannot
            // receive a tap.
            voiceHolder.binding.clOtherSideContent.setOnClickListener(voiceHolder);
            voiceHolder.binding.llRightMsg.setOnClickListener(voiceHolder);
            voiceHolder.binding.ivPicSend.setOnClickListener(voiceHolder);
            voiceHolder.binding.receiverAvatarView.getBinding().ivAvatarFrame.setOnClickListener(voiceHolder);

            if (!longClickEnabled) return;
            voiceHolder.binding.receiverAvatarView.getBinding().ivAvatarFrame.setOnLongClickListener(voiceHolder);
            voiceHolder.binding.receiverAvatarView.getBinding().ivAvatar.setOnLongClickListener(voiceHolder);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position, List payloads) {
        // An empty or null payload list means a full rebind. Any payload at all, whatever it
        // holds, triggers only the status refresh below.
        if (payloads == null || payloads.size() <= 0) {
            onBindViewHolder(holder, position);
            return;
        }

        //局部更新status
        Windim.AppMessage.Status status = messageList.get(position).appMessage.getStatus();
        boolean isBlocked = messageList.get(position).appMessage.getIsBlocked();
        boolean inBlacklist = messageList.get(position).appMessage.getInBlacklist();
        boolean includeSensitive = messageList.get(position).appMessage.getIncludeSensitive();
        if (holder instanceof TxtHolder) {
            TxtHolder txtHolder = (TxtHolder) holder;

            bindBlackRemind(txtHolder.blackRemindView, isBlocked, includeSensitive, inBlacklist);
            bindSendStatus(messageList.get(position).localMessageSendType, txtHolder.sendStatusIcon, txtHolder.sendProgress, status);
        } else if (holder instanceof PicHolder) {
            PicHolder picHolder = (PicHolder) holder;
            // Outside select mode, the clone overlays that showBigPic revealed are hidden here;
            // the full bind leaves their visibility as it was.
            if (!selectMode) {
                picHolder.picCloneView.setVisibility(View.GONE);
                picHolder.fromPicCloneView.setVisibility(View.GONE);
            }

            bindBlackRemind(picHolder.blackRemindView, isBlocked, includeSensitive, inBlacklist);
            bindSendStatus(messageList.get(position).localMessageSendType, picHolder.sendStatusIcon, picHolder.sendProgress, status);
        } else if (holder instanceof VideoHolder) {
            VideoHolder videoHolder = (VideoHolder) holder;
            // Outside select mode, the empty layouts revealed by showVideoContainer are hidden
            // here; the full bind does not reset them.
            if (!selectMode) {
                videoHolder.emptyContentLayout.setVisibility(View.GONE);
                videoHolder.otherSideEmptyLayout.setVisibility(View.GONE);
            }

            bindBlackRemind(videoHolder.blackRemindView, isBlocked, includeSensitive, inBlacklist);
            bindSendStatus(messageList.get(position).localMessageSendType, videoHolder.sendStatusIcon, videoHolder.sendProgress, status);
        } else if (holder instanceof StickerHolder) {
            StickerHolder stickerHolder = (StickerHolder) holder;

            bindBlackRemind(stickerHolder.blackRemindView, isBlocked, includeSensitive, inBlacklist);
            bindSendStatus(messageList.get(position).localMessageSendType, stickerHolder.sendStatusIcon, stickerHolder.sendProgress, status);
        } else if (holder instanceof VoiceHolder) {
            VoiceHolder voiceHolder = (VoiceHolder) holder;

            bindBlackRemind(voiceHolder.binding.tvBlackRemind, isBlocked, includeSensitive, inBlacklist);
            bindSendStatus(messageList.get(position).localMessageSendType, voiceHolder.binding.ivPicSend, voiceHolder.binding.pbPicSend, status);
        }
    }

    @Override
    public int getItemCount() {
        // Returns zero until setMessages supplies a list, so nothing is bound before then.
        return messageList == null ? 0 : messageList.size();
    }

    @Override
    public long getItemId(int position) {
        //消息id用本地id：
        if (messageList != null && messageList.isEmpty() == false) {
            return messageList.get(position).appMessage.getLocalId();
        }
        return super.getItemId(position);
    }

    @Override
    public int getItemViewType(int position) {
        //本地插入的消息也需要特殊处理
        if (messageList.get(position).locaMessageType == 0) {
            // A locaMessageType of 0 uses the server message type. Any other value returns -1,
            // which onCreateViewHolder renders with the default layout.
            return getViewType(messageList.get(position).appMessage.getServerMessage().getType());
        } else {
            return -1;
        }
    }

    /**
     * Holds the own-side post views and the peer-side content views of a text row. It is itself
     * the click and long-click listener for the peer avatar, the translation icon and the peer
     * bubble.
     */
    public class TxtHolder extends ViewHolder implements View.OnLongClickListener, View.OnClickListener {
        private TextView timeView;
        private LinearLayout userPostLayout;
        private TextView userPostView;
        private ImageView userAvatar;
        private ImageView userAvatarFrame;
        private TextView contentView;
        private LinearLayout otherSideLayout;
        private LinearLayout contentLayout;
        private ImageView receiverAvatar;
        private ImageView receiverAvatarFrame;
        private ImageView translationIcon;
        private TextView otherSideName;
        private TextView meName;
        private ProgressBar sendProgress;
        private ImageView sendStatusIcon;
        private TextView blackRemindView;

        public TxtHolder(View itemView) {
            super(itemView);
            timeView = itemView.findViewById(R.id.tv_time);
            userPostView = itemView.findViewById(R.id.tv_user_post);
            userPostLayout = itemView.findViewById(R.id.ll_user_post);
            userAvatar = itemView.findViewById(R.id.iv_pic_user);
            userAvatarFrame = itemView.findViewById(R.id.iv_pic_frame_user);
            contentView = itemView.findViewById(R.id.tv_msg_content);
            contentLayout = itemView.findViewById(R.id.rl_msg_content);
            otherSideLayout = itemView.findViewById(R.id.ll_other_side_content);
            receiverAvatar = itemView.findViewById(R.id.iv_receiver_avatar);
            receiverAvatarFrame = itemView.findViewById(R.id.iv_receiver_frame_avatar);
            translationIcon = itemView.findViewById(R.id.iv_translation);
            otherSideName = itemView.findViewById(R.id.tv_other_side_name);
            meName = itemView.findViewById(R.id.tv_me_name);
            sendProgress = itemView.findViewById(R.id.pb_send);
            sendStatusIcon = itemView.findViewById(R.id.iv_send);
            blackRemindView = itemView.findViewById(R.id.tv_black_remind);
        }

        @Override
        public void onClick(View v) {
            // One listener instance serves several views, so the action is chosen by the clicked
            // view's id.
            int position = getAdapterPosition();
            LocalAppMessageBean item = messageList.get(position);

            if (v.getId() == R.id.iv_receiver_frame_avatar) {
                onAvatarClick(item.appMessage.getServerMessage().getSenderId());
            } else if (v.getId() == R.id.iv_translation) {
                chatFragment.resendLocalMessage(item);
            }
        }

        @Override
        public boolean onLongClick(View v) {
            int position = getAdapterPosition();
            if (v.getId() == R.id.iv_receiver_frame_avatar || v.getId() == R.id.iv_receiver_avatar) {
                chatFragment.mentionUser(messageList.get(position).appMessage.getServerMessage().getSenderId());
            } else if (v.getId() == R.id.ll_other_side_content) {
                // The popup is anchored on contentLayout and copies the text currently shown,
                // which is the translated text when isTransfer is set. isLeft is true, so report
                // is offered.
                showPopup(messageList.get(position).appMessage, contentLayout, true, contentView.getText().toString(), LongClickType.TEXT);
            }
            return true;
        }
    }

    /**
     * The clone views are the overlays that showBigPic reveals over the tapped picture; the "from"
     * pair belongs to the peer side.
     */
    public class PicHolder extends ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        private LinearLayout leftMsgLayout;
        private LinearLayout rightMsgLayout;
        public MaskImageView picView;
        public MaskImageView picCloneView;
        public MaskImageView fromPicView;
        public MaskImageView fromPicCloneView;
        private ImageView userAvatar;
        private ImageView userAvatarFrame;
        private ProgressBar sendProgress;
        private ImageView sendStatusIcon;
        private TextView timeView;
        private ImageView receiverAvatar;
        private ImageView receiverAvatarFrame;
        private TextView otherSideName;
        private TextView meName;
        private TextView blackRemindView;

        public PicHolder(View itemView) {
            super(itemView);
            picView = itemView.findViewById(R.id.miv_pic);
            picCloneView = itemView.findViewById(R.id.miv_pic_clone);
            fromPicView = itemView.findViewById(R.id.miv_FromPic);
            fromPicCloneView = itemView.findViewById(R.id.miv_FromPic_clone);
            leftMsgLayout = itemView.findViewById(R.id.ll_left_msg);
            rightMsgLayout = itemView.findViewById(R.id.ll_right_msg);
            userAvatar = itemView.findViewById(R.id.iv_pic_user);
            userAvatarFrame = itemView.findViewById(R.id.iv_pic_frame_user);
            sendProgress = itemView.findViewById(R.id.pb_pic_send);
            sendStatusIcon = itemView.findViewById(R.id.iv_pic_send);
            timeView = itemView.findViewById(R.id.timestamp);
            receiverAvatar = itemView.findViewById(R.id.iv_receiver_avatar);
            receiverAvatarFrame = itemView.findViewById(R.id.iv_receiver_frame_avatar);
            otherSideName = itemView.findViewById(R.id.tv_other_side_name);
            meName = itemView.findViewById(R.id.tv_me_name);
            blackRemindView = itemView.findViewById(R.id.tv_black_remind);
        }

        @Override
        public void onClick(View v) {
            int position = getAdapterPosition();
            if (v.getId() == R.id.miv_pic) {
                // All four views are passed; showBigPic picks the pair for the tapped side from
                // the boolean.
                showBigPic(true, position, picView, fromPicView, picCloneView, fromPicCloneView);
            } else if (v.getId() == R.id.miv_FromPic) {
                showBigPic(false, position, picView, fromPicView, picCloneView, fromPicCloneView);
            } else if (v.getId() == R.id.iv_pic_send) {
                confirmResend(chatFragment, position);
            } else if (v.getId() == R.id.iv_receiver_frame_avatar) {
                onAvatarClick(messageList.get(position).appMessage.getServerMessage().getSenderId());
            }
        }

        @Override
        public boolean onLongClick(View v) {
            int position = getAdapterPosition();
            if (v.getId() == R.id.miv_pic) {
                // A long click offers Download with the message's local path. The own side passes
                // isLeft false, so no report button is shown.
                showPopup(messageList.get(position).appMessage, picView, false, messageList.get(position).appMessage.getMediaLocalPath(), LongClickType.PICTURE);
            } else if (v.getId() == R.id.miv_FromPic) {
                showPopup(messageList.get(position).appMessage, fromPicView, true, messageList.get(position).appMessage.getMediaLocalPath(), LongClickType.PICTURE);
            } else if (v.getId() == R.id.iv_receiver_avatar || v.getId() == R.id.iv_receiver_frame_avatar) {
                chatFragment.mentionUser(messageList.get(position).appMessage.getServerMessage().getSenderId());
            }
            return true;
        }
    }

    /**
     * Each side has a content layout and an empty layout, each with its own picture and duration
     * views. showVideoContainer reveals the empty layout when playback opens, and a payload bind
     * outside select mode hides it again.
     */
    public class VideoHolder extends ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        public LinearLayout msgContentLayout;
        public LinearLayout emptyContentLayout;
        public ImageView picView;
        public ImageView emptyPicView;
        private TextView otherSideName;
        private TextView meName;
        private RelativeLayout rightParentLayout;
        private ImageView userAvatar;
        private ImageView userAvatarFrame;
        private RelativeLayout userLayout;
        private TextView timeView;
        public TextView durationView;
        public TextView emptyDurationView;
        private ProgressBar sendProgress;
        private ImageView sendStatusIcon;
        private ImageView receiverAvatar;
        private ImageView receiverAvatarFrame;
        private LinearLayout otherSideContentLayout;
        private ImageView otherSidePicView;
        private ImageView otherSideEmptyPicView;
        private LinearLayout otherSideEmptyLayout;
        private RelativeLayout otherSideUserLayout;
        private LinearLayout leftParentLayout;
        private TextView otherSideDurationView;
        private TextView otherSideEmptyDurationView;
        private TextView blackRemindView;

        public VideoHolder(View itemView) {
            super(itemView);
            timeView = itemView.findViewById(R.id.timestamp);
            msgContentLayout = itemView.findViewById(R.id.ll_msgContent);
            emptyContentLayout = itemView.findViewById(R.id.ll_empty_Content);
            picView = itemView.findViewById(R.id.iv_pic);
            emptyPicView = itemView.findViewById(R.id.empty_pic);
            durationView = itemView.findViewById(R.id.tv_duration);
            emptyDurationView = itemView.findViewById(R.id.tv_empty_duration);
            otherSideName = itemView.findViewById(R.id.tv_other_side_name);
            meName = itemView.findViewById(R.id.tv_me_name);
            rightParentLayout = itemView.findViewById(R.id.rl_right_parent);
            userAvatar = itemView.findViewById(R.id.iv_pic_user);
            userAvatarFrame = itemView.findViewById(R.id.iv_pic_frame_user);
            userLayout = itemView.findViewById(R.id.rl_user);
            sendProgress = itemView.findViewById(R.id.pb_pic_send);
            sendStatusIcon = itemView.findViewById(R.id.iv_pic_send);
            receiverAvatar = itemView.findViewById(R.id.iv_receiver_avatar);
            receiverAvatarFrame = itemView.findViewById(R.id.iv_receiver_frame_avatar);
            otherSideContentLayout = itemView.findViewById(R.id.ll_msgContent_other_side);
            otherSideEmptyLayout = itemView.findViewById(R.id.ll_other_side_empty_content);
            otherSidePicView = itemView.findViewById(R.id.iv_pic_other_side);
            otherSideEmptyPicView = itemView.findViewById(R.id.empty_pic_other_side);
            otherSideDurationView = itemView.findViewById(R.id.tv_duration_other_side);
            otherSideEmptyDurationView = itemView.findViewById(R.id.tv_empty_duration_other_side);
            otherSideUserLayout = itemView.findViewById(R.id.rl_other_side_user);
            leftParentLayout = itemView.findViewById(R.id.ll_left_parent);
            blackRemindView = itemView.findViewById(R.id.tv_black_remind);
        }

        @Override
        public void onClick(View v) {
            int position = getAdapterPosition();
            if (v.getId() == R.id.iv_pic) {
                // The own side reveals its empty layout over msgContentLayout, and the peer side
                // uses its own pair.
                showVideoContainer(position, emptyContentLayout, msgContentLayout);
            } else if (v.getId() == R.id.iv_pic_other_side) {
                showVideoContainer(position, otherSideEmptyLayout, otherSideContentLayout);
            } else if (v.getId() == R.id.iv_pic_send) {
                confirmResend(chatFragment, position);
            } else if (v.getId() == R.id.iv_receiver_frame_avatar) {
                onAvatarClick(messageList.get(position).appMessage.getServerMessage().getSenderId());
            }
        }

        @Override
        public boolean onLongClick(View v) {
            int position = getAdapterPosition();
            if (v.getId() == R.id.iv_pic) {
                // The own and peer video long clicks differ only in the anchor layout and isLeft,
                // so only peer videos offer report.
                showPopup(messageList.get(position).appMessage, msgContentLayout, false, messageList.get(position).appMessage.getMediaLocalPath(), LongClickType.VIDEO);
            } else if (v.getId() == R.id.iv_pic_other_side) {
                showPopup(messageList.get(position).appMessage, otherSideContentLayout, true, messageList.get(position).appMessage.getMediaLocalPath(), LongClickType.VIDEO);
            } else if (v.getId() == R.id.iv_receiver_frame_avatar || v.getId() == R.id.iv_receiver_avatar) {
                chatFragment.mentionUser(messageList.get(position).appMessage.getServerMessage().getSenderId());
            }
            return true;
        }
    }

    public class VoiceHolder extends ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        /**
         * All voice row views are reached through this generated binding.
         */
        private GammaSdkItemChatMsgVoiceBinding binding;

        public VoiceHolder(GammaSdkItemChatMsgVoiceBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }

        @Override
        public void onClick(View v) {
            // position is captured by the permission callbacks, which run only after the request
            // completes.
            final int position = getAdapterPosition();
            if (v.getId() == R.id.ll_right_msg) {
                // Playback waits for storage permission. On grant, the previous row's playing
                // state is reset, this file is toggled, and this row's animation is started. A
                // denial does nothing, and a rationale shows the chat_VoiceAuthorize dialog
                // through the fragment.
                permissionRequest.requestPermissions(Util.getStorageCompare(), new PermissionListener() {
                    @Override
                    public void onGranted() {
                        resetPlaying();
                        playVoice(messageList.get(position), binding.ivMeVoice, true);
                        startVoiceAnimation(binding.ivMeVoice, messageList.get(position).appMessage.getServerMessage().getMessageId(), true);
                    }

                    @Override
                    public void onDenied(List deniedList) {

                    }

                    @Override
                    public void onShouldShowRationale(List deniedList) {
                        chatFragment.showPermissionDialog(chatFragment.getActivity().getResources().getString(R.string.chat_VoiceAuthorize));
                    }
                });
            } else if (v.getId() == R.id.cl_other_side_content) {
                permissionRequest.requestPermissions(Util.getStorageCompare(), new PermissionListener() {
                    @Override
                    public void onGranted() {
                        // A peer voice file is played only if it exists on disk; if it is missing,
                        // the tap does nothing. The first play also marks the message clicked
                        // through the fragment and hides the dot at once, without waiting for a
                        // rebind.
                        if (new File(messageList.get(position).appMessage.getMediaLocalPath()).exists()) {
                            resetPlaying();
                            playVoice(messageList.get(position), binding.ivOtherSideVoice, false);
                            if (!messageList.get(position).appMessage.getClicked()) {
                                chatFragment.markMessageClicked(messageList.get(position).appMessage);
                                binding.unreadDot.setVisibility(View.GONE);
                            }
                            startVoiceAnimation(binding.ivOtherSideVoice, messageList.get(position).appMessage.getServerMessage().getMessageId(), false);
                        }
                    }

                    @Override
                    public void onDenied(List deniedList) {

                    }

                    @Override
                    public void onShouldShowRationale(List deniedList) {
                        chatFragment.showPermissionDialog(chatFragment.getActivity().getResources().getString(R.string.chat_VoiceAuthorize));
                    }
                });
            } else if (v.getId() == R.id.iv_pic_send) {
                confirmResend(chatFragment, position);
            } else if (v.getId() == R.id.iv_receiver_frame_avatar) {
                onAvatarClick(messageList.get(position).appMessage.getServerMessage().getSenderId());
            }
        }

        /**
         * Only the peer avatar views get this listener, and only when longClickEnabled is true;
         * any such long click mentions the sender.
         */
        @Override
        public boolean onLongClick(View v) {
            chatFragment.mentionUser(messageList.get(getAdapterPosition()).appMessage.getServerMessage().getSenderId());
            return true;
        }
    }

    /**
     * Holds a sticker image and a fallback text view for each side; bindSticker chooses between
     * them.
     */
    public class StickerHolder extends ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        public MaskImageView stickerView;
        public MaskImageView otherSideStickerView;
        private TextView meTextView;
        private TextView otherSideTextView;
        private ImageView sendStatusIcon;
        private ImageView userAvatar;
        private ImageView receiverAvatar;
        private ImageView receiverAvatarFrame;
        private ImageView userAvatarFrame;
        private ProgressBar sendProgress;
        private TextView timeView;
        private TextView otherSideName;
        private TextView meName;
        private TextView blackRemindView;

        public StickerHolder(View itemView) {
            super(itemView);
            stickerView = itemView.findViewById(R.id.miv_pic);
            otherSideStickerView = itemView.findViewById(R.id.miv_other_side_sticker);
            meTextView = itemView.findViewById(R.id.tv_me_text);
            otherSideTextView = itemView.findViewById(R.id.tv_other_side_text);
            userAvatar = itemView.findViewById(R.id.iv_pic_user);
            userAvatarFrame = itemView.findViewById(R.id.iv_pic_frame_user);
            sendStatusIcon = itemView.findViewById(R.id.iv_pic_send);
            receiverAvatar = itemView.findViewById(R.id.iv_receiver_avatar);
            receiverAvatarFrame = itemView.findViewById(R.id.iv_receiver_frame_avatar);
            sendProgress = itemView.findViewById(R.id.pb_pic_send);
            timeView = itemView.findViewById(R.id.timestamp);
            otherSideName = itemView.findViewById(R.id.tv_other_side_name);
            meName = itemView.findViewById(R.id.tv_me_name);
            blackRemindView = itemView.findViewById(R.id.tv_black_remind);
        }

        @Override
        public void onClick(View v) {
            // Dispatches by view id: the status icon asks to resend, and the peer avatar frame
            // opens the sender's details.
            if (v.getId() == R.id.iv_pic_send) {
                confirmResend(chatFragment, getAdapterPosition());
            } else if (v.getId() == R.id.iv_receiver_frame_avatar) {
                onAvatarClick(messageList.get(getAdapterPosition()).appMessage.getServerMessage().getSenderId());
            }
        }

        @Override
        public boolean onLongClick(View v) {
            chatFragment.mentionUser(messageList.get(getAdapterPosition()).appMessage.getServerMessage().getSenderId());
            return true;
        }
    }

    /**
     * Serves join tips; TipsHolderLeave reuses the same two views for leave tips.
     */
    public static class TipsHolder extends ViewHolder {
        TextView timeView;
        TextView contentView;

        TipsHolder(View itemView) {
            super(itemView);
            timeView = itemView.findViewById(R.id.tv_time);
            contentView = itemView.findViewById(R.id.tv_content);
        }
    }

    /**
     * Exists only so onBindViewHolder can tell leave tips from join tips by class.
     */
    public static class TipsHolderLeave extends TipsHolder {
        TipsHolderLeave(View itemView) {
            super(itemView);
        }
    }

    /**
     * Bound to nothing, so rows of unknown or locally inserted types show only the default layout.
     */
    public static class DefaultHolder extends ViewHolder {
        DefaultHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Common base for every holder here, so the adapter works with a single holder type.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public ViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Chooses the popup's first button: PICTURE and VIDEO label it Download and download the media
     * path, and TEXT copies the text.
     */
    enum LongClickType {
        PICTURE, TEXT, VIDEO
    }
}
