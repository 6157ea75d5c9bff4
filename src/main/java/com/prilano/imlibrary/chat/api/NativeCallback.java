/*
 * Adapts CallBack to a native onResult, keeping a numeric sequence id set at construction.
 */
package com.prilano.imlibrary.chat.api;

public class NativeCallback implements GMSdkApi.CallBack {

    private long seqId;

    public NativeCallback(long id) {
        seqId = id;
    }

    @Override
    public native void onResult(boolean result, String errMsg);
}
