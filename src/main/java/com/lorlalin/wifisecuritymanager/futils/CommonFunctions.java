/*
 * Static helpers shared across the app: lazily cached Android system services, Wi-Fi scan
 * requests, toasts and notification views, store and share intents, and placement of the banner
 * and interstitial ads held by AdMobAdView. The init methods fill public static fields once and
 * swallow any exception, so a field stays null if its lookup fails and callers must check it
 * before use. MySharedPreferences reads the key prefixes and AccessPointFlag values defined here
 * to store and classify BSSIDs. The ad helpers post delayed work on a Handler, so they must run on
 * a thread with a Looper.
 */
package com.lorlalin.wifisecuritymanager.futils;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.lorlalin.wifisecuritymanager.R;
import com.lorlalin.wifisecuritymanager.activities.MainActivity;
import com.lorlalin.wifisecuritymanager.admob.AdMobAdView;

public class CommonFunctions {

    ///////////////////// Store Allowed and Blocked BSSIDs start /////////////////////
    protected static final String BLOCKED_BSSID_PREFIX = "BLOCKED:|";
    /**
     * Both list prefixes are joined directly to an SSID to form a preference key, so "ALLOWED:)" +
     * "Home" holds the trusted BSSIDs of Home. Any other key starting with either prefix would be
     * read as a list.
     */
    protected static final String ALLOWED_BSSID_PREFIX = "ALLOWED:)";
    public static final int PERMISSION_NOTIFICATION_ID = 201;
    public static final int LOCATION_NOTIFICATION_ID = 202;
    /**
     * MySharedPreferences.removeAllBssidPermissions deletes every preference key starting with
     * this text.
     */
    protected static final String BSSID_PERMISSION = "BSSID ";

    /**
     * MySharedPreferences.getBSSIDs maps allowed BSSIDs to TRUSTED and blocked ones to UNTRUSTED.
     */
    public enum AccessPointFlag {TRUSTED, UNTRUSTED, UNKNOWN}

    public enum FragmentFlag {SETTING_FRAGMENT, ABOUTUS_FRAGMENT, KNOWNHOTSPOT_FRAGMENT, AskAllowBlockBSSID_FRAGMENT_Flag}

    public static WifiManager wifiManager = null;
    public static ConnectivityManager connectivityManager = null;
    public static NetworkInfo networkInfo = null;
    public static NotificationManager notificationManager = null;
    public static LocationManager locationManager = null;
    /**
     * Cached on the first successful init call and shared across the process. It stays null until
     * then, which AllowBlockBSSID checks before cancelling a notification.
     */
    public static NotificationHandler notificationHandler = null;

    public static void initWifiManger(Context context) {
        try {
            if (wifiManager == null) {
                wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            }
        } catch (Exception e) {
        }
    }

