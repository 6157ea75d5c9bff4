/*
 * Holds one emoji string that the emoji page shows in its cell.
 */
package com.prilano.imlibrary.emojikeyboard.emoji;

/**
 * One emoji of the emoji page: the text that a tap inserts.
 */
public class EmojiBean {
    public String emoji;

    public EmojiBean(String emoji) {
        this.emoji = emoji;
    }
}
