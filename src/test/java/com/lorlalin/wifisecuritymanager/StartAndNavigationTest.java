/*
 * Tests MainActivity's start-up and navigation. It covers the action bar, settings as the first
 * back-stack entry and the location request. It also covers back and up across screens and
 * recreation, the dialog shown while location permission is not granted, and the banner and
 * interstitial ads. Screens are reached by tapping settings rows and checked through screen() and
 * the static fragment manager's back-stack count.
 */
package com.lorlalin.wifisecuritymanager;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.provider.Settings;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdView;
import com.lorlalin.wifisecuritymanager.activities.MainActivity;
import com.lorlalin.wifisecuritymanager.fragments.AboutusFragment;
import com.lorlalin.wifisecuritymanager.fragments.AskAllowBlockBSSID_Fragment;
import com.lorlalin.wifisecuritymanager.fragments.KnownHotspotsFragment;
import com.lorlalin.wifisecuritymanager.fragments.SettingsFragment;
import com.lorlalin.wifisecuritymanager.futils.CommonFunctions;

import org.junit.Test;

import java.time.Duration;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class StartAndNavigationTest extends Harness {

    private boolean shows(int option) {
        // True when any bit of the given ActionBar display flag is set in the current options.
        return (activity.getSupportActionBar().getDisplayOptions() & option) != 0;
    }

    @Test
    public void launcherOpensSettingsUnderTheActionBarAndAsksForLocation() {
        // No grantLocation here, so start-up requests coarse location. A mobile network is active,
        // so the banner is shown.
        online(ConnectivityManager.TYPE_MOBILE);
        start();

        assertEquals("Security", activity.getSupportActionBar().getTitle());
        assertTrue(shows(ActionBar.DISPLAY_USE_LOGO));
        assertTrue(screen() instanceof SettingsFragment);
        // Settings is pushed onto the back stack, giving one entry rather than a bare root.
        assertEquals(1, MainActivity.fragmentManager.getBackStackEntryCount());
        LinearLayout banner = view(R.id.adlayout_Banner);
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertTrue(banner.getChildAt(0) instanceof AdView);
        assertArrayEquals(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);
    }

    @Test
    public void backAndUpFollowTheBackStack() {
        grantLocation();
        start();
        // Recreation must not add a second settings entry. activity is read again because the
        // controller now holds a new instance.
        controller.recreate();
        activity = controller.get();
        idle();
        assertEquals("a recreated activity keeps one settings entry", 1,
                MainActivity.fragmentManager.getBackStackEntryCount());
        assertFalse(shows(ActionBar.DISPLAY_HOME_AS_UP));

        tap(R.id.rel_aboutus);
        assertTrue(screen() instanceof AboutusFragment);
        assertEquals("About us", activity.getSupportActionBar().getTitle());
        // Up appears only on screens above settings.
        assertTrue(shows(ActionBar.DISPLAY_HOME_AS_UP));

        activity.onSupportNavigateUp();
        idle();
        assertTrue(screen() instanceof SettingsFragment);
        assertEquals("Security", activity.getSupportActionBar().getTitle());
        assertFalse(shows(ActionBar.DISPLAY_HOME_AS_UP));

        tap(R.id.rel_showHotSpots);
        // Back pops to settings. A second back, with only settings left, finishes the activity.
        activity.onBackPressed();
        idle();
        assertTrue(screen() instanceof SettingsFragment);
        assertFalse(activity.isFinishing());

        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backOnAnAllowBlockRootShowsSettingsInstead() {
        grantLocation();
        start();
        // Settings is popped and the allow/block screen pushed in its place, so it is the only
        // entry on the stack.
        MainActivity.fragmentManager.popBackStackImmediate();
        MainActivity.fragmentManager.beginTransaction()
                .replace(R.id.fragmentFrames, new AskAllowBlockBSSID_Fragment())
                .addToBackStack(CommonFunctions.FragmentFlag.AskAllowBlockBSSID_FRAGMENT_Flag.toString())
                .commit();
        idle();

        // Back from that lone entry brings settings back as the single entry instead of finishing.
        activity.onBackPressed();
        idle();

        assertTrue(screen() instanceof SettingsFragment);
        assertEquals(1, MainActivity.fragmentManager.getBackStackEntryCount());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void missingLocationTapsShowTheSettingsDialogUntilGranted() {
        // Location is never granted before start. The started-activity record is cleared so only
        // intents from the steps below are seen.
        start();
        shadowOf(activity).clearNextStartedActivities();

        // Without location, the tap opens MainActivity.alertDialog and leaves the setting on.
        tap(R.id.rel_enableAvailableNetworks);
        assertTrue("the tap asks instead of toggling", prefs().getEnableAvailableNetworks());
        AlertDialog dialog = MainActivity.alertDialog;
        assertTrue(dialog.isShowing());
        // The negative button opens the app's details page in system settings and closes the
        // dialog.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        Intent details = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, details.getAction());
        assertEquals("package:com.lorlalin.wifisecuritymanager", details.getDataString());
        assertFalse(dialog.isShowing());

        tap(R.id.rel_showHotSpots);
        dialog = MainActivity.alertDialog;
        assertTrue(dialog.isShowing());
        assertTrue(screen() instanceof SettingsFragment);
        // The positive button only closes the dialog: no activity starts and the screen stays on
        // settings.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(dialog.isShowing());
        assertNull(shadowOf(activity).getNextStartedActivity());

        tap(R.id.rel_enableAvailableNetworks);
        assertTrue(MainActivity.alertDialog.isShowing());
        grantLocation();
        // This tap only closes the dialog. The setting is still on, and the next tap is the one
        // that turns it off.
        tap(R.id.rel_enableAvailableNetworks);
        assertFalse("granted: the dialog closes", MainActivity.alertDialog.isShowing());
        tap(R.id.rel_enableAvailableNetworks);
        assertFalse(prefs().getEnableAvailableNetworks());
    }

    @Test
    public void bannerFollowsTheNetworkAndTheInterstitialShowsOncePerForeground() {
        grantLocation();
        // Offline at start, so the banner is hidden. After going online, a pause and resume is
        // what shows it.
        offline();
        start();
        View banner = view(R.id.adlayout_Banner);
        View interstitial = view(R.id.adlayout_Interstitial);
        assertEquals("offline", View.GONE, banner.getVisibility());
        online(ConnectivityManager.TYPE_WIFI);
        controller.pause().resume();
        idle();
        assertEquals(View.VISIBLE, banner.getVisibility());

        // The first visit shows the interstitial and later visits in the same foreground go
        // straight to the screen. A stop and restart make it show once more.
        assertTrue(visitKnownHotspotsThroughInterstitial(interstitial));
        activity.onBackPressed();
        idle();
        assertFalse("later visits go straight", visitKnownHotspotsThroughInterstitial(interstitial));
        activity.onBackPressed();
        controller.pause().stop();
        controller.restart().resume();
        idle();
        assertTrue("back from the background", visitKnownHotspotsThroughInterstitial(interstitial));
    }

    private boolean visitKnownHotspotsThroughInterstitial(View interstitial) {
        // performClick rather than tap, so the looper runs only 100 ms and catches the
        // interstitial while it is visible. The full idle then lets it hide and the hotspots
        // screen replace settings.
        view(R.id.rel_showHotSpots).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        boolean shown = interstitial.getVisibility() == View.VISIBLE;
        idle();
        assertEquals(View.GONE, interstitial.getVisibility());
        assertTrue(screen() instanceof KnownHotspotsFragment);
        return shown;
    }
}
