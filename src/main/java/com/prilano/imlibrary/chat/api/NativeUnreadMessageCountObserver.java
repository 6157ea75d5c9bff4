/*
 * Implements the unread-count observer with a numeric id set at construction; onCountChanged has
 * an empty body, so the three counts are discarded.
 */
package com.prilano.imlibrary.chat.api;

public class NativeUnreadMessageCountObserver implements GMSdkApi.UnreadMessageCountObserver {
    private long observerId;

    public NativeUnreadMessageCountObserver(long id) {
        observerId = id;
    }

    @Override
    public void onCountChanged(int GlobalUnReadCount, int GroupUnReadCount, int singleUnReadCount) {

    }
}
