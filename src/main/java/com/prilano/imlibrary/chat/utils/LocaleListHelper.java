/*
 * Wraps an array of Locale values in an Android LocaleList by passing it to the LocaleList
 * constructor.
 */
package com.prilano.imlibrary.chat.utils;

import android.os.LocaleList;

import java.util.Locale;

public abstract class LocaleListHelper {
    public static LocaleList createLocaleList(Locale[] locales) {
        return new LocaleList(locales);
    }
}
