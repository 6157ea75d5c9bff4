package com.prilano.imlibrary.emojikeyboard;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import androidx.fragment.app.FragmentActivity;

import com.prilano.imlibrary.emojikeyboard.widget.EmoticonsEditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import utils.KeyboardUtils;

/** The pieces of the chat's input bar that work without the chat library's core. */
@RunWith(RobolectricTestRunner.class)
public class EmoticonsEditTextTest {
    private final FragmentActivity activity = Robolectric.setupActivity(FragmentActivity.class);

    @Test
    public void inputBoxReportsEachCursorMoveSoThePageCanKeepItOutOfMentions() {
        EmoticonsEditText input = new EmoticonsEditText(activity, null);
        int[] moved = new int[2];
        input.setEditTextSelectChange((start, end) -> {
            moved[0] = start;
            moved[1] = end;
        });
        input.setText("@bob hi");
        input.setSelection(2, 4);
        assertArrayEquals(new int[]{2, 4}, moved);
    }

    @Test
    public void keyboardHeightIsLockedOnceMeasuredOnTheActivity() {
        assertFalse(KeyboardUtils.isKeyboardHeightLocked(activity));
        KeyboardUtils.lockKeyboardHeight(activity, 800);
        assertTrue(KeyboardUtils.isKeyboardHeightLocked(activity));
    }
}