    public static void initConnectivityManager(Context context) {
        try {
            if (connectivityManager == null) {
                connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Unlike the other init methods, this one queries again on every call, so it overwrites the
     * field, with null when no network is active.
     */
    public static void initNetworkInfo(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            networkInfo = cm.getActiveNetworkInfo();
        } catch (Exception e) {
        }
    }

    public static void initNotificationManager(Context context) {
        try {
            if (notificationManager == null) {
                notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            }
        } catch (Exception e) {
        }
    }

    public static void initLocationManager(Context context) {
        try {
            if (locationManager == null) {
                locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            }
        } catch (Exception e) {
        }
    }

    public static void initNotificationHandler(Context context) {
        try {
            if (notificationHandler == null) {
                notificationHandler = new NotificationHandler(context);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Caches the Wi-Fi service before requesting a scan. The return value of startScan is ignored,
     * and the results arrive later through getScanResults.
     */
    public static void performWifiScan(Context context) {
        try {
            initWifiManger(context);
            wifiManager.startScan();
        } catch (Exception e) {
        }
    }

    public static void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static RemoteViews getComplexNotificationView(Context context, String title, String message) {
        // Using RemoteViews to bind custom layouts into Notification
        RemoteViews notificationView = new RemoteViews(context.getPackageName(), R.layout.notification_layout);

        // Set icon and text content
        notificationView.setImageViewResource(R.id.imagenotileft, R.mipmap.ic_launcher);
        notificationView.setTextViewText(R.id.txt_notificationTitle, title);
        notificationView.setTextViewText(R.id.txt_notificationMessage, message);
        return notificationView;
    }

    //For Rate Us
    public static void callRateus(Context context) {
        try {
            // With a null context, the package-name lookup throws before the null check is
            // reached, and the outer catch ends the call silently.
            Uri uri = Uri.parse("market://details?id=" + context.getPackageName());
            Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);

            if (context != null) {
                try {
                    context.startActivity(goToMarket);
                } catch (ActivityNotFoundException e) {
                    context.startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("http://play.google.com/store/apps/details?id=" + context.getPackageName())));
                }
            }

        } catch (Exception e) {
        }
    }

    //For More Apps
    public static void callMoreApps(Context context) {
        try {
            try {
                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pub:Example+Publisher")));
            } catch (ActivityNotFoundException anfe) {
                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/search?q=pub:Example+Publisher")));
            }
        } catch (Exception e) {
        }
    }

    //For Refer To Friends
    public static void callReferToFriends(Context context) {
        try {
            String referUrl = "https://play.google.com/store/apps/details?id=" + context.getPackageName();
            Intent referralIntent = new Intent(Intent.ACTION_SEND);
            referralIntent.setType("text/plain");
            // The store link is formatted into the refer_msg string resource, and the chooser
            // title comes from app_refer_dailog_text.
            referralIntent.putExtra(Intent.EXTRA_TEXT, context.getString(R.string.refer_msg, referUrl));
            context.startActivity(Intent.createChooser(referralIntent, context.getString(R.string.app_refer_dailog_text)));
        } catch (Exception e) {

        }
    }

    /**
     * Does nothing when baseLayout is null. Otherwise it sets the banner visibility from the
     * network state at once, and again 200 ms later after attaching the shared ad view.
     */
    public static void enableBannerADs(final Activity activity, RelativeLayout baseLayout, final LinearLayout adlayout_Banner) {
        if (baseLayout != null) {
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                public void run() {
                    reInitBannerADs(activity);

                    if (AdMobAdView.adView != null && adlayout_Banner != null) {
                        // A view can have only one parent, so the shared ad view is detached from
                        // any earlier layout first. Otherwise addView would throw.
                        if (AdMobAdView.adView.getParent() != null) {
                            ViewGroup tempVg = (ViewGroup) AdMobAdView.adView.getParent();
                            tempVg.removeView(AdMobAdView.adView);
                        }

                        adlayout_Banner.addView(AdMobAdView.adView);
                        adlayout_Banner.setVisibility(View.VISIBLE);
                        AdMobAdView.adView.setVisibility(View.VISIBLE);

                        displayBannerADOnNetworkAvailable(activity, adlayout_Banner);
                    }
                }
            }, 200);

            displayBannerADOnNetworkAvailable(activity, adlayout_Banner);
        }
    }

    /**
     * Creates the shared ad view only when none exists, keeping the single instance that
     * enableBannerADs moves between layouts. Any failure is swallowed.
     */
    private static void reInitBannerADs(Activity activity) {
        try {
            if (AdMobAdView.adView == null && activity != null) {
                AdMobAdView.init(activity);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Shows the banner container when a network is available and hides it otherwise. A finishing
     * activity is left unchanged.
     */
    private static void displayBannerADOnNetworkAvailable(Activity activity, LinearLayout adlayout_Banner) {
        try {
            if (!activity.isFinishing()) {
                if (MainActivity.isNetworkAvailable(activity.getApplicationContext())) {
                    if (adlayout_Banner != null) {
                        adlayout_Banner.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (adlayout_Banner != null) {
                        adlayout_Banner.setVisibility(View.GONE);
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Hides the container and drops its children, which also detaches the shared ad view so it can
     * be attached elsewhere.
     */
    public static void disableBannerADs(RelativeLayout adlayout_Banner) {
        if (adlayout_Banner != null) {
            adlayout_Banner.setVisibility(View.GONE);
            adlayout_Banner.removeAllViews();
        }
    }

    public static void reloadBannerADs(Activity activity) {
        AdMobAdView.init(activity);
    }

    /**
     * Acts only when an interstitial is loaded. It shows the container, shows the ad 200 ms later
     * and sets shouldDisplayAd to false, then 130 ms after that replaces fragmentFrames with the
     * given fragment under the SETTING_FRAGMENT back-stack name. When no ad is loaded, nothing is
     * shown and the transaction is not committed here.
     */
    public static void loadInterstitialAD(final Activity activity, RelativeLayout adlayout_Interstitial, final FragmentTransaction fragmentTransaction, final Fragment fragment) {
        if (AdMobAdView.mInterstitialAd != null && AdMobAdView.mInterstitialAd.isLoaded()) {
            adlayout_Interstitial.setVisibility(View.VISIBLE);

            Handler mHandler = new Handler();
            mHandler.postDelayed(new Runnable() {
                public void run() {
                    try {
                        AdMobAdView.mInterstitialAd.show();
                        AdMobAdView.shouldDisplayAd = false;
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            public void run() {
                                if (fragmentTransaction != null && fragment != null) {
                                    fragmentTransaction.replace(R.id.fragmentFrames, fragment);
                                    fragmentTransaction.addToBackStack(FragmentFlag.SETTING_FRAGMENT.toString());
                                    fragmentTransaction.commit();
                                }
                            }
                        }, 130);
                    } catch (Exception e) {
                    }
                }
            }, 200);

        }
    }
}
