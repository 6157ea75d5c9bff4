/*
 * What NetStateReceiver calls on each connectivity broadcast: exactly one of the two per observer.
 */
package com.prilano.imlibrary.chat.utils.net;

public interface NetChangeObserver {
    void onNetConnected(NetWorkUtils.NetType type);

    void onNetDisConnect();
}
