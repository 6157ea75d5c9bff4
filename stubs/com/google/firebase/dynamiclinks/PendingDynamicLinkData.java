/*
 * Stand-in for the pending dynamic link that Firebase Dynamic Links' client gives (see FirebaseDynamicLinks).
 */
package com.google.firebase.dynamiclinks;

import android.net.Uri;

/**
 * A deep link found by FirebaseDynamicLinks.
 */
public class PendingDynamicLinkData {
    private final Uri link;

    PendingDynamicLinkData(Uri link) {
        this.link = link;
    }

    public Uri getLink() {
        return link;
    }
}
