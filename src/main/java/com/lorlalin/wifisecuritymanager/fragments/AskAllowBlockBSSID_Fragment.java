/*
 * Shows a prompt asking whether to allow or block one access point and reports the answer as a
 * broadcast. The caller fills SSID, BSSID and mainHeaderString before the view is created, because
 * onCreateView reads them once to build the header and question text. Either button sends an
 * explicit intent to AllowBlockBSSID carrying an enable flag and then goes back, which closes the
 * prompt.
 */
package com.lorlalin.wifisecuritymanager.fragments;

import android.app.Fragment;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorlalin.wifisecuritymanager.R;
import com.lorlalin.wifisecuritymanager.futils.AllowBlockBSSID;
import com.lorlalin.wifisecuritymanager.futils.MySharedPreferences;

public class AskAllowBlockBSSID_Fragment extends Fragment {

    TextView textHeaderString;
    TextView textPermission;
    RelativeLayout imgBtn_add;
    RelativeLayout imgBtn_delete;
    private MySharedPreferences mySharedPreferences = null;
    private Resources resources = null;
    /**
     * Set by the caller before the view is built. Later changes do not update the text, but the
     * click listeners read the current values when tapped.
     */
    public String SSID = "";
    public String BSSID = "";
    public String mainHeaderString = "";

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        // Stays null when the fragment has no activity, so no view is shown and no listeners are
        // attached.
        View view = null;
        if (getActivity() != null) {
            mySharedPreferences = new MySharedPreferences(getActivity());
            resources = getActivity().getResources();
            view = inflater.inflate(R.layout.fragment_askallowblockbssid_layout, container, false);
            initXmlVariablesWithListners(view);
        }
        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void initXmlVariablesWithListners(View view) {
        textHeaderString = (TextView) view.findViewById(R.id.textHeaderString);
        textPermission = (TextView) view.findViewById(R.id.textPermission);
        imgBtn_delete = (RelativeLayout) view.findViewById(R.id.imgBtn_delete);
        imgBtn_add = (RelativeLayout) view.findViewById(R.id.imgBtn_add);

        imgBtn_delete.setOnClickListener(imgBtn_delete_listner);
        imgBtn_add.setOnClickListener(imgBtn_add_listner);

        if (getActivity() != null) {
            // Example: with SSID "Home" and BSSID "01:23:45:67:89:ab", the formatted
            // ask_permission text gets ` from "01:23:45:67:89:ab" MAC Address?` appended.
            String permissionString = String.format(resources.getString(R.string.ask_permission), SSID);
            permissionString += " from \"" + BSSID + "\" MAC Address?";

            textHeaderString.setText(mainHeaderString);
            textPermission.setText(permissionString);
        }
    }

    View.OnClickListener imgBtn_delete_listner = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent disableBSSID_Intent = new Intent(getActivity(), AllowBlockBSSID.class);
            // Same extras as the add button except enable is false; the two buttons differ only in
            // this flag.
            disableBSSID_Intent.putExtra("SSID", SSID).putExtra("BSSID", BSSID).putExtra("enable", false);
            getActivity().sendBroadcast(disableBSSID_Intent);

            // Going back removes the prompt right after the broadcast, whichever answer was
            // chosen.
            getActivity().onBackPressed();
        }
    };

    View.OnClickListener imgBtn_add_listner = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent addBSSID_Intent = new Intent(getActivity(), AllowBlockBSSID.class);
            addBSSID_Intent.putExtra("SSID", SSID).putExtra("BSSID", BSSID).putExtra("enable", true);
            getActivity().sendBroadcast(addBSSID_Intent);

            getActivity().onBackPressed();
        }
    };
}
