/*
 * Holds one Wi-Fi network as shown to the user: its SSID, a trust flag, a signal level and a list
 * of per-access-point entries. Each entry is an instance of the nested NetworkInfo class with a
 * BSSID, vendor name, level and flag. Both classes store signal readings as levels from 0 to 4
 * rather than as the reading itself. The nested NetworkInfo shares its simple name with
 * android.net.NetworkInfo, which CommonFunctions uses.
 */
package com.lorlalin.wifisecuritymanager.futils;

import android.net.wifi.WifiManager;

import java.util.List;

public class MyWifiNetwork {
    private String networkSSID;
    /**
     * The list is kept by reference, so later changes to the caller's list show here.
     */
    private List<NetworkInfo> networkInfos;
    private int networkSignalStrength;
    private CommonFunctions.AccessPointFlag accessPointFlag;

    public MyWifiNetwork(String networkSSID, List<NetworkInfo> networkInfos, int networkSignalStrength, CommonFunctions.AccessPointFlag accessPointFlag) {
        setNetworkSSID(networkSSID);
        setNetworkInfos(networkInfos);
        setNetworkSignalStrength(networkSignalStrength);
        setAccessPointFlag(accessPointFlag);
    }

    public String getNetworkSSID() {
        return networkSSID;
    }

    public void setNetworkSSID(String networkSSID) {
        this.networkSSID = networkSSID;
    }

    public List<NetworkInfo> getNetworkInfos() {
        return networkInfos;
    }

    public void setNetworkInfos(List<NetworkInfo> networkInfos) {
        this.networkInfos = networkInfos;
    }

    public int getNetworkSignalStrength() {
        return networkSignalStrength;
    }

    /**
     * Readings below -999 are stored as -1. All others pass through calculateSignalLevel with five
     * levels, so the getter returns 0 for the weakest and 4 for the strongest signals, not the raw
     * value.
     */
    public void setNetworkSignalStrength(int networkSignalStrength) {
        int numberOfLevels = 5;
        if (networkSignalStrength < -999) {
            this.networkSignalStrength = -1;
        } else
            this.networkSignalStrength = WifiManager.calculateSignalLevel(networkSignalStrength, numberOfLevels);
    }

    public CommonFunctions.AccessPointFlag getAccessPointFlag() {
        return accessPointFlag;
    }

    public void setAccessPointFlag(CommonFunctions.AccessPointFlag accessPointFlag) {
        this.accessPointFlag = accessPointFlag;
    }

    public static class NetworkInfo {
        private String networkBSSID;
        private String networkVendorName;
        private int networkSignalStrength;
        private CommonFunctions.AccessPointFlag accessPointFlag;

        /**
         * This constructor never sets the signal field, leaving Java's default 0. That reads the
         * same as the weakest level rather than -1.
         */
        public NetworkInfo(String networkBSSID, String networkVendorName, CommonFunctions.AccessPointFlag accessPointFlag) {
            setNetworkBSSID(networkBSSID);
            setNetworkVendorName(networkVendorName);
            setAccessPointFlag(accessPointFlag);
        }

        public NetworkInfo(String networkBSSID, String networkVendorName, int networkSignalStrength, CommonFunctions.AccessPointFlag accessPointFlag) {
            setNetworkBSSID(networkBSSID);
            setNetworkVendorName(networkVendorName);
            setNetworkSignalStrength(networkSignalStrength);
            setAccessPointFlag(accessPointFlag);
        }

        public String getNetworkBSSID() {
            return networkBSSID;
        }

        public void setNetworkBSSID(String networkBSSID) {
            this.networkBSSID = networkBSSID;
        }

        public String getNetworkVendorName() {
            return networkVendorName;
        }

        public void setNetworkVendorName(String networkVendorName) {
            this.networkVendorName = networkVendorName;
        }

        public int getNetworkSignalStrength() {
            return networkSignalStrength;
        }

        /**
         * Uses the same conversion as the outer class: a reading below -999 gives -1, and any
         * other gives a level from 0 to 4.
         */
        public void setNetworkSignalStrength(int networkSignalStrength) {
            int numberOfLevels = 5;
            if (networkSignalStrength < -999) {
                this.networkSignalStrength = -1;
            } else
                this.networkSignalStrength = WifiManager.calculateSignalLevel(networkSignalStrength, numberOfLevels);
        }

        public CommonFunctions.AccessPointFlag getAccessPointFlag() {
            return accessPointFlag;
        }

        public void setAccessPointFlag(CommonFunctions.AccessPointFlag accessPointFlag) {
            this.accessPointFlag = accessPointFlag;
        }
    }
}
