/*
 * Hosts the app's single screen. It swaps the settings, known-hotspot, about and allow/block-BSSID
 * fragments in one container and keeps the action bar's title, logo and up arrow in step with the
 * back stack. onCreate stores the activity, action bar and fragment manager in static fields so
 * the static helpers (showFragment, changeActionbarTitle, getMessageForRational,
 * call_for_runtimePermission) can reach them, which means those helpers depend on onCreate having
 * run first. Notification intents carry a bundle that onResume passes to checkForPendingIntent
 * once per intent. Ad behaviour follows the app's foreground state. On Android M and later, the
 * coarse-location permission is requested through TedPermission or, on later asks, through a
 * dialog that points to the app's system settings.
 */
package com.lorlalin.wifisecuritymanager.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.view.ContextThemeWrapper;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.gun0912.tedpermission.PermissionListener;
import com.gun0912.tedpermission.TedPermission;
import com.lorlalin.wifisecuritymanager.R;
import com.lorlalin.wifisecuritymanager.admob.AdMobAdView;
import com.lorlalin.wifisecuritymanager.fragments.AboutusFragment;
import com.lorlalin.wifisecuritymanager.fragments.AskAllowBlockBSSID_Fragment;
import com.lorlalin.wifisecuritymanager.fragments.KnownHotspotsFragment;
import com.lorlalin.wifisecuritymanager.fragments.SettingsFragment;
import com.lorlalin.wifisecuritymanager.futils.CommonFunctions;
import com.lorlalin.wifisecuritymanager.futils.ConnectivityReceiver;
import com.lorlalin.wifisecuritymanager.futils.MyRuntimePermission;
import com.sjl.foreground.Foreground;

import java.util.ArrayList;

/**
 * Listens to its own fragment back stack to update the title and up arrow, to connectivity changes
 * (no action is taken) and to app foreground/background transitions for ad handling.
 */
