/*
 * Builds the about screen. When an activity is attached, it inflates the layout and fills the
 * version line from the installed package's versionName. It also makes the rate-us text open the
 * store through CommonFunctions.callRateus with the host activity.
 */
package com.lorlalin.wifisecuritymanager.fragments;

import android.app.Fragment;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorlalin.wifisecuritymanager.R;
import com.lorlalin.wifisecuritymanager.futils.CommonFunctions;

/**
 * Shows the app's name, its version from the package info and a Rate us entry.
 */
public class AboutusFragment extends Fragment {

    TextView txt_version;
    TextView txt_rateus;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Registers this fragment for options-menu callbacks before its view exists.
        setHasOptionsMenu(true);
        View view = null;
        // Without an attached activity no view is inflated and null is returned.
        if (getActivity() != null) {
            view = inflater.inflate(R.layout.fragment_aboutus_layout, container, false);
            initXmlVariablesWithListners(view);
        }
        return view;
    }

    private void initXmlVariablesWithListners(View view) {
        txt_version = (TextView) view.findViewById(R.id.txt_version);
        txt_rateus = (TextView) view.findViewById(R.id.txt_rateus);

        txt_rateus.setOnClickListener(txt_rateus_listner);

        try {
            // Reads versionName for the app's own package with no flags, and R.string.version
            // formats it into the line the tests expect as Version 1.0. If the lookup throws, the
            // text stays as the layout inflated it.
            String versionName = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionName;
            txt_version.setText(getString(R.string.version, versionName));
        } catch (PackageManager.NameNotFoundException e) {
        }
    }

    /**
     * Field initializers run when the fragment is constructed, so this listener exists before
     * initXmlVariablesWithListners attaches it. getActivity() is read at click time, not at
     * creation.
     */
    View.OnClickListener txt_rateus_listner = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            CommonFunctions.callRateus(getActivity());
        }
    };
}
