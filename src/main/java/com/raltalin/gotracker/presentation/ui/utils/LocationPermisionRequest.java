/*
 * Checks location permissions before running a subclass callback. Fine location is checked first,
 * then coarse, and the first one missing is requested through PermissionUtils with request code
 * 101 or 102. onLocationPermissionGranted runs here only when both are already granted; after a
 * request, this class does not invoke it.
 */
package com.raltalin.gotracker.presentation.ui.utils;

import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;

public abstract class LocationPermisionRequest {

    public void requestLocationPermission(AppCompatActivity activity) {
        if (ActivityCompat.checkSelfPermission(activity, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            PermissionUtils.requestPermission(activity, 101, android.Manifest.permission.ACCESS_FINE_LOCATION, true);
        } else if (ActivityCompat.checkSelfPermission(activity, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            PermissionUtils.requestPermission(activity, 102, android.Manifest.permission.ACCESS_COARSE_LOCATION, true);
        } else {
            onLocationPermissionGranted();
        }
    }

    public abstract void onLocationPermissionGranted();
}
