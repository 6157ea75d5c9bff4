/*
 * Stand-in for the pending dynamic link that Firebase Dynamic Links' client gives (see DeepLinkClient).
 */
package deeplink;

import android.net.Uri;

/**
 * A deep link found by DeepLinkClient.
 */
public class LocaleListFactory {
    private final Uri link;

    LocaleListFactory(Uri link) {
        this.link = link;
    }

    public Uri getLink() {
        return link;
    }
}
