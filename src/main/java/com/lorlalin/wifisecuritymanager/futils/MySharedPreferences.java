/*
 * Stores app settings and Wi-Fi trust lists in the default shared preferences through one reused
 * editor, committing after each change. Each SSID owns two string sets of BSSIDs, keyed by the
 * allowed and blocked prefixes from CommonFunctions. The getters read these back as sets, as flag
 * maps or as a list of known SSIDs. Notification ids are stored with the BSSID itself as the key.
 * The constructor also caches the Wi-Fi service so that addAllowedBSSIDsForLocation can read scan
 * results.
 */
package com.lorlalin.wifisecuritymanager.futils;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.ScanResult;
import android.preference.PreferenceManager;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MySharedPreferences {
    private static final String TAG = "MySharedPrefs";

    private SharedPreferences sharedPreferences;
    /**
     * Created once in the constructor and reused. Each commit writes synchronously and blocks the
     * caller until the data is saved.
     */
    private SharedPreferences.Editor editor;

    public MySharedPreferences(Context context) {
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        editor = sharedPreferences.edit();
        CommonFunctions.initWifiManger(context);
    }

    public void setEnableAvailableNetworks(Boolean allow) {
        if (editor != null) {
            editor.putBoolean("enableAvailableNetworks", allow);
            editor.commit();
        }
    }

    public void setConnectToKnownAccessPoints(Boolean allow) {
        if (editor != null) {
            editor.putBoolean("connectToKnownAccessPoints", allow);
            editor.commit();
        }
    }

    public void setLocationNoticeEnabled(Boolean allow) {
        if (editor != null) {
            editor.putBoolean("showLocationNotice", allow);
            editor.commit();
        }
    }

    /**
     * The BSSID is used directly as the preference key, so these entries share one key space with
     * the settings and list keys.
     */
    public void saveNotificationIDwithMAC(String BSSID, int NotificationID) {
        if (editor != null) {
            editor.putInt(BSSID, NotificationID);
            editor.commit();
        }
    }

    public void saveLastNotificationID(int NotificationID) {
        if (editor != null) {
            editor.putInt("NotificationID", NotificationID);
            editor.commit();
        }
    }

    public int getLastNotificationID() {
        // Defaults to 700 when no id has been saved.
        return sharedPreferences != null ? sharedPreferences.getInt("NotificationID", 700) : 0;
    }

    public int getNotificationIDwithMAC(String BSSID) {
        // Returns -1 when the BSSID has no saved id.
        return sharedPreferences != null ? sharedPreferences.getInt(BSSID, -1) : 0;
    }

    public boolean isNotificationIDwithMACexists(String BSSID) {
        return sharedPreferences != null ? sharedPreferences.contains(BSSID) : false;
    }

    /**
     * Removes every key starting with "BSSID ", committing once per key.
     */
    public void removeAllBssidPermissions() {
        if (sharedPreferences != null) {
            Map<String, ?> allKeys = sharedPreferences.getAll();
            for (String key : allKeys.keySet()) {
                if (key.startsWith(CommonFunctions.BSSID_PERMISSION)) {
                    if (editor != null) {
                        editor.remove(key);
                        editor.commit();
                    }
                }
            }
        }
    }

    /**
     * The defaults are on for available networks and the location notice, and off for connecting
     * to known access points.
     */
    public boolean getEnableAvailableNetworks() {
        return sharedPreferences != null ? sharedPreferences.getBoolean("enableAvailableNetworks", true) : true;
    }

    public boolean getConnectToKnownAccessPoints() {
        return sharedPreferences != null ? sharedPreferences.getBoolean("connectToKnownAccessPoints", false) : false;
    }

    public boolean getLocationNoticeEnabled() {
        return sharedPreferences != null ? sharedPreferences.getBoolean("showLocationNotice", true) : true;
    }

    /**
     * Both return a fresh copy that callers may change without touching stored data. An unknown
     * SSID yields an empty set.
     */
    public Set<String> getAllowedBSSIDs(String SSID) {
        return getBSSIDs(SSID, true);
    }

    public Set<String> getBlockedBSSIDs(String SSID) {
        return getBSSIDs(SSID, false);
    }

    /**
     * Blocked entries are put after allowed ones, so a BSSID present in both sets maps to
     * UNTRUSTED.
     */
    public HashMap<String, CommonFunctions.AccessPointFlag> getBSSIDs(String SSID) {
        HashMap<String, CommonFunctions.AccessPointFlag> bssidFlags = new HashMap<String, CommonFunctions.AccessPointFlag>();
        Set<String> newStringSet = new HashSet<String>();

        if (sharedPreferences != null) {
            // The sets are copied because a set returned by getStringSet must not be modified.
            Set<String> allowedBSSIDs = new HashSet<String>(sharedPreferences.getStringSet(CommonFunctions.ALLOWED_BSSID_PREFIX + SSID, newStringSet));
            Set<String> blockedBSSIDs = new HashSet<String>(sharedPreferences.getStringSet(CommonFunctions.BLOCKED_BSSID_PREFIX + SSID, newStringSet));

            for (String bssid : allowedBSSIDs) {
                bssidFlags.put(bssid, CommonFunctions.AccessPointFlag.TRUSTED);
            }

            for (String bssid : blockedBSSIDs) {
                bssidFlags.put(bssid, CommonFunctions.AccessPointFlag.UNTRUSTED);
            }
        }
        return bssidFlags;
    }

    private Set<String> getBSSIDs(String SSID, boolean allowed) {
        Set<String> newHashSetString = new HashSet<String>();
        if (sharedPreferences != null) {
            if (allowed) {
                newHashSetString = new HashSet<String>(sharedPreferences.getStringSet(CommonFunctions.ALLOWED_BSSID_PREFIX + SSID, newHashSetString));
            } else {
                newHashSetString = new HashSet<String>(sharedPreferences.getStringSet(CommonFunctions.BLOCKED_BSSID_PREFIX + SSID, newHashSetString));
            }
        }
        return newHashSetString;
    }

    /**
     * Lists the SSIDs whose allowed or blocked set is non-empty, with the prefix cut off, so the
     * key "BLOCKED:|Cafe" yields "Cafe". Lists emptied by the clear methods are skipped, because
     * those keys remain with empty sets.
     */
    public Set<String> getKnownSSIDs() {
        Set<String> results = new HashSet<String>();
        if (sharedPreferences != null) {
            Map<String, ?> allPrefs = sharedPreferences.getAll();
            for (String key : allPrefs.keySet()) {
                if (key.startsWith(CommonFunctions.ALLOWED_BSSID_PREFIX) && (sharedPreferences.getStringSet(key, new HashSet<String>()).size() > 0)) {
                    results.add(key.substring(CommonFunctions.ALLOWED_BSSID_PREFIX.length()));
                } else if (key.startsWith(CommonFunctions.BLOCKED_BSSID_PREFIX) && (sharedPreferences.getStringSet(key, new HashSet<String>()).size() > 0)) {
                    results.add(key.substring(CommonFunctions.BLOCKED_BSSID_PREFIX.length()));
                }
            }
        }
        return results;
    }

    /**
     * Add all BSSIDs for the specified SSID to the "allowed" set of known access points.
     */
    public void addAllowedBSSIDsForLocation(String SSID) {
        // Does nothing until the Wi-Fi service is cached. Each matching scan result adds and
        // commits its BSSID separately. AllowBlockBSSID rejects a null SSID before calling this.
        if (CommonFunctions.wifiManager != null) {
            List<ScanResult> scanResults = CommonFunctions.wifiManager.getScanResults();
            for (ScanResult scanResult : scanResults) {
                if (SSID.equals(scanResult.SSID)) {
                    addAllowedBSSID(SSID, scanResult.BSSID);
                }
            }
        }
    }

    public void addAllowedBSSID(String SSID, String BSSID) {
        editBSSID(SSID, BSSID, true, true);
    }

    public void addBlockedBSSID(String SSID, String BSSID) {
        editBSSID(SSID, BSSID, false, true);
    }

    public void removeAllowedBSSID(String SSID, String BSSID) {
        editBSSID(SSID, BSSID, true, false);
    }

    public void removeBlockedBSSID(String SSID, String BSSID) {
        editBSSID(SSID, BSSID, false, false);
    }

    /**
     * Reads the current set, copies it because the stored set must not be modified, adds or
     * removes the BSSID and stores the copy. Adding a BSSID that is already present, or removing
     * one that is absent, still rewrites the same set.
     */
    private void editBSSID(String SSID, String BSSID, boolean allowed, boolean add) {
        String prefix;

        if (allowed) {
            prefix = CommonFunctions.ALLOWED_BSSID_PREFIX;
        } else {
            prefix = CommonFunctions.BLOCKED_BSSID_PREFIX;
        }

        if (editor != null && sharedPreferences != null) {
            Set<String> currentlyInList = sharedPreferences.getStringSet(prefix + SSID, new HashSet<String>());
            Set<String> newList = new HashSet<String>(currentlyInList);

            if (add) {
                newList.add(BSSID);
            } else {
                newList.remove(BSSID);
            }

            editor.putStringSet(prefix + SSID, newList);
            editor.commit();
        }
    }

    /**
     * Writes empty sets instead of removing keys, then commits once for all lists.
     */
    public void clearBSSIDLists() {
        if (editor != null && sharedPreferences != null) {
            Map<String, ?> allEntries = sharedPreferences.getAll();
            for (String key : allEntries.keySet()) {
                if (key.startsWith(CommonFunctions.ALLOWED_BSSID_PREFIX) || key.startsWith(CommonFunctions.BLOCKED_BSSID_PREFIX)) {
                    editor.putStringSet(key, new HashSet<>());
                }
            }
            editor.commit();
        }
    }

    /**
     * Empties both lists for one SSID. The keys remain, so getKnownSSIDs then leaves the SSID out.
     */
    public void clearBSSIDsForNetwork(String SSID) {
        if (editor != null) {
            editor.putStringSet(CommonFunctions.ALLOWED_BSSID_PREFIX + SSID, new HashSet<>());
            editor.putStringSet(CommonFunctions.BLOCKED_BSSID_PREFIX + SSID, new HashSet<>());
            editor.commit();
        }
    }
}
