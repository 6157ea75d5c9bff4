/*
 * Adapts the server-failure observer to a native onNotify, keeping a numeric id set at
 * construction.
 */
package com.prilano.imlibrary.chat.api;

public class NativeServerFailObserver implements GMSdkApi.ServerFailObserver {
    private long observerId;

    public NativeServerFailObserver(long id) {
        observerId = id;
    }

    @Override
    public native void onNotify();
}
