/*
 * Implements the user-detail observer with a numeric id set at construction; onClick has an empty
 * body.
 */
package com.prilano.imlibrary.chat.api;

public class NativeUserDetailObserver implements GMSdkApi.UserDetailObserver {

    private long observerId;

    public NativeUserDetailObserver(long id) {
        observerId = id;
    }

    @Override
    public void onClick(String userId) {

    }
}
