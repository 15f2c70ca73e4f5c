/*
 * Reacts to a broadcast by reading the latest Wi-Fi scan results and enforcing per-access-point
 * trust on each saved network. For each saved configuration, checkIsNetworkTrusted sorts the
 * BSSIDs seen for its SSID into trusted, blocked or unknown, using the allowed and blocked sets in
 * MySharedPreferences. It asks the user through NotificationHandler about unknown ones.
 * checkResults then disables and disconnects a network that is out of sight, blocked or unknown,
 * and enables and reconnects it for a trusted access point. State is static and shared by every
 * instance: the preferences object, the last-check time used to drop broadcasts within 500 ms, and
 * NotificationHandler.notificationShown, which decides whether all notifications are cancelled
 * afterwards.
 */
package com.lorlalin.wifisecuritymanager.futils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.os.Handler;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class WifiScanCompletionDetector extends BroadcastReceiver
{

    private static final String TAG = "WifiScanComp";
    private static MySharedPreferences mySharedPreferences = null;
    /**
     * Milliseconds of the last processed broadcast; static so the throttle holds across receiver
     * instances.
     */
    private static long lastCheck = 0;

    public WifiScanCompletionDetector(Context context)
    {
        super();
        initContextAndSharedPref(context);
    }

    /**
     * Leaves setup to onReceive, which repeats it on every broadcast, so a receiver built with
     * either constructor works.
     */
    public WifiScanCompletionDetector()
    {
        super();
    }

    private void initContextAndSharedPref(Context context)
    {
        CommonFunctions.initWifiManger(context);
        CommonFunctions.initConnectivityManager(context);
        CommonFunctions.initNotificationHandler(context);
        mySharedPreferences = new MySharedPreferences(context);
    }

    @Override
    public void onReceive(Context c, Intent intent)
    {
        // Setup runs before the throttle check, so the shared managers and preferences are
        // refreshed with the current context even for a dropped broadcast.
        initContextAndSharedPref(c);
        // For example, with lastCheck at 10000, a broadcast at 10300 returns here, while one at
        // 10600 is processed and becomes the new lastCheck.
        if(System.currentTimeMillis() - lastCheck < 500)
        {
            return;
        }
        lastCheck = System.currentTimeMillis();
        try
        {
            List<ScanResult> results = CommonFunctions.wifiManager.getScanResults();
            // Any exception from reading the scan or from the checks is swallowed and stops the
            // remaining checks for this broadcast.
            checkResults(results);
        }
        catch (Exception e0)
        {
        }
    }

    private void checkResults(List<ScanResult> results)
    {
        List<WifiConfiguration> configuredNetworks = CommonFunctions.wifiManager.getConfiguredNetworks();
        if(configuredNetworks != null)
        {
            for (WifiConfiguration configuredNetwork : configuredNetworks)
            {
                if (mySharedPreferences != null)
                {
                    CommonFunctions.AccessPointFlag checkNetwork = null;
                    // Marking TRUSTED here only means skip: with both options off, or for a hidden
                    // SSID, the saved network is left untouched.
                    if (!mySharedPreferences.getEnableAvailableNetworks() && !mySharedPreferences.getConnectToKnownAccessPoints())
                    {
                        checkNetwork = CommonFunctions.AccessPointFlag.TRUSTED;
                    }
                    if (configuredNetwork.hiddenSSID)
                    {
                        checkNetwork = CommonFunctions.AccessPointFlag.TRUSTED;
                    }
                    if (checkNetwork != CommonFunctions.AccessPointFlag.TRUSTED)
                    {
                        // Strips the first and last character, the double quotes WifiConfiguration
                        // puts around a plain-text name, so "Home" in quotes becomes Home.
                        String SSID = configuredNetwork.SSID.substring(1, configuredNetwork.SSID.length() - 1);
                        HashMap<String, CommonFunctions.AccessPointFlag> changes = checkIsNetworkTrusted(SSID, results);
                        // null means the check threw, and then nothing is done for this network.
                        if(changes != null)
                        {
                            // An empty map means no scan result for this SSID got a flag, as when
                            // the network is not in range, so the network is disabled.
                            if (changes.size() == 0)
                            {
                                if (CommonFunctions.wifiManager != null)
                                {
                                    CommonFunctions.wifiManager.disableNetwork(configuredNetwork.networkId);
                                }
                            }
                            else
                            {
                                // Each access point of the SSID acts in scan order, so a later
                                // trusted one can re-enable a network that an earlier blocked one
                                // disabled.
                                for (ScanResult result : results)
                                {
                                    if (SSID.equalsIgnoreCase(result.SSID))
                                    {
                                        for (Map.Entry<String, CommonFunctions.AccessPointFlag> entry : changes.entrySet())
                                        {
                                            if (entry.getKey().equalsIgnoreCase(result.BSSID))
                                            {
                                                if (entry.getValue() == CommonFunctions.AccessPointFlag.UNTRUSTED)
                                                {
                                                    if (CommonFunctions.wifiManager != null)
                                                    {
                                                        CommonFunctions.wifiManager.disableNetwork(configuredNetwork.networkId);
                                                        CommonFunctions.wifiManager.disconnect();
                                                    }
                                                }
                                                else if (entry.getValue() == CommonFunctions.AccessPointFlag.TRUSTED)
                                                {
                                                    connectToTrustedWifi(configuredNetwork.networkId, result.SSID, result.BSSID);
                                                }
                                                else if (entry.getValue() == CommonFunctions.AccessPointFlag.UNKNOWN)
                                                {
                                                    // An unknown access point is cut off until the user
                                                    // answers, and setting the flag keeps the permission
                                                    // notification from being cancelled below.
                                                    CommonFunctions.wifiManager.disableNetwork(configuredNetwork.networkId);
                                                    CommonFunctions.wifiManager.disconnect();
                                                    NotificationHandler.notificationShown = true;
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
            // Cancels all notifications only when no permission question is open;
            // askNetworkPermission or the unknown branch above sets the flag, and
            // cancelAllNotifications resets it.
            if(!NotificationHandler.notificationShown)
            {
                if (CommonFunctions.notificationHandler != null)
                {
                    CommonFunctions.notificationHandler.cancelAllNotifications();
                }
            }
        }
    }

    /**
     * Enables the saved network without disabling the others (second argument false), saves and
     * reconnects, then checks the connection again later.
     */
    private void connectToTrustedWifi(int currentNetworkID, String SSID, String BSSID)
    {
        try
        {
            // Nothing is enabled unless the notification handler has been set up.
            if (CommonFunctions.notificationHandler != null)
            {
                // The saved network keeps its own name and key; it is only enabled again.
                CommonFunctions.wifiManager.enableNetwork(currentNetworkID, false);
                CommonFunctions.wifiManager.saveConfiguration();
                CommonFunctions.wifiManager.reconnect();
                // A Handler created without arguments posts to the current thread's Looper, here
                // the thread running onReceive.
                Handler handler = new android.os.Handler();
                handler.postDelayed(new Runnable()
                {
                    public void run()
                    {
                        if (CommonFunctions.connectivityManager != null)
                        {
                            NetworkInfo networkInfo = CommonFunctions.connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                            // If Wi-Fi is still neither connected nor connecting, reassociate
                            // forces a new association attempt.
                            if (networkInfo != null && !networkInfo.isConnectedOrConnecting())
                            {
                                CommonFunctions.wifiManager.reassociate();
                            }
                        }
                    }
                }, 1000); //Re-check the wifi connection after 1 second
            }
        }
        catch (Exception e0)
        {
        }
    }

    /**
     * Maps each BSSID broadcasting exactly this SSID to a flag, checking rules in order. When
     * getConnectToKnownAccessPoints is false, every BSSID is TRUSTED; otherwise the allowed set
     * wins, then the blocked set, and anything else makes the user be asked and marks the BSSID
     * UNKNOWN. An unknown BSSID is left out when no notification handler exists, and any exception
     * returns null. For example, AP1 allowed and AP2 in neither set gives AP1=TRUSTED and
     * AP2=UNKNOWN, plus a notification for AP2.
     */
    public HashMap<String, CommonFunctions.AccessPointFlag> checkIsNetworkTrusted(String SSID, List<ScanResult> results)
    {
        HashMap<String, CommonFunctions.AccessPointFlag> checkNetwork = null;
        try
        {
            checkNetwork = new HashMap<>();
            for (ScanResult result : results)
            {
                if (result.SSID.equals(SSID))
                {
                    if (mySharedPreferences != null)
                    {
                        if (!mySharedPreferences.getConnectToKnownAccessPoints())
                        {
                            checkNetwork.put(result.BSSID, CommonFunctions.AccessPointFlag.TRUSTED);
                            continue;
                        }

                        Set<String> allowedBSSIDs = mySharedPreferences.getAllowedBSSIDs(result.SSID);
                        if (allowedBSSIDs.contains(result.BSSID))
                        {
                            checkNetwork.put(result.BSSID, CommonFunctions.AccessPointFlag.TRUSTED);
                            continue;
                        }

                        Set<String> blockedBSSIDs = mySharedPreferences.getBlockedBSSIDs(result.SSID);
                        if (blockedBSSIDs.contains(result.BSSID))
                        {
                            checkNetwork.put(result.BSSID, CommonFunctions.AccessPointFlag.UNTRUSTED);
                            continue;
                        }

                        if (CommonFunctions.notificationHandler != null)
                        {
                            // Runs on every processed scan while the BSSID is undecided; the ID
                            // stored per BSSID in NotificationHandler makes repeats replace the
                            // same notification.
                            CommonFunctions.notificationHandler.askNetworkPermission(result.SSID, result.BSSID);
                            checkNetwork.put(result.BSSID, CommonFunctions.AccessPointFlag.UNKNOWN);
                        }
                    }
                }
            }
        }
        catch (Exception e0)
        {
            checkNetwork = null;
        }

        return checkNetwork;
    }

    /**
     * Gives a single flag for the SSID instead of a map. The first matching scan result that
     * reaches a decision returns it, and an unknown result is skipped while no handler exists.
     * UNTRUSTED is returned when no result decides, including when the SSID is absent from the
     * results.
     */
    public CommonFunctions.AccessPointFlag checkIsListNetworkTrusted(String SSID, List<ScanResult> results)
    {
        for (ScanResult result : results)
        {
            if (result.SSID.equals(SSID))
            {
                if (mySharedPreferences != null)
                {
                    if (!mySharedPreferences.getConnectToKnownAccessPoints())
                    {
                        return CommonFunctions.AccessPointFlag.TRUSTED;
                    }

                    Set<String> allowedBSSIDs = mySharedPreferences.getAllowedBSSIDs(result.SSID);
                    if (allowedBSSIDs.contains(result.BSSID))
                    {
                        return CommonFunctions.AccessPointFlag.TRUSTED;
                    }

                    Set<String> blockedBSSIDs = mySharedPreferences.getBlockedBSSIDs(result.SSID);
                    if (blockedBSSIDs.contains(result.BSSID))
                    {
                        return CommonFunctions.AccessPointFlag.UNTRUSTED;
                    }

                    if (CommonFunctions.notificationHandler != null)
                    {
                        CommonFunctions.notificationHandler.askNetworkPermission(result.SSID, result.BSSID);
                        return CommonFunctions.AccessPointFlag.UNKNOWN;
                    }
                }
            }
        }
        return CommonFunctions.AccessPointFlag.UNTRUSTED;
    }
}
