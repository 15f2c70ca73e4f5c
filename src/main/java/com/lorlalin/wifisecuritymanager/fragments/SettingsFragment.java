/*
 * Runs the settings screen: it shows the current Wi-Fi name and signal/speed in a header, and two
 * on/off rows backed by stored preferences. onCreateView builds the preference helper, the
 * broadcast receiver and the views, then paints both toggle images from the stored values.
 * onResume registers the receiver for Wi-Fi state and network state broadcasts and onPause
 * unregisters it, so the header is refreshed only while the screen is in the foreground. Each
 * toggle tap flips its stored flag, updates the image, shows a toast and asks CommonFunctions for
 * a Wi-Fi scan, unless on API 23+ MainActivity still reports a needed permission.
 */
package com.lorlalin.wifisecuritymanager.fragments;

import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorlalin.wifisecuritymanager.R;
import com.lorlalin.wifisecuritymanager.activities.MainActivity;
import com.lorlalin.wifisecuritymanager.futils.CommonFunctions;
import com.lorlalin.wifisecuritymanager.futils.MySharedPreferences;

public class SettingsFragment extends Fragment
{
    /**
     * Created in onCreateView from the host activity; every toggle path checks it for null, so if
     * the fragment was never attached, taps do nothing.
     */
    private MySharedPreferences mySharedPreferences = null;
    /**
     * Taken from the activity only to build the enabled/disabled toast texts; the toasts are
     * skipped while it is null.
     */
    private Resources resources = null;
    /**
     * Created in onCreateView, and created again lazily in registerWifiReceiver if still null, so
     * register and unregister always pass the same instance.
     */
    private WifiChangeReceiver wifiChangeReceiver = null;

    /**
     * The wifiname and wifiSpeed views form the header written by setWifiName and the two reset
     * helpers; the two _details texts reuse their row's click listener.
     */
    TextView txt_wifiname, txt_wifiSpeed, txt_enableAvailableNetworks_details, txt_connectToKnownAccessPoints_details, txt_enableAvailableNetworks, txt_connectToKnownAccessPoints, txt_moreapps, txt_referToFriends;
    /**
     * Show the wifi_on or wifi_off drawable to mirror the two stored flags; they are repainted on
     * each toggle.
     */
    ImageButton img_enableAvailableNetworks, img_connectToKnownAccessPoints;
    /**
     * Clickable rows; the first two toggle preferences and the last two navigate to other
     * fragments through MainActivity.
     */
    RelativeLayout rel_enableAvailableNetworks, rel_connectToKnownAccessPoints, rel_showHotSpots, rel_aboutus;

    /**
     * Returns null when there is no host activity, so no field is set up and every later helper
     * falls through its own null checks.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Lets this fragment take part in the options menu of the host activity.
        setHasOptionsMenu(true);

        View view = null;

        if (getActivity() != null)
        {
            mySharedPreferences = new MySharedPreferences(getActivity());

            resources = getActivity().getResources();

            wifiChangeReceiver = new WifiChangeReceiver();

            view = inflater.inflate(R.layout.fragment_settings_layout, container, false);

            // Views must be bound before checkAndSetButtonColors runs, because that method paints
            // images into the ImageButtons found here.
            initXmlVariablesWithListners(view);

            checkAndSetButtonColors();
        }

        return view;
    }


    /**
     * Pairs with onResume; stopping the broadcasts here keeps setWifiName from writing to the
     * header while the screen is hidden.
     */
    @Override
    public void onPause()
    {
        super.onPause();

        registerWifiReceiver(false);
    }


    /**
     * Both actions registered here are sticky broadcasts, so the last one is delivered right after
     * registering, which fills the header cleared during view setup.
     */
    @Override
    public void onResume()
    {
        super.onResume();

        registerWifiReceiver(true);
    }


    /**
     * Only forwards to the superclass; the receiver has already been unregistered by onPause
     * before destruction.
     */
    @Override
    public void onDestroy()
    {
        super.onDestroy();
    }


