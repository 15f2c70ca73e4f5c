/*
 * Holds the app's ad state in static fields shared by all screens: a smart banner that stays
 * hidden until an ad loads, and an interstitial ad that reloads itself after it closes or fails.
 * init sets up the banner. initInterstitialAd sets up the interstitial, whose first load happens
 * only in requestNewInterstitial. Callers ask shouldDisplayFullAd before showing the interstitial.
 * callActivity must store the activity and a fresh transaction before moveToTargetActivity
 * re-shows the current fragment and hides the interstitial layout.
 */
package com.lorlalin.wifisecuritymanager.admob;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.lorlalin.wifisecuritymanager.R;
import com.lorlalin.wifisecuritymanager.activities.MainActivity;
import com.lorlalin.wifisecuritymanager.fragments.AboutusFragment;
import com.lorlalin.wifisecuritymanager.fragments.AskAllowBlockBSSID_Fragment;
import com.lorlalin.wifisecuritymanager.fragments.KnownHotspotsFragment;
import com.lorlalin.wifisecuritymanager.fragments.SettingsFragment;
import com.lorlalin.wifisecuritymanager.futils.CommonFunctions;

public class AdMobAdView {
    /**
     * Global switch read by shouldDisplayFullAd; when false, no interstitial is reported as ready
     * even if one is loaded.
     */
    public static boolean shouldDisplayAd = true;
    private static final String FULLAD_ID = "ca-app-pub-0000000000000000/0000000000";
    private static final String bannerAD_ID = "ca-app-pub-0000000000000000/1111111111";
    public static AdView adView;
    static Activity currentActivity;
    static FragmentTransaction currentFragmentTransaction;
    public static InterstitialAd mInterstitialAd;
    static String targetActivityClassName;
    static Fragment fragment;
    /**
     * Counts banner load failures since the last init and limits the delayed retries in init's
     * listener.
     */
    private static int attempt = 0;
    public static int resetCountOnFail = 0;
    /**
     * Counts interstitial load failures and is never reset in this class, so one limit of five
     * immediate retries is shared by every later load, including reloads after onAdClosed.
     */
    public static int failedLoadAttempt = 0;

    /**
     * Each call builds a new banner, replaces the static adView and resets the retry counter; this
     * method never attaches the view to a layout.
     */
    public static void init(Context mcontext) {
        adView = new AdView(mcontext);
        adView.setAdUnitId(bannerAD_ID);
        attempt = 0;
        adView.setAdSize(AdSize.SMART_BANNER);
        final AdRequest request = new AdRequest.Builder().build();
        // Kept GONE until onAdLoaded, so no empty banner space shows while loading or after
        // failures.
        adView.setVisibility(View.GONE);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                adView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);

