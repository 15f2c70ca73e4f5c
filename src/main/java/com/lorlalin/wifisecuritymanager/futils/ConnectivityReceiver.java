/*
 * Static checks over the system ConnectivityManager's active network. isConnected needs any
 * connected network, and isWIFIconnected also needs its type to be TYPE_WIFI. Both return false
 * when there is no active network.
 */
package com.lorlalin.wifisecuritymanager.futils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Answers whether the device has a connected network, and whether that network is Wi-Fi.
 */
public class ConnectivityReceiver {

    public interface ConnectivityReceiverListener {
        void onNetworkConnectionChanged(boolean isConnected);
    }

    public static boolean isConnected(Context context) {
        NetworkInfo activeNetwork = getActiveNetworkInfo(context);
        return activeNetwork != null && activeNetwork.isConnected();
    }

    public static boolean isWIFIconnected(Context context) {
        NetworkInfo activeNetwork = getActiveNetworkInfo(context);
        return activeNetwork != null && activeNetwork.isConnected() && activeNetwork.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /**
     * The service is looked up on each call, so every check reads the active network anew instead
     * of keeping a copy.
     */
    private static NetworkInfo getActiveNetworkInfo(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm.getActiveNetworkInfo();
    }
}