    /**
     * Assumes fragment_settings_layout contains every id looked up here; a missing row id would
     * fail at its setOnClickListener call. Each row and its _details text share one listener, so
     * tapping either one toggles the same preference.
     */
    private void initXmlVariablesWithListners(View view)
    {
        txt_wifiname = (TextView) view.findViewById(R.id.txt_wifiname);
        txt_wifiSpeed = (TextView) view.findViewById(R.id.txt_wifiSpeed);

        txt_enableAvailableNetworks_details = (TextView) view.findViewById(R.id.txt_enableAvailableNetworks_details);
        txt_connectToKnownAccessPoints_details = (TextView) view.findViewById(R.id.txt_connectToKnownAccessPoints_details);

        txt_enableAvailableNetworks = (TextView) view.findViewById(R.id.txt_enableAvailableNetworks);
        txt_connectToKnownAccessPoints = (TextView) view.findViewById(R.id.txt_connectToKnownAccessPoints);
        txt_moreapps = (TextView) view.findViewById(R.id.txt_moreapps);
        txt_referToFriends = (TextView) view.findViewById(R.id.txt_referToFriends);

        img_enableAvailableNetworks = (ImageButton) view.findViewById(R.id.img_enableAvailableNetworks);
        img_connectToKnownAccessPoints = (ImageButton) view.findViewById(R.id.img_connectToKnownAccessPoints);

        rel_enableAvailableNetworks = (RelativeLayout) view.findViewById(R.id.rel_enableAvailableNetworks);
        rel_connectToKnownAccessPoints = (RelativeLayout) view.findViewById(R.id.rel_connectToKnownAccessPoints);
        rel_showHotSpots = (RelativeLayout) view.findViewById(R.id.rel_showHotSpots);
        rel_aboutus = (RelativeLayout) view.findViewById(R.id.rel_aboutus);

        rel_enableAvailableNetworks.setOnClickListener(rel_enableAvailableNetworks_listner);
        txt_enableAvailableNetworks_details.setOnClickListener(rel_enableAvailableNetworks_listner);

        rel_connectToKnownAccessPoints.setOnClickListener(rel_connectToKnownAccessPoints_listner);
        txt_connectToKnownAccessPoints_details.setOnClickListener(rel_connectToKnownAccessPoints_listner);

        rel_showHotSpots.setOnClickListener(rel_showHotSpots_listner);
        rel_aboutus.setOnClickListener(rel_aboutus_listner);

        txt_moreapps.setOnClickListener(txt_moreapps_listner);
        txt_referToFriends.setOnClickListener(txt_referToFriends_listner);


        // Leaves the header blank until the first Wi-Fi broadcast arrives after onResume.
        clearWifiHeaderTexts();
    }


    /**
     * Walks a chain of checks: the network info must exist, be of Wi-Fi type and be connected, and
     * Wi-Fi must be enabled with a usable SSID. Any failed check shows the not-connected text
     * instead. When the Wi-Fi manager is still null after initialization, or there is no activity,
     * the header is left as it was. Any exception is swallowed, which also leaves the header
     * unchanged.
     */
    private void setWifiName()
    {
        try
        {
            if (getActivity() != null)
            {
                // Refreshes the static CommonFunctions.networkInfo that the checks below read; the
                // field is shared, not local to this fragment.
                CommonFunctions.initNetworkInfo(getActivity());

                if (CommonFunctions.networkInfo != null)
                {
                    if (CommonFunctions.networkInfo.getType() == ConnectivityManager.TYPE_WIFI)
                    {
                        if (CommonFunctions.networkInfo.isConnected())
                        {
                            // The Wi-Fi manager is a shared static that is initialized once on
                            // demand and reused by later broadcasts.
                            if (CommonFunctions.wifiManager == null)
                            {
                                CommonFunctions.initWifiManger(getActivity());
                            }

                            if (CommonFunctions.wifiManager != null)
                            {
                                if (CommonFunctions.wifiManager.getWifiState() == WifiManager.WIFI_STATE_ENABLED)
                                {
                                    WifiInfo wifiInfo = CommonFunctions.wifiManager.getConnectionInfo();

                                    // Rejects the literal SSID values "0x" and "0" and any SSID
                                    // starting with "<unknown" or "unknown", treating them as no
                                    // usable network name; such values reach
                                    // wifiNotConnectedState.
                                    if (!wifiInfo.getSSID().equalsIgnoreCase("0x") && !wifiInfo.getSSID().equalsIgnoreCase("0") && !wifiInfo.getSSID().startsWith("<unknown") && !wifiInfo.getSSID().startsWith("unknown"))
                                    {
                                        if (txt_wifiname != null)
                                        {
                                            // WifiInfo.getSSID returns a UTF-8 decodable name
                                            // wrapped in double quotes, so the header shows the
                                            // quotes as well.
                                            txt_wifiname.setText(wifiInfo.getSSID());
                                        }

                                        if (txt_wifiSpeed != null)
                                        {
                                            String wifiSpeed = "";

                                            try
                                            {
                                                // calculateSignalLevel with 100 levels gives a value
                                                // from 0 to 99, and getLinkSpeed is in Mbps, so a
                                                // level of 66 at 72 Mbps shows "66% - 72 mb". If
                                                // this throws, the speed text becomes empty while
                                                // the name stays set.
                                                wifiSpeed = WifiManager.calculateSignalLevel(wifiInfo.getRssi(), 100) + "% - " + wifiInfo.getLinkSpeed() + " mb";
                                            }
                                            catch (Exception e)
                                            {
                                            }

                                            txt_wifiSpeed.setText(wifiSpeed);
                                        }
                                    }
                                    else
                                    {
                                        wifiNotConnectedState();
                                    }
                                }
                                else
                                {
                                    wifiNotConnectedState();
                                }
                            }
                        }
                        else
                        {
                            wifiNotConnectedState();
                        }
                    }
                    else
                    {
                        wifiNotConnectedState();
                    }
                }
                else
                {
                    wifiNotConnectedState();
                }
            }
        }
        catch (Exception e)
        {
        }
    }


