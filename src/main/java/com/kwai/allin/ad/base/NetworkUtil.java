/*
 * Reads connectivity from the active network reported by ConnectivityManager: getActiveNetworkType
 * returns that network's type or -1, and hasNetwork treats any negative result as offline.
 */
package com.kwai.allin.ad.base;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtil {

    public static boolean hasNetwork(Context context) {
        int networkType = getActiveNetworkType(context);
        if (networkType < 0) {
            return false;
        }
        return true;
    }

    public static int getActiveNetworkType(Context context) {
        // Any exception, such as a null context or a SecurityException when network-state access
        // is missing, returns -1.
        try {
            ConnectivityManager conn = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (conn == null) {
                return -1;
            }
            NetworkInfo networkInfo = conn.getActiveNetworkInfo();
            if (networkInfo == null) {
                return -1;
            }
            return networkInfo.getType();
        } catch (Exception e) {
            return -1;
        }
    }

}
