/*
 * Tests the rules beneath the screens. It covers how MySharedPreferences keeps allowed, blocked
 * and known lists and notification IDs, and how WifiScanCompletionDetector judges scan results
 * with Data Protection on or off. It also covers when saved networks are left alone, when old
 * prompts are cleared, how notification IDs wrap, and how MyRuntimePermission words its rationale.
 */
package com.lorlalin.wifisecuritymanager;

import android.net.wifi.ScanResult;

import com.lorlalin.wifisecuritymanager.futils.CommonFunctions;
import com.lorlalin.wifisecuritymanager.futils.CommonFunctions.AccessPointFlag;
import com.lorlalin.wifisecuritymanager.futils.MyRuntimePermission;
import com.lorlalin.wifisecuritymanager.futils.MySharedPreferences;
import com.lorlalin.wifisecuritymanager.futils.NotificationHandler;
import com.lorlalin.wifisecuritymanager.futils.WifiScanCompletionDetector;

import org.junit.Test;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

public class RulesTest extends Harness {

    @Test
    public void storedListsKeepAllowedBlockedAndKnownApart() {
        MySharedPreferences p = prefs();
        p.addAllowedBSSID("Home", "aa:aa");
        p.addBlockedBSSID("Home", "bb:bb");
        p.addAllowedBSSID("Cafe", "cc:cc");
        p.removeAllowedBSSID("Cafe", "cc:cc");
        // Removing Cafe's only allowed BSSID leaves Cafe with no entries, and it drops out of
        // getKnownSSIDs.
        assertEquals("an emptied list is not known", Collections.singleton("Home"), p.getKnownSSIDs());
        Map<String, AccessPointFlag> home = new HashMap<>();
        home.put("aa:aa", AccessPointFlag.TRUSTED);
        home.put("bb:bb", AccessPointFlag.UNTRUSTED);
        // getBSSIDs merges both lists of one SSID into a map from BSSID to flag.
        assertEquals(home, p.getBSSIDs("Home"));

        p.saveNotificationIDwithMAC("BSSID aa:aa", 700);
        p.saveLastNotificationID(701);
        // removeAllBssidPermissions forgets which notification ID belongs to which BSSID key. It
        // keeps the last-ID counter and the allowed and blocked lists.
        p.removeAllBssidPermissions();
        assertFalse(p.isNotificationIDwithMACexists("BSSID aa:aa"));
        assertEquals(701, p.getLastNotificationID());
        assertEquals(Collections.singleton("aa:aa"), p.getAllowedBSSIDs("Home"));

        p.clearBSSIDLists();
        assertEquals(Collections.emptySet(), p.getKnownSSIDs());
    }

    @Test
    public void verdictsFollowDataProtectionAndTheLists() {
        // clearAppState left the handler null, and this test starts no activity, so the handler is
        // built here before anything can post a prompt.
        CommonFunctions.initNotificationHandler(app);
        MySharedPreferences p = prefs();
        p.addAllowedBSSID("Home", "aa:aa");
        p.addBlockedBSSID("Home", "bb:bb");
        p.addAllowedBSSID("Home", "cc:cc");
        // cc:cc goes on both lists, to check which verdict wins.
        p.addBlockedBSSID("Home", "cc:cc");
        List<ScanResult> results = Arrays.asList(scan("Home", "aa:aa"), scan("Home", "bb:bb"),
                scan("Home", "cc:cc"), scan("Home", "dd:dd"), scan("Cafe", "ee:ee"));
        WifiScanCompletionDetector detector = new WifiScanCompletionDetector(app);

        // With Data Protection not turned on, every Home result comes back TRUSTED and nothing is
        // posted. Cafe's result is left out because its SSID differs.
        Map<String, AccessPointFlag> off = detector.checkIsNetworkTrusted("Home", results);
        assertEquals(4, off.size());
        assertEquals(Collections.singleton(AccessPointFlag.TRUSTED), new HashSet<>(off.values()));
        assertEquals(0, notifications().size());

        p.setConnectToKnownAccessPoints(true);
        Map<String, AccessPointFlag> on = detector.checkIsNetworkTrusted("Home", results);
        assertEquals(AccessPointFlag.TRUSTED, on.get("aa:aa"));
        assertEquals(AccessPointFlag.UNTRUSTED, on.get("bb:bb"));
        assertEquals("on both lists: allowed", AccessPointFlag.TRUSTED, on.get("cc:cc"));
        assertEquals(AccessPointFlag.UNKNOWN, on.get("dd:dd"));
        assertEquals(4, on.size());
        // Only dd:dd is on neither list, so one prompt is posted.
        assertEquals(1, notifications().size());
        // No result has this SSID, and the list check answers UNTRUSTED.
        assertEquals(AccessPointFlag.UNTRUSTED, detector.checkIsListNetworkTrusted("Nowhere", results));
    }

