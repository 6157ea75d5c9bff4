/*
 * Mutable holder of one core message plus device-local fields, all public. The constructors set
 * only the message, or the message with its local type and time; the send state and transfer
 * fields keep their defaults until a caller sets them.
 */
package com.prilano.imlibrary.chat.bean;

import windim.Windim;

/**
 * A row of the chat page: the message with what only this device knows of it. Rows are told apart by
 * identity.
 */
public class LocalAppMessageBean {
    public Windim.AppMessage appMessage;
    /** Non-zero for a row that the page inserted itself. */
    public int locaMessageType;
    /** When this device made the message, in ms; 0 for a message from the core. */
    public long localTime;
    /** Above 0 when sending failed on this device. */
    public int localMessageSendType;
    public boolean isTransfer;
    public Windim.AppMessage transferAppMessage;

    public LocalAppMessageBean(Windim.AppMessage appMessage) {
        this.appMessage = appMessage;
    }

    /**
     * For example, new LocalAppMessageBean(1, now, msg) gives a page-inserted row stamped with its
     * local time.
     */
    public LocalAppMessageBean(int locaMessageType, long localTime, Windim.AppMessage appMessage) {
        this(appMessage);
        this.locaMessageType = locaMessageType;
        this.localTime = localTime;
    }
}