public class MainActivity extends AppCompatActivity implements FragmentManager.OnBackStackChangedListener, ConnectivityReceiver.ConnectivityReceiverListener, Foreground.Listener {
    /**
     * These three are static so that static methods can use them. They are assigned in onCreate,
     * and activity is assigned again in onResume, so they point at the latest instance.
     */
    static ActionBar actionBar;
    static public FragmentManager fragmentManager = null;
    static Activity activity = null;
    public static final String TAG = "MainHomeAct";
    /**
     * Found in initXmlVariablesWithListners. The interstitial container is hidden on every
     * onResume and handed to the interstitial loader by showFragment.
     */
    static RelativeLayout adlayout_Interstitial;
    static RelativeLayout baseLayout;
    static LinearLayout adlayout_Banner;
    /**
     * The builder is created once and reused by call_for_runtimePermission. alertDialog holds the
     * settings dialog last shown, which is dismissed before a replacement is shown.
     */
    public static AlertDialog.Builder builder;
    public static AlertDialog alertDialog;
    public static PermissionListener permissionlistener;
    final private String SAVED_INSTANCE_STATE_CONSUMED_INTENT = "SAVED_INSTANCE_STATE_CONSUMED_INTENT";
    /**
     * getMessageForRational resets these to zero and refills them on each call: permissions not
     * granted, and how many of those the system does or does not want a rationale shown for.
     */
    public static int permissionCounter = 0;
    public static int permissionCounterWithoutRational = 0;
    public static int permissionCounterShouldRational = 0;
    /**
     * Set by multiCodePermission in onCreate on M and later, and by the first request in
     * call_for_runtimePermission. Once true, call_for_runtimePermission shows the settings dialog
     * instead of a request.
     */
    public static boolean alreadyAsked = false;
    public static boolean askedForPermissionAlready = false;
    public static boolean anyPermissionDenied = false;
    /**
     * Set true by getMessageForRational when any permission is missing. Only
     * call_for_runtimePermission clears it.
     */
    public static boolean requiredAnyPermission = false;
    public static boolean requiredAnyPermission_should_rational = false;
    /**
     * With a single entry, permissionCounter can only be 0 or 1, and it equals the array length
     * whenever the location permission is missing.
     */
    public static String[] myPermissions = new String[]{"android.permission.ACCESS_COARSE_LOCATION"};
    /**
     * Whether the current intent's notification bundle has already been handled. It survives
     * recreation through saved state and is cleared by onNewIntent.
     */
    private boolean consumedIntent;
    /**
     * Returned when registering with Foreground and unbound in onDestroy, so the destroyed
     * activity stops receiving foreground/background callbacks.
     */
    private Foreground.Binding listenerBinding;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_activity);
        // Restoring the flag stops a rotation from making onResume reopen the allow/block screen
        // for an intent that was already handled.
        if (savedInstanceState != null) {
            consumedIntent = savedInstanceState.getBoolean(SAVED_INSTANCE_STATE_CONSUMED_INTENT);
        }
        // The static references must be set before initXmlVariablesWithListners registers the back
        // stack listener and before showFragment runs, because both use fragmentManager.
        activity = this;
        actionBar = getSupportActionBar();
        fragmentManager = getFragmentManager();
        listenerBinding = Foreground.get(getApplication()).addListener(this);

        initXmlVariablesWithListners();
        showAppLogoInActionBar(true);
        // Sets up the shared system-service helpers. checkForPendingIntent later uses
        // CommonFunctions.notificationHandler, created here, to cancel a notification.
        CommonFunctions.initWifiManger(this);
        CommonFunctions.initConnectivityManager(this);
        CommonFunctions.initNotificationManager(this);
        CommonFunctions.initLocationManager(this);
        CommonFunctions.initNotificationHandler(this);

        // The settings screen is always the first back-stack entry. onBackPressed and
        // shouldDisplayHomeUp treat a count of 1 as the root. A recreated activity gets its back
        // stack restored, settings entry included.
        if (savedInstanceState == null)
            showFragment(CommonFunctions.FragmentFlag.SETTING_FRAGMENT);
        // Runs after the settings fragment has been queued, so the permission prompt appears over
        // the app's first screen.
        multiCodePermission();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the flag so the restore in onCreate can read it back.
        outState.putBoolean(SAVED_INSTANCE_STATE_CONSUMED_INTENT, consumedIntent);
    }


    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This is always true here, so the check below depends only on consumedIntent.
        boolean shouldThisIntentTriggerMyCode = true;
        activity = this;
        boolean launchedFromHistory = false;
        Intent intent = getIntent();
        if (intent != null) {
            // A relaunch from Recents redelivers the original intent with this flag. Skipping it
            // stops an old notification bundle from opening the allow/block screen again.
            launchedFromHistory = ((intent.getFlags() & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) != 0);
        }
        if (!launchedFromHistory) {
            //process intent only if it did not cause us to relaunch from history
            //e.g. only if it was a link from the outside world
            if (shouldThisIntentTriggerMyCode && !consumedIntent) {
                // The flag is set before processing, so later resumes (for example, returning from
                // the settings app) don't reprocess it. Only onNewIntent or a fresh activity
                // clears it.
                consumedIntent = true;
                checkForPendingIntent();
            }
        }
        // Every resume sets up the interstitial again and requests a new one, hides the
        // interstitial container until showFragment's ad path uses it, and turns on banner ads.
        AdMobAdView.initInterstitialAd(getApplicationContext());
        AdMobAdView.requestNewInterstitial();
        adlayout_Interstitial.setVisibility(View.GONE);
        CommonFunctions.enableBannerADs(activity, baseLayout, adlayout_Banner);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        listenerBinding.unbind();
    }


    /**
     * Called when the app comes to the foreground; ads may be shown again.
     */
    @Override
    public void onBecameForeground() {
        AdMobAdView.shouldDisplayAd = true;
    }


    /**
     * Called when the app goes to the background; resets the failed ad load counter.
     **/
    @Override
    public void onBecameBackground() {
        AdMobAdView.failedLoadAttempt = 0;  // need to re-load on failed load attempts for interstitial.
    }

    @Override
    public void onBackPressed() {
        // Example: with settings and known hotspots on the stack (2 entries), back pops to
        // settings. With one entry, the top entry's name decides what happens.
        if (!(fragmentManager.getBackStackEntryCount() <= 1)) {
            fragmentManager.popBackStack();
        } else {
            // if AskAllowBlockBSSID_Fragment is on top, remove it and show the settings fragment, otherwise finish the activity
            if (fragmentManager.getBackStackEntryAt(fragmentManager.getBackStackEntryCount() - 1).getName().
                    equalsIgnoreCase(CommonFunctions.FragmentFlag.AskAllowBlockBSSID_FRAGMENT_Flag.toString())) {
                // The name matches the one checkForPendingIntent gives to addToBackStack. Removing
                // the entry, popping it and pushing settings means that back from a lone
                // allow/block screen lands on settings instead of closing the app.
                AskAllowBlockBSSID_Fragment fragment = new AskAllowBlockBSSID_Fragment();
                fragmentManager.beginTransaction().remove(fragment).commit();
                fragmentManager.popBackStack();
                showFragment(CommonFunctions.FragmentFlag.SETTING_FRAGMENT);
            } else {
                // Only settings (or another entry with a different name) is left, so back closes
                // the activity.
                finish();
            }
        }
    }

    // based on backstack transaction, show hide home-up and changes header title.
    @Override
    public void onBackStackChanged() {
        // Runs after every push or pop, including those made by showFragment,
        // checkForPendingIntent and onBackPressed.
        shouldDisplayHomeUp();
    }

    public boolean onSupportNavigateUp() {
        //This method is called when the up button is pressed. Just the pop back stack.
        if (fragmentManager != null) {
            // Pops one entry. shouldDisplayHomeUp only enables the up arrow when the stack has
            // more than one entry.
            fragmentManager.popBackStack();
        }
        // Returning true tells the framework that up navigation was handled.
        return true;
    }


    @Override
    public void onNetworkConnectionChanged(boolean isConnected) {
    }


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored intent lets getIntent in checkForPendingIntent read the new
        // notification bundle. Clearing the flag lets the next onResume process it.
        setIntent(intent);
        consumedIntent = false;
    }

    /**
     * Check for Network Connections
     */
    public static boolean isNetworkAvailable(Context context) {
        return ConnectivityReceiver.isConnected(context);
    }


    /**
     * Check for WIFI Connections
     */
    public static boolean isWifiAvailable(Context context) {
        return ConnectivityReceiver.isWIFIconnected(context);
    }

    /**
     * initialize Xml variables and then set click or any custom theme then.
     */
    private void initXmlVariablesWithListners() {
        // These lookups must follow setContentView in onCreate. onResume and showFragment use
        // these static views.
        baseLayout = (RelativeLayout) findViewById(R.id.baseLayout);
        adlayout_Interstitial = (RelativeLayout) findViewById(R.id.adlayout_Interstitial);
        adlayout_Banner = (LinearLayout) findViewById(R.id.adlayout_Banner);
        setActionBarToolBar();
        if (fragmentManager != null) {
            // Registering here ties every back stack change to shouldDisplayHomeUp. The direct
            // call below sets the initial look while the stack is still empty (count 0, shown as
            // root).
            fragmentManager.addOnBackStackChangedListener(this);
        }
        shouldDisplayHomeUp();

    }

    private void setActionBarToolBar() {
    }

    /**
     * true shows the launcher icon as the logo, and false clears it. shouldDisplayHomeUp toggles
     * between showing the logo at the root and the up arrow deeper in the stack.
     */
    private void showAppLogoInActionBar(boolean showLogo) {
        if (actionBar != null) {
            if (showLogo) {
                actionBar.setLogo(R.mipmap.ic_launcher);
                actionBar.setDisplayUseLogoEnabled(true);
                actionBar.setDisplayShowHomeEnabled(true);
            } else {
                actionBar.setLogo(null);
                actionBar.setDisplayUseLogoEnabled(false);
                actionBar.setDisplayShowHomeEnabled(false);
            }
        }
    }

    /**
     * Opens AskAllowBlockBSSID_Fragment if the intent comes from a notification pending intent.
     *
     * @return true, if pending intent founds.
     */
    public boolean checkForPendingIntent() {
        // Reads the bundle stored under "pendingIntentBundleKey" and acts only when its
        // fromNotificationHandler flag is true. The SSID, BSSID and header text are copied into
        // the fragment's fields before it is shown.
        boolean isPendingIntentFound = false;
        try {
            if (MainActivity.activity != null) {
                Intent intent = getIntent();
                if (intent != null) {
                    Bundle bundle = intent.getBundleExtra("pendingIntentBundleKey");
                    if (bundle != null) {
                        // The lookup defaults to false, so an ordinary launch without this extra
                        // falls through and returns false.
                        Boolean fromNotificationHandler = bundle.getBoolean("fromNotificationHandler", false);
                        if (fromNotificationHandler) {
                            String SSID_name = bundle.getString("SSID");
                            String BSSID_MAC_Address = bundle.getString("BSSID");
                            String headerString = bundle.getString("headerString");
                            if (fragmentManager != null) {
                                try {

                                    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                                    AskAllowBlockBSSID_Fragment fragment = new AskAllowBlockBSSID_Fragment();
                                    fragment.SSID = SSID_name;
                                    fragment.BSSID = BSSID_MAC_Address;
                                    fragment.mainHeaderString = headerString;
                                    // If an allow/block fragment is already in the container, its
                                    // entry is popped first, so the new one takes its place
                                    // instead of stacking a second one.
                                    Fragment currentFrag = fragmentManager.findFragmentById(R.id.fragmentFrames);
                                    if (currentFrag != null && currentFrag.getClass().equals(fragment.getClass())) {
                                        fragmentManager.beginTransaction().remove(fragment).commit();
                                        fragmentManager.popBackStack();
                                    }


                                    // The entry is named after the flag so that onBackPressed can
                                    // recognise it.
                                    fragmentTransaction.replace(R.id.fragmentFrames, fragment);
                                    fragmentTransaction.addToBackStack(CommonFunctions.FragmentFlag.AskAllowBlockBSSID_FRAGMENT_Flag.toString());
                                    fragmentTransaction.commit();
                                } catch (Exception e) {
                                }
                                // change action-bar title
                                changeActionbarTitle();
                                // cancel notification
                                if (CommonFunctions.notificationHandler != null)
                                    CommonFunctions.notificationHandler.cancelPermissionRequest(BSSID_MAC_Address);
                                // Set whenever the fragment manager exists, whether or not the
                                // transaction above completed, because its exceptions are caught
                                // inside.
                                isPendingIntentFound = true;
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {

        }
        // The outer catch makes any exception along the way return false.
        return isPendingIntentFound;
    }


    /**
     * Does nothing until onCreate has set fragmentManager. Each known flag puts a new fragment
     * instance into fragmentFrames and adds a back stack entry named after the flag.
     */
    static public void showFragment(CommonFunctions.FragmentFlag flag) {
        if (fragmentManager != null) {
            // Create new fragment and transaction
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            switch (flag) {

                case SETTING_FRAGMENT:
                    SettingsFragment fragmentSetting = new SettingsFragment();
                    fragmentTransaction.replace(R.id.fragmentFrames, fragmentSetting);
                    fragmentTransaction.addToBackStack(CommonFunctions.FragmentFlag.SETTING_FRAGMENT.toString());
                    fragmentTransaction.commit();
                    break;

                case ABOUTUS_FRAGMENT:
                    AboutusFragment fragmentAboutus = new AboutusFragment();
                    // When a full-screen ad is due, the transaction is passed uncommitted to
                    // loadInterstitialAD and callActivity. This method commits it only on the
                    // no-ad path.
                    if (AdMobAdView.shouldDisplayFullAd()) {
                        CommonFunctions.loadInterstitialAD(activity, adlayout_Interstitial, fragmentTransaction, fragmentAboutus);
                        AdMobAdView.callActivity(activity, fragmentTransaction, fragmentAboutus);
                    } else {
                        fragmentTransaction.replace(R.id.fragmentFrames, fragmentAboutus);
                        fragmentTransaction.addToBackStack(CommonFunctions.FragmentFlag.ABOUTUS_FRAGMENT.toString());
                        fragmentTransaction.commit();
                    }
                    break;

                case KNOWNHOTSPOT_FRAGMENT:
                    KnownHotspotsFragment fragmentKnownHotsot = new KnownHotspotsFragment();
                    if (AdMobAdView.shouldDisplayFullAd()) {
                        CommonFunctions.loadInterstitialAD(activity, adlayout_Interstitial, fragmentTransaction, fragmentKnownHotsot);
                        AdMobAdView.callActivity(activity, fragmentTransaction, fragmentKnownHotsot);
                    } else {
                        fragmentTransaction.replace(R.id.fragmentFrames, fragmentKnownHotsot);
                        fragmentTransaction.addToBackStack(CommonFunctions.FragmentFlag.KNOWNHOTSPOT_FRAGMENT.toString());
                        fragmentTransaction.commit();
                    }
                    break;

                // Other flags, such as the allow/block one, open nothing here, but the title is
                // still updated below.
                default:
                    break;
            }
            // The title changes even when the ad path has not yet committed the transaction.
            changeActionbarTitle(flag);
        }
    }


    /**
     * Maps a flag to its title. SETTING_FRAGMENT and any unmapped flag get the app name. Failures,
     * such as a missing string resource, are swallowed.
     */
    private static void changeActionbarTitle(CommonFunctions.FragmentFlag flag) {
        try {
            if (activity != null && actionBar != null) {
                String title = activity.getString(R.string.app_name);
                if (flag == CommonFunctions.FragmentFlag.KNOWNHOTSPOT_FRAGMENT) {
                    title = activity.getString(R.string.Allowed_Hotspots);
                } else if (flag == CommonFunctions.FragmentFlag.ABOUTUS_FRAGMENT) {
                    title = activity.getString(R.string.string_aboutus);
                } else if (flag == CommonFunctions.FragmentFlag.AskAllowBlockBSSID_FRAGMENT_Flag) {
                    title = activity.getString(R.string.permission_header);
                }
                actionBar.setTitle(title);
            }

        } catch (Exception e) {
        }
    }

    private static void changeActionbarTitle() {
        try {
            if (activity != null && actionBar != null) {
                String title = activity.getString(R.string.app_name);
                actionBar.setTitle(title);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Example: with settings only, the count is 1, so the screen is the root: app-name title, no
     * up arrow, logo shown. After known hotspots is pushed, the count is 2: up arrow shown, logo
     * hidden, and the title is left as showFragment set it.
     */
    public void shouldDisplayHomeUp() {
        if (fragmentManager != null && actionBar != null) {
            int num = fragmentManager.getBackStackEntryCount();
            if (num <= 1) {
                String title = activity.getString(R.string.app_name);
                actionBar.setTitle(title);
                actionBar.setDisplayHomeAsUpEnabled(false);
                showAppLogoInActionBar(true);
            } else {
                actionBar.setDisplayHomeAsUpEnabled(true);
                showAppLogoInActionBar(false);
            }
        }
    }

    /**
     * On API 23 and later, installs a listener with empty callbacks and counts the missing
     * permissions. If location is missing, the counter (1) equals the array length (1), so
     * TedPermission asks with only a denied message and a settings button. If it is granted, both
     * counters are 0 and no request is made.
     */
    private void multiCodePermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            permissionlistener = new PermissionListener() {
                @Override
                public void onPermissionGranted() {
                }

                @Override
                public void onPermissionDenied(ArrayList<String> deniedPermissions) {
                }
            };

            // Because this is set here in onCreate, later calls to call_for_runtimePermission take
            // its settings-dialog branch.
            alreadyAsked = true;
            String rationale = getMessageForRational(myPermissions);
            if (MainActivity.permissionCounter == myPermissions.length) {//just show settings on click
                new TedPermission(this)
                        .setPermissionListener(permissionlistener)
                        .setDeniedMessage(getString(R.string.permission_SETTINGS))
                        .setGotoSettingButtonText(getString(R.string.text_Settings))
                        .setPermissions(myPermissions)
                        .check();
            } else if (requiredAnyPermission && permissionCounterShouldRational >= 1) {// show rational for unasked clicks and others left ones
                new TedPermission(this).
                        setPermissionListener(permissionlistener).
                        setRationaleMessage(getString(R.string.permission_RATIONAL) + " " + rationale).
                        setDeniedMessage(getString(R.string.permission_SETTINGS)).
                        setGotoSettingButtonText(getString(R.string.text_Settings)).
                        setPermissions(myPermissions).
                        check();

            }
        }
    }

    /**
     * For each permission that is not granted: counts it, sets requiredAnyPermission, adds the
     * location label and a separator for coarse location, and counts it as needing a rationale or
     * not. The text goes through MyRuntimePermission.getRationalText when the static flag is set;
     * this method never clears that flag.
     */
    public static String getMessageForRational(String[] myPermissions) {
        MainActivity.permissionCounter = 0;
        MainActivity.permissionCounterWithoutRational = 0;
        MainActivity.permissionCounterShouldRational = 0;
        String message = "";
        for (String temp : myPermissions) {
            // Below M the version check fails, so nothing is counted and the message stays empty.
            // activity must already be set by onCreate.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && activity.checkSelfPermission(temp) != PackageManager.PERMISSION_GRANTED) {
                MainActivity.permissionCounter++;
                MainActivity.requiredAnyPermission = true;
                if (temp.equals("android.permission.ACCESS_COARSE_LOCATION")) {
                    message = message + activity.getString(R.string.permission_location) + " , ";
                }
                if (activity.shouldShowRequestPermissionRationale(temp)) {
                    MainActivity.requiredAnyPermission_should_rational = true;
                    MainActivity.permissionCounterShouldRational++;
                } else {
                    MainActivity.permissionCounterWithoutRational++;
                }
            }
        }
        if (MainActivity.requiredAnyPermission)
            message = MyRuntimePermission.getRationalText(message);
        return message;
    }

    /**
     * Recomputes which permissions are missing, then requests them the first time, shows a
     * settings dialog on later calls, or dismisses that dialog once nothing is missing. Denial
     * through TedPermission sets anyPermissionDenied.
     */
    public static void call_for_runtimePermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            permissionlistener = new PermissionListener() {
                @Override
                public void onPermissionGranted() {
                }

                @Override
                public void onPermissionDenied(ArrayList<String> deniedPermissions) {
                    MainActivity.anyPermissionDenied = true;
                }
            };

            // Cleared so that the call to getMessageForRational below alone decides whether
            // anything is missing.
            MainActivity.requiredAnyPermission = false;
            String message = activity.getString(R.string.permission_extra_rational_string);
            // The single entry is a non-null literal, so the default extra-rationale text is
            // replaced by the computed text.
            if (myPermissions[0] != null) {
                message = getMessageForRational(myPermissions);

            }
            if (MainActivity.requiredAnyPermission) {
                if (!MainActivity.alreadyAsked) {
                    MainActivity.alreadyAsked = true;

                    // The same single-permission arithmetic as in multiCodePermission: a missing
                    // location permission makes the counter equal the length.
                    if (MainActivity.permissionCounter == myPermissions.length) {//just show settings on click
                        new TedPermission(activity)
                                .setPermissionListener(permissionlistener)
                                .setGotoSettingButtonText(activity.getString(R.string.text_Settings))
                                .setPermissions(myPermissions)
                                .check();
                    } else {
                        if (MainActivity.permissionCounterShouldRational >= 1) {
                            new TedPermission(activity).
                                    setPermissionListener(permissionlistener).
                                    setRationaleMessage(activity.getString(R.string.permission_RATIONAL) + " " + message).
                                    setGotoSettingButtonText(activity.getString(R.string.text_Settings)).
                                    setPermissions(myPermissions).
                                    check();
                        }
                    }

                } else {
                    // A permission that the system wants a rationale for is treated as having been
                    // denied before.
                    if (MainActivity.requiredAnyPermission_should_rational) {
                        MainActivity.anyPermissionDenied = true;
                    }


                    if (MainActivity.anyPermissionDenied) {
                    }

                    // show alert for app setting screen
                    if (MainActivity.builder == null) {
                        // The themed context styles the dialog. The builder is kept across calls,
                        // and its message and buttons are set again on every call.
                        MainActivity.builder = new AlertDialog.Builder((new ContextThemeWrapper(activity, R.style.AlertDialogCustom)));
                    }
                    // The positive button ("Dashboard") only closes the dialog. The negative
                    // button opens the system app-details screen for this package through a
                    // "package" URI.
                    MainActivity.builder.setMessage(activity.getString(R.string.permission_SETTINGS)).
                            setPositiveButton(activity.getString(R.string.text_Dashboard), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.cancel();
                                }
                            }).setNegativeButton(activity.getString(R.string.text_Settings), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent i = new Intent();
                            i.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            Uri uri = Uri.fromParts("package", MainActivity.activity.getPackageName(), null);
                            i.setData(uri);
                            MainActivity.activity.startActivity(i);
                            dialog.cancel();
                        }
                    }).setCancelable(true).create();
                    // Dismissing any dialog that is already showing keeps at most one settings
                    // dialog on screen.
                    if (MainActivity.alertDialog != null && MainActivity.alertDialog.isShowing()) {
                        MainActivity.alertDialog.dismiss();
                    }
                    MainActivity.alertDialog = MainActivity.builder.create();

                    // When the dialog appears, both buttons get black text and their
                    // transformation method is cleared, so the labels show exactly as written
                    // instead of being restyled by the theme.
                    MainActivity.alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                        @Override
                        public void onShow(DialogInterface arg0) {
                            AlertDialog dialog = (AlertDialog) arg0;
                            Button positive = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                            positive.setTextColor(Color.parseColor("#000000"));
                            positive.setTransformationMethod(null);
                            Button negative = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
                            negative.setTextColor(Color.parseColor("#000000"));
                            negative.setTransformationMethod(null);
                        }
                    });
                    // The dialog is shown only while the activity is not finishing, since a dialog
                    // needs a live window.
                    if (MainActivity.alertDialog != null && !activity.isFinishing()) {
                        MainActivity.alertDialog.show();
                    }

                }
            } else {
                // Once no permission is missing, any settings dialog still showing from an earlier
                // call is dismissed.
                if (MainActivity.alertDialog != null && MainActivity.alertDialog.isShowing()) {
                    MainActivity.alertDialog.dismiss();
                }

            }
        }
    }

}
