/*
 * Adapts a list of MyWifiNetwork objects to an expandable list, with one group row per network
 * showing its SSID and one child row per access point showing its BSSID, trust state and signal
 * icon. Group and child lookups go through getGroup and getChild, which return the Integer 0
 * instead of throwing when the list is null or a position is out of range. Each child row has a
 * delete button. It removes that BSSID from the allowed or blocked set in MySharedPreferences,
 * then drops the row from the shared list.
 */
package com.lorlalin.wifisecuritymanager.futils;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorlalin.wifisecuritymanager.R;

import java.util.ArrayList;

public class MyWifiNetworkAdapter extends BaseExpandableListAdapter
{
    /**
     * Used for colour lookups, drawable lookups by name and the scan started after a delete; the
     * null checks below fall back when it is missing.
     */
    private Context context = null;
    private LayoutInflater layoutInflater = null;
    /**
     * The caller's own list, not a copy, so removals made by the delete button also change the
     * list the caller holds.
     */
    private ArrayList<MyWifiNetwork> myWifiNetworksList = null;
    private MySharedPreferences mySharedPreferences = null;

    public MyWifiNetworkAdapter(Context c, ArrayList<MyWifiNetwork> wifiNetworks, MySharedPreferences sharedPreferences)
    {
        context = c;
        CommonFunctions.initWifiManger(c);
        layoutInflater = (LayoutInflater)c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        myWifiNetworksList = wifiNetworks;
        mySharedPreferences = sharedPreferences;
    }

    @Override
    public int getGroupCount()
    {
        int count = 0;
        try
        {
            // A null list yields 0 groups, so an adapter built before data arrives shows nothing.
            if(myWifiNetworksList != null)
            {
                count = myWifiNetworksList.size();
            }
        }
        catch (Exception e)
        {
            count = 0;
        }
        return count;
    }

    @Override
    public int getChildrenCount(int groupPosition)
    {
        //get children count
        int count = 0;
        try
        {
            if(myWifiNetworksList != null)
            {
                // Throws for an out-of-range position or null NetworkInfos; the catch turns that
                // into 0 children.
                count = myWifiNetworksList.get(groupPosition).getNetworkInfos().size();
            }
        }
        catch (Exception e0)
        {
            count = 0;
        }
        return count;
    }

    @Override
    public Object getGroup(int groupPosition)
    {
        // Starts as the Integer 0, which is what callers get back when the list is null or the
        // position is out of range.
        Object object = 0;
        try
        {
            if(myWifiNetworksList != null)
            {
                object = myWifiNetworksList.get(groupPosition);
            }
        }
        catch (Exception e)
        {
            object = 0;
        }
        return object;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition)
    {
        Object object = 0;
        try
        {
            if(myWifiNetworksList != null)
            {
                object = myWifiNetworksList.get(groupPosition).getNetworkInfos().get(childPosition);
            }
        }
        catch (Exception e)
        {
            object = 0;
        }
        return object;
    }

    @Override
    public long getGroupId(int groupPosition)
    {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition)
    {
        // Only the child position is used, so children in different groups share ids: child 0 of
        // group 0 and child 0 of group 1 both get 0. hasStableIds returning false tells the list
        // not to rely on them.
        return childPosition;
    }

