/*
 * Reports whether the device has a connected network and what kind; both public methods go through
 * one helper that yields the active NetworkInfo only when it is connected.
 */
package com.selmelio.gsp.android.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtils {

    /**
     * Returns null both when there is no active network and when one exists but is not connected,
     * so callers test a single value.
     */
    private static NetworkInfo getActiveNetwork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo net = cm.getActiveNetworkInfo();
        return net != null && net.isConnected() ? net : null;
    }

    public static boolean isConnect(Context context) {
        return getActiveNetwork(context) != null;
    }

    /**
     * "WIFI", the mobile subtype name (such as "LTE"), or "NONE" when nothing is connected.
     */
    public static String getNetworkType(Context context) {
        NetworkInfo net = getActiveNetwork(context);
        if (net == null) {
            return "NONE";
        }
        // Only mobile networks report their subtype; every other connected type reports its type
        // name.
        return net.getType() == ConnectivityManager.TYPE_MOBILE ? net.getSubtypeName() : net.getTypeName();
    }
}
