package com.prilano.imlibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.databinding.DataBindingUtil;

import com.prilano.imlibrary.chat.utils.NoticeUtils;
import com.prilano.imlibrary.chat.utils.TypefaceUtil;
import com.prilano.imlibrary.chat.view.GammarAvatorLeft;
import com.prilano.imlibrary.databinding.GammaSdkItemChatMsgVoiceBinding;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ChatViewsTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void avatarViewInflatesItsLayoutIntoItselfThroughTheBinding() {
        GammarAvatorLeft avatar = new GammarAvatorLeft(context);
        assertSame(avatar, avatar.getBinding().getRoot().getParent());
        // ChatMsgAdapter's avatar tap acts on this id only.
        assertEquals(R.id.iv_receiver_frame_avatar, avatar.getBinding().ivAvatarFrame.getId());
    }

    @Test
    public void voiceRowBindingGivesItsViewsAsTheAdapterUsesThem() {
        FrameLayout parent = new FrameLayout(context);
        GammaSdkItemChatMsgVoiceBinding binding = DataBindingUtil.inflate(LayoutInflater.from(context),
                R.layout.gamma_sdk_item_chat_msg_voice, parent, false);
        assertEquals(0, parent.getChildCount());
        assertEquals(R.id.ll_right_msg, binding.llRightMsg.getId());
        assertEquals(R.id.cl_other_side_content, binding.clOtherSideContent.getId());
        assertEquals(R.id.iv_receiver_frame_avatar, binding.receiverAvatarView.getBinding().ivAvatarFrame.getId());
        assertSame(binding.userAvatarView, binding.userAvatarView.getBinding().getRoot().getParent());
        assertTrue(binding.ivMeVoice.getBackground() instanceof AnimationDrawable);
        assertTrue(binding.ivOtherSideVoice.getBackground() instanceof AnimationDrawable);
    }

    @Test
    public void mapperRefusesAnotherLayoutsRootAndLeavesOtherLayoutsAlone() {
        View root = new View(context);
        root.setTag("layout/gamma_sdk_item_aite_list_0");
        DataBinderMapperImpl mapper = new DataBinderMapperImpl();
        assertThrows(IllegalArgumentException.class,
                () -> mapper.getDataBinder(null, root, R.layout.gamma_sdk_item_group_list));
        assertNull(mapper.getDataBinder(null, root, R.layout.gamma_sdk_toast_layout));
    }

    @Test
    public void viewIdsKeepTheNumbersTheCodeWasBuiltWith() {
        assertEquals(2131362764, R.id.tv_content);
        assertEquals(2131362162, R.id.cl_avatar);
        assertEquals(2131362378, R.id.ll_right_msg);
    }

    @Test
    public void noticeToastShowsItsTextInTheMiddleAndReplacesThePreviousOne() {
        NoticeUtils.showToast(context, "first");
        Toast first = ShadowToast.getLatestToast();
        NoticeUtils.showToast(context, R.string.list_CopySucceeded);
        Toast toast = ShadowToast.getLatestToast();
        assertEquals("Copied", ((TextView) toast.getView().findViewById(R.id.tv_content)).getText().toString());
        assertEquals(Gravity.CENTER, toast.getGravity());
        assertTrue(shadowOf(first).isCancelled());
    }

    @Test
    public void chatFontLoadsFromTheAssets() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        TextView text = new TextView(activity);
        TypefaceUtil.getInstance(activity).setNanumGothic(text);
        assertTrue(text.getTypeface() != null);
    }
}
