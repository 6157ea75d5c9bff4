/*
 * Gives typed access to the views of one voice-message row, which holds both the other side's half
 * and the user's own half. The constructor looks each view up once by id from the root. Several
 * fields are named differently from their ids: receiverAvatarView comes from gal_container,
 * unreadDot from view_other_side_voice_point, meVoiceLayout from cl_send_voice and tvMeDuration
 * from tv_send_voice_time. Search by id when matching a field to the layout.
 */
package com.prilano.imlibrary.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import com.prilano.imlibrary.R;
import com.prilano.imlibrary.chat.view.GammarAvatorLeft;
import com.prilano.imlibrary.chat.view.GammarAvatorRight;

/**
 * Binding of layout gamma_sdk_item_chat_msg_voice, as the data-binding compiler would write it: its views by field.
 */
public abstract class GammaSdkItemChatMsgVoiceBinding extends ViewDataBinding {
    public final TextView tvTime;
    public final GammarAvatorLeft receiverAvatarView;
    public final TextView tvOtherSideName;
    public final LinearLayout clOtherSideContent;
    public final LinearLayout otherSideVoiceLayout;
    public final ImageView ivOtherSideVoice;
    public final TextView tvOtherSideDuration;
    public final View unreadDot;
    public final ImageView ivPicSend;
    public final ProgressBar pbPicSend;
    public final TextView tvMeName;
    public final LinearLayout llRightMsg;
    public final TextView tvMeDuration;
    public final LinearLayout meVoiceLayout;
    public final ImageView ivMeVoice;
    public final GammarAvatorRight userAvatarView;
    public final TextView tvBlackRemind;

    protected GammaSdkItemChatMsgVoiceBinding(View root) {
        super(root);
        // findViewById casts to each field's declared type, so a layout view of another class
        // under one of these ids throws ClassCastException here, when the binding is created.
        tvTime = root.findViewById(R.id.tv_time);
        receiverAvatarView = root.findViewById(R.id.gal_container);
        tvOtherSideName = root.findViewById(R.id.tv_other_side_name);
        clOtherSideContent = root.findViewById(R.id.cl_other_side_content);
        otherSideVoiceLayout = root.findViewById(R.id.cl_other_side_voice);
        ivOtherSideVoice = root.findViewById(R.id.iv_other_side_voice);
        tvOtherSideDuration = root.findViewById(R.id.tv_other_side_voice_time);
        unreadDot = root.findViewById(R.id.view_other_side_voice_point);
        ivPicSend = root.findViewById(R.id.iv_pic_send);
        pbPicSend = root.findViewById(R.id.pb_pic_send);
        tvMeName = root.findViewById(R.id.tv_me_name);
        llRightMsg = root.findViewById(R.id.ll_right_msg);
        tvMeDuration = root.findViewById(R.id.tv_send_voice_time);
        meVoiceLayout = root.findViewById(R.id.cl_send_voice);
        ivMeVoice = root.findViewById(R.id.iv_send_voice);
        // userAvatarView is a GammarAvatorRight from gar_container, while receiverAvatarView above
        // is a GammarAvatorLeft from gal_container; the ids differ by one letter.
        userAvatarView = root.findViewById(R.id.gar_container);
        tvBlackRemind = root.findViewById(R.id.tv_black_remind);
    }
}
