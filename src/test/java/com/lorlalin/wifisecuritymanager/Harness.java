/*
 * Base for the Robolectric tests. Before each test it resets static fields of the app's helper,
 * activity, ad and notification classes, takes the shadow Wi-Fi and connectivity services, and
 * empties the scan list. Subclasses arrange preferences, saved networks, scan results and the
 * active network, then call start or scanFinished. They read results back through view, screen,
 * notifications and prefs. start, tap and scanFinished idle the main looper afterward, so
 * assertions see finished work.
 */
package com.lorlalin.wifisecuritymanager;

import android.Manifest;
import android.app.Application;
import android.app.Fragment;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;

import com.lorlalin.wifisecuritymanager.activities.MainActivity;
import com.lorlalin.wifisecuritymanager.admob.AdMobAdView;
import com.lorlalin.wifisecuritymanager.futils.CommonFunctions;
import com.lorlalin.wifisecuritymanager.futils.MySharedPreferences;
import com.lorlalin.wifisecuritymanager.futils.NotificationHandler;
import com.lorlalin.wifisecuritymanager.futils.WifiScanCompletionDetector;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowWifiManager;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Arrays;

import static org.robolectric.Shadows.shadowOf;

/**
 * What every test shares: the app's static state cleared (a process would start with it empty),
 * Robolectric's Wi-Fi and connectivity services, and MainActivity started from the launcher intent.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class Harness {
    protected Application app;
    protected WifiManager wifiManager;
    protected ShadowWifiManager wifi;
    protected ShadowConnectivityManager connectivity;
    protected ActivityController<MainActivity> controller;
    protected MainActivity activity;

    /**
     * Static fields live outside the Application object, so getting the application does not clear
     * them. Each one is set back here before every test.
     */
    @Before
    public void clearAppState() {
        app = RuntimeEnvironment.getApplication();
        CommonFunctions.wifiManager = null;
        CommonFunctions.connectivityManager = null;
        CommonFunctions.networkInfo = null;
        CommonFunctions.notificationManager = null;
        CommonFunctions.locationManager = null;
        CommonFunctions.notificationHandler = null;
        MainActivity.builder = null;
        MainActivity.alertDialog = null;
        MainActivity.requiredAnyPermission = false;
        MainActivity.requiredAnyPermission_should_rational = false;
        MainActivity.anyPermissionDenied = false;
        AdMobAdView.adView = null;
        AdMobAdView.mInterstitialAd = null;
        // Unlike its neighbours this field starts true, so ads are allowed at the start of every
        // test.
        AdMobAdView.shouldDisplayAd = true;
        NotificationHandler.notificationShown = false;
        // Set by reflection through its name. scanFinished writes the same value before each
        // broadcast, so every simulated scan finds the detector in this state.
        ReflectionHelpers.setStaticField(WifiScanCompletionDetector.class, "lastCheck", -10000L);
        wifiManager = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        wifi = shadowOf(wifiManager);
        connectivity = shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE));
        // With no arguments the shadow's scan list is empty, so a test sees no access points
        // unless it calls inRange itself.
        inRange();
    }

    protected void grantLocation() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    protected MainActivity start() {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // setup() drives the activity through create, start, resume and visible in one call. The
        // controller is kept so tests can pause, recreate or restart the activity later.
        controller = Robolectric.buildActivity(MainActivity.class, launch).setup();
        activity = controller.get();
        idle();
        return activity;
    }

    /** Lets the main looper run what is due within a second: ads, fragment commits, broadcasts. */
    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @SuppressWarnings("unchecked")
    protected <T extends View> T view(int id) {
        // The cast is unchecked: asking for the wrong view type compiles and fails only with
        // ClassCastException where the result is assigned. An id absent from the current layout
        // yields null.
        return (T) activity.findViewById(id);
    }

    protected void tap(int id) {
        // Idling after the click lets fragment replacements and posted work finish before the
        // caller asserts on the new screen.
        view(id).performClick();
        idle();
    }

    protected Fragment screen() {
        // Goes through the static MainActivity.fragmentManager rather than the current activity's
        // own manager. It returns whatever fragment fills the fragmentFrames container.
        return MainActivity.fragmentManager.findFragmentById(R.id.fragmentFrames);
    }

    protected ShadowNotificationManager notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    protected MySharedPreferences prefs() {
        return new MySharedPreferences(app);
    }

    protected void online(int type) {
        // Makes a connected NetworkInfo of the given ConnectivityManager type the active network.
        // ConnectivityReceiver.isConnected then returns true, and isWIFIconnected does so only for
        // TYPE_WIFI; online(TYPE_MOBILE), for example, reports connected but not Wi-Fi.
        connectivity.setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                type, 0, true, NetworkInfo.State.CONNECTED));
    }

    protected void offline() {
        // No active network, so both ConnectivityReceiver checks return false.
        connectivity.setActiveNetworkInfo(null);
    }

    protected static ScanResult scan(String ssid, String bssid) {
        ScanResult result = new ScanResult();
        result.SSID = ssid;
        result.BSSID = bssid;
        // Every result made here shares this one signal level, so tests cannot tell access points
        // apart by strength.
        result.level = -50;
        return result;
    }

    protected void inRange(ScanResult... results) {
        // Replaces the previous list rather than adding to it.
        wifi.setScanResults(Arrays.asList(results));
    }

    /** The system's word that a Wi-Fi scan has finished, to the manifest's receiver. */
    protected void scanFinished() {
        ReflectionHelpers.setStaticField(WifiScanCompletionDetector.class, "lastCheck", -10000L);
        app.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        idle();
    }

    protected boolean scanRequested() {
        // Counts any recorded SCAN_RESULTS_AVAILABLE_ACTION, including those scanFinished sends
        // itself. That is why tests clear the recorded broadcasts before the step they check.
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if (WifiManager.SCAN_RESULTS_AVAILABLE_ACTION.equals(intent.getAction())) {
                return true;
            }
        }
        return false;
    }

    protected static int shownResource(android.widget.ImageView image) {
        // Returns the resource ID the drawable was created from, so tests compare icons against
        // R.drawable constants.
        return shadowOf(image.getDrawable()).getCreatedFromResId();
    }

    /** A saved network, as the system keeps it: the SSID in quotes. */
    protected int configure(String ssid) {
        WifiConfiguration configuration = new WifiConfiguration();
        configuration.SSID = "\"" + ssid + "\"";
        // addNetwork returns the ID that isNetworkEnabled checks later use. enableNetwork with
        // false leaves other saved networks enabled, so every configured network starts out
        // enabled.
        int id = wifiManager.addNetwork(configuration);
        wifiManager.enableNetwork(id, false);
        return id;
    }
}
