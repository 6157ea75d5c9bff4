/*
 * Static state with no instances: a shared lock object, two int counters, and a char-array method
 * that returns the same array it is given.
 */
package com.ironsource.adqualitysdk.sdk.touch;

/**
 * State that TouchMonitor's hidden error texts use. {@link #decodeChars} decodes nothing: it hands
 * the characters back as they are.
 */
final class DecodeStateHolder {
    static final Object lock = new Object();
    static int position;
    static int offset;

    private DecodeStateHolder() {
    }

    static char[] decodeChars(long key, char[] chars, int length) {
        return chars;
    }
}
