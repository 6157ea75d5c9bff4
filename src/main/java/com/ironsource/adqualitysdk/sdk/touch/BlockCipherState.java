/*
 * Holds a shared lock object and a static counter that starts at 0. No instances can be made.
 */
package com.ironsource.adqualitysdk.sdk.touch;

/** State that TouchMonitor's hidden error texts use; it decodes nothing itself. */
final class BlockCipherState {
    static final Object lock = new Object();
    static int index;

    private BlockCipherState() {
    }
}
