/*
 * Lists the stored Wi-Fi networks as expandable groups by merging the system's latest scan results
 * with the SSIDs and per-SSID BSSID flags kept in MySharedPreferences. fillListView builds one
 * group per known SSID. An in-range SSID gets a trust flag from WifiScanCompletionDetector and its
 * stored BSSIDs with current signal levels, while an out-of-range one gets UNKNOWN and -9999. The
 * list size sets clickMenu, which onPrepareOptionsMenu uses to enable or grey out the remove-all
 * action. Confirming that action clears the stored BSSID lists, requests a scan and rebuilds the
 * list.
 */
package com.lorlalin.wifisecuritymanager.fragments;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.wifi.ScanResult;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.lorlalin.wifisecuritymanager.R;
import com.lorlalin.wifisecuritymanager.futils.CommonFunctions;
import com.lorlalin.wifisecuritymanager.futils.MySharedPreferences;
import com.lorlalin.wifisecuritymanager.futils.MyWifiNetwork;
import com.lorlalin.wifisecuritymanager.futils.MyWifiNetworkAdapter;
import com.lorlalin.wifisecuritymanager.futils.WifiScanCompletionDetector;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class KnownHotspotsFragment extends Fragment {
    TextView textNoHotspots;
    ExpandableListView expandListView_KnownHotspots;

    private MySharedPreferences mySharedPreferences= null;
    private Resources resources= null;
    private MyWifiNetworkAdapter myWifiNetworkAdapter= null;

    private WifiScanCompletionDetector wifiScanCompletionDetector;
    /*Menu*/
    private boolean clickMenu;
    private Menu myMenu;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setHasOptionsMenu(true);

        mySharedPreferences= new MySharedPreferences(getActivity());
        resources= getActivity().getResources();

        View view= inflater.inflate(R.layout.fragment_knownhotspots_listlayout, container, false);
        initXmlVariablesWithListners(view);
        fillListView();

        setHasOptionsMenu(true);

        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.remove_all_storednetworks, menu);
        super.onCreateOptionsMenu(menu, inflater);
        myMenu= menu;
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // Item 0 is enabled with a black title when clickMenu is set, otherwise disabled with a
        // grey title; any exception here is only logged.
        myMenu= menu;
        try{
            if(clickMenu){
                menu.getItem(0).setEnabled(true);

                SpannableString s= new SpannableString(menu.getItem(0).getTitle());
                s.setSpan(new ForegroundColorSpan(Color.BLACK), 0, s.length(), 0);
                menu.getItem(0).setTitle(s);
            }
            else{
                menu.getItem(0).setEnabled(false);

                /*Grey out the title while the item is disabled*/
                SpannableString s= new SpannableString(menu.getItem(0).getTitle());
                s.setSpan(new ForegroundColorSpan(Color.GRAY), 0, s.length(), 0);
                menu.getItem(0).setTitle(s);
            }
        }catch (Exception e){
            Log.e("KnownHotspots"," KnownHotspotsFragment menu error ",e);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean returnFlag= false;
        switch (item.getItemId()) {
            // Returns true for remove-all even when clickMenu is false, so a tap on the disabled
            // item is consumed without opening the dialog; other items return false.
            case R.id.action_removeall:
                if(clickMenu)
                    deleteAllKnownHotspots();
                returnFlag= true;
                break;
        }

        return returnFlag;
    }

    private void initXmlVariablesWithListners(View view) {
        textNoHotspots= (TextView) view.findViewById(R.id.textNoHotspots);
        expandListView_KnownHotspots= (ExpandableListView) view.findViewById(R.id.expandListView_KnownHotspots);

        textNoHotspots.setVisibility(View.GONE);
    }

    private void fillListView() {
        // A new detector is created on every rebuild and is used only to compute trust flags for
        // in-range SSIDs.
        wifiScanCompletionDetector= new WifiScanCompletionDetector(getActivity());

        //Enter here full scanResult of system
        List<ScanResult> scanResults= CommonFunctions.wifiManager.getScanResults();

        // Matched SSIDs are removed from this set in the loop below, so afterwards it holds
        // exactly the known SSIDs that have no scan entry.
        Set<String> knownSSIDs= mySharedPreferences.getKnownSSIDs();

        //Actual filling code
        ArrayList<MyWifiNetwork> myWifiNetworksList= new ArrayList<>();

        for(ScanResult scanResult: scanResults){
            //Check for known SSID match
            if(knownSSIDs.contains(scanResult.SSID)){

                CommonFunctions.AccessPointFlag accessPointFlag= wifiScanCompletionDetector.checkIsListNetworkTrusted(scanResult.SSID,scanResults);

                /*todo show proper values of vendorName*/

                List<MyWifiNetwork.NetworkInfo> networkInfos= new ArrayList<>();
                // Each stored BSSID of this SSID becomes one child row with its stored flag,
                // whether or not it appears in the scan.
                HashMap<String, CommonFunctions.AccessPointFlag> allBSSIDs= mySharedPreferences.getBSSIDs(scanResult.SSID);
                for (Map.Entry<String, CommonFunctions.AccessPointFlag> singleBSSID : allBSSIDs.entrySet()) {
                   int networkSignalStrength=-9999;
                    // Finds the scan entry for this stored BSSID under the same SSID, ignoring
                    // case. The last match wins, and the level stays -9999 (shown as unavailable)
                    // when that BSSID is not in range.
                    for(ScanResult innerScanResult: scanResults) {
                        if (innerScanResult.BSSID.equalsIgnoreCase(singleBSSID.getKey()) && innerScanResult.SSID.equalsIgnoreCase(scanResult.SSID)) {
                            networkSignalStrength=innerScanResult.level;
                        }
                    }
                    MyWifiNetwork.NetworkInfo networkInfo= new MyWifiNetwork.NetworkInfo(singleBSSID.getKey(), "vendor name", networkSignalStrength, singleBSSID.getValue());
                    networkInfos.add(networkInfo);
                }
                // The group's level comes from the first scan entry seen for this SSID, not the
                // strongest one.
                MyWifiNetwork myWifiNetwork= new MyWifiNetwork(scanResult.SSID, networkInfos, scanResult.level, accessPointFlag);

                myWifiNetworksList.add(myWifiNetwork);

                // Removing the SSID makes later scan entries with the same SSID fail the contains
                // check, so each SSID yields one group. Example: scan entries Cafe(A), Cafe(B) and
                // Home with known {Cafe, Work} give one Cafe group at A's level holding every
                // stored Cafe BSSID. Home is skipped, and Work is added below as UNKNOWN.
                knownSSIDs.remove(scanResult.SSID);
            }
        }

        //Add left out SSIDs in knownSSIDs
        for(String SSID: knownSSIDs){
            CommonFunctions.AccessPointFlag accessPointFlag= CommonFunctions.AccessPointFlag.UNKNOWN;

            /*todo show proper values of networkVendorName & networkLevel*/
            MyWifiNetwork myWifiNetwork= new MyWifiNetwork(SSID, null, -9999, accessPointFlag);

            // Out-of-range SSIDs get a null child list, signal -9999 and the UNKNOWN flag.
            myWifiNetworksList.add(myWifiNetwork);
        }

        // List view adapter creation
        myWifiNetworkAdapter= new MyWifiNetworkAdapter(getActivity(), myWifiNetworksList, mySharedPreferences);
        expandListView_KnownHotspots.setAdapter(myWifiNetworkAdapter);

        try{
            // The group count chooses between the empty-state text and the list, and sets
            // clickMenu. invalidateOptionsMenu then makes onPrepareOptionsMenu run again with the
            // new value. Any exception in this block is discarded.
            if(myWifiNetworkAdapter.getGroupCount() != 0){
                textNoHotspots.setVisibility(View.GONE);
                expandListView_KnownHotspots.setVisibility(View.VISIBLE);
                clickMenu= true;
                resetMenuItem(true);
                getActivity().invalidateOptionsMenu();
            }
            else{
                textNoHotspots.setVisibility(View.VISIBLE);
                expandListView_KnownHotspots.setVisibility(View.GONE);
                clickMenu= false;
                resetMenuItem(false);
                getActivity().invalidateOptionsMenu();
            }
        }catch (Exception e){
        }
    }

    private void resetMenuItem(boolean change) {
    }

    /**
     * Clears all Stored Networks after asking for confirmation
     */
    public void deleteAllKnownHotspots() {
        //Alert Dialog
        AlertDialog.Builder builder= new AlertDialog.Builder(getActivity());
        // Nothing is cleared until the positive button is tapped; the negative button only closes
        // the dialog.
        builder.setMessage(R.string.dialog_clearhotspots);
        builder.setPositiveButton(R.string.dialog_clearhotspots_yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                // fillListView runs right after the scan is requested and reads whatever scan
                // results are available at that moment.
                mySharedPreferences.clearBSSIDLists();
                CommonFunctions.performWifiScan(getActivity());
                fillListView();
            }
        });
        builder.setNegativeButton(R.string.dialog_clearhotspots_no, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                return;
            }
        });
        builder.show();
    }
}
