/*
 * Declares an empty abstract class with no fields or methods.
 */
package com.prilano.imlibrary.chat.utils;

public abstract class UtilsBase {
}
