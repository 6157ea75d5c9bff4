/*
 * Stand-in for Firebase Dynamic Links' client (on no registry here), with the members SDKDevice calls:
 * getInstance().getDynamicLink(intent) gives a Task whose result (a PendingDynamicLinkData) holds the link.
 */
package com.google.firebase.dynamiclinks;

import android.content.Intent;
import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/**
 * The deep link that launched the app, read from the launch intent's data.
 */
public class FirebaseDynamicLinks {
    private static final FirebaseDynamicLinks instance = new FirebaseDynamicLinks();

    public static FirebaseDynamicLinks getInstance() {
        return instance;
    }

    /**
     * Succeeds with the link, or with null when the app was not launched by one.
     */
    public Task<PendingDynamicLinkData> getDynamicLink(Intent intent) {
        // Any data URI is taken as the link here, unlike Firebase, which yields only dynamic
        // links.
        Uri link = intent.getData();
        return Tasks.forResult(link == null ? null : new PendingDynamicLinkData(link));
    }
}
