/*
 * Adapts the back-to-app observer to a native onBack, keeping a numeric id set at construction.
 */
package com.prilano.imlibrary.chat.api;

public class NativeBackToAppObserver implements GMSdkApi.BackToAppObserver {
    private long observerId;

    public NativeBackToAppObserver(long id) {
        observerId = id;
    }

    @Override
    public native void onBack();
}