    /**
     * Blanks both header texts; used only during view setup, before any broadcast has been
     * handled.
     */
    private void clearWifiHeaderTexts()
    {
        if (txt_wifiname != null)
        {
            txt_wifiname.setText("");
        }

        if (txt_wifiSpeed != null)
        {
            txt_wifiSpeed.setText("");
        }
    }


    /**
     * Unlike clearWifiHeaderTexts, this writes the wifi_not_connected string into the name. It
     * needs the activity to resolve that string; without one, only the speed is cleared.
     */
    private void wifiNotConnectedState()
    {
        if (txt_wifiname != null && getActivity() != null)
        {
            txt_wifiname.setText(getActivity().getString(R.string.wifi_not_connected));
        }

        if (txt_wifiSpeed != null)
        {
            txt_wifiSpeed.setText("");
        }
    }

    ////////////////////////////////////// Enable/Disable image buttons
    private void checkAndSetButtonColors()
    {
        // Syncs both images with the stored flags when the view is created; after that, the click
        // listeners keep them in step. Nothing is painted while the preference helper is null.
        try
        {
            if (mySharedPreferences != null)
            {
                if (mySharedPreferences.getEnableAvailableNetworks())
                {
                    setImageForEnableAvailableNetworks(true);
                }
                else
                {
                    setImageForEnableAvailableNetworks(false);
                }

                if (mySharedPreferences.getConnectToKnownAccessPoints())
                {
                    setImageForConnectToKnownAccessPoints(true);
                }
                else
                {
                    setImageForConnectToKnownAccessPoints(false);
                }
            }
        }
        catch (Exception e)
        {
        }
    }


