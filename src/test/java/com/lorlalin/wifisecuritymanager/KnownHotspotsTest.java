/*
 * Tests the known-hotspots screen opened from settings. It groups stored access points by SSID and
 * shows each one's verdict, colour and signal icon. It deletes single entries, or all of them
 * after a confirmation dialog. The helpers build child rows straight from the list's adapter and
 * match them by their BSSID text.
 */
package com.lorlalin.wifisecuritymanager;

import android.app.AlertDialog;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class KnownHotspotsTest extends Harness {

    private ExpandableListView list() {
        return view(R.id.expandListView_KnownHotspots);
    }

    private View row(int group, String bssid) {
        // Each child view is built afresh with no view to recycle, so a row found here is a new
        // view, not the one on screen.
        ExpandableListAdapter adapter = list().getExpandableListAdapter();
        for (int child = 0; child < adapter.getChildrenCount(group); child++) {
            View row = adapter.getChildView(group, child, false, null, list());
            if (bssid.equals(((TextView) row.findViewById(R.id.wifi_BSSID)).getText().toString())) {
                return row;
            }
        }
        // Failing with the BSSID in the message names the absent entry instead of leading to a
        // later null dereference.
        throw new AssertionError(bssid + " is not listed");
    }

    private void assertRow(View row, String verdict, int color, int icon) {
        TextView bssid = row.findViewById(R.id.wifi_BSSID);
        TextView vendor = row.findViewById(R.id.wifi_VendorName);
        assertEquals(verdict, vendor.getText().toString());
        assertEquals(ContextCompat.getColor(app, color), bssid.getCurrentTextColor());
        assertEquals(ContextCompat.getColor(app, color), vendor.getCurrentTextColor());
        assertEquals(icon, shownResource((ImageView) row.findViewById(R.id.wifi_SignalStrength)));
    }

    private boolean removeAllEnabled() {
        return shadowOf(activity).getOptionsMenu().findItem(R.id.action_removeall).isEnabled();
    }

    @Test
    public void listsStoredHotspotsWithTheirVerdictsAndRemovesThem() {
        grantLocation();
        prefs().addAllowedBSSID("Home", "aa:aa");
        prefs().addBlockedBSSID("Home", "bb:bb");
        prefs().addAllowedBSSID("Office", "cc:cc");
        // Cafe is in range but stored nowhere, so it must not become a group. Office is stored but
        // out of range.
        inRange(scan("Home", "aa:aa"), scan("Cafe", "dd:dd"));
        start();
        tap(R.id.rel_showHotSpots);

        ExpandableListAdapter adapter = list().getExpandableListAdapter();
        // The expected order puts in-range Home first and out-of-range Office second.
        assertEquals(2, adapter.getGroupCount());
        TextView first = (TextView) adapter.getGroupView(0, false, null, list());
        TextView outOfRange = (TextView) adapter.getGroupView(1, false, null, list());
        assertEquals("Home", first.getText().toString());
        assertEquals("Office", outOfRange.getText().toString());
        assertEquals(2, adapter.getChildrenCount(0));
        // aa:aa is in range at level -50 and gets the full-strength icon. bb:bb is not in the scan
        // list, so it gets the unavailable icon despite sharing Home's SSID.
        assertRow(row(0, "aa:aa"), "allowed", R.color.colorAllowedBSSID, R.drawable.wifi_strength_4_g);
        assertRow(row(0, "bb:bb"), "blocked", R.color.colorBlockedBSSID, R.drawable.wifi_unavailable_r);
        assertTrue(removeAllEnabled());

        // The delete button is clicked on a freshly built row, yet the same adapter instance then
        // reports one child, so deleting updates the adapter's own data.
        row(0, "bb:bb").findViewById(R.id.deleteBSSID).performClick();
        idle();
        assertEquals(Collections.emptySet(), prefs().getBlockedBSSIDs("Home"));
        assertEquals(Collections.singleton("aa:aa"), prefs().getAllowedBSSIDs("Home"));
        assertEquals(1, adapter.getChildrenCount(0));

        // Cleared so the scan check below sees only a broadcast caused by removing everything.
        shadowOf(app).clearBroadcastIntents();
        assertTrue(shadowOf(activity).clickMenuItem(R.id.action_removeall));
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Remove every stored hotspot?", shadowOf(confirm).getMessage().toString());
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // Confirming empties every list, requests a new scan, swaps the list for the empty-state
        // text and disables the remove-all item.
        assertEquals(Collections.emptySet(), prefs().getKnownSSIDs());
        assertTrue(scanRequested());
        assertEquals(View.VISIBLE, view(R.id.textNoHotspots).getVisibility());
        assertEquals(View.GONE, list().getVisibility());
        assertFalse(removeAllEnabled());
    }

    @Test
    public void removeAllAsksFirstAndCancelKeepsEverything() {
        grantLocation();
        prefs().addAllowedBSSID("Home", "aa:aa");
        start();
        tap(R.id.rel_showHotSpots);

        shadowOf(activity).clickMenuItem(R.id.action_removeall);
        // The negative button leaves storage and the shown group untouched.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals(Collections.singleton("Home"), prefs().getKnownSSIDs());
        assertEquals(1, list().getExpandableListAdapter().getGroupCount());
    }
}
