/*
 * Declares an empty state-listener interface that defines no callbacks at all.
 */
package com.prilano.imlibrary.chat.base;

public interface ChatStateListener {
}
