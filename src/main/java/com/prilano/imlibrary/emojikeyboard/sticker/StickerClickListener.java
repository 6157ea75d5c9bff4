/*
 * One-method callback that the sticker page calls with the tapped object and an action type.
 */
package com.prilano.imlibrary.emojikeyboard.sticker;

/**
 * Hears a tap on the sticker page of the emoticon keyboard; object is the StickerBean tapped.
 */
public interface StickerClickListener {
    void onStickerClick(Object object, int actionType);
}
