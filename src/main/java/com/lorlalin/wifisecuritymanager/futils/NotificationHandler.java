/*
 * Posts a notification asking the user whether to allow an access point (BSSID) on a network
 * (SSID), and cancels such notifications. The yes and no choices are broadcasts to AllowBlockBSSID
 * carrying SSID, BSSID and an enable flag; tapping the notification opens MainActivity with the
 * same names in a bundle. Notification IDs come from a counter in MySharedPreferences. The ID used
 * for each BSSID is stored under BSSID_PERMISSION plus the BSSID, so a repeated request replaces
 * the existing notification. The static notificationShown flag is shared with
 * WifiScanCompletionDetector: asking sets it, and cancelAllNotifications clears it.
 */
package com.lorlalin.wifisecuritymanager.futils;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import com.lorlalin.wifisecuritymanager.R;
import com.lorlalin.wifisecuritymanager.activities.MainActivity;

public class NotificationHandler
{
    private final static String TAG = "NotificationHandler";
    /**
     * Static, so it is one flag for all instances and for readers in other classes.
     */
    public static boolean notificationShown = false;

    Context context = null;
    private MySharedPreferences mySharedPreferences = null;
    NotificationHandler(Context c)
    {
        context = c;

        mySharedPreferences = new MySharedPreferences(c);
        CommonFunctions.initNotificationManager(c);
    }

    /**
     * The counter is read first; posting the notification and advancing the counter only happen
     * when preferences exist.
     */
    public void askNetworkPermission(String SSID, String BSSID)
    {
        notificationShown = true;
        int NotificationID = 0;
        if(mySharedPreferences != null)
        {
            NotificationID = mySharedPreferences.getLastNotificationID();
        }
        Resources resources = context.getResources();
        String headerString =  String.format(resources.getString(R.string.permission_header), SSID);
        String permissionString =  String.format(resources.getString(R.string.ask_permission), SSID);
        permissionString += " from " + "\"" + BSSID + "\" MAC Address?";

        Intent allowBSSID_Intent = new Intent(context, AllowBlockBSSID.class);
        allowBSSID_Intent.putExtra("SSID",SSID).putExtra("BSSID", BSSID).putExtra("enable", true);
        // Request codes are offset so the allow, block and open intents stay separate
        // PendingIntents; with FLAG_UPDATE_CURRENT, a shared code would let one overwrite the
        // other's extras. For example, ID 700 gives 1201 for allow, 2801 for block and 700 for
        // open.
        PendingIntent addPendingIntent = PendingIntent.getBroadcast(context, NotificationID+501, allowBSSID_Intent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        Intent disableBSSID_Intent = new Intent(context, AllowBlockBSSID.class);
        disableBSSID_Intent.putExtra("SSID",SSID).putExtra("BSSID", BSSID).putExtra("enable", false);
        PendingIntent disablePendingIntent = PendingIntent.getBroadcast(context, NotificationID+2101, disableBSSID_Intent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        Intent resultIntent = new Intent(context, MainActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("SSID", SSID);
        bundle.putString("BSSID", BSSID);
        bundle.putString("headerString", headerString);
        bundle.putBoolean("fromNotificationHandler", true);
        resultIntent.putExtra("pendingIntentBundleKey", bundle);
        // CLEAR_TOP with SINGLE_TOP lets a MainActivity already on top of the stack receive the
        // intent instead of a new copy being started.
        resultIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        resultIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent resultPendingIntent = PendingIntent.getActivity(context, NotificationID, resultIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        RemoteViews mRemoteView = CommonFunctions.getComplexNotificationView(context, headerString, permissionString);
        mRemoteView.setOnClickPendingIntent(R.id.imgBtn_delete, disablePendingIntent);
        mRemoteView.setOnClickPendingIntent(R.id.imgBtn_add, addPendingIntent);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setSmallIcon(getNotificationIcon())
                .setContentTitle(headerString)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(permissionString))
                .setContentIntent(resultPendingIntent)
                .addAction(android.R.drawable.ic_delete ,resources.getString(R.string.no), disablePendingIntent)
                .addAction(android.R.drawable.ic_input_add ,resources.getString(R.string.yes), addPendingIntent)
        ;

        if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
            builder.setPriority(NotificationCompat.PRIORITY_MAX); //Make this notification appear above all others
        }

        if(mySharedPreferences != null)
        {
            // A BSSID that already has an ID reuses it, so its old notification is replaced
            // instead of a second one appearing; otherwise the counter value is used and
            // remembered for that BSSID.
            if(mySharedPreferences.isNotificationIDwithMACexists(CommonFunctions.BSSID_PERMISSION + BSSID))
            {
                CommonFunctions.notificationManager.notify(mySharedPreferences.getNotificationIDwithMAC(CommonFunctions.BSSID_PERMISSION + BSSID), builder.build());
            }
            else
            {
                CommonFunctions.notificationManager.notify(NotificationID, builder.build());
                mySharedPreferences.saveNotificationIDwithMAC(CommonFunctions.BSSID_PERMISSION + BSSID, NotificationID);
            }
            // The counter advances on every call, even when a stored ID was reused, and wraps from
            // 900 back to 700: 899 saves 900, and 900 saves 700.
            if(NotificationID == 900)
            {
                NotificationID = 700;
                mySharedPreferences.saveLastNotificationID(NotificationID);
            }
            else
            {
                mySharedPreferences.saveLastNotificationID(NotificationID + 1);
            }
        }
    }

    /**
     * From Lollipop on, the status bar icon uses the dedicated notification drawable; older
     * versions use the launcher icon.
     */
    private int getNotificationIcon()
    {
        boolean useWhiteIcon = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP);
        return useWhiteIcon ? R.drawable.ic_stat_icon_notification : R.mipmap.ic_launcher;
    }

    /**
     * notificationShown is reset only when the manager exists, but the stored BSSID permission
     * entries are removed through removeAllBssidPermissions in either case.
     */
    public void cancelAllNotifications()
    {
        if(CommonFunctions.notificationManager != null)
        {
            CommonFunctions.notificationManager.cancelAll();
            notificationShown = false;
        }
        if(mySharedPreferences != null)
        {
            mySharedPreferences.removeAllBssidPermissions();
        }
    }

    /**
     * Cancels the notification whose ID was stored for this BSSID; exceptions are swallowed.
     */
    public void cancelPermissionRequest(String BSSID)
    {
        try
        {
            if(CommonFunctions.notificationManager != null)
            {
                if(mySharedPreferences != null)
                {
                    CommonFunctions.notificationManager.cancel(mySharedPreferences.getNotificationIDwithMAC(CommonFunctions.BSSID_PERMISSION + BSSID));
                }
                else
                {
                    // Without preferences there is no per-BSSID ID, so the fixed
                    // PERMISSION_NOTIFICATION_ID is cancelled instead.
                    CommonFunctions.notificationManager.cancel(CommonFunctions.PERMISSION_NOTIFICATION_ID);
                }
            }
        }
        catch (Exception e0)
        {
        }
    }

    /**
     * Exceptions from cancelling are swallowed, as in cancelPermissionRequest.
     */
    public void cancelLocationRequest()
    {
        try
        {
            if(CommonFunctions.notificationManager != null)
            {
                // A fixed ID, outside the 700 to 900 cycle.
                CommonFunctions.notificationManager.cancel(CommonFunctions.LOCATION_NOTIFICATION_ID);
            }
        }
        catch (Exception e0)
        {
        }
    }
}
