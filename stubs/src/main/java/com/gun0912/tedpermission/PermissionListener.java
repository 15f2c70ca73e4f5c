/*
 * Stand-in for TedPermission's PermissionListener (com.gun0912.tedpermission 1.x/2.x, which no
 * registry serves in this form), written from this app's callers.
 */
package com.gun0912.tedpermission;

import java.util.ArrayList;

public interface PermissionListener {
    void onPermissionGranted();

    void onPermissionDenied(ArrayList<String> deniedPermissions);
}
