/*
 * Implements the media-player observer with a numeric id set at construction; onStart and onStop
 * have empty bodies.
 */
package com.prilano.imlibrary.chat.api;

public class NativeMediaPlayObserver implements GMSdkApi.MediaPlayerObserver {

    private long observerId;

    public NativeMediaPlayObserver(long id) {
        observerId = id;
    }

    @Override
    public void onStart() {

    }

    @Override
    public void onStop() {

    }
}