    @Override
    public boolean hasStableIds()
    {
        return false;
    }

    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded, View view, ViewGroup parent)
    {
        ViewHolderHeader headerholder = null;
        // View holder pattern: a new row is inflated and its views looked up once, then the holder
        // travels with the recycled view through setTag and getTag.
        if(view == null)
        {
            headerholder = new ViewHolderHeader();
            view = layoutInflater.inflate(R.layout.wifinetwork_listitem_header,null);

            headerholder.wifi_SSID = (TextView)view.findViewById(R.id.wifi_SSID);
            view.setTag(headerholder);
        }
        else
        {
            headerholder = (ViewHolderHeader)view.getTag();
        }
        MyWifiNetwork wifiNetwork = (MyWifiNetwork)getGroup(groupPosition);
        headerholder.wifi_SSID.setText(wifiNetwork.getNetworkSSID());

        return view;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View view, ViewGroup parent)
    {
        ViewHolderChild childholder = null;
        if(view == null)
        {
            childholder = new ViewHolderChild();
            view = layoutInflater.inflate(R.layout.wifinetwork_listitem,null);

            childholder.wifi_listItem = (RelativeLayout)view.findViewById(R.id.wifi_listItem);
            childholder.wifi_SignalStrength = (ImageView)view.findViewById(R.id.wifi_SignalStrength);
            childholder.wifi_BSSID = (TextView)view.findViewById(R.id.wifi_BSSID);
            childholder.wifi_VendorName = (TextView)view.findViewById(R.id.wifi_VendorName);
            childholder.deleteBSSID = (ImageView)view.findViewById(R.id.deleteBSSID);
            view.setTag(childholder);
        }
        else
        {
            childholder = (ViewHolderChild)view.getTag();
        }

        final MyWifiNetwork.NetworkInfo networkInfo = (MyWifiNetwork.NetworkInfo)getChild(groupPosition, childPosition);
        // Any exception while filling the row is swallowed, leaving the remaining fields of the
        // recycled row as they were.
        try
        {
            childholder.wifi_BSSID.setText(networkInfo.getNetworkBSSID());
            // Only TRUSTED counts as allowed; UNTRUSTED, UNKNOWN or any other flag gets the
            // blocked colour and the text "blocked" in the vendor name field.
            if(networkInfo.getAccessPointFlag() == CommonFunctions.AccessPointFlag.TRUSTED)
            {
                childholder.wifi_BSSID.setTextColor(ContextCompat.getColor(context, R.color.colorAllowedBSSID));
                childholder.wifi_VendorName.setTextColor(ContextCompat.getColor(context, R.color.colorAllowedBSSID));
                childholder.wifi_VendorName.setText("allowed");
            }
            else
            {
                childholder.wifi_BSSID.setTextColor(ContextCompat.getColor(context, R.color.colorBlockedBSSID));
                childholder.wifi_VendorName.setTextColor(ContextCompat.getColor(context, R.color.colorBlockedBSSID));
                childholder.wifi_VendorName.setText("blocked");
            }
            // A new listener replaces the one from the row's previous use, so a recycled row acts
            // on its current BSSID and positions.
            childholder.deleteBSSID.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    MyWifiNetwork wifiNetwork = (MyWifiNetwork)getGroup(groupPosition);
                    // The flag picks which preference set the BSSID is removed from: TRUSTED
                    // removes it from the allowed set, anything else from the blocked set.
                    if(networkInfo.getAccessPointFlag() == CommonFunctions.AccessPointFlag.TRUSTED)
                    {
                        mySharedPreferences.removeAllowedBSSID(wifiNetwork.getNetworkSSID(), networkInfo.getNetworkBSSID());
                        removeChildPosition(groupPosition, childPosition);
                    }
                    else
                    {
                        mySharedPreferences.removeBlockedBSSID(wifiNetwork.getNetworkSSID(), networkInfo.getNetworkBSSID());
                        removeChildPosition(groupPosition, childPosition);
                    }
                }
            });
            if(context != null)
            {
                // The icon name comes from the flag and the strength, with suffix g except for
                // UNTRUSTED, which gets r. For example, strength 3 with TRUSTED gives
                // wifi_strength_3_g, and strength -1 with UNTRUSTED gives wifi_unavailable_r.
                String iconSuffix = "g";
                if(networkInfo.getAccessPointFlag() == CommonFunctions.AccessPointFlag.UNTRUSTED)
                {
                    iconSuffix = "r";
                }
                String iconName = "wifi_strength_" + networkInfo.getNetworkSignalStrength() + "_" + iconSuffix;
                if(networkInfo.getNetworkSignalStrength() == -1)
                {
                    iconName = "wifi_unavailable_" + iconSuffix;
                }
                // getIdentifier finds the drawable by name at run time and returns 0 when no
                // drawable of that name exists.
                int resID = context.getResources().getIdentifier(iconName , "drawable", context.getPackageName());
                childholder.wifi_SignalStrength.setImageResource(resID);
            }
            else
            {
                childholder.wifi_SignalStrength.setImageResource(R.drawable.wifi_strength_0_g);
            }
        }
        catch (Exception e)
        {
        }
        return view;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition)
    {
        return true;
    }

    /**
     * Runs after the preference change. It first asks CommonFunctions for a new Wi-Fi scan when a
     * context exists, then removes the child from the caller's list and calls notifyDataSetChanged
     * to redraw. Any exception is swallowed, and if it comes from the scan call the row is not
     * removed.
     */
    private void removeChildPosition(int groupPosition, int childPosition)
    {
        try
        {
            if(context != null)
            {
                CommonFunctions.performWifiScan(context);
            }
            if(myWifiNetworksList != null)
            {
                myWifiNetworksList.get(groupPosition).getNetworkInfos().remove(childPosition);
                notifyDataSetChanged();
            }
        }
        catch (Exception e0)
        {
        }
    }

    /**
     * Views of a group row, kept as the row's tag.
     */
    public class ViewHolderHeader
    {
        TextView wifi_SSID;
    }

    /**
     * Views of a child row, kept as the row's tag so a recycled row skips the findViewById
     * lookups.
     */
    public class ViewHolderChild
    {
        RelativeLayout wifi_listItem;
        ImageView wifi_SignalStrength;
        TextView wifi_BSSID;
        TextView wifi_VendorName;
        ImageView deleteBSSID;
    }
}
