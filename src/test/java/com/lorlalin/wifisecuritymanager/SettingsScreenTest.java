/*
 * Tests the settings screen. The Wi-Fi header follows network-change broadcasts while the activity
 * is resumed. The two protection toggles flip their icons, show toasts and request rescans. The
 * About us, more-apps and refer-to-friends entries start store or share intents. joinWifi followed
 * by networkChanged plays the system joining a network and announcing it.
 */
package com.lorlalin.wifisecuritymanager;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.widget.ImageButton;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SettingsScreenTest extends Harness {

    private void joinWifi(String ssid) {
        // Both the active network and WifiManager's connection info are set, so both services
        // report Wi-Fi.
        online(ConnectivityManager.TYPE_WIFI);
        WifiInfo info = ShadowWifiInfo.newInstance();
        // With null no SSID is set, and WifiManager then reports <unknown ssid>.
        if (ssid != null) {
            shadowOf(info).setSSID(ssid);
        }
        // Link speed 65 feeds the speed line, which the test expects to read 99% - 65 mb.
        shadowOf(info).setLinkSpeed(65);
        wifi.setConnectionInfo(info);
    }

    private void networkChanged() {
        app.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION));
        idle();
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    @Test
    public void wifiHeaderFollowsTheActiveNetworkWhileShown() {
        grantLocation();
        online(ConnectivityManager.TYPE_MOBILE);
        start();
        // A mobile network is active, so the header reads as not connected to Wi-Fi.
        networkChanged();
        assertEquals("Wi-Fi not connected", text(R.id.txt_wifiname));

        joinWifi("Home");
        networkChanged();
        assertEquals("\"Home\"", text(R.id.txt_wifiname));
        assertEquals("99% - 65 mb", text(R.id.txt_wifiSpeed));

        // Connected to Wi-Fi but with no SSID: the header treats <unknown ssid> as not connected
        // and clears the speed.
        joinWifi(null);
        assertEquals("<unknown ssid>", wifiManager.getConnectionInfo().getSSID());
        networkChanged();
        assertEquals("Wi-Fi not connected", text(R.id.txt_wifiname));
        assertEquals("", text(R.id.txt_wifiSpeed));

        // Once paused, the activity does not refresh on the broadcast, so the header keeps its
        // last text.
        controller.pause();
        joinWifi("Cafe");
        networkChanged();
        assertEquals("not refreshed while hidden", "Wi-Fi not connected", text(R.id.txt_wifiname));
    }

    @Test
    public void securityProtectionToggleFlipsTheSettingImageAndScans() {
        grantLocation();
        inRange(scan("Home", "aa:aa"), scan("Cafe", "cc:cc"));
        start();
        ImageButton image = view(R.id.img_enableAvailableNetworks);
        // Security Protection starts enabled, shown by the wifi_on icon.
        assertEquals(R.drawable.wifi_on, shownResource(image));

        // The row and its details text both toggle the same setting. Each toggle shows a toast and
        // requests a scan.
        tap(R.id.rel_enableAvailableNetworks);
        assertFalse(prefs().getEnableAvailableNetworks());
        assertEquals(R.drawable.wifi_off, shownResource(image));
        assertEquals("Security Protection disabled", ShadowToast.getTextOfLatestToast());
        assertTrue(scanRequested());

        tap(R.id.txt_enableAvailableNetworks_details);
        assertTrue(prefs().getEnableAvailableNetworks());
        assertEquals(R.drawable.wifi_on, shownResource(image));
        assertEquals("Security Protection enabled", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void dataProtectionToggleFlipsItsOwnSetting() {
        grantLocation();
        inRange(scan("Home", "aa:aa"));
        start();
        ImageButton image = view(R.id.img_connectToKnownAccessPoints);
        // Data Protection starts off, and toggling it leaves Security Protection as it was.
        assertEquals(R.drawable.wifi_off, shownResource(image));

        tap(R.id.txt_connectToKnownAccessPoints_details);
        assertTrue(prefs().getConnectToKnownAccessPoints());
        assertTrue("the other setting stays", prefs().getEnableAvailableNetworks());
        assertEquals(R.drawable.wifi_on, shownResource(image));
        assertEquals("Data Protection enabled", ShadowToast.getTextOfLatestToast());
        assertTrue(scanRequested());

        tap(R.id.rel_connectToKnownAccessPoints);
        assertFalse(prefs().getConnectToKnownAccessPoints());
        assertEquals("Data Protection disabled", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aboutUsShowsNameVersionAndRatesInTheStore() {
        grantLocation();
        start();
        tap(R.id.rel_aboutus);

        assertEquals("About us", activity.getSupportActionBar().getTitle());
        // AboutusFragment formats the package's versionName through R.string.version into this
        // text.
        assertEquals("Version 1.0", text(R.id.txt_version));
        tap(R.id.txt_rateus);
        Intent rate = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        // Rate us opens the store's details page for the app's own package.
        assertEquals("market://details?id=com.lorlalin.wifisecuritymanager", rate.getDataString());
    }

    @Test
    public void moreAppsSearchesTheStoreAndReferSharesTheStoreLink() {
        grantLocation();
        start();
        tap(R.id.txt_moreapps);
        Intent more = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, more.getAction());
        // Only the prefix is checked, so the publisher part of the query is not pinned down here.
        assertTrue(more.getDataString().startsWith("market://search?q=pub:"));

        tap(R.id.txt_referToFriends);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Refer to friends with", chooser.getStringExtra(Intent.EXTRA_TITLE));
        // The chooser wraps a plain-text send intent whose text carries the store link.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        assertEquals("Keep your Wi-Fi safe with Security: https://play.google.com/store/apps/details?id=com.lorlalin.wifisecuritymanager",
                share.getStringExtra(Intent.EXTRA_TEXT));
    }
}
