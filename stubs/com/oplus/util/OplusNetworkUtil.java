/*
 * Stand-in for the phone maker's framework class com.oplus.util.OplusNetworkUtil: hands on to
 * the stock ConnectivityManager.
 */
package com.oplus.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;

public class OplusNetworkUtil {
    public static boolean isWifiConnected(Context context) {
        ConnectivityManager cm = context == null ? null : context.getSystemService(ConnectivityManager.class);
        if (cm == null) {
            return false;
        }
        NetworkCapabilities caps = cm.getNetworkCapabilities(cm.getActiveNetwork());
        return caps != null && caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI);
    }
}
