/*
 * Tests what a finished scan does to saved networks and how unknown access points are asked about.
 * Allowed ones are enabled, while blocked and unknown ones are disabled. Each unknown BSSID gets a
 * notification: its Yes and No actions broadcast to AllowBlockBSSID, and tapping it opens
 * MainActivity on the allow/block screen. Scenarios are set up through preferences, configure and
 * inRange, then run with scanFinished or by firing the notifications' pending intents.
 */
package com.lorlalin.wifisecuritymanager;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.lorlalin.wifisecuritymanager.activities.MainActivity;
import com.lorlalin.wifisecuritymanager.fragments.AskAllowBlockBSSID_Fragment;
import com.lorlalin.wifisecuritymanager.fragments.SettingsFragment;
import com.lorlalin.wifisecuritymanager.futils.AllowBlockBSSID;

import org.junit.Test;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ProtectionTest extends Harness {

    /** Data Protection on, Office saved, and two of its access points in range that nobody judged. */
    private void officeAsksAboutTwoAccessPoints() {
        prefs().setConnectToKnownAccessPoints(true);
        configure("Office");
        // Cafe is in range but not configured, so only Office's two access points lead to prompts.
        inRange(scan("Office", "dd:dd"), scan("Office", "ee:ee"), scan("Cafe", "ff:ff"));
        scanFinished();
    }

    private static Intent sent(PendingIntent pendingIntent) {
        // Robolectric keeps the intent a PendingIntent wraps, so tests inspect it without sending
        // it.
        return shadowOf(pendingIntent).getSavedIntent();
    }

    /** As the system delivers a tap to the running activity: paused, the new intent, resumed. */
    private void tapped(Notification notification) {
        controller.pause().newIntent(sent(notification.contentIntent)).resume();
        idle();
    }

    @Test
    public void scanResultsConnectAllowedBlockBlockedAndAskAboutUnknown() throws Exception {
        prefs().setConnectToKnownAccessPoints(true);
        prefs().addAllowedBSSID("Home", "aa:aa");
        prefs().addBlockedBSSID("Cafe", "cc:cc");
        int home = configure("Home");
        int cafe = configure("Cafe");
        int office = configure("Office");
        inRange(scan("Home", "aa:aa"), scan("Cafe", "cc:cc"), scan("Office", "dd:dd"));

        // configure enabled all three networks, so any network found disabled below was turned off
        // by the scan handling.
        scanFinished();

        assertTrue(wifi.isNetworkEnabled(home));
        // configure enabled Office last, so Home being the latest enabled network means the scan
        // handling enabled it again.
        assertEquals("the saved network is enabled again", home, (int) wifi.getLastEnabledNetwork().first);
        assertEquals("nothing is added", 3, wifiManager.getConfiguredNetworks().size());
        assertFalse(wifi.isNetworkEnabled(cafe));
        assertFalse(wifi.isNetworkEnabled(office));
        // Only Office's dd:dd is unjudged, so exactly one prompt is posted.
        assertEquals(1, notifications().size());
    }

    @Test
    public void unknownAccessPointsAreAskedAboutByNotification() {
        officeAsksAboutTwoAccessPoints();

        // dd:dd gets ID 700 and ee:ee gets 701. Cafe's ff:ff gets none because Cafe is not saved.
        assertEquals(2, notifications().size());
        Notification first = notifications().getNotification(700);
        assertEquals("New access point of Office", first.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Do you want to connect to Office from \"dd:dd\" MAC Address?",
                first.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());
        // Actions are ordered No, then Yes. Yes carries the BSSID and enable true; No carries
        // enable false.
        assertEquals("No", first.actions[0].title);
        assertEquals("Yes", first.actions[1].title);
        Intent no = sent(first.actions[0].actionIntent);
        Intent yes = sent(first.actions[1].actionIntent);
        assertEquals(AllowBlockBSSID.class.getName(), yes.getComponent().getClassName());
        assertEquals("dd:dd", yes.getStringExtra("BSSID"));
        assertTrue(yes.getBooleanExtra("enable", false));
        assertFalse(no.getBooleanExtra("enable", true));
        // The tap intent carries SSID and BSSID in a bundle under pendingIntentBundleKey, not as
        // plain extras.
        Bundle tap = sent(first.contentIntent).getBundleExtra("pendingIntentBundleKey");
        assertEquals(MainActivity.class.getName(), sent(first.contentIntent).getComponent().getClassName());
        assertEquals("Office", tap.getString("SSID"));
        assertEquals("dd:dd", tap.getString("BSSID"));
        assertEquals("ee:ee", sent(notifications().getNotification(701).contentIntent)
                .getBundleExtra("pendingIntentBundleKey").getString("BSSID"));

        // A second scan of the same access points adds no notifications, so the count stays at
        // two.
        scanFinished();
        assertEquals("one notification per access point", 2, notifications().size());
    }

    @Test
    public void notificationAnswersAllowTheWholeSsidOrBlockOneAccessPoint() throws Exception {
        officeAsksAboutTwoAccessPoints();
        Notification dd = notifications().getNotification(700);
        Notification ee = notifications().getNotification(701);
        shadowOf(app).clearBroadcastIntents();

        // Yes on dd:dd puts both seen Office access points on the allowed list. It also cancels
        // dd:dd's prompt and requests a new scan.
        dd.actions[1].actionIntent.send();
        idle();
        assertEquals(new HashSet<>(Arrays.asList("dd:dd", "ee:ee")), prefs().getAllowedBSSIDs("Office"));
        assertNull(notifications().getNotification(700));
        assertTrue(scanRequested());

        // No on ee:ee puts only that BSSID on the blocked list and cancels its prompt.
        ee.actions[0].actionIntent.send();
        idle();
        assertEquals(Collections.singleton("ee:ee"), prefs().getBlockedBSSIDs("Office"));
        assertNull(notifications().getNotification(701));

        // An answer with no SSID extra changes nothing, and Cafe does not become a known SSID.
        app.sendBroadcast(new Intent(app, AllowBlockBSSID.class).putExtra("BSSID", "ff:ff").putExtra("enable", false));
        idle();
        assertEquals("no SSID: ignored", Collections.singleton("Office"), prefs().getKnownSSIDs());
    }

    @Test
    public void notificationTapOpensTheAllowBlockScreenWhoseButtonsAnswer() {
        // Location is granted and the activity is running before the scan, so the notification
        // taps reach a live activity.
        grantLocation();
        start();
        officeAsksAboutTwoAccessPoints();

        tapped(notifications().getNotification(700));
        assertTrue(screen() instanceof AskAllowBlockBSSID_Fragment);
        assertEquals("New access point of Office", ((TextView) view(R.id.textHeaderString)).getText().toString());
        assertEquals("Do you want to connect to Office from \"dd:dd\" MAC Address?",
                ((TextView) view(R.id.textPermission)).getText().toString());
        // Opening the screen from the tap also cancels that notification.
        assertNull(notifications().getNotification(700));

        tapped(notifications().getNotification(701));
        // Two entries, settings plus one allow/block screen: the second screen replaces the first
        // instead of stacking on it.
        assertEquals("the second tap replaces the first", 2, MainActivity.fragmentManager.getBackStackEntryCount());
        assertTrue(((TextView) view(R.id.textPermission)).getText().toString().contains("\"ee:ee\""));

        // The delete button answers No. ee:ee is blocked and the stack pops back to settings.
        tap(R.id.imgBtn_delete);
        assertEquals(Collections.singleton("ee:ee"), prefs().getBlockedBSSIDs("Office"));
        assertTrue(screen() instanceof SettingsFragment);
        assertEquals(1, MainActivity.fragmentManager.getBackStackEntryCount());
    }
}
