/*
 * Static helpers shared by chat views. They wrap the mention highlighter, make delete remove one
 * whole character, including an emoji made of several chars, and fill the emoji and sticker pages
 * of the keyboard. Both page binders expect an adapter whose items list is empty, and each
 * replaces the adapter's listener.
 */
package remind;

import android.content.Context;
import android.text.Editable;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.TextView;

import com.prilano.imlibrary.R;
import com.prilano.imlibrary.chat.utils.Util;
import com.prilano.imlibrary.emojikeyboard.adpater.PageSetAdapter;
import com.prilano.imlibrary.emojikeyboard.emoji.EmojiBean;
import com.prilano.imlibrary.emojikeyboard.sticker.StickerBean;
import com.prilano.imlibrary.emojikeyboard.sticker.StickerClickListener;

import java.text.BreakIterator;
import java.util.List;

import emoji.EmojiListener;
import windim.Windim;

/**
 * The chat's text helpers: a message's mentions ("reminds") highlighted, and the emoticon
 * keyboard's pages and delete key bound to the input box.
 */
public class RemindTextUtil {
    /** The action type of a tap that inserts text (an emoji); a sticker is sent, not inserted. */
    private static final int ACTION_TEXT = 1;
    /**
     * Sent with every sticker tap.
     */
    private static final int ACTION_STICKER = 2;
    /** The sticker pack: sticker n is the mipmap sticker_n. */
    private static final String STICKER_PACKAGE = "sticker";

    public static void bindRemindText(boolean highlight, List<Windim.RemindUser> remindUsers, TextView textView, String text) {
        // With highlight false, remindUsers is ignored and the plain text is shown.
        textView.setText(highlight ? Util.getSpannableStringBuilder(remindUsers, text) : text);
    }

    /**
     * Removes the selection, or else the last emoji or character before the cursor, whole: an
     * emoji of several chars goes at once.
     */
    public static void deleteEmoji(EditText editText) {
        Editable text = editText.getText();
        int start = editText.getSelectionStart();
        int end = editText.getSelectionEnd();
        if (start == end) {
            // With the cursor at the very start, there is nothing to delete.
            if (end == 0) {
                return;
            }
            BreakIterator characters = BreakIterator.getCharacterInstance();
            characters.setText(text.toString());
            // Goes back one user-perceived character. In "a😀" with the cursor at 3, the emoji is a
            // surrogate pair, so preceding returns 1 and both chars are deleted together.
            start = characters.preceding(end);
        }
        text.delete(start, end);
    }

    /** The soft keyboard's delete key removes as the emoji page's does. */
    public static void bindEditText(EditText editText) {
        // Replaces any earlier key listener on the view. It consumes delete on both down and up,
        // so the view's own deletion never runs and each press deletes exactly once; every other
        // key returns false and is handled as usual.
        editText.setOnKeyListener((v, keyCode, event) -> {
            if (keyCode != KeyEvent.KEYCODE_DEL) {
                return false;
            }
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                deleteEmoji(editText);
            }
            return true;
        });
    }

    /** The emoji page: the Emoticons block of Unicode, then the delete key. */
    public static void bindEmojiAdapter(PageSetAdapter adapter, Context context, EmojiListener listener) {
        // 80 code points. toChars gives each one as a surrogate pair.
        for (int codePoint = 0x1F600; codePoint <= 0x1F64F; codePoint++) {
            adapter.items.add(new EmojiBean(new String(Character.toChars(codePoint))));
        }
        // Reads item 0 as an EmojiBean, which holds only if the list was empty before the loop.
        adapter.title = ((EmojiBean) adapter.items.get(0)).emoji;
        // The delete key is a String, so isDelete is true for it and only for it.
        adapter.items.add(context.getString(R.string.keyboard_Delete));
        adapter.spanCount = 8;
        // Every tap reports ACTION_TEXT, including a tap on delete.
        adapter.listener = item -> listener.onEmojiClick(item, ACTION_TEXT, !(item instanceof EmojiBean));
    }

    /** The sticker page: one sticker for each alt text of the pack. */
    public static void bindStickerAdapter(PageSetAdapter adapter, Context context, StickerClickListener listener) {
        // The two arrays are read in parallel, so altsEn must be at least as long as alts.
        String[] alts = context.getResources().getStringArray(R.array.keyboard_sticker_alt);
        String[] altsEn = context.getResources().getStringArray(R.array.keyboard_sticker_alt_en);
        for (int i = 0; i < alts.length; i++) {
            // Sticker names start at 1: the first alt text gets sticker "1".
            adapter.items.add(new StickerBean(STICKER_PACKAGE, String.valueOf(i + 1), alts[i], altsEn[i]));
        }
        adapter.title = context.getString(R.string.keyboard_Stickers);
        adapter.spanCount = 4;
        adapter.listener = item -> listener.onStickerClick(item, ACTION_STICKER);
    }
}
