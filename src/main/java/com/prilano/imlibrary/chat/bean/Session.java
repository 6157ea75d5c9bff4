/*
 * Immutable wrapper around one Windim.AppSession, set once by the constructor and read through the
 * public final field.
 */
package com.prilano.imlibrary.chat.bean;

import windim.Windim;

/**
 * The session that the chat shows, as GMSdkApi.createSession() hands it to the game; null when none is open.
 */
public class Session {
    public final Windim.AppSession appSession;

    public Session(Windim.AppSession appSession) {
        this.appSession = appSession;
    }
}