    @Test
    public void bothOptionsOffLeaveSavedNetworksAlone() {
        // Security Protection is off here and Data Protection is never turned on, so the blocked
        // Cafe stays as configure left it: enabled.
        prefs().setEnableAvailableNetworks(false);
        prefs().addBlockedBSSID("Cafe", "cc:cc");
        int cafe = configure("Cafe");
        inRange(scan("Cafe", "cc:cc"));

        scanFinished();

        assertTrue(wifi.isNetworkEnabled(cafe));
    }

    @Test
    public void aScanWithNothingToAskClearsOldPrompts() {
        CommonFunctions.initNotificationHandler(app);
        CommonFunctions.notificationHandler.askNetworkPermission("Office", "dd:dd");
        // The posted prompt and its stored ID mapping remain while the flag reads false.
        NotificationHandler.notificationShown = false; // as a new process finds it
        prefs().setConnectToKnownAccessPoints(true);
        prefs().addAllowedBSSID("Home", "aa:aa");
        configure("Home");
        inRange(scan("Home", "aa:aa"));

        scanFinished();

        // Home's only access point is allowed, so nothing is asked. The old dd:dd prompt and its
        // ID mapping are removed anyway.
        assertEquals(0, notifications().size());
        assertFalse(prefs().isNotificationIDwithMACexists("BSSID dd:dd"));
    }

    @Test
    public void notificationIdsCycleFrom700To900AndStayWithTheirAccessPoint() {
        CommonFunctions.initNotificationHandler(app);
        // With the last ID saved as 900, dd:dd gets 900 and ee:ee wraps around to 700. Asking
        // about dd:dd again reuses 900 instead of taking a third ID, and the stored counter then
        // reads 702.
        prefs().saveLastNotificationID(900);
        CommonFunctions.notificationHandler.askNetworkPermission("Office", "dd:dd");
        CommonFunctions.notificationHandler.askNetworkPermission("Office", "ee:ee");
        CommonFunctions.notificationHandler.askNetworkPermission("Office", "dd:dd");

        assertNotNull(notifications().getNotification(900));
        assertNotNull(notifications().getNotification(700));
        assertEquals(2, notifications().size());
        assertEquals(702, prefs().getLastNotificationID());
    }

    @Test
    public void rationaleListsThePermissionsInPlainEnglish() {
        // Entries arrive separated by " , " with a trailing separator. The last two are joined by
        // " & " and earlier ones by ", ", and a period ends the text, so an empty input gives just
        // ".".
        assertEquals(".", MyRuntimePermission.getRationalText(""));
        assertEquals("Location & Camera.", MyRuntimePermission.getRationalText("Location , Camera , "));
        assertEquals("Location, Camera & Storage.", MyRuntimePermission.getRationalText("Location , Camera , Storage , "));
        assertEquals("A, B, C & D.", MyRuntimePermission.getRationalText("A , B , C , D , "));
    }
}