    /**
     * The wifi_on drawable stands for true and wifi_off for false. The drawable is resolved
     * against the activity, so nothing happens once the fragment is detached.
     */
    private void setImageForEnableAvailableNetworks(boolean allow)
    {
        try
        {
            if (img_enableAvailableNetworks != null && getActivity() != null)
            {
                if (allow)
                {
                    img_enableAvailableNetworks.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.wifi_on));
                }
                else
                {
                    img_enableAvailableNetworks.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.wifi_off));
                }
            }
        }
        catch (Exception e)
        {
        }
    }


    /**
     * Same on/off drawable mapping as the first toggle, but applied to the second toggle's
     * ImageButton.
     */
    private void setImageForConnectToKnownAccessPoints(boolean allow)
    {
        try
        {
            if (img_connectToKnownAccessPoints != null && getActivity() != null)
            {
                if (allow)
                {
                    img_connectToKnownAccessPoints.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.wifi_on));
                }
                else
                {
                    img_connectToKnownAccessPoints.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.wifi_off));
                }
            }
        }
        catch (Exception e)
        {
        }
    }
    ///////////////////////////////////// ends here


    View.OnClickListener rel_enableAvailableNetworks_listner = new View.OnClickListener()
    {
        // The listener is an instance field set at construction, so it already exists when
        // onCreateView wires it up. The stored flag is read first and then written to its
        // opposite, so each tap flips it exactly once.
        @Override
        public void onClick(View v)
        {
            // On API 23 and above, while MainActivity reports a needed permission, the tap only
            // triggers the permission request; the preference is left untouched, and the user must
            // tap again afterwards.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && MainActivity.requiredAnyPermission)
            {
                MainActivity.call_for_runtimePermission();
            }
            else
            {
                if (mySharedPreferences != null)
                {
                    if (mySharedPreferences.getEnableAvailableNetworks())
                    {
                        mySharedPreferences.setEnableAvailableNetworks(false);
                        setImageForEnableAvailableNetworks(false);

                        if (resources != null && getActivity() != null)
                        {
                            CommonFunctions.showToast(getActivity(), resources.getString(R.string.Security_Protection) + " " + resources.getString(R.string.disabled));
                        }
                    }
                    else
                    {
                        mySharedPreferences.setEnableAvailableNetworks(true);
                        setImageForEnableAvailableNetworks(true);

                        if (resources != null && getActivity() != null)
                        {
                            CommonFunctions.showToast(getActivity(), resources.getString(R.string.Security_Protection) + " " + resources.getString(R.string.enabled));
                        }
                    }

                    ////////////////// Perform wifi scan
                    performWifiScan();
                }
            }
        }
    };


    View.OnClickListener rel_connectToKnownAccessPoints_listner = new View.OnClickListener()
    {
        // Mirrors the first toggle but works on the second stored flag, with Data_Protection as
        // the toast label instead of Security_Protection.
        @Override
        public void onClick(View v)
        {
            // Same permission gate as the first toggle: the flag flips only once MainActivity no
            // longer reports a needed permission.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && MainActivity.requiredAnyPermission)
            {
                MainActivity.call_for_runtimePermission();
            }
            else
            {
                if (mySharedPreferences != null)
                {
                    if (mySharedPreferences.getConnectToKnownAccessPoints())
                    {
                        mySharedPreferences.setConnectToKnownAccessPoints(false);
                        setImageForConnectToKnownAccessPoints(false);

                        if (resources != null && getActivity() != null)
                        {
                            CommonFunctions.showToast(getActivity(), resources.getString(R.string.Data_Protection) + " " + resources.getString(R.string.disabled));

                        }
                    }
                    else
                    {
                        mySharedPreferences.setConnectToKnownAccessPoints(true);
                        setImageForConnectToKnownAccessPoints(true);

                        if (resources != null && getActivity() != null)
                        {
                            CommonFunctions.showToast(getActivity(), resources.getString(R.string.Data_Protection) + " " + resources.getString(R.string.enabled));

                        }
                    }

                    ///////////// Perform wifi scan
                    performWifiScan();
                }
            }
        }
    };


    View.OnClickListener rel_showHotSpots_listner = new View.OnClickListener()
    {
        // Opening the known hotspot screen is gated by the same permission check as the toggles.
        @Override
        public void onClick(View v)
        {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && MainActivity.requiredAnyPermission)
            {
                MainActivity.call_for_runtimePermission();
            }
            else
            {
                MainActivity.showFragment(CommonFunctions.FragmentFlag.KNOWNHOTSPOT_FRAGMENT);
            }
        }
    };


    View.OnClickListener rel_aboutus_listner = new View.OnClickListener()
    {
        // Navigation only; unlike the other rows, there is no permission check here.
        @Override
        public void onClick(View v)
        {
            MainActivity.showFragment(CommonFunctions.FragmentFlag.ABOUTUS_FRAGMENT);
        }
    };


    View.OnClickListener txt_moreapps_listner = new View.OnClickListener()
    {
        // Passes the activity straight through, which can be null if the fragment has been
        // detached.
        @Override
        public void onClick(View v)
        {
            CommonFunctions.callMoreApps(getActivity());
        }
    };


    View.OnClickListener txt_referToFriends_listner = new View.OnClickListener()
    {
        // Hands the current activity to CommonFunctions, with no null check on this side.
        @Override
        public void onClick(View v)
        {
            CommonFunctions.callReferToFriends(getActivity());
        }
    };


    /**
     * Public entry that does nothing without an attached activity; the scan itself is left to
     * CommonFunctions.
     */
    public void performWifiScan()
    {
        if (getActivity() != null)
        {
            CommonFunctions.performWifiScan(getActivity());
        }
    }


    ////////////////// Register wifi receiver
    private void registerWifiReceiver(boolean register)
    {
        // Registers on the activity, not on the fragment, so every register must be matched by an
        // unregister on that same activity. Unregistering a receiver that is not registered throws
        // IllegalArgumentException; this catch swallows it, along with any failure to register.
        try
        {
            if (getActivity() != null)
            {
                if (wifiChangeReceiver == null)
                {
                    wifiChangeReceiver = new WifiChangeReceiver();
                }

                if (register)
                {
                    IntentFilter filters = new IntentFilter();
                    filters.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
                    filters.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);

                    getActivity().registerReceiver(wifiChangeReceiver, filters);
                }
                else
                {
                    getActivity().unregisterReceiver(wifiChangeReceiver);
                }
            }
        }
        catch (Exception e)
        {
        }
    }

////////////////////////////////////////// Inner class start   ///////////////////////////////////////

    /*
    * Refreshes the Wi-Fi name and speed header whenever the Wi-Fi state
    * or the Wi-Fi network connection state changes.
    */
    private class WifiChangeReceiver extends BroadcastReceiver
    {
        /**
         * Broadcasts registered this way are delivered on the main thread, so setWifiName can
         * update the TextViews directly.
         */
        @Override
        public void onReceive(Context context, Intent intent)
        {
            setWifiName();
        }
    }

////////////////////////////////////////// Inner class end     ///////////////////////////////////////
}
