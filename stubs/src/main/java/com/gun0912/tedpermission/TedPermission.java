/*
 * Stand-in for TedPermission (com.gun0912.tedpermission 1.x/2.x, which no registry serves in this
 * form), written from this app's callers. check() asks the system for the permissions that are
 * not granted, through a headless fragment of the calling FragmentActivity that receives the
 * answer; the system's answer alone decides what the listener hears.
 */
package com.gun0912.tedpermission;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;

public class TedPermission {
    private static final int REQUEST_CODE = 30;

    private final Context context;
    private PermissionListener listener;
    private String[] permissions = new String[0];
    private String rationaleMessage;
    private String deniedMessage;
    private String gotoSettingButtonText = "Settings";

    public TedPermission(Context context) {
        this.context = context;
    }

    public TedPermission setPermissionListener(PermissionListener listener) {
        this.listener = listener;
        return this;
    }

    public TedPermission setPermissions(String... permissions) {
        this.permissions = permissions;
        return this;
    }

    public TedPermission setRationaleMessage(String rationaleMessage) {
        this.rationaleMessage = rationaleMessage;
        return this;
    }

    public TedPermission setDeniedMessage(String deniedMessage) {
        this.deniedMessage = deniedMessage;
        return this;
    }

    public TedPermission setGotoSettingButtonText(String gotoSettingButtonText) {
        this.gotoSettingButtonText = gotoSettingButtonText;
        return this;
    }

    public void check() {
        final ArrayList<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            if (listener != null) {
                listener.onPermissionGranted();
            }
        } else if (rationaleMessage != null) {
            new AlertDialog.Builder(context)
                    .setMessage(rationaleMessage)
                    .setCancelable(false)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            request(missing);
                        }
                    })
                    .show();
        } else {
            request(missing);
        }
    }

    /**
     * This stub casts the context to FragmentActivity and asks through a headless fragment, so any
     * other Context throws ClassCastException here, whereas the TedPermission library asks from
     * its own activity and accepts any Context.
     */
    private void request(ArrayList<String> missing) {
        RequestFragment fragment = new RequestFragment();
        fragment.owner = this;
        ((FragmentActivity) context).getSupportFragmentManager().beginTransaction()
                .add(fragment, "TedPermission").commitNow();
        fragment.requestPermissions(missing.toArray(new String[0]), REQUEST_CODE);
    }

    void onResult(String[] asked, int[] grantResults) {
        ArrayList<String> denied = new ArrayList<>();
        for (int i = 0; i < asked.length; i++) {
            if (i >= grantResults.length || grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                denied.add(asked[i]);
            }
        }
        if (denied.isEmpty()) {
            if (listener != null) {
                listener.onPermissionGranted();
            }
            return;
        }
        if (listener != null) {
            listener.onPermissionDenied(denied);
        }
        if (deniedMessage != null) {
            new AlertDialog.Builder(context)
                    .setMessage(deniedMessage)
                    .setCancelable(true)
                    .setPositiveButton(gotoSettingButtonText, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                    Uri.fromParts("package", context.getPackageName(), null));
                            context.startActivity(intent);
                        }
                    })
                    .show();
        }
    }

    /** Receives the system's answer and removes itself. */
    public static class RequestFragment extends Fragment {
        TedPermission owner;

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            if (getFragmentManager() != null) {
                getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            }
            if (owner != null && requestCode == REQUEST_CODE) {
                owner.onResult(permissions, grantResults);
            }
        }
    }
}
