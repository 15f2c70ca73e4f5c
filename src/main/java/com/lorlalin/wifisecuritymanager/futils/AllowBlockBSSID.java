/*
 * Handles a broadcast carrying an SSID, a BSSID and an enable flag. It dismisses the permission
 * notification for that BSSID and records the user's choice in preferences. Allowing trusts every
 * BSSID of the SSID in the latest scan results and then requests a fresh scan. Blocking records
 * only the given BSSID.
 */
package com.lorlalin.wifisecuritymanager.futils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AllowBlockBSSID extends BroadcastReceiver {
    private static final String TAG = "AllowBlockBSSID";
    Context context = null;
    private MySharedPreferences mySharedPreferences = null;

    public AllowBlockBSSID() {
    }

    AllowBlockBSSID(Context context) {
        initContextAndSharedPref(context);
    }

    private void initContextAndSharedPref(Context context) {
        this.context = context;
        mySharedPreferences = new MySharedPreferences(context);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        initContextAndSharedPref(context);
        String SSID = intent.getStringExtra("SSID");
        String BSSID = intent.getStringExtra("BSSID");
        // A missing flag counts as allow.
        boolean enable = intent.getBooleanExtra("enable", true);
        if ((SSID == null) || (BSSID == null)) {
            return;
        }
        removePermissionNotification(BSSID);
        if (enable) {
            // Scan results come from CommonFunctions.wifiManager, which the MySharedPreferences
            // constructor caches, so that object must exist before this call.
            mySharedPreferences.addAllowedBSSIDsForLocation(SSID);
            CommonFunctions.performWifiScan(context);
        } else {
            mySharedPreferences.addBlockedBSSID(SSID, BSSID);
        }
    }

    private void removePermissionNotification(String BSSID) {
        if (CommonFunctions.notificationHandler != null) {
            CommonFunctions.notificationHandler.cancelPermissionRequest(BSSID);
        }
    }
}
