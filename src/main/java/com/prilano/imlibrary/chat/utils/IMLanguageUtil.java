/*
 * Maps the game's numeric language id to the core's AppLanguage enum. forNumber returns null for a
 * number it lacks, and that falls back to EN.
 */
package com.prilano.imlibrary.chat.utils;

import windim.Windim;

public class IMLanguageUtil {

    /** The chat core's language for the game's language id; English for an id it does not know. */
    public static Windim.AppLanguage getLanguageByValue(long languageId) {
        Windim.AppLanguage language = Windim.AppLanguage.forNumber((int) languageId);
        return language == null ? Windim.AppLanguage.EN : language;
    }
}
