/*
 * One receiver per application context serves a static list of observers. Pages add themselves as
 * observers and register the receiver, and on each broadcast onReceive asks NetWorkUtils for the
 * state and calls every observer. All state is static and shared by every page.
 */
package com.prilano.imlibrary.chat.utils.net;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Hears the system's connectivity changes, once for the app, and tells every registered observer whether
 * the network is there and of which kind.
 */
public class NetStateReceiver extends BroadcastReceiver {
    private static final List<NetChangeObserver> observers = new ArrayList<>();
    private static NetStateReceiver receiver;
    /** The app the receiver is registered in, if it is. */
    private static Context registeredIn;

    @Override
    public void onReceive(Context context, Intent intent) {
        boolean connected = NetWorkUtils.isNetworkConnected(context);
        // Iterates a copy, so an observer may register or remove itself during its callback.
        for (NetChangeObserver observer : new ArrayList<>(observers)) {
            if (connected) {
                observer.onNetConnected(NetWorkUtils.getNetType(context));
            } else {
                observer.onNetDisConnect();
            }
        }
    }

    public static void registerObserver(NetChangeObserver observer) {
        // Registering the same observer twice keeps one entry, so it is called once per broadcast.
        if (!observers.contains(observer)) observers.add(observer);
    }

    public static void removeRegisterObserver(NetChangeObserver observer) {
        observers.remove(observer);
    }

    public static void registerNetworkStateReceiver(Context context) {
        Context app = context.getApplicationContext();
        // A second call for the same app does nothing. After unregistering, the next call makes
        // and registers a new receiver.
        if (registeredIn != app) {
            receiver = new NetStateReceiver();
            app.registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
            registeredIn = app;
        }
    }

    /** Unregisters the receiver when the page that leaves is the last one that hears the network. */
    public static void unRegisterNetworkStateReceiver(Context context) {
        // The leaving page is expected to still be in the list, and this count includes it, so
        // call this before removeRegisterObserver. With two pages registered and one leaving, the
        // size is 2 and the receiver stays.
        if (registeredIn == context.getApplicationContext() && observers.size() <= 1) {
            registeredIn.unregisterReceiver(receiver);
            registeredIn = null;
        }
    }
}
