/*
 * Reads the active network from ConnectivityManager to tell whether it is connected and of which
 * kind.
 */
package com.prilano.imlibrary.chat.utils.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetWorkUtils {

    public enum NetType {
        WIFI, MOBILE, OTHER
    }

    public static boolean isNetworkConnected(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected();
    }

    static NetType getNetType(Context context) {
        NetworkInfo info = activeNetwork(context);
        // No active network gives -1 and so OTHER, as does any type other than Wi-Fi and mobile,
        // such as Ethernet.
        int type = info == null ? -1 : info.getType();
        return type == ConnectivityManager.TYPE_WIFI ? NetType.WIFI
                : type == ConnectivityManager.TYPE_MOBILE ? NetType.MOBILE : NetType.OTHER;
    }

    private static NetworkInfo activeNetwork(Context context) {
        // getActiveNetworkInfo returns null when no network is active.
        return ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
    }
}