                // Trace from attempt 0: the first load and the first four retries fail with
                // attempt 0 to 4, and each failure schedules one more load; the fifth retry fails
                // with attempt 5 and stops, so init tries at most six loads.
                if (attempt < 5) {
                    //it will load again for 5 times
                    final Handler retryHandler = new Handler();
                    retryHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // Reads the static adView when the retry runs, so after a later
                                // init the retry loads the newer banner.
                                adView.loadAd(request);
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    }, 15000);
                }
                attempt++;
            }
        });
        adView.loadAd(request);
    }

    /**
     * Only builds the interstitial and its listener; no ad loads until requestNewInterstitial is
     * called.
     */
    public static void initInterstitialAd(Context mcontext) {
        mInterstitialAd = new InterstitialAd(mcontext);
        mInterstitialAd.setAdUnitId(FULLAD_ID);
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);

                if (failedLoadAttempt < 5) {
                    requestNewInterstitial();
                }
                failedLoadAttempt++;
            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();
                // Hides the interstitial container in the activity last stored by callActivity,
                // then loads the next ad so one is ready for the next display.
                if (currentActivity != null) {
                    ViewGroup relLayout_Interstitial_Ad = (ViewGroup) currentActivity.findViewById(R.id.adlayout_Interstitial);
                    relLayout_Interstitial_Ad.setVisibility(View.GONE);
                }
                requestNewInterstitial();
            }
        });
    }

    /**
     * Must run before moveToTargetActivity, which commits the transaction stored here; a
     * FragmentTransaction can be committed only once, so each move needs a fresh one. The fragment
     * argument is only checked for null.
     */
    public static void callActivity(Activity activity, FragmentTransaction currentFragTransaction, Fragment currentFrag) {
        currentActivity = activity;
        currentFragmentTransaction = currentFragTransaction;
        fragment = currentFrag;
    }

    public static void moveToTargetActivity() {
        if (currentActivity != null && currentFragmentTransaction != null && fragment != null) {
            if (MainActivity.fragmentManager != null) {
                // The class of the fragment now in R.id.fragmentFrames picks the branch. A match
                // is replaced by a new instance of the same class and pushed on the back stack
                // under its flag. Any other class, or no fragment, leaves the transaction
                // uncommitted.
                Fragment currentFrag = (MainActivity.fragmentManager.findFragmentById(R.id.fragmentFrames));

                AskAllowBlockBSSID_Fragment askAllowBlockBSSID_fragment = new AskAllowBlockBSSID_Fragment();
                AboutusFragment aboutusFragment = new AboutusFragment();
                KnownHotspotsFragment knownHotspotsFragment = new KnownHotspotsFragment();
                SettingsFragment settingsFragment = new SettingsFragment();

                if (currentFrag != null && currentFrag.getClass().equals(askAllowBlockBSSID_fragment.getClass())) {
                    currentFragmentTransaction.replace(R.id.fragmentFrames, askAllowBlockBSSID_fragment);
                    currentFragmentTransaction.addToBackStack(CommonFunctions.FragmentFlag.AskAllowBlockBSSID_FRAGMENT_Flag.toString());
                    currentFragmentTransaction.commit();
                } else if (currentFrag != null && currentFrag.getClass().equals(aboutusFragment.getClass())) {
                    currentFragmentTransaction.replace(R.id.fragmentFrames, aboutusFragment);
                    currentFragmentTransaction.addToBackStack(CommonFunctions.FragmentFlag.ABOUTUS_FRAGMENT.toString());
                    currentFragmentTransaction.commit();
                } else if (currentFrag != null && currentFrag.getClass().equals(knownHotspotsFragment.getClass())) {
                    currentFragmentTransaction.replace(R.id.fragmentFrames, knownHotspotsFragment);
                    currentFragmentTransaction.addToBackStack(CommonFunctions.FragmentFlag.KNOWNHOTSPOT_FRAGMENT.toString());
                    currentFragmentTransaction.commit();
                } else if (currentFrag != null && currentFrag.getClass().equals(settingsFragment.getClass())) {
                    currentFragmentTransaction.replace(R.id.fragmentFrames, settingsFragment);
                    currentFragmentTransaction.addToBackStack(CommonFunctions.FragmentFlag.SETTING_FRAGMENT.toString());
                    currentFragmentTransaction.commit();
                }
            }
            // Runs even when no branch matched, so the container is hidden whenever the three
            // stored values are set.
            ViewGroup relLayout_Interstitial_Ad = (ViewGroup) currentActivity.findViewById(R.id.adlayout_Interstitial);
            relLayout_Interstitial_Ad.setVisibility(View.GONE);
        }
    }

    public static void requestNewInterstitial() {
        // The empty catch discards any exception, so a call made before initInterstitialAd, while
        // mInterstitialAd is null, loads nothing.
        try {
            AdRequest adRequest = new AdRequest.Builder().build();
            if (adRequest != null)
                mInterstitialAd.loadAd(adRequest);
        } catch (Exception e) {
        }
    }


    /**
     * True only when the interstitial exists, has finished loading and shouldDisplayAd is set.
     */
    public static boolean shouldDisplayFullAd() {
        Boolean check = false;
        if (mInterstitialAd != null && mInterstitialAd.isLoaded() && shouldDisplayAd)
            check = true;
        return check;
    }

    /**
     * hideAds and showAds both do nothing until init has created the banner.
     */
    public static void hideAds() {
        if (adView != null)
            adView.setVisibility(View.GONE);
    }

    public static void showAds() {
        if (adView != null)
            adView.setVisibility(View.VISIBLE);
    }
}
