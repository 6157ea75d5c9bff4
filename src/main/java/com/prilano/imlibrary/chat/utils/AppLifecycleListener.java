/*
 * A single shared Observable that chat pages subscribe to; whoever sees the app return calls
 * onMoveToForeground.
 */
package com.prilano.imlibrary.chat.utils;

import java.util.Observable;

/**
 * Tells the chat pages (its observers) that the app is back in the foreground, with the value true.
 */
public class AppLifecycleListener extends Observable {
    private static final AppLifecycleListener instance = new AppLifecycleListener();

    public static AppLifecycleListener getInstance() {
        return instance;
    }

    public void onMoveToForeground() {
        // Observable.notifyObservers does nothing unless setChanged came first.
        setChanged();
        notifyObservers(true);
    }
}
