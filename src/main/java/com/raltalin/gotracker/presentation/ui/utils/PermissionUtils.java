/*
 * Wraps ActivityCompat's request for a single permission and scans the result arrays that later
 * come back to onRequestPermissionsResult.
 */
package com.raltalin.gotracker.presentation.ui.utils;

import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;

/**
 * Asks for one runtime permission at a time and reads the answer back.
 */
public class PermissionUtils {

    /**
     * The answer arrives in the activity's onRequestPermissionsResult under requestCode. Callers
     * handle a denial themselves, so finishActivity leaves the activity open.
     */
    public static void requestPermission(AppCompatActivity activity, int requestCode,
                                         String permission, boolean finishActivity) {
        ActivityCompat.requestPermissions(activity, new String[]{permission}, requestCode);
    }

    /**
     * True only when permission is among those answered and was granted.
     */
    public static boolean isPermissionGranted(String[] permissions, int[] grantResults,
                                              String permission) {
        // permissions and grantResults are parallel arrays, so index i pairs them. For example,
        // with {CAMERA, LOCATION} and {GRANTED, DENIED}, asking about LOCATION returns false at i
        // = 1. An empty array, as after a cancelled request, also returns false.
        for (int i = 0; i < permissions.length; i++) {
            if (permission.equals(permissions[i])) {
                return grantResults[i] == PackageManager.PERMISSION_GRANTED;
            }
        }
        return false;
    }
}
