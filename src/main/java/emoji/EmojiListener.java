/*
 * The emoji page's single callback. In RemindTextUtil, object is either an EmojiBean or the delete
 * key's label String.
 */
package emoji;

/**
 * Hears a tap on the emoji page of the emoticon keyboard: an emoji (an EmojiBean), or the delete
 * key (isDelete). actionType tells a tap that inserts text from one that does not.
 */
public interface EmojiListener {
    void onEmojiClick(Object object, int actionType, boolean isDelete);
}
