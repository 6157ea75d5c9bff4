/*
 * Exposes a static init method whose body does nothing.
 */
package com.prilano.imlibrary.chat.utils;

public abstract class NoOpHelper {
    public static void init() {
        // no op
    }
}
