/*
 * Lazily created process-wide singleton holding one volatile flag, which makes a write on any
 * thread visible to later reads. The flag starts false, and no setter exists.
 */
package com.ironsource.adqualitysdk.sdk.touch;

/**
 * The SDK's settings for the monitor. {@link #isEnabled()} tells whether the switch that turns
 * monitoring off is on; nothing in this project turns it, so monitoring stays on.
 */
final class SdkSettings {
    private static SdkSettings instance;

    private volatile boolean enabled;

    static synchronized SdkSettings getInstance() {
        if (instance == null) {
            instance = new SdkSettings();
        }
        return instance;
    }

    boolean isEnabled() {
        return enabled;
    }
}
