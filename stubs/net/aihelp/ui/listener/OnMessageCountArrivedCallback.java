/*
 * Stand-in for AIHelp's OnMessageCountArrivedCallback (AIHelp is on no registry): gets the count of support
 * replies the user has not read.
 */
package net.aihelp.ui.listener;

public interface OnMessageCountArrivedCallback {
    void onMessageCountArrived(int count);
}
